/*
 * Robolectric tests of the app launch panel opened by a right swipe on SmartTouchService's button.
 * Eight slots are stored as key_app1 to key_app8 strings: a package name, an intent URI, the scan
 * entry, or empty. Two activities of one package are registered in the shadow package manager so
 * that these strings resolve. Tests tap or long-press slots, read the activity each one started,
 * check that the panel window closes, and follow how the button moves while the panel is open and
 * where it goes afterwards.
 */
package com.bs.smarttouchpro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import com.bs.smarttouchpro.Device;
import com.bs.smarttouchpro.R;
import com.bs.smarttouchpro.activity.AppPanelActivity;
import com.bs.smarttouchpro.service.SmartTouchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Each test stores its slots and connects through connect, then opens the panel with open and
 * reads results through click and panel.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchPanelTest {
    /**
     * Slot i (1 to 8) is SLOTS[i - 1], as open uses it.
     */
    private static final int[] SLOTS = {R.id.iv_app1, R.id.iv_app2, R.id.iv_app3, R.id.iv_app4,
            R.id.iv_app5, R.id.iv_app6, R.id.iv_app7, R.id.iv_app8};
    /**
     * APP is registered as a launcher activity and DETAIL as a VIEW/DEFAULT activity of the same
     * package, so the package name and the shortcut URI resolve to them.
     */
    private static final ComponentName APP = new ComponentName("com.example.notes", "com.example.notes.Main");
    private static final ComponentName DETAIL = new ComponentName("com.example.notes", "com.example.notes.Detail");
    private final Application app = RuntimeEnvironment.getApplication();

    private void activity(ComponentName name, String action, String category) {
        // addActivityIfNotPresent keeps a second call for the same component from adding a
        // duplicate.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    /** Stores the slots as the app panel screen does (the rest empty), then connects the service. */
    private SmartTouchService connect(String... paths) throws Exception {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(app).edit();
        for (int i = 0; i < 8; i++) {
            // Unused slots are stored as empty strings, e.g. connect("a") stores key_app1 = "a"
            // and key_app2 to key_app8 = "".
            edit.putString("key_app" + (i + 1), i < paths.length ? paths[i] : "");
        }
        edit.commit();
        activity(APP, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        activity(DETAIL, Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT);
        return Device.connectService();
    }

    private static View panel() {
        // Returns null when no panel window is showing, which is how the tests check that it
        // closed.
        return Device.windows().stream().filter(v -> v instanceof AppLaunchPanel).findFirst().orElse(null);
    }

    /** Swipes right on the button (its default action is app_panel) and returns slot i. */
    private static View open(int i) {
        Device.swipe(Device.button(), 120, 0);
        return panel().findViewById(SLOTS[i - 1]);
    }

    /** Taps slot i; the panel closes, and the activity that the tap started is returned. */
    private Intent click(int i) {
        open(i).performClick();
        assertNull(panel());
        // Returns null when the tap started nothing, as the missing-package slot expects.
        return shadowOf(app).getNextStartedActivity();
    }

    private static WindowManager.LayoutParams params(View view) {
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }

    @Test
    public void slotsLaunchAppShortcutAndScanThenPanelCloses() throws Exception {
        // Installs a package under the name the scan slot targets, so slot 3 starts its LauncherUI
        // with the scan extra set.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // Slot 1 is a package name, slot 2 an intent URI made with URI_INTENT_SCHEME, and slot 3
        // the scan entry.
        connect(APP.getPackageName(), new Intent(Intent.ACTION_VIEW).setComponent(DETAIL).toUri(Intent.URI_INTENT_SCHEME), "weixin_scan");
        Intent launched = click(1);
        assertEquals(APP, launched.getComponent());
        assertTrue(launched.hasCategory(Intent.CATEGORY_LAUNCHER));
        // A package slot must launch with exactly these three flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY, launched.getFlags());
        Intent shortcut = click(2);
        assertEquals(DETAIL, shortcut.getComponent());
        assertEquals(Intent.ACTION_VIEW, shortcut.getAction());
        Intent scan = click(3);
        assertEquals("com.tencent.mm.ui.LauncherUI", scan.getComponent().getClassName());
        assertTrue(scan.getBooleanExtra("LauncherUI.From.Scaner.Shortcut", false));
    }

    @Test
    public void buttonCentresOnMovedPanelAndReturnsAfter() throws Exception {
        SmartTouchService service = connect();
        int savedX = params(Device.button()).x;
        int savedY = params(Device.button()).y;
        open(1);
        // The system keeps a window inside the screen: it moves the panel, which is laid out again.
        WindowManager.LayoutParams moved = params(panel());
        // Moves the panel 130 px left and lays it out again, as the system would to keep it on
        // screen.
        moved.x -= 130;
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(panel(), moved);
        Device.idle(10);
        // After 10 ms the button must be centred on the moved panel, e.g. a 200 px panel and a 50
        // px button give half = 75, so button x = panel x + 75; the same offset is expected on y.
        int half = (moved.width - params(Device.button()).width) / 2;
        assertEquals(moved.x + half, params(Device.button()).x);
        assertEquals(moved.y + half, params(Device.button()).y);

        // After 3000 ms the panel has closed on its own, and the button is back at the place read
        // before opening.
        Device.idle(3000);
        assertNull(panel());
        assertEquals(savedX, params(Device.button()).x);
        assertEquals(savedY, params(Device.button()).y);

        // Turned off with the panel open: both windows go, and the button is not added back.
        open(1);
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(panel(), moved);
        Device.idle(10);
        // Destroying the service while the panel is open must leave no windows at all.
        service.onDestroy();
        assertTrue(Device.windows().isEmpty());
    }

    @Test
    public void emptySlotLongPressBadShortcutAndSecondSwipe() throws Exception {
        // Slot 1 is empty, slot 2 points to an unregistered component and slot 3 names an
        // uninstalled package.
        SmartTouchService service = connect("", "intent:#Intent;component=com.example.gone/.Main;end", "com.example.gone");
        // Tapping an empty slot opens AppPanelActivity.
        assertEquals(AppPanelActivity.class.getName(), click(1).getComponent().getClassName());
        // A long press closes the panel and opens AppPanelActivity even on a filled slot.
        open(3).performLongClick();
        assertNull(panel());
        assertEquals(AppPanelActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        open(2).performClick();
        // A shortcut that cannot start shows open_shortcut_fail, and a missing package closes the
        // panel and starts nothing.
        assertEquals(app.getString(R.string.open_shortcut_fail), ShadowToast.getTextOfLatestToast());
        assertNull(click(3));

        open(1);
        // A second right swipe while the panel is open must close it; the only global action run
        // in this test is recents.
        Device.swipe(Device.button(), 120, 0);
        assertNull(panel());
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_RECENTS), Device.globalActions(service));
    }
}
