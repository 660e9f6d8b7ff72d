/*
 * Lets the user pick an app or a shortcut and hands the choice back to the launching activity
 * through setResult. The caller passes a string resource id as "label_src"; that resource becomes
 * the title. If its text equals the select_app string, only the app page is shown and the tab
 * strip is hidden; otherwise apps and shortcuts sit on two pages switched by swiping or by tapping
 * the tab labels. The public methods returnPackageResult and pickShortcut build the reply and
 * finish. For ordinary shortcuts, the target app's shortcut-creation screen is started first, and
 * its reply is turned into an intent URI in onActivityResult.
 */
package com.bs.smarttouchpro.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.pick.AppPickFragment;
import app.pick.ShortcutPickFragment;

import com.bs.smarttouchpro.R;

public class AppOrShortcutPickActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Assigned in onCreate before updateTabColors runs, because that method reads the current page
	 * from it.
	 */
	private ViewPager pager;

	private TextView appTab;
	private TextView shortcutTab;

	/**
	 * Page 0 is the app tab: the selected tab's label is white and the other is light gray.
	 */
	private void updateTabColors() {
		if (pager.getCurrentItem() == 0) {
			appTab.setTextColor(Color.WHITE);
			shortcutTab.setTextColor(Color.LTGRAY);
		} else {
			appTab.setTextColor(Color.LTGRAY);
			shortcutTab.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Attached only in two-page mode, so that swiping between pages keeps the tab colors in step.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			updateTabColors();
		}

	}

	/**
	 * Used when only apps may be picked: it has one page, and any position other than 0 gets null.
	 */
	private class AppPagerAdapter extends FragmentPagerAdapter {

		AppPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Fragment getItem(int item) {
			switch (item) {
			case 0: {
				return new AppPickFragment();
			}
			}
			return null;
		}
	}

	/**
	 * Position 0 is the app list and position 1 the shortcut list, matching the order
	 * updateTabColors assumes.
	 */
	private class TabPagerAdapter extends FragmentPagerAdapter {

		TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int item) {
			switch (item) {
			case 0: {
				return new AppPickFragment();
			}
			case 1: {
				return new ShortcutPickFragment();
			}
			}
			return null;
		}
	}

	/**
	 * The caller reads the "cur_package" and "cur_package_name" extras; AppPanelActivity treats a
	 * missing "cur_package" as a shortcut reply.
	 */
	public void returnPackageResult(String packageName, String name) {
		Intent intent = new Intent();
		intent.putExtra("cur_package", packageName);
		intent.putExtra("cur_package_name", name);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * The three fixed tokens are returned as they are, as both "shortcut_name" and
	 * "shortcut_intent". Any other package starts that app's CREATE_SHORTCUT activity with request
	 * code 123. If that launch throws, a toast is shown and the picker stays open.
	 */
	public void pickShortcut(String packageName, String activity) {
		Intent intent = new Intent();
		if (packageName.equals("weixin_scan")) {
			packageName = "weixin_scan";
		} else if (packageName.equals("alipay_scan")) {
			packageName = "alipay_scan";
		} else if (packageName.equals("alipay_qrcode")) {
			packageName = "alipay_qrcode";
		} else {
			// Let the chosen app create its own shortcut; the result arrives in onActivityResult
			Intent createShortcut = new Intent("android.intent.action.CREATE_SHORTCUT");
			createShortcut.setComponent(new ComponentName(packageName, activity));
			try {
				startActivityForResult(createShortcut, 123);
			} catch (Exception e) {
				Toast.makeText(this, R.string.shortcut_fail, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		intent.putExtra("shortcut_name", packageName);
		intent.putExtra("shortcut_intent", packageName);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Intent sc_intent = data.getParcelableExtra("android.intent.extra.shortcut.INTENT");
			// URI_INTENT_SCHEME yields the "intent:" form that AppPanelActivity.loadIcon detects by
			// its prefix.
			String sc_uri = sc_intent.toUri(Intent.URI_INTENT_SCHEME);
			String sc_name = data.getStringExtra("android.intent.extra.shortcut.NAME");
			Intent intent = new Intent();
			intent.putExtra("shortcut_name", sc_name);
			intent.putExtra("shortcut_intent", sc_uri);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			Toast.makeText(this, R.string.shortcut_uncomplete, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Colors are updated here directly after each tap, as well as through the page listener.
		switch (v.getId()) {
		case R.id.tv_app: {
			pager.setCurrentItem(0);
			updateTabColors();
			break;
		}
		case R.id.tv_shortcut: {
			pager.setCurrentItem(1);
			updateTabColors();
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apporshortcutpick);

		LinearLayout ll_title = (LinearLayout) findViewById(R.id.ll_title);

		// The try keeps a missing action bar from aborting onCreate at this call.
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}catch (Exception e){
		}
		getSupportActionBar().setElevation(0.0F);

		final Intent intent = getIntent();
		// The mode is chosen by comparing the resolved title text, not the resource id. With no
		// "label_src" extra the default title is not the select_app string, so both tabs are
		// shown.
		int label_res = intent.getIntExtra("label_src", R.string.select_app_or_shortcut);
		String label_str = getResources().getString(label_res);
		setTitle(label_str);
		if (label_str.equals(getResources().getString(R.string.select_app))) ll_title.setVisibility(View.GONE);

		pager = (ViewPager) findViewById(R.id.pager);
		FragmentManager fm = getSupportFragmentManager();
		if (label_str.equals(getResources().getString(R.string.select_app))) {
			AppPagerAdapter adapter = new AppPagerAdapter(fm);
			pager.setAdapter(adapter);
			pager.setCurrentItem(0);
		} else {
			TabPagerAdapter adapter = new TabPagerAdapter(fm);
			pager.setAdapter(adapter);
			pager.setCurrentItem(0);
			pager.addOnPageChangeListener(new PageChangeListener());
		}

		// Tab listeners are set in both modes, but in single-page mode the strip holding them is
		// hidden.
		appTab = (TextView) findViewById(R.id.tv_app);
		shortcutTab = (TextView) findViewById(R.id.tv_shortcut);

		appTab.setOnClickListener(this);
		shortcutTab.setOnClickListener(this);

		updateTabColors();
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
