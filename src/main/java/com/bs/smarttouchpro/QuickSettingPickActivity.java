/*
 * Lets the user choose which quick-setting action is stored under a preference key supplied by the
 * caller. onCreate reads the key, the currently assigned action and an optional title resource
 * from the launching intent. It then wires each row to one shared click handler and shows a marker
 * image beside the row that matches the current action. A click writes that row's action string to
 * the default SharedPreferences, broadcasts a change notice limited to this package, returns
 * RESULT_OK and closes. The screenshot and split-screen rows are refused with a toast below API 21
 * and 24 respectively, and the stored value stays unchanged.
 */
package com.bs.smarttouchpro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

public class QuickSettingPickActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {

    /**
     * Default shared preferences, assigned in onCreate; saveSetting depends on onCreate having run
     * first.
     */
    private SharedPreferences prefs;
    /**
     * Preference key to write, taken from the launching intent's "key" extra; every accepted pick
     * overwrites this one key.
     */
    private String settingKey;

    /**
     * Uses commit(), which persists synchronously before returning, so listeners that re-read
     * preferences after the following broadcast see the new value.
     */
    private void saveSetting(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * setPackage limits delivery to receivers inside this app; the intent carries no extras, so
     * receivers must read the new value from preferences.
     */
    private void broadcastSettingChanged() {
        Intent intent = new Intent("pro_action_quick_setting_changed");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Maps the clicked row id to the action string it stores; onCreate compares the same strings
     * against cur_action, so the two lists must stay in step. An accepted pick always runs in the
     * same order: save, broadcast, set RESULT_OK, finish.
     */
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.ll_qs_bluetooth:
                this.saveSetting(this.settingKey, "bluetooth");
                this.broadcastSettingChanged();
                this.setResult(RESULT_OK);
                this.finish();
                break;
            case R.id.ll_qs_closeapp:
                this.saveSetting(this.settingKey, "close_cur_app");
                this.broadcastSettingChanged();
                this.setResult(RESULT_OK);
                this.finish();
                break;
            case R.id.ll_qs_flash_light:
                this.saveSetting(this.settingKey, "flash_light");
                this.broadcastSettingChanged();
                this.setResult(RESULT_OK);
                this.finish();
                break;
            case R.id.ll_qs_menu:
                this.saveSetting(this.settingKey, "menu_key");
                this.broadcastSettingChanged();
                this.setResult(RESULT_OK);
                this.finish();
                break;
            case R.id.ll_qs_mute:
                this.saveSetting(this.settingKey, "mute");
                this.broadcastSettingChanged();
                this.setResult(RESULT_OK);
                this.finish();
                break;
            case R.id.ll_qs_power:
                this.saveSetting(this.settingKey, "power");
                this.broadcastSettingChanged();
                this.setResult(RESULT_OK);
                this.finish();
                break;
            case R.id.ll_qs_rotation:
                this.saveSetting(this.settingKey, "rotation");
                this.broadcastSettingChanged();
                this.setResult(RESULT_OK);
                this.finish();
                break;
            case R.id.ll_qs_screen_always_on:
                this.saveSetting(this.settingKey, "screen_on");
                this.broadcastSettingChanged();
                this.setResult(RESULT_OK);
                this.finish();
                break;
            case R.id.ll_qs_screenshot:
                // Screenshot capture relies on MediaProjection, which needs API 21; on older
                // devices the toast shows and the activity stays open for another choice.
                if (Build.VERSION.SDK_INT < 21) {
                    Toast.makeText(getApplicationContext(), getString(R.string.screenshot_cannot_use), Toast.LENGTH_SHORT).show();
                } else {
                    this.saveSetting(this.settingKey, "screenshot");
                    this.broadcastSettingChanged();
                    this.setResult(RESULT_OK);
                    this.finish();
                }
                break;
            case R.id.ll_qs_splitscreen:
                // Split screen needs API 24; on API 23, for example, the toast shows, nothing is
                // saved and no result is set.
                if (Build.VERSION.SDK_INT < 24) {
                    Toast.makeText(getApplicationContext(), getString(R.string.splitscreen_cannot_use), Toast.LENGTH_SHORT).show();
                } else {
                    this.saveSetting(this.settingKey, "splitscreen");
                    this.broadcastSettingChanged();
                    this.setResult(RESULT_OK);
                    this.finish();
                }
                break;
            case R.id.ll_qs_volume:
                this.saveSetting(this.settingKey, "volume");
                this.broadcastSettingChanged();
                this.setResult(RESULT_OK);
                this.finish();
                break;
            case R.id.ll_qs_wifi:
                this.saveSetting(this.settingKey, "wifi");
                this.broadcastSettingChanged();
                this.setResult(RESULT_OK);
                this.finish();
            default:
                return;
        }

    }

