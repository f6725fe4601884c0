package com.baidu.mobads.action;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu's ad conversion SDK (an ad service, not rebuilt here): records each action.
 */
public class BaiduAction {
    public static final List<String> actions = new ArrayList<>();

    public static void logAction(String action) {
        actions.add(action);
    }
}
