/*
 * Robolectric tests for the launcher screen: the stored gesture actions it shows, its first-run
 * and overlay dialogs, the about menu, and the switches for the accessibility service, hold
 * gestures and lock row. launch starts whatever class the package's launch intent names, and
 * launchQuiet first stores the values that suppress the startup dialogs. ShadowDialog's shown list
 * keeps growing across launches within one test, so the counts are cumulative. Preferences and
 * shadows are set before a launch because the screen reads them as it starts.
 */
package com.bs.smarttouchpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bs.smarttouchpro.Device;
import com.bs.smarttouchpro.R;
import com.bs.smarttouchpro.receiver.AdminReceiver;
import com.bs.smarttouchpro.service.SmartTouchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application context, which gives the tests the same default preferences and system
     * services the screen uses.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The default preference store: gesture keys, first_run and isHoldFunctionEnabled written or
     * read here are the ones the screen shows or saves.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /** Starts the launcher screen as the system does: through the package's launch intent. */
    private Activity launch() throws Exception {
        // The launch intent is resolved from the manifest rather than by naming MainActivity, so a
        // change of launcher class is caught. The class is loaded by name and narrowed to
        // Activity, so a non-Activity launcher fails here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /** The launcher screen after its first run, with the overlay permission granted: no dialogs. */
    private Activity launchQuiet() throws Exception {
        // first_run false skips the tips dialog, the separate change_history file's flag skips the
        // history dialog, and granted overlays skip the overlay dialog. commit writes
        // synchronously, so all three are in place before the screen starts.
        prefs.edit().putBoolean("first_run", false).commit();
        context.getSharedPreferences("change_history", Context.MODE_PRIVATE).edit()
                .putBoolean("show_change_history_268", false).commit();
        ShadowSettings.setCanDrawOverlays(true);
        return launch();
    }

    /**
     * Returns the newest shown dialog; the cast assumes it is an androidx AlertDialog.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the standard message view, which only carries text when the dialog was given a plain
     * message.
     */
    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Idles the main looper after the press so that any work the button handler posts runs before
     * the caller asserts.
     */
    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The label shown for "pkg:Calculator-com.example.calc" is the part between "pkg:" and "-",
     * and "home" maps to action_home. Unset gestures fall back to different defaults: double click
     * shows action_none, while swipe right shows the app panel.
     */
    @Test
    public void launcherShowsEachGesturesStoredAction() throws Exception {
        prefs.edit().putString("key_single_click", "pkg:Calculator-com.example.calc")
                .putString("key_swipe_up", "home").commit();
        Activity activity = launch();
        assertTrue(activity instanceof MainActivity);
        assertEquals("Calculator", text(activity, R.id.tv_single_click));
        assertEquals(context.getString(R.string.action_home), text(activity, R.id.tv_swipe_up));
        assertEquals(context.getString(R.string.action_none), text(activity, R.id.tv_double_click));
        assertEquals(context.getString(R.string.action_app_panel), text(activity, R.id.tv_swipe_right));
    }

    /**
     * The first launch shows tips, then history on top of it. Closing both clears first_run and
     * brings up the overlay dialog, because overlays are not granted by default.
     */
    @Test
    public void firstRunShowsTipsAndHistoryOnceThenTheOverlayDialog() throws Exception {
        launch();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        AlertDialog tips = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(context.getString(R.string.use_des), message(tips));
        assertEquals(context.getString(R.string.change_history_content), message(dialog()));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        click(tips, DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs.getBoolean("first_run", true));
        assertEquals(context.getString(R.string.drawoverlays_permission_not_granted), message(dialog()));

        // The next start shows neither tips nor history, only the overlay dialog from onResume.
        Activity again = launch();
        // The four dialogs are the tips, the history, the first launch's overlay dialog and this
        // launch's overlay dialog. Positive then opens the overlay permission screen for this
        // package.
        assertEquals(4, ShadowDialog.getShownDialogs().size());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(again).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.bs.smarttouchpro", settings.getDataString());
        // Declining the overlay dialog finishes the screen, so the app does not run without the
        // overlay permission.
        Activity declined = launch();
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(declined.isFinishing());

        // With overlays granted, the launch adds no dialog, so the count stays at 5: the four
        // above plus the declined launch's one.
        ShadowSettings.setCanDrawOverlays(true);
        launch();
        assertEquals(5, ShadowDialog.getShownDialogs().size());
    }

    /**
     * In the about dialog, negative copies the email to the clipboard and toasts, and positive
     * opens the change history. The latest-version item opens the store page in a new task.
     */
    @Test
    public void aboutCopiesTheEmailAndShowsHistory_latestVersionOpensThePage() throws Exception {
        Activity activity = launchQuiet();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals(context.getString(R.string.about_jian), message(dialog()));
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(context.getString(R.string.email_info), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(context.getString(R.string.email_copied), ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.action_about);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.change_history_content), message(dialog()));

        shadowOf(activity).clickMenuItem(R.id.action_latest_version);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.coolapk.com/apk/com.bs.smarttouchpro", page.getDataString());
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * With no service enabled the switch starts unchecked. Pressing it asks to open the service;
     * cancel leaves it unchecked, and OK sends the user to accessibility settings.
     */
    @Test
    public void serviceSwitchSendsTheUserToAccessibilitySettings() throws Exception {
        Activity activity = launchQuiet();
        Switch all = activity.findViewById(R.id.sw_all);
        assertFalse(all.isChecked());
        all.performClick();
        assertEquals(context.getString(R.string.open_accserv), message(dialog()));
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(all.isChecked());
        all.performClick();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // With the service on, the switch shows it, and turning it off asks to close it there.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // A fresh launch reads this enabled list, so its switch starts checked, and pressing it
        // then asks to close the service instead.
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        info.setComponentName(new ComponentName(context, SmartTouchService.class));
        shadowOf((AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(info));
        Activity on = launch();
        Switch allOn = on.findViewById(R.id.sw_all);
        assertTrue(allOn.isChecked());
        allOn.performClick();
        assertEquals(context.getString(R.string.close_accserv), message(dialog()));
    }

    /**
     * Turning hold on saves the preference and reaches the connected service at once, but the hold
     * rows stay hidden until the warning is confirmed. Turning hold off hides the rows and clears
     * the service flag. Cancelling a new warning unchecks the switch, clears the preference and
     * the service flag, and keeps the rows hidden.
     */
    @Test
    public void holdSwitchSavesBroadcastsAndShowsTheHoldRowsAfterTheWarning() throws Exception {
        SmartTouchService service = Device.connectService();
        Activity activity = launchQuiet();
        Switch hold = activity.findViewById(R.id.sw_hold);
        View upHold = activity.findViewById(R.id.ll_swipe_up_hold);
        assertEquals(View.GONE, upHold.getVisibility());
        hold.performClick();
        // Idling lets the change reach the connected service before its field is read.
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getBoolean("isHoldFunctionEnabled", false));
        assertTrue(service.holdFunctionEnabled);
        assertEquals(context.getString(R.string.hold_tips), message(dialog()));
        assertEquals(View.GONE, upHold.getVisibility());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, upHold.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_swipe_right_hold).getVisibility());

        hold.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, upHold.getVisibility());
        assertFalse(service.holdFunctionEnabled);

        // Cancel on the warning turns it back off.
        hold.performClick();
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(hold.isChecked());
        assertFalse(prefs.getBoolean("isHoldFunctionEnabled", true));
        assertFalse(service.holdFunctionEnabled);
        assertEquals(View.GONE, upHold.getVisibility());
    }

    /**
     * An admin made active before launch is removed as the screen starts, and the lock row and its
     * divider are hidden. No intent is started, so the user is not sent anywhere to revoke it.
     */
    @Test
    public void lockRowIsHiddenAndAdminRevokedFromApi28() throws Exception {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(context, AdminReceiver.class);
        shadowOf(dpm).setActiveAdmin(admin);
        Activity activity = launchQuiet();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_lock).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sw_lock_divider).getVisibility());
        assertFalse(dpm.isAdminActive(admin));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
