/*
 * Tests the settings screen for the app panel and the floating panel the service shows. Tapping a
 * slot row starts AppOrShortcutPickActivity. A returned cur_package and cur_package_name are saved
 * as key_appN and key_appN_name, shown on the row, and announced with a
 * pro_action_panel_app_changed broadcast. The service's AppLaunchPanel window launches the slot's
 * app and closes when tapped. An empty slot, or a long press on any slot, opens this settings
 * screen instead. A scan keyword arrives in the shortcut extras, and a cancelled pick writes
 * nothing.
 */
package com.bs.smarttouchpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bs.smarttouchpro.Device;
import com.bs.smarttouchpro.R;
import com.bs.smarttouchpro.service.SmartTouchService;
import com.bs.smarttouchpro.view.AppLaunchPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppPanelActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Installs a package with a launcher activity, as the app-panel launch looks it up. */
    private ComponentName installApp(String pkg) {
        // Registers the package, an icon and a MAIN/LAUNCHER activity named pkg.Main, then returns
        // that component for comparison with the launched intent.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        return main;
    }

    /** Taps a slot row and answers the picker the way AppOrShortcutPickActivity does. */
    private void pick(AppPanelActivity activity, int row, int resultCode, Intent result) {
        activity.findViewById(row).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppOrShortcutPickActivity.class.getName(), started.getComponent().getClassName());
        // The result goes back against the intent that was actually started, as the system would
        // deliver it.
        shadowOf(activity).receiveResult(started, resultCode, result);
    }

    private AppLaunchPanel openPanel(SmartTouchService service) {
        // The "app_panel" action adds the panel as a window. After idling, the open windows are
        // searched for it. Returns null if no panel was added.
        service.performAction("app_panel");
        ShadowLooper.idleMainLooper();
        for (View view : Device.windows()) {
            if (view instanceof AppLaunchPanel) {
                return (AppLaunchPanel) view;
            }
        }
        return null;
    }

    @Test
    public void pickedAppIsSavedBroadcastAndLaunchedFromTheServicePanel() throws Exception {
        ComponentName mail = installApp("com.example.mail");
        SmartTouchService service = Device.connectService();
        AppPanelActivity activity = Robolectric.buildActivity(AppPanelActivity.class).setup().get();

        pick(activity, R.id.ll_app1, Activity.RESULT_OK, new Intent()
                .putExtra("cur_package", "com.example.mail").putExtra("cur_package_name", "Mail"));

        assertEquals("Mail", ((TextView) activity.findViewById(R.id.tv_app1)).getText().toString());
        assertEquals("com.example.mail", prefs.getString("key_app1", null));
        assertEquals("Mail", prefs.getString("key_app1_name", null));
        assertEquals("pro_action_panel_app_changed", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // Lets the broadcast reach the service, so the panel it opens already knows the new slot.
        ShadowLooper.idleMainLooper();

        // The service took the new slot: tapping it in the panel launches the app.
        AppLaunchPanel panel = openPanel(service);
        panel.findViewById(R.id.iv_app1).performClick();
        assertEquals(mail, shadowOf(app).getNextStartedActivity().getComponent());
        // After the launch, the panel has removed its own window.
        assertFalse(Device.windows().contains(panel));

        // An empty slot, or a long press on any slot, opens this settings screen.
        openPanel(service).findViewById(R.id.iv_app2).performClick();
        assertEquals(AppPanelActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        openPanel(service).findViewById(R.id.iv_app1).performLongClick();
        assertEquals(AppPanelActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyAndMissingSlotsShortcutsAndCancelledPicks() {
        // Slot 4 names a package that is not installed.
        prefs.edit().putString("key_app4", "com.example.gone").putString("key_app4_name", "Gone").apply();
        AppPanelActivity activity = Robolectric.buildActivity(AppPanelActivity.class).setup().get();

        // A slot never set shows the placeholder; a saved app that is gone loses its label.
        assertEquals(app.getString(R.string.qs_none), ((TextView) activity.findViewById(R.id.tv_app5)).getText().toString());
        // Slot 5 was never set, so it shows the qs_none text with the ic_noapp image, while slot 4
        // shows an empty label.
        assertEquals(R.drawable.ic_noapp, shadowOf(((ImageView) activity.findViewById(R.id.iv_app5)).getDrawable()).getCreatedFromResId());
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_app4)).getText().toString());

        // A scan keyword comes back as a shortcut whose name is the keyword: the label comes from resources.
        pick(activity, R.id.ll_app2, Activity.RESULT_OK, new Intent()
                .putExtra("shortcut_intent", "weixin_scan").putExtra("shortcut_name", "weixin_scan"));
        assertEquals("weixin_scan", prefs.getString("key_app2", null));
        assertEquals(app.getString(R.string.action_wx_scan), prefs.getString("key_app2_name", null));
        assertEquals(R.drawable.ic_wx_scan, shadowOf(((ImageView) activity.findViewById(R.id.iv_app2)).getDrawable()).getCreatedFromResId());

        // Only the slot 2 pick has broadcast so far. Loading the screen with a stored slot sent
        // nothing.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());

        // A cancelled pick changes nothing and tells no one.
        pick(activity, R.id.ll_app3, Activity.RESULT_CANCELED, null);
        assertFalse(prefs.contains("key_app3"));
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }
}
