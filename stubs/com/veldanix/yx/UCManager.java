package com.veldanix.yx;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the bridge to UC's ad conversion SDK (an ad service, not rebuilt here):
 * records each register report.
 */
public class UCManager {
    private static final UCManager instance = new UCManager();
    public final List<String> registers = new ArrayList<>();

    public static UCManager getInstance() {
        return instance;
    }

    public void register(boolean success) {
        registers.add(String.valueOf(success));
    }
}
