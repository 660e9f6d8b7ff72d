/*
 * Settings screen for the floating button. It loads switches, seek bars and the icon preview from
 * the default shared preferences, and on each user change it writes the new value back and sends a
 * broadcast limited to this package so other components can apply it. Switch changes go out
 * through broadcastSettingChanged, size and alpha through broadcastSizeAlphaChanged, and icon
 * changes through broadcastButtonIconUpdate. A custom icon is picked with an image chooser and
 * handed to IconManager, and a receiver registered in onCreate and removed in onDestroy applies it
 * when ACTION_READY_TO_UPDATE_ICON arrives.
 */
package com.bs.smarttouchpro;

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
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import app.util.IconManager;
import com.bs.smarttouchpro.activity.AppHideActivity;

/**
 * Acts as the click listener for the four style previews, the customize link and the app-hide row,
 * and as the seek bar listener for the size, alpha and vibrate bars.
 */
public class UIPositionSettingActivity extends AppCompatActivity implements OnClickListener,
		OnSeekBarChangeListener {

	/**
	 * Row for the long press vibration option, shown only while haptic feedback is off.
	 */
	private LinearLayout longpressVibrateLayout;
	private ImageView longpressDividerIcon;
	/**
	 * Set to this activity at the start of onCreate and used for dialogs, broadcasts and
	 * preference access.
	 */
	private Context context;
	/**
	 * Preview of the icon in use, updated by onCreate, setIconStyle and applyCustomIcon.
	 */
	private ImageView currentStyleIcon;
	private SeekBar vibrateSeekBar;
	private SeekBar sizeSeekBar;
	private SeekBar alphaSeekBar;
	private CompoundButton hapticFeedbackBox;
	private CompoundButton longpressVibrateBox;
	private CompoundButton autoHideBox;
	private CompoundButton manualHideBox;
	private CompoundButton tempMoveBox;
	private CompoundButton coverByInputBox;

	/**
	 * Default shared preferences, assigned in onCreate before any read, and the store for every
	 * setting on this screen.
	 */
	private SharedPreferences prefs;

	/**
	 * The change argument selects the KEY_CHANGED extra: 0 sends button_size and 1 sends
	 * button_alpha. Any other value sends the intent with only the new value, and no KEY_CHANGED.
	 * For example, broadcastSizeAlphaChanged(1, 128) sends KEY_CHANGED="button_alpha" and
	 * key_new_value=128.
	 */
	private void broadcastSizeAlphaChanged(int change, int newValue) {
		Intent intent = new Intent(ACTION_SIZE_ALPHA_CHANGED);
		// Limits delivery to receivers in this app's own package.
		intent.setPackage(getPackageName());
		// 0,size 1,alpha
		if (change == 0) {
			intent.putExtra(KEY_CHANGED, KEY_BUTTON_SIZE);
		}
		if (change == 1) {
			intent.putExtra(KEY_CHANGED, KEY_BUTTON_ALPHA);
		}
		// Uses the same extra name as BOOLEAN_SETTING_NEW_VALUE, so receivers tell the two kinds
		// apart by the intent action.
		intent.putExtra(ALPHA_SIZE_NEW_VALUE, newValue);
		context.sendBroadcast(intent);
	}

	/**
	 * Maps the id of one of the six switches to the name of its setting and sends the box's
	 * current checked state. An id outside the switch sends the value without KEY_CHANGED.
	 */
	private void broadcastSettingChanged(CompoundButton box) {
		Intent intent = new Intent(ACTION_UI_SETTING_CHANGED);
		intent.setPackage(getPackageName());

		switch (box.getId()) {
		case R.id.haptic_feedback:
			intent.putExtra(KEY_CHANGED, KEY_IS_VIBRATE_ENABLED);
			break;
		case R.id.longpress_vibrate:
			intent.putExtra(KEY_CHANGED, KEY_IS_LONGPRESS_VIBRATE_ENABLED);
			break;
		case R.id.auto_hide:
			intent.putExtra(KEY_CHANGED, KEY_IS_AUTO_HIDE_ENABLED);
			break;
		case R.id.manual_hide:
			intent.putExtra(KEY_CHANGED, KEY_IS_MANUAL_HIDE_ENABLED);
			break;
		case R.id.temp_move:
			intent.putExtra(KEY_CHANGED, KEY_IS_TEMP_MOVE_ENABLED);
			break;
		case R.id.cover_by_inputmethod:
			intent.putExtra(KEY_CHANGED, KEY_IS_COVER_BY_INPUT_ENABLED);
			break;
		}

		// Called from onCheckedChanged, so isChecked() already holds the new state.
		intent.putExtra(BOOLEAN_SETTING_NEW_VALUE, box.isChecked());
		context.sendBroadcast(intent);
	}

	/**
	 * Saves the int value to the default shared preferences.
	 */
	private void saveInt(String key, int value) {
		// commit writes synchronously and its boolean result is ignored. This runs on every
		// progress step that onProgressChanged reports.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * For each of the four styles, it shows the matching drawable, stores the style name and
	 * clears the custom-icon flag so the next onCreate shows this style. The commit runs before
	 * the update broadcast, so the preferences already hold the new style when it is sent. Any
	 * other value changes nothing.
	 */
	private void setIconStyle(int style) {
		SharedPreferences.Editor editor = prefs.edit();
		switch (style) {
		case STYLE0:
			currentStyleIcon.setImageResource(R.drawable.float_icon_transparent);
			editor.putString(ICON_STYLE_KEY, ICON_STYLE0);
			editor.putBoolean(KEY_USE_CUSTOM_ICON, false);
			editor.commit();
			broadcastButtonIconUpdate();
			break;
		case STYLE1:
			currentStyleIcon.setImageResource(R.drawable.float_icon_transparent_1);
			editor.putString(ICON_STYLE_KEY, ICON_STYLE1);
			editor.putBoolean(KEY_USE_CUSTOM_ICON, false);
			editor.commit();
			broadcastButtonIconUpdate();
			break;
		case STYLE2:
			currentStyleIcon.setImageResource(R.drawable.float_icon_transparent_2);
			editor.putString(ICON_STYLE_KEY, ICON_STYLE2);
			editor.putBoolean(KEY_USE_CUSTOM_ICON, false);
			editor.commit();
			broadcastButtonIconUpdate();
			break;
		case STYLE3:
			currentStyleIcon.setImageResource(R.drawable.float_icon_transparent_3);
			editor.putString(ICON_STYLE_KEY, ICON_STYLE3);
			editor.putBoolean(KEY_USE_CUSTOM_ICON, false);
			editor.commit();
			broadcastButtonIconUpdate();
			break;
		}
	}

	/**
	 * Shows an information dialog. The OK listener is empty, because the button only has to
	 * dismiss the dialog.
	 */
	private void showTempMoveTip() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.temp_move_tip).setTitle(R.string.temp_move);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Same pattern as showTempMoveTip, with the landscape-hide title and auto-hide text.
	 */
	private void showAutoHideTip() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.auto_hide_tip).setTitle(R.string.landscape_hide);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		builder.create().show();
	}

	private void showManualHideTip() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.manual_hide_tip).setTitle(R.string.manual_hide);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		builder.create().show();
	}

	private void showCoverByInputTip() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.cover_by_input_tip).setTitle(R.string.input_hide);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		builder.create().show();
	}

	/**
	 * Created and registered in onCreate; unregistered and set to null in onDestroy so it is never
	 * unregistered twice.
	 */
	private UpdateIconReceiver iconReceiver;

	/**
	 * Receivers registered at runtime run onReceive on the main thread, so this one may update the
	 * preview view directly.
	 */
	private class UpdateIconReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_READY_TO_UPDATE_ICON)) {
				applyCustomIcon();
			}
		}
	}

	/**
	 * Loads the stored custom drawable through IconManager and sets the custom-icon flag to true,
	 * so the next onCreate loads the custom icon instead of a style. It then tells the app that
	 * the button icon changed.
	 */
	private void applyCustomIcon() {
		currentStyleIcon.setImageDrawable(IconManager.getInstance().loadCustomIcon(context.getApplicationContext()));
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_USE_CUSTOM_ICON, true);
		editor.commit();
		broadcastButtonIconUpdate();
	}

	/**
	 * Carries no extras, so anything reacting to it has to read the preferences to learn which
	 * icon is current.
	 */
	private void broadcastButtonIconUpdate() {
		Intent intent = new Intent(ACTION_UPDATE_ICON);
		intent.setPackage(getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * Style numbers passed from onClick to setIconStyle; the strings ICON_STYLE0 to ICON_STYLE3
	 * are what gets stored.
	 */
	public static final int STYLE0 = 0;
	public static final int STYLE1 = 1;
	public static final int STYLE2 = 2;
	public static final int STYLE3 = 3;

	private static final String KEY_CHANGED = "key_changed";
	private static final String KEY_BUTTON_SIZE = "button_size";
	private static final String KEY_BUTTON_ALPHA = "button_alpha";
	private static final String ALPHA_SIZE_NEW_VALUE = "key_new_value";

	private static final String BOOLEAN_SETTING_NEW_VALUE = "key_new_value";
	/**
	 * These names are both extra values in broadcastSettingChanged and the preference keys written
	 * by the switch listeners.
	 */
	private static final String KEY_IS_VIBRATE_ENABLED = "isVibrateEnabled";
	private static final String KEY_IS_LONGPRESS_VIBRATE_ENABLED = "isLongpressVibrateEnabled";
	private static final String KEY_IS_AUTO_HIDE_ENABLED = "isAutoHideEnabled";
	private static final String KEY_IS_MANUAL_HIDE_ENABLED = "isManualHideEnabled";
	private static final String KEY_IS_TEMP_MOVE_ENABLED = "isTempMoveEnabled";
	private static final String KEY_IS_COVER_BY_INPUT_ENABLED = "isCoverByInput";

	/**
	 * Request code that onActivityResult checks to recognise the image picker result.
	 */
	private static final int REQ_CODE_PICK_IMAGE = 169;
	public static final String ACTION_UI_SETTING_CHANGED = "pro_action_uiposition_setting_changed";
	public static final String ACTION_SIZE_ALPHA_CHANGED = "pro_action_size_alpha_changed";
	public static final String ACTION_UPDATE_ICON = "pro_action_update_button_icon";

	/**
	 * Preference key holding one of ICON_STYLE0 to ICON_STYLE3. When it is unset, onCreate falls
	 * back to ICON_STYLE0.
	 */
	public static final String ICON_STYLE_KEY = "cur_def_icon";
	public static final String ICON_STYLE0 = "icon0";
	public static final String ICON_STYLE1 = "icon1";
	public static final String ICON_STYLE2 = "icon2";
	public static final String ICON_STYLE3 = "icon3";

	/**
	 * True after applyCustomIcon and false after setIconStyle. onCreate uses it to choose which
	 * preview to show.
	 */
	private static final String KEY_USE_CUSTOM_ICON = "isCustomIconUsed";

	public static final String ACTION_READY_TO_UPDATE_ICON = "pro_action_ready_to_update_custom_icon";

	/**
	 * Handles only a successful image pick that returns data. A cancelled pick or any other
	 * request is ignored. The preview is not changed here; it changes later, when the receiver
	 * gets ACTION_READY_TO_UPDATE_ICON.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_CODE_PICK_IMAGE && resultCode == RESULT_OK && null != data) {
			Uri imgUri = data.getData();
			IconManager.getInstance().updateCustomIcon(this, imgUri);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_style0:
			setIconStyle(STYLE0);
			break;
		case R.id.iv_style1:
			setIconStyle(STYLE1);
			break;
		case R.id.iv_style2:
			setIconStyle(STYLE2);
			break;
		case R.id.iv_style3:
			setIconStyle(STYLE3);
			break;
		case R.id.tv_customize:
			// Opens a picker over the images in external media storage; the result comes back to
			// onActivityResult.
			Intent intentPickImage = new Intent(Intent.ACTION_PICK);
			intentPickImage.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intentPickImage, REQ_CODE_PICK_IMAGE);
			break;
		case R.id.ll_app_hide:
			startActivity(new Intent(this, AppHideActivity.class));
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before anything below uses context, starting with the preferences lookup.
		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		setContentView(R.layout.activity_uiposition_setting);

		// The up arrow is handled in onOptionsItemSelected, which finishes the activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		findViewById(R.id.ll_app_hide).setOnClickListener(this);
		// the long press vibration option and its divider are hidden while
		// haptic feedback is enabled
		longpressVibrateLayout = (LinearLayout) findViewById(R.id.ll_longpress_vibrate);
		longpressDividerIcon = (ImageView) findViewById(R.id.iv_divider_longpress_vibrate);
		iconReceiver = new UpdateIconReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_READY_TO_UPDATE_ICON);
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
		ContextCompat.registerReceiver(this, iconReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		currentStyleIcon = (ImageView) findViewById(R.id.iv_current_style);
		boolean isCustomIcon = prefs.getBoolean(KEY_USE_CUSTOM_ICON, false);
		if (!isCustomIcon) {
			String iconType = prefs.getString(ICON_STYLE_KEY, ICON_STYLE0);
			currentStyleIcon.setImageResource(IconManager.getInstance().getIconResource(iconType));
		} else {
			currentStyleIcon.setImageDrawable(IconManager.getInstance().loadCustomIcon(context.getApplicationContext()));
		}
		// styles
		findViewById(R.id.iv_style0).setOnClickListener(this);
		findViewById(R.id.iv_style1).setOnClickListener(this);
		findViewById(R.id.iv_style2).setOnClickListener(this);
		findViewById(R.id.iv_style3).setOnClickListener(this);
		findViewById(R.id.tv_customize).setOnClickListener(this);

		vibrateSeekBar = (SeekBar) findViewById(R.id.skbar_vibrate);
		// Vibration length defaults to 30 when nothing is stored.
		vibrateSeekBar.setProgress(prefs.getInt("vibrate_length", 30));
		hapticFeedbackBox = (CompoundButton) findViewById(R.id.haptic_feedback);
		// The state is set before the listener is attached, so loading a stored value neither
		// writes it back nor broadcasts it.
		hapticFeedbackBox.setChecked(prefs.getBoolean(KEY_IS_VIBRATE_ENABLED, false));
		// The vibration length can be changed only while haptic feedback is on.
		vibrateSeekBar.setEnabled(hapticFeedbackBox.isChecked());
		hapticFeedbackBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				longpressVibrateLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
				longpressDividerIcon.setVisibility(isChecked ? View.GONE : View.VISIBLE);
				vibrateSeekBar.setEnabled(isChecked);
				// The broadcast carries the new state taken from the box itself. The preference is
				// committed right after.
				broadcastSettingChanged(hapticFeedbackBox);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(KEY_IS_VIBRATE_ENABLED, isChecked);
				editor.commit();
			}
		});
		// Sets the initial visibility by hand, because the setChecked call above ran before the
		// listener existed.
		longpressVibrateLayout.setVisibility(hapticFeedbackBox.isChecked() ? View.GONE : View.VISIBLE);
		longpressDividerIcon.setVisibility(hapticFeedbackBox.isChecked() ? View.GONE : View.VISIBLE);

		longpressVibrateBox = (CompoundButton) findViewById(R.id.longpress_vibrate);
		longpressVibrateBox.setChecked(prefs.getBoolean(KEY_IS_LONGPRESS_VIBRATE_ENABLED, false));
		longpressVibrateBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				broadcastSettingChanged(longpressVibrateBox);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(KEY_IS_LONGPRESS_VIBRATE_ENABLED, isChecked);
				editor.commit();
			}
		});

		autoHideBox = (CompoundButton) findViewById(R.id.auto_hide);
		autoHideBox.setChecked(prefs.getBoolean(KEY_IS_AUTO_HIDE_ENABLED, false));
		autoHideBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				broadcastSettingChanged(autoHideBox);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(KEY_IS_AUTO_HIDE_ENABLED, isChecked);
				editor.commit();
			}
		});
		findViewById(R.id.tip_auto_hide).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAutoHideTip();
			}
		});

		manualHideBox = (CompoundButton) findViewById(R.id.manual_hide);
		// Manual hide defaults to on when nothing is stored.
		manualHideBox.setChecked(prefs.getBoolean(KEY_IS_MANUAL_HIDE_ENABLED, true));
		manualHideBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				broadcastSettingChanged(manualHideBox);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(KEY_IS_MANUAL_HIDE_ENABLED, isChecked);
				editor.commit();
			}
		});
		findViewById(R.id.tip_manual_hide).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showManualHideTip();
			}
		});

		tempMoveBox = (CompoundButton) findViewById(R.id.temp_move);
		tempMoveBox.setChecked(prefs.getBoolean(KEY_IS_TEMP_MOVE_ENABLED, false));
		tempMoveBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				broadcastSettingChanged(tempMoveBox);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(KEY_IS_TEMP_MOVE_ENABLED, isChecked);
				editor.commit();
			}
		});
		findViewById(R.id.tip_temp_move).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTempMoveTip();
			}
		});

		coverByInputBox = (CompoundButton) findViewById(R.id.cover_by_inputmethod);
		// Cover-by-input also defaults to on.
		coverByInputBox.setChecked(prefs.getBoolean(KEY_IS_COVER_BY_INPUT_ENABLED, true));
		coverByInputBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				broadcastSettingChanged(coverByInputBox);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(KEY_IS_COVER_BY_INPUT_ENABLED, isChecked);
				editor.commit();
			}
		});
		findViewById(R.id.tip_cover_by_input).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCoverByInputTip();
			}
		});

		sizeSeekBar = (SeekBar) findViewById(R.id.skbar_size);
		CheckBox defaultSizeBox = (CheckBox) findViewById(R.id.size_default);
		alphaSeekBar = (SeekBar) findViewById(R.id.skbar_alpha);
		CheckBox defaultAlphaBox = (CheckBox) findViewById(R.id.alpha_default);

		// Both default-value boxes start checked when nothing is stored.
		defaultSizeBox.setChecked(prefs.getBoolean("isDefaultSize", true));
		defaultAlphaBox.setChecked(prefs.getBoolean("isDefaultAlpha", true));

		defaultSizeBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("isDefaultSize", isChecked);
				editor.commit();
				if (isChecked) {
					// The seek bar listener is already attached by this point, so if the progress
					// changes, onProgressChanged also saves and broadcasts 25. The lines below
					// then save and broadcast 25 explicitly. Unchecking the box keeps the stored
					// size and only re-enables the bar.
					sizeSeekBar.setProgress(25);
					saveInt("button_size", 25);
					// broadcast the default size of the float button
					broadcastSizeAlphaChanged(0, 25);
				}
				// The bar can be moved only while the default box is unchecked.
				sizeSeekBar.setEnabled(!isChecked);
			}
		});
		defaultAlphaBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("isDefaultAlpha", isChecked);
				editor.commit();
				if (isChecked) {
					alphaSeekBar.setProgress(255);
					saveInt("button_alpha", 255);
					// broadcast the default transparency of the float button
					broadcastSizeAlphaChanged(1, 255);
				}
				alphaSeekBar.setEnabled(!isChecked);
			}
		});
		// set the progress of the two progressbar
		sizeSeekBar.setProgress(prefs.getInt("button_size", 25));
		// Alpha defaults to 255, the same value the default-alpha box restores.
		alphaSeekBar.setProgress(prefs.getInt("button_alpha", 255));
		// if the corresponding "default" checkbox is checked, set the
		// progressbar disabled
		sizeSeekBar.setEnabled(!defaultSizeBox.isChecked());
		alphaSeekBar.setEnabled(!defaultAlphaBox.isChecked());

		// The listeners are attached last, so the setProgress calls above don't save or broadcast
		// the values just loaded.
		vibrateSeekBar.setOnSeekBarChangeListener(this);
		sizeSeekBar.setOnSeekBarChangeListener(this);
		alphaSeekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onDestroy() {
		// Unregisters the icon receiver registered in onCreate.
		super.onDestroy();
		if (iconReceiver != null) {
			unregisterReceiver(iconReceiver);
			iconReceiver = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.skbar_size:
			saveInt("button_size", progress);
			broadcastSizeAlphaChanged(0, progress);
			break;
		case R.id.skbar_alpha:
			saveInt("button_alpha", progress);
			broadcastSizeAlphaChanged(1, progress);
			break;
		case R.id.skbar_vibrate:
			saveInt("vibrate_length", progress);
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar.equals(vibrateSeekBar)) {
			Vibrator vib = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
			vib.vibrate(vibrateSeekBar.getProgress());
		}
	}
}
