/*
 * Drives the quick-setting configuration end to end under Robolectric. A click on slot 3 of
 * QuickSettingActivity starts QuickSettingPickActivity with the slot's key, its current action and
 * its label. The picked row saves the action, broadcasts a change and finishes with RESULT_OK.
 * That result, handed back to the first screen, refreshes the slot's label and icon, and the
 * connected service's quick-settings panel then shows the new slot. rows() forces a layout that
 * binds every list row, and tags() reads each row's tag, which both tests use as the action name
 * they select or count by.
 */
package com.bs.smarttouchpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bs.smarttouchpro.Device;
import com.bs.smarttouchpro.R;
import com.bs.smarttouchpro.service.SmartTouchService;
import com.bs.smarttouchpro.view.QuickSettingsPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickSettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Lays the pick list out tall enough to bind every row, and returns the rows. */
    private static List<View> rows(QuickSettingPickActivity pick) {
        // A 40000-pixel exact height lets the RecyclerView lay out every adapter item at once; at
        // a screen-sized height only the visible rows would become children, so indexOf or the row
        // counts below could miss entries.
        RecyclerView list = pick.findViewById(R.id.rv_quicksettings);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        List<View> rows = new ArrayList<>();
        // getChildAt walks the laid-out children in layout order, so the returned list follows the
        // order the rows are shown in.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> tags(List<View> rows) {
        List<String> tags = new ArrayList<>();
        for (View row : rows) {
            // Each row is expected to carry a tag; a row without one would throw a
            // NullPointerException here rather than be skipped.
            tags.add(row.getTag().toString());
        }
        return tags;
    }

    private static int iconRes(View parent, int id) {
        // getCreatedFromResId reports the drawable resource the ImageView was set from, so icons
        // are compared by resource id and not by pixels.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void install(String pkg) {
        // A bare PackageInfo with only the package name is enough for the pick list to treat that
        // package as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void pickedToggleIsSavedShownAndTakenByTheServicePanel() throws Exception {
        // The service is connected before either screen starts, because the end of the test
        // expects it to show the slot that the picker changes.
        SmartTouchService service = Device.connectService();
        QuickSettingActivity screen = Robolectric.buildActivity(QuickSettingActivity.class).setup().get();

        screen.findViewById(R.id.ll_quick3).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals("key_qs3", started.getStringExtra("key"));
        // Slot 3 has no saved action in a fresh test, so the screen passes none as the current
        // action.
        assertEquals("none", started.getStringExtra("cur_action"));
        assertEquals(R.string.qs_3, started.getIntExtra("label_src", 0));

        QuickSettingPickActivity pick = Robolectric.buildActivity(QuickSettingPickActivity.class, started).setup().get();
        List<View> rows = rows(pick);
        // The row is found by its tag rather than by position, so the test does not depend on the
        // list's order.
        rows.get(tags(rows).indexOf("wifi")).performClick();

        assertEquals("wifi", PreferenceManager.getDefaultSharedPreferences(app).getString("key_qs3", null));
        // get(0) relies on the change broadcast being the first one the app sends in this test.
        assertEquals("pro_action_quick_setting_changed", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());

        // Robolectric does not route the finished picker's result back on its own, so the test
        // hands the RESULT_OK to the first screen, which then reloads slot 3.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.qs_wifi), ((TextView) screen.findViewById(R.id.tv_quick3)).getText().toString());
        assertEquals(R.drawable.ic_qs_wifi_on, iconRes(screen.getWindow().getDecorView(), R.id.iv_qs3));

        // The service applied the broadcast: its panel shows Wi-Fi in slot 3 and the rest empty.
        ShadowLooper.idleMainLooper();
        // Idling first delivers the change broadcast to the service; the quick_setting action then
        // opens its panel, and the second idle lets the panel window be added.
        service.performAction("quick_setting");
        ShadowLooper.idleMainLooper();
        QuickSettingsPanel panel = null;
        // If several panels were present the last one wins; if none were shown, panel stays null
        // and the checks below fail with an exception.
        for (View view : Device.windows()) {
            if (view instanceof QuickSettingsPanel) {
                panel = (QuickSettingsPanel) view;
            }
        }
        // Either Wi-Fi icon is accepted because the panel's icon follows the current Wi-Fi state,
        // not only the chosen action.
        assertTrue(Arrays.asList(R.drawable.ic_qs_wifi_on, R.drawable.ic_qs_wifi_off).contains(iconRes(panel, R.id.iv_qs3)));
        // Slot 1 was never set, so the panel shows the add icon there.
        assertEquals(R.drawable.ic_qs_add, iconRes(panel, R.id.iv_qs1));
    }

    @Test
    public void scanEntriesFollowInstalledApps() {
        // The picker is opened for slot 1 with volume as its current action; the same intent is
        // reused for each rebuild below.
        Intent intent = new Intent(app, QuickSettingPickActivity.class)
                .putExtra("key", "key_qs1").putExtra("cur_action", "volume");
        List<String> tags = tags(rows(Robolectric.buildActivity(QuickSettingPickActivity.class, intent).setup().get()));
        // With neither scan app installed the list holds 16 rows and none of the scan entries.
        assertEquals(16, tags.size());
        assertTrue(!tags.contains("weixin_scan") && !tags.contains("alipay_scan") && !tags.contains("alipay_qrcode"));

        // Installing this package adds exactly one row, weixin_scan, for 17 in all.
        install("com.tencent.mm");
        tags = tags(rows(Robolectric.buildActivity(QuickSettingPickActivity.class, intent).setup().get()));
        assertEquals(17, tags.size());
        assertTrue(tags.contains("weixin_scan") && !tags.contains("alipay_scan"));

        // Installing this package adds two rows, alipay_scan and alipay_qrcode, bringing the list
        // to 19.
        install("com.eg.android.AlipayGphone");
        tags = tags(rows(Robolectric.buildActivity(QuickSettingPickActivity.class, intent).setup().get()));
        assertEquals(19, tags.size());
        assertTrue(tags.contains("alipay_scan") && tags.contains("alipay_qrcode"));
    }
}
