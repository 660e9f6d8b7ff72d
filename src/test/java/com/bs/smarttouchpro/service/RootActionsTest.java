/*
 * Checks the actions that run as root: locking the screen, the menu key, closing the current app,
 * and the media keys sent by TempActivity, plus app launch through TempActivity on a vivo build.
 * setUp maps an upward swipe to lock_root, quick-setting slots 1 and 2 to the menu key and to
 * closing the current app, and app slot 1 to a notes activity registered as a launcher. The
 * commands run as separate processes, so log() polls the device log until enough lines appear. The
 * current app is taken from the last TYPE_WINDOW_STATE_CHANGED event that window() gives the
 * service.
 */
package com.bs.smarttouchpro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.bs.smarttouchpro.Device;
import com.bs.smarttouchpro.R;
import com.bs.smarttouchpro.activity.TempActivity;
import com.bs.smarttouchpro.view.AppLaunchPanel;
import com.bs.smarttouchpro.view.QuickSettingsPanel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.List;

/** Root commands go through stubs/bin/su, which runs them; input and am log what they are given. */
@RunWith(RobolectricTestRunner.class)
public class RootActionsTest {
    private static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.Main");
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The device log is cleared so that each test sees only its own commands.
        Device.clearDeviceLog();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("key_swipe_up", "lock_root").putString("key_qs1", "menu_key")
                .putString("key_qs2", "close_cur_app").putString("key_app1", NOTES.getPackageName()).commit();
        // The notes activity gets a MAIN/LAUNCHER filter so that a launch intent for its package
        // resolves to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(NOTES);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(NOTES, launcher);
    }

    /** The device log once it holds the given number of lines (the commands run as processes), or after 5 s. */
    private static List<String> log(int lines) throws Exception {
        // Polls up to 100 times at 50 ms, about 5 s in all, and returns the log even if it is
        // still short, leaving the caller's assertion to fail.
        for (int i = 0; i < 100 && Device.deviceLog().size() < lines; i++) {
            Thread.sleep(50);
        }
        return Device.deviceLog();
    }

    private static void window(SmartTouchService service, String pkg) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        // The package name of the event is what the service takes as the current app.
        event.setPackageName(pkg);
        event.setClassName(pkg + ".Main");
        service.onAccessibilityEvent(event);
    }

    /** Opens the quick-settings panel (swipe down) and taps slot 1 or 2. */
    private static void quickSetting(int slot) {
        // A swipe down of 120 on the button opens the quick-settings panel; the chosen slot is
        // then clicked in every panel found.
        Device.swipe(Device.button(), 0, 120);
        for (View view : Device.windows()) {
            if (view instanceof QuickSettingsPanel) {
                view.findViewById(slot == 1 ? R.id.iv_qs1 : R.id.iv_qs2).performClick();
            }
        }
    }

    @Test
    public void lockMenuKeyAndCloseCurrentAppRunAsRoot() throws Exception {
        SmartTouchService service = Device.connectService();
        // A swipe up of 120 triggers lock_root, logged as key event 26.
        Device.swipe(Device.button(), 0, -120);
        assertEquals(Arrays.asList("input keyevent 26"), log(1));
        quickSetting(1);
        // Slot 1 runs the menu key as the second logged line.
        assertEquals("input keyevent 82", log(2).get(1));
        window(service, "com.example.notes");
        quickSetting(2);
        // Slot 2 force-stops the app of the last window event.
        assertEquals("am force-stop com.example.notes", log(3).get(2));
    }

    @Test
    public void closeAppSkipsSystemWindowsAndNeverStopsThisApp() throws Exception {
        SmartTouchService service = Device.connectService();
        // With no window seen yet, closing the current app logs nothing.
        quickSetting(2);
        window(service, app.getPackageName());
        // When this app's own window is current, closing logs nothing.
        quickSetting(2);
        window(service, "com.example.notes");
        // Windows of com.android.systemui and android that come after notes do not replace it as
        // the current app, so the third close stops notes.
        window(service, "com.android.systemui");
        window(service, "android");
        quickSetting(2);
        assertEquals(Arrays.asList("am force-stop com.example.notes"), log(1));
    }

    @Test
    public void tempActivitySendsMediaKeysAndFinishes() throws Exception {
        String[] modes = {"playorpause", "next", "prev"};
        for (String mode : modes) {
            TempActivity activity = Robolectric.buildActivity(TempActivity.class,
                    new Intent(app, TempActivity.class).putExtra("mode", mode)).setup().get();
            assertFalse(activity.isFinishing());
            // Each known mode keeps the activity open until 500 ms have been idled, then it has
            // finished.
            Device.idle(500);
            assertTrue(activity.isFinishing());
        }
        TempActivity unknown = Robolectric.buildActivity(TempActivity.class,
                new Intent(app, TempActivity.class).putExtra("mode", "louder")).setup().get();
        // An unknown mode finishes at once and runs no command.
        assertTrue(unknown.isFinishing());
        List<String> keys = log(3);
        // The three key events are sorted before comparing, because the commands run as processes
        // that may finish in any order.
        keys.sort(null);
        assertEquals(Arrays.asList("input keyevent 85", "input keyevent 87", "input keyevent 88"), keys);
    }

    @Test
    public void specialRomLaunchesAppsThroughTempActivity() throws Exception {
        // A vivo manufacturer makes the service launch apps through TempActivity rather than
        // directly.
        ShadowBuild.setManufacturer("vivo");
        Device.connectService();
        // A swipe right of 120 opens the app panel, whose slot 1 holds the notes package.
        Device.swipe(Device.button(), 120, 0);
        for (View view : Device.windows()) {
            if (view instanceof AppLaunchPanel) {
                view.findViewById(R.id.iv_app1).performClick();
            }
        }
        Intent temp = shadowOf(app).getNextStartedActivity();
        assertEquals(TempActivity.class.getName(), temp.getComponent().getClassName());
        assertEquals(NOTES.getPackageName(), temp.getStringExtra("extra_pkgname"));

        TempActivity activity = Robolectric.buildActivity(TempActivity.class, temp).setup().get();
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(NOTES, launch.getComponent());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
        // TempActivity starts the package's launcher activity with these three flags, then
        // finishes.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY, launch.getFlags());
        assertTrue(activity.isFinishing());

        TempActivity gone = Robolectric.buildActivity(TempActivity.class,
                new Intent(app, TempActivity.class).putExtra("extra_pkgname", "com.example.gone")).setup().get();
        assertTrue(gone.isFinishing());
        // A package with no launcher activity makes TempActivity finish without starting anything.
        assertNull(shadowOf(gone).getNextStartedActivity());
    }
}
