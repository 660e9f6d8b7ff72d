/*
 * Shows three collapsible help sections about keeping the app running in the background, each with
 * a button that leads to a matching system or vendor setting screen. onCreate binds the views and
 * sends every header and button click to onClick. onClick either opens or closes a section, or
 * calls a helper that starts another activity. The vendor helpers try one or more fixed component
 * or package names in turn and fall back to a toast when none can be started. The battery step
 * asks the power manager whether the app is already exempt before it asks the system for an
 * exemption.
 */
package com.bs.smarttouchpro.activity;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import app.util.BrandUtil;

import com.bs.smarttouchpro.R;

public class BackgroundSettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Views of the recent-apps section. onClick flips the tip, divider and button together, then
     * picks the indicator icon from the tip's new state.
     */
    private TextView lockInRecentAppsTip;
    private ImageView lockInRecentAppsDivider;
    private ImageView lockInRecentAppsIndicator;
    private Button recentAppsSettingButton;

    /**
     * Views of the background-task section. Unlike the other two sections, the button here is
     * shown or hidden by brand rather than simply flipped.
     */
    private TextView allowBackgroundTaskTip;
    private ImageView allowBackgroundTaskDivider;
    private ImageView allowBackgroundTaskIndicator;
    private Button backgroundTaskSettingButton;

    /**
     * Views of the battery-optimization section, handled like the recent-apps section.
     */
    private TextView ignoreBatteryOptimizationTip;
    private ImageView ignoreBatteryOptimizationDivider;
    private ImageView ignoreBatteryOptimizationIndicator;
    private Button ignoreBatteryOptimizationSettingButton;

    /**
     * Gets the named package's launcher intent from the package manager and starts it. Callers
     * wrap this in try/catch, so a package that cannot be launched moves them on to the next
     * candidate.
     */
    private void launchPackage(String packageStr) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageStr);
        startActivity(intent);
    }

    /**
     * Starts one explicit activity by package and class name, with NEW_TASK so it opens in its own
     * task. If no such activity exists, startActivity throws ActivityNotFoundException, which the
     * brand helpers catch so they can try a fallback.
     */
    private void startComponent(String pkgName, String componentName) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkgName, componentName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Reports whether this app's accessibility service is on. It scans the enabled services that
     * give generic feedback for one fixed service id. An empty list gives false.
     */
    private boolean isAccessibilityServiceEnabled(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> accessibilityServices =
                accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC);
        for (AccessibilityServiceInfo info : accessibilityServices) {
            // The id must match exactly, in the package-slash-short-class form that the list
            // reports.
            if (info.getId().equals("com.bs.smarttouchpro/.service.SmartTouchService")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries the startup list screen first. If that component cannot be started, it tries the
     * boot-start screen. Only when both fail does it print the trace and show the toast.
     */
    private void openHuaweiStartupSettings() {
        try {
            startComponent("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        } catch (Exception e) {
            try {
                startComponent("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
            } catch (Exception e1) {
                e1.printStackTrace();
                showCannotOpenToast();
            }
        }
    }

    /**
     * Walks four candidate package names in order and launches the first one that starts. Each
     * failure falls through to the next name, and only a failure of the last one shows the toast.
     */
    private void openOppoSettings() {
        try {
            launchPackage("com.coloros.phonemanager");
        } catch (Exception e) {
            try {
                launchPackage("com.oppo.safe");
            } catch (Exception e1) {
                try {
                    launchPackage("com.coloros.oppoguardelf");
                } catch (Exception e2) {
                    try {
                        launchPackage("com.coloros.safecenter");
                    } catch (Exception e3) {
                        e3.printStackTrace();
                        showCannotOpenToast();
                    }
                }
            }
        }
    }

    /**
     * Only one candidate here, so any failure goes straight to the toast.
     */
    private void openVivoSettings() {
        try {
            launchPackage("com.iqoo.secure");
        } catch (Exception e) {
            e.printStackTrace();
            showCannotOpenToast();
        }
    }

    private void openXiaomiAutoStart() {
        try {
            startComponent("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        } catch (Exception e) {
            e.printStackTrace();
            showCannotOpenToast();
        }
    }

    /**
     * True only when the power manager exists and reports this package as exempt from battery
     * optimization; a null manager counts as not exempt. The click handler checks for API 23 (M)
     * first, because this query needs it.
     */
    private boolean isIgnoringBatteryOptimization() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(getPackageName());
    }

    /**
     * Shared fallback for every brand helper and for unlisted brands.
     */
    private void showCannotOpenToast() {
        Toast.makeText(this, R.string.cannot_goto_setting, Toast.LENGTH_LONG).show();
    }

    /**
     * The action expects the data to be a "package:<name>" URI naming this app. If nothing opens,
     * the "not supported" toast shows.
     */
    public void requestIgnoreBatteryOptimization() {
        // Any exception from building or starting the request is caught here. The click handler's
        // own catch therefore only sees failures of the exemption query.
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, R.string.function_not_support, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Header rows open or close their section; the three buttons act on their setting.
        switch (v.getId()) {
            case R.id.ll_lock_in_recentapps:
                // Each view is flipped from its own current state. The three therefore stay in
                // step only if the layout starts them all hidden or all shown.
                lockInRecentAppsTip.setVisibility(lockInRecentAppsTip.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                lockInRecentAppsDivider.setVisibility(lockInRecentAppsDivider.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                recentAppsSettingButton.setVisibility(recentAppsSettingButton.getVisibility() == View.VISIBLE
                        ? View.GONE : View.VISIBLE);
                // The indicator follows the tip's state after the flip: fold icon while open,
                // expand icon while closed.
                if (lockInRecentAppsTip.getVisibility() == View.VISIBLE) {
                    lockInRecentAppsIndicator.setImageResource(R.drawable.ic_fold);
                } else {
                    lockInRecentAppsIndicator.setImageResource(R.drawable.ic_expand);
                }
                break;

            case R.id.ll_allow_background_task:
                allowBackgroundTaskTip.setVisibility(allowBackgroundTaskTip.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                allowBackgroundTaskDivider.setVisibility(allowBackgroundTaskDivider.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

                // Text and button are chosen only when opening, from the brand string. For
                // example, "honor" shares the first branch's text and shows the button, while an
                // unlisted brand gets the common text and no button.
                if (allowBackgroundTaskTip.getVisibility() == View.VISIBLE) {
                    allowBackgroundTaskIndicator.setImageResource(R.drawable.ic_fold);

                    String brandName = BrandUtil.getBrandName();
                    switch (brandName) {
                        case "huawei":
                        case "honor":
                            allowBackgroundTaskTip.setText(R.string.allow_background_task_tip_huawei);
                            backgroundTaskSettingButton.setVisibility(View.VISIBLE);
                            break;

                        case "xiaomi":
                        case "oppo":
                        case "vivo":
                            allowBackgroundTaskTip.setText(R.string.allow_background_task_tip_xiaomi_oppo_vivo);
                            backgroundTaskSettingButton.setVisibility(View.VISIBLE);
                            break;

                        default:
                            backgroundTaskSettingButton.setVisibility(View.GONE);
                            allowBackgroundTaskTip.setText(R.string.allow_background_task_tip_common);
                            break;
                    }
                } else {
                    // Closing hides the button whatever the brand.
                    allowBackgroundTaskIndicator.setImageResource(R.drawable.ic_expand);
                    backgroundTaskSettingButton.setVisibility(View.GONE);
                }
                break;

            case R.id.ll_ignore_battery_optimization:
                ignoreBatteryOptimizationTip.setVisibility(ignoreBatteryOptimizationTip.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                ignoreBatteryOptimizationDivider.setVisibility(ignoreBatteryOptimizationDivider.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                ignoreBatteryOptimizationSettingButton
                        .setVisibility(ignoreBatteryOptimizationSettingButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                if (ignoreBatteryOptimizationTip.getVisibility() == View.VISIBLE) {
                    ignoreBatteryOptimizationIndicator.setImageResource(R.drawable.ic_fold);
                } else {
                    ignoreBatteryOptimizationIndicator.setImageResource(R.drawable.ic_expand);
                }
                break;

            // If the accessibility service is on, it sends a broadcast limited to this package by
            // setPackage, asking the service to open recent apps, and returns before any toast.
            // Otherwise the user is told to open recent apps by hand.
            case R.id.btn_goto_recentapps_setting:
                Toast toast;
                if (isAccessibilityServiceEnabled(this)) {
                    Intent intent = new Intent("pro_launch_recent_apps");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    return;
                } else {
                    toast = Toast.makeText(this, R.string.manually_open_recentapps, Toast.LENGTH_LONG);
                }
                toast.show();
                break;

            // Dispatches on the same brand string used for the tip text. Both names in the first
            // group share one helper, and unlisted brands get the cannot-open toast.
            case R.id.btn_goto_background_task_setting:
                String brandName = BrandUtil.getBrandName();
                switch (brandName) {
                    case "huawei":
                    case "honor":
                        openHuaweiStartupSettings();
                        break;

                    case "xiaomi":
                        openXiaomiAutoStart();
                        break;

                    case "oppo":
                        openOppoSettings();
                        break;

                    case "vivo":
                        openVivoSettings();
                        break;

                    default:
                        showCannotOpenToast();
                        break;
                }
                break;

            case R.id.btn_goto_ignore_battery_optimization_setting:
                // Below API 23 there is no battery-optimization exemption, so the feature is
                // reported as unsupported. From API 23 on, an app that is already exempt gets a
                // done message instead of a second request.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Toast.makeText(this, R.string.function_not_support, Toast.LENGTH_LONG).show();
                } else {
                    try {
                        if (isIgnoringBatteryOptimization()) {
                            Toast.makeText(this, R.string.ignore_battery_optimization_done, Toast.LENGTH_LONG).show();
                        } else {
                            requestIgnoreBatteryOptimization();
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, R.string.function_not_support, Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keep_background);

        lockInRecentAppsTip = (TextView) findViewById(R.id.tv_lock_in_recentapps_tip);
        lockInRecentAppsDivider = (ImageView) findViewById(R.id.divider_lock_in_recentapps_tip);
        lockInRecentAppsIndicator = (ImageView) findViewById(R.id.iv_lock_in_recentapps_indicator);
        recentAppsSettingButton = (Button) findViewById(R.id.btn_goto_recentapps_setting);

        allowBackgroundTaskTip = (TextView) findViewById(R.id.tv_allow_background_task_tip);
        allowBackgroundTaskDivider = (ImageView) findViewById(R.id.divider_allow_background_task_tip);
        allowBackgroundTaskIndicator = (ImageView) findViewById(R.id.iv_allow_background_task_indicator);
        backgroundTaskSettingButton = (Button) findViewById(R.id.btn_goto_background_task_setting);

        ignoreBatteryOptimizationTip = (TextView) findViewById(R.id.tv_ignore_battery_optimization_tip);
        ignoreBatteryOptimizationDivider = (ImageView) findViewById(R.id.divider_ignore_battery_optimization_tip);
        ignoreBatteryOptimizationIndicator = (ImageView) findViewById(R.id.iv_ignore_battery_optimization_indicator);
        ignoreBatteryOptimizationSettingButton = (Button) findViewById(R.id.btn_goto_ignore_battery_optimization_setting);

        findViewById(R.id.ll_lock_in_recentapps).setOnClickListener(this);
        findViewById(R.id.ll_allow_background_task).setOnClickListener(this);
        findViewById(R.id.ll_ignore_battery_optimization).setOnClickListener(this);

        recentAppsSettingButton.setOnClickListener(this);
        backgroundTaskSettingButton.setOnClickListener(this);
        ignoreBatteryOptimizationSettingButton.setOnClickListener(this);

        // Turns on the up arrow, which onOptionsItemSelected handles. getSupportActionBar returns
        // null when the theme has no action bar, and the empty catch lets the screen open anyway.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ignore) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow just finishes this activity, returning to whatever started it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
