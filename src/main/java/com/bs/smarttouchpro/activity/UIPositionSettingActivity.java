/*
 * An Android settings screen for a floating button: it chooses the button's icon and sets its
 * size, its alpha, its idle alpha, its vibration length and a group of behaviour switches. In
 * onCreate each control takes its starting state from the default SharedPreferences. When the user
 * changes a control, its listener writes the new value back and sends a broadcast limited to this
 * app's package, naming the changed key and carrying the new value. A built-in icon style is
 * applied at once, but an image picked from the gallery is passed to IconManager.updateCustomIcon
 * and shown only when CustomIconReceiver gets the ready action. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.bs.smarttouchpro.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.util.IconManager;

import com.bs.smarttouchpro.R;

/**
 * The activity is its own click listener for the four icon tiles and the two navigation rows. It
 * is also the one SeekBar listener shared by all four sliders, and it tells them apart by view id.
 */
public class UIPositionSettingActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Each switch mirrors one boolean preference. They are kept as fields so that their listeners
     * can pass the switch itself to broadcastSwitchChanged, which reads its id and checked state.
     */
    private Switch hapticFeedbackSwitch,
            longpressVibrateSwitch,
            autoHideSwitch,
            manualHideSwitch,
            antiScreenBurnSwitch,
            coverByInputSwitch,
            tempMoveSwitch,
            idleAlphaSwitch;
    /**
     * Its progress is the vibration length in milliseconds, stored as vibrate_length with a
     * default of 30. It is enabled only while the haptic feedback switch is on.
     */
    private SeekBar vibrateSeekBar;
    /**
     * This row and the divider below are hidden while haptic feedback is on and shown while it is
     * off.
     */
    private LinearLayout longpressVibrateLayout;
    /**
     * currentIcon previews the icon in use, either a built-in drawable or the custom drawable
     * loaded through IconManager.
     */
    private ImageView longpressDivider,
            currentIcon;
    /**
     * The receiver is set to null after it is unregistered in onDestroy, so it is never
     * unregistered twice.
     */
    private CustomIconReceiver iconUpdateReceiver;
    /**
     * It is the activity itself, assigned first in onCreate, and is used for broadcasts, dialogs
     * and the vibrator service.
     */
    private Context hostContext;    //上下文
    /**
     * The stored defaults are 25 for size, 255 for alpha and 128 for idle alpha. The same values
     * are used in onCreate and by the default checkboxes.
     */
    private SeekBar sizeSeekBar,
            alphaSeekBar,
            idleAlphaSeekBar;
    /**
     * The default shared preferences file is the one store that every control on this screen reads
     * and writes.
     */
    private SharedPreferences preferences;

    //构造广播通知
    private void broadcastSizeAlphaChanged(int kindOfChanged, int newValue) {
        // The kind code chooses the key_changed extra: 0 for button_size, 1 for button_alpha, 2
        // for button_alpha_idle and 3 for vibrate_length. For example, moving the alpha slider to
        // 200 sends key_changed button_alpha with key_new_value 200. For any other code the intent
        // is still sent, but with only key_new_value.
        Intent intent = new Intent("pro_action_size_alpha_changed");
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        if(kindOfChanged == 0) {
            intent.putExtra("key_changed", "button_size");
        }
        if(kindOfChanged == 1) {
            intent.putExtra("key_changed", "button_alpha");
        }
        if(kindOfChanged == 2) {
            intent.putExtra("key_changed", "button_alpha_idle");
        }
        if(kindOfChanged == 3) {
            intent.putExtra("key_changed", "vibrate_length");
        }
        intent.putExtra("key_new_value", newValue);
        hostContext.sendBroadcast(intent);
    }

    private void broadcastSwitchChanged(Switch eventSwitch) {
        Intent intent = new Intent("pro_action_uiposition_setting_changed");
        intent.setPackage(getPackageName());
        // Each key_changed string is the same preference key that the switch's listener stores, so
        // the broadcast name and the saved key always match.
        switch (eventSwitch.getId()) {
            case R.id.longpress_vibrate:
                intent.putExtra("key_changed", "isLongpressVibrateEnabled");
                break;
            case R.id.haptic_feedback:
                intent.putExtra("key_changed", "isVibrateEnabled");
                break;
            case R.id.auto_hide:
                intent.putExtra("key_changed", "isAutoHideEnabled");
                break;
            case R.id.manual_hide:
                intent.putExtra("key_changed", "isManualHideEnabled");
                break;
            case R.id.anti_screen_burn:
                intent.putExtra("key_changed", "isAntiScreenBurnEnabled");
                break;
            case R.id.temp_move:
                intent.putExtra("key_changed", "isTempMoveEnabled");
                break;
            case R.id.cover_by_inputmethod:
                intent.putExtra("key_changed", "isCoverByInput");
                break;
            case R.id.idle_alpha:
                intent.putExtra("key_changed", "isIdleAlphaEnabled");
                break;
            // An id that is not listed adds no key_changed extra, but the checked value is still
            // sent.
            default:
                break;
        }

        // This method is called from inside onCheckedChanged, when the switch already holds its
        // new state, so isChecked gives the new value.
        intent.putExtra("key_new_value", eventSwitch.isChecked());
        hostContext.sendBroadcast(intent);
    }

    //保存int型的偏好设置选项
    private void saveIntPref(String key, int value) {
        // apply commits asynchronously but updates the in-memory preferences at once. This method
        // runs on every slider progress change.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    //设置默认的背景按钮图标
    private void applyDefaultIcon(int index) {
        SharedPreferences.Editor editor = preferences.edit();
        // Indexes 0 to 3 map to a built-in drawable and to the strings icon0 to icon3. onCreate
        // later turns that string back into a drawable through IconManager.getIconResource.
        switch (index) {
            case 0:
                currentIcon.setImageResource(R.drawable.float_icon_transparent);
                editor.putString("cur_def_icon", "icon0");
                break;
            case 1:
                currentIcon.setImageResource(R.drawable.float_icon_transparent_1);
                editor.putString("cur_def_icon", "icon1");
                break;
            case 2:
                currentIcon.setImageResource(R.drawable.float_icon_transparent_2);
                editor.putString("cur_def_icon", "icon2");
                break;
            case 3:
                currentIcon.setImageResource(R.drawable.float_icon_transparent_3);
                editor.putString("cur_def_icon", "icon3");
                break;
            default:
                // An index out of range returns before anything is written, so the preview, the
                // preferences and the broadcast all stay unchanged.
                return;
        }
        // Clearing this flag makes onCreate show the built-in icon named by cur_def_icon rather
        // than the custom one.
        editor.putBoolean("isCustomIconUsed", false);   //标明当前使用的不是个性图标
        editor.apply();
        // The broadcast is sent after apply, so any reader of the preferences already sees the new
        // icon choice.
        sendIconUpdateBroadcast();
    }

    //通知更新按钮图标
    private void sendIconUpdateBroadcast() {
        // The intent has no extras and only signals that the button icon changed.
        Intent intent = new Intent("pro_action_update_button_icon");
        intent.setPackage(getPackageName());
        hostContext.sendBroadcast(intent);
    }

    private void showAntiScreenBurnTip() {
        // The six tip dialogs all follow this pattern: a message and title from string resources
        // and an OK button with an empty listener, so pressing OK only dismisses the dialog. The
        // builder needs an activity context, which is why hostContext is used.
        AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
        builder.setMessage(R.string.anti_screen_burn_tip).setTitle(R.string.anti_screen_burn);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showAutoHideTip() {
        // Shown from the help icon next to the auto hide switch.
        AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
        builder.setMessage(R.string.auto_hide_tip).setTitle(R.string.landscape_hide);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showCoverByInputTip() {
        // Shown from the help icon next to the input method cover switch.
        AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
        builder.setMessage(R.string.cover_by_input_tip).setTitle(R.string.input_hide);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showIdleAlphaTip() {
        // Shown from the help icon next to the idle alpha switch.
        AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
        builder.setMessage(R.string.idle_alpha_tip).setTitle(R.string.button_alpha_idle);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showManualHideTip() {
        // Shown from the help icon next to the manual hide switch.
        AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
        builder.setMessage(R.string.manual_hide_tip).setTitle(R.string.manual_hide);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showTempMoveTip() {
        // Shown from the help icon next to the temporary move switch.
        AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
        builder.setMessage(R.string.temp_move_tip).setTitle(R.string.temp_move);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //加载个性图标
    private void applyCustomIcon() {
        // In the shown code this runs only from CustomIconReceiver, after a picked image has been
        // passed to IconManager.updateCustomIcon in onActivityResult.
        currentIcon.setImageDrawable(IconManager.getInstance().loadCustomIcon(hostContext.getApplicationContext()));    //加载个性图标
        SharedPreferences.Editor editor = preferences.edit();
        // With the flag set to true, onCreate loads the custom drawable on the next start instead
        // of a built-in style.
        editor.putBoolean("isCustomIconUsed", true); //标明当前用的是个性图标
        editor.apply();

        sendIconUpdateBroadcast();
    }

    //应用个性背景图标的广播接收器
    private class CustomIconReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter allows only this one action. A
            // null intent or another action is ignored.
            if (intent != null && "pro_action_ready_to_update_custom_icon".equals(intent.getAction())) {
                applyCustomIcon();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 169 is the same request code that onClick uses when it starts the image picker.
        if (requestCode == 169) { //来自选择个性背景图标的结果
            // A cancelled pick or a result without data is ignored, and the current icon stays in
            // place.
            if (resultCode == RESULT_OK && data != null) {
                try {
                    // The preview is not changed here; it changes only when the ready action later
                    // reaches CustomIconReceiver. An exception thrown while updating the custom
                    // icon is printed and shown to the user as a long toast.
                    Uri uri = data.getData();
                    //更新个性图标
                    IconManager.getInstance().updateCustomIcon(this, uri);
                }catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(UIPositionSettingActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // -1 marks clicks that do not choose a built-in style, so applyDefaultIcon is skipped for
        // the picker row and the app hide row.
        int index = -1;
        switch (view.getId()) {
            case R.id.iv_style0:
                index = 0;
                break;
            case R.id.iv_style1:
                index = 1;
                break;
            case R.id.iv_style2:
                index = 2;
                break;
            case R.id.iv_style3:
                index = 3;
                break;
            case R.id.ll_customize:
                try {
                    // If no activity can handle the pick intent, startActivityForResult throws.
                    // The exception is caught and shown as a toast rather than ending the
                    // activity.
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, 169);
                }catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(UIPositionSettingActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_app_hide:
                startActivity(new Intent(UIPositionSettingActivity.this, AppHideActivity.class));
                break;
        }
        if(index >= 0) {    //应用图标选择
            applyDefaultIcon(index);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hostContext must be assigned before anything below uses it for broadcasts, dialogs or
        // IconManager.
        hostContext = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(UIPositionSettingActivity.this);
        setContentView(R.layout.activity_uiposition_setting);
        try {
            // getSupportActionBar can return null, for example with a theme that has no action
            // bar. The exception this causes is swallowed, and the screen then simply has no up
            // arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e) {}

        findViewById(R.id.ll_app_hide).setOnClickListener(this);

        longpressVibrateLayout = (LinearLayout) findViewById(R.id.ll_longpress_vibrate);
        longpressDivider = (ImageView) findViewById(R.id.iv_divider_longpress_vibrate);
        //广播接收器注册
        iconUpdateReceiver = new CustomIconReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("pro_action_ready_to_update_custom_icon");
        // With RECEIVER_NOT_EXPORTED, only broadcasts from within this app reach the receiver.
        // This matches the package-limited intents this class sends.
        ContextCompat.registerReceiver(this, iconUpdateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        currentIcon = (ImageView) findViewById(R.id.iv_current_style);
        // A missing flag counts as false, so a first run shows the built-in icon named by
        // cur_def_icon, which defaults to icon0.
        if(!preferences.getBoolean("isCustomIconUsed", false)) {    //没用个性图标
            //从偏好设置中获取背景图标
            String curDefIcon = preferences.getString("cur_def_icon", "icon0");
            currentIcon.setImageResource(IconManager.getInstance().getIconResource(curDefIcon));
        }
        else {  //加载并设置个性图标
            currentIcon.setImageDrawable(IconManager.getInstance().loadCustomIcon(hostContext.getApplicationContext()));
        }
        findViewById(R.id.iv_style0).setOnClickListener(this);
        findViewById(R.id.iv_style1).setOnClickListener(this);
        findViewById(R.id.iv_style2).setOnClickListener(this);
        findViewById(R.id.iv_style3).setOnClickListener(this);
        findViewById(R.id.ll_customize).setOnClickListener(this);

        vibrateSeekBar = (SeekBar) findViewById(R.id.skbar_vibrate);
        vibrateSeekBar.setProgress(preferences.getInt("vibrate_length", 30));

        hapticFeedbackSwitch = (Switch) findViewById(R.id.haptic_feedback);
        // Every control gets its stored state before its listener is attached. This way, loading
        // the preferences neither writes them back nor sends broadcasts.
        hapticFeedbackSwitch.setChecked(preferences.getBoolean("isVibrateEnabled", false));
        vibrateSeekBar.setEnabled(hapticFeedbackSwitch.isChecked());
        hapticFeedbackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                // Turning haptic feedback on hides the long-press vibrate row and its divider and
                // enables the length slider. Turning it off does the reverse.
                longpressVibrateLayout.setVisibility(ischecked? View.GONE : View.VISIBLE);
                longpressDivider.setVisibility(ischecked? View.GONE : View.VISIBLE);
                vibrateSeekBar.setEnabled(ischecked);
                broadcastSwitchChanged(hapticFeedbackSwitch);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isVibrateEnabled", ischecked);
                editor.apply();
            }
        });
        // The initial setChecked ran before the listener existed, so the row's first visibility is
        // set here by hand.
        longpressVibrateLayout.setVisibility(hapticFeedbackSwitch.isChecked()? View.GONE : View.VISIBLE);
        longpressDivider.setVisibility(hapticFeedbackSwitch.isChecked()? View.GONE : View.VISIBLE);

        longpressVibrateSwitch = (Switch) findViewById(R.id.longpress_vibrate);
        longpressVibrateSwitch.setChecked(preferences.getBoolean("isLongpressVibrateEnabled", false));
        longpressVibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                broadcastSwitchChanged(longpressVibrateSwitch);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isLongpressVibrateEnabled", ischecked);
                editor.apply();
            }
        });

        autoHideSwitch = (Switch) findViewById(R.id.auto_hide);
        autoHideSwitch.setChecked(preferences.getBoolean("isAutoHideEnabled", false));
        autoHideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                broadcastSwitchChanged(autoHideSwitch);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isAutoHideEnabled", ischecked);
                editor.apply();
            }
        });
        findViewById(R.id.tip_auto_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAutoHideTip();
            }
        });

        manualHideSwitch = (Switch) findViewById(R.id.manual_hide);
        // Manual hide defaults to on when no value is stored. Cover by input method, further down,
        // also defaults to on; the other switches default to off.
        manualHideSwitch.setChecked(preferences.getBoolean("isManualHideEnabled", true));
        manualHideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                broadcastSwitchChanged(manualHideSwitch);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isManualHideEnabled", ischecked);
                editor.apply();
            }
        });
        findViewById(R.id.tip_manual_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showManualHideTip();
            }
        });

        antiScreenBurnSwitch = (Switch) findViewById(R.id.anti_screen_burn);
        antiScreenBurnSwitch.setChecked(preferences.getBoolean("isAntiScreenBurnEnabled", false));
        antiScreenBurnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                //通知屏幕烧灼防止功能的状态改变
                broadcastSwitchChanged(antiScreenBurnSwitch);
                //保存屏幕烧灼防止功能的启用状态
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isAntiScreenBurnEnabled", ischecked);
                editor.apply();
            }
        });
        findViewById(R.id.tip_anti_screen_burn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAntiScreenBurnTip();
            }
        });

        tempMoveSwitch = (Switch) findViewById(R.id.temp_move);
        tempMoveSwitch.setChecked(preferences.getBoolean("isTempMoveEnabled", false));
        tempMoveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                broadcastSwitchChanged(tempMoveSwitch);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isTempMoveEnabled", ischecked);
                editor.apply();
            }
        });
        findViewById(R.id.tip_temp_move).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTempMoveTip();
            }
        });

        coverByInputSwitch = (Switch) findViewById(R.id.cover_by_inputmethod);
        coverByInputSwitch.setChecked(preferences.getBoolean("isCoverByInput", true));
        coverByInputSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                broadcastSwitchChanged(coverByInputSwitch);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isCoverByInput", ischecked);
                editor.apply();
            }
        });
        findViewById(R.id.tip_cover_by_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCoverByInputTip();
            }
        });

        sizeSeekBar = (SeekBar) findViewById(R.id.skbar_size);
        CheckBox sizeDefaultCheckBox = (CheckBox) findViewById(R.id.size_default);
        alphaSeekBar = (SeekBar) findViewById(R.id.skbar_alpha);
        CheckBox alphaDefaultCheckBox = (CheckBox) findViewById(R.id.alpha_default);
        idleAlphaSeekBar = (SeekBar) findViewById(R.id.skbar_alpha_idle);
        idleAlphaSwitch = (Switch) findViewById(R.id.idle_alpha);
        CheckBox roundPicCheckBox = (CheckBox) findViewById(R.id.cb_round_pic);

        // The checkboxes and the idle switch are set before their listeners are attached, so
        // restoring them does not reset the sliders or send broadcasts.
        sizeDefaultCheckBox.setChecked(preferences.getBoolean("isDefaultSize", true));
        alphaDefaultCheckBox.setChecked(preferences.getBoolean("isDefaultAlpha", true));
        idleAlphaSwitch.setChecked(preferences.getBoolean("isIdleAlphaEnabled", false));
        roundPicCheckBox.setChecked(preferences.getBoolean("isRoundPicEnabled", true));

        sizeDefaultCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                //记录尺寸为默认尺寸
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isDefaultSize", ischecked);
                editor.apply();
                //更新尺寸
                if(ischecked) {
                    // While the slider listener is attached, setProgress also runs
                    // onProgressChanged when the value actually changes, which saves and
                    // broadcasts 25 once already. The explicit save and broadcast cover the case
                    // where the slider was already at 25 and no change event fires.
                    sizeSeekBar.setProgress(25);
                    saveIntPref("button_size", 25);
                    broadcastSizeAlphaChanged(0, 25);
                }
                // The slider stays locked while the default is ticked and becomes movable again
                // when it is unticked, keeping its last value.
                sizeSeekBar.setEnabled(!ischecked);
            }
        });

        alphaDefaultCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                //记录透明度为默认透明度
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isDefaultAlpha", ischecked);
                editor.apply();
                //更新透明度
                if(ischecked) {
                    // This works like the size default above, with 255 as the default alpha.
                    alphaSeekBar.setProgress(255);
                    saveIntPref("button_alpha", 255);
                    broadcastSizeAlphaChanged(1, 255);
                }
                alphaSeekBar.setEnabled(!ischecked);
            }
        });

        idleAlphaSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isIdleAlphaEnabled", ischecked);
                editor.apply();
                broadcastSwitchChanged(idleAlphaSwitch);
                // The idle alpha slider is usable only while idle alpha is on.
                idleAlphaSeekBar.setEnabled(ischecked);
            }
        });

        roundPicCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                // Round picture is only stored; unlike the other controls, it sends no broadcast.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isRoundPicEnabled", ischecked);
                editor.apply();
            }
        });
        findViewById(R.id.tip_idle_alpha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIdleAlphaTip();
            }
        });

        // Progress is restored before the slider listeners are attached at the end of onCreate, so
        // restoring neither rewrites preferences nor broadcasts.
        sizeSeekBar.setProgress(preferences.getInt("button_size", 25));
        alphaSeekBar.setProgress(preferences.getInt("button_alpha", 255));
        idleAlphaSeekBar.setProgress(preferences.getInt("button_alpha_idle", 128));
        // Each slider's enabled state is derived once from its controlling checkbox or switch;
        // from then on their listeners keep it in sync.
        sizeSeekBar.setEnabled(!sizeDefaultCheckBox.isChecked());
        alphaSeekBar.setEnabled(!alphaDefaultCheckBox.isChecked());
        idleAlphaSeekBar.setEnabled(idleAlphaSwitch.isChecked());

        vibrateSeekBar.setOnSeekBarChangeListener(this);
        sizeSeekBar.setOnSeekBarChangeListener(this);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        idleAlphaSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销广播接收器接收器
        if(iconUpdateReceiver != null) {
            // The receiver registered in onCreate must be unregistered here, or the activity would
            // keep it registered after it is destroyed.
            unregisterReceiver(iconUpdateReceiver);
            iconUpdateReceiver = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in onCreate, and it simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
        int kind;
        // fromUser is not checked, so programmatic changes such as a default checkbox resetting a
        // slider are also saved and broadcast.
        switch (seekBar.getId()) {
            case R.id.skbar_size:
                saveIntPref("button_size", progressValue);
                kind = 0;
                break;
            case R.id.skbar_alpha:
                saveIntPref("button_alpha", progressValue);
                kind = 1;
                break;
            case R.id.skbar_alpha_idle:
                saveIntPref("button_alpha_idle", progressValue);
                kind = 2;
                break;
            case R.id.skbar_vibrate:
                saveIntPref("vibrate_length", progressValue);
                kind = 3;
                break;
            // An unknown slider id returns early, so nothing is saved or broadcast for it.
            default:
                return;
        }
        // Every slider follows the same order: the value is saved first, then broadcast with its
        // kind code. For example, setting the vibrate slider to 50 stores vibrate_length as 50 and
        // then broadcasts kind 3 with value 50.
        broadcastSizeAlphaChanged(kind, progressValue);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only when the user lets go of the vibrate slider does the device vibrate once, as a
        // preview of the chosen length. A progress of 30 gives a 30 ms buzz, and the other sliders
        // trigger nothing.
        if(seekBar.equals(vibrateSeekBar)) {
            Vibrator vibrator = (Vibrator) hostContext.getApplicationContext()
                    .getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(vibrateSeekBar.getProgress());
        }
    }
}
