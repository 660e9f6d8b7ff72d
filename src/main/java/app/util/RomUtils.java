/*
 * Classifies the device's ROM by reading Build fields and hidden system properties. It bundles the
 * vendor checks into the two questions the app asks: whether activity launches need a go-between,
 * and whether screenshots must wait.
 */
package app.util;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells vendor ROMs apart from Build fields and system properties.
 */
public class RomUtils {

    /**
     * Reads a system property through the hidden android.os.SystemProperties; an empty string when
     * it is unset or can't be read.
     */
    private static String getSystemProperty(String key) {
        try {
            // The class is hidden, so it is looked up by name; on a platform without it the catch
            // returns "".
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, "");
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isMiui() {
        // Only MIUI sets its version name.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isHuawei() {
        // Either sign counts, so a device that reports another manufacturer but carries the EMUI
        // version property still matches.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER)
                || !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }

    /**
     * ROMs that block a service from starting another app's activity, so launches go through
     * TempActivity there.
     */
    public static boolean isSpecialRom() {
        // Manufacturer checks ignore case, so "OPPO" and "oppo" both match.
        return isMiui() || "vivo".equalsIgnoreCase(Build.MANUFACTURER) || "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * ROMs whose capture consent dialog is still fading out when the first frame arrives, so the
     * screenshot waits before reading it.
     */
    public static boolean needsCaptureDelay() {
        return isMiui() || isHuawei();
    }
}
