/*
 * Names the vendor ROM by reading system properties through reflection. getUiName returns the
 * first ROMS row whose property reads non-empty. getUiVersion reads that same row's property, or
 * falls back to the release version on a stock ROM.
 */
package com.veldanix.yx.model.utils;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Names the ROM from the system property that each vendor sets; a stock ROM is "android".
 */
public class OSUtils {
    private static final String[][] ROMS = {
            {"EMUI", "ro.build.version.emui"},
            {"MIUI", "ro.miui.ui.version.name"},
            {"ColorOS", "ro.build.version.opporom"},
            {"FuntouchOS", "ro.vivo.os.version"},
    };

    public static String getUiName() {
        for (String[] rom : ROMS) {
            // Row order settles ties: a device that sets two of these properties is named after
            // the earlier row.
            if (!getProperty(rom[1]).isEmpty()) {
                return rom[0];
            }
        }
        return "android";
    }

    public static String getUiVersion() {
        for (String[] rom : ROMS) {
            if (rom[0].equals(getUiName())) {
                return getProperty(rom[1]);
            }
        }
        return Build.VERSION.RELEASE;
    }

    private static String getProperty(String key) {
        try {
            // Any failure of the reflective lookup or call reads as an empty value, and so as "not
            // this ROM".
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }
}
