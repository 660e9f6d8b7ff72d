/*
 * Shows eight quick-setting slots and lets the user change the action each slot holds. Each slot
 * is a clickable row with a label and an icon. Slot N is backed by the string preference key_qsN
 * in the default SharedPreferences, and an unset key reads as "none". Tapping row N opens
 * QuickSettingPickActivity with that key and its current value. The picker writes the new value
 * itself and returns RESULT_OK, and onActivityResult then calls refreshLabels, which turns each
 * stored string into a label and an icon through getLabelResId and getIconResId.
 */
package com.bs.smarttouchpro.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bs.smarttouchpro.R;

/**
 * Implements View.OnClickListener so that one onClick serves all eight rows, dispatching on the
 * clicked view's id.
 */
public class QuickSettingActivity
extends AppCompatActivity
implements View.OnClickListener {
    /**
     * Label of slot 8. The label fields for slots 1 to 7 follow below in the same pattern, and
     * each is set in onCreate from tv_quickN.
     */
    private TextView quickLabel8;
    /**
     * Icon of slot 1, from iv_qs1. quickIcon2 to quickIcon8 hold slots 2 to 8 the same way, and
     * only refreshLabels sets their images.
     */
    private ImageView quickIcon1;
    private ImageView quickIcon2;
    private ImageView quickIcon3;
    private ImageView quickIcon4;
    private ImageView quickIcon5;
    private ImageView quickIcon6;
    private ImageView quickIcon7;
    private ImageView quickIcon8;
    /**
     * The app's default preferences. The picker writes to the same store, so values it saves are
     * visible here when refreshLabels reads them.
     */
    private SharedPreferences prefs;
    private TextView quickLabel1;
    private TextView quickLabel2;
    private TextView quickLabel3;
    private TextView quickLabel4;
    private TextView quickLabel5;
    private TextView quickLabel6;
    private TextView quickLabel7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before refreshLabels runs at the end of onCreate, and before any click reads
        // a slot's current value.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.setContentView(R.layout.activity_quicksetting);
        try {
            // getSupportActionBar() returns null when the theme has no action bar, and the catch
            // absorbs the resulting exception so the screen still opens.
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (Exception ignored) {
        }
        // Only the ll_quickN row containers get the listener; the text and image views inside them
        // are kept just to be redrawn. Every row id registered here must also appear as a case in
        // onClick, or tapping that row does nothing.
        this.findViewById(R.id.ll_quick1).setOnClickListener(this);
        this.quickLabel1 = (TextView)this.findViewById(R.id.tv_quick1);
        this.quickIcon1 = (ImageView)this.findViewById(R.id.iv_qs1);
        this.findViewById(R.id.ll_quick2).setOnClickListener(this);
        this.quickLabel2 = (TextView)this.findViewById(R.id.tv_quick2);
        this.quickIcon2 = (ImageView)this.findViewById(R.id.iv_qs2);
        this.findViewById(R.id.ll_quick3).setOnClickListener(this);
        this.quickLabel3 = (TextView)this.findViewById(R.id.tv_quick3);
        this.quickIcon3 = (ImageView)this.findViewById(R.id.iv_qs3);
        this.findViewById(R.id.ll_quick4).setOnClickListener(this);
        this.quickLabel4 = (TextView)this.findViewById(R.id.tv_quick4);
        this.quickIcon4 = (ImageView)this.findViewById(R.id.iv_qs4);
        this.findViewById(R.id.ll_quick5).setOnClickListener(this);
        this.quickLabel5 = (TextView)this.findViewById(R.id.tv_quick5);
        this.quickIcon5 = (ImageView)this.findViewById(R.id.iv_qs5);
        this.findViewById(R.id.ll_quick6).setOnClickListener(this);
        this.quickLabel6 = (TextView)this.findViewById(R.id.tv_quick6);
        this.quickIcon6 = (ImageView)this.findViewById(R.id.iv_qs6);
        this.findViewById(R.id.ll_quick7).setOnClickListener(this);
        this.quickLabel7 = (TextView)this.findViewById(R.id.tv_quick7);
        this.quickIcon7 = (ImageView)this.findViewById(R.id.iv_qs7);
        this.findViewById(R.id.ll_quick8).setOnClickListener(this);
        this.quickLabel8 = (TextView)this.findViewById(R.id.tv_quick8);
        this.quickIcon8 = (ImageView)this.findViewById(R.id.iv_qs8);
        // Must come after all sixteen label and icon fields are assigned above, because it
        // dereferences every one of them.
        this.refreshLabels();
    }

    /**
     * Maps a stored action string to its drawable by exact, case-sensitive comparison; for example
     * "wifi" gives ic_qs_wifi_on. "none" and any string not listed both fall back to ic_qs_add, so
     * an unknown value shows as an empty slot. The key must not be null, since equals is called on
     * it.
     */
    private int getIconResId(String key) {
        if (key.equals("none")) {
            return R.drawable.ic_qs_add;
        }
        if (key.equals("wifi")) {
            return R.drawable.ic_qs_wifi_on;
        }
        if (key.equals("bluetooth")) {
            return R.drawable.ic_qs_bluetooth_on;
        }
        if (key.equals("mute")) {
            return R.drawable.ic_qs_ringmode_normal;
        }
        if (key.equals("volume")) {
            return R.drawable.ic_qs_volume;
        }
        if (key.equals("rotation")) {
            return R.drawable.ic_qs_rotation_on;
        }
        if (key.equals("screen_on")) {
            return R.drawable.ic_qs_screen_always_on;
        }
        if (key.equals("power")) {
            return R.drawable.ic_qs_power;
        }
        if (key.equals("flash_light")) {
            return R.drawable.ic_qs_flashlight_on;
        }
        if (key.equals("screenshot")) {
            return R.drawable.ic_qs_screenshot;
        }
        if (key.equals("area_screenshot")) {
            return R.drawable.ic_qs_area_screenshot;
        }
        if (key.equals("weixin_scan")) {
            return R.drawable.ic_qs_weixin_scan;
        }
        if (key.equals("alipay_scan")) {
            return R.drawable.ic_qs_alipay_scan;
        }
        if (key.equals("alipay_qrcode")) {
            return R.drawable.ic_qs_alipay_qrcode;
        }
        if (key.equals("splitscreen")) {
            return R.drawable.ic_qs_splitscreen;
        }
        if (key.equals("menu_key")) {
            return R.drawable.ic_qs_menu;
        }
        if (key.equals("close_cur_app")) {
            return R.drawable.ic_qs_close;
        }
        if (key.equals("play_pause")) {
            return R.drawable.ic_play_pause;
        }
        if (key.equals("previous_track")) {
            return R.drawable.ic_previous;
        }
        if (key.equals("next_track")) {
            return R.drawable.ic_next;
        }
        // Reached for any string matched by none of the checks above, giving the same icon as
        // "none".
        return R.drawable.ic_qs_add;
    }

    /**
     * Label counterpart of getIconResId, checking the same list of strings. A new action string
     * must be added to both methods to keep icon and text in step. Unknown strings fall back to
     * qs_none, which matches the ic_qs_add icon. Some entries use action_ string resources instead
     * of qs_ ones.
     */
    private int getLabelResId(String key) {
        if (key.equals("none")) {
            return R.string.qs_none;
        }
        if (key.equals("wifi")) {
            return R.string.qs_wifi;
        }
        if (key.equals("bluetooth")) {
            return R.string.qs_bluetooth;
        }
        if (key.equals("mute")) {
            return R.string.qs_mute;
        }
        if (key.equals("volume")) {
            return R.string.qs_volume;
        }
        if (key.equals("rotation")) {
            return R.string.qs_rotation;
        }
        if (key.equals("screen_on")) {
            return R.string.qs_screen_always_on;
        }
        if (key.equals("power")) {
            return R.string.qs_power;
        }
        if (key.equals("flash_light")) {
            return R.string.qs_flash_light;
        }
        if (key.equals("screenshot")) {
            return R.string.qs_screenshot;
        }
        if (key.equals("area_screenshot")) {
            return R.string.qs_area_screenshot;
        }
        if (key.equals("weixin_scan")) {
            return R.string.action_wx_scan;
        }
        if (key.equals("alipay_scan")) {
            return R.string.action_alipay_scan;
        }
        if (key.equals("alipay_qrcode")) {
            return R.string.action_alipay_qrcode;
        }
        if (key.equals("splitscreen")) {
            return R.string.qs_splitscreen;
        }
        if (key.equals("menu_key")) {
            return R.string.action_menu_key;
        }
        if (key.equals("close_cur_app")) {
            return R.string.action_close_cur_app;
        }
        if (key.equals("play_pause")) {
            return R.string.action_play_pause;
        }
        if (key.equals("previous_track")) {
            return R.string.action_previous_track;
        }
        if (key.equals("next_track")) {
            return R.string.action_next_track;
        }
        return R.string.qs_none;
    }

    /**
     * Rereads all eight slot keys and redraws every label and icon, not only the one that changed.
     * Each key is read twice, once per lookup, with "none" as the default when it has never been
     * saved. For example, with key_qs3 unset, slot 3 shows qs_none and ic_qs_add.
     */
    private void refreshLabels() {
        this.quickLabel1.setText(this.getLabelResId(this.prefs.getString("key_qs1", "none")));
        this.quickIcon1.setImageResource(this.getIconResId(this.prefs.getString("key_qs1", "none")));
        this.quickLabel2.setText(this.getLabelResId(this.prefs.getString("key_qs2", "none")));
        this.quickIcon2.setImageResource(this.getIconResId(this.prefs.getString("key_qs2", "none")));
        this.quickLabel3.setText(this.getLabelResId(this.prefs.getString("key_qs3", "none")));
        this.quickIcon3.setImageResource(this.getIconResId(this.prefs.getString("key_qs3", "none")));
        this.quickLabel4.setText(this.getLabelResId(this.prefs.getString("key_qs4", "none")));
        this.quickIcon4.setImageResource(this.getIconResId(this.prefs.getString("key_qs4", "none")));
        this.quickLabel5.setText(this.getLabelResId(this.prefs.getString("key_qs5", "none")));
        this.quickIcon5.setImageResource(this.getIconResId(this.prefs.getString("key_qs5", "none")));
        this.quickLabel6.setText(this.getLabelResId(this.prefs.getString("key_qs6", "none")));
        this.quickIcon6.setImageResource(this.getIconResId(this.prefs.getString("key_qs6", "none")));
        this.quickLabel7.setText(this.getLabelResId(this.prefs.getString("key_qs7", "none")));
        this.quickIcon7.setImageResource(this.getIconResId(this.prefs.getString("key_qs7", "none")));
        this.quickLabel8.setText(this.getLabelResId(this.prefs.getString("key_qs8", "none")));
        this.quickIcon8.setImageResource(this.getIconResId(this.prefs.getString("key_qs8", "none")));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home. Finishing returns to
        // whatever screen started this one.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * RESULT_OK is what QuickSettingPickActivity sets only after saving a choice.
     * Back, up or a refused choice leaves the result as RESULT_CANCELED, and the labels stay as
     * they are. requestCode is not checked, so any OK result redraws all slots.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            this.refreshLabels();
        }
    }

    @Override
    public void onClick(View v) {
        // Each tap builds one picker intent with three extras. label_src is the string resource
        // the picker uses as its title. key is the preference the picker will write. cur_action is
        // the slot's current value, which the picker uses to position its list.
        Intent intent = new Intent(this, QuickSettingPickActivity.class);
        switch (v.getId()) {
            case R.id.ll_quick1: {
                intent.putExtra("label_src", R.string.qs_1);
                intent.putExtra("key", "key_qs1");
                intent.putExtra("cur_action", this.prefs.getString("key_qs1", "none"));
                // The request code is 400 plus the slot number, 401 here. onActivityResult ignores
                // it.
                this.startActivityForResult(intent, 401);
                break;
            }
            case R.id.ll_quick2: {
                intent.putExtra("label_src", R.string.qs_2);
                intent.putExtra("key", "key_qs2");
                intent.putExtra("cur_action", this.prefs.getString("key_qs2", "none"));
                this.startActivityForResult(intent, 402);
                break;
            }
            case R.id.ll_quick3: {
                intent.putExtra("label_src", R.string.qs_3);
                intent.putExtra("key", "key_qs3");
                intent.putExtra("cur_action", this.prefs.getString("key_qs3", "none"));
                this.startActivityForResult(intent, 403);
                break;
            }
            case R.id.ll_quick4: {
                intent.putExtra("label_src", R.string.qs_4);
                intent.putExtra("key", "key_qs4");
                intent.putExtra("cur_action", this.prefs.getString("key_qs4", "none"));
                this.startActivityForResult(intent, 404);
                break;
            }
            case R.id.ll_quick5: {
                intent.putExtra("label_src", R.string.qs_5);
                intent.putExtra("key", "key_qs5");
                intent.putExtra("cur_action", this.prefs.getString("key_qs5", "none"));
                this.startActivityForResult(intent, 405);
                break;
            }
            case R.id.ll_quick6: {
                intent.putExtra("label_src", R.string.qs_6);
                intent.putExtra("key", "key_qs6");
                intent.putExtra("cur_action", this.prefs.getString("key_qs6", "none"));
                this.startActivityForResult(intent, 406);
                break;
            }
            case R.id.ll_quick7: {
                intent.putExtra("label_src", R.string.qs_7);
                intent.putExtra("key", "key_qs7");
                intent.putExtra("cur_action", this.prefs.getString("key_qs7", "none"));
                this.startActivityForResult(intent, 407);
                break;
            }
            // A click from any view other than the eight rows matches no case, and no picker is
            // started.
            case R.id.ll_quick8: {
                intent.putExtra("label_src", R.string.qs_8);
                intent.putExtra("key", "key_qs8");
                intent.putExtra("cur_action", this.prefs.getString("key_qs8", "none"));
                this.startActivityForResult(intent, 408);
            }
        }
    }
}
