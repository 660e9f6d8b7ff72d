/*
 * Offers links and support options: a licence detail page, the store listing in a market app or on
 * the web, copying a payment account to the clipboard, and a payment dialog. onCreate registers
 * this activity as the click listener for five text views, and onClick dispatches to the matching
 * helper based on the view id.
 */
package com.bs.smarttouchpro;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.List;

public class LicenceActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {
	
	/**
	 * Returns true when at least one activity matching the default category can handle the intent;
	 * openStore relies on this so that a missing handler does nothing instead of starting an
	 * activity.
	 */
	private boolean hasHandler(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
    		return true;
        }
    	return false;
    }
	
	// 1 opens the market app, anything else the web store page
	private void openStore(int storeType) {
		Uri uri;
		if (storeType == 1) {
			uri = Uri.parse("market://details?id=com.bs.smarttouch");
		} else {
			uri = Uri.parse("http://www.coolapk.com/apk/com.bs.smarttouch");
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// FLAG_ACTIVITY_NEW_TASK opens the store or browser in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (hasHandler(this, intent)) {
			startActivity(intent);
		}
	}
	
	/**
	 * Replaces the clipboard text with a fixed account string, then confirms with a short toast.
	 */
	private void copyAlipayAccount() {
		((ClipboardManager)getSystemService(CLIPBOARD_SERVICE)).setText("donate@mail.example");
		Toast.makeText(this, R.string.alipay_copied, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The dialog shows an inflated layout; neither button does anything beyond the dialog's
	 * default dismissal.
	 */
	private void showWeixinPayDialog() {
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
		builder.setTitle(R.string.weixin_pay);
		builder.setView(getLayoutInflater().inflate(R.layout.layout_weixin_pay, null));
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_viewlicencedetail:
			// The licence page opens in whatever app handles ACTION_VIEW for this URI.
			Uri uri = Uri.parse("http://www.developer.example/pro-licence/");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.tv_frommarket:
			// 1 selects the market URI; 2, like any other value, selects the web page.
			openStore(1);
			break;
		case R.id.tv_fromweb:
			openStore(2);
			break;
		case R.id.tv_copyalipay:
			copyAlipayAccount();
			break;
		case R.id.tv_weixinpay:
			showWeixinPayDialog();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_licence);
		
		findViewById(R.id.tv_viewlicencedetail).setOnClickListener(this);
		findViewById(R.id.tv_copyalipay).setOnClickListener(this);
		findViewById(R.id.tv_weixinpay).setOnClickListener(this);
		findViewById(R.id.tv_frommarket).setOnClickListener(this);
		findViewById(R.id.tv_fromweb).setOnClickListener(this);
		// Enables the up arrow that onOptionsItemSelected handles by finishing the activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
