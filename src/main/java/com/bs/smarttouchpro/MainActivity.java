/*
 * Main settings screen of the app, which maps seven touch gestures (single click, double click,
 * long press, four swipes) to actions stored as strings in the default SharedPreferences and keeps
 * two switches in step with system state. Tapping a gesture row opens ActionPickActivity with that
 * gesture's preference key and current value, and an OK result triggers refreshActionLabels to
 * re-read every key. The accessibility-service switch and the device-admin lock switch are
 * re-synced from the system on every onResume. One-time dialogs (first-run tips, change history)
 * are gated by boolean preference flags. Once first run is over, each resume also asks for the
 * overlay permission until it is granted.
 */
package com.bs.smarttouchpro;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.admin.DevicePolicyManager;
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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import com.bs.smarttouchpro.activity.ActionPickActivity;
import com.bs.smarttouchpro.activity.FaqActivity;
import com.bs.smarttouchpro.receiver.AdminReceiver;

public class MainActivity extends AppCompatActivity implements
        View.OnClickListener {

    /**
     * Default shared preferences, assigned first in onCreate; every gesture key, the first-run
     * flag and the change-history flag are read and written through it.
     */
    private SharedPreferences prefs;
    /**
     * Mirrors the "first_run" preference; stays true until the first-run dialog's OK is pressed,
     * and while true onResume skips the overlay-permission check.
     */
    private boolean firstRun;
    /**
     * Reflects whether the accessibility service is enabled; its listener only opens a dialog when
     * the new checked state differs from the real service state.
     */
    private Switch allSwitch;
    /**
     * Reflects whether this app's device admin is active; it uses a click listener, so
     * programmatic setChecked calls in onResume never open the permission dialog.
     */
    private Switch lockSwitch;
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;
    /**
     * Kept so showOverlayPermissionDialog can tell whether its dialog is already on screen and
     * avoid opening a second one on a later resume.
     */
    private AlertDialog overlayDialog;

    /**
     * Labels beside each gesture row, filled by refreshActionLabels from the stored action
     * strings.
     */
    private TextView singleClickText;
    private TextView doubleClickText;
    private TextView longPressText;
    private TextView swipeUpText;
    private TextView swipeDownText;
    private TextView swipeLeftText;
    private TextView swipeRightText;

    /**
     * Turns a stored action string into display text; unrecognised values return an empty string.
     * For "pkg:" and "sct:" values the text between the first ':' and the first '-' is used, so
     * the value must hold a '-' after the prefix, e.g. "pkg:Notes-rest" yields "Notes".
     */
    private String getActionLabel(String action) {
        String label = "";
        if (action.startsWith("pkg:")) {
            int start = action.indexOf(":");
            int end = action.indexOf("-");
            label = action.substring(start + 1, end);
        } else if (action.startsWith("sct:")) {
            int start = action.indexOf(":");
            int end = action.indexOf("-");
            label = action.substring(start + 1, end);
        } else if (action.equals("none")) {
            label = getString(R.string.action_none);
        } else if (action.equals("lock")) {
            label = getString(R.string.action_lock);
        } else if (action.equals("home")) {
            label = getString(R.string.action_home);
        } else if (action.equals("back")) {
            label = getString(R.string.action_back);
        } else if (action.equals("notification")) {
            label = getString(R.string.action_notification);
        } else if (action.equals("recents")) {
            label = getString(R.string.action_recents);
        } else if (action.equals("screenshot")) {
            label = getString(R.string.action_screenshot);
        } else if (action.equals("move_position")) {
            label = getString(R.string.action_move_position);
        } else if (action.equals("last_app")) {
            label = getString(R.string.action_last_app);
        } else if (action.equals("quick_setting")) {
            label = getString(R.string.action_quick_setting);
        } else if (action.equals("app_panel")) {
            label = getString(R.string.action_app_panel);
        } else if (action.equals("hide")) {
            label = getString(R.string.action_hide_desc);
        } else if (action.equals("lock_root")) {
            label = getString(R.string.action_lock_root);
        } else if (action.equals("menu_key")) {
            label = getString(R.string.action_menu_key);
        } else if (action.equals("close_cur_app")) {
            label = getString(R.string.action_close_cur_app);
        }
        return label;
    }

    /**
     * Asks AccessibilityManager for enabled services with generic feedback and looks for this
     * app's service id; a service registered under another id or feedback type is reported as
     * disabled.
     */
    private boolean isAccessibilityServiceEnabled(Context context) {
        AccessibilityManager am = (AccessibilityManager) context
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> enabledServices = am
                .getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC);
        for (AccessibilityServiceInfo service : enabledServices) {
            // The id compared here is the component name in package/.relative-class form, so
            // renaming or moving the service class breaks the match.
            if (service.getId().equals(
                    "com.bs.smarttouchpro/.service.SmartTouchService")) {
                return true;
            }
        }
        return false;
    }

    /**
     * onSwitch picks the message: true asks the user to turn the service on, false to turn it off;
     * both buttons or the settings screen are the only ways out because the dialog can't be
     * cancelled.
     */
    private void showAccessibilityDialog(final boolean onSwitch) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(onSwitch ? R.string.open_accserv
                : R.string.close_accserv).setTitle(R.string.title);
        builder.setPositiveButton(R.string.goto_setting,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        MainActivity.this.startActivity(intent);
                    }
                });
        // Cancel puts the switch back to the real service state, undoing the user's toggle, since
        // nothing was changed in settings.
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        allSwitch
                                .setChecked(isAccessibilityServiceEnabled(getApplicationContext()));
                    }
                });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * needCancel controls whether back or an outside tap can dismiss the dialog; onCreate passes
     * false so the user must press OK.
     */
    private void showFirstRunDialog(boolean needCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.use_des)
                .setTitle(R.string.use_tips);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The guard makes the OK side effects run once even if the dialog is shown
                        // again later.
                        if (firstRun) {
                            // On Android 6.0 and later, overlays need a runtime grant; the prompt
                            // is raised here because onResume skipped it while firstRun was true.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApplicationContext())) {
                                showOverlayPermissionDialog();
                            }
                            // commit writes synchronously, so the flag is stored before the next
                            // onCreate reads it.
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putBoolean("first_run", false);
                            edit.commit();
                            firstRun = false;
                        }
                    }
                });
        builder.setCancelable(needCancel);
        builder.create().show();
    }

    /**
     * Positive button just dismisses; the negative button opens the external web page in a new
     * task.
     */
    private void showChangeHistoryDialog(boolean needCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.change_history_content)
                .setTitle(R.string.change_history);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });
        builder.setNegativeButton(R.string.more_history,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Uri uri = Uri.parse("http://www.studio.example/");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
        builder.setCancelable(needCancel);
        builder.create().show();
    }

    /**
     * Each default here must match the default passed as "cur_action" in onClick and the warning
     * dialogs, or the label and the picker would disagree for unset keys, e.g. an unset single
     * click shows the "back" label and the picker receives "back".
     */
    private void refreshActionLabels() {
        String singleClick = prefs.getString("key_single_click", "back");
        singleClickText.setText(getActionLabel(singleClick));
        String doubleClick = prefs.getString("key_double_click", "none");
        doubleClickText.setText(getActionLabel(doubleClick));
        String longPress = prefs.getString("key_long_press", "move_position");
        longPressText.setText(getActionLabel(longPress));
        String swipeUp = prefs.getString("key_swipe_up", "lock");
        swipeUpText.setText(getActionLabel(swipeUp));
        String swipeDown = prefs.getString("key_swipe_down", "notification");
        swipeDownText.setText(getActionLabel(swipeDown));
        String swipeLeft = prefs.getString("key_swipe_left", "home");
        swipeLeftText.setText(getActionLabel(swipeLeft));
        String swipeRight = prefs.getString("key_swipe_right", "recents");
        swipeRightText.setText(getActionLabel(swipeRight));
    }

    /**
     * Reads devicePolicyManager and adminComponent, which are only set in onCreate, so this must
     * not run before then.
     */
    private boolean isAdminActive() {
        return devicePolicyManager.isAdminActive(adminComponent);
    }

    /**
     * Launches the system screen that asks the user to activate AdminReceiver as device admin,
     * with an explanation string; the outcome is picked up by isAdminActive in onResume.
     */
    private void requestDeviceAdmin() {
        Intent i = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        i.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        i.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                getString(R.string.description));
        startActivity(i);
    }

    /**
     * Opens the app's download page in a browser via an ACTION_VIEW intent in a new task.
     */
    private void openDownloadPage() {
        Uri uri = Uri.parse("http://www.coolapk.com/apk/com.bs.smarttouchpro");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Points the user to the per-package overlay settings screen for this app.
     */
    private void showOverlayPermissionDialog() {
        // A dialog still open from an earlier resume is kept, so returning doesn't stack another.
        if (overlayDialog != null && overlayDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.drawoverlays_permission_not_granted).setTitle(R.string.title);
        builder.setPositiveButton(R.string.goto_setting,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        MainActivity.this.startActivity(intent);
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Declining closes the activity, so the main screen can't be used without
                        // the overlay grant; the next launch asks again.
                        finish();
                    }
                });
        // Non-cancellable so the only ways out are granting in settings or leaving via finish.
        builder.setCancelable(false);
        overlayDialog = builder.create();
        overlayDialog.show();
    }

    /**
     * About dialog whose buttons chain to the change-history dialog (cancellable this time) or
     * copy the contact email.
     */
    private void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.about_jian).setTitle(R.string.app_name);
        builder.setPositiveButton(R.string.change_history,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        showChangeHistoryDialog(true);
                    }
                });
        builder.setNegativeButton(R.string.copy_email,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        copyEmailToClipboard();
                    }
                });
        builder.create().show();
    }

    /**
     * Shows a notice before the double-click picker; only OK continues to ActionPickActivity with
     * request code 201.
     */
    private void showDoubleClickWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.double_click_warning).setTitle(R.string.title);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Intent intent = new Intent(MainActivity.this, ActionPickActivity.class);
                        intent.putExtra("label_src", R.string.double_click);
                        intent.putExtra("key", "key_double_click");
                        String doubleClickDefault = prefs.getString("key_double_click", "none");
                        intent.putExtra("cur_action", doubleClickDefault);
                        // Request codes 200–206 are one per gesture, but onActivityResult ignores
                        // them and refreshes every label.
                        startActivityForResult(intent, 201);
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Same flow as the double-click notice, for long press with request code 202 and default
     * "move_position".
     */
    private void showLongPressWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.long_press_set_notice).setTitle(R.string.title);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Intent intent = new Intent(MainActivity.this, ActionPickActivity.class);
                        intent.putExtra("label_src", R.string.long_press);
                        intent.putExtra("key", "key_long_press");
                        String longPressDefault = prefs.getString("key_long_press", "move_position");
                        intent.putExtra("cur_action", longPressDefault);
                        startActivityForResult(intent, 202);
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Copies the email string resource to the clipboard and confirms with a short toast.
     */
    private void copyEmailToClipboard() {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(getString(R.string.email_info));
        Toast.makeText(this, R.string.email_copied, Toast.LENGTH_SHORT).show();
    }

    /**
     * OK requests device admin only when it isn't already active; Cancel unchecks the switch
     * because no permission was granted.
     */
    private void showLockPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.lock_permission_notice).setTitle(R.string.title);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Dismissed before launching the admin screen so the dialog isn't left
                        // behind on return.
                        dialog.dismiss();
                        if (!devicePolicyManager.isAdminActive(adminComponent)) {
                            requestDeviceAdmin();
                        }
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // If the user later backs out of the system admin screen instead, onResume
                        // resets the switch from isAdminActive.
                        lockSwitch.setChecked(false);
                    }
                });
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request returning RESULT_OK refreshes all seven labels; a cancelled pick leaves them
        // as they are.
        if (resultCode == RESULT_OK) {
            // someone change their actions.
            refreshActionLabels();
        }
    }

    @Override
    public void onClick(View v) {
        // One intent is built up front and only filled and started by the gesture cases; other
        // cases ignore it.
        Intent intent = new Intent(MainActivity.this, ActionPickActivity.class);
        switch (v.getId()) {
            // Each gesture case passes the label resource, the preference key the picker should
            // write, and the current value with the same default as refreshActionLabels.
            case R.id.ll_ui_setting:
                startActivity(new Intent(MainActivity.this,
                        UIPositionSettingActivity.class));
                break;
            case R.id.ll_single_click:
                intent.putExtra("label_src", R.string.single_click);
                intent.putExtra("key", "key_single_click");
                String singleDefault = prefs.getString("key_single_click", "back");
                intent.putExtra("cur_action", singleDefault);
                startActivityForResult(intent, 200);
                break;
            case R.id.ll_double_click:
                // Double click and long press go through a warning dialog first, which launches
                // the picker itself.
                showDoubleClickWarning();
                break;
            case R.id.ll_long_press:
                showLongPressWarning();
                break;
            case R.id.ll_swipe_up:
                intent.putExtra("label_src", R.string.swipe_up);
                intent.putExtra("key", "key_swipe_up");
                String swipeUpDefault = prefs.getString("key_swipe_up", "lock");
                intent.putExtra("cur_action", swipeUpDefault);
                startActivityForResult(intent, 203);
                break;
            case R.id.ll_swipe_down:
                intent.putExtra("label_src", R.string.swipe_down);
                intent.putExtra("key", "key_swipe_down");
                String swipeDownDefault = prefs.getString("key_swipe_down", "notification");
                intent.putExtra("cur_action", swipeDownDefault);
                startActivityForResult(intent, 204);
                break;
            case R.id.ll_swipe_left:
                intent.putExtra("label_src", R.string.swipe_left);
                intent.putExtra("key", "key_swipe_left");
                String swipeLeftDefault = prefs.getString("key_swipe_left", "home");
                intent.putExtra("cur_action", swipeLeftDefault);
                startActivityForResult(intent, 205);
                break;
            case R.id.ll_swipe_right:
                intent.putExtra("label_src", R.string.swipe_right);
                intent.putExtra("key", "key_swipe_right");
                String swipeRightDefault = prefs.getString("key_swipe_right", "recents");
                intent.putExtra("cur_action", swipeRightDefault);
                startActivityForResult(intent, 206);
                break;
            case R.id.ll_support_author:
                startActivity(new Intent(this, LicenceActivity.class));
                break;
            case R.id.ll_faq:
                startActivity(new Intent(this, FaqActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs must be set before refreshActionLabels and the first-run check below, which both
        // read it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_main);

        findViewById(R.id.ll_single_click).setOnClickListener(this);
        findViewById(R.id.ll_double_click).setOnClickListener(this);
        findViewById(R.id.ll_long_press).setOnClickListener(this);
        findViewById(R.id.ll_swipe_up).setOnClickListener(this);
        findViewById(R.id.ll_swipe_down).setOnClickListener(this);
        findViewById(R.id.ll_swipe_left).setOnClickListener(this);
        findViewById(R.id.ll_swipe_right).setOnClickListener(this);
        findViewById(R.id.ll_ui_setting).setOnClickListener(this);
        findViewById(R.id.ll_faq).setOnClickListener(this);
        findViewById(R.id.ll_support_author).setOnClickListener(this);

        singleClickText = (TextView) findViewById(R.id.tv_single_click);
        doubleClickText = (TextView) findViewById(R.id.tv_double_click);
        longPressText = (TextView) findViewById(R.id.tv_long_press);
        swipeUpText = (TextView) findViewById(R.id.tv_swipe_up);
        swipeDownText = (TextView) findViewById(R.id.tv_swipe_down);
        swipeLeftText = (TextView) findViewById(R.id.tv_swipe_left);
        swipeRightText = (TextView) findViewById(R.id.tv_swipe_right);

        // Must follow the findViewById calls above, since it writes into the seven TextViews.
        refreshActionLabels();

        // A missing flag counts as a first run, so a fresh install shows the tips dialog.
        firstRun = prefs.getBoolean("first_run", true);
        if (firstRun) {
            showFirstRunDialog(false);
        }

        // show change history.
        boolean bShowChangeHistoryRemark = prefs.getBoolean("show_change_history_225", true);
        // On a fresh install this flag also defaults to true, so this dialog is created after, and
        // shows over, the first-run dialog.
        if (bShowChangeHistoryRemark) {
            showChangeHistoryDialog(false);

            // The flag is cleared as soon as the dialog is shown, not when it is closed, so it
            // appears at most once for this flag key.
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("show_change_history_225", false);
            edit.commit();
        }

        // Both admin fields are set here, before onResume calls isAdminActive.
        devicePolicyManager = (DevicePolicyManager) getApplicationContext()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, AdminReceiver.class);

        allSwitch = (Switch) findViewById(R.id.sw_all);
        // Because the listener compares against the real service state, the setChecked call in
        // onResume matches that state and opens no dialog; only a user toggle that disagrees does.
        allSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    if (!isAccessibilityServiceEnabled(getApplicationContext())) {
                        showAccessibilityDialog(true);
                    }
                } else {
                    if (isAccessibilityServiceEnabled(getApplicationContext())) {
                        showAccessibilityDialog(false);
                    }
                }
            }
        });
        lockSwitch = (Switch) findViewById(R.id.sw_lock);
        // Turning on asks for device admin through a dialog; turning off removes the admin right
        // away if it is active.
        lockSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lockSwitch.isChecked()) {
                    showLockPermissionDialog();
                } else {
                    if (devicePolicyManager.isAdminActive(adminComponent)) {
                        devicePolicyManager.removeActiveAdmin(adminComponent);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Clearing these references means any callback that runs after onDestroy would hit null
        // fields.
        prefs = null;
        devicePolicyManager = null;
        adminComponent = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; anything else goes to the superclass.
        if (item.getItemId() == R.id.action_about) {
            showAboutDialog();
        } else if (item.getItemId() == R.id.action_latest_version) {
            openDownloadPage();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped on the first run; the first-run OK handler raises the overlay prompt instead, so
        // two prompts aren't shown at once.
        if (!firstRun) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApplicationContext())) {
                showOverlayPermissionDialog();
            }
        }

        // Re-read on every resume so the switches catch changes made in system settings while the
        // app was in the background.
        allSwitch
                .setChecked(isAccessibilityServiceEnabled(getApplicationContext()));
        lockSwitch.setChecked(isAdminActive());
    }
}
