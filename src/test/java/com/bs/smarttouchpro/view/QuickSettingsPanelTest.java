/*
 * Robolectric tests that drive the floating button's quick-settings panel from start to finish.
 * Each test writes the eight slot preferences and connects the service through Device. It then
 * swipes the button to open the panel and clicks or long-clicks a slot. Finally it checks the
 * system state, started activity, toast or global actions that result. All helpers share one
 * application instance, so started activities queue up and each nextStarted call takes the oldest
 * one.
 */
package com.bs.smarttouchpro.view;

import static android.accessibilityservice.AccessibilityService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.bs.smarttouchpro.Device;
import com.bs.smarttouchpro.R;
import com.bs.smarttouchpro.activity.QuickSettingActivity;
import com.bs.smarttouchpro.activity.ScreenShotActivity;
import com.bs.smarttouchpro.service.SmartTouchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QuickSettingsPanelTest {
    /**
     * Panel slot view ids in display order; open(i) indexes this with a 1-based slot number, so i
     * must lie between 1 and 8.
     */
    private static final int[] SLOTS = {R.id.iv_qs1, R.id.iv_qs2, R.id.iv_qs3, R.id.iv_qs4,
            R.id.iv_qs5, R.id.iv_qs6, R.id.iv_qs7, R.id.iv_qs8};
    private final Application app = RuntimeEnvironment.getApplication();

    /** Stores the slots as the quick-settings screen does (the rest empty), then connects the service. */
    private SmartTouchService connect(String... items) throws Exception {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // All eight keys are written, so slots past the given items read "none"; for example
        // connect("mute") stores mute in key_qs1 and none in key_qs2 through key_qs8.
        for (int i = 0; i < 8; i++) {
            edit.putString("key_qs" + (i + 1), i < items.length ? items[i] : "none");
        }
        // commit rather than apply, so the values are stored before the service connects and
        // builds its slots.
        edit.commit();
        return Device.connectService();
    }

    private static View panel() {
        // Returns null once the panel window is gone, which the tests use as the sign that the
        // panel closed.
        return Device.windows().stream().filter(v -> v instanceof QuickSettingsPanel).findFirst().orElse(null);
    }

    /** Swipes down on the button (its default action is quick_setting) and returns slot i. */
    private static View open(int i) {
        Device.swipe(Device.button(), 0, 120);
        // panel() is dereferenced at once, so a swipe that fails to open the panel ends the test
        // with a NullPointerException.
        return panel().findViewById(SLOTS[i - 1]);
    }

    private String nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Explicit intents yield their class name and implicit ones their action, so one string
        // comparison covers both; if no activity was started the intent is null and this throws.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void togglesFlipTheDeviceAndClosePanel() throws Exception {
        CameraManager camera = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Registers camera "0" so the flash_light slot has a torch to switch on.
        shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        SmartTouchService service = connect("wifi", "bluetooth", "rotation", "flash_light", "screen_on", "splitscreen", "power", "play_pause");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Initial states are read first, so the later checks only require a flip whatever the
        // defaults are.
        boolean wifiWas = wifi.isWifiEnabled();
        boolean btWas = BluetoothAdapter.getDefaultAdapter().isEnabled();
        for (int i = 1; i <= 8; i++) {
            // Every toggle closes the panel, so it is reopened before each slot.
            open(i).performClick();
            assertNull(panel());
        }
        assertEquals(!wifiWas, wifi.isWifiEnabled());
        assertEquals(!btWas, BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        assertTrue(shadowOf(camera).getTorchMode("0"));
        assertTrue(service.screenAlwaysOn);
        // Of the eight slots, only splitscreen and power issue global actions, recorded in slot
        // order.
        assertEquals(Arrays.asList(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN, GLOBAL_ACTION_POWER_DIALOG), Device.globalActions(service));
        assertEquals("playorpause", shadowOf(app).getNextStartedActivity().getStringExtra("mode"));

        // A device without Bluetooth says so instead of failing.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        open(2).performClick();
        assertEquals(app.getString(R.string.function_not_support), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringerModeNeedsPolicyAccessThenCyclesWithPanelOpen() throws Exception {
        connect("mute");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without policy access the mute slot cannot change the ringer, so it sends the user to
        // the access settings and closes the panel.
        shadowOf(nm).setNotificationPolicyAccessGranted(false);
        open(1).performClick();
        assertNull(panel());
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, nextStarted());
        assertEquals(app.getString(R.string.grant_dont_disturb_permission), ShadowToast.getTextOfLatestToast());

        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        View mute = open(1);
        // The panel is 2000 ms old here, and it stays open through two more clicks plus 2000 ms,
        // about 4000 ms in all. That is longer than the 2500 to 3100 ms close limit shown in
        // panelClosesOnOutsideTouchTimeoutOrSecondGesture, so clicks restart the close timer.
        Device.idle(2000);
        mute.performClick();
        // Ringer clicks cycle normal, vibrate, silent and leave the panel open, unlike the
        // toggles.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        mute.performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        Device.idle(2000);
        assertNotNull(panel());
        Device.idle(1100);
        assertNull(panel());
    }

    @Test
    public void longPressOpensSettingsAndEmptySlotOpensSlotScreen() throws Exception {
        // The power slot has no settings page, so its long press opens the slot screen just as the
        // empty fifth slot does.
        SmartTouchService service = connect("wifi", "bluetooth", "volume", "power", "none", "screenshot");
        String[] expected = {Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_BLUETOOTH_SETTINGS,
                Settings.ACTION_SOUND_SETTINGS, QuickSettingActivity.class.getName()};
        for (int i = 1; i <= 4; i++) {
            open(i).performLongClick();
            assertNull(panel());
            assertEquals(expected[i - 1], nextStarted());
        }
        open(5).performClick();
        assertNull(panel());
        assertEquals(QuickSettingActivity.class.getName(), nextStarted());
        // Neither long presses nor the empty slot issue any global action.
        assertTrue(Device.globalActions(service).isEmpty());

        open(6).performLongClick();
        Intent area = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenShotActivity.class.getName(), area.getComponent().getClassName());
        // A long press on screenshot asks for an area capture through the boolean extra.
        assertTrue(area.getBooleanExtra("areascreenshot", false));
    }

    @Test
    public void panelClosesOnOutsideTouchTimeoutOrSecondGesture() throws Exception {
        SmartTouchService service = connect();
        open(1);
        long now = SystemClock.uptimeMillis();
        // A touch outside the panel window closes only the panel; the floating button remains.
        panel().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertNull(panel());
        assertNotNull(Device.button());

        open(1);
        // Together with the next wait, the panel is still open at 2500 ms and closed by 3100 ms.
        Device.idle(2500);
        assertNotNull(panel());
        Device.idle(600);
        assertNull(panel());

        open(1);
        // A second swipe while the panel is open closes it and issues the notifications action
        // instead of reopening.
        Device.swipe(Device.button(), 0, 120);
        assertNull(panel());
        assertEquals(Arrays.asList(GLOBAL_ACTION_NOTIFICATIONS), Device.globalActions(service));
    }

    @Test
    public void screenshotScanAndWriteSettingsRefusal() throws Exception {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Write-settings is denied up front so the rotation slot must ask for the permission.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        SmartTouchService service = connect("screenshot", "weixin_scan", "rotation");
        open(1).performClick();
        assertEquals(Arrays.asList(GLOBAL_ACTION_TAKE_SCREENSHOT), Device.globalActions(service));
        // The button is hidden right after the screenshot action and is visible again within 2200
        // ms.
        assertEquals(View.GONE, Device.button().getVisibility());
        Device.idle(2200);
        assertEquals(View.VISIBLE, Device.button().getVisibility());

        open(2).performClick();
        assertEquals(app.getString(R.string.function_not_support), ShadowToast.getTextOfLatestToast());
        // The scan slot only shows the toast and starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        open(3).performClick();
        Intent grant = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
        assertEquals("package:" + app.getPackageName(), grant.getDataString());
        assertEquals(app.getString(R.string.grant_write_setting_permission), ShadowToast.getTextOfLatestToast());
        // Default -1 proves the rotation setting was never written while permission was refused.
        assertEquals(-1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
    }
}
