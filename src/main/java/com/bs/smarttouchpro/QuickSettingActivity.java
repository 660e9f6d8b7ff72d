/*
 * Lets the user choose which setting fills each of eight quick-setting slots, each stored as a
 * string under keys "key_qs1" to "key_qs8" in the default SharedPreferences with its own default.
 * refreshQuickSettings reads all eight keys and maps each value to a label and an icon resource
 * through two parallel lookups. Tapping a slot opens QuickSettingPickActivity with the slot's
 * title, its preference key and its current value. An OK result re-reads all eight slots, and the
 * up arrow closes the screen.
 */
package com.bs.smarttouchpro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class QuickSettingActivity extends AppCompatActivity implements
        View.OnClickListener {
    /**
     * Default shared preferences, assigned in onCreate before refreshQuickSettings reads the slot
     * keys.
     */
    private SharedPreferences prefs;

    /**
     * Label and icon pairs for slots 1 to 8, bound in onCreate and updated by
     * refreshQuickSettings.
     */
    private TextView qs1Label;
    private ImageView qs1Icon;
    private TextView qs2Label;
    private ImageView qs2Icon;
    private TextView qs3Label;
    private ImageView qs3Icon;
    private TextView qs4Label;
    private ImageView qs4Icon;
    private TextView qs5Label;
    private ImageView qs5Icon;
    private TextView qs6Label;
    private ImageView qs6Icon;
    private TextView qs7Label;
    private ImageView qs7Icon;
    private TextView qs8Label;
    private ImageView qs8Icon;

    /**
     * Maps a stored setting value to its label string resource; returns 0 when the value matches
     * no branch. The menu_key and close_cur_app entries reuse the main screen's action strings.
     */
    private int getLabelResId(String setting) {
        int labelResId = 0;
        if (setting.equals("wifi")) {
            labelResId = R.string.qs_wifi;
        } else if (setting.equals("bluetooth")) {
            labelResId = R.string.qs_bluetooth;
        } else if (setting.equals("mute")) {
            labelResId = R.string.qs_mute;
        } else if (setting.equals("volume")) {
            labelResId = R.string.qs_volume;
        } else if (setting.equals("rotation")) {
            labelResId = R.string.qs_rotation;
        } else if (setting.equals("screen_on")) {
            labelResId = R.string.qs_screen_always_on;
        } else if (setting.equals("power")) {
            labelResId = R.string.qs_power;
        } else if (setting.equals("flash_light")) {
            labelResId = R.string.qs_flash_light;
        } else if (setting.equals("screenshot")) {
            labelResId = R.string.qs_screenshot;
        } else if (setting.equals("splitscreen")) {
            labelResId = R.string.qs_splitscreen;
        } else if (setting.equals("menu_key")) {
            labelResId = R.string.action_menu_key;
        } else if (setting.equals("close_cur_app")) {
            labelResId = R.string.action_close_cur_app;
        }
        // getIconResId must list the same setting values, or a slot could show a label with no
        // matching icon.
        return labelResId;
    }

    /**
     * Maps a setting value to a fixed drawable, the "on" or normal variant, whatever the device's
     * current state; returns 0 for unknown values.
     */
    private int getIconResId(String setting) {
        int iconResId = 0;
        if (setting.equals("wifi")) {
            iconResId = R.drawable.ic_qs_wifi_on;
        } else if (setting.equals("bluetooth")) {
            iconResId = R.drawable.ic_qs_bluetooth_on;
        } else if (setting.equals("mute")) {
            iconResId = R.drawable.ic_qs_ringmode_normal;
        } else if (setting.equals("volume")) {
            iconResId = R.drawable.ic_qs_volume;
        } else if (setting.equals("rotation")) {
            iconResId = R.drawable.ic_qs_rotation_on;
        } else if (setting.equals("screen_on")) {
            iconResId = R.drawable.ic_qs_screen_always_on;
        } else if (setting.equals("power")) {
            iconResId = R.drawable.ic_qs_power;
        } else if (setting.equals("flash_light")) {
            iconResId = R.drawable.ic_qs_flashlight_on;
        } else if (setting.equals("screenshot")) {
            iconResId = R.drawable.ic_qs_screenshot;
        } else if (setting.equals("splitscreen")) {
            iconResId = R.drawable.ic_qs_splitscreen;
        } else if (setting.equals("menu_key")) {
            iconResId = R.drawable.ic_qs_menu;
        } else if (setting.equals("close_cur_app")) {
            iconResId = R.drawable.ic_qs_close;
        }
        return iconResId;
    }

    /**
     * Each default must match the one passed as "cur_action" in onClick for the same slot, e.g. an
     * unset slot 1 shows "power" here and the picker also receives "power".
     */
    private void refreshQuickSettings() {
        String qs1 = prefs.getString("key_qs1", "power");
        qs1Label.setText(getLabelResId(qs1));
        qs1Icon.setImageResource(getIconResId(qs1));

        String qs2 = prefs.getString("key_qs2", "volume");
        qs2Label.setText(getLabelResId(qs2));
        qs2Icon.setImageResource(getIconResId(qs2));

        String qs3 = prefs.getString("key_qs3", "mute");
        qs3Label.setText(getLabelResId(qs3));
        qs3Icon.setImageResource(getIconResId(qs3));

        String qs4 = prefs.getString("key_qs4", "wifi");
        qs4Label.setText(getLabelResId(qs4));
        qs4Icon.setImageResource(getIconResId(qs4));

        String qs5 = prefs.getString("key_qs5", "bluetooth");
        qs5Label.setText(getLabelResId(qs5));
        qs5Icon.setImageResource(getIconResId(qs5));

        String qs6 = prefs.getString("key_qs6", "rotation");
        qs6Label.setText(getLabelResId(qs6));
        qs6Icon.setImageResource(getIconResId(qs6));

        String qs7 = prefs.getString("key_qs7", "screenshot");
        qs7Label.setText(getLabelResId(qs7));
        qs7Icon.setImageResource(getIconResId(qs7));

        String qs8 = prefs.getString("key_qs8", "flash_light");
        qs8Label.setText(getLabelResId(qs8));
        qs8Icon.setImageResource(getIconResId(qs8));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any picker result of RESULT_OK refreshes all eight slots; cancelling leaves them as they
        // are, and request codes 401–408 are not checked.
        if (resultCode == RESULT_OK) {
            refreshQuickSettings();
        }
    }

    @Override
    public void onClick(View v) {
        // One intent is prepared for all slots; each case adds the slot title, the key the picker
        // should write, and the current value, then starts it with its own request code.
        Intent intent = new Intent(QuickSettingActivity.this,
                QuickSettingPickActivity.class);
        switch (v.getId()) {
            case R.id.ll_quick1:
                intent.putExtra("label_src", R.string.qs_1);
                intent.putExtra("key", "key_qs1");
                String qs1Default = prefs.getString("key_qs1", "power");
                intent.putExtra("cur_action", qs1Default);
                startActivityForResult(intent, 401);
                break;
            case R.id.ll_quick2:
                intent.putExtra("label_src", R.string.qs_2);
                intent.putExtra("key", "key_qs2");
                String qs2Default = prefs.getString("key_qs2", "volume");
                intent.putExtra("cur_action", qs2Default);
                startActivityForResult(intent, 402);
                break;
            case R.id.ll_quick3:
                intent.putExtra("label_src", R.string.qs_3);
                intent.putExtra("key", "key_qs3");
                String qs3Default = prefs.getString("key_qs3", "mute");
                intent.putExtra("cur_action", qs3Default);
                startActivityForResult(intent, 403);
                break;
            case R.id.ll_quick4:
                intent.putExtra("label_src", R.string.qs_4);
                intent.putExtra("key", "key_qs4");
                String qs4Default = prefs.getString("key_qs4", "wifi");
                intent.putExtra("cur_action", qs4Default);
                startActivityForResult(intent, 404);
                break;
            case R.id.ll_quick5:
                intent.putExtra("label_src", R.string.qs_5);
                intent.putExtra("key", "key_qs5");
                String qs5Default = prefs.getString("key_qs5", "bluetooth");
                intent.putExtra("cur_action", qs5Default);
                startActivityForResult(intent, 405);
                break;
            case R.id.ll_quick6:
                intent.putExtra("label_src", R.string.qs_6);
                intent.putExtra("key", "key_qs6");
                String qs6Default = prefs.getString("key_qs6", "rotation");
                intent.putExtra("cur_action", qs6Default);
                startActivityForResult(intent, 406);
                break;
            case R.id.ll_quick7:
                intent.putExtra("label_src", R.string.qs_7);
                intent.putExtra("key", "key_qs7");
                String qs7Default = prefs.getString("key_qs7", "screenshot");
                intent.putExtra("cur_action", qs7Default);
                startActivityForResult(intent, 407);
                break;
            case R.id.ll_quick8:
                intent.putExtra("label_src", R.string.qs_8);
                intent.putExtra("key", "key_qs8");
                String qs8Default = prefs.getString("key_qs8", "flash_light");
                intent.putExtra("cur_action", qs8Default);
                startActivityForResult(intent, 408);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_quick_setting);

        // Shows the up arrow, handled in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each slot row gets this activity as click listener, and its label and icon views are
        // kept for refreshQuickSettings.
        findViewById(R.id.ll_quick1).setOnClickListener(this);
        qs1Label = (TextView) findViewById(R.id.tv_quick1);
        qs1Icon = (ImageView) findViewById(R.id.iv_qs1);

        findViewById(R.id.ll_quick2).setOnClickListener(this);
        qs2Label = (TextView) findViewById(R.id.tv_quick2);
        qs2Icon = (ImageView) findViewById(R.id.iv_qs2);

        findViewById(R.id.ll_quick3).setOnClickListener(this);
        qs3Label = (TextView) findViewById(R.id.tv_quick3);
        qs3Icon = (ImageView) findViewById(R.id.iv_qs3);

        findViewById(R.id.ll_quick4).setOnClickListener(this);
        qs4Label = (TextView) findViewById(R.id.tv_quick4);
        qs4Icon = (ImageView) findViewById(R.id.iv_qs4);

        findViewById(R.id.ll_quick5).setOnClickListener(this);
        qs5Label = (TextView) findViewById(R.id.tv_quick5);
        qs5Icon = (ImageView) findViewById(R.id.iv_qs5);

        findViewById(R.id.ll_quick6).setOnClickListener(this);
        qs6Label = (TextView) findViewById(R.id.tv_quick6);
        qs6Icon = (ImageView) findViewById(R.id.iv_qs6);

        findViewById(R.id.ll_quick7).setOnClickListener(this);
        qs7Label = (TextView) findViewById(R.id.tv_quick7);
        qs7Icon = (ImageView) findViewById(R.id.iv_qs7);

        findViewById(R.id.ll_quick8).setOnClickListener(this);
        qs8Label = (TextView) findViewById(R.id.tv_quick8);
        qs8Icon = (ImageView) findViewById(R.id.iv_qs8);

        // Must follow binding of all sixteen views, since it writes into each of them.
        refreshQuickSettings();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply finishes this activity; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
