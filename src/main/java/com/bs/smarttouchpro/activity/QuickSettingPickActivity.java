/*
 * Lets the user choose the action for one quick-setting slot from a list, and stores the choice
 * under the preference key passed in by the caller. onCreate reads the caller's extras. It builds
 * the list of action strings from ActionLists.shortcutActions, minus entries whose packages aren't
 * installed, and hands it to QuickSettingAdapter along with the current value. A click in the
 * adapter reaches onActionSelected. That method checks version limits, writes the choice with
 * saveAction and sends a broadcast limited to this package. Only then does it return RESULT_OK and
 * close.
 */
package com.bs.smarttouchpro.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.launcher.adapter.QuickSettingAdapter;
import app.util.ActionLists;
import app.util.ThirdPartyLauncher;

import com.bs.smarttouchpro.R;

import java.util.ArrayList;
import java.util.List;

public class QuickSettingPickActivity
extends AppCompatActivity {
    /**
     * Preference key of the slot being edited, taken from the "key" extra; every save in
     * onActionSelected goes to it.
     */
    private SharedPreferences prefs;
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.setContentView(R.layout.activity_quicksetting_pick);
        try {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (Exception ignored) {
        }
        Intent intent = this.getIntent();
        // label_src is a string resource id; when the extra is absent, the title falls back to
        // quick_setting.
        this.setTitle(this.getResources().getString(intent.getIntExtra("label_src", R.string.quick_setting)));
        this.key = intent.getStringExtra("key");
        String cur_action = intent.getStringExtra("cur_action");
        RecyclerView rv = (RecyclerView)this.findViewById(R.id.rv_quicksettings);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // Copied, so the removals below don't change ActionLists.shortcutActions itself.
        List<String> actionList = new ArrayList<>(ActionLists.shortcutActions);
        // The weixin_scan entry is dropped when the first checked package isn't installed, and
        // both alipay entries are dropped when the second isn't. remove(Object) leaves the list
        // unchanged if an entry is already absent.
        if (!ThirdPartyLauncher.isAppInstalled(this.getApplicationContext(), "com.tencent.mm")) {
            actionList.remove("weixin_scan");
        }
        if (!ThirdPartyLauncher.isAppInstalled(this.getApplicationContext(), "com.eg.android.AlipayGphone")) {
            actionList.remove("alipay_scan");
            actionList.remove("alipay_qrcode");
        }
        QuickSettingAdapter adapter = new QuickSettingAdapter(actionList, cur_action);
        rv.setAdapter(adapter);
        // indexOf gives -1 when cur_action is not in the filtered list. That happens when the
        // extra is missing, or when a saved weixin_scan's package has since been removed.
        rv.getLayoutManager().scrollToPosition(actionList.indexOf(cur_action));
        // The adapter's click callback is forwarded to onActionSelected with the clicked view.
        adapter.setOnQuickSettingClickListener(new QuickSettingAdapter.OnQuickSettingClickListener(){

            @Override
            public void onQuickSettingClick(View v) {
                QuickSettingPickActivity.this.onActionSelected(v);
            }
        });
    }

    /**
     * The clicked view's tag, as a string, selects the action, and each matched case saves that
     * same string under this.key. screenshot and area_screenshot need SDK 21 or higher, and
     * splitscreen needs 24 or higher. Below those versions a toast is shown and the method returns
     * early: nothing is saved, no result is set, and the picker stays open. Any other tag, "none"
     * included, goes to the default case with the same effect but no toast.
     */
    private void onActionSelected(View view) {
        String action = view.getTag().toString();
        switch (action) {
            case "wifi": {
                this.saveAction(this.key, "wifi");
                this.broadcastChange();
                break;
            }
            case "bluetooth": {
                this.saveAction(this.key, "bluetooth");
                this.broadcastChange();
                break;
            }
            case "mute": {
                this.saveAction(this.key, "mute");
                this.broadcastChange();
                break;
            }
            case "volume": {
                this.saveAction(this.key, "volume");
                this.broadcastChange();
                break;
            }
            case "rotation": {
                this.saveAction(this.key, "rotation");
                this.broadcastChange();
                break;
            }
            case "screen_on": {
                this.saveAction(this.key, "screen_on");
                this.broadcastChange();
                break;
            }
            case "power": {
                this.saveAction(this.key, "power");
                this.broadcastChange();
                break;
            }
            case "flash_light": {
                this.saveAction(this.key, "flash_light");
                this.broadcastChange();
                break;
            }
            case "screenshot": {
                if (Build.VERSION.SDK_INT >= 21) {
                    this.saveAction(this.key, "screenshot");
                } else {
                    Toast.makeText(this.getApplicationContext(), R.string.screenshot_cannot_use, Toast.LENGTH_SHORT).show();
                    return;
                }
                this.broadcastChange();
                break;
            }
            case "area_screenshot": {
                if (Build.VERSION.SDK_INT >= 21) {
                    this.saveAction(this.key, "area_screenshot");
                } else {
                    Toast.makeText(this.getApplicationContext(), R.string.screenshot_cannot_use, Toast.LENGTH_SHORT).show();
                    return;
                }
                this.broadcastChange();
                break;
            }
            case "weixin_scan": {
                this.saveAction(this.key, "weixin_scan");
                this.broadcastChange();
                break;
            }
            case "alipay_scan": {
                this.saveAction(this.key, "alipay_scan");
                this.broadcastChange();
                break;
            }
            case "alipay_qrcode": {
                this.saveAction(this.key, "alipay_qrcode");
                this.broadcastChange();
                break;
            }
            case "splitscreen": {
                if (Build.VERSION.SDK_INT >= 24) {
                    this.saveAction(this.key, "splitscreen");
                } else {
                    Toast.makeText(this.getApplicationContext(), R.string.splitscreen_cannot_use, Toast.LENGTH_SHORT).show();
                    return;
                }
                this.broadcastChange();
                break;
            }
            case "menu_key": {
                this.saveAction(this.key, "menu_key");
                this.broadcastChange();
                break;
            }
            case "close_cur_app": {
                this.saveAction(this.key, "close_cur_app");
                this.broadcastChange();
                break;
            }
            case "play_pause": {
                this.saveAction(this.key, "play_pause");
                this.broadcastChange();
                break;
            }
            case "previous_track": {
                this.saveAction(this.key, "previous_track");
                this.broadcastChange();
                break;
            }
            case "next_track": {
                this.saveAction(this.key, "next_track");
                this.broadcastChange();
                break;
            }
            default: {
                return;
            }
        }
        // RESULT_OK makes QuickSettingActivity reread its slots. It is reached only
        // after saveAction and broadcastChange have run.
        this.setResult(RESULT_OK);
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveAction(String key, String action) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // The value is therefore already readable when the caller's refreshLabels runs after this
        // activity finishes.
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(key, action);
        editor.apply();
    }

    private void broadcastChange() {
        // setPackage limits delivery to receivers inside this app. The broadcast goes out after
        // every successful save, before the result is set.
        Intent intent = new Intent("pro_action_quick_setting_changed");
        intent.setPackage(this.getPackageName());
        this.sendBroadcast(intent);
    }

}
