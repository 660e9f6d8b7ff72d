/*
 * Robolectric tests for the support (licence) screen, and for the three main-screen rows that open
 * it, the FAQ screen and the tips screen. Clicks are checked through the next started intent on a
 * shadow, or through the latest dialog that ShadowDialog holds. payDialog opens a pay dialog and
 * checks its title, description and QR code, then returns the dialog so the test can press its
 * buttons. The store and web links start only after the shadow package manager has been given
 * something that resolves their intents.
 */
package com.bs.smarttouchpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bs.smarttouchpro.Device;
import com.bs.smarttouchpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The support screen, and the FAQ and tips screens opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LicenceActivityTest {

    /**
     * The application whose shadow package manager gets the fake resolvers and the installed
     * payment app.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() drives the activity to resumed, so its rows can be clicked at once.
     */
    private LicenceActivity open() {
        return Robolectric.buildActivity(LicenceActivity.class).setup().get();
    }

    /**
     * Clicks the row, then reads the newest dialog. The title comes from appcompat's alertTitle
     * view because the dialog is an androidx AlertDialog. The description and QR image come from
     * the app's own layout, and the QR image is matched by the drawable resource it was created
     * from.
     */
    private AlertDialog payDialog(LicenceActivity activity, int row, int title, int desc, int qrcode) {
        activity.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(title),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(activity.getString(desc), ((TextView) dialog.findViewById(R.id.tv_pay_desc)).getText().toString());
        assertEquals(qrcode, shadowOf(((ImageView) dialog.findViewById(R.id.iv_qrcode)).getDrawable()).getCreatedFromResId());
        return dialog;
    }

    /**
     * For each row, the started intent must name the expected screen class. That screen is then
     * built from the same intent, and pressing the home (up) item must finish it.
     */
    @Test
    public void mainScreenRowsOpenSupportFaqAndTipsAndTheUpArrowClosesThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] rows = {R.id.rl_support_author, R.id.rl_faq, R.id.rl_tips};
        Class<?>[] screens = {LicenceActivity.class, FaqActivity.class, TipsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // asSubclass turns the Class<?> entry into an Activity subclass type, which
            // buildActivity requires.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get();
            shadowOf(screen).clickMenuItem(android.R.id.home);
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void licencePageOpensAndStoreAndWebPagesOpenOnlyWhenSomethingHandlesThem() {
        LicenceActivity activity = open();
        activity.findViewById(R.id.tv_viewlicencedetail).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.maker.example/app-licence/", page.getDataString());

        // The licence page intent was already taken from the queue above, so the null here shows
        // that neither store click started anything while nothing resolves their intents.
        activity.findViewById(R.id.tv_frommarket).performClick();
        activity.findViewById(R.id.tv_fromweb).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registering a ResolveInfo for these market and web intents makes them resolvable, and
        // after that each click starts an intent carrying the same data URI.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bs.smarttouch"));
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.coolapk.com/apk/com.bs.smarttouch"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        activity.findViewById(R.id.tv_frommarket).performClick();
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
        activity.findViewById(R.id.tv_fromweb).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    /**
     * The WeChat dialog hides its neutral button, and its positive button closes it. Alipay's
     * neutral button toasts function_not_support while the Alipay package is missing. Once the
     * package is installed, the neutral button starts an intent bound to that package with the
     * scanner URI.
     */
    @Test
    public void payDialogsShowTheirCodeAndAlipaysJumpsToItsScannerOrToastsWhenItIsMissing() {
        LicenceActivity activity = open();
        AlertDialog dialog = payDialog(activity, R.id.tv_weixinpay, R.string.weixin_pay, R.string.weixin_pay_desc,
                R.drawable.weixin_pay_qrcode);
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle(0);
        assertFalse(dialog.isShowing());

        dialog = payDialog(activity, R.id.tv_alipay, R.string.alipay, R.string.alipay_desc, R.drawable.alipay_qrcode);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Device.idle(0);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(activity.getString(R.string.function_not_support), ShadowToast.getTextOfLatestToast());

        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(app.getPackageManager()).installPackage(alipay);
        // The row is clicked again so that a new dialog's neutral press runs after the package has
        // been installed.
        activity.findViewById(R.id.tv_alipay).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Device.idle(0);
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals("com.eg.android.AlipayGphone", scan.getPackage());
        assertEquals("alipayqr://platformapi/startapp?saId=10000007", scan.getDataString());
    }
}
