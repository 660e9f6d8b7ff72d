/*
 * Edits miscellaneous settings kept in the default shared preferences: a home-behaviour switch, a
 * screenshot-warning switch, four timing sliders, and links to other setting screens. Each change
 * is written with apply() and then announced by a broadcast limited to this package, with one
 * action per kind of setting. onCreate restores every control from the preferences before
 * attaching its listener, so restoring writes nothing and sends nothing. Turning the home switch
 * on needs confirmation in a dialog; cancelling unchecks the switch, which stores false.
 */
package com.bs.smarttouchpro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bs.smarttouchpro.R;

public class OtherSettingActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Default shared preferences, set in onCreate before any control reads or writes them.
     */
    private SharedPreferences preferences;

    /**
     * Labels beside the four sliders, rewritten in onProgressChanged as each value changes.
     */
    private TextView longPressTimeText, tempMoveTimeText, tempHideTimeText, idleAlphaTimeText;

    /**
     * Stores one timing value and sends the shared time-update broadcast. All four sliders go
     * through here, so every step of a drag writes and broadcasts.
     */
    private void saveIntSetting(String key, int val) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, val);
        editor.apply();
        sendTimeSettingUpdate();
    }

    /**
     * Enabling is left to the confirmation dialog, which stores true only on OK. Disabling is
     * stored and broadcast at once.
     */
    private void onHomeSystemWayToggled(boolean isChecked) {
        if (isChecked) {
            showHomeSystemTip();
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("home_use_system_way", false);
            editor.apply();
            sendHomeSystemWayUpdate();
        }
    }

    /**
     * Stores the switch state under the key that onCreate reads (default true) and broadcasts the
     * change.
     */
    private void saveSkipScreenshotWarning(boolean isChecked) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isSkipScreenshotWarningEnabled", isChecked);
        editor.apply();
        sendSkipScreenshotWarningChange();
    }

    private void openAppPanelSettings() {
        Intent appPanelSettingIntent = new Intent(this, AppPanelActivity.class);
        appPanelSettingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(appPanelSettingIntent);
    }

    private void openQuickSettings() {
        Intent quickSettingIntent = new Intent(this, QuickSettingActivity.class);
        quickSettingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(quickSettingIntent);
    }

    /**
     * setPackage limits delivery of each of these broadcasts to this app's own components.
     */
    private void sendHomeSystemWayUpdate() {
        Intent intent = new Intent("pro_home_system_way_update");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void sendSkipScreenshotWarningChange() {
        Intent intent = new Intent("pro_skip_screenshot_warning_function_change");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void sendTimeSettingUpdate() {
        Intent intent = new Intent("pro_time_setting_update");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * The dialog is not cancelable, so the user must pick OK or Cancel. OK stores true and
     * broadcasts. Cancel unchecks the switch, which runs onHomeSystemWayToggled(false), so false
     * is stored and broadcast and the switch and the stored value end up off together.
     */
    private void showHomeSystemTip() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.home_system_tip);
        builder.setTitle(R.string.title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("home_use_system_way", true);
                editor.apply();
                sendHomeSystemWayUpdate();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((Switch) findViewById(R.id.sw_home_system)).setChecked(false);
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Shows the note only; OK just closes it and nothing is stored.
     */
    private void showSkipScreenshotWarning() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.auto_skip_screenshot_warning_note);
        builder.setTitle(R.string.title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Opens ActionPickActivity with a label resource, the preference key to edit and the
            // current action; the current action defaults to "recents" here and to "notification"
            // for the quick-settings row.
            case R.id.ll_app_panel_gesture_again_setting:
                intent = new Intent(this, ActionPickActivity.class);
                intent.putExtra("label_src", R.string.app_panel_trigger_gesture_again);
                intent.putExtra("key", "key_app_panel_gesture_again");
                intent.putExtra("cur_action", preferences.getString("key_app_panel_gesture_again", "recents"));
                startActivity(intent);
                break;

            case R.id.ll_app_panel_setting:
                openAppPanelSettings();
                break;

            case R.id.ll_qs_panel_gesture_again_setting:
                intent = new Intent(this, ActionPickActivity.class);
                intent.putExtra("label_src", R.string.qs_panel_trigger_gesture_again);
                intent.putExtra("key", "key_qs_panel_gesture_again");
                intent.putExtra("cur_action", preferences.getString("key_qs_panel_gesture_again", "notification"));
                startActivity(intent);
                break;

            case R.id.ll_qs_panel_setting:
                openQuickSettings();
                break;

            case R.id.ll_rm_notification:
                Toast toast;
                // From API 26 (O), it opens the notification listener settings and shows a hint
                // toast; if no activity handles that action, a literal message is shown instead.
                // Older versions get a no-need-to-set message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent notificationLsIntent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    try {
                        startActivity(notificationLsIntent);
                        Toast.makeText(this, R.string.handle_notification, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        toast = Toast.makeText(this, "系统不支持该功能", Toast.LENGTH_LONG);
                        toast.show();
                    }

                } else {
                    toast = Toast.makeText(this, R.string.no_need_to_set, Toast.LENGTH_LONG);
                    toast.show();
                }
                break;

            case R.id.ll_tip_skip_screenshot_warning:
                showSkipScreenshotWarning();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_other_setting);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }

        // setChecked runs before the listener is attached, so restoring the saved state neither
        // opens the dialog nor writes back.
        final Switch homeSystemSwitch = (Switch) findViewById(R.id.sw_home_system);
        homeSystemSwitch.setChecked(preferences.getBoolean("home_use_system_way", false));
        homeSystemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onHomeSystemWayToggled(isChecked);
            }
        });

        final Switch skipWarningSwitch = (Switch) findViewById(R.id.sw_skip_screenshot_warning);
        skipWarningSwitch.setChecked(preferences.getBoolean("isSkipScreenshotWarningEnabled", true));
        skipWarningSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSkipScreenshotWarning(isChecked);
            }
        });
        findViewById(R.id.ll_tip_skip_screenshot_warning).setOnClickListener(this);

        findViewById(R.id.ll_rm_notification).setOnClickListener(this);
        findViewById(R.id.ll_app_panel_setting).setOnClickListener(this);
        findViewById(R.id.ll_qs_panel_setting).setOnClickListener(this);
        findViewById(R.id.ll_app_panel_gesture_again_setting).setOnClickListener(this);
        findViewById(R.id.ll_qs_panel_gesture_again_setting).setOnClickListener(this);

        SeekBar longPressTimeSeekBar = (SeekBar) findViewById(R.id.skbar_long_press_time);
        longPressTimeText = (TextView) findViewById(R.id.et_long_press_time);
        // Slider position p maps to p*100+200 ms, so the default 300 ms gives progress 1. The
        // label prints whole seconds, a dot and tenths: 300 gives 0 and 3, shown as "0.3s"; 1200
        // gives "1.2s". Digits below 100 ms are dropped.
        longPressTimeSeekBar.setProgress((preferences.getInt("long_press_time", 300) - 200) / 100);
        longPressTimeText.setText(preferences.getInt("long_press_time", 300) / 1000 + "."
                + (preferences.getInt("long_press_time", 300) % 1000) / 100 + "s");

        SeekBar tempMoveSeek = (SeekBar) findViewById(R.id.skbar_temp_move_time);
        tempMoveTimeText = (TextView) findViewById(R.id.et_temp_move_time);
        // These three sliders store progress+1 seconds, so progress 0 means 1 s. The defaults of
        // 2, 3 and 5 s sit at progress 1, 2 and 4.
        tempMoveSeek.setProgress(preferences.getInt("temp_move_time", 2) - 1);
        tempMoveTimeText.setText(preferences.getInt("temp_move_time", 2) + "s");

        SeekBar tempHideTimeSeek = (SeekBar) findViewById(R.id.skbar_temp_hide_time);
        tempHideTimeText = (TextView) findViewById(R.id.et_temp_hide_time);
        tempHideTimeSeek.setProgress(preferences.getInt("temp_hide_time", 3) - 1);
        tempHideTimeText.setText(preferences.getInt("temp_hide_time", 3) + "s");

        SeekBar idleAlphaTimeSeek = (SeekBar) findViewById(R.id.skbar_idle_alpha_time);
        idleAlphaTimeText = (TextView) findViewById(R.id.et_idle_alpha_time);
        idleAlphaTimeSeek.setProgress(preferences.getInt("idle_alpha_time", 5) - 1);
        idleAlphaTimeText.setText(preferences.getInt("idle_alpha_time", 5) + "s");

        // Listeners are attached last, after every setProgress above, so restoring triggers no
        // onProgressChanged, no save and no broadcast.
        longPressTimeSeekBar.setOnSeekBarChangeListener(this);
        tempMoveSeek.setOnSeekBarChangeListener(this);
        tempHideTimeSeek.setOnSeekBarChangeListener(this);
        idleAlphaTimeSeek.setOnSeekBarChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.skbar_long_press_time:
                // For example, progress 10 stores 1200 ms. The label is then rebuilt from the
                // stored value and shows "1.2s".
                saveIntSetting("long_press_time", progress * 100 + 200);
                longPressTimeText.setText(preferences.getInt("long_press_time", 300) / 1000 + "."
                        + (preferences.getInt("long_press_time", 300) % 1000) / 100 + "s");
                break;

            case R.id.skbar_temp_move_time:
                int tempMoveTime = progress + 1;
                saveIntSetting("temp_move_time", tempMoveTime);
                tempMoveTimeText.setText(tempMoveTime + "s");
                break;

            case R.id.skbar_temp_hide_time:
                int tempHideTime = progress + 1;
                saveIntSetting("temp_hide_time", tempHideTime);
                tempHideTimeText.setText(tempHideTime + "s");
                break;

            case R.id.skbar_idle_alpha_time:
                int idleAlphaTime = progress + 1;
                saveIntSetting("idle_alpha_time", idleAlphaTime);
                idleAlphaTimeText.setText(idleAlphaTime + "s");
                break;

            default:
                break;
        }
    }

    /**
     * Touch tracking needs no work, because values are saved on every change instead.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
