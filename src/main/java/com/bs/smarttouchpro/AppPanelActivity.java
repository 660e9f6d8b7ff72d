/*
 * Lets the user assign an app or a shortcut to each of eight panel slots, and keeps those choices
 * in the default shared preferences. onCreate binds each slot's row, label and icon, then restores
 * the label from "key_appN_name" and the icon from "key_appN". Tapping a row starts
 * AppOrShortcutPickActivity with that slot's request code (301 to 308). onActivityResult maps the
 * code back to the slot, updates the slot's views, stores both strings, and sends a package-scoped
 * broadcast so other parts of the app can reload. prefs must be assigned in onCreate before any
 * result is saved.
 */
package com.bs.smarttouchpro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URISyntaxException;
import com.bs.smarttouchpro.activity.AppOrShortcutPickActivity;

public class AppPanelActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {
	
	// Shows the icon of an app package or shortcut intent; clears the label if no icon can be resolved.
	private void loadAppIcon(ImageView view, String shortcut) {
		// An empty string is the stored default for an unassigned slot; in that case nothing is
		// touched, so the ImageView keeps whatever drawable it already had and the label stays as
		// set.
		if (!shortcut.equals("")) {
			Drawable iconDrawable = null;
			// A value starting with "intent:" is a shortcut serialized with URI_INTENT_SCHEME; any
			// other value is treated as a package name.
			boolean isIntent = shortcut.startsWith("intent:");
			if (isIntent) {
				Intent intent = new Intent();
				try {
					// If parsing fails, the exception is only logged and the empty Intent created
					// above is what the icon lookup receives.
					intent = Intent.parseUri(shortcut, Intent.URI_INTENT_SCHEME);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				try {
					// getActivityIcon resolves the activity the intent points to; a
					// NameNotFoundException is logged and leaves iconDrawable null.
					iconDrawable = getPackageManager().getActivityIcon(intent);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				try {
					iconDrawable = getPackageManager().getApplicationIcon(shortcut);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			// Passing null clears the image, so a slot whose app or shortcut no longer resolves
			// shows no icon; the matching label is then blanked, chosen by the ImageView's id.
			view.setImageDrawable(iconDrawable);
			if (iconDrawable == null) {
				switch (view.getId()) {
				case R.id.iv_app1:
					labelApp1.setText("");
					break;
				case R.id.iv_app2:
					labelApp2.setText("");
					break;
				case R.id.iv_app3:
					labelApp3.setText("");
					break;
				case R.id.iv_app4:
					labelApp4.setText("");
					break;
				case R.id.iv_app5:
					labelApp5.setText("");
					break;
				case R.id.iv_app6:
					labelApp6.setText("");
					break;
				case R.id.iv_app7:
					labelApp7.setText("");
					break;
				case R.id.iv_app8:
					labelApp8.setText("");
					break;
				// Views other than the eight slot icons change no label.
				default:
					break;
				}
			}
		}
	}
	
	private void setLabel(TextView tv, String label) {
		tv.setText(label);
	}
	
	/**
	 * commit writes synchronously before returning, so the values are already stored when
	 * notifyAppChanged broadcasts afterwards.
	 */
	private void savePreference(String key, String value)  {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * setPackage limits delivery to receivers in this app; the intent carries no extras, so a
	 * receiver has to reread the preferences to learn the new choice.
	 */
	private void notifyAppChanged() {
		Intent intent = new Intent("pro_action_panel_app_changed");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String shortcutName = null;
		String shortcutIntent = null;
		// Any result other than RESULT_OK, such as a cancelled pick, leaves the slot's views and
		// preferences unchanged.
		if (resultCode == RESULT_OK) {
			// The picker reports either an app (cur_package, cur_package_name) or a shortcut
			// (shortcut_intent, shortcut_name).
			String packName = data.getStringExtra("cur_package");
			String packLabel = data.getStringExtra("cur_package_name");
			shortcutIntent = data.getStringExtra("shortcut_intent");
			shortcutName = data.getStringExtra("shortcut_name");
			// A picked app takes precedence over a picked shortcut
			if (packName != null) {
				// For example, a picked app "com.x.y" is stored as the plain package name under
				// key_appN, so loadAppIcon later takes the getApplicationIcon path instead of
				// parsing an intent URI.
				shortcutIntent = packName;
				shortcutName = packLabel;
			}
			// The request code selects the slot; for example, 303 updates labelApp3 and iconApp3,
			// then writes key_app3_name and key_app3. In every case the label comes before the
			// icon so that loadAppIcon can blank a name it cannot resolve.
			switch (requestCode) {
			case PICK_APP1_REQUEST:
				setLabel(labelApp1, shortcutName);
				loadAppIcon(iconApp1, shortcutIntent);
				savePreference("key_app1_name", shortcutName);
				savePreference("key_app1", shortcutIntent);
				notifyAppChanged();
				break;
			case PICK_APP2_REQUEST:
				setLabel(labelApp2, shortcutName);
				loadAppIcon(iconApp2, shortcutIntent);
				savePreference("key_app2_name", shortcutName);
				savePreference("key_app2", shortcutIntent);
				notifyAppChanged();
				break;
			case PICK_APP3_REQUEST:
				setLabel(labelApp3, shortcutName);
				loadAppIcon(iconApp3, shortcutIntent);
				savePreference("key_app3_name", shortcutName);
				savePreference("key_app3", shortcutIntent);
				notifyAppChanged();
				break;
			case PICK_APP4_REQUEST:
				setLabel(labelApp4, shortcutName);
				loadAppIcon(iconApp4, shortcutIntent);
				savePreference("key_app4_name", shortcutName);
				savePreference("key_app4", shortcutIntent);
				notifyAppChanged();
				break;
			case PICK_APP5_REQUEST:
				setLabel(labelApp5, shortcutName);
				loadAppIcon(iconApp5, shortcutIntent);
				savePreference("key_app5_name", shortcutName);
				savePreference("key_app5", shortcutIntent);
				notifyAppChanged();
				break;
			case PICK_APP6_REQUEST:
				setLabel(labelApp6, shortcutName);
				loadAppIcon(iconApp6, shortcutIntent);
				savePreference("key_app6_name", shortcutName);
				savePreference("key_app6", shortcutIntent);
				notifyAppChanged();
				break;
			case PICK_APP7_REQUEST:
				setLabel(labelApp7, shortcutName);
				loadAppIcon(iconApp7, shortcutIntent);
				savePreference("key_app7_name", shortcutName);
				savePreference("key_app7", shortcutIntent);
				notifyAppChanged();
				break;
			case PICK_APP8_REQUEST:
				setLabel(labelApp8, shortcutName);
				loadAppIcon(iconApp8, shortcutIntent);
				savePreference("key_app8_name", shortcutName);
				savePreference("key_app8", shortcutIntent);
				notifyAppChanged();
				break;
			// Request codes outside 301 to 308 are ignored, so nothing is saved or broadcast.
			default:
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// One picker intent is built per click. "label_src" passes the slot's string resource id
		// to the picker, and the request code ties the result back to the slot in
		// onActivityResult.
		Intent intent = new Intent(this, AppOrShortcutPickActivity.class);
		switch (v.getId()) {
		case R.id.ll_app1:
			intent.putExtra("label_src", R.string.app_1);
			startActivityForResult(intent, PICK_APP1_REQUEST);
			break;
		case R.id.ll_app2:
			intent.putExtra("label_src", R.string.app_2);
			startActivityForResult(intent, PICK_APP2_REQUEST);
			break;
		case R.id.ll_app3:
			intent.putExtra("label_src", R.string.app_3);
			startActivityForResult(intent, PICK_APP3_REQUEST);
			break;
		case R.id.ll_app4:
			intent.putExtra("label_src", R.string.app_4);
			startActivityForResult(intent, PICK_APP4_REQUEST);
			break;
		case R.id.ll_app5:
			intent.putExtra("label_src", R.string.app_5);
			startActivityForResult(intent, PICK_APP5_REQUEST);
			break;
		case R.id.ll_app6:
			intent.putExtra("label_src", R.string.app_6);
			startActivityForResult(intent, PICK_APP6_REQUEST);
			break;
		case R.id.ll_app7:
			intent.putExtra("label_src", R.string.app_7);
			startActivityForResult(intent, PICK_APP7_REQUEST);
			break;
		case R.id.ll_app8:
			intent.putExtra("label_src", R.string.app_8);
			startActivityForResult(intent, PICK_APP8_REQUEST);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Assigned in onCreate and used both for restoring slots and by savePreference.
	 */
	private SharedPreferences prefs;
	/**
	 * Codes 301 to 308 stand for slots 1 to 8. They must stay distinct and match the cases in both
	 * onClick and onActivityResult.
	 */
	private static final int PICK_APP1_REQUEST = 301;
	private static final int PICK_APP2_REQUEST = 302;
	private static final int PICK_APP3_REQUEST = 303;
	private static final int PICK_APP4_REQUEST = 304;
	private static final int PICK_APP5_REQUEST = 305;
	private static final int PICK_APP6_REQUEST = 306;
	private static final int PICK_APP7_REQUEST = 307;
	private static final int PICK_APP8_REQUEST = 308;

	/**
	 * Slot name labels, filled from key_appN_name and blanked by loadAppIcon when the slot's icon
	 * cannot be found.
	 */
	private TextView labelApp1;
	private TextView labelApp2;
	private TextView labelApp3;
	private TextView labelApp4;
	private TextView labelApp5;
	private TextView labelApp6;
	private TextView labelApp7;
	private TextView labelApp8;

	/**
	 * Slot icons; their view ids drive the label lookup in loadAppIcon.
	 */
	private ImageView iconApp1;
	private ImageView iconApp2;
	private ImageView iconApp3;
	private ImageView iconApp4;
	private ImageView iconApp5;
	private ImageView iconApp6;
	private ImageView iconApp7;
	private ImageView iconApp8;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// prefs is set before the restore calls below and before any picker result can arrive.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(R.layout.activity_app_panel);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The same sequence runs for each slot: register the row's click, bind the views, then
		// restore the label before the icon, so a stored app that no longer resolves ends up with
		// an empty label.
		findViewById(R.id.ll_app1).setOnClickListener(this);
		labelApp1 = (TextView) findViewById(R.id.tv_app1);
		iconApp1 = (ImageView) findViewById(R.id.iv_app1);
		setLabel(labelApp1, prefs.getString("key_app1_name", ""));
		loadAppIcon(iconApp1, prefs.getString("key_app1", ""));
		findViewById(R.id.ll_app2).setOnClickListener(this);
		labelApp2 = (TextView) findViewById(R.id.tv_app2);
		iconApp2 = (ImageView) findViewById(R.id.iv_app2);
		setLabel(labelApp2, prefs.getString("key_app2_name", ""));
		loadAppIcon(iconApp2, prefs.getString("key_app2", ""));
		findViewById(R.id.ll_app3).setOnClickListener(this);
		labelApp3 = (TextView) findViewById(R.id.tv_app3);
		iconApp3 = (ImageView) findViewById(R.id.iv_app3);
		setLabel(labelApp3, prefs.getString("key_app3_name", ""));
		loadAppIcon(iconApp3, prefs.getString("key_app3", ""));
		findViewById(R.id.ll_app4).setOnClickListener(this);
		labelApp4 = (TextView) findViewById(R.id.tv_app4);
		iconApp4 = (ImageView) findViewById(R.id.iv_app4);
		setLabel(labelApp4, prefs.getString("key_app4_name", ""));
		loadAppIcon(iconApp4, prefs.getString("key_app4", ""));
		findViewById(R.id.ll_app5).setOnClickListener(this);
		labelApp5 = (TextView) findViewById(R.id.tv_app5);
		iconApp5 = (ImageView) findViewById(R.id.iv_app5);
		setLabel(labelApp5, prefs.getString("key_app5_name", ""));
		loadAppIcon(iconApp5, prefs.getString("key_app5", ""));
		findViewById(R.id.ll_app6).setOnClickListener(this);
		labelApp6 = (TextView) findViewById(R.id.tv_app6);
		iconApp6 = (ImageView) findViewById(R.id.iv_app6);
		setLabel(labelApp6, prefs.getString("key_app6_name", ""));
		loadAppIcon(iconApp6, prefs.getString("key_app6", ""));
		findViewById(R.id.ll_app7).setOnClickListener(this);
		labelApp7 = (TextView) findViewById(R.id.tv_app7);
		iconApp7 = (ImageView) findViewById(R.id.iv_app7);
		setLabel(labelApp7, prefs.getString("key_app7_name", ""));
		loadAppIcon(iconApp7, prefs.getString("key_app7", ""));
		findViewById(R.id.ll_app8).setOnClickListener(this);
		labelApp8 = (TextView) findViewById(R.id.tv_app8);
		iconApp8 = (ImageView) findViewById(R.id.iv_app8);
		setLabel(labelApp8, prefs.getString("key_app8_name", ""));
		loadAppIcon(iconApp8, prefs.getString("key_app8", ""));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up arrow finishes this activity and returns to the previous screen;
		// other items go to the default handling.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
