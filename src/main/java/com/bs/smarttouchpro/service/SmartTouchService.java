/*
 * Runs as an accessibility service that puts a floating button in an overlay window, stores the
 * action name for each button gesture, handles flings itself and runs every named action through
 * performAction using global actions, root shell commands, activity launches or screenshot
 * screens. onCreate reads all settings from default shared preferences and builds the handler,
 * timer tasks and broadcast receiver. onServiceConnected then measures the screen and adds the
 * button, so it depends on that order. The two 210dp panels open centred on the button's saved
 * position; the button is moved onto the panel's centre once the panel reports its layout, and
 * closing a panel rebuilds the button at the saved spot only if that centre drifted. Window-state
 * events track the current and previous foreground app for the last-app and force-stop actions,
 * and hide the button while a listed app is in front.
 */
package com.bs.smarttouchpro.service;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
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
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import app.util.ActionLists;
import app.util.IconManager;
import app.util.RomUtils;
import app.util.RootShell;
import app.util.ThirdPartyLauncher;

import com.bs.smarttouchpro.R;
import com.bs.smarttouchpro.activity.ScreenShotActivity;
import com.bs.smarttouchpro.activity.TempActivity;
import com.bs.smarttouchpro.receiver.AdminReceiver;
import com.bs.smarttouchpro.view.AppLaunchPanel;
import com.bs.smarttouchpro.view.FloatingTouchView;
import com.bs.smarttouchpro.view.QuickSettingsPanel;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Both panel listener callbacks arrive here, so the button window can be placed again at the
 * panel's centre once the panel's real screen position is known.
 */
public class SmartTouchService extends AccessibilityService implements QuickSettingsPanel.OnQsPanelLayoutListener,AppLaunchPanel.LayoutListener{
    private WindowManager windowManager=null;
    /**
     * Live window parameters of the button. Panel centring rewrites x and y here, while savedX and
     * savedY keep the position read from preferences in layoutButton.
     */
    public WindowManager.LayoutParams buttonLayoutParams=null;
    /**
     * Scratch parameters for the anti-burn shift, created on first use.
     */
    private LayoutParams tempLayoutParams=null;
    private NotificationManager notificationManager=null;
    private FloatingTouchView floatButton=null;
    private QuickSettingsPanel qsPanel =null;
    private AppLaunchPanel appPanel =null;
    public String singleClickAction;
    public String doubleClickAction;
    public String longPressAction;
    private String swipeUpAction;
    private String swipeDownAction;
    private String swipeLeftAction;
    private String swipeRightAction;
    public String swipeUpHoldAction;
    public String swipeDownHoldAction;
    public String swipeLeftHoldAction;
    public String swipeRightHoldAction;
    /**
     * Runs when the gesture that opened a panel is repeated while that panel is still shown. The
     * defaults are recents for the app panel and notification for the quick-settings panel.
     */
    public String appPanelGestureAgainAction;
    public String qsPanelGestureAgainAction;
    private DevicePolicyManager devicePolicyManager=null;
    private ComponentName adminComponent=null;
    //显示和隐藏时，记录位置是否有变化。
    private boolean layoutNeedsRebuild =false;
    //截屏状态中，启用跳过截屏警告
    private boolean skipScreenshotWarning=true;
    /**
     * State 2 comes from hidden-app detection and state 0 from rotation. Each of these is undone
     * only by its own trigger, although the notification tap and the screenshot broadcasts can
     * reset any state to -1.
     */
    private int hiddenState;//隐藏状态: -1正常显示；0 旋转；1手动；2自动
    /**
     * Foreground app as recorded by onAccessibilityEvent after filtering out launcher, system UI,
     * in-call and framework windows. The previous pair is used by switchToLastApp on M and older.
     */
    private String currentPackage;
    private String currentClass;
    private String previousPackage;
    private String previousClass;
    private List<String> launcherPackages;
    private List<String> inputMethodPackages;
    /**
     * Null, not empty, when no apps are stored; onAccessibilityEvent checks for null before any
     * lookup.
     */
    private List<String> hiddenApps;
    /**
     * After loading, each panel item list holds exactly eight entries, one per preference slot.
     */
    private List<String> qsPanelItems;
    private List<String> appPanelItems;
    private Intent homeIntent;
    private Handler handler;
    /**
     * All four timer tasks are built in onCreate and run on handler.
     */
    private Runnable hideQsPanelTask;
    private Runnable hideAppPanelTask;
    private Runnable idleAlphaTask;
    private Runnable antiBurnTask;
    private boolean autoHideEnabled;
    private boolean manualHideEnabled;
    private boolean antiBurnEnabled;
    public boolean tempMoveEnabled;
    private boolean coverByInputEnabled;
    public boolean vibrateEnabled;
    public boolean longpressVibrateEnabled;
    public boolean holdFunctionEnabled;
    public boolean screenAlwaysOn;
    private boolean idleAlphaEnabled;
    /**
     * True while either panel window is attached. Above M, it stops window events from replacing
     * the recorded foreground app.
     */
    private boolean panelShowing;
    /**
     * Raised when the button is shown again from the notification after being hidden for a listed
     * app, so that app's next window events don't hide it again at once. Cleared when a different
     * app, other than system UI and this one, comes to the front.
     */
    private boolean skipNextShow;
    /**
     * Between the screenshot begin broadcast and its success or cancel, window events trigger the
     * auto-click of the capture prompt when skipScreenshotWarning is on.
     */
    private boolean screenshotInProgress;
    private int buttonAlpha;
    private int idleAlpha;
    public int screenWidth;
    public int screenHeight;
    /**
     * Recomputed together with the screen size whenever the orientation changes.
     */
    private int verticalSwipeLimit;
    private int vibrateLength;
    public int longPressTime;
    public int tempMoveTime;
    private int tempHideTime;
    private int idleAlphaTime;
    private boolean keepCenterWhenScale;
    private boolean homeUseSystemWay;
    /**
     * Button position last loaded from preferences or written to them. The panels centre on it,
     * and updateMovedFlag compares the live position with it.
     */
    public int savedX;
    public int savedY;
    /**
     * Compared in onConfigurationChanged so that configuration changes other than rotation leave
     * the button alone.
     */
    private int lastOrientation;
    private Vibrator vibrator;
    /**
     * Set once from RomUtils.isSpecialRom in onCreate; when true, app launches go through
     * TempActivity.
     */
    public boolean useTempActivity;
    private RootShell rootShell;
    private SettingsReceiver settingsReceiver;

