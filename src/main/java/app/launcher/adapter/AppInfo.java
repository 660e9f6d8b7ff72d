/*
 * Holds one app entry in public mutable fields set by the constructor; the adapters read icon and
 * label from it directly.
 */
package app.launcher.adapter;

import android.graphics.drawable.Drawable;

public class AppInfo {
    public Drawable icon;

    public String label;

    public String packageName;

    public String target;

    public AppInfo(Drawable icon, String label, String packageName, String target) {
        this.icon = icon;
        this.label = label;
        this.packageName = packageName;
        this.target = target;
    }
}
