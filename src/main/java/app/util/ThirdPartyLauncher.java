/*
 * Builds intents for other apps' screens and funnels every start through startOrToast. That method
 * adds NEW_TASK, checks that the package is installed, and shows one "not supported" toast when
 * the package is missing or the start throws. The Alipay openers differ only in the saId they put
 * in a URI, and the WeChat opener uses an explicit component.
 */
package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.bs.smarttouchpro.R;

/**
 * Opens screens of other apps by intent. Services call these too, so every start carries
 * NEW_TASK; a missing app gets a toast instead.
 */
public class ThirdPartyLauncher {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which is the
            // only failure read as "not installed".
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void startOrToast(Context context, String packageName, Intent intent) {
        // The flag is added to the caller's intent itself, before the check, so the intent is
        // changed even when nothing starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isAppInstalled(context, packageName)) {
            try {
                context.startActivity(intent);
                return;
            } catch (Exception e) {
                // The app is there but its screen can't be started; reported like a missing app.
            }
        }
        Toast.makeText(context, R.string.function_not_support, Toast.LENGTH_SHORT).show();
    }

    private static void openAlipay(Context context, String saId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alipayqr://platformapi/startapp?saId=" + saId));
        // Setting the package keeps the URI from resolving to any other app.
        intent.setPackage(ALIPAY_PACKAGE);
        startOrToast(context, ALIPAY_PACKAGE, intent);
    }

    /**
     * WeChat's scanner, through its launcher screen.
     */
    public static void openWeChatScan(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, "com.tencent.mm.ui.LauncherUI"));
        intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
        // CLEAR_TOP clears screens above an existing instance of the launcher screen in its task
        // instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startOrToast(context, WECHAT_PACKAGE, intent);
    }

    /**
     * Alipay's scanner, as its scan shortcut opens it ("alipay_scan").
     */
    public static void openAlipayShortcut(Context context) {
        openAlipay(context, "10000007");
    }

    /**
     * Alipay's payment code service ("alipay_qrcode").
     */
    public static void openAlipayService(Context context) {
        openAlipay(context, "20000056");
    }

    /**
     * Alipay's scanner, to scan the support screen's payment code.
     */
    public static void openAlipayScan(Context context) {
        openAlipay(context, "10000007");
    }
}
