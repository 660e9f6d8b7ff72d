/*
 * Tests the gesture action picker. MainActivity starts ActionPickActivity for a result, passing
 * the preference key of the gesture and its current action. The picker writes the chosen action to
 * the default shared preferences under that key and finishes with RESULT_OK. The connected
 * SmartTouchService then runs that action when the floating button is tapped. The quick-setting
 * and app-panel choices first show a notice, double tap warns before the picker opens, and
 * move_position is offered for long press only. The static picker and pick helpers are reused by
 * AppOrShortcutPickActivityTest.
 */
package com.bs.smarttouchpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bs.smarttouchpro.Device;
import com.bs.smarttouchpro.R;
import com.bs.smarttouchpro.service.SmartTouchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionPickActivityTest {

    /**
     * Robolectric gives every test a fresh application, so these preferences start empty in each
     * test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * The "key" extra names the preference that receives the pick. "cur_action" is the action the
     * gesture currently has.
     */
    static ActionPickActivity picker(String key, String current) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionPickActivity.class)
                .putExtra("key", key).putExtra("cur_action", current);
        return Robolectric.buildActivity(ActionPickActivity.class, intent).setup().get();
    }

    /** Scrolls the action list down to the row tagged with the action and clicks it. */
    static void pick(Activity picker, String action) {
        // RecyclerView only creates views for rows near the visible area, so a row further down
        // has no view yet. The loop scrolls one position at a time and idles the looper so layout
        // runs, stopping once the tagged row exists or every position has been tried. If the row
        // is never found, performClick below throws NullPointerException.
        RecyclerView list = picker.findViewById(R.id.rv_functions);
        // Idling first lets the list lay out its initial rows before the first lookup.
        ShadowLooper.idleMainLooper();
        for (int i = 0; list.findViewWithTag(action) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
        }
        list.findViewWithTag(action).performClick();
        // Runs the work the click posted, such as a dialog or the picker finishing, before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private MainActivity main() {
        // Sets the first-run and change-history flags and grants overlay permission before
        // MainActivity is built, so its clicks run against the settled main screen.
        prefs.edit().putBoolean("first_run", false).commit();
        context.getSharedPreferences("change_history", Context.MODE_PRIVATE).edit()
                .putBoolean("show_change_history_268", false).commit();
        ShadowSettings.setCanDrawOverlays(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void pickedActionIsSavedAndTheServiceRunsIt() throws Exception {
        // The service is connected first so the floating button exists for the tap at the end.
        SmartTouchService service = Device.connectService();
        MainActivity main = main();
        main.findViewById(R.id.ll_single_click).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(200, request.requestCode);
        assertEquals("key_single_click", request.intent.getStringExtra("key"));
        // The preferences are empty, so "back" is the value the screen falls back to for single
        // click.
        assertEquals("back", request.intent.getStringExtra("cur_action"));

        Activity picker = Robolectric.buildActivity(ActionPickActivity.class, request.intent).setup().get();
        assertEquals(context.getString(R.string.single_click), picker.getTitle().toString());
        pick(picker, "recents");
        assertEquals("recents", prefs.getString("key_single_click", null));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Stands in for the system returning the picker's result. MainActivity then relabels the
        // row from the saved preference.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(context.getString(R.string.action_recents),
                ((TextView) main.findViewById(R.id.tv_single_click)).getText().toString());
        Device.tap(Device.button());
        // Exactly one global action, recents, is performed for a single tap.
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_RECENTS), Device.globalActions(service));
    }

    @Test
    public void quickSettingAndAppPanelAreSavedAfterTheNoticeThenOpenTheirSettings() {
        ActionPickActivity picker = picker("key_swipe_down", "none");
        pick(picker, "quick_setting");
        assertEquals(context.getString(R.string.quick_setting_notice), MainActivityTest.message(MainActivityTest.dialog()));
        // The negative button leaves the preference unset and the picker open, so the same row can
        // be picked again.
        MainActivityTest.click(MainActivityTest.dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs.contains("key_swipe_down"));
        assertFalse(picker.isFinishing());
        pick(picker, "quick_setting");
        // Only the positive button saves the action, starts QuickSettingActivity and finishes the
        // picker.
        MainActivityTest.click(MainActivityTest.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("quick_setting", prefs.getString("key_swipe_down", null));
        assertEquals(QuickSettingActivity.class.getName(),
                shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        assertTrue(picker.isFinishing());

        picker = picker("key_swipe_right", "none");
        pick(picker, "app_panel");
        assertEquals(context.getString(R.string.app_panel_notice), MainActivityTest.message(MainActivityTest.dialog()));
        MainActivityTest.click(MainActivityTest.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("app_panel", prefs.getString("key_swipe_right", null));
        assertEquals(AppPanelActivity.class.getName(),
                shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void doubleTapAsksFirstAndOnlyLongPressOffersMovingTheButton() {
        MainActivity main = main();
        main.findViewById(R.id.ll_double_click).performClick();
        // Nothing is started until the double-click warning is accepted. After that, the picker is
        // requested with code 201.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(context.getString(R.string.double_click_warning), MainActivityTest.message(MainActivityTest.dialog()));
        MainActivityTest.click(MainActivityTest.dialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(201, request.requestCode);
        assertEquals("key_double_click", request.intent.getStringExtra("key"));

        RecyclerView list = picker("key_long_press", "move_position").findViewById(R.id.rv_functions);
        ShadowLooper.idleMainLooper();
        // For long press the move_position row is found without any scrolling.
        assertNotNull(list.findViewWithTag("move_position"));
        list = picker("key_swipe_up", "lock").findViewById(R.id.rv_functions);
        // Every position is scrolled into view and checked, so a pass proves the row is absent
        // from the whole list for swipe up.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            assertNull(list.findViewWithTag("move_position"));
        }
    }
}
