/*
 * Writes to logcat at info, debug or error level under one shared tag, and only when GameCentre
 * reports debug mode; otherwise each call does nothing.
 */
package com.veldanix.yx.model.log;

import android.util.Log;

import com.veldanix.yx.model.centre.GameCentre;

public class GameLogger {

    public static void info(String msg) {
        if (GameCentre.getInstance().isDebug()) {
            Log.i("yw_game===>", msg);
        }
    }

    public static void debug(String msg) {
        if (GameCentre.getInstance().isDebug()) {
            Log.d("yw_game===>", msg);
        }
    }

    public static void error(String msg) {
        if (GameCentre.getInstance().isDebug()) {
            Log.e("yw_game===>", msg);
        }
    }

}
