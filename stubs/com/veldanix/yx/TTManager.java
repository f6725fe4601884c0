package com.veldanix.yx;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the bridge to Toutiao's (Ocean Engine) ad conversion SDK (an ad service, not rebuilt here):
 * records each register report.
 */
public class TTManager {
    private static final TTManager instance = new TTManager();
    public final List<String> registers = new ArrayList<>();

    public static TTManager getInstance() {
        return instance;
    }

    public void register(String method, boolean success) {
        registers.add(method + " " + success);
    }
}
