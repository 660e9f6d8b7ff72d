/*
 * Asks the app-ops service, by reflection, for the mode of a vendor op and reads it as a yes or
 * no, falling back to yes on any failure.
 */
package app.util;

import android.app.AppOpsManager;
import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reads vendor app-ops that the public API does not name.
 */
public class AppOpsChecker {

    /**
     * MIUI's op for starting the app by itself.
     */
    private static final int OP_AUTO_START = 10008;

    /**
     * Whether MIUI lets this app start itself. When the op can't be read, as off MIUI, it counts
     * as allowed.
     */
    public static boolean isAutoStartAllowed(Context context) {
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Reflection is used because the int-op form of checkOpNoThrow is hidden from the
            // public API.
            Method check = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            int mode = (Integer) check.invoke(appOps, OP_AUTO_START,
                    context.getApplicationInfo().uid, context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            // Any exception lands here, such as a missing method or a failed cast.
            return true;
        }
    }
}
