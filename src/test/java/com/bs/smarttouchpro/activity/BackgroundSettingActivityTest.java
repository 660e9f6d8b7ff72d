/*
 * Robolectric tests for the keep-in-background guide screen, which has three foldable sections:
 * keep the app locked in recents, ignore battery optimisation, and allow background tasks. Each
 * test opens the screen, clicks a section header to unfold it, then presses the button inside.
 * Results are read from toasts, from intents the activity started, or from global actions recorded
 * on a SmartTouchService connected through Device. Brand, package manager entries and the enabled
 * accessibility list are set on Robolectric shadows before the click that depends on them. A
 * section's button stays GONE while the section is folded, so every test unfolds the section
 * first.
 */
package com.bs.smarttouchpro.activity;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_RECENTS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bs.smarttouchpro.Device;
import com.bs.smarttouchpro.R;
import com.bs.smarttouchpro.service.SmartTouchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** The keep-in-background guide. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSettingActivityTest {

    /**
     * The application shadow records broadcasts, and its package manager shadow is where the tests
     * register fake brand activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start and resume, so the views are inflated and their click listeners
     * attached before any performClick.
     */
    private BackgroundSettingActivity open() {
        return Robolectric.buildActivity(BackgroundSettingActivity.class).setup().get();
    }

    /**
     * Reads back the drawable resource the indicator was created from, which is how ic_fold and
     * ic_expand are told apart; the view must be an ImageView or the cast fails.
     */
    private static int icon(View indicator) {
        return shadowOf(((ImageView) indicator).getDrawable()).getCreatedFromResId();
    }

    /**
     * Makes SmartTouchService the only entry in the shadow AccessibilityManager's enabled list,
     * which the screen consults before it routes a press to the service.
     */
    private void serviceEnabled() {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setComponentName(new ComponentName(app, SmartTouchService.class));
        AccessibilityManager am = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(am).setEnabledAccessibilityServiceList(Collections.singletonList(info));
    }

    /**
     * The service is connected but not yet listed as enabled, so the first press only toasts and
     * sends no broadcast. After serviceEnabled the same button yields one GLOBAL_ACTION_RECENTS on
     * the service. The toast count staying at 1 shows the second press toasts nothing.
     */
    @Test
    public void recentsButtonOpensRecentsThroughTheServiceOrTellsTheUserWhenItIsOff() throws Exception {
        SmartTouchService service = Device.connectService();
        BackgroundSettingActivity activity = open();
        View button = activity.findViewById(R.id.btn_goto_recentapps_setting);
        // The recents section is unfolded first because its button is GONE while the section is
        // folded.
        activity.findViewById(R.id.ll_lock_in_recentapps).performClick();

        button.performClick();
        assertEquals(activity.getString(R.string.manually_open_recentapps), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        serviceEnabled();
        button.performClick();
        Device.idle(0);
        assertEquals(Arrays.asList(GLOBAL_ACTION_RECENTS), Device.globalActions(service));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void eachSectionFoldsOpenAndShut() {
        BackgroundSettingActivity activity = open();
        // Each row holds, in order, a section's header, tip, fold indicator and settings button,
        // so s[0] to s[3] index them the same way for every section.
        int[][] sections = {
                {R.id.ll_lock_in_recentapps, R.id.tv_lock_in_recentapps_tip, R.id.iv_lock_in_recentapps_indicator,
                        R.id.btn_goto_recentapps_setting},
                {R.id.ll_ignore_battery_optimization, R.id.tv_ignore_battery_optimization_tip,
                        R.id.iv_ignore_battery_optimization_indicator, R.id.btn_goto_ignore_battery_optimization_setting},
                {R.id.ll_allow_background_task, R.id.tv_allow_background_task_tip,
                        R.id.iv_allow_background_task_indicator, R.id.btn_goto_background_task_setting}};
        // Each header click toggles its section: the first click shows the tip and the fold icon,
        // the second hides the tip, shows the expand icon and hides the button. Under the default
        // Robolectric brand only the third section (i == 2) keeps its button hidden even while
        // open.
        for (int i = 0; i < 3; i++) {
            int[] s = sections[i];
            activity.findViewById(s[0]).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(s[1]).getVisibility());
            assertEquals(R.drawable.ic_fold, icon(activity.findViewById(s[2])));
            // An unknown brand gets no button to its settings.
            assertEquals(i < 2 ? View.VISIBLE : View.GONE, activity.findViewById(s[3]).getVisibility());
            activity.findViewById(s[0]).performClick();
            assertEquals(View.GONE, activity.findViewById(s[1]).getVisibility());
            assertEquals(R.drawable.ic_expand, icon(activity.findViewById(s[2])));
            assertEquals(View.GONE, activity.findViewById(s[3]).getVisibility());
        }
        // The loop leaves every section folded, so this click reopens the third section to read
        // the generic tip shown for a brand with no specific entry.
        activity.findViewById(R.id.ll_allow_background_task).performClick();
        assertEquals(activity.getString(R.string.allow_background_task_tip_common),
                ((TextView) activity.findViewById(R.id.tv_allow_background_task_tip)).getText().toString());
    }

    /**
     * HONOR selects the Huawei tip and the Huawei candidate screens. checkActivities(true) makes a
     * start fail when no registered activity resolves it, so the first press, with nothing
     * registered, falls through to the cannot_goto_setting toast.
     */
    @Test
    public void brandButtonsOpenTheBrandsScreenOrTheNextCandidateOrToast() {
        ShadowBuild.setBrand("HONOR");
        shadowOf(app).checkActivities(true);
        BackgroundSettingActivity activity = open();
        View button = activity.findViewById(R.id.btn_goto_background_task_setting);

        activity.findViewById(R.id.ll_allow_background_task).performClick();
        assertEquals(activity.getString(R.string.allow_background_task_tip_huawei),
                ((TextView) activity.findViewById(R.id.tv_allow_background_task_tip)).getText().toString());
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(activity.getString(R.string.cannot_goto_setting), ShadowToast.getTextOfLatestToast());

        String huawei = "com.huawei.systemmanager";
        ComponentName older = new ComponentName(huawei, huawei + ".optimize.bootstart.BootStartActivity");
        // With only the older boot-start screen present, that screen is started. Once the newer
        // one is also present the newer one wins, so the newer screen is tried before the older
        // one.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(older);
        button.performClick();
        assertEquals(older, shadowOf(activity).getNextStartedActivity().getComponent());
        ComponentName newer = new ComponentName(huawei, huawei + ".startupmgr.ui.StartupNormalAppListActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(newer);
        button.performClick();
        assertEquals(newer, shadowOf(activity).getNextStartedActivity().getComponent());

        // OPPO: the first of its security apps that launches.
        ShadowBuild.setBrand("OPPO");
        // The brand changes while the screen is already open, yet the next press follows the OPPO
        // list, so the brand is read when the button is pressed. The launcher filter lets the safe
        // app's main activity resolve as a launchable app.
        ComponentName safe = new ComponentName("com.oppo.safe", "com.oppo.safe.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(safe);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(safe, launcher);
        button.performClick();
        assertEquals(safe, shadowOf(activity).getNextStartedActivity().getComponent());

        // Folding the section hides the button whatever the brand.
        activity.findViewById(R.id.ll_allow_background_task).performClick();
        assertEquals(View.GONE, button.getVisibility());
    }

    /**
     * On the first press the app is not yet exempt, so the screen asks the system for the
     * exemption and passes its own package as the data URI. After the shadow PowerManager reports
     * the package as ignoring optimisations, a press starts nothing and shows the done toast.
     */
    @Test
    public void batteryOptimisationIsRequestedUnlessAlreadyOff() {
        BackgroundSettingActivity activity = open();
        View button = activity.findViewById(R.id.btn_goto_ignore_battery_optimization_setting);

        activity.findViewById(R.id.ll_ignore_battery_optimization).performClick();
        button.performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:com.bs.smarttouchpro", request.getDataString());

        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        button.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.ignore_battery_optimization_done), ShadowToast.getTextOfLatestToast());
    }
}
