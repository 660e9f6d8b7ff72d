/*
 * Shows the licence screen, with links to the licence page, to the app's store listing or web
 * page, and to two payment dialogs. onCreate sends every link's clicks to onClick, which picks a
 * helper by view id. Store and web links open only when some activity can handle them. The payment
 * choices each open a dialog built from one shared layout.
 */
package com.bs.smarttouchpro.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import app.util.ThirdPartyLauncher;

import com.bs.smarttouchpro.R;

public class LicenceActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * True when at least one activity matches the intent. MATCH_DEFAULT_ONLY limits the query to
     * activities that accept CATEGORY_DEFAULT, which startActivity adds to implicit intents, so a
     * true result means the start has a target.
     */
    private boolean isIntentResolvable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfos.size() > 0;
    }

    /**
     * type 1 selects the market URI and any other value selects the web URL; the web link passes
     * 2. If nothing can handle the chosen URI, the click does nothing and shows no message.
     */
    private void openMarketOrWeb(int type) {
        Intent intent;
        final String marketUrl = "market://details?id=com.bs.smarttouch";
        final String webUrl = "http://www.coolapk.com/apk/com.bs.smarttouch";
        if (type == 1) {
            intent = new Intent("android.intent.action.VIEW", Uri.parse(marketUrl));
        } else {
            intent = new Intent("android.intent.action.VIEW", Uri.parse(webUrl));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isIntentResolvable(LicenceActivity.this, intent)) {
            startActivity(intent);
        }
    }

    /**
     * type 0 builds the first payment dialog and any other value builds the second. Both use the
     * layout_pay view, each with its own title, description and QR image.
     */
    private void showPayDialog(int type) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View customView = getLayoutInflater().inflate(R.layout.layout_pay, null);
        if (type == 0) {
            dialogBuilder.setTitle(R.string.alipay);
            ((TextView) customView.findViewById(R.id.tv_pay_desc)).setText(R.string.alipay_desc);
            ((ImageView) customView.findViewById(R.id.iv_qrcode)).setImageResource(R.drawable.alipay_qrcode);
        } else {
            dialogBuilder.setTitle(R.string.weixin_pay);
            ((TextView) customView.findViewById(R.id.tv_pay_desc)).setText(R.string.weixin_pay_desc);
            ((ImageView) customView.findViewById(R.id.iv_qrcode)).setImageResource(R.drawable.weixin_pay_qrcode);
        }
        dialogBuilder.setView(customView);
        // OK and Cancel carry empty listeners. An AlertDialog dismisses itself when either button
        // is pressed, so both only close it.
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // Only the type 0 dialog gets a neutral button, which passes this activity to
        // ThirdPartyLauncher.openAlipayScan.
        if (type == 0) {
            dialogBuilder.setNeutralButton(R.string.jump_to_alipay, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ThirdPartyLauncher.openAlipayScan(LicenceActivity.this);
                }
            });
        }
        dialogBuilder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_viewlicencedetail:
                // Opens the licence page in a new task with a VIEW intent, without the
                // resolvability check that the store links use.
                Uri licenceDetailUri = Uri.parse("http://www.maker.example/app-licence/");
                Intent licenceIntent = new Intent("android.intent.action.VIEW", licenceDetailUri);
                licenceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(licenceIntent);
                break;

            case R.id.tv_frommarket:
                openMarketOrWeb(1);
                break;

            case R.id.tv_fromweb:
                openMarketOrWeb(2);
                break;

            case R.id.tv_alipay:
                showPayDialog(0);
                break;

            case R.id.tv_weixinpay:
                showPayDialog(1);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licence);
        findViewById(R.id.tv_viewlicencedetail).setOnClickListener(this);
        findViewById(R.id.tv_alipay).setOnClickListener(this);
        findViewById(R.id.tv_weixinpay).setOnClickListener(this);
        findViewById(R.id.tv_frommarket).setOnClickListener(this);
        findViewById(R.id.tv_fromweb).setOnClickListener(this);
        // Enables the up arrow handled in onOptionsItemSelected. The empty catch keeps the screen
        // usable when the theme has no action bar.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
