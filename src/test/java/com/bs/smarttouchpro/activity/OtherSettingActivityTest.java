/*
 * Robolectric tests for the other-settings screen, checking that each control saves its preference
 * and that a SmartTouchService connected through Device picks up the change. Tests change a view,
 * call Device.idle(0), then read preferences, view text and service fields, the private fields
 * through ReflectionHelpers. Dialogs come from ShadowDialog and started intents from the activity
 * or application shadow. Preferences are written before the screen opens because it restores its
 * controls from them.
 */
package com.bs.smarttouchpro.activity;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bs.smarttouchpro.Device;
import com.bs.smarttouchpro.R;
import com.bs.smarttouchpro.service.SmartTouchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The other-settings screen and what the service makes of it. */
@RunWith(RobolectricTestRunner.class)
public class OtherSettingActivityTest {

    /**
     * The application whose shadow collects broadcasts and started intents, including the home
     * intent the service starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default preference store, shared by the screen and by the connected service's settings.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private OtherSettingActivity open() {
        return Robolectric.buildActivity(OtherSettingActivity.class).setup().get();
    }

    /**
     * Reads a view's text as a plain string, which is how the formatted time labels are checked.
     */
    private String text(OtherSettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Class name of the next started intent; it fails with an exception if the click started
     * nothing.
     */
    private static String startedClass(OtherSettingActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * A stored 800 ms is restored to progress 6 and shown as "0.8s" without any broadcast, so
     * restoring values is quiet. Long press maps progress p to 100·p + 200 ms: 6 gives 800 and 13
     * gives 1500. The other three bars give p + 1 seconds: 4 gives 5, 0 gives 1 and 9 gives 10.
     */
    @Test
    public void theFourTimesAreRestoredQuietlyThenSavedShownAndAppliedByTheService() throws Exception {
        prefs.edit().putInt("long_press_time", 800).commit();
        SmartTouchService service = Device.connectService();
        OtherSettingActivity activity = open();
        assertEquals(6, ((SeekBar) activity.findViewById(R.id.skbar_long_press_time)).getProgress());
        assertEquals("0.8s", text(activity, R.id.et_long_press_time));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());


        int[] bars = {R.id.skbar_long_press_time, R.id.skbar_temp_move_time, R.id.skbar_temp_hide_time,
                R.id.skbar_idle_alpha_time};
        int[] progress = {13, 4, 0, 9};
        for (int i = 0; i < 4; i++) {
            ((SeekBar) activity.findViewById(bars[i])).setProgress(progress[i]);
        }
        // Lets the saves and the update to the connected service complete before anything is read.
        Device.idle(0);

        assertEquals(1500, prefs.getInt("long_press_time", 0));
        assertEquals("1.5s", text(activity, R.id.et_long_press_time));
        assertEquals("10s", text(activity, R.id.et_idle_alpha_time));
        assertEquals(1500, service.longPressTime);
        assertEquals(5, service.tempMoveTime);
        assertEquals(1, (int) ReflectionHelpers.getField(service, "tempHideTime"));
        assertEquals(10, (int) ReflectionHelpers.getField(service, "idleAlphaTime"));
    }

    /**
     * Single click is stored as home so that tapping the floating button triggers home. Switching
     * on only opens a confirmation dialog; cancel flips the switch back, and nothing is saved
     * until OK.
     */
    @Test
    public void homeTheSystemWayIsSavedOnlyAfterOkAndTheServiceUsesIt() throws Exception {
        prefs.edit().putString("key_single_click", "home").commit();
        SmartTouchService service = Device.connectService();
        OtherSettingActivity activity = open();
        Switch homeSwitch = activity.findViewById(R.id.sw_home_system);

        // Cancel puts the switch back.
        homeSwitch.setChecked(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle(0);
        assertFalse(homeSwitch.isChecked());
        assertFalse(prefs.getBoolean("home_use_system_way", true));

        homeSwitch.setChecked(true);
        // The preference is still false while the dialog is open, which shows that turning the
        // switch on does not save by itself.
        assertFalse(prefs.getBoolean("home_use_system_way", false));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle(0);
        assertTrue(prefs.getBoolean("home_use_system_way", false));
        // With the system way saved, a tap makes the service perform GLOBAL_ACTION_HOME instead of
        // starting an activity.
        Device.tap(Device.button());
        assertEquals(Arrays.asList(GLOBAL_ACTION_HOME), Device.globalActions(service));

        // Off is saved at once; home goes back to the home screen intent.
        homeSwitch.setChecked(false);
        Device.idle(0);
        assertFalse(prefs.getBoolean("home_use_system_way", true));
        Device.tap(Device.button());
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /**
     * The switch starts checked with nothing stored, so skipping is on by default. Turning it off
     * saves false and clears the service's private flag. The tip row shows the explanatory note in
     * a dialog.
     */
    @Test
    public void skipScreenshotWarningIsSavedAppliedAndExplained() throws Exception {
        SmartTouchService service = Device.connectService();
        OtherSettingActivity activity = open();
        Switch skip = activity.findViewById(R.id.sw_skip_screenshot_warning);
        assertTrue(skip.isChecked());

        skip.setChecked(false);
        Device.idle(0);
        assertFalse(prefs.getBoolean("isSkipScreenshotWarningEnabled", true));
        assertFalse((boolean) ReflectionHelpers.getField(service, "skipScreenshotWarning"));

        activity.findViewById(R.id.ll_tip_skip_screenshot_warning).performClick();
        assertEquals(activity.getString(R.string.auto_skip_screenshot_warning_note),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * The row opens notification listener settings and toasts a hint. With checkActivities(true)
     * nothing resolves that intent, and the failure toast is a fixed literal rather than a string
     * resource.
     */
    @Test
    public void notificationListenerSettingsOpenWithATipOrAFixedMessageWhenMissing() {
        OtherSettingActivity activity = open();
        activity.findViewById(R.id.ll_rm_notification).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(activity.getString(R.string.handle_notification), ShadowToast.getTextOfLatestToast());

        // No settings screen to start.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.ll_rm_notification).performClick();
        assertEquals("系统不支持该功能", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With nothing stored, the app panel's gesture-again action defaults to "recents", while the
     * quick settings one reads the stored "back". Each row hands the picker its preference key and
     * current action as extras. The panel rows open their own settings screens.
     */
    @Test
    public void gestureAgainRowsOpenThePickerAndPanelRowsOpenTheirSettings() {
        prefs.edit().putString("key_qs_panel_gesture_again", "back").commit();
        OtherSettingActivity activity = open();

        activity.findViewById(R.id.ll_app_panel_gesture_again_setting).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActionPickActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("key_app_panel_gesture_again", pick.getStringExtra("key"));
        assertEquals("recents", pick.getStringExtra("cur_action"));

        activity.findViewById(R.id.ll_qs_panel_gesture_again_setting).performClick();
        pick = shadowOf(activity).getNextStartedActivity();
        assertEquals("key_qs_panel_gesture_again", pick.getStringExtra("key"));
        assertEquals("back", pick.getStringExtra("cur_action"));

        activity.findViewById(R.id.ll_app_panel_setting).performClick();
        assertEquals(AppPanelActivity.class.getName(), startedClass(activity));
        activity.findViewById(R.id.ll_qs_panel_setting).performClick();
        assertEquals(QuickSettingActivity.class.getName(), startedClass(activity));
    }
}
