/*
 * Lets the user choose the action for one floating-button gesture. The launching intent supplies
 * the preference key, the current action and a title resource; onCreate lists the actions from
 * ActionLists and scrolls to the current one. A click passes the row's tag to onFunctionPicked.
 * For most actions that stores the tag under the key in the default SharedPreferences, broadcasts
 * the change within this package, sets RESULT_OK and finishes. Quick setting and app panel first
 * need the user to confirm a dialog, and app-or-shortcut goes through a picker whose result
 * onActivityResult encodes into a value.
 */
package com.bs.smarttouchpro.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.launcher.adapter.FunctionAdapter;
import app.util.ActionLists;

import com.bs.smarttouchpro.R;

import java.util.List;

public class ActionPickActivity extends AppCompatActivity {

    /**
     * Default SharedPreferences, where each gesture key maps to an action string.
     */
    private SharedPreferences prefs;

    /**
     * The preference key being edited, from the "key" extra. It is also sent in each broadcast so
     * receivers know which gesture changed.
     */
    private String key;

    /**
     * The row's tag is the action id, and each plain case saves and broadcasts that tag unchanged.
     * Cases that return instead of break keep the activity open, to show a refusal toast, a dialog
     * or a picker. Unknown tags do nothing.
     */
    private void onFunctionPicked(View functionView) {
        String value=functionView.getTag().toString();
        switch (value) {
            case "none":
                saveKeyAction(key, "none");
                broadcastKeyChange(key, "none");
                setResult(Activity.RESULT_OK);
                break;
            case "lock":
                saveKeyAction(key, "lock");
                broadcastKeyChange(key, "lock");
                setResult(Activity.RESULT_OK);
                break;
            case "home":
                saveKeyAction(key, "home");
                broadcastKeyChange(key, "home");
                setResult(Activity.RESULT_OK);
                break;
            case "back":
                saveKeyAction(key, "back");
                broadcastKeyChange(key, "back");
                setResult(Activity.RESULT_OK);
                break;
            case "notification":
                saveKeyAction(key, "notification");
                broadcastKeyChange(key, "notification");
                setResult(Activity.RESULT_OK);
                break;
            case "quick_setting_system":
                saveKeyAction(key, "quick_setting_system");
                broadcastKeyChange(key, "quick_setting_system");
                setResult(Activity.RESULT_OK);
                break;
            case "recents":
                saveKeyAction(key, "recents");
                broadcastKeyChange(key, "recents");
                setResult(Activity.RESULT_OK);
                break;
            case "screenshot":
                // Screenshot actions need LOLLIPOP (API 21) or later. Below that a toast is shown
                // and nothing is saved.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    Toast.makeText(getApplicationContext(), R.string.screenshot_cannot_use, Toast.LENGTH_SHORT).show();
                    return;
                }
                saveKeyAction(key, "screenshot");
                broadcastKeyChange(key, "screenshot");
                setResult(Activity.RESULT_OK);
                break;
            case "area_screenshot":
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    Toast.makeText(getApplicationContext(), R.string.screenshot_cannot_use, Toast.LENGTH_SHORT).show();
                    return;
                }
                saveKeyAction(key, "area_screenshot");
                broadcastKeyChange(key, "area_screenshot");
                setResult(Activity.RESULT_OK);
                break;
            case "apporshortcut":
                // Request code 401 links the picker's result to onActivityResult. label_src
                // carries a string resource id for the title, the same extra this activity reads.
                Intent i= new Intent(this, AppOrShortcutPickActivity.class);
                i.putExtra("label_src", R.string.select_app_or_shortcut);
                startActivityForResult(i,401);
                return;
            case "move_position":
                saveKeyAction(key, "move_position");
                broadcastKeyChange(key, "move_position");
                setResult(Activity.RESULT_OK);
                break;
            case "last_app":
                saveKeyAction(key, "last_app");
                broadcastKeyChange(key, "last_app");
                setResult(Activity.RESULT_OK);
                break;
            case "quick_setting":
                showQuickSettingNotice();
                return;
            case "app_panel":
                showAppPanelNotice();
                return;
            case "temp_hide":
                saveKeyAction(key, "temp_hide");
                broadcastKeyChange(key, "temp_hide");
                setResult(Activity.RESULT_OK);
                break;
            case "hide":
                saveKeyAction(key, "hide");
                broadcastKeyChange(key, "hide");
                setResult(Activity.RESULT_OK);
                break;
            case "lock_root":
                saveKeyAction(key, "lock_root");
                broadcastKeyChange(key, "lock_root");
                setResult(Activity.RESULT_OK);
                break;
            case "menu_key":
                saveKeyAction(key, "menu_key");
                broadcastKeyChange(key, "menu_key");
                setResult(Activity.RESULT_OK);
                break;
            case "close_cur_app":
                saveKeyAction(key, "close_cur_app");
                broadcastKeyChange(key, "close_cur_app");
                setResult(Activity.RESULT_OK);
                break;
            default:
                return;
        }
        // Reached only by the break cases, after the value has been saved and broadcast.
        finish();
    }

    /**
     * setPackage limits delivery to receivers in this app. The extras carry the key and the new
     * value, for example key_long_press and home.
     */
    private void broadcastKeyChange(String key, String newValue) {
        Intent intent = new Intent("pro_action_gesture_function_changed");
        intent.setPackage(getPackageName());
        intent.putExtra("key_changed", key);
        intent.putExtra("key_new_value", newValue);
        sendBroadcast(intent);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * receiver that reads prefs after the broadcast sees the new value.
     */
    private void saveKeyAction(String key, String function) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, function);
        editor.apply();
    }

    /**
     * OK saves app_panel, broadcasts it, opens AppPanelActivity and finishes. Cancel only closes
     * the dialog and leaves the old action. setCancelable(false) means back cannot dismiss the
     * dialog without a choice.
     */
    private void showAppPanelNotice(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.app_panel_notice);
        builder.setTitle(R.string.title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ActionPickActivity.this.saveKeyAction(key, "app_panel");
                ActionPickActivity.this.broadcastKeyChange(key,"app_panel");
                setResult(Activity.RESULT_OK);

                Intent i = new Intent(ActionPickActivity.this, AppPanelActivity.class);
                startActivity(i);
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                return;
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Follows the same flow as showAppPanelNotice, storing quick_setting and opening
     * QuickSettingActivity on OK.
     */
    private void showQuickSettingNotice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.quick_setting_notice);
        builder.setTitle(R.string.title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ActionPickActivity.this.saveKeyAction(key, "quick_setting");
                ActionPickActivity.this.broadcastKeyChange(key,"quick_setting");
                setResult(Activity.RESULT_OK);

                Intent i= new Intent(ActionPickActivity.this, QuickSettingActivity.class);
                startActivity(i);
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                return;
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,data);
        // Only the picker started with 401 is handled. A cancelled pick leaves the activity open
        // with the old action unchanged.
        if (requestCode==401 && resultCode==Activity.RESULT_OK) {
            String pkg = data.getStringExtra("cur_package");
            String pkgName = data.getStringExtra("cur_package_name");
            String shortcutName = data.getStringExtra("shortcut_name");
            String shortcutIntent = data.getStringExtra("shortcut_intent");

            // A null shortcut_name means an app was picked. The value is "pkg:", the
            // cur_package_name extra, a dash and the cur_package extra; names "Clock" and
            // "com.example.clock" give "pkg:Clock-com.example.clock".
            if (shortcutName == null) {
                saveKeyAction(this.key, "pkg:" + pkgName + "-" + pkg);
                broadcastKeyChange(this.key,"pkg:" + pkgName + "-" + pkg);
            } else{
                // Three fixed shortcut names are stored as bare action ids. Any other shortcut
                // becomes "sct:" plus the name, a dash and the intent string.
                if(shortcutName.equals("weixin_scan")) {
                    saveKeyAction(this.key, "weixin_scan");
                    broadcastKeyChange(this.key,"weixin_scan");
                }else if(shortcutName.equals("alipay_scan")) {
                    saveKeyAction(this.key, "alipay_scan");
                    broadcastKeyChange(this.key,"alipay_scan");
                }else if(shortcutName.equals("alipay_qrcode")) {
                    saveKeyAction(this.key, "alipay_qrcode");
                    broadcastKeyChange(this.key,"alipay_qrcode");
                }else{
                    saveKeyAction(this.key, "sct:" + shortcutName + "-" + shortcutIntent);
                    broadcastKeyChange(this.key,"sct:" + shortcutName + "-" + shortcutIntent);
                }
            }

            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs= PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.activity_function_pick);

        try {
            // Wrapped because getSupportActionBar returns null when the theme has no action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ignored) {
        }

        final Intent intent = getIntent();
        // label_src is a string resource id; without it the title is the single-click label.
        setTitle(getResources().getString(intent.getIntExtra("label_src", R.string.single_click)));

        // Both "key" and "cur_action" must be present, because each is dereferenced below.
        this.key=intent.getStringExtra("key");

        String curAction=intent.getStringExtra("cur_action");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_functions);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        List<String> mList;
        // Only key_long_press uses the movable list. The chosen list also supplies the index to
        // scroll to.
        if(this.key.equals("key_long_press")){
            mList= ActionLists.floatingActionsMovable;
        }else{
            mList=ActionLists.floatingActions;
        }
        FunctionAdapter adapter = new FunctionAdapter(mList,curAction);
        recyclerView.setAdapter(adapter);
        // App and shortcut values are stored with these prefixes, so they scroll to the
        // apporshortcut row instead.
        if(curAction.startsWith("pkg:") || curAction.startsWith("sct:")){
            recyclerView.getLayoutManager().scrollToPosition(mList.indexOf("apporshortcut"));
        }else{
            recyclerView.getLayoutManager().scrollToPosition(mList.indexOf(curAction));
        }
        adapter.setOnFunctionClickListener(new FunctionAdapter.OnFunctionClickListener() {
            @Override
            public void onFunctionClick(View v) {
                onFunctionPicked(v);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes without setting a result, so the caller gets RESULT_CANCELED
        // unless a result was set earlier.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
