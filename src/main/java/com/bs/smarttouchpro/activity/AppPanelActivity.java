/*
 * Settings screen for eight panel slots, each shown as a row with a title and an icon. Every slot
 * N stores its target in preference "key_appN" and its label in "key_appN_name". onCreate draws
 * all eight slots from the stored values. Tapping a row opens AppOrShortcutPickActivity with
 * request code 300+N. onActivityResult turns the reply into a target and a label, updates the row,
 * saves both values and sends a "pro_action_panel_app_changed" broadcast limited to this package.
 * A target is either a package name, an "intent:" URI, or one of three fixed tokens, and loadIcon
 * turns each form into a drawable.
 */
package com.bs.smarttouchpro.activity;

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

import androidx.appcompat.app.AppCompatActivity;

import com.bs.smarttouchpro.R;

import java.net.URISyntaxException;

public class AppPanelActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Default shared preferences. They are set first in onCreate because every slot load, and
	 * later every save, reads or writes them.
	 */
	private SharedPreferences prefs;

	/**
	 * Views are numbered to match rows ll_app1..ll_app8, request codes 301..308 and preference
	 * keys key_app1..key_app8.
	 */
	private TextView app1Title, app2Title, app3Title, app4Title, app5Title, app6Title, app7Title, app8Title;
	private ImageView app1Icon, app2Icon, app3Icon, app4Icon, app5Icon, app6Icon, app7Icon, app8Icon;

	/**
	 * The icon source depends on the form of the target. An empty target shows the ic_noapp
	 * placeholder. A target with the "intent:" prefix is parsed and its activity icon is taken
	 * from PackageManager. The three tokens map to bundled drawables. Anything else is treated as
	 * a package name. A failed lookup leaves the drawable null, which shows no image and blanks
	 * the slot's title. For example, a saved package that has since been uninstalled throws
	 * NameNotFoundException, so the title is blanked.
	 */
	private void loadIcon(ImageView icon, String action) {
		if (!(action.equals(""))) {
			Drawable draw = null;
			if (action.startsWith("intent:")) {
				// If parseUri throws, this empty Intent is what gets passed to getActivityIcon.
				Intent shortcutIntent = new Intent();
				try {
					shortcutIntent = Intent.parseUri(action, Intent.URI_INTENT_SCHEME);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				try {
					draw = getPackageManager().getActivityIcon(shortcutIntent);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			} else if (action.equals("weixin_scan")) {
				draw = getResources().getDrawable(R.drawable.ic_wx_scan);
			} else if (action.equals("alipay_scan")) {
				draw = getResources().getDrawable(R.drawable.ic_alipay_scan);
			} else if (action.equals("alipay_qrcode")) {
				draw = getResources().getDrawable(R.drawable.ic_alipay_qrcode);
			} else {
				try {
					draw = getPackageManager().getApplicationIcon(action);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}

			icon.setImageDrawable(draw);

			// The target is gone, so clear its label as well
			if (draw == null) {
				// The title to blank is found from the icon view's id, so an ImageView outside
				// iv_app1..iv_app8 clears no title.
				switch (icon.getId()) {
				case R.id.iv_app1:
					app1Title.setText("");
					break;
				case R.id.iv_app2:
					app2Title.setText("");
					break;
				case R.id.iv_app3:
					app3Title.setText("");
					break;
				case R.id.iv_app4:
					app4Title.setText("");
					break;
				case R.id.iv_app5:
					app5Title.setText("");
					break;
				case R.id.iv_app6:
					app6Title.setText("");
					break;
				case R.id.iv_app7:
					app7Title.setText("");
					break;
				case R.id.iv_app8:
					app8Title.setText("");
					break;
				}
			}
		} else {
			icon.setImageResource(R.drawable.ic_noapp);
		}
	}

	/**
	 * An empty label shows the qs_none text instead of a blank row. Because onCreate passes "" as
	 * the default, a slot that was never set shows this text.
	 */
	private void setLabel(TextView tv, String label) {
		if (label.equals("")) {
			tv.setText(R.string.qs_none);
		} else {
			tv.setText(label);
		}
	}

	/**
	 * Each call makes its own edit; apply updates the in-memory values at once and writes them to
	 * disk in the background.
	 */
	private void savePreference(String key, String action) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(key, action);
		edit.apply();
	}

	/**
	 * setPackage limits delivery to receivers inside this app.
	 */
	private void broadcastAppChanged() {
		Intent intent_change = new Intent("pro_action_panel_app_changed");
		intent_change.setPackage(this.getPackageName());
		sendBroadcast(intent_change);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled or failed picks leave the slot unchanged and send no broadcast.
		if (resultCode == RESULT_OK) {
			String cur_package = data.getStringExtra("cur_package");
			String cur_label = data.getStringExtra("cur_package_name");
			String shortcut_uri = data.getStringExtra("shortcut_intent");
			String shortcut_name = data.getStringExtra("shortcut_name");

			// No app was picked, so the result is a shortcut
			if (cur_package == null) {
				cur_package = shortcut_uri;
				if (shortcut_uri.equals("weixin_scan")) {
					cur_label = getResources().getString(R.string.action_wx_scan);
				} else if (shortcut_uri.equals("alipay_scan")) {
					cur_label = getResources().getString(R.string.action_alipay_scan);
				} else if (shortcut_uri.equals("alipay_qrcode")) {
					cur_label = getResources().getString(R.string.action_alipay_qrcode);
				} else {
					cur_label = shortcut_name;
				}
			}

			// The request code picks the slot, for example 303 goes to slot 3. An unknown code
			// returns before saving or broadcasting.
			switch (requestCode) {
			case 301: {
				// setLabel must run before loadIcon: if the target cannot be resolved, loadIcon
				// blanks the title, and reversing the order would put the label back. The label
				// and target are still saved either way.
				setLabel(app1Title, cur_label);
				loadIcon(app1Icon, cur_package);
				savePreference("key_app1_name", cur_label);
				savePreference("key_app1", cur_package);
				break;
			}
			case 302: {
				setLabel(app2Title, cur_label);
				loadIcon(app2Icon, cur_package);
				savePreference("key_app2_name", cur_label);
				savePreference("key_app2", cur_package);
				break;
			}
			case 303: {
				setLabel(app3Title, cur_label);
				loadIcon(app3Icon, cur_package);
				savePreference("key_app3_name", cur_label);
				savePreference("key_app3", cur_package);
				break;
			}
			case 304: {
				setLabel(app4Title, cur_label);
				loadIcon(app4Icon, cur_package);
				savePreference("key_app4_name", cur_label);
				savePreference("key_app4", cur_package);
				break;
			}
			case 305: {
				setLabel(app5Title, cur_label);
				loadIcon(app5Icon, cur_package);
				savePreference("key_app5_name", cur_label);
				savePreference("key_app5", cur_package);
				break;
			}
			case 306: {
				setLabel(app6Title, cur_label);
				loadIcon(app6Icon, cur_package);
				savePreference("key_app6_name", cur_label);
				savePreference("key_app6", cur_package);
				break;
			}
			case 307: {
				setLabel(app7Title, cur_label);
				loadIcon(app7Icon, cur_package);
				savePreference("key_app7_name", cur_label);
				savePreference("key_app7", cur_package);
				break;
			}
			case 308: {
				setLabel(app8Title, cur_label);
				loadIcon(app8Icon, cur_package);
				savePreference("key_app8_name", cur_label);
				savePreference("key_app8", cur_package);
				break;
			}
			default:
				return;
			}
			// Reached only after one of the eight slots was updated and saved.
			broadcastAppChanged();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// "label_src" becomes the picker's title. The picker compares that text against the
		// select_app string to decide whether to offer shortcuts as well as apps.
		Intent intent_pick = new Intent(this, AppOrShortcutPickActivity.class);
		// Taps on any view other than the eight rows return before the picker is started.
		int request = 0;
		switch (id) {
		case R.id.ll_app1: {
			request = 301;
			intent_pick.putExtra("label_src", R.string.app_1);
			break;
		}
		case R.id.ll_app2: {
			request = 302;
			intent_pick.putExtra("label_src", R.string.app_2);
			break;
		}
		case R.id.ll_app3: {
			request = 303;
			intent_pick.putExtra("label_src", R.string.app_3);
			break;
		}
		case R.id.ll_app4: {
			request = 304;
			intent_pick.putExtra("label_src", R.string.app_4);
			break;
		}
		case R.id.ll_app5: {
			request = 305;
			intent_pick.putExtra("label_src", R.string.app_5);
			break;
		}
		case R.id.ll_app6: {
			request = 306;
			intent_pick.putExtra("label_src", R.string.app_6);
			break;
		}
		case R.id.ll_app7: {
			request = 307;
			intent_pick.putExtra("label_src", R.string.app_7);
			break;
		}
		case R.id.ll_app8: {
			request = 308;
			intent_pick.putExtra("label_src", R.string.app_8);
			break;
		}
		default:
			return;
		}
		startActivityForResult(intent_pick, request);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(R.layout.activity_app_panel);
		// The try keeps a missing action bar from aborting setup.
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch(Exception e){
		}

		findViewById(R.id.ll_app1).setOnClickListener(this);
		app1Title = (TextView) findViewById(R.id.tv_app1);
		app1Icon = (ImageView) findViewById(R.id.iv_app1);
		// Each slot repeats the same order used in onActivityResult: label first, then icon, so a
		// target that can no longer be resolved ends up with a blank title.
		setLabel(app1Title, prefs.getString("key_app1_name", ""));
		loadIcon(app1Icon, prefs.getString("key_app1", ""));

		findViewById(R.id.ll_app2).setOnClickListener(this);
		app2Title = (TextView) findViewById(R.id.tv_app2);
		app2Icon = (ImageView) findViewById(R.id.iv_app2);
		setLabel(app2Title, prefs.getString("key_app2_name", ""));
		loadIcon(app2Icon, prefs.getString("key_app2", ""));

		findViewById(R.id.ll_app3).setOnClickListener(this);
		app3Title = (TextView) findViewById(R.id.tv_app3);
		app3Icon = (ImageView) findViewById(R.id.iv_app3);
		setLabel(app3Title, prefs.getString("key_app3_name", ""));
		loadIcon(app3Icon, prefs.getString("key_app3", ""));

		findViewById(R.id.ll_app4).setOnClickListener(this);
		app4Title = (TextView) findViewById(R.id.tv_app4);
		app4Icon = (ImageView) findViewById(R.id.iv_app4);
		setLabel(app4Title, prefs.getString("key_app4_name", ""));
		loadIcon(app4Icon, prefs.getString("key_app4", ""));

		findViewById(R.id.ll_app5).setOnClickListener(this);
		app5Title = (TextView) findViewById(R.id.tv_app5);
		app5Icon = (ImageView) findViewById(R.id.iv_app5);
		setLabel(app5Title, prefs.getString("key_app5_name", ""));
		loadIcon(app5Icon, prefs.getString("key_app5", ""));

		findViewById(R.id.ll_app6).setOnClickListener(this);
		app6Title = (TextView) findViewById(R.id.tv_app6);
		app6Icon = (ImageView) findViewById(R.id.iv_app6);
		setLabel(app6Title, prefs.getString("key_app6_name", ""));
		loadIcon(app6Icon, prefs.getString("key_app6", ""));

		findViewById(R.id.ll_app7).setOnClickListener(this);
		app7Title = (TextView) findViewById(R.id.tv_app7);
		app7Icon = (ImageView) findViewById(R.id.iv_app7);
		setLabel(app7Title, prefs.getString("key_app7_name", ""));
		loadIcon(app7Icon, prefs.getString("key_app7", ""));

		findViewById(R.id.ll_app8).setOnClickListener(this);
		app8Title = (TextView) findViewById(R.id.tv_app8);
		app8Icon = (ImageView) findViewById(R.id.iv_app8);
		setLabel(app8Title, prefs.getString("key_app8_name", ""));
		loadIcon(app8Icon, prefs.getString("key_app8", ""));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