    /**
     * Each resolved home activity adds its own package, so a package with two home activities
     * appears twice. Callers only use contains() on the result.
     */
    private List<String> getLauncherPackages(Context context){
        //查询所有桌面（启动器）应用
        List<String> launcherPackages=new ArrayList<>();
        Intent intent= new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfoList=context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for(ResolveInfo resolveInfo : resolveInfoList){
            launcherPackages.add(resolveInfo.activityInfo.packageName);
        }
        return launcherPackages;
    }
    /**
     * The stored value is semicolon-separated, so "a;b" gives [a, b]. Arrays.asList returns a
     * fixed-size list, and this one is only read.
     */
    private void loadHiddenApps(){
        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String apps =sp.getString("key_hidden_apps","");
        if(!apps.equals("")){
            hiddenApps =Arrays.asList(apps.split(";"));
        }else {
            hiddenApps=null;
        }
    }
    /**
     * Refilled in place rather than replaced. Unset slots become empty strings, which
     * launchPackage skips.
     */
    private void loadAppPanelItems(){
        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        appPanelItems.clear();
        appPanelItems.add(sp.getString("key_app1",""));
        appPanelItems.add(sp.getString("key_app2",""));
        appPanelItems.add(sp.getString("key_app3",""));
        appPanelItems.add(sp.getString("key_app4",""));
        appPanelItems.add(sp.getString("key_app5",""));
        appPanelItems.add(sp.getString("key_app6",""));
        appPanelItems.add(sp.getString("key_app7",""));
        appPanelItems.add(sp.getString("key_app8",""));
    }
    /**
     * Unset slots default to "none", unlike the app slots.
     */
    private void loadQsPanelItems(){
        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        qsPanelItems.clear();
        qsPanelItems.add(sp.getString("key_qs1","none"));
        qsPanelItems.add(sp.getString("key_qs2","none"));
        qsPanelItems.add(sp.getString("key_qs3","none"));
        qsPanelItems.add(sp.getString("key_qs4","none"));
        qsPanelItems.add(sp.getString("key_qs5","none"));
        qsPanelItems.add(sp.getString("key_qs6","none"));
        qsPanelItems.add(sp.getString("key_qs7","none"));
        qsPanelItems.add(sp.getString("key_qs8","none"));
    }
    /**
     * Only onFling is overridden, and the listener is handed to the button in layoutButton. At
     * most one direction fires per fling, because each direction needs its own axis to exceed the
     * other axis's magnitude.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener=new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are ignored while the position lock is off; the move_position action turns it
            // off.
            if(floatButton!=null && floatButton.getPositionLocked()){
                // Both minimum distances are raw pixels, so they don't scale with screen density.
                float verticalMinimumDistance = 50;
                float horizentalMinimumDistance = 50;
                float verticalUp = e1.getY() - e2.getY();
                float verticalDown = e2.getY() - e1.getY();

                float horizenLeft = e1.getX() - e2.getX();
                float horizenRight = e2.getX() - e1.getX();

                // A vertical swipe must be longer than 50px and no longer than verticalSwipeLimit,
                // which is 2/5 of the screen height. For example, at 2000px high a swipe of
                // 50..800px runs the action.
                if (verticalUp > verticalMinimumDistance && verticalUp <= verticalSwipeLimit
                        && (Math.abs(horizenLeft) < verticalUp)) {/*up*/
                    performAction(swipeUpAction);
                }

                // A vertical swipe past the limit hides the button to the status bar with state 1
                // instead of running the action, but only when manual hide is on. With manual hide
                // off, such a swipe does nothing. Without notification permission, a dialog is
                // shown instead of hiding.
                if (verticalUp > verticalSwipeLimit
                        && Math.abs(horizenLeft) < verticalUp && manualHideEnabled) {
                    if (isNotificationEnabled())
                        hideToStatusBar(1);
                    else
                        showNotificationPermissionDialog();
                }

                // Down mirrors up: the same 50px minimum, the same limit, and the same hide rule
                // past the limit.
                if (verticalDown > verticalMinimumDistance  && verticalDown <= verticalSwipeLimit
                        && (Math.abs(horizenLeft) < verticalDown)) {/*down*/
                    performAction(swipeDownAction);
                }
                if (verticalDown > verticalSwipeLimit
                       && Math.abs(horizenLeft) < verticalDown && manualHideEnabled) {
                    if (isNotificationEnabled())
                        hideToStatusBar(1);
                    else
                        showNotificationPermissionDialog();
                }
                // Horizontal swipes have only the 50px minimum and no upper limit. For example,
                // from (500, 400) to (200, 450): horizenLeft = 300 and |verticalUp| = 50, so the
                // left action runs.
                if (horizenLeft > horizentalMinimumDistance
                        && (Math.abs(verticalUp) < horizenLeft)) {/*left*/
                    performAction(swipeLeftAction);
                }
                if (horizenRight > horizentalMinimumDistance
                        && (Math.abs(verticalUp) < horizenRight)) {/*right*/
                    performAction(swipeRightAction);
                }
            }
            // Returns the default result, false, so the fling is not reported as consumed.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };
    /**
     * Defaults apply to keys that were never saved. Later changes arrive one key at a time through
     * applyStringSetting.
     */
    private void loadGestureSettings(){
        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        singleClickAction=sp.getString("key_single_click","back");
        doubleClickAction=sp.getString("key_double_click","none");
        longPressAction=sp.getString("key_long_press","move_position");
        swipeUpAction=sp.getString("key_swipe_up","lock");
        swipeDownAction=sp.getString("key_swipe_down","quick_setting");
        swipeLeftAction=sp.getString("key_swipe_left","home");
        swipeRightAction=sp.getString("key_swipe_right","app_panel");
        swipeUpHoldAction=sp.getString("key_swipe_up_hold","none");
        swipeDownHoldAction=sp.getString("key_swipe_down_hold","none");
        swipeLeftHoldAction=sp.getString("key_swipe_left_hold","none");
        swipeRightHoldAction=sp.getString("key_swipe_right_hold","none");
        appPanelGestureAgainAction=sp.getString("key_app_panel_gesture_again","recents");
        qsPanelGestureAgainAction=sp.getString("key_qs_panel_gesture_again","notification");
    }
    /**
     * Gives an integer from -19 to 19 for 40: Math.random()*40 lies in [0, 40), subtracting 20
     * gives [-20, 20), and the cast truncates toward zero.
     */
    private int randomOffset(int maxOffset){
        return (int) (Math.random()*maxOffset-(maxOffset/2));
    }
    //使用临时参数移动，保证按钮保存的位置不被修改
    private void moveButtonRandomly(){
        // Every shift starts from buttonLayoutParams, so offsets never accumulate and the button
        // stays within 19px of its real spot. The task then reposts itself for another minute.
        if(floatButton!=null){
            if(tempLayoutParams==null)
                tempLayoutParams=new LayoutParams();
            // copyFrom carries over size, type and flags, so only x and y differ from the live
            // parameters.
            tempLayoutParams.copyFrom(buttonLayoutParams);
            tempLayoutParams.x=buttonLayoutParams.x+randomOffset(40);
            tempLayoutParams.y=buttonLayoutParams.y+randomOffset(40);
            windowManager.updateViewLayout(floatButton,tempLayoutParams);
            handler.removeCallbacks(antiBurnTask);
            handler.postDelayed(antiBurnTask,60000);
        }
    }
    /**
     * The flag belongs to the button window, so it takes effect through updateViewLayout.
     * hideToStatusBar and the screen-off broadcast both turn it off, and layoutButton reapplies it
     * from screenAlwaysOn.
     */
    public void setScreenAlwaysOn(boolean on){
        if(on){
            buttonLayoutParams.flags |= LayoutParams.FLAG_KEEP_SCREEN_ON;
            windowManager.updateViewLayout(floatButton,buttonLayoutParams);
            Toast.makeText(getApplicationContext(),R.string.screen_always_on_enabled,Toast.LENGTH_SHORT).show();
            screenAlwaysOn =true;
        }else{
            buttonLayoutParams.flags ^= LayoutParams.FLAG_KEEP_SCREEN_ON;
            windowManager.updateViewLayout(floatButton,buttonLayoutParams);
            Toast.makeText(getApplicationContext(),R.string.screen_always_on_disabled,Toast.LENGTH_SHORT).show();
            screenAlwaysOn =false;
        }
    }
    /**
     * Keys are the preference names sent with pro_action_uiposition_setting_changed; unknown keys
     * change nothing.
     */
    private void applyBooleanSetting(String key,boolean value){
        if(key.equals("isAutoHideEnabled")){
            autoHideEnabled =value;
        }
        if(key.equals("isManualHideEnabled")){
            manualHideEnabled =value;
        }
        if(key.equals("isAntiScreenBurnEnabled")){
            antiBurnEnabled =value;
            // Any pending shift is cancelled first. When the setting is disabled, the button is
            // laid out again with buttonLayoutParams, which undoes a shift applied through
            // tempLayoutParams.
            handler.removeCallbacks(antiBurnTask);
            if(value){
                handler.postDelayed(antiBurnTask,60000);
            }else{
                if(floatButton!=null && windowManager!=null){
                    windowManager.updateViewLayout(floatButton,buttonLayoutParams);
                }
            }
        }
        if(key.equals("isTempMoveEnabled")){
            tempMoveEnabled =value;
        }
        if(key.equals("isCoverByInput")){
            coverByInputEnabled =value;
            if(value){
                // The XOR followed by the OR leaves the flag set, whatever its previous state.
                buttonLayoutParams.flags ^= LayoutParams.FLAG_ALT_FOCUSABLE_IM;
                buttonLayoutParams.flags |= LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            }else{
                buttonLayoutParams.flags ^= LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            }
            if(windowManager!=null && floatButton!=null){
                windowManager.updateViewLayout(floatButton,buttonLayoutParams);
            }
        }
        if(key.equals("isVibrateEnabled")){
            vibrateEnabled =value;
        }
        if(key.equals("isLongpressVibrateEnabled")){
            longpressVibrateEnabled =value;
        }
        if(key.equals("isIdleAlphaEnabled")){
            idleAlphaEnabled =value;
            // Turning idle alpha off cancels the pending fade and restores the normal alpha.
            // Turning it on shows the idle alpha at once, without scheduling anything.
            if(!value){
                handler.removeCallbacks(idleAlphaTask);
                if(floatButton==null)
                    return;
                floatButton.setImageAlpha(buttonAlpha);
            }else{
                if(floatButton==null)
                    return;
                floatButton.setImageAlpha(idleAlpha);
            }
        }
    }
    /**
     * Uses the same key set as loadGestureSettings. The value replaces the action name that
     * performAction later receives.
     */
    private void applyStringSetting(String key,String value){
        if(key.equals("key_single_click")){
            singleClickAction=value;
        }
        if(key.equals("key_double_click")){
            doubleClickAction=value;
        }
        if(key.equals("key_long_press")){
            longPressAction=value;
        }
        if(key.equals("key_swipe_up")){
            swipeUpAction=value;
        }
        if(key.equals("key_swipe_down")){
            swipeDownAction=value;
        }
        if(key.equals("key_swipe_left")){
            swipeLeftAction=value;
        }
        if(key.equals("key_swipe_right")){
            swipeRightAction=value;
        }
        if(key.equals("key_swipe_up_hold")){
            swipeUpHoldAction=value;
        }
        if(key.equals("key_swipe_down_hold")){
            swipeDownHoldAction=value;
        }
        if(key.equals("key_swipe_left_hold")){
            swipeLeftHoldAction=value;
        }
        if(key.equals("key_swipe_right_hold")){
            swipeRightHoldAction=value;
        }
        if(key.equals("key_app_panel_gesture_again")){
            appPanelGestureAgainAction=value;
        }
        if(key.equals("key_qs_panel_gesture_again")){
            qsPanelGestureAgainAction=value;
        }
    }
    /**
     * Handles integer settings from pro_action_size_alpha_changed; the value is 0 when the extra
     * is missing.
     */
    private void applyIntSetting(String key,int value){
        if(key.equals("button_size")) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The size is 25 plus the setting: a value of 25 gives 50, passed to dpToPx for both
            // sides.
            int h = IconManager.getInstance().dpToPx(getApplicationContext(), 25 + value);
            int w = IconManager.getInstance().dpToPx(getApplicationContext(), 25 + value);
            // The other orientation's position is read here so it can be shifted by the same
            // amount as the live one, keeping both orientations centred.
            boolean isPortrait=getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            int x = sp.getInt(isPortrait?"layout_x_land":"layout_x_port", screenWidth);
            int y = sp.getInt(isPortrait?"layout_y_land":"layout_y_port", (screenHeight - buttonLayoutParams.height) / 2);
            if (windowManager != null && floatButton!=null) {
                // Keeping the centre shifts the top-left corner by half the size change. Growing
                // from 100px to 120px moves x and y by -10, and shrinking back moves them by +10.
                // Odd differences lose a pixel to integer division.
                if(keepCenterWhenScale){
                    if(w>=buttonLayoutParams.width){
                        buttonLayoutParams.x -= (w-buttonLayoutParams.width)/2;
                        buttonLayoutParams.y -= (h-buttonLayoutParams.height)/2;
                        x-=(w-buttonLayoutParams.width)/2;
                        y-=(h-buttonLayoutParams.height)/2;
                    }else{
                        buttonLayoutParams.x += (buttonLayoutParams.width-w)/2;
                        buttonLayoutParams.y += (buttonLayoutParams.height-h)/2;
                        x+=(buttonLayoutParams.width-w)/2;
                        y+=(buttonLayoutParams.height-h)/2;
                    }
                    // Both orientations' positions are written and savedX/savedY are updated, so
                    // the next layoutButton or panel open uses the shifted spot.
                    SharedPreferences.Editor editor=sp.edit();
                    editor.putInt(isPortrait?"layout_x_port":"layout_x_land",buttonLayoutParams.x);
                    editor.putInt(isPortrait?"layout_y_port":"layout_y_land",buttonLayoutParams.y);
                    savedX= buttonLayoutParams.x;
                    savedY=buttonLayoutParams.y;
                    //同时保存另一屏幕方向下的位置
                    editor.putInt(isPortrait?"layout_x_land":"layout_x_port",x);
                    editor.putInt(isPortrait?"layout_y_land":"layout_y_port",y);
                    editor.apply();
                }
                // Without keepCenterWhenScale only the size changes, so the top-left corner stays
                // put and nothing is saved.
                buttonLayoutParams.height=h;
                buttonLayoutParams.width=w;
                windowManager.updateViewLayout(floatButton,buttonLayoutParams);
            }
        }
        if(key.equals("button_alpha")){
            buttonAlpha=value;
            if(floatButton!=null){
                floatButton.setImageAlpha(buttonAlpha);
                // Restarting the idle timer keeps the new alpha visible for idleAlphaTime seconds
                // before the fade.
                resetIdleAlphaTimer();
            }
        }
        if(key.equals("button_alpha_idle")){
            // The idle alpha is shown right away, whether or not idle alpha is enabled.
            idleAlpha=value;
            if(floatButton!=null){
                floatButton.setImageAlpha(idleAlpha);
            }
        }
        if(key.equals("vibrate_length")){
            vibrateLength=value;
        }
    }
    /**
     * Posts a notification whose tap broadcasts pro_action_show_button_again back to
     * SettingsReceiver. It then closes both panels, drops keep-screen-on and hides the button. The
     * state argument records why the button was hidden.
     */
    private void hideToStatusBar(int state){
        hiddenState =state;
        NotificationCompat.Builder builderCompat=null;
        // Notification channels exist only on O and later. Creating a channel again with an
        // existing id does not add a second one, so this runs on every hide.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            createNotificationChannel("prohideinstatusbar","隐藏到状态栏",NotificationManager.IMPORTANCE_LOW);
            builderCompat=new NotificationCompat.Builder(this,"prohideinstatusbar");
        }else{
            builderCompat=new NotificationCompat.Builder(this);
        }
        builderCompat.setSmallIcon(R.drawable.ic_small);
        builderCompat.setContentTitle(getString(R.string.button_hidden_string_in_statusbar));
        builderCompat.setContentText(getString(R.string.click_to_show_float_button));
        // The action string matches the receiver's filter. A fixed action with request code 0
        // means every hide reuses the same pending intent.
        Intent actionIntent=new Intent();
        actionIntent.setAction("pro_action_show_button_again");
        PendingIntent contentIntent=PendingIntent.getBroadcast(this,0,actionIntent,0);
        builderCompat.setContentIntent(contentIntent);
        Notification notification=builderCompat.build();
        //NO_CLEAR=32;ONGOING=2;AUTO_CANCEL=16
        notification.flags=Notification.FLAG_NO_CLEAR;
        notification.flags=notification.flags|Notification.FLAG_ONGOING_EVENT;
        notification.flags=notification.flags|Notification.FLAG_AUTO_CANCEL;
        // A single fixed id means a second hide replaces the first notification. The same id is
        // cancelled in the window-event, rotation and destroy paths.
        notificationManager.notify(25278,notification);
        hideQsPanel();
        hideAppPanel();
        if(screenAlwaysOn){
            setScreenAlwaysOn(false);
        }
        // GONE keeps the window attached, so the layout parameters stay in place and only the view
        // disappears.
        floatButton.setVisibility(View.GONE);
    }
    /**
     * The argument is the gate, so callers pass vibrateEnabled or longpressVibrateEnabled. The
     * duration is vibrateLength milliseconds, 30 by default.
     */
    public void vibrate(boolean on){
        if(on && vibrator!=null) {
            vibrator.vibrate(vibrateLength);
        }
    }
    /**
     * True when at least one activity matches under default-category resolution.
     */
    private boolean canHandleIntent(Context context,Intent intent){
        if(context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size()>0){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Makes the channel silent and badge-free: lights, vibration and sound are all off.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String id,String name,int importance){
        NotificationChannel channel=new NotificationChannel(id,name,importance);
        NotificationManager manager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        channel.enableLights(false);
        channel.setShowBadge(false);
        channel.enableVibration(false);
        channel.setSound(null,null);
        manager.createNotificationChannel(channel);
    }
    /**
     * Checks the list from ActionLists first, then substring matches against five package-name
     * fragments. Any package whose name contains one of those fragments also counts.
     */
    private boolean isInputMethodPackage(String pkgname){
        if(inputMethodPackages!=null && inputMethodPackages.contains(pkgname))
            return true;
        else{
            return pkgname.contains("com.baidu.input") || pkgname.contains("com.google.android.inputmethod")
                    || pkgname.contains("com.android.inputmethod") || pkgname.contains("com.sohu.inputmethod")
                    || pkgname.contains("com.iflytek.inputmethod");
        }
    }
    /**
     * Each branch tests the action on its own; since the action strings differ, one intent matches
     * one branch.
     */
    private class SettingsReceiver extends  BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("pro_action_show_button_again")){
                if(floatButton!=null){
                    floatButton.setVisibility(View.VISIBLE);
                    // skipNextShow is raised only when the button was hidden for a listed app, so
                    // the app still in front does not hide it again on its next window event.
                    skipNextShow= hiddenState ==2;
                    hiddenState =-1;
                }
            }

            if(intent.getAction().equals("pro_action_gesture_function_changed")){
                // Settings screens send the preference key in key_changed and its new value in
                // key_new_value. The three change actions differ only in the value's type.
                String changedKey=intent.getStringExtra("key_changed");
                String changedValue=intent.getStringExtra("key_new_value");
                applyStringSetting(changedKey,changedValue);
            }

            if(intent.getAction().equals("pro_action_hidden_apps_changed")){
                loadHiddenApps();
            }

            // An existing panel gets the refilled list and redraws; a panel not yet built picks up
            // the list when it is constructed.
            if(intent.getAction().equals("pro_action_quick_setting_changed")){
                loadQsPanelItems();
                if(qsPanel !=null){
                    qsPanel.setItems(qsPanelItems);
                    qsPanel.refreshIcons();
                }
            }

            if(intent.getAction().equals("pro_action_panel_app_changed")){
                loadAppPanelItems();
                if(appPanel !=null){
                    appPanel.setAppPaths(appPanelItems);
                    appPanel.refreshIcons();
                }
            }

            if(intent.getAction().equals("pro_action_uiposition_setting_changed")){
                String changedKey=intent.getStringExtra("key_changed");
                boolean changedValue=intent.getBooleanExtra("key_new_value",false);
                applyBooleanSetting(changedKey,changedValue);
            }

            if(intent.getAction().equals("pro_action_size_alpha_changed")){
                String changedKey=intent.getStringExtra("key_changed");
                int changedValue=intent.getIntExtra("key_new_value",0);
                applyIntSetting(changedKey,changedValue);
            }

            // Uses floatButton without a null check, so it expects the service to be connected.
            if(intent.getAction().equals("pro_action_update_button_icon")){
                SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                if(sp.getBoolean("isCustomIconUsed",false)){
                    floatButton.setImageDrawable(IconManager.getInstance().loadCustomIcon(getApplicationContext()));
                }else{
                    floatButton.setImageResource(IconManager.getInstance().getIconResource(sp.getString("cur_def_icon","icon0")));
                }
            }

            // Re-read from preferences rather than taken from the intent. temp_hide_time and
            // idle_alpha_time are seconds, multiplied by 1000 where they are scheduled.
            if(intent.getAction().equals("pro_time_setting_update")){
                SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                longPressTime=sp.getInt("long_press_time",300);
                tempMoveTime=sp.getInt("temp_move_time",2);
                tempHideTime=sp.getInt("temp_hide_time",3);
                idleAlphaTime=sp.getInt("idle_alpha_time",5);
            }

            if(intent.getAction().equals("pro_keep_center_update")){
                SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                keepCenterWhenScale=sp.getBoolean("keep_center_when_scale",true);
            }

            if(intent.getAction().equals("pro_home_system_way_update")){
                SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                homeUseSystemWay=sp.getBoolean("home_use_system_way",false);
            }
            if(intent.getAction().equals("pro_skip_screenshot_warning_function_change")){
                SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                skipScreenshotWarning=sp.getBoolean("isSkipScreenshotWarningEnabled",true);
            }
            if(intent.getAction().equals("pro_hold_function_change")){
                SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                holdFunctionEnabled=sp.getBoolean("isHoldFunctionEnabled",false);
            }
            // The screenshot flag gates the capture-prompt auto-click in onAccessibilityEvent.
            if(intent.getAction().equals("pro_action_screenshot_begin"))
                screenshotInProgress=true;
            // Success and cancel both bring back a button hidden by takeScreenshot below API 28 or
            // by takeAreaScreenshot, because those paths post no timer to restore it.
            if(intent.getAction().equals("pro_action_screenshot_success")){
                screenshotInProgress=false;
                if(floatButton!=null && !floatButton.isShown()){
                    floatButton.setVisibility(View.VISIBLE);
                    hiddenState=-1;
                }
            }
            if(intent.getAction().equals("pro_action_screenshot_cancel")){
                screenshotInProgress=false;
                if(floatButton!=null && !floatButton.isShown()){
                    floatButton.setVisibility(View.VISIBLE);
                    hiddenState=-1;
                }
            }

            // Screen off drops keep-screen-on and pauses anti-burn; screen on restarts the
            // one-minute anti-burn cycle.
            if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                if(screenAlwaysOn){
                    setScreenAlwaysOn(false);
                }
                if(antiBurnEnabled){
                    handler.removeCallbacks(antiBurnTask);
                }
            }
            if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
                if(antiBurnEnabled){
                    handler.removeCallbacks(antiBurnTask);
                    handler.postDelayed(antiBurnTask,60000);
                }
            }
            // A newly installed app may be a home app, so the launcher list is rebuilt. On
            // removal, only the panel icons are refreshed.
            if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
                launcherPackages = getLauncherPackages(getApplicationContext());
                if(appPanel!=null)
                    appPanel.refreshIcons();
            }
            if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){
                if(appPanel!=null)
                    appPanel.refreshIcons();
            }
            if(intent.getAction().equals("pro_launch_recent_apps")){
                performGlobalAction(GLOBAL_ACTION_RECENTS);
            }
        }
    }

    /**
     * A service has no activity window, so the dialog needs an overlay window type. The positive
     * button only dismisses it.
     */
    private void showNotificationPermissionDialog(){
        AlertDialog dialog;
        dialog= new AlertDialog.Builder(this)
                .setTitle(R.string.title)
                .setMessage(R.string.open_notification_note)
                .setPositiveButton(R.string.ok, (dialog1, which) -> {

                })
                .create();
        //设置弹出警告窗口的样式
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }else {
            dialog.getWindow().setType(LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
    }

    private boolean isNotificationEnabled(){
        return NotificationManagerCompat.from(this).areNotificationsEnabled();
    }
    /**
     * The panel is a 210dp square centred on the saved button position. For example, at density 2
     * the panel is 420px and a 100px button gives x = savedX - 160. The button is removed here and
     * re-added at the panel centre by onPanelLaidOut.
     */
    private void showQsPanel(){
        // The panel is built on first use; later opens only refresh the icons of the existing
        // panel.
        if(qsPanel ==null){
            qsPanel =new QuickSettingsPanel(this,qsPanelItems);
            qsPanel.setOnQsPanelLayoutListener(this);
        }else{
            qsPanel.refreshIcons();
        }

        LayoutParams layoutParams=new LayoutParams();
        layoutParams.type=Build.VERSION.SDK_INT>=Build.VERSION_CODES.O?LayoutParams.TYPE_APPLICATION_OVERLAY:LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format= PixelFormat.RGBA_8888;
        layoutParams.flags =LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x =savedX-(IconManager.getInstance().dpToPx(getApplicationContext(),210)-buttonLayoutParams.width)/2;
        layoutParams.y =savedY-(IconManager.getInstance().dpToPx(getApplicationContext(),210)-buttonLayoutParams.height)/2;
        layoutParams.width=IconManager.getInstance().dpToPx(getApplicationContext(),210);
        layoutParams.height=IconManager.getInstance().dpToPx(getApplicationContext(),210);
        // When long press is mapped to this panel, the button's scale is reset to 1 before the
        // button is removed.
        if(longPressAction.equals("quick_setting")){
            floatButton.setScale(1.0f);
        }
        removeButton();
        windowManager.addView(qsPanel,layoutParams);
        panelShowing =true;
        //3秒后自动隐藏
        handler.postDelayed(hideQsPanelTask,3000);
    }
    /**
     * Same layout as showQsPanel. The button is re-added by onLayoutDone.
     */
    private void  showAppPanel(){
        // Unlike showQsPanel, an existing app panel is reused without refreshing its icons. Its
        // icons are refreshed by the settings and package broadcasts.
        if(appPanel ==null){
            appPanel =new AppLaunchPanel(this,appPanelItems);
            appPanel.setOnAppPanelLayoutListener(this);
        }
        LayoutParams layoutParams=new LayoutParams();
        layoutParams.type=Build.VERSION.SDK_INT>=Build.VERSION_CODES.O?LayoutParams.TYPE_APPLICATION_OVERLAY:LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format= PixelFormat.RGBA_8888;
        layoutParams.flags =LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x =savedX-(IconManager.getInstance().dpToPx(getApplicationContext(),210)-buttonLayoutParams.width)/2;
        layoutParams.y =savedY-(IconManager.getInstance().dpToPx(getApplicationContext(),210)-buttonLayoutParams.height)/2;
        layoutParams.width=IconManager.getInstance().dpToPx(getApplicationContext(),210);
        layoutParams.height=IconManager.getInstance().dpToPx(getApplicationContext(),210);
        if(longPressAction.equals("app_panel")){
            floatButton.setScale(1.0f);
        }
        removeButton();
        windowManager.addView(appPanel,layoutParams);
        panelShowing =true;
        // Both panels auto-hide after 3000ms. restartQsHideTimer can push the quick-settings timer
        // back, but nothing in this class extends the app panel's timer.
        handler.postDelayed(hideAppPanelTask,3000);
    }
    /**
     * Each name is tested in turn, and only one branch matches, apart from the recursive panel
     * cases; unknown names do nothing. Most actions vibrate when enabled and then close both
     * panels. Names starting with pkg: or sct: carry their target after the first '-'.
     */
    public void performAction(String actionName){
        // "none" closes any open panel without vibrating.
        if(actionName.equals("none")){
            if(qsPanel!=null && qsPanel.isShown()){
                hideQsPanel();
            }
            if(appPanel !=null && appPanel.isShown()){
                hideAppPanel();
            }
            return;
        }
        if(actionName.equals("back")){
            vibrate(vibrateEnabled);
            // While a panel is open, back closes it instead of sending the system back action.
            if(qsPanel!=null && qsPanel.isShown()){
                hideQsPanel();
            }else if(appPanel !=null && appPanel.isShown()){
                hideAppPanel();
            }else{
                performGlobalAction(GLOBAL_ACTION_BACK);
            }
        }

        if(actionName.equals("home")) {
            vibrate(vibrateEnabled);
            // The home intent is tried first, and the global home action is the fallback if
            // startActivity throws. With homeUseSystemWay set, the global action is used directly.
            if(!homeUseSystemWay){
                try {
                    startActivity(homeIntent);
                }catch (Exception e){
                    performGlobalAction(GLOBAL_ACTION_HOME);
                }
            }else{
                performGlobalAction(GLOBAL_ACTION_HOME);
            }
            hideQsPanel();
            hideAppPanel();
        }

        if(actionName.equals("recents")){
            vibrate(vibrateEnabled);
            performGlobalAction(GLOBAL_ACTION_RECENTS);
            hideQsPanel();
            hideAppPanel();
        }

        if(actionName.equals("screenshot")){
            vibrate(vibrateEnabled);
            hideQsPanel();
            hideAppPanel();
            takeScreenshot();
        }

        if(actionName.equals("area_screenshot")){
            vibrate(vibrateEnabled);
            hideQsPanel();
            hideAppPanel();
            takeAreaScreenshot();
        }

        if(actionName.equals("last_app")){
            vibrate(vibrateEnabled);
            switchToLastApp();
            hideQsPanel();
            hideAppPanel();
        }
        if(actionName.equals("lock")){
            vibrate(vibrateEnabled);
            lockScreen();
            hideQsPanel();
            hideAppPanel();
        }
        // The quiet variants leave the button at the panel's centre instead of rebuilding it at
        // the saved spot, so the move starts from where the button is shown.
        if(actionName.equals("move_position")){
            vibrate(vibrateEnabled);
            floatButton.setPositionLocked(false);
            hideQsPanelQuietly();
            hideAppPanelQuietly();
        }

        if(actionName.equals("notification")){
            vibrate(vibrateEnabled);
            performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
            hideQsPanel();
            hideAppPanel();
        }
        if(actionName.equals("quick_setting_system")){
            vibrate(vibrateEnabled);
            performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
            hideQsPanel();
            hideAppPanel();
        }

        // Repeating the gesture while the panel is up hides it and runs qsPanelGestureAgainAction;
        // with the default, notification, the shade opens. If that action is quick_setting itself,
        // the panel reopens, because it was just hidden.
        if(actionName.equals("quick_setting")){
            vibrate(vibrateEnabled);
            if(qsPanel!=null && qsPanel.isShown()){
                hideQsPanel();
                performAction(qsPanelGestureAgainAction);
            }else{
                hideAppPanel();
                showQsPanel();
            }
        }

        if(actionName.equals("app_panel")){
            vibrate(vibrateEnabled);
            if(appPanel !=null && appPanel.isShown()){
                hideAppPanel();
                performAction(appPanelGestureAgainAction);
            }else{
                hideQsPanel();
                showAppPanel();
            }
        }

        // Hides the button for tempHideTime seconds (default 3, so 3000ms) without a notification
        // and without changing hiddenState. It does not vibrate.
        if(actionName.equals("temp_hide")) {
            if(floatButton!=null && floatButton.isShown()){
                floatButton.setVisibility(View.GONE);
                hideAppPanel();
                hideQsPanel();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        floatButton.setVisibility(View.VISIBLE);
                    }
                }, tempHideTime * 1000);
            }
        }

        if(actionName.equals("hide")){
            //检测到通知权限，否则提示
            vibrate(vibrateEnabled);
            if(isNotificationEnabled()){
                hideToStatusBar(1);
                hideQsPanel();
                hideAppPanel();
            }else{
                showNotificationPermissionDialog();
            }
        }
        if(actionName.equals("menu_key")){
            vibrate(vibrateEnabled);
            pressMenuKey();
            hideQsPanel();
            hideAppPanel();
        }
        if(actionName.equals("close_cur_app")){
            vibrate(vibrateEnabled);
            forceStopCurrentApp();
            hideQsPanel();
            hideAppPanel();
        }
        // Key event 26 is the power key in Android's KeyEvent codes, sent through the root shell.
        if (actionName.equals("lock_root")) {
            vibrate(vibrateEnabled);
            String cmd = "input keyevent 26\n";
            rootShell.executeAsRoot(cmd);
            hideQsPanel();
            hideAppPanel();
        }
        // These three delegate to ThirdPartyLauncher and, like the pkg: and sct: targets, don't
        // vibrate.
        if(actionName.equals("weixin_scan")){
            ThirdPartyLauncher.openWeChatScan(this);
            hideQsPanel();
            hideAppPanel();
        }
        if(actionName.equals("alipay_scan")){
            ThirdPartyLauncher.openAlipayShortcut(this);
            hideQsPanel();
            hideAppPanel();
        }
        if(actionName.equals("alipay_qrcode")){
            ThirdPartyLauncher.openAlipayService(this);
            hideQsPanel();
            hideAppPanel();
        }
        // For "pkg:x-com.example.app" the package is "com.example.app". With no '-', indexOf
        // returns -1 and the whole string, prefix included, is used.
        if(actionName.startsWith("pkg:")){
            String appPkgname=actionName.substring(actionName.indexOf("-")+1);
            launchPackage(appPkgname);
            hideQsPanel();
            hideAppPanel();
        }
        // The text after the first '-' is an intent URI. If parsing fails, the blank Intent is
        // kept and goes through the same resolve check.
        if(actionName.startsWith("sct:")){
            String sctString=actionName.substring(actionName.indexOf("-")+1);
            Intent intent=new Intent();
            try {
                intent=Intent.parseUri(sctString,Intent.URI_INTENT_SCHEME);
            }catch (URISyntaxException e){
                e.printStackTrace();
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(canHandleIntent(this,intent)){
                try{
                    startActivity(intent);
                }catch(Exception e){
                    Toast.makeText(getApplicationContext(), R.string.open_shortcut_fail, Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(getApplicationContext(), R.string.open_shortcut_fail, Toast.LENGTH_SHORT).show();
            }
            hideQsPanel();
            hideAppPanel();
        }
    }
    /**
     * Empty names, as from unset panel slots, are skipped. The launch intent's component is reused
     * in a fresh MAIN/LAUNCHER intent whose flags bring an existing task forward. When
     * useTempActivity is set, TempActivity receives the package name instead.
     */
    private void launchPackage(String pkgname){
        if(pkgname.equals(""))
            return;

        Intent intent;
        // This one package gets a fixed activity class instead of its launch intent.
        if(pkgname.equals("com.huawei.hidisk")){
            //华为文件管理直接指定启动的类
            intent=new Intent();
            intent.setClassName("com.huawei.hidisk", "com.huawei.hidisk.filemanager.FileManager");
        }else{
            intent=getPackageManager().getLaunchIntentForPackage(pkgname);
        }
        // When there is no launch intent, nothing happens and no toast is shown.
        if(intent!=null){
            if(!useTempActivity){
                Intent actualIntent=new Intent(Intent.ACTION_MAIN);
                actualIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                actualIntent.setComponent(intent.getComponent());
                actualIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                try {
                    startActivity(actualIntent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {
                Intent temp_intent=new Intent(this, TempActivity.class);
                temp_intent.putExtra("extra_pkgname",pkgname);
                temp_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(temp_intent);
            }
        }
    }
    /**
     * Key event 82 is the menu key; it is sent through RootShell.
     */
    public void pressMenuKey(){
        String menuCommand="input keyevent 82\n";
        rootShell.executeAsRoot(menuCommand);
    }

    /**
     * Targets the app last recorded by onAccessibilityEvent, not necessarily the window on screen
     * now, and never this app.
     */
    public void forceStopCurrentApp(){
        //不能关闭自己
        if(currentPackage!=null && !currentPackage.equals("com.bs.smarttouchpro")){
            String closeCommand="am force-stop "+ currentPackage +"\n";
            rootShell.executeAsRoot(closeCommand);
        }
    }

    /**
     * From API 28, the global screenshot action is used and the button returns after 2200ms (1600
     * plus 600). From 21 to 27, ScreenShotActivity captures the screen and the button waits for
     * the success or cancel broadcast.
     */
    public void takeScreenshot(){
        if(Build.VERSION.SDK_INT>=28){
            if(floatButton!=null && floatButton.isShown()){
                floatButton.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        floatButton.setVisibility(View.VISIBLE);
                    }
                },1600+600);
            }
            performGlobalAction(GLOBAL_ACTION_TAKE_SCREENSHOT);
        }else if(Build.VERSION.SDK_INT>=21){
            if(floatButton!=null && floatButton.isShown()){
                floatButton.setVisibility(View.GONE);
            }
            Intent intent=new Intent(this, ScreenShotActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else{
            Toast.makeText(getApplicationContext(), R.string.screenshot_cannot_use,Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Always goes through ScreenShotActivity with the areascreenshot extra, so only the screenshot
     * broadcasts restore the button.
     */
    public void takeAreaScreenshot(){
        if(Build.VERSION.SDK_INT>=21){
            if(floatButton!=null && floatButton.isShown()){
                floatButton.setVisibility(View.GONE);
            }
            Intent intent=new Intent(this, ScreenShotActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("areascreenshot",true);
            startActivity(intent);
        }else{
            Toast.makeText(getApplicationContext(), R.string.screenshot_cannot_use,Toast.LENGTH_SHORT).show();
        }
    }
    public void splitScreen(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
        }else{
            Toast.makeText(getApplicationContext(),R.string.splitscreen_cannot_use,Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Before P, the device-admin lock needs AdminReceiver to be an active admin; otherwise a toast
     * with the description string is shown.
     */
    private void lockScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
        } else {
            if (devicePolicyManager.isAdminActive(adminComponent)) {
                devicePolicyManager.lockNow();
            } else {
                Toast.makeText(getApplicationContext(),R.string.description, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * removeViewImmediate throws if the button isn't attached, so every call must follow an
     * addView of the button.
     */
    private void removeButton() {
        if (windowManager != null)
            windowManager.removeViewImmediate(floatButton);
    }
    /**
     * If the panel centre drifted from the saved spot, the button is rebuilt from preferences at
     * the saved position. Otherwise it stays where onPanelLaidOut put it, within 1px of that spot.
     */
    public void hideQsPanel(){
        if(windowManager!=null && qsPanel !=null && qsPanel.isShown()){
            handler.removeCallbacks(hideQsPanelTask);
            windowManager.removeViewImmediate(qsPanel);
            if(layoutNeedsRebuild){
                removeButton();
                layoutButton();
            }
            panelShowing =false;
        }
    }
    /**
     * Leaves the button at the panel centre; used where the button is about to be moved or removed
     * anyway.
     */
    public void hideQsPanelQuietly(){
        if(windowManager!=null && qsPanel !=null && qsPanel.isShown()){
            handler.removeCallbacks(hideQsPanelTask);
            windowManager.removeViewImmediate(qsPanel);
            panelShowing =false;
        }
    }
    public void hideAppPanel(){
        if(windowManager!=null && appPanel !=null && appPanel.isShown()){
            handler.removeCallbacks(hideAppPanelTask);
            windowManager.removeViewImmediate(appPanel);
            if(layoutNeedsRebuild){
                removeButton();
                layoutButton();
            }
            panelShowing =false;
        }
    }
    public void hideAppPanelQuietly(){
        if(windowManager!=null && appPanel !=null && appPanel.isShown()){
            handler.removeCallbacks(hideAppPanelTask);
            windowManager.removeViewImmediate(appPanel);
            panelShowing =false;
        }
    }
    /**
     * Restarts the countdown to the idle alpha: idleAlphaTime of 5 gives 5000ms. Does nothing when
     * idle alpha is off.
     */
    public void resetIdleAlphaTimer(){
        if(idleAlphaEnabled){
            handler.removeCallbacks(idleAlphaTask);
            handler.postDelayed(idleAlphaTask,idleAlphaTime*1000);
        }
    }

    /**
     * Shows the normal alpha and stops the countdown; resetIdleAlphaTimer starts the fade
     * countdown again.
     */
    public void cancelIdleAlpha(){
        if(idleAlphaEnabled){
            //只有在enabled时候，才可以不用idle
            handler.removeCallbacks(idleAlphaTask);
            if(floatButton!=null){
                floatButton.setImageAlpha(buttonAlpha);
            }
        }
    }
    /**
     * Pushes the quick-settings auto-hide back to a full 3000ms from now.
     */
    public void restartQsHideTimer(){
        handler.removeCallbacks(hideQsPanelTask);
        handler.postDelayed(hideQsPanelTask,3000);
    }
    /**
     * Above M, two recents presses 220ms apart switch to the previous task. On M and older, the
     * previous app recorded from window events is relaunched from its launcher component, with a
     * toast when there is none or it can't start.
     */
    private void switchToLastApp(){
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            performGlobalAction(GLOBAL_ACTION_RECENTS);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    performGlobalAction(GLOBAL_ACTION_RECENTS);
                }
            }, 220);
        }else {
            if (previousClass != null && previousPackage != null) {
                Intent intent = null;
                //用上一个应用的启动组件构造启动意图
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(previousPackage);
                if (launchIntent != null) {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(launchIntent.getComponent());
                }
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                            | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                    try {
                        getApplicationContext().startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), R.string.switch_fail, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.switch_fail, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), R.string.no_previous_app, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Has two independent parts. While a screenshot is in progress, the capture prompt is clicked
     * through. On window-state changes, the foreground app is recorded and the hidden-app rules
     * are applied.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if(screenshotInProgress && skipScreenshotWarning){
            // Above P, only the start button is looked for. The three label variants are tried in
            // order and the first non-empty list wins; the click is delayed 200ms.
            if (Build.VERSION.SDK_INT> Build.VERSION_CODES.P) {
                //使用根结点方法
                AccessibilityNodeInfo nodeInfo = getRootInActiveWindow();
                if (nodeInfo != null) {
                    List<AccessibilityNodeInfo> nodes = null;
                    List<AccessibilityNodeInfo> cn_nodes = nodeInfo.findAccessibilityNodeInfosByText("立即开始");
                    List<AccessibilityNodeInfo> en_nodes = nodeInfo.findAccessibilityNodeInfosByText("START NOW");
                    List<AccessibilityNodeInfo> hk_nodes = nodeInfo.findAccessibilityNodeInfosByText("立即開始");
                    if(cn_nodes!=null && cn_nodes.size()>0)
                        nodes=cn_nodes;
                    else if(en_nodes!=null && en_nodes.size()>0)
                        nodes=en_nodes;
                    else if(hk_nodes!=null && hk_nodes.size()>0)
                        nodes=hk_nodes;
                    // Only the first match is clicked, and only if it reports itself clickable.
                    if(nodes!=null && nodes.size()>0 && nodes.get(0).isClickable()){
                        List<AccessibilityNodeInfo> finalNodes = nodes;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finalNodes.get(0).performAction(AccessibilityNodeInfo.ACTION_CLICK);
                            }
                        },200);
                    }
                }
            }else {
                // On P and older the prompt may also carry a checkbox. It is ticked only if it is
                // checkable and not yet checked, and the start button is clicked 200ms later.
                AccessibilityNodeInfo nodeInfo = getRootInActiveWindow();
                if (nodeInfo != null) {
                    List<AccessibilityNodeInfo> cn_nodes1 = nodeInfo.findAccessibilityNodeInfosByText("不再显示");
                    List<AccessibilityNodeInfo> en_nodes1 = nodeInfo.findAccessibilityNodeInfosByText("Don't show again");
                    List<AccessibilityNodeInfo> hk_nodes1 = nodeInfo.findAccessibilityNodeInfosByText("不要再顯示");
                    List<AccessibilityNodeInfo> hk_nodes2 = nodeInfo.findAccessibilityNodeInfosByText("不再顯示");
                    List<AccessibilityNodeInfo> cn_nodes2 = nodeInfo.findAccessibilityNodeInfosByText("立即开始");
                    List<AccessibilityNodeInfo> en_nodes2 = nodeInfo.findAccessibilityNodeInfosByText("START NOW");
                    List<AccessibilityNodeInfo> hk_nodes3 = nodeInfo.findAccessibilityNodeInfosByText("立即開始");
                    List<AccessibilityNodeInfo> nodes1 = null;
                    List<AccessibilityNodeInfo> nodes2 = null;
                    if(cn_nodes1!=null && cn_nodes1.size()>0)
                        nodes1=cn_nodes1;
                    else if(en_nodes1!=null && en_nodes1.size()>0)
                        nodes1=en_nodes1;
                    else if(hk_nodes1!=null && hk_nodes1.size()>0)
                        nodes1=hk_nodes1;
                    else if(hk_nodes2!=null && hk_nodes2.size()>0)
                        nodes1=hk_nodes2;
                    if(nodes1!=null && nodes1.size()>0 && nodes1.get(0).isClickable() && nodes1.get(0).isCheckable() && !nodes1.get(0).isChecked()){
                        nodes1.get(0).performAction(AccessibilityNodeInfo.ACTION_CLICK);
                    }
                    if(cn_nodes2!=null && cn_nodes2.size()>0)
                        nodes2=cn_nodes2;
                    else if(en_nodes2!=null && en_nodes2.size()>0)
                        nodes2=en_nodes2;
                    else if(hk_nodes3!=null && hk_nodes3.size()>0)
                        nodes2=hk_nodes3;
                    if(nodes2!=null && nodes2.size()>0 && nodes2.get(0).isClickable()){
                        List<AccessibilityNodeInfo> finalNodes2 = nodes2;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finalNodes2.get(0).performAction(AccessibilityNodeInfo.ACTION_CLICK);
                            }
                        },200);
                    }
                }
            }
        }
        // Missing package or class names become empty strings, so the comparisons below need no
        // null checks.
        if(event.getEventType()==AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED){
            CharSequence cs=event.getPackageName();
            String packname="";
            if(cs!=null){
                packname=event.getPackageName().toString();
            }
            String className="";
            if(event.getClassName()!=null){
                className=event.getClassName().toString();
            }
            // The empty branches keep these windows from being recorded as the current app: panels
            // and input methods (both only above M), home apps, system UI, in-call screens and the
            // framework. Only a change of package moves current into previous.
            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.M && (panelShowing || isInputMethodPackage(packname))){

            }else if(launcherPackages.contains(packname)){

            }else if("com.android.systemui".equals(packname)){

            }else if(className.contains("com.android.incallui")){

            }else if("android".equals(packname)){

            }else {
                //当确定不是启动器应用;输入法;锁屏;状态栏;android;即可记录应用包名和类名
                if(currentPackage!=null){
                    // Events from the same package, such as moving between activities of one app,
                    // leave both pairs as they are, including the class first seen.
                    if(!currentPackage.equals(packname)){
                        previousPackage=currentPackage;
                        previousClass=currentClass;
                        currentPackage=packname;
                        currentClass=className;
                    }
                }else {
                    currentPackage=packname;
                    currentClass=className;
                }
            }

            // Input methods and the framework are skipped here, so a keyboard or framework window
            // over a listed app neither hides nor restores the button. Example: with app A listed,
            // opening A hides with state 2. Tapping the notification sets skipNextShow, so A's
            // later events leave the button shown. Switching to B clears the skip, and returning
            // to A hides it again.
            if(!isInputMethodPackage(packname) && !"android".equals(packname)) {
                if (hiddenApps != null) {
                    if (hiddenApps.contains(packname)) {
                        if (floatButton != null && floatButton.isShown()) {
                            if (!skipNextShow) {
                                hideToStatusBar(2);
                            }
                        }
                    } else {
                        // Only a hide caused by a listed app is undone here, and its notification
                        // is cancelled. System UI windows never restore the button.
                        if (!"com.android.systemui".equals(packname)) {
                            if (floatButton != null && !floatButton.isShown()) {
                                if (hiddenState == 2) {
                                    floatButton.setVisibility(View.VISIBLE);
                                    hiddenState = -1;
                                    notificationManager.cancel(25278);
                                }
                            }
                        }
                        if (!"com.android.systemui".equals(packname) && !"com.bs.smarttouchpro".equals(packname)) {
                            skipNextShow = false;
                        }
                    }
                }
            }
        }
    }
    public void onInterrupt() {
    }
    /**
     * Runs after onCreate, which has already built the handler, the settings and the tasks that
     * layoutButton and the anti-burn post use. A failure while adding the button is printed rather
     * than thrown.
     */
    protected void onServiceConnected(){
        super.onServiceConnected();
        windowManager =(WindowManager)getApplication().getSystemService(WINDOW_SERVICE);
        buttonLayoutParams =new LayoutParams();
        screenWidth=windowManager.getDefaultDisplay().getWidth();//获取屏幕分辨率宽度
        screenHeight=windowManager.getDefaultDisplay().getHeight();
        verticalSwipeLimit=screenHeight*2/5;
        floatButton =new FloatingTouchView(getApplicationContext(),this);
                try {
                    layoutButton();
                    if(antiBurnEnabled){
                        handler.postDelayed(antiBurnTask,60000);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
    }
    @Override
    public void onConfigurationChanged(Configuration config){
        super.onConfigurationChanged(config);
        if(lastOrientation!=config.orientation){
            lastOrientation=config.orientation;
            screenWidth=windowManager.getDefaultDisplay().getWidth();
            screenHeight=windowManager.getDefaultDisplay().getHeight();
            verticalSwipeLimit=screenHeight*2/5;
            hideQsPanel();
            hideAppPanel();
            removeButton();
            layoutButton();
            if(config.orientation==Configuration.ORIENTATION_LANDSCAPE){
                if(autoHideEnabled && floatButton!=null && floatButton.isShown()){
                    hideToStatusBar(0);
                }
            }else{
                if(floatButton!=null && !floatButton.isShown() && hiddenState ==0){
                    floatButton.setVisibility(View.VISIBLE);
                    hiddenState =-1;
                    notificationManager.cancel(25278);
                }
            }
        }
    }
    /**
     * Builds the button's parameters from scratch and adds the view, so the button must not
     * already be attached. Flags come from coverByInputEnabled and screenAlwaysOn. Without a saved
     * position, x defaults to screenWidth and y centres vertically: at 2000px height, a 100px
     * button gets y = 950.
     */
    private void layoutButton(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            buttonLayoutParams.type=LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else{
            buttonLayoutParams.type=WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        buttonLayoutParams.format= PixelFormat.RGBA_8888;//支持透明
        buttonLayoutParams.flags =LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;//不获取焦点，窗口外的触摸事件交给后面的窗口
        if(coverByInputEnabled){
            //允许被输入法遮住
            buttonLayoutParams.flags |= LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        }
        if(screenAlwaysOn){
            buttonLayoutParams.flags |= LayoutParams.FLAG_KEEP_SCREEN_ON;
        }
        buttonLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;//指定位置
        boolean isPortrait=getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        buttonLayoutParams.width=IconManager.getInstance().dpToPx(getApplicationContext(),25+sp.getInt("button_size",25));
        buttonLayoutParams.height=IconManager.getInstance().dpToPx(getApplicationContext(),25+sp.getInt("button_size",25));
        buttonLayoutParams.x =sp.getInt(isPortrait?"layout_x_port":"layout_x_land", screenWidth);
        buttonLayoutParams.y =sp.getInt(isPortrait?"layout_y_port":"layout_y_land", (screenHeight-buttonLayoutParams.height)/2);
        savedX= buttonLayoutParams.x;
        savedY=buttonLayoutParams.y;
        // Every rebuild, including after a panel closes, shows the normal alpha again until the
        // idle countdown ends.
        floatButton.setImageAlpha(buttonAlpha);
        resetIdleAlphaTimer();
        //图标加载
        if(!sp.getBoolean("isCustomIconUsed",false)){
            floatButton.setImageResource(IconManager.getInstance().getIconResource(sp.getString("cur_def_icon","icon0")));
        }else{
            floatButton.setImageDrawable(IconManager.getInstance().loadCustomIcon(getApplicationContext()));
        }
        // The scale is reset to 1 and the fling listener is attached before the view is added.
        floatButton.setScale(1.0f);
        floatButton.setSimpleOnGestureListener(gestureListener);
        windowManager.addView(floatButton, buttonLayoutParams);
    }
    @Override
    public void onCreate(){
        super.onCreate();
        // Reads every setting before any view exists. The defaults here match those in the
        // receiver and the load methods.
        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        screenAlwaysOn =false;
        useTempActivity= RomUtils.isSpecialRom();
        autoHideEnabled =sp.getBoolean("isAutoHideEnabled",false);
        manualHideEnabled =sp.getBoolean("isManualHideEnabled",true);
        antiBurnEnabled =sp.getBoolean("isAntiScreenBurnEnabled",false);
        tempMoveEnabled =sp.getBoolean("isTempMoveEnabled",false);
        coverByInputEnabled =sp.getBoolean("isCoverByInput",true);
        vibrateEnabled =sp.getBoolean("isVibrateEnabled",false);
        longpressVibrateEnabled =sp.getBoolean("isLongpressVibrateEnabled",false);
        holdFunctionEnabled =sp.getBoolean("isHoldFunctionEnabled",false);
        buttonAlpha=sp.getInt("button_alpha",255);
        idleAlphaEnabled=sp.getBoolean("isIdleAlphaEnabled",false);
        idleAlpha=sp.getInt("button_alpha_idle",128);
        vibrateLength=sp.getInt("vibrate_length",30);
        longPressTime=sp.getInt("long_press_time",300);
        tempMoveTime=sp.getInt("temp_move_time",2);
        tempHideTime=sp.getInt("temp_hide_time",3);
        idleAlphaTime=sp.getInt("idle_alpha_time",5);
        keepCenterWhenScale=sp.getBoolean("keep_center_when_scale",true);
        homeUseSystemWay=sp.getBoolean("home_use_system_way",false);
        skipScreenshotWarning=sp.getBoolean("isSkipScreenshotWarningEnabled",true);
        panelShowing =false;
        devicePolicyManager=(DevicePolicyManager)getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent =new ComponentName(this, AdminReceiver.class);
        launcherPackages = getLauncherPackages(getApplicationContext());
        loadHiddenApps();
        inputMethodPackages = Arrays.asList(ActionLists.inputMethodPackages);
        qsPanelItems = new ArrayList<String>();
        loadQsPanelItems();
        appPanelItems = new ArrayList<String>();
        loadAppPanelItems();
        notificationManager =(NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // Created in onCreate on the main thread, so every posted task runs there alongside the
        // view updates.
        handler = new Handler();
        hideQsPanelTask = new Runnable() {
            @Override
            public void run() {
                hideQsPanel();
            }
        };
        hideAppPanelTask = new Runnable() {
            @Override
            public void run() {
                hideAppPanel();
            }
        };
        idleAlphaTask = new Runnable() {
            @Override
            public void run() {
                if(floatButton!=null){
                    floatButton.setImageAlpha(idleAlpha);
                }
            }
        };
        antiBurnTask = new Runnable() {
            @Override
            public void run() {
                moveButtonRandomly();
            }
        };
        // Seeds the orientation so the first onConfigurationChanged compares against the real
        // starting value.
        lastOrientation=getResources().getConfiguration().orientation;
        vibrator=(Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        rootShell=new RootShell(this);
        loadGestureSettings();
        homeIntent=new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        settingsReceiver=new SettingsReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("pro_action_show_button_again");
        intentFilter.addAction("pro_action_gesture_function_changed");
        intentFilter.addAction("pro_action_hidden_apps_changed");
        intentFilter.addAction("pro_action_quick_setting_changed");
        intentFilter.addAction("pro_action_panel_app_changed");
        intentFilter.addAction("pro_action_uiposition_setting_changed");
        intentFilter.addAction("pro_action_size_alpha_changed");
        intentFilter.addAction("pro_action_update_button_icon");
        intentFilter.addAction("pro_time_setting_update");
        intentFilter.addAction("pro_keep_center_update");
        intentFilter.addAction("pro_home_system_way_update");
        intentFilter.addAction("pro_hold_function_change");
        intentFilter.addAction("pro_action_screenshot_begin");
        intentFilter.addAction("pro_action_screenshot_cancel");
        intentFilter.addAction("pro_action_screenshot_success");
        intentFilter.addAction("pro_skip_screenshot_warning_function_change");
        intentFilter.addAction("pro_launch_recent_apps");
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // The same receiver is registered twice: the app's own actions as not exported, and
        // package add/remove with the package data scheme, which those broadcasts need in order to
        // match. One unregisterReceiver in onDestroy removes both registrations.
        IntentFilter intentFilterPackage=new IntentFilter();
        intentFilterPackage.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilterPackage.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilterPackage.addDataScheme("package");
        ContextCompat.registerReceiver(this,settingsReceiver,intentFilter,ContextCompat.RECEIVER_NOT_EXPORTED);
        registerReceiver(settingsReceiver,intentFilterPackage);
    }
    @Override
    public void onDestroy(){
        // The panels are closed quietly: the rebuild in hideAppPanel and hideQsPanel would remove
        // the button a second time and add it back.
        removeButton();
        hideAppPanelQuietly();
        hideQsPanelQuietly();
        if (settingsReceiver != null) {
            unregisterReceiver(settingsReceiver);
        }
        settingsReceiver=null;
        floatButton=null;
        qsPanel =null;
        appPanel =null;
        windowManager=null;
        devicePolicyManager=null;
        adminComponent =null;
        rootShell=null;
        // The hide notification is cancelled so that no stale entry stays once the service stops.
        notificationManager.cancel(25278);
        notificationManager=null;
        super.onDestroy();
    }

    /**
     * Centres the button on the panel's actual screen position, since 105dp is half the panel. At
     * density 2, with the panel at (340, 900) and a 100px button, x = 340 + 210 - 50 = 500. If the
     * panel landed where requested this equals savedX; otherwise updateMovedFlag records the
     * drift.
     */
    @Override
    public void onPanelLaidOut() {
        int[] pos=new int[2];
        qsPanel.getLocationOnScreen(pos);
        buttonLayoutParams.x=pos[0]+(IconManager.getInstance().dpToPx(getApplicationContext(),105)-buttonLayoutParams.width/2);
        buttonLayoutParams.y=pos[1]+(IconManager.getInstance().dpToPx(getApplicationContext(),105)-buttonLayoutParams.height/2);
        // The button was removed in showQsPanel, so the addView branch normally runs;
        // updateViewLayout covers the case where it is still attached.
        updateMovedFlag();
        if(floatButton.isShown())
            windowManager.updateViewLayout(floatButton,buttonLayoutParams);
        else
            windowManager.addView(floatButton,buttonLayoutParams);
    }

    /**
     * Same centring as onPanelLaidOut.
     */
    @Override
    public void onLayoutDone() {
        int[] pos=new int[2];
        appPanel.getLocationOnScreen(pos);
        buttonLayoutParams.x=pos[0]+(IconManager.getInstance().dpToPx(getApplicationContext(),105)-buttonLayoutParams.width/2);
        buttonLayoutParams.y=pos[1]+(IconManager.getInstance().dpToPx(getApplicationContext(),105)-buttonLayoutParams.height/2);
        // Same drift check and attach-or-update choice as for the quick-settings panel.
        updateMovedFlag();
        if(floatButton.isShown())
            windowManager.updateViewLayout(floatButton,buttonLayoutParams);
        else
            windowManager.addView(floatButton,buttonLayoutParams);
    }
    /**
     * Allows 1px of drift, so halving odd sizes doesn't count as a move: savedX 500 against 501
     * leaves the flag false.
     */
    private void updateMovedFlag(){
        layoutNeedsRebuild =Math.abs(savedX - buttonLayoutParams.x)>1 || Math.abs(savedY - buttonLayoutParams.y)>1;
    }
}
