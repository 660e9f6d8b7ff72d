/*
 * Robolectric tests that check how SmartTouchService turns touches on its floating button into
 * actions. Each test writes settings to the default shared preferences, connects the service
 * through Device, dispatches taps, presses, swipes or holds to the button, and compares the global
 * action codes that Device.globalActions reports, in order. Settings changed after connecting
 * reach the running service only through the matching broadcast, which setGesture sends. Layout
 * checks read the button's WindowManager.LayoutParams, and position checks also read the stored
 * layout keys.
 */
package com.bs.smarttouchpro.service;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_POWER_DIALOG;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_RECENTS;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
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

import java.util.Arrays;
import java.util.List;

/** The service's button, its gestures and the global actions they run. */
@RunWith(RobolectricTestRunner.class)
public class SmartTouchServiceGestureTest {

    /**
     * Every test connects the service only after writing this store, so the values in it are the
     * ones the button starts with.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Rounds to the nearest pixel as the expected sizes need, e.g. at density 1.5, dp(40) = (int)
     * (60 + 0.5) = 60.
     */
    private int dp(int dp) {
        return (int) (dp * app.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** As ActionPickActivity tells the service of a new gesture action. */
    private void setGesture(String key, String action) {
        // commit writes the value synchronously, so it is stored before the broadcast goes out;
        // Device.idle(0) is then called so the change is handled before the next touch.
        prefs.edit().putString(key, action).commit();
        app.sendBroadcast(new Intent("pro_action_gesture_function_changed")
                .putExtra("key_changed", key).putExtra("key_new_value", action));
        Device.idle(0);
    }

    /**
     * Gives -1 when no action has run, so an assertEquals against a GLOBAL_ACTION constant fails
     * instead of throwing on an empty list.
     */
    private int lastAction(SmartTouchService service) {
        List<Integer> actions = Device.globalActions(service);
        return actions.isEmpty() ? -1 : actions.get(actions.size() - 1);
    }

    @Test
    public void connectAddsTheButtonAtItsSavedPlaceSizeIconAndAlpha() throws Exception {
        // The test expects stored size 15 to come out as a 40 dp square, and icon3 as
        // float_icon_transparent_3.
        prefs.edit().putInt("layout_x_port", 40).putInt("layout_y_port", 90).putInt("button_size", 15)
                .putString("cur_def_icon", "icon3").putInt("button_alpha", 120).commit();

        Device.connectService();

        FloatingTouchView button = Device.button();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) button.getLayoutParams();
        assertEquals(40, lp.x);
        assertEquals(90, lp.y);
        assertEquals(dp(40), lp.width);
        assertEquals(dp(40), lp.height);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, lp.type);
        assertEquals(R.drawable.float_icon_transparent_3, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(120, button.getImageAlpha());
    }

    @Test
    public void withNothingStoredTheButtonSitsAtTheRightEdgeHalfWayDown() throws Exception {
        SmartTouchService service = Device.connectService();

        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) Device.button().getLayoutParams();
        assertEquals(dp(50), lp.width);
        // With no stored place, x is the full screen width and y is centred, e.g. a screen height
        // of 800 and a 50 px button give (800 - 50) / 2 = 375.
        assertEquals(service.screenWidth, lp.x);
        assertEquals((service.screenHeight - dp(50)) / 2, lp.y);
        assertEquals(255, Device.button().getImageAlpha());
        assertEquals(R.drawable.float_icon_transparent, shadowOf(Device.button().getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapDoubleTapAndLongPressRunTheirActions() throws Exception {
        prefs.edit().putString("key_single_click", "back").putString("key_double_click", "notification")
                .putString("key_long_press", "quick_setting_system").commit();
        SmartTouchService service = Device.connectService();

        // The list stays at three entries, so the double tap must not also run the single-click
        // action, and the press must run only its own action.
        Device.tap(Device.button());
        assertEquals(Arrays.asList(GLOBAL_ACTION_BACK), Device.globalActions(service));
        Device.doubleTap(Device.button());
        assertEquals(GLOBAL_ACTION_NOTIFICATIONS, lastAction(service));
        Device.press(Device.button(), 500);
        assertEquals(Arrays.asList(GLOBAL_ACTION_BACK, GLOBAL_ACTION_NOTIFICATIONS, GLOBAL_ACTION_QUICK_SETTINGS),
                Device.globalActions(service));
    }

    @Test
    public void withoutDoubleTapActionATapRunsAtOnceAndAPressDoesNotTap() throws Exception {
        // No double-click action is stored, so a bare down/up 10 ms apart must run the
        // single-click action without waiting for a second tap.
        prefs.edit().putString("key_single_click", "recents").putString("key_long_press", "none").commit();
        SmartTouchService service = Device.connectService();

        Device.button().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Device.button().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(Arrays.asList(GLOBAL_ACTION_RECENTS), Device.globalActions(service));

        // The long-press action is none, so a 500 ms press must run nothing, not even the tap
        // action.
        Device.press(Device.button(), 500);
        assertEquals(1, Device.globalActions(service).size());
    }

    @Test
    public void theFourSwipesRunTheirActions() throws Exception {
        prefs.edit().putString("key_swipe_up", "recents").putString("key_swipe_down", "notification")
                .putString("key_swipe_left", "back").putString("key_swipe_right", "quick_setting_system").commit();
        SmartTouchService service = Device.connectService();

        Device.swipe(Device.button(), 0, -100);
        Device.swipe(Device.button(), 0, 100);
        // The left swipe has a vertical offset of 10 and must still count as left, because the
        // larger horizontal offset decides the direction.
        Device.swipe(Device.button(), -100, 10);
        Device.swipe(Device.button(), 400, 0);
        assertEquals(Arrays.asList(GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_NOTIFICATIONS, GLOBAL_ACTION_BACK,
                GLOBAL_ACTION_QUICK_SETTINGS), Device.globalActions(service));
        // A plain swipe must not store a button position; the key stays unset and reads back as
        // -1.
        assertEquals(-1, prefs.getInt("layout_x_port", -1));
    }

    @Test
    public void swipeAndHoldRunsItsActionWithoutMovingTheButton() throws Exception {
        // Hold gestures are on, the up-hold has no action and the left-hold runs recents; the
        // stored x of 30 must not change when the held swipe fires its action.
        prefs.edit().putBoolean("isHoldFunctionEnabled", true).putString("key_swipe_up_hold", "none")
                .putString("key_swipe_left_hold", "recents").putInt("layout_x_port", 30).commit();
        SmartTouchService service = Device.connectService();

        Device.swipeAndHold(Device.button(), -120, 0, 500);
        assertEquals(Arrays.asList(GLOBAL_ACTION_RECENTS), Device.globalActions(service));
        assertEquals(30, ((WindowManager.LayoutParams) Device.button().getLayoutParams()).x);

        // With no hold action left, the same gesture drags the button instead.
        setGesture("key_swipe_left_hold", "none");
        // The same held swipe now stores layout_x_port as -60 and adds no action, so the list
        // keeps its single entry.
        Device.swipeAndHold(Device.button(), -60, 0, 500);
        assertEquals(1, Device.globalActions(service).size());
        assertEquals(-60, prefs.getInt("layout_x_port", -1));
    }

    @Test
    public void aDragIsSavedOrUndoneAfterTheTemporaryMoveTime() throws Exception {
        prefs.edit().putInt("layout_x_port", 30).putInt("layout_y_port", 50).commit();
        SmartTouchService service = Device.connectService();

        // With no hold action set, a 500 ms held swipe moves the button; the new place goes into
        // both the stored keys and service.savedX.
        Device.swipeAndHold(Device.button(), 60, 80, 500);
        assertEquals(60, ((WindowManager.LayoutParams) Device.button().getLayoutParams()).x);
        assertEquals(60, prefs.getInt("layout_x_port", -1));
        assertEquals(80, prefs.getInt("layout_y_port", -1));
        assertEquals(60, service.savedX);

        prefs.edit().putBoolean("isTempMoveEnabled", true).commit();
        app.sendBroadcast(new Intent("pro_action_uiposition_setting_changed")
                .putExtra("key_changed", "isTempMoveEnabled").putExtra("key_new_value", true));
        // With temporary move on, the window moves to x 20 but the stored x stays 60.
        Device.swipeAndHold(Device.button(), 20, 30, 500);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) Device.button().getLayoutParams();
        assertEquals(20, lp.x);
        assertEquals(60, prefs.getInt("layout_x_port", -1));
        // lp was read before the wait, so these checks show that after 2000 ms the service has put
        // the old place back into that same params object.
        Device.idle(2000);
        assertEquals(60, lp.x);
        assertEquals(80, lp.y);
    }

    @Test
    public void gesturesRunTheGlobalActions() throws Exception {
        SmartTouchService service = Device.connectService();
        // Each action is set on the running service by broadcast and run by one tap; lock is
        // expected to map to GLOBAL_ACTION_LOCK_SCREEN.
        String[] actions = {"back", "recents", "notification", "quick_setting_system", "lock"};
        for (String action : actions) {
            setGesture("key_single_click", action);
            Device.tap(Device.button());
        }
        assertEquals(Arrays.asList(GLOBAL_ACTION_BACK, GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_NOTIFICATIONS,
                GLOBAL_ACTION_QUICK_SETTINGS, GLOBAL_ACTION_LOCK_SCREEN), Device.globalActions(service));

        // Last app: recents twice, 220 ms apart.
        setGesture("key_single_click", "last_app");
        Device.tap(Device.button());
        // The first five entries come from the loop above, so entries 5 and 6 are the two recents
        // that last_app runs.
        assertEquals(Arrays.asList(GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_RECENTS),
                Device.globalActions(service).subList(5, 7));
    }

    @Test
    public void homeStartsTheHomeIntentOrUsesTheSystemWay() throws Exception {
        prefs.edit().putString("key_single_click", "home").commit();
        SmartTouchService service = Device.connectService();

        // By default home starts an ACTION_MAIN activity with CATEGORY_HOME and runs no global
        // action.
        Device.tap(Device.button());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(Device.globalActions(service).isEmpty());

        prefs.edit().putBoolean("home_use_system_way", true).commit();
        app.sendBroadcast(new Intent("pro_home_system_way_update"));
        Device.tap(Device.button());
        // After the switch and its broadcast, the list holds only GLOBAL_ACTION_HOME, which also
        // shows that the first tap added nothing.
        assertEquals(Arrays.asList(GLOBAL_ACTION_HOME), Device.globalActions(service));
    }

    @Test
    public void theQuickSettingsPanelOpensThePowerDialogAndSplitScreen() throws Exception {
        prefs.edit().putString("key_qs1", "power").putString("key_qs2", "splitscreen").commit();
        SmartTouchService service = Device.connectService();

        // With no swipe-down action stored, a downward swipe opens the quick-settings panel, whose
        // slots come from key_qs1 and key_qs2.
        Device.swipe(Device.button(), 0, 100);
        qsPanel().findViewById(R.id.iv_qs1).performClick();
        // Lets the first click's work finish before the panel is opened again for the second slot.
        Device.idle(0);
        Device.swipe(Device.button(), 0, 100);
        qsPanel().findViewById(R.id.iv_qs2).performClick();
        assertEquals(Arrays.asList(GLOBAL_ACTION_POWER_DIALOG, GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN),
                Device.globalActions(service));
    }

    /**
     * Returns the first window that is a QuickSettingsPanel and fails the test when none is
     * showing, rather than returning null.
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
