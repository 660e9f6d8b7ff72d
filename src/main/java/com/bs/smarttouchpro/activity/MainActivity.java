/*
 * Hosts the main settings screen for a floating touch control: each gesture row shows the action
 * stored for it in the default SharedPreferences and opens ActionPickActivity to change it, then
 * refreshActionLabels rereads all keys when a pick returns RESULT_OK. Three switches mirror system
 * state rather than owning it: the accessibility service, the device-admin lock permission (below
 * SDK 28 only) and the hold-gesture option, which is persisted and broadcast to the running
 * service. onResume re-syncs the switches and, once the first-run tips have been confirmed,
 * re-checks the overlay permission, so first-run tips, change history and permission dialogs are
 * chained through the firstRun flag and two preference files.
 */
package com.bs.smarttouchpro.activity;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import app.util.AppOpsChecker;
import app.util.RomUtils;

import com.bs.smarttouchpro.R;
import com.bs.smarttouchpro.receiver.AdminReceiver;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private Switch switchAll;
    private Switch switchLock;
    private Switch switchHold;
    /**
     * Holds gesture actions, feature flags, red-dot "viewed" flags and register_name; historyPrefs
     * is a separate private file used only for the once-per-release change-history flag.
     */
    private SharedPreferences prefs;
    private SharedPreferences historyPrefs;
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;
    /**
     * Kept so showOverlayPermissionDialog can tell whether its previous dialog is still on screen,
     * since onResume may call it again each time the user returns.
     */
    private AlertDialog overlayDialog;
    private TextView tvSingleClick, tvDoubleClick, tvLongPress,
    tvSwipeUp, tvSwipeDown, tvSwipeLeft, tvSwipeRight,
    tvSwipeUpHold, tvSwipeDownHold, tvSwipeLeftHold, tvSwipeRightHold;
    private LinearLayout llSwipeUpHold, llSwipeDownHold, llSwipeLeftHold, llSwipeRightHold;
    private ImageView dividerHoldFunction;
    /**
     * Mirrors the "first_run" preference; it stays true until the usage-tips dialog is confirmed,
     * and while true onResume skips the overlay check because the tips dialog makes that check
     * itself.
     */
    private boolean firstRun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        historyPrefs = getSharedPreferences("change_history", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_main);
        // Runs before the support row's visibility is read below, so register_name is present in
        // prefs by then.
        initRegisterName();
        findViewById(R.id.ll_single_click).setOnClickListener(this);
        findViewById(R.id.ll_double_click).setOnClickListener(this);
        findViewById(R.id.ll_long_press).setOnClickListener(this);
        findViewById(R.id.ll_swipe_up).setOnClickListener(this);
        findViewById(R.id.ll_swipe_down).setOnClickListener(this);
        findViewById(R.id.ll_swipe_left).setOnClickListener(this);
        findViewById(R.id.ll_swipe_right).setOnClickListener(this);
        llSwipeUpHold = (LinearLayout) findViewById(R.id.ll_swipe_up_hold);
        llSwipeDownHold = (LinearLayout) findViewById(R.id.ll_swipe_down_hold);
        llSwipeLeftHold = (LinearLayout) findViewById(R.id.ll_swipe_left_hold);
        llSwipeRightHold = (LinearLayout) findViewById(R.id.ll_swipe_right_hold);
        dividerHoldFunction = (ImageView) findViewById(R.id.divider_hold_function);
        llSwipeUpHold.setOnClickListener(this);
        llSwipeDownHold.setOnClickListener(this);
        llSwipeLeftHold.setOnClickListener(this);
        llSwipeRightHold.setOnClickListener(this);
        findViewById(R.id.rl_other_setting).setOnClickListener(this);
        findViewById(R.id.rl_ui_setting).setOnClickListener(this);
        findViewById(R.id.rl_faq).setOnClickListener(this);
        // The support row is visible only while register_name is empty, and that same condition
        // switches the about and change-history dialogs to their longer content.
        findViewById(R.id.rl_support_author).setVisibility(TextUtils.isEmpty(prefs.getString("register_name", "")) ? View.VISIBLE : View.GONE);
        findViewById(R.id.rl_support_author).setOnClickListener(this);
        findViewById(R.id.rl_tips).setOnClickListener(this);
        findViewById(R.id.rl_keep_background).setOnClickListener(this);
        // Each red dot stays visible until its flag is set, which happens the first time the
        // matching row is opened in onClick.
        findViewById(R.id.iv_redpoint_style).setVisibility(prefs.getBoolean("isStyleUIViewed268", false) ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.iv_redpoint).setVisibility(prefs.getBoolean("isLicenceRead", false) ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.iv_redpoint_othersetting).setVisibility(prefs.getBoolean("isOtherSettingViewed268", false) ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.iv_redpoint_keep_background).setVisibility(prefs.getBoolean("isKeepBackgroundSettingViewed", false) ? View.INVISIBLE : View.VISIBLE);

        tvSingleClick = (TextView) findViewById(R.id.tv_single_click);
        tvDoubleClick = (TextView) findViewById(R.id.tv_double_click);
        tvLongPress = (TextView) findViewById(R.id.tv_long_press);
        tvSwipeUp = (TextView) findViewById(R.id.tv_swipe_up);
        tvSwipeDown = (TextView) findViewById(R.id.tv_swipe_down);
        tvSwipeLeft = (TextView) findViewById(R.id.tv_swipe_left);
        tvSwipeRight = (TextView) findViewById(R.id.tv_swipe_right);
        tvSwipeUpHold = (TextView) findViewById(R.id.tv_swipe_up_hold);
        tvSwipeDownHold = (TextView) findViewById(R.id.tv_swipe_down_hold);
        tvSwipeLeftHold = (TextView) findViewById(R.id.tv_swipe_left_hold);
        tvSwipeRightHold = (TextView) findViewById(R.id.tv_swipe_right_hold);

        // Needs the eleven TextViews looked up just above, otherwise refreshActionLabels would
        // dereference null fields.
        refreshActionLabels();

        firstRun = prefs.getBoolean("first_run", true);
        if (firstRun) {
            showUsageTips(false);
        }
        // The flag defaults to true, so the change history appears once and is then written false;
        // a fresh key name would show it again after an update.
        if (historyPrefs.getBoolean("show_change_history_268", true)) {
            showChangeHistory(false);
            SharedPreferences.Editor editor = historyPrefs.edit();
            editor.putBoolean("show_change_history_268", false);
            editor.apply();
        }

        devicePolicyManager = (DevicePolicyManager) getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Both fields are used by the lock switch, onResume and the admin request, and must be set
        // before switchLock is wired up below.
        adminComponent = new ComponentName(this, AdminReceiver.class);

        switchAll = (Switch) findViewById(R.id.sw_all);
        // The listener compares the wanted state with the real service state, so when onResume
        // calls setChecked to mirror the service no dialog opens; a dialog appears only when the
        // switch and the service disagree, because only the system settings screen can change the
        // service.
        switchAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    if (isAccessibilityServiceEnabled(getApplicationContext())) {
                        return;
                    }
                    showAccessibilityDialog(true);
                } else if (isAccessibilityServiceEnabled(getApplicationContext())) {
                    showAccessibilityDialog(false);
                }
            }
        });
        switchLock = (Switch) findViewById(R.id.sw_lock);
        // From SDK 28 on the lock row and its divider are hidden and any admin grant left from
        // before is dropped, so the switch never gets a listener there.
        if (Build.VERSION.SDK_INT >= 28) {
            findViewById(R.id.ll_lock).setVisibility(View.GONE);
            findViewById(R.id.sw_lock_divider).setVisibility(View.GONE);
            if (devicePolicyManager.isAdminActive(adminComponent)) {
                devicePolicyManager.removeActiveAdmin(adminComponent);
            }
        } else {
            // An OnClickListener is used instead of a checked-change listener so that onResume's
            // setChecked(isAdminActive()) does not open the permission dialog.
            switchLock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (switchLock.isChecked()) {
                        showLockPermissionDialog();
                    } else {
                        if (devicePolicyManager.isAdminActive(adminComponent)) {
                            devicePolicyManager.removeActiveAdmin(adminComponent);
                        }
                    }
                }
            });
        }
        switchHold = (Switch) findViewById(R.id.sw_hold);
        // Restored before the checked-change listener is attached below, so this startup value is
        // neither written back nor broadcast.
        switchHold.setChecked(prefs.getBoolean("isHoldFunctionEnabled", false));
        setHoldLayoutVisible(switchHold.isChecked());
        // A Switch toggles its checked state before calling the click listener, so the
        // checked-change listener below has already saved and broadcast the new value by the time
        // this runs; turning on only adds the warning, whose cancel button flips it back.
        switchHold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchHold.isChecked()) {
                    showHoldWarning();
                } else {
                    setHoldLayoutVisible(switchHold.isChecked());
                }
            }
        });
        // Every checked change, whether from the user or from showHoldWarning, is persisted and
        // then broadcast restricted to this package, so the service learns the new value without
        // rereading prefs.
        switchHold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isHoldFunctionEnabled", isChecked);
                editor.apply();
                // Notify the running service about the changed setting
                Intent intent = new Intent("pro_hold_function_change");
                intent.setPackage(getPackageName());
                intent.putExtra("key_changed", "isHoldFunctionEnabled");
                intent.putExtra("key_new_value", isChecked);
                sendBroadcast(intent);
            }
        });
    }

    /**
     * The defaults here must match those passed as cur_action in onClick and
     * showDoubleClickWarning, or a never-changed gesture would show one action and offer another
     * as current.
     */
    private void refreshActionLabels() {
        tvSingleClick.setText(getActionLabel(prefs.getString("key_single_click", "back")));
        tvDoubleClick.setText(getActionLabel(prefs.getString("key_double_click", "none")));
        tvLongPress.setText(getActionLabel(prefs.getString("key_long_press", "move_position")));
        tvSwipeUp.setText(getActionLabel(prefs.getString("key_swipe_up", "lock")));
        tvSwipeDown.setText(getActionLabel(prefs.getString("key_swipe_down", "quick_setting")));
        tvSwipeLeft.setText(getActionLabel(prefs.getString("key_swipe_left", "home")));
        tvSwipeRight.setText(getActionLabel(prefs.getString("key_swipe_right", "app_panel")));
        tvSwipeUpHold.setText(getActionLabel(prefs.getString("key_swipe_up_hold", "none")));
        tvSwipeDownHold.setText(getActionLabel(prefs.getString("key_swipe_down_hold", "none")));
        tvSwipeLeftHold.setText(getActionLabel(prefs.getString("key_swipe_left_hold", "none")));
        tvSwipeRightHold.setText(getActionLabel(prefs.getString("key_swipe_right_hold", "none")));
    }

    /**
     * Shows or hides all four hold-gesture rows together with their divider, using GONE so the
     * hidden rows leave no gap.
     */
    private void setHoldLayoutVisible(boolean isVisible) {
        int visible = isVisible ? View.VISIBLE : View.GONE;
        llSwipeUpHold.setVisibility(visible);
        llSwipeDownHold.setVisibility(visible);
        llSwipeLeftHold.setVisibility(visible);
        llSwipeRightHold.setVisibility(visible);
        dividerHoldFunction.setVisibility(visible);
    }

    /**
     * requestCode is not checked: any RESULT_OK from the pickers (codes 200 to 210) rereads every
     * label, which costs eleven preference reads and needs no per-gesture handling.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        if (resultCode == RESULT_OK) {
            refreshActionLabels();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        prefs = null;
        historyPrefs = null;
        devicePolicyManager = null;
        adminComponent = null;
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_about) {
            showAboutDialog();
            return true;
        } else if (id == R.id.action_latest_version) {
            openCoolapkPage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped on first run because the OK button of the usage tips runs the overlay check
        // then.
        if (!firstRun) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isXiaomi = RomUtils.isMiui();
                if (isXiaomi) {
                    // MIUI needs an additional permission check besides the overlay permission
                    if (!Settings.canDrawOverlays(getApplicationContext()) || !AppOpsChecker.isAutoStartAllowed(this)) {
                        showOverlayPermissionDialog();
                    }
                } else {
                    if (!Settings.canDrawOverlays(getApplicationContext())) {
                        showOverlayPermissionDialog();
                    }
                }
            }
        }
        // Runs on every resume because the user may have changed the service or the device admin
        // in system settings while away.
        switchAll.setChecked(isAccessibilityServiceEnabled(getApplicationContext()));
        switchLock.setChecked(isAdminActive());
    }

    @Override
    public void onClick(View view) {
        // Each gesture row sends ActionPickActivity the title resource, the preference key to
        // write and the current value; the picker is expected to save under "key" and return
        // RESULT_OK, which triggers the label refresh.
        Intent intent = new Intent(this, ActionPickActivity.class);
        switch (view.getId()) {
            case R.id.ll_single_click: {
                intent.putExtra("label_src", R.string.single_click);
                intent.putExtra("key", "key_single_click");
                intent.putExtra("cur_action",
                        prefs.getString("key_single_click", "back"));
                startActivityForResult(intent, 200);
            }
            break;
            case R.id.ll_double_click:
                // Double click goes through a warning first; showDoubleClickWarning builds the
                // same kind of picker intent with request code 201.
                showDoubleClickWarning();
                break;
            case R.id.ll_long_press: {
                intent.putExtra("label_src", R.string.long_press);
                intent.putExtra("key", "key_long_press");
                intent.putExtra("cur_action",
                        prefs.getString("key_long_press", "move_position"));
                startActivityForResult(intent, 202);
            }
            break;
            case R.id.ll_swipe_up: {
                intent.putExtra("label_src", R.string.swipe_up);
                intent.putExtra("key", "key_swipe_up");
                intent.putExtra("cur_action",
                        prefs.getString("key_swipe_up", "lock"));
                startActivityForResult(intent, 203);
            }
            break;
            case R.id.ll_swipe_down: {
                intent.putExtra("label_src", R.string.swipe_down);
                intent.putExtra("key", "key_swipe_down");
                intent.putExtra("cur_action",
                        prefs.getString("key_swipe_down", "quick_setting"));
                startActivityForResult(intent, 204);
            }
            break;
            case R.id.ll_swipe_left: {
                intent.putExtra("label_src", R.string.swipe_left);
                intent.putExtra("key", "key_swipe_left");
                intent.putExtra("cur_action",
                        prefs.getString("key_swipe_left", "home"));
                startActivityForResult(intent, 205);
            }
            break;
            case R.id.ll_swipe_right: {
                intent.putExtra("label_src", R.string.swipe_right);
                intent.putExtra("key", "key_swipe_right");
                intent.putExtra("cur_action",
                        prefs.getString("key_swipe_right", "app_panel"));
                startActivityForResult(intent, 206);
            }
            break;
            case R.id.ll_swipe_up_hold: {
                intent.putExtra("label_src", R.string.swipe_up_hold);
                intent.putExtra("key", "key_swipe_up_hold");
                intent.putExtra("cur_action",
                        prefs.getString("key_swipe_up_hold", "none"));
                startActivityForResult(intent, 207);
            }
            break;
            case R.id.ll_swipe_down_hold: {
                intent.putExtra("label_src", R.string.swipe_down_hold);
                intent.putExtra("key", "key_swipe_down_hold");
                intent.putExtra("cur_action",
                        prefs.getString("key_swipe_down_hold", "none"));
                startActivityForResult(intent, 208);
            }
            break;
            case R.id.ll_swipe_left_hold: {
                intent.putExtra("label_src", R.string.swipe_left_hold);
                intent.putExtra("key", "key_swipe_left_hold");
                intent.putExtra("cur_action",
                        prefs.getString("key_swipe_left_hold", "none"));
                startActivityForResult(intent, 209);
            }
            break;
            case R.id.ll_swipe_right_hold: {
                intent.putExtra("label_src", R.string.swipe_right_hold);
                intent.putExtra("key", "key_swipe_right_hold");
                intent.putExtra("cur_action",
                        prefs.getString("key_swipe_right_hold", "none"));
                startActivityForResult(intent, 210);
            }
            break;
            // Opening one of these screens for the first time sets its viewed flag and hides its
            // red dot immediately, without waiting for onCreate to run again.
            case R.id.rl_other_setting:
                startActivity(new Intent(this, OtherSettingActivity.class));
                if (!prefs.getBoolean("isOtherSettingViewed268", false)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isOtherSettingViewed268", true);
                    editor.apply();
                    findViewById(R.id.iv_redpoint_othersetting).setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.rl_ui_setting:
                startActivity(new Intent(this, UIPositionSettingActivity.class));
                if (!prefs.getBoolean("isStyleUIViewed268", false)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isStyleUIViewed268", true);
                    editor.apply();
                    findViewById(R.id.iv_redpoint_style).setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.rl_faq:
                intent = new Intent(this, FaqActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_support_author:
                startActivity(new Intent(this, LicenceActivity.class));
                if (!prefs.getBoolean("isLicenceRead", false)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isLicenceRead", true);
                    editor.apply();
                    findViewById(R.id.iv_redpoint).setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.rl_tips:
                intent = new Intent(this, TipsActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_keep_background:
                startActivity(new Intent(this, BackgroundSettingActivity.class));
                if (!prefs.getBoolean("isKeepBackgroundSettingViewed", false)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isKeepBackgroundSettingViewed", true);
                    editor.apply();
                    findViewById(R.id.iv_redpoint_keep_background).setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * Maps a stored action string to its display text: app and shortcut entries use their embedded
     * label, e.g. "pkg:Notes-x" gives "Notes", the fixed keywords map to string resources, and any
     * unknown value yields an empty label.
     */
    private String getActionLabel(String action) {
        // App and shortcut actions carry their label between ':' and '-'
        if (action.startsWith("pkg:")) {
            return action.substring(action.indexOf(":") + 1, action.indexOf("-"));
        } else if (action.startsWith("sct:")) {
            return action.substring(action.indexOf(":") + 1, action.indexOf("-"));
        } else if (action.equals("weixin_scan")) {
            return getString(R.string.action_wx_scan);
        } else if (action.equals("alipay_scan")) {
            return getString(R.string.action_alipay_scan);
        } else if (action.equals("alipay_qrcode")) {
            return getString(R.string.action_alipay_qrcode);
        } else if (action.equals("none")) {
            return getString(R.string.action_none);
        } else if (action.equals("lock")) {
            return getString(R.string.action_lock);
        } else if (action.equals("home")) {
            return getString(R.string.action_home);
        } else if (action.equals("back")) {
            return getString(R.string.action_back);
        } else if (action.equals("notification")) {
            return getString(R.string.action_notification);
        } else if (action.equals("quick_setting_system")) {
            return getString(R.string.action_quick_setting_system);
        } else if (action.equals("recents")) {
            return getString(R.string.action_recents);
        } else if (action.equals("screenshot")) {
            return getString(R.string.action_screenshot);
        } else if (action.equals("area_screenshot")) {
            return getString(R.string.qs_area_screenshot);
        } else if (action.equals("move_position")) {
            return getString(R.string.action_move_position);
        } else if (action.equals("last_app")) {
            return getString(R.string.action_last_app);
        } else if (action.equals("quick_setting")) {
            return getString(R.string.action_quick_setting);
        } else if (action.equals("app_panel")) {
            return getString(R.string.action_app_panel);
        } else if (action.equals("temp_hide")) {
            return getString(R.string.action_temp_hide);
        } else if (action.equals("hide")) {
            return getString(R.string.action_hide_desc);
        } else if (action.equals("lock_root")) {
            return getString(R.string.action_lock_root);
        } else if (action.equals("menu_key")) {
            return getString(R.string.action_menu_key);
        } else if (action.equals("close_cur_app")) {
            return getString(R.string.action_close_cur_app);
        }
        return "";
    }

    /**
     * Only opens the accessibility settings screen; the switch is corrected afterwards either by
     * onResume on return or by the cancel button.
     */
    private void showAccessibilityDialog(final boolean isOpen) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(isOpen ? R.string.open_accserv : R.string.close_accserv);
        builder.setTitle(R.string.title);
        builder.setPositiveButton(R.string.goto_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Cancelling puts the switch back to the real service state, undoing the user's
                // toggle.
                switchAll.setChecked(isAccessibilityServiceEnabled(getApplicationContext()));
            }
        });
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Reports true only when the enabled list, filtered to services with generic feedback,
     * contains an entry whose id equals this app's service component string exactly.
     */
    private boolean isAccessibilityServiceEnabled(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.
                getSystemService(Context.ACCESSIBILITY_SERVICE);

        List<AccessibilityServiceInfo> serviceInfos = accessibilityManager.
                getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC);

        for (AccessibilityServiceInfo info : serviceInfos) {
            if (info.getId().equals("com.bs.smarttouchpro/.service.SmartTouchService")) {
                return true;
            }
        }

        return false;
    }

    /**
     * With no register_name the full change history is shown; otherwise only the text before the
     * first blank line, e.g. "A\n\nB" shows "A".
     */
    private void showChangeHistory(boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String registerName = prefs.getString("register_name", "");
        if (TextUtils.isEmpty(registerName)) {
            builder.setMessage(R.string.change_history_content);
        } else {
            String about = getString(R.string.change_history_content);
            builder.setMessage(about.split("\n\n")[0]);
        }
        builder.setTitle(R.string.change_history);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setCancelable(cancelable);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shown non-cancelable on first run so the user must press OK, which is where the first-run
     * state is cleared.
     */
    private void showUsageTips(boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.use_des);
        builder.setTitle(R.string.use_tips);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Checks overlay permission at this point because onResume skipped it while
                // firstRun was true; the flag is cleared both in prefs and in the field so later
                // resumes perform the check.
                if (firstRun) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            !Settings.canDrawOverlays(getApplicationContext())) {
                        showOverlayPermissionDialog();
                    }
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("first_run", false);
                    editor.apply();
                    firstRun = false;
                }
            }
        });
        builder.setCancelable(cancelable);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The message and title depend on whether register_name is set; the positive button reopens
     * the change history as a cancelable dialog.
     */
    private void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String registerName = prefs.getString("register_name", "");
        if (TextUtils.isEmpty(registerName)) {
            builder.setMessage(R.string.about_jian);
            builder.setTitle(R.string.app_name);
        } else {
            String about = getString(R.string.register_to) + prefs.getString("register_name", "")
                    + "\n" + getString(R.string.about_jian);
            builder.setMessage(about);
            builder.setTitle(getString(R.string.app_name) + getString(R.string.paid_version));
        }
        builder.setPositiveButton(R.string.change_history, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showChangeHistory(true);
            }
        });
        builder.setNegativeButton(R.string.copy_email, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                copyEmail();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Copies the email string resource to the clipboard as plain text and confirms with a short
     * toast.
     */
    private void copyEmail() {
        ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData myClip = ClipData.newPlainText("email", getString(R.string.email_info));

        manager.setPrimaryClip(myClip);

        Toast.makeText(this, R.string.email_copied, Toast.LENGTH_SHORT).show();
    }

    private void openCoolapkPage() {
        // Opens the app's web listing with ACTION_VIEW in a new task.
        Uri uri = Uri.parse("http://www.coolapk.com/apk/com.bs.smarttouchpro");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Writes an empty register_name whenever the stored value is missing or empty, so afterwards
     * the key always exists.
     */
    private void initRegisterName() {
        String registerName = prefs.getString("register_name", "");
        if (TextUtils.isEmpty(registerName)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("register_name", "");
            editor.apply();
        }
    }

    /**
     * Non-cancelable, so the picker opens only after OK; cancel leaves the double-click action
     * unchanged.
     */
    private void showDoubleClickWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.double_click_warning);
        builder.setTitle(R.string.title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(MainActivity.this, ActionPickActivity.class);
                intent.putExtra("label_src", R.string.double_click);
                intent.putExtra("key", "key_double_click");
                intent.putExtra("cur_action",
                        prefs.getString("key_double_click", "none"));
                startActivityForResult(intent, 201);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void showOverlayPermissionDialog() {
        // A dialog still open from an earlier resume is kept, so returning doesn't stack another.
        if (overlayDialog != null && overlayDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String text = getString(R.string.drawoverlays_permission_not_granted);
        builder.setMessage(RomUtils.isMiui() ? text + getString(R.string.miui_tips) : text);
        builder.setTitle(R.string.title);
        builder.setPositiveButton(R.string.goto_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Builds a generic settings intent plus, on some ROMs, a vendor permission screen:
                // app details with the vendor editor when RomUtils.isMiui() is true, otherwise the
                // overlay-permission screen with an extra vendor screen when RomUtils.isHuawei()
                // is true.
                Intent intent;
                Intent autoStart = null;
                if (RomUtils.isMiui()) {
                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    autoStart = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    autoStart.setClassName("com.miui.securitycenter",
                            "com.miui.permcenter.permissions.PermissionsEditorActivity");
                    autoStart.putExtra("extra_pkgname", getPackageName());
                } else {
                    intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    if (RomUtils.isHuawei()) {
                        autoStart = new Intent();
                        autoStart.setComponent(new ComponentName("com.huawei.systemmanager",
                                "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
                    }
                }

                // Try the vendor specific screen first, fall back to the generic settings
                try {
                    startActivity(autoStart != null ? autoStart : intent);
                } catch (Exception e) {
                    startActivity(intent);
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Declining closes the activity, since the floating control needs the overlay
                // permission; the dialog returns on the next resume if the permission is still
                // missing.
                finish();
            }
        });

        builder.setCancelable(false);
        overlayDialog = builder.create();
        overlayDialog.show();
    }

    /**
     * The switch is already checked and saved when this appears; OK only reveals the hold rows,
     * while cancel unchecks it, which saves and broadcasts false again through the checked-change
     * listener.
     */
    private void showHoldWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.hold_tips);
        builder.setTitle(R.string.title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switchHold.setChecked(true);
                setHoldLayoutVisible(switchHold.isChecked());
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The hold rows were never made visible for this toggle, so unchecking is enough
                // to restore the screen.
                switchHold.setChecked(false);
            }
        });
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * From SDK 28 on it only says that no permission is needed and unchecks the switch; below 28
     * OK starts the device-admin request when admin is not yet active, and cancel unchecks the
     * switch.
     */
    private void showLockPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (Build.VERSION.SDK_INT >= 28) {
            builder.setMessage(R.string.lock_permission_no_need);
            builder.setTitle(R.string.title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (null != switchLock) {
                        switchLock.setChecked(false);
                    }
                }
            });
        } else {
            builder.setMessage(R.string.lock_permission_notice);
            builder.setTitle(R.string.title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (!devicePolicyManager.isAdminActive(adminComponent)) {
                        requestDeviceAdmin();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    switchLock.setChecked(false);
                }
            });
        }
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private boolean isAdminActive() {
        // Used by onResume so the lock switch always shows the real admin state, including after
        // the system add-admin screen closes.
        return devicePolicyManager.isAdminActive(adminComponent);
    }

    /**
     * Opens the system screen for activating AdminReceiver as device admin with an explanation
     * text; the outcome is not returned here but is picked up by the switch sync in onResume.
     */
    private void requestDeviceAdmin() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                getString(R.string.description));
        startActivity(intent);
    }
}
