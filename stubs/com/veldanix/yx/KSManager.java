package com.veldanix.yx;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the bridge to Kuaishou's ad conversion SDK (an ad service, not rebuilt here):
 * records each register report.
 */
public class KSManager {
    private static final KSManager instance = new KSManager();
    public final List<String> registers = new ArrayList<>();

    public static KSManager getInstance() {
        return instance;
    }

    public void register() {
        registers.add("register");
    }
}
