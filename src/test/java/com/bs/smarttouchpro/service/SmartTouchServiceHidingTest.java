/*
 * Robolectric tests of the ways SmartTouchService hides or changes its floating button: hiding to
 * a status-bar notification, temporary and rotation-based hiding, anti-burn jitter, idle dimming
 * and keep-screen-on. Each test writes preferences, connects the service through Device, and then
 * drives it with taps, swipes, rotations, screen broadcasts and clock advances through
 * Device.idle. Switch changes on a running service go through setSwitch, which stores the value
 * and sends the broadcast the service listens for. Checks read the button's visibility, image
 * alpha and current window params, the notification posted under id 25278, toasts and dialogs.
 */
package com.bs.smarttouchpro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import com.bs.smarttouchpro.Device;
import com.bs.smarttouchpro.R;
import com.bs.smarttouchpro.view.FloatingTouchView;
import com.bs.smarttouchpro.view.QuickSettingsPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Hiding the button, anti-burn jitter, idle dimming, keep-screen-on, screen on/off. */
@RunWith(RobolectricTestRunner.class)
public class SmartTouchServiceHidingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Returns null when no notification with this id is showing, which the tests use to check that
     * restoring the button cancels it.
     */
    private Notification hideNotification() {
        return shadowOf(notifications).getNotification(25278);
    }

    /**
     * Reads the params on every call; the anti-burn test compares object identity, so a value
     * cached earlier would hide a swap of params objects.
     */
    private WindowManager.LayoutParams windowParams() {
        return (WindowManager.LayoutParams) Device.button().getLayoutParams();
    }

    /** As UIPositionSettingActivity tells the service of a switch. */
    private void setSwitch(String key, boolean on) {
        // Stored synchronously before the broadcast; Device.idle(0) then lets the service handle
        // it before the test goes on.
        prefs.edit().putBoolean(key, on).commit();
        app.sendBroadcast(new Intent("pro_action_uiposition_setting_changed")
                .putExtra("key_changed", key).putExtra("key_new_value", on));
        Device.idle(0);
    }

    private void rotate(SmartTouchService service, String qualifier) {
        // The new qualifiers change the resources' configuration, and the service's
        // onConfigurationChanged is then called with it directly.
        RuntimeEnvironment.setQualifiers(qualifier);
        service.onConfigurationChanged(service.getResources().getConfiguration());
    }

    @Test
    public void hideToTheStatusBarAndTapTheNotificationToBringItBack() throws Exception {
        // The hide action makes the button GONE and posts a notification whose title is
        // button_hidden_string_in_statusbar; sending its content intent brings the button back.
        prefs.edit().putString("key_single_click", "hide").commit();
        Device.connectService();
        FloatingTouchView button = Device.button();

        Device.tap(button);
        assertEquals(View.GONE, button.getVisibility());
        Notification notification = hideNotification();
        assertEquals(app.getString(R.string.button_hidden_string_in_statusbar),
                notification.extras.getString(Notification.EXTRA_TITLE));

        notification.contentIntent.send();
        Device.idle(0);
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void aLongSwipeHidesOnlyWithManualHideOnAndNotificationsAllowed() throws Exception {
        SmartTouchService service = Device.connectService();
        FloatingTouchView button = Device.button();
        // Half the screen height counts as a long swipe in these tests.
        int longSwipe = service.screenHeight / 2;

        // With nothing stored, manual hide is on, so this upward long swipe tries to hide; with
        // notifications blocked, the button stays visible and a dialog shows instead.
        shadowOf(notifications).setNotificationsEnabled(false);
        Device.swipe(button, 0, -longSwipe);
        assertEquals(View.VISIBLE, button.getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's window must be an application overlay.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);

        shadowOf(notifications).setNotificationsEnabled(true);
        setSwitch("isManualHideEnabled", false);
        // With manual hide off, a long downward swipe must neither hide the button nor open the
        // quick-settings panel that a short downward swipe opens.
        Device.swipe(button, 0, longSwipe);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(Device.windows().stream().noneMatch(view -> view instanceof QuickSettingsPanel));

        setSwitch("isManualHideEnabled", true);
        Device.swipe(button, 0, longSwipe);
        assertEquals(View.GONE, button.getVisibility());
        assertNotNull(hideNotification());
    }

    @Test
    public void temporaryHideBringsTheButtonBackAfterItsTime() throws Exception {
        // A temporary hide of 4 keeps the button GONE at 3000 ms and brings it back by 4000 ms; it
        // posts no notification.
        prefs.edit().putString("key_single_click", "temp_hide").putInt("temp_hide_time", 4).commit();
        Device.connectService();
        FloatingTouchView button = Device.button();

        Device.tap(button);
        assertEquals(View.GONE, button.getVisibility());
        Device.idle(3000);
        assertEquals(View.GONE, button.getVisibility());
        Device.idle(1000);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertNull(hideNotification());
    }

    @Test
    public void landscapeHidesTheButtonWhenAutoHideIsOnAndPortraitBringsItBack() throws Exception {
        // Landscape uses the stored layout_x_land place, and with auto-hide off the button stays
        // visible there.
        prefs.edit().putInt("layout_x_land", 70).putString("key_single_click", "hide").commit();
        SmartTouchService service = Device.connectService();

        rotate(service, "+land");
        assertEquals(70, windowParams().x);
        assertEquals(View.VISIBLE, Device.button().getVisibility());
        rotate(service, "+port");

        // With auto-hide on, landscape hides the button and posts the notification, and portrait
        // shows it again and cancels it.
        setSwitch("isAutoHideEnabled", true);
        rotate(service, "+land");
        assertEquals(View.GONE, Device.button().getVisibility());
        assertNotNull(hideNotification());
        rotate(service, "+port");
        assertEquals(View.VISIBLE, Device.button().getVisibility());
        assertNull(hideNotification());

        // A manual hide stays through a rotation.
        Device.tap(Device.button());
        rotate(service, "+land");
        rotate(service, "+port");
        assertEquals(View.GONE, Device.button().getVisibility());
    }

    @Test
    public void antiBurnJittersTheButtonWhileTheScreenIsOn() throws Exception {
        prefs.edit().putInt("layout_x_port", 100).putInt("layout_y_port", 200).commit();
        SmartTouchService service = Device.connectService();
        // The params object the service keeps as the button's saved place.
        WindowManager.LayoutParams saved = service.buttonLayoutParams;

        setSwitch("isAntiScreenBurnEnabled", true);
        // With the screen off, 61 s pass and the window must still use the saved object, so no
        // jitter runs.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Device.idle(61000);
        assertSame(saved, windowParams());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // With the screen on, after 61 s the window uses a new params object within 20 px of (100,
        // 200), while the saved object still holds x 100.
        Device.idle(61000);
        WindowManager.LayoutParams jittered = windowParams();
        assertNotSame(saved, jittered);
        assertTrue(Math.abs(jittered.x - 100) < 20 && Math.abs(jittered.y - 200) < 20);
        assertEquals(100, saved.x);

        // Turning anti-burn off puts the saved object back at once, and no jitter follows.
        setSwitch("isAntiScreenBurnEnabled", false);
        assertSame(saved, windowParams());
        Device.idle(61000);
        assertSame(saved, windowParams());
    }

    @Test
    public void anIdleButtonDimsAndATouchBrightensIt() throws Exception {
        // Idle dimming is on: alpha 200 while active and 50 after 5 s without touches; the
        // single-click action is none, so the taps only wake the button.
        prefs.edit().putBoolean("isIdleAlphaEnabled", true).putInt("button_alpha", 200)
                .putInt("button_alpha_idle", 50).putInt("idle_alpha_time", 5).putString("key_single_click", "none")
                .commit();
        Device.connectService();
        FloatingTouchView button = Device.button();

        assertEquals(200, button.getImageAlpha());
        Device.idle(5000);
        assertEquals(50, button.getImageAlpha());
        Device.tap(button);
        assertEquals(200, button.getImageAlpha());
        Device.idle(5000);
        assertEquals(50, button.getImageAlpha());

        // Turning dimming off restores alpha 200 at once, and later idle time no longer dims it.
        setSwitch("isIdleAlphaEnabled", false);
        assertEquals(200, button.getImageAlpha());
        Device.tap(button);
        Device.idle(5000);
        assertEquals(200, button.getImageAlpha());
    }

    @Test
    public void keepScreenOnTogglesFromThePanelAndDropsWhenTheScreenGoesOff() throws Exception {
        prefs.edit().putString("key_qs1", "screen_on").commit();
        SmartTouchService service = Device.connectService();

        // A downward swipe opens the quick-settings panel, and slot 1 is set to screen_on.
        Device.swipe(Device.button(), 0, 100);
        qsPanel().findViewById(R.id.iv_qs1).performClick();
        // The click sets screenAlwaysOn, adds FLAG_KEEP_SCREEN_ON to the button's window and shows
        // the enabled toast.
        assertTrue(service.screenAlwaysOn);
        assertTrue((windowParams().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(app.getString(R.string.screen_always_on_enabled), ShadowToast.getTextOfLatestToast());

        // Screen off clears the flag and shows the disabled toast.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Device.idle(0);
        assertEquals(0, windowParams().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(app.getString(R.string.screen_always_on_disabled), ShadowToast.getTextOfLatestToast());

        // A second screen-off leaves the flag off rather than toggling it back.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Device.idle(0);
        assertEquals(0, windowParams().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Returns the first QuickSettingsPanel window and fails the test when none is showing.
     */
    private View qsPanel() {
        for (View view : Device.windows()) {
            if (view instanceof QuickSettingsPanel) {
                return view;
            }
        }
        throw new AssertionError("no quick-settings panel");
    }
}
