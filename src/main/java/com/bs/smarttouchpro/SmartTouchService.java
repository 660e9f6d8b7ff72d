/*
 * Runs an accessibility service that keeps one floating button in a system overlay window and
 * turns gestures on it into actions such as back, home, recents, locking, screenshots, root shell
 * commands, app launches and two 210 dp overlay panels. Settings are read from the default shared
 * preferences in onCreate and later patched one field at a time by ActionReceiver, which listens
 * for the app's own broadcasts that announce a changed setting. Window-state accessibility events
 * do two jobs: they hide the button while a listed app is in front, and they track the current and
 * previous foreground packages for last-app switching and force-stop. The button can be parked in
 * an ongoing notification for one of three reasons recorded in hideReason, and each automatic
 * restore path only undoes its own reason. Button placement always goes through addButton, which
 * rebuilds the shared layout params from preferences, so panels and rotation remove and re-add the
 * view rather than edit it in place.
 */
package com.bs.smarttouchpro;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import androidx.core.app.NotificationCompat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SmartTouchService extends AccessibilityService {

    /**
     * Current display size in pixels, refreshed in onCreate and on each orientation change; the
     * default button position, the panel bounds check and swipeThreshold all derive from it.
     */
    public int screenWidth;
    public int screenHeight;

    private WindowManager windowManager = null;
    /**
     * Layout params taken from the application object and changed in place by addButton, the
     * settings handlers, the panel code and setScreenAlwaysOn; every addView or updateViewLayout
     * of the button passes this same object.
     */
    private WindowManager.LayoutParams buttonLayoutParams = null;
    private NotificationManager notificationManager = null;
    private FloatingButton floatingButton = null;
    private QuickSettingPanel quickSettingPanel = null;
    private AppPanel appPanel = null;
    private SharedPreferences preferences;
    private Handler handler;
    private Runnable hideQuickSettingTask;
    private Runnable hideAppPanelTask;
    private Vibrator vibrator;
    private ActionReceiver actionReceiver;
    private Intent homeIntent;
    private RootShell rootShell;
    /**
     * Null when no apps are listed, which turns off the hidden-app branch in onAccessibilityEvent
     * entirely.
     */
    private List<String> hiddenApps;
    private List<String> protectedPackages;
    private List<String> homePackages;
    /**
     * After loading, both lists always hold eight entries, one per panel slot, and they are
     * refilled in place rather than replaced.
     */
    private List<String> quickSettingItems;
    private List<String> panelApps;
    /**
     * Fling length in pixels that separates a vertical gesture action from a manual hide: two
     * fifths of screenHeight, e.g. 1920 * 2 / 5 = 768.
     */
    private int swipeThreshold;
    /**
     * Last seen orientation, so onConfigurationChanged can ignore configuration changes that don't
     * rotate the screen.
     */
    private int orientation;

    private DevicePolicyManager devicePolicyManager = null;
    private ComponentName adminComponent = null;

    /**
     * Action names matched by string in performGestureAction; loadGestureSettings fills them and
     * applyGestureSetting replaces them one at a time.
     */
    public String singleClickAction;
    public String doubleClickAction;
    public String longPressAction;
    private String swipeUpAction;
    private String swipeDownAction;
    private String swipeLeftAction;
    private String swipeRightAction;
    /**
     * True while FLAG_KEEP_SCREEN_ON is set on the button window; setScreenAlwaysOn keeps the two
     * in step and addButton re-applies the flag from this field.
     */
    public boolean screenAlwaysOn;
    private boolean autoHideEnabled;
    private boolean manualHideEnabled;
    public boolean tempMoveEnabled;
    private boolean coverByInput;
    /**
     * Set by the last showQuickSettingPanel or showAppPanel when the centered panel would cross a
     * screen edge; it tells hideQuickSettingPanel and hideAppPanel that the button was moved and
     * must be rebuilt at its saved position.
     */
    private boolean panelOutOfBounds = false;
    /**
     * True while either panel is attached; on API levels above 23 it stops onAccessibilityEvent
     * from recording packages.
     */
    private boolean panelVisible;
    public boolean vibrateEnabled;
    public boolean longPressVibrateEnabled;
    /**
     * Why the button is hidden: 0 auto-hide in landscape, 1 manual swipe or hide action, 2 a
     * listed app came to the front, -1 shown. Each automatic restore checks for its own code, so
     * rotating back to portrait doesn't undo a manual hide.
     */
    private int hideReason;
    /**
     * Set when the user restores a button that was hidden for a listed app, so that app doesn't
     * hide it again until some other package, neither the system UI nor this app, reaches the
     * foreground.
     */
    private boolean suppressAutoShow = false;

    /**
     * Returns the package of every activity that answers the HOME intent; these packages are never
     * recorded as current or previous app. Returns an empty list when nothing matches.
     */
    private List<String> queryHomePackages(Context context) {
        List<String> home = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolveInfoList)
            home.add(resolveInfo.activityInfo.packageName);
        return home;
    }

    /**
     * Foreground package tracking fed by onAccessibilityEvent: the previous pair holds the app
     * that was in front before the current pair, and both are only shifted when the package
     * actually changes.
     */
    private String previousPackage, previousClassName;
    private String currentPackage, currentClassName;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only window-state changes are handled; every other event type passes through with no
        // effect.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {

            // Null package or class names become empty strings so the contains and equals checks
            // below can't throw.
            String eventPackageName;
            if (event.getPackageName() != null)
                eventPackageName = event.getPackageName().toString();
            else
                eventPackageName = "";

            String eventClassName;
            if (event.getClassName() != null)
                eventClassName = event.getClassName().toString();
            else
                eventClassName = "";

            //Caution: if foreground app is in hidden list just hide the first time,
            //not hide for the second time to avoid interrupting user's subsequent operations
            if (hiddenApps != null) {
                // Hides the button when a listed app comes to the front, unless the user just
                // brought it back for that app (suppressAutoShow).
                if (hiddenApps.contains(eventPackageName)) {
                    if (floatingButton.isShown() && !suppressAutoShow)
                        hideButtonToStatusBar(2);
                } else {
                    // Any other foreground package except the system UI restores a button hidden
                    // for reason 2; system UI windows neither restore the button nor clear
                    // suppressAutoShow.
                    if (!"com.android.systemui".equals(eventPackageName)) {
                        if (!floatingButton.isShown() && hideReason == 2) {
                            floatingButton.setVisibility(View.VISIBLE);
                            hideReason = -1;
                            // Removes the notification posted by hideButtonToStatusBar, which uses
                            // the same id.
                            notificationManager.cancel(25278);
                        }
                    }
                    // Only a real app switch clears the suppression; events from the system UI or
                    // this app's own windows leave it set.
                    if ("com.android.systemui".equals(eventPackageName) || "com.bs.smarttouchpro".equals(eventPackageName)) {
                        //ignore
                    } else {
                        suppressAutoShow = false;
                    }

                }
            }

            // Records the package for last-app switching and force-stop. On API 23 and below it
            // always records; above that it skips while a panel is visible or an input method is
            // in front. Launchers, the system UI, plain FrameLayout windows and in-call screens
            // are never recorded. Example: with current = A, an event from B moves A into previous
            // and B into current, while a second event from B changes nothing.
            if ((Build.VERSION.SDK_INT <= 23 || !(panelVisible || isInputMethod(eventPackageName))) && !homePackages.contains(eventPackageName) && !"com.android.systemui".equals(eventPackageName) && !"android.widget.FrameLayout".equals(eventClassName) && !eventClassName.contains("com.android.incallui")) {
                // The first recorded event only fills the current pair; previous stays null until
                // a second package appears, so on API 23 and below switchToLastApp reports no
                // previous app until then.
                if (currentPackage == null) {
                    currentPackage = eventPackageName;
                    currentClassName = eventClassName;
                } else if (!currentPackage.equals(eventPackageName)) {
                    previousPackage = currentPackage;
                    previousClassName = currentClassName;
                    currentPackage = eventPackageName;
                    currentClassName = eventClassName;
                }
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only rotations are handled; other configuration changes keep the existing layout.
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            // Width and height swap on rotation, so the size and the swipe threshold are
            // recomputed before the button is rebuilt.
            screenWidth = windowManager.getDefaultDisplay().getWidth();
            screenHeight = windowManager.getDefaultDisplay().getHeight();
            swipeThreshold = screenHeight * 2 / 5;
            // Panels are closed first because their positions came from the old orientation;
            // removing and re-adding the button makes addButton read the saved position for the
            // new orientation (layout_x_port or layout_x_land and so on).
            hideQuickSettingPanel();
            hideAppPanel();
            removeButton();
            addButton();
            // Entering landscape with auto-hide on parks the button with reason 0; returning to
            // portrait restores it only if reason 0 is still the cause.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (autoHideEnabled) {
                    if (floatingButton.isShown())
                        hideButtonToStatusBar(0);
                }
            } else {
                if (!floatingButton.isShown() && hideReason == 0) {
                    floatingButton.setVisibility(View.VISIBLE);
                    hideReason = -1;
                    notificationManager.cancel(25278);
                }
            }
        }
    }

    /**
     * Hides the button, records the reason and posts an ongoing notification whose tap broadcasts
     * pro_action_show_button_again to ActionReceiver. Open panels are closed and screen-always-on
     * is turned off, so a hidden button doesn't keep the screen awake.
     */
    private void hideButtonToStatusBar(int reason) {
        hideReason = reason;
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_small)
                        .setContentTitle(getString(R.string.button_hidden_string_in_statusbar))
                        .setContentText(getString(R.string.click_to_show_float_button));
        Intent notificationIntent = new Intent();
        notificationIntent.setAction("pro_action_show_button_again");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, 0);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();
        // Assigning replaces any flags the builder set; the added flags keep the notification
        // through clear-all and, with auto-cancel, remove it once tapped.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Id 25278 is shared with every cancel call in this class, which is how the notification
        // is removed when the button comes back another way.
        notificationManager.notify(25278, notification);
        hideQuickSettingPanel();
        hideAppPanel();
        if(screenAlwaysOn)
            setScreenAlwaysOn(false);
        // GONE keeps the window attached with its layout params, so restoring is only a visibility
        // change.
        floatingButton.setVisibility(View.GONE);
    }

    /**
     * Applies settings changes and restore requests delivered by broadcast. Each action is tested
     * in its own if, and since the action strings differ exactly one branch runs per intent.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("pro_action_show_button_again")) {
                if (floatingButton != null) {
                    floatingButton.setVisibility(View.VISIBLE);
                    // Restoring a button that was hidden for a listed app sets suppressAutoShow,
                    // so staying in that app doesn't hide it again at once; a restore for any
                    // other reason clears it.
                    suppressAutoShow = hideReason == 2;
                    hideReason = -1;
                }
            }

            if (intent.getAction().equals("pro_action_gesture_function_changed")) {
                String keyChanged = intent.getStringExtra("key_changed");
                String newFunction = intent.getStringExtra("key_new_value");
                // The extras carry the preference key and the new action string, e.g. key_swipe_up
                // and home.
                applyGestureSetting(keyChanged, newFunction);
            }
            if (intent.getAction().equals("pro_action_hidden_apps_changed")) {
                loadHiddenApps();
            }
            if (intent.getAction().equals("pro_action_quick_setting_changed")) {
                loadQuickSettingItems();
                if (quickSettingPanel != null) {
                    quickSettingPanel.setItems(quickSettingItems);
                    quickSettingPanel.refresh();
                }
            }
            if (intent.getAction().equals("pro_action_panel_app_changed")) {
                loadPanelApps();
                if (appPanel != null) {
                    appPanel.setItems(panelApps);
                    appPanel.refresh();
                }
            }
            if (intent.getAction().equals("pro_action_uiposition_setting_changed")) {
                String key = intent.getStringExtra("key_changed");
                boolean value = intent.getBooleanExtra("key_new_value", false);
                applyUiPositionSetting(key, value);
            }
            if (intent.getAction().equals("pro_action_size_alpha_changed")) {
                String key = intent.getStringExtra("key_changed");
                int value = intent.getIntExtra("key_new_value", 0);
                applySizeAlpha(key, value);
            }

            if (intent.getAction().equals("pro_action_update_button_icon")) {
                if (preferences.getBoolean("isCustomIconUsed", false)) {
                    // A custom icon wins when isCustomIconUsed is true; otherwise the stored
                    // default icon name, icon0 if unset, is mapped to a drawable resource.
                    floatingButton.setImageDrawable(ScreenUtils.getInstance().getCustomIconDrawable(getApplicationContext()));
                } else {
                    floatingButton.setImageResource(ScreenUtils.getInstance().getIconResId(preferences.getString("cur_def_icon", "icon0")));
                }
            }

            // Both screenshot outcomes re-show the button that takeScreenshot set to GONE;
            // hideReason is reset but no notification is cancelled, since takeScreenshot posts
            // none.
            if (intent.getAction().equals("pro_action_screenshot_success")) {
                if (floatingButton != null) {
                    if (!floatingButton.isShown()) {
                        floatingButton.setVisibility(View.VISIBLE);
                        hideReason = -1;
                    }
                }
            }

            if (intent.getAction().equals("pro_action_screenshot_cancel")) {
                if (floatingButton != null) {
                    if (!floatingButton.isShown()) {
                        floatingButton.setVisibility(View.VISIBLE);
                        hideReason = -1;
                    }
                }
            }

            // Screen-always-on is dropped whenever the screen turns off, so it never lasts past a
            // screen-off.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (screenAlwaysOn)
                    setScreenAlwaysOn(false);
            }

            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                // A newly installed package may add a HOME activity, so the home list is queried
                // again before the app panel refreshes.
                homePackages = queryHomePackages(getApplicationContext());
                if (appPanel != null)
                    appPanel.refresh();
            }

            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                if (appPanel != null)
                    appPanel.refresh();
            }
        }
    }

    /**
     * Applies the size or alpha slider live. Size uses the same value + 25 dp as addButton, so a
     * slider value of 25 gives a 50 dp square; alpha goes straight to setImageAlpha, where 0 is
     * transparent and 255 opaque. Unknown keys do nothing.
     */
    private void applySizeAlpha(String key, int value) {
        if (key.equals("button_size")) {
            buttonLayoutParams.height = ScreenUtils.getInstance().dpToPx(getApplicationContext(), value + 25);
            buttonLayoutParams.width = ScreenUtils.getInstance().dpToPx(getApplicationContext(), value + 25);
            if (windowManager != null && floatingButton != null) {
                windowManager.updateViewLayout(floatingButton, buttonLayoutParams);
            }
        }
        if (key.equals("button_alpha")) {
            if (floatingButton != null) {
                floatingButton.setImageAlpha(value);
            }
        }
    }

    /**
     * Replaces only the action whose preference key matches; the keys are the ones
     * loadGestureSettings reads, and unknown keys are ignored.
     */
    private void applyGestureSetting(String key, String function) {
        if (key.equals("key_single_click")) {
            singleClickAction = function;
        }
        if (key.equals("key_double_click")) {
            doubleClickAction = function;
        }
        if (key.equals("key_long_press")) {
            longPressAction = function;
        }
        if (key.equals("key_swipe_up")) {
            swipeUpAction = function;
        }
        if (key.equals("key_swipe_down")) {
            swipeDownAction = function;
        }
        if (key.equals("key_swipe_left")) {
            swipeLeftAction = function;
        }
        if (key.equals("key_swipe_right")) {
            swipeRightAction = function;
        }
    }

    /**
     * Mirrors a changed boolean preference into its field; only isCoverByInput touches the live
     * window, the rest take effect on the next gesture or event.
     */
    private void applyUiPositionSetting(String key, boolean value) {

        if (key.equals("isAutoHideEnabled")) {
            autoHideEnabled = value;
        }
        if (key.equals("isManualHideEnabled")) {
            manualHideEnabled = value;
        }

        if (key.equals("isTempMoveEnabled")) {
            tempMoveEnabled = value;
        }

        if (key.equals("isCoverByInput")) {
            coverByInput = value;

            // Together with FLAG_NOT_FOCUSABLE this flag lets the input method window sit over the
            // button; updateViewLayout applies the change without re-adding the view.
            if (coverByInput)
                buttonLayoutParams.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            else
                buttonLayoutParams.flags = buttonLayoutParams.flags ^ WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

            if (windowManager != null && floatingButton != null) {
                windowManager.updateViewLayout(floatingButton, buttonLayoutParams);
            }
        }

        if (key.equals("isVibrateEnabled")) {
            vibrateEnabled = value;
        }

        if (key.equals("isLongpressVibrateEnabled")) {
            longPressVibrateEnabled = value;
        }
    }

    /**
     * True when at least one activity resolves the intent with MATCH_DEFAULT_ONLY; used so an
     * unresolvable shortcut intent is never started.
     */
    private boolean hasActivityFor(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        @SuppressWarnings("rawtypes")
        List activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    /**
     * Empty strings, the value of an unused panel slot, are skipped, and a package without a
     * launch intent is silently ignored.
     */
    private void launchPackage(String packageName) {
        if (!packageName.equals("")) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                        Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                startActivity(intent);
            }
        }
    }

    //some input method's package names are dynamic
    private boolean isInputMethod(String packageName) {
        // Matches ProtectedPackages exactly and the listed prefixes by substring; a null protected
        // list only disables the exact match.
        return (protectedPackages != null && protectedPackages.contains(packageName)) || packageName.contains("com.baidu.input") || packageName.contains("com.google.android.inputmethod") || packageName.contains("com.android.inputmethod") || packageName.contains("com.sohu.inputmethod") || packageName.contains("com.iflytek.inputmethod");
    }

    /**
     * Removes the button synchronously so a following addView of the same view finds it detached;
     * the button must be attached when this runs.
     */
    private void removeButton() {
        if (windowManager != null) {
            windowManager.removeViewImmediate(floatingButton);
        }
    }

    /**
     * Rebuilds every button layout field from preferences and the current orientation, then
     * attaches the view. flags are assigned rather than OR'd, so the only optional flags are those
     * coverByInput and screenAlwaysOn ask for; the view must not already be attached.
     */
    private void addButton() {
        buttonLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        buttonLayoutParams.format = PixelFormat.RGBA_8888;
        buttonLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        if (coverByInput)
            buttonLayoutParams.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

        if (screenAlwaysOn)
            buttonLayoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        buttonLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Size is 25 dp plus the stored slider value, which defaults to 25, so 50 dp by default.
        buttonLayoutParams.width = ScreenUtils.getInstance().dpToPx(getApplicationContext(), 25 + preferences.getInt("button_size", 25));
        buttonLayoutParams.height = ScreenUtils.getInstance().dpToPx(getApplicationContext(), 25 + preferences.getInt("button_size", 25));
        // Positions are stored separately for portrait and landscape. Unset, x defaults to
        // screenWidth, the right edge, and y centers the button: on a 1920 px tall screen with a
        // 100 px button, (1920 - 100) / 2 = 910.
        buttonLayoutParams.x = isPortrait ? preferences.getInt("layout_x_port", screenWidth) : preferences.getInt("layout_x_land", screenWidth);
        buttonLayoutParams.y = isPortrait ? preferences.getInt("layout_y_port", (screenHeight - buttonLayoutParams.height) / 2) : preferences.getInt("layout_y_land", (screenHeight - buttonLayoutParams.height) / 2);

        floatingButton.setImageAlpha(preferences.getInt("button_alpha", 255));

        if (!preferences.getBoolean("isCustomIconUsed", false)) {
            floatingButton.setImageResource(ScreenUtils.getInstance().getIconResId(preferences.getString("cur_def_icon", "icon0")));
        } else {
            floatingButton.setImageDrawable(ScreenUtils.getInstance().getCustomIconDrawable(getApplicationContext()));
        }

        // Every rebuild resets the alpha fraction to fully opaque and attaches the gesture
        // listener again.
        floatingButton.setAlphaFraction(1.0f);
        floatingButton.setSimpleOnGestureListener(gestureListener);
        windowManager.addView(floatingButton, buttonLayoutParams);
    }

    /**
     * lockNow needs this app to be an active device admin through AdminReceiver; otherwise a toast
     * with R.string.description appears instead.
     */
    private void lockScreen() {
        if (devicePolicyManager.isAdminActive(adminComponent)) {
            devicePolicyManager.lockNow();
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.description, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Only flings are handled here. They act only while the button's position is locked, so
     * dragging an unlocked button never fires swipe actions.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            if (floatingButton.getPositionLocked()) {
                // Distances are signed pixel differences; 50 px is the minimum travel for any
                // swipe.
                float verticalMinDistance = 50;
                float horizontalMinDistance = 50;
                float swipeUpDistance = event1.getY() - event2.getY();
                float swipeDownDistance = event2.getY() - event1.getY();
                float swipeLeftDistance = event1.getX() - event2.getX();
                float swipeRightDistance = event2.getX() - event1.getX();

                // Vertical swipes need more vertical than horizontal travel. Between 50 px and
                // swipeThreshold they run the swipe action; beyond it they hide the button with
                // reason 1 if manual hide is on, else nothing happens. Example with a threshold of
                // 768: up 300 px and left 40 px runs swipeUpAction, up 900 px hides.
                if (swipeUpDistance > verticalMinDistance && swipeUpDistance <= swipeThreshold && Math.abs(swipeLeftDistance) < swipeUpDistance) {
                    performGestureAction(swipeUpAction);
                }
                if (swipeUpDistance > swipeThreshold && Math.abs(swipeLeftDistance) < swipeUpDistance && manualHideEnabled) {
                    hideButtonToStatusBar(1);
                }

                if (swipeDownDistance > verticalMinDistance && swipeDownDistance <= swipeThreshold && Math.abs(swipeLeftDistance) < swipeDownDistance) {
                    performGestureAction(swipeDownAction);
                }
                if (swipeDownDistance > swipeThreshold && Math.abs(swipeLeftDistance) < swipeDownDistance && manualHideEnabled) {
                    hideButtonToStatusBar(1);
                }

                // Horizontal swipes have no upper limit and need more horizontal than vertical
                // travel; the dominance tests are strict and opposite, so at most one direction
                // fires per fling.
                if (swipeLeftDistance > horizontalMinDistance && Math.abs(swipeUpDistance) < swipeLeftDistance) {
                    performGestureAction(swipeLeftAction);
                }

                if (swipeRightDistance > horizontalMinDistance && Math.abs(swipeUpDistance) < swipeRightDistance) {
                    performGestureAction(swipeRightAction);
                }
            }
            // SimpleOnGestureListener.onFling returns false, so the fling is never reported as
            // consumed.
            return super.onFling(event1, event2, velocityX, velocityY);
        }
    };

    /**
     * Defaults apply to keys that were never saved: single click goes back, long press starts
     * moving the button, and the four swipes map to lock, notifications, home and recents.
     */
    private void loadGestureSettings() {
        singleClickAction = preferences.getString("key_single_click", "back");
        doubleClickAction = preferences.getString("key_double_click", "none");
        longPressAction = preferences.getString("key_long_press", "move_position");
        swipeUpAction = preferences.getString("key_swipe_up", "lock");
        swipeDownAction = preferences.getString("key_swipe_down", "notification");
        swipeLeftAction = preferences.getString("key_swipe_left", "home");
        swipeRightAction = preferences.getString("key_swipe_right", "recents");
    }

    /**
     * Shows a 210 dp square panel centered on the button, creating it once and refreshing it on
     * later shows. Example: if dpToPx(210) were 420 and the button 100 px wide at x = 500, the
     * panel x is 500 - (420 - 100) / 2 = 340.
     */
    private void showQuickSettingPanel() {
        if (quickSettingPanel == null) {
            quickSettingPanel = new QuickSettingPanel(this, quickSettingItems);
        } else {
            quickSettingPanel.refresh();
        }

        WindowManager.LayoutParams layoutParamsPanel = new WindowManager.LayoutParams();
        layoutParamsPanel.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParamsPanel.format = PixelFormat.RGBA_8888;
        layoutParamsPanel.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParamsPanel.gravity = Gravity.TOP | Gravity.LEFT;

        layoutParamsPanel.x = buttonLayoutParams.x - (ScreenUtils.getInstance().dpToPx(getApplicationContext(), 210.0F) - buttonLayoutParams.width) / 2;
        layoutParamsPanel.y = buttonLayoutParams.y - (ScreenUtils.getInstance().dpToPx(getApplicationContext(), 210.0F) - buttonLayoutParams.height) / 2;

        layoutParamsPanel.width = ScreenUtils.getInstance().dpToPx(getApplicationContext(), 210.0F);
        layoutParamsPanel.height = ScreenUtils.getInstance().dpToPx(getApplicationContext(), 210.0F);

        // True when any side of the panel would leave the screen.
        panelOutOfBounds = layoutParamsPanel.x < 0 || layoutParamsPanel.x > screenWidth - ScreenUtils.getInstance().dpToPx(getApplicationContext(), 210.0F) || layoutParamsPanel.y < 0 || layoutParamsPanel.y > screenHeight - ScreenUtils.getInstance().dpToPx(getApplicationContext(), 210.0F);

        if (longPressAction.equals("quick_setting")) {
            floatingButton.setAlphaFraction(1.0f);
        }

        // The button is removed and added back after the panel so its window is added last and
        // stays in front of the panel.
        removeButton();
        windowManager.addView(quickSettingPanel, layoutParamsPanel);

        if (!panelOutOfBounds) {
            windowManager.addView(floatingButton, buttonLayoutParams);
        } else {
            // When out of bounds, the button is moved so its center lies 105 dp, half the panel
            // size, from each overflowing edge; subtracting half the button size turns that center
            // into the top-left x or y. hideQuickSettingPanel later restores the saved position
            // through addButton.
            if (layoutParamsPanel.x <= 0)
                buttonLayoutParams.x = ScreenUtils.getInstance().dpToPx(getApplicationContext(), 105.0F) - buttonLayoutParams.width / 2;

            if (layoutParamsPanel.x >= screenWidth - ScreenUtils.getInstance().dpToPx(getApplicationContext(), 210.0F))
                buttonLayoutParams.x = screenWidth - ScreenUtils.getInstance().dpToPx(getApplicationContext(), 105.0F) - buttonLayoutParams.width / 2;

            if (layoutParamsPanel.y <= 0)
                buttonLayoutParams.y = ScreenUtils.getInstance().dpToPx(getApplicationContext(), 105.0F) - buttonLayoutParams.height / 2;

            if (layoutParamsPanel.y >= screenHeight - ScreenUtils.getInstance().dpToPx(getApplicationContext(), 210.0F))
                buttonLayoutParams.y = screenHeight - ScreenUtils.getInstance().dpToPx(getApplicationContext(), 105.0F) - buttonLayoutParams.height / 2;

            windowManager.addView(floatingButton, buttonLayoutParams);
        }
        panelVisible = true;
        // The panel closes itself after 3 s unless rescheduleQuickSettingHide restarts the
        // countdown or a hide call removes the pending task first.
        handler.postDelayed(hideQuickSettingTask, 3 * 1000);
    }

    /**
     * Same placement, bounds handling and re-add order as showQuickSettingPanel; an existing app
     * panel is reused as is, its contents refreshed only by the panel-app and package broadcasts.
     */
    private void showAppPanel() {
        if (appPanel == null) {
            appPanel = new AppPanel(this, panelApps);
        }

        WindowManager.LayoutParams layoutParamsPanel = new WindowManager.LayoutParams();
        layoutParamsPanel.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParamsPanel.format = PixelFormat.RGBA_8888;
        layoutParamsPanel.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParamsPanel.gravity = Gravity.TOP | Gravity.LEFT;

        layoutParamsPanel.x = buttonLayoutParams.x - (ScreenUtils.getInstance().dpToPx(getApplicationContext(), 210.0F) - buttonLayoutParams.width) / 2;
        layoutParamsPanel.y = buttonLayoutParams.y - (ScreenUtils.getInstance().dpToPx(getApplicationContext(), 210.0F) - buttonLayoutParams.height) / 2;

        layoutParamsPanel.width = ScreenUtils.getInstance().dpToPx(getApplicationContext(), 210.0F);
        layoutParamsPanel.height = ScreenUtils.getInstance().dpToPx(getApplicationContext(), 210.0F);

        panelOutOfBounds = layoutParamsPanel.x < 0 || layoutParamsPanel.x > screenWidth - ScreenUtils.getInstance().dpToPx(getApplicationContext(), 210.0F) || layoutParamsPanel.y < 0 || layoutParamsPanel.y > screenHeight - ScreenUtils.getInstance().dpToPx(getApplicationContext(), 210.0F);

        // When this panel is the long-press action, the button is forced back to full opacity.
        if (longPressAction.equals("app_panel")) {
            floatingButton.setAlphaFraction(1.0f);
        }

        removeButton();
        windowManager.addView(appPanel, layoutParamsPanel);

        if (!panelOutOfBounds) {
            windowManager.addView(floatingButton, buttonLayoutParams);
        } else {
            if (layoutParamsPanel.x <= 0)
                buttonLayoutParams.x = ScreenUtils.getInstance().dpToPx(getApplicationContext(), 105.0F) - buttonLayoutParams.width / 2;

            if (layoutParamsPanel.x >= screenWidth - ScreenUtils.getInstance().dpToPx(getApplicationContext(), 210.0F))
                buttonLayoutParams.x = screenWidth - ScreenUtils.getInstance().dpToPx(getApplicationContext(), 105.0F) - buttonLayoutParams.width / 2;

            if (layoutParamsPanel.y <= 0)
                buttonLayoutParams.y = ScreenUtils.getInstance().dpToPx(getApplicationContext(), 105.0F) - buttonLayoutParams.height / 2;

            if (layoutParamsPanel.y >= screenHeight - ScreenUtils.getInstance().dpToPx(getApplicationContext(), 210.0F))
                buttonLayoutParams.y = screenHeight - ScreenUtils.getInstance().dpToPx(getApplicationContext(), 105.0F) - buttonLayoutParams.height / 2;

            windowManager.addView(floatingButton, buttonLayoutParams);
        }
        panelVisible = true;
        // Auto-closes after 3 s through hideAppPanelTask.
        handler.postDelayed(hideAppPanelTask, 3 * 1000);
    }

    private void switchToLastApp() {
        // android 7.0 added "Switch to last app"
        if (Build.VERSION.SDK_INT > 23) {
            //No need to use root shell
            performGlobalAction(GLOBAL_ACTION_RECENTS);
            performGlobalAction(GLOBAL_ACTION_RECENTS);
        } else if (previousClassName != null && previousPackage != null) {
            Intent intent = null;
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(previousPackage);
            if (launchIntent != null) {
                intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(launchIntent.getComponent());
            }
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                        Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                getApplicationContext().startActivity(intent);
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.switch_fail, Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.no_previous_app, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Splits the semicolon-separated preference, e.g. "a;b" becomes [a, b]. Arrays.asList gives a
     * fixed-size list, which suits a list that is only read and replaced whole on change.
     */
    private void loadHiddenApps() {
        String hiddenAppString = preferences.getString("key_hidden_apps", "");
        if (!hiddenAppString.equals("")) {
            hiddenApps = Arrays.asList(hiddenAppString.split(";"));
        } else {
            hiddenApps = null;
        }
    }

    /**
     * Refills the existing list in place with exactly eight slot values, each with its own default
     * item; the list must already exist, as onCreate ensures before the first call.
     */
    private void loadQuickSettingItems() {
        quickSettingItems.clear();
        quickSettingItems.add(preferences.getString("key_qs1", "power"));
        quickSettingItems.add(preferences.getString("key_qs2", "volume"));
        quickSettingItems.add(preferences.getString("key_qs3", "mute"));
        quickSettingItems.add(preferences.getString("key_qs4", "wifi"));
        quickSettingItems.add(preferences.getString("key_qs5", "bluetooth"));
        quickSettingItems.add(preferences.getString("key_qs6", "rotation"));
        quickSettingItems.add(preferences.getString("key_qs7", "screenshot"));
        quickSettingItems.add(preferences.getString("key_qs8", "flash_light"));
    }

    /**
     * Eight app slots; an empty string marks an unused slot, which launchPackage skips.
     */
    private void loadPanelApps() {
        panelApps.clear();
        panelApps.add(preferences.getString("key_app1", ""));
        panelApps.add(preferences.getString("key_app2", ""));
        panelApps.add(preferences.getString("key_app3", ""));
        panelApps.add(preferences.getString("key_app4", ""));
        panelApps.add(preferences.getString("key_app5", ""));
        panelApps.add(preferences.getString("key_app6", ""));
        panelApps.add(preferences.getString("key_app7", ""));
        panelApps.add(preferences.getString("key_app8", ""));
    }

    /**
     * Order matters: preferences come first since almost every step reads them, screen size and
     * layout params must exist before addButton, and gesture actions are loaded before the button
     * can receive input.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Screen-always-on starts off on every service start, whatever was set before.
        screenAlwaysOn = false;
        autoHideEnabled = preferences.getBoolean("isAutoHideEnabled", false);
        manualHideEnabled = preferences.getBoolean("isManualHideEnabled", true);
        tempMoveEnabled = preferences.getBoolean("isTempMoveEnabled", false);
        coverByInput = preferences.getBoolean("isCoverByInput", true);
        vibrateEnabled = preferences.getBoolean("isVibrateEnabled", false);
        longPressVibrateEnabled = preferences.getBoolean("isLongpressVibrateEnabled", false);
        panelVisible = false;

        devicePolicyManager = (DevicePolicyManager) getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, AdminReceiver.class);

        homePackages = queryHomePackages(getApplicationContext());
        loadHiddenApps();
        protectedPackages = Arrays.asList(ProtectedPackages.packages);

        quickSettingItems = new ArrayList<>();
        loadQuickSettingItems();
        panelApps = new ArrayList<>();
        loadPanelApps();

        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The button's layout params come from the application object rather than being created
        // here.
        buttonLayoutParams = ((STApplication) getApplication()).getLayoutParams();
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        handler = new Handler();
        hideQuickSettingTask = new Runnable() {
            @Override
            public void run() {
                hideQuickSettingPanel();
            }
        };
        hideAppPanelTask = new Runnable() {
            @Override
            public void run() {
                hideAppPanel();
            }
        };
        // Stores the starting orientation so the first onConfigurationChanged has something to
        // compare against.
        orientation = getResources().getConfiguration().orientation;
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        swipeThreshold = screenHeight * 2 / 5;
        vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        rootShell = new RootShell(this);
        loadGestureSettings();

        floatingButton = new FloatingButton(getApplicationContext(), this);
        addButton();

        homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        actionReceiver = new ActionReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pro_action_show_button_again");
        intentFilter.addAction("pro_action_gesture_function_changed");
        intentFilter.addAction("pro_action_hidden_apps_changed");
        intentFilter.addAction("pro_action_quick_setting_changed");
        intentFilter.addAction("pro_action_panel_app_changed");
        intentFilter.addAction("pro_action_uiposition_setting_changed");
        intentFilter.addAction("pro_action_size_alpha_changed");
        intentFilter.addAction("pro_action_update_button_icon");
        intentFilter.addAction("pro_action_screenshot_cancel");
        intentFilter.addAction("pro_action_screenshot_success");
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");

        // The custom actions use a non-exported registration so other apps cannot deliver them.
        // Package add and remove need their own filter because a filter with a data scheme only
        // matches intents carrying data, which the custom actions don't. One receiver serves both,
        // and the single unregisterReceiver in onDestroy drops both registrations.
        ContextCompat.registerReceiver(this, actionReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        registerReceiver(actionReceiver, packageFilter);
    }

    /**
     * Needs API 21. The button is set GONE without a hideReason or notification before the
     * screenshot activity starts, and the success or cancel broadcast shows it again.
     */
    public void takeScreenshot() {
        if (Build.VERSION.SDK_INT >= 21) {
            if (floatingButton != null) {
                if (floatingButton.isShown()) {
                    floatingButton.setVisibility(View.GONE);
                }
            }
            Intent intent = new Intent(this, ScreenShotActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.screenshot_cannot_use), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Dispatches one action string. Most actions vibrate if enabled, run, then close both panels;
     * the panel hide calls do nothing when a panel isn't shown. Names that match no branch do
     * nothing.
     */
    public void performGestureAction(String action) {

        if (action.equals("none")) {
            if (quickSettingPanel != null && quickSettingPanel.isShown())
                hideQuickSettingPanel();
            if (appPanel != null && appPanel.isShown())
                hideAppPanel();
        }

        if (action.equals("back")) {
            vibrate(vibrateEnabled);
            // Back first closes an open panel, quick settings before the app panel, and only sends
            // the global back when neither is shown.
            if (quickSettingPanel != null && quickSettingPanel.isShown())
                hideQuickSettingPanel();
            else if (appPanel != null && appPanel.isShown())
                hideAppPanel();
            else
                performGlobalAction(GLOBAL_ACTION_BACK);
        }

        if (action.equals("home")) {
            vibrate(vibrateEnabled);
            startActivity(homeIntent);
            hideQuickSettingPanel();
            hideAppPanel();
        }

        if (action.equals("recents")) {
            vibrate(vibrateEnabled);
            performGlobalAction(GLOBAL_ACTION_RECENTS);
            hideQuickSettingPanel();
            hideAppPanel();
        }

        if (action.equals("screenshot")) {
            vibrate(vibrateEnabled);
            hideQuickSettingPanel();
            hideAppPanel();
            takeScreenshot();
        }

        if (action.equals("last_app")) {
            vibrate(vibrateEnabled);
            switchToLastApp();
            hideQuickSettingPanel();
            hideAppPanel();
        }

        if (action.equals("lock")) {
            vibrate(vibrateEnabled);
            lockScreen();
            hideQuickSettingPanel();
            hideAppPanel();
        }

        // Unlocks dragging; the Only hide variants are used so the button isn't rebuilt at its
        // saved position just as the user starts moving it.
        if (action.equals("move_position")) {
            vibrate(vibrateEnabled);
            floatingButton.setPositionLocked(false);
            hideQuickSettingPanelOnly();
            hideAppPanelOnly();
        }

        if (action.equals("notification")) {
            vibrate(vibrateEnabled);
            performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
            hideQuickSettingPanel();
            hideAppPanel();
        }

        // Acts as a toggle: with the panel already open, a second trigger opens the notification
        // shade and closes the panel; otherwise the app panel is closed first so only one panel is
        // up.
        if (action.equals("quick_setting")) {
            vibrate(vibrateEnabled);
            if (quickSettingPanel != null && quickSettingPanel.isShown()) {
                performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                hideQuickSettingPanel();
            } else {
                hideAppPanel();
                showQuickSettingPanel();
            }
        }

        if (action.equals("app_panel")) {
            vibrate(vibrateEnabled);
            if (appPanel != null && appPanel.isShown()) {
                performGlobalAction(GLOBAL_ACTION_RECENTS);
                hideAppPanel();
            } else {
                hideQuickSettingPanel();
                showAppPanel();
            }
        }

        if (action.equals("hide")) {
            vibrate(vibrateEnabled);
            hideButtonToStatusBar(1);
            hideQuickSettingPanel();
            hideAppPanel();
        }

        if (action.equals("menu_key")) {
            vibrate(vibrateEnabled);
            pressMenuKey();
            hideQuickSettingPanel();
            hideAppPanel();
        }

        if (action.equals("close_cur_app")) {
            vibrate(vibrateEnabled);
            forceStopCurrentApp();
            hideQuickSettingPanel();
            hideAppPanel();
        }

        if (action.equals("lock_root")) {
            vibrate(vibrateEnabled);
            // Needs root; the command is sent to RootShell as a shell input key event.
            rootShell.execute("input keyevent 26\n");
            hideQuickSettingPanel();
            hideAppPanel();
        }

        // Everything after the first "-" is taken as the package name, e.g. "pkg:x-y" launches
        // "y". With no "-", indexOf returns -1 and the whole string, prefix included, is used.
        if (action.startsWith("pkg:")) {
            launchPackage(action.substring(action.indexOf("-") + 1));
            hideQuickSettingPanel();
            hideAppPanel();
        }

        // Shortcuts use the same "-" split, with an intent URI as payload; an unresolved intent
        // and a failed start show the same toast.
        if (action.startsWith("sct:")) {
            String intentUri = action.substring(action.indexOf("-") + 1);
            Intent intent = new Intent();
            try {
                intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (hasActivityFor(SmartTouchService.this, intent)) {
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.open_shortcut_fail, Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.open_shortcut_fail, Toast.LENGTH_SHORT);
                toast.show();
            }
            hideQuickSettingPanel();
            hideAppPanel();
        }
    }

    /**
     * Vibrates for vibrate_length milliseconds, 30 when unset; the flag is passed in so callers
     * choose between the normal and long-press settings.
     */
    public void vibrate(boolean enabled) {
        if (enabled && vibrator != null)
            vibrator.vibrate(preferences.getInt("vibrate_length", 30));
    }

    /**
     * Split screen toggling needs API 24; older versions get a toast.
     */
    public void splitScreen() {
        if (Build.VERSION.SDK_INT >= 24) {
            performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
        } else
            Toast.makeText(getApplicationContext(), getString(R.string.splitscreen_cannot_use), Toast.LENGTH_SHORT).show();
    }

    /**
     * Adds or drops FLAG_KEEP_SCREEN_ON on the button window and pushes it live, so the button
     * must be attached. Disabling clears the flag with XOR, which relies on it being set; both
     * internal callers that pass false first check screenAlwaysOn.
     */
    public void setScreenAlwaysOn(boolean alwaysOn) {
        if (alwaysOn) {
            buttonLayoutParams.flags = buttonLayoutParams.flags | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            windowManager.updateViewLayout(floatingButton, buttonLayoutParams);
            Toast.makeText(getApplicationContext(), R.string.screen_always_on_enabled, Toast.LENGTH_SHORT).show();
            screenAlwaysOn = true;
        } else {
            buttonLayoutParams.flags = buttonLayoutParams.flags ^ WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            windowManager.updateViewLayout(floatingButton, buttonLayoutParams);
            Toast.makeText(getApplicationContext(), R.string.screen_always_on_disabled, Toast.LENGTH_SHORT).show();
            screenAlwaysOn = false;
        }
    }

    /**
     * Needs root; sent through RootShell like lock_root.
     */
    public void pressMenuKey() {
        rootShell.execute("input keyevent 82\n");
    }

    /**
     * Force-stops the package last recorded as current by onAccessibilityEvent, never this app
     * itself, and does nothing before any package has been recorded.
     */
    public void forceStopCurrentApp() {
        if (currentPackage != null && !currentPackage.equals("com.bs.smarttouchpro")) {
            String cmd = "am force-stop " + currentPackage + "\n";
            rootShell.execute(cmd);
        }
    }

    /**
     * Removes the panel, cancels its pending auto-hide and, if the last show pushed the button off
     * its saved spot, rebuilds the button through addButton. With no panel shown it does nothing.
     */
    public void hideQuickSettingPanel() {
        if (windowManager != null && quickSettingPanel != null && quickSettingPanel.isShown()) {
            handler.removeCallbacks(hideQuickSettingTask);
            windowManager.removeViewImmediate(quickSettingPanel);
            if (panelOutOfBounds) {
                removeButton();
                addButton();
            }
            panelVisible = false;
        }
    }

    /**
     * Same as hideQuickSettingPanel but leaves the button where it is; used when moving the button
     * and during teardown.
     */
    public void hideQuickSettingPanelOnly() {
        if (windowManager != null && quickSettingPanel != null && quickSettingPanel.isShown()) {
            handler.removeCallbacks(hideQuickSettingTask);
            windowManager.removeViewImmediate(quickSettingPanel);
            panelVisible = false;
        }
    }

    /**
     * App panel counterpart of hideQuickSettingPanel, including the button rebuild after an
     * out-of-bounds show.
     */
    public void hideAppPanel() {
        if (windowManager != null && appPanel != null && appPanel.isShown()) {
            handler.removeCallbacks(hideAppPanelTask);
            windowManager.removeViewImmediate(appPanel);
            if (panelOutOfBounds) {
                removeButton();
                addButton();
            }
            panelVisible = false;
        }
    }

    /**
     * Removes the app panel without restoring the button's saved position.
     */
    public void hideAppPanelOnly() {
        if (windowManager != null && appPanel != null && appPanel.isShown()) {
            handler.removeCallbacks(hideAppPanelTask);
            windowManager.removeViewImmediate(appPanel);
            panelVisible = false;
        }
    }

    /**
     * Restarts the 3 s auto-hide countdown; removing first keeps at most one hide pending.
     */
    public void rescheduleQuickSettingHide() {
        handler.removeCallbacks(hideQuickSettingTask);
        handler.postDelayed(hideQuickSettingTask, 3 * 1000);
    }

    @Override
    public void onDestroy() {
        // The button is detached before the panels, the receiver is unregistered once for both
        // filters, and the notification id is cancelled so no notice about a hidden button
        // outlives the service.
        removeButton();
        hideAppPanelOnly();
        hideQuickSettingPanelOnly();
        if (actionReceiver != null)
            unregisterReceiver(actionReceiver);
        actionReceiver = null;
        floatingButton = null;
        quickSettingPanel = null;
        appPanel = null;
        windowManager = null;
        preferences = null;
        devicePolicyManager = null;
        adminComponent = null;
        rootShell = null;
        notificationManager.cancel(25278);
        notificationManager = null;
        super.onDestroy();
    }
}
