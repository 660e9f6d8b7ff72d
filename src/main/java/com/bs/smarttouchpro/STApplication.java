/*
 * Holds one WindowManager.LayoutParams for the whole process; each getLayoutParams caller gets the
 * same instance and sees the others' changes.
 */
package com.bs.smarttouchpro;

import android.app.Application;
import android.view.WindowManager;

public class STApplication extends Application {

    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }
}