    /**
     * Needs the "key" and "cur_action" extras, and cur_action must be non-null because equals is
     * called on it. The title comes from the optional "label_src" string resource id and falls
     * back to R.string.quick_setting.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.setContentView(R.layout.activity_quick_setting_pick);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = this.getIntent();
        this.setTitle(this.getResources().getString(intent.getIntExtra("label_src", R.string.quick_setting)));
        this.settingKey = intent.getStringExtra("key");
        String curAction = intent.getStringExtra("cur_action");
        // For each row, attach the shared click handler, then reveal its marker only if its action
        // equals cur_action; the action strings are all distinct, so at most one marker shows.
        this.findViewById(R.id.ll_qs_wifi).setOnClickListener(this);
        if(curAction.equals("wifi")) {
            this.findViewById(R.id.iv_qs_wifi).setVisibility(View.VISIBLE);
        }

        this.findViewById(R.id.ll_qs_bluetooth).setOnClickListener(this);
        if(curAction.equals("bluetooth")) {
            this.findViewById(R.id.iv_qs_bluetooth).setVisibility(View.VISIBLE);
        }

        this.findViewById(R.id.ll_qs_mute).setOnClickListener(this);
        if(curAction.equals("mute")) {
            this.findViewById(R.id.iv_qs_mute).setVisibility(View.VISIBLE);
        }

        this.findViewById(R.id.ll_qs_volume).setOnClickListener(this);
        if(curAction.equals("volume")) {
            this.findViewById(R.id.iv_qs_volume).setVisibility(View.VISIBLE);
        }

        this.findViewById(R.id.ll_qs_rotation).setOnClickListener(this);
        if(curAction.equals("rotation")) {
            this.findViewById(R.id.iv_qs_rotation).setVisibility(View.VISIBLE);
        }

        this.findViewById(R.id.ll_qs_screen_always_on).setOnClickListener(this);
        if(curAction.equals("screen_on")) {
            this.findViewById(R.id.iv_qs_screen_always_on).setVisibility(View.VISIBLE);
        }

        this.findViewById(R.id.ll_qs_power).setOnClickListener(this);
        if(curAction.equals("power")) {
            this.findViewById(R.id.iv_qs_power).setVisibility(View.VISIBLE);
        }

        this.findViewById(R.id.ll_qs_flash_light).setOnClickListener(this);
        if(curAction.equals("flash_light")) {
            this.findViewById(R.id.iv_qs_flash_light).setVisibility(View.VISIBLE);
        }

        this.findViewById(R.id.ll_qs_screenshot).setOnClickListener(this);
        if(curAction.equals("screenshot")) {
            this.findViewById(R.id.iv_qs_screenshot).setVisibility(View.VISIBLE);
        }

        this.findViewById(R.id.ll_qs_splitscreen).setOnClickListener(this);
        if(curAction.equals("splitscreen")) {
            this.findViewById(R.id.iv_qs_splitscreen).setVisibility(View.VISIBLE);
        }

        this.findViewById(R.id.ll_qs_menu).setOnClickListener(this);
        if(curAction.equals("menu_key")) {
            this.findViewById(R.id.iv_qs_menu).setVisibility(View.VISIBLE);
        }

        this.findViewById(R.id.ll_qs_closeapp).setOnClickListener(this);
        if(curAction.equals("close_cur_app")) {
            this.findViewById(R.id.iv_qs_closeapp).setVisibility(View.VISIBLE);
        }

    }

    /**
     * The up arrow (android.R.id.home) finishes without setting a result, so the caller gets
     * RESULT_CANCELED and nothing is saved; other items go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
