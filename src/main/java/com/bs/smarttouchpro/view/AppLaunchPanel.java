/*
 * Shows a floating panel of eight icon slots, each bound to the string in appPaths at the same
 * index. A slot's path is either empty, one of three scan or QR keywords, an "intent:" URI, or a
 * package name; loadIcon and launchApp branch on these forms in the same order. The context must
 * be a SmartTouchService, because clicks, long clicks and outside touches call back into it to
 * hide the panel. A LayoutListener must be set before the first layout pass, since onLayout calls
 * it unconditionally. appPaths needs at least eight entries, because refreshIcons and onClick read
 * indices 0 to 7.
 */
package com.bs.smarttouchpro.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.util.ThirdPartyLauncher;

import com.bs.smarttouchpro.R;
import com.bs.smarttouchpro.activity.AppPanelActivity;
import com.bs.smarttouchpro.activity.TempActivity;
import com.bs.smarttouchpro.service.SmartTouchService;

import java.net.URISyntaxException;
import java.util.List;

public class AppLaunchPanel extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

	/**
	 * Cast to SmartTouchService on every click or outside touch, so another Context type fails
	 * with a ClassCastException there.
	 */
	private Context context;
	private LayoutListener layoutListener;
	private ImageView app1Icon, app2Icon, app3Icon, app4Icon, app5Icon, app6Icon, app7Icon, app8Icon;
	private List<String> appPaths;

	public AppLaunchPanel(Context context, List<String> appPaths) {
		super(context);
		this.context = context;
		// Must come before refreshIcons further down, which reads appPaths.
		setAppPaths(appPaths);

		// Inflating with this view as root attaches the layout's children, so the iv_app ids below
		// can be found.
		inflate(this.context, R.layout.layout_app_launch_panel, this);

		app1Icon = (ImageView) findViewById(R.id.iv_app1);
		app1Icon.setOnClickListener(this);
		app1Icon.setOnLongClickListener(this);

		app2Icon = (ImageView) findViewById(R.id.iv_app2);
		app2Icon.setOnClickListener(this);
		app2Icon.setOnLongClickListener(this);

		app3Icon = (ImageView) findViewById(R.id.iv_app3);
		app3Icon.setOnClickListener(this);
		app3Icon.setOnLongClickListener(this);

		app4Icon = (ImageView) findViewById(R.id.iv_app4);
		app4Icon.setOnClickListener(this);
		app4Icon.setOnLongClickListener(this);

		app5Icon = (ImageView) findViewById(R.id.iv_app5);
		app5Icon.setOnClickListener(this);
		app5Icon.setOnLongClickListener(this);

		app6Icon = (ImageView) findViewById(R.id.iv_app6);
		app6Icon.setOnClickListener(this);
		app6Icon.setOnLongClickListener(this);

		app7Icon = (ImageView) findViewById(R.id.iv_app7);
		app7Icon.setOnClickListener(this);
		app7Icon.setOnLongClickListener(this);

		app8Icon = (ImageView) findViewById(R.id.iv_app8);
		app8Icon.setOnClickListener(this);
		app8Icon.setOnLongClickListener(this);

		// Runs only after all eight ImageViews are assigned, since it sets an icon on each one.
		refreshIcons();

		setOnTouchListener(this);
	}

	@SuppressWarnings("deprecation")
	private Drawable loadIcon(String pkgname) {
		// The placeholder is returned for an empty path and kept whenever a lookup below fails.
		Drawable drawable = getResources().getDrawable(R.drawable.ic_noapp);
		// A null path would throw here, so every slot needs a string, with "" meaning empty.
		if (pkgname.equals(""))
			return drawable;

		// The keyword checks are skipped for intent URIs, which are resolved to an activity icon
		// instead.
		if (!pkgname.startsWith("intent:")) {
			if (pkgname.equals("weixin_scan"))
				drawable = getResources().getDrawable(R.drawable.ic_wx_scan);
			else if (pkgname.equals("alipay_scan"))
				drawable = getResources().getDrawable(R.drawable.ic_alipay_scan);
			else if (pkgname.equals("alipay_qrcode"))
				drawable = getResources().getDrawable(R.drawable.ic_alipay_qrcode);
			else {
				try {
					// An uninstalled package throws NameNotFoundException, and the placeholder
					// stays.
					drawable = context.getPackageManager().getApplicationIcon(pkgname);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		} else {
			Intent newIntent = new Intent();

			try {
				newIntent = Intent.parseUri(pkgname, Intent.URI_INTENT_SCHEME);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}

			try {
				drawable = context.getPackageManager().getActivityIcon(newIntent);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return drawable;
	}

	private void setIcon(ImageView imageView, String pkgname) {
		imageView.setImageDrawable(loadIcon(pkgname));
	}

	private boolean canResolve(Context context, Intent intent) {
		// True when at least one activity accepting the default category can handle the intent.
		return (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0);
	}

	/**
	 * Hides the floating panel before opening the full app picker; NEW_TASK is required because
	 * the start comes from a service context.
	 */
	private void openAppPanel() {
		((SmartTouchService) context).hideAppPanel();

		Intent appPanelIntent = new Intent(context, AppPanelActivity.class);
		appPanelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(appPanelIntent);
	}

	private void launchApp(String path) {
		// An empty slot opens the picker so the user can assign an app to it.
		if (path.equals("")) {
			openAppPanel();
			return;
		}

		if (path.equals("weixin_scan"))
			ThirdPartyLauncher.openWeChatScan(context);
		else if (path.equals("alipay_scan"))
			ThirdPartyLauncher.openAlipayShortcut(context);
		else if (path.equals("alipay_qrcode"))
			ThirdPartyLauncher.openAlipayService(context);
		else if (path.startsWith("intent:")) {
			Intent i = new Intent();
			try {
				i = Intent.parseUri(path, Intent.URI_INTENT_SCHEME);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Only resolvable intents are started; otherwise, or if startActivity throws, control
			// falls through to the failure toast.
			if (canResolve(context, i)) {
				try {
					context.startActivity(i);
					return;
				} catch (Exception e) {

				}
			}

			// The application context keeps the toast from being tied to the service-owned view.
			Toast.makeText(context.getApplicationContext(), R.string.open_shortcut_fail, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent;

			// The Huawei file manager is started through its explicit activity class
			if (path.equals("com.huawei.hidisk")) {
				intent = new Intent();
				intent.setClassName("com.huawei.hidisk", "com.huawei.hidisk.filemanager.FileManager");
			} else
				intent = context.getPackageManager().getLaunchIntentForPackage(path);

			// With no launch intent nothing happens, and onClick still hides the panel afterwards.
			if (intent != null) {
				// When this service flag is set, the launch is handed to TempActivity with the
				// package name as "extra_pkgname".
				if (((SmartTouchService) context).useTempActivity) {
					Intent i = new Intent(context, TempActivity.class);
					i.putExtra("extra_pkgname", path);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				} else {
					// Rebuilds a MAIN/LAUNCHER intent for the same component, so an existing task
					// is brought to the front the way the home screen would.
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_LAUNCHER);
					i.setComponent(intent.getComponent());
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

					try {
						context.startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Call this after setAppPaths to show a new list, because setAppPaths alone does not redraw.
	 */
	public void refreshIcons() {
		setIcon(app1Icon, appPaths.get(0));
		setIcon(app2Icon, appPaths.get(1));
		setIcon(app3Icon, appPaths.get(2));
		setIcon(app4Icon, appPaths.get(3));
		setIcon(app5Icon, appPaths.get(4));
		setIcon(app6Icon, appPaths.get(5));
		setIcon(app7Icon, appPaths.get(6));
		setIcon(app8Icon, appPaths.get(7));
	}

	public void setAppPaths(List<String> appPaths) {
		this.appPaths = appPaths;
	}

	@Override
	public void onClick(View v) {
		// A launched slot falls through to hideAppPanel; an empty slot has already hidden the
		// panel in openAppPanel, so hideAppPanel runs twice.
		switch (v.getId()) {
		case R.id.iv_app1:
			launchApp(appPaths.get(0));
			break;
		case R.id.iv_app2:
			launchApp(appPaths.get(1));
			break;
		case R.id.iv_app3:
			launchApp(appPaths.get(2));
			break;
		case R.id.iv_app4:
			launchApp(appPaths.get(3));
			break;
		case R.id.iv_app5:
			launchApp(appPaths.get(4));
			break;
		case R.id.iv_app6:
			launchApp(appPaths.get(5));
			break;
		case R.id.iv_app7:
			launchApp(appPaths.get(6));
			break;
		case R.id.iv_app8:
			launchApp(appPaths.get(7));
			break;
		default:
			return;
		}

		((SmartTouchService) context).hideAppPanel();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Throws NullPointerException if setOnAppPanelLayoutListener was not called before layout.
		layoutListener.onLayoutDone();
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press on any slot opens the picker regardless of which slot it was; returning
		// true stops a click from following.
		openAppPanel();
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
			((SmartTouchService) context).hideAppPanel();
		// Returning false leaves the touch unconsumed, so the icon click and long-click listeners
		// still receive it.
		return false;
	}

	public void setOnAppPanelLayoutListener(LayoutListener l) {
		this.layoutListener = l;
	}

	public interface LayoutListener {
		void onLayoutDone();
	}
}
