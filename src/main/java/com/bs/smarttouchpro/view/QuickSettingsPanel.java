/*
 * Shows eight configurable icons in an overlay panel owned by the service and runs the action
 * assigned to each slot. Index 0 to 7 of the items list is bound to one icon. refreshIcons draws
 * each icon from live device state read through DeviceToggles, while onClick and onLongClick send
 * the tapped slot's name to performAction or performLongPressAction. Most actions hide the panel
 * first through the service; the ringer toggle instead keeps it open and redraws the icons. The
 * context must be the SmartTouchService itself, since it is cast to that type for panel control
 * and service-level actions.
 */
package com.bs.smarttouchpro.view;

import android.accessibilityservice.AccessibilityService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.util.DeviceToggles;
import app.util.ThirdPartyLauncher;

import com.bs.smarttouchpro.R;
import com.bs.smarttouchpro.activity.QuickSettingActivity;
import com.bs.smarttouchpro.service.SmartTouchService;

import java.util.List;

public class QuickSettingsPanel extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    private Context context;
    private ImageView qsIcon1;
    private ImageView qsIcon2;
    private ImageView qsIcon3;
    private ImageView qsIcon4;
    private ImageView qsIcon5;
    private ImageView qsIcon6;
    private ImageView qsIcon7;
    private ImageView qsIcon8;
    /**
     * Action names for the eight slots in icon order; the list must hold at least eight entries,
     * since every slot is read by index.
     */
    private List<String> items;

    private DeviceToggles deviceToggles;
    /**
     * Called after every layout pass, so it has to be set before the panel is first laid out;
     * onLayout calls it with no check.
     */
    private OnQsPanelLayoutListener panelListener;

    public QuickSettingsPanel(Context context, List<String> items) {
        super(context);
        this.context = context;
        // Items are stored before inflation so that refreshIcons at the end of the constructor can
        // read them.
        setItems(items);
        deviceToggles = new DeviceToggles(this.context);

        // Inflates the layout with this panel as parent, which supplies the eight iv_qs views
        // looked up below.
        LinearLayout.inflate(this.context, R.layout.layout_quick_settings, this);

        qsIcon1 = findViewById(R.id.iv_qs1);
        qsIcon1.setOnClickListener(this);
        qsIcon1.setOnLongClickListener(this);

        qsIcon2 = findViewById(R.id.iv_qs2);
        qsIcon2.setOnClickListener(this);
        qsIcon2.setOnLongClickListener(this);

        qsIcon3 = findViewById(R.id.iv_qs3);
        qsIcon3.setOnClickListener(this);
        qsIcon3.setOnLongClickListener(this);

        qsIcon4 = findViewById(R.id.iv_qs4);
        qsIcon4.setOnClickListener(this);
        qsIcon4.setOnLongClickListener(this);

        qsIcon5 = findViewById(R.id.iv_qs5);
        qsIcon5.setOnClickListener(this);
        qsIcon5.setOnLongClickListener(this);

        qsIcon6 = findViewById(R.id.iv_qs6);
        qsIcon6.setOnClickListener(this);
        qsIcon6.setOnLongClickListener(this);

        qsIcon7 = findViewById(R.id.iv_qs7);
        qsIcon7.setOnClickListener(this);
        qsIcon7.setOnLongClickListener(this);

        qsIcon8 = findViewById(R.id.iv_qs8);
        qsIcon8.setOnClickListener(this);
        qsIcon8.setOnLongClickListener(this);

        // Runs only after all eight icons are found, since it draws every one of them.
        refreshIcons();

        // Listens for touches on the panel itself so that a touch outside it can close it.
        setOnTouchListener(this);
    }

    /**
     * Picks one slot's icon from its action name through independent checks; a name not listed
     * leaves the current image as it is. Stateful toggles (wifi, bluetooth, ringer, rotation,
     * flashlight, screen always on) show the state read at call time, so an icon is only as fresh
     * as the last refreshIcons call.
     */
    private void updateIcon(ImageView imageView, String toggleName) {
        // An empty slot shows the add icon, and tapping it opens the settings screen through
        // performAction.
        if (toggleName.equals("none")) {
            imageView.setImageResource(R.drawable.ic_qs_add);
        }

        if (toggleName.equals("wifi")) {
            imageView.setImageResource(deviceToggles.isWifiEnabled() ? R.drawable.ic_qs_wifi_on : R.drawable.ic_qs_wifi_off);
        }

        if (toggleName.equals("bluetooth")) {
            imageView.setImageResource(deviceToggles.isBluetoothEnabled() ? R.drawable.ic_qs_bluetooth_on : R.drawable.ic_qs_bluetooth_off);
        }

        if (toggleName.equals("mute")) {
            // Any ringer mode other than the three known ones falls back to the normal icon.
            switch (deviceToggles.getRingerMode()) {
                case AudioManager.RINGER_MODE_NORMAL:
                    imageView.setImageResource(R.drawable.ic_qs_ringmode_normal);
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    imageView.setImageResource(R.drawable.ic_qs_ringmode_vibrate);
                    break;
                case AudioManager.RINGER_MODE_SILENT:
                    imageView.setImageResource(R.drawable.ic_qs_ringmode_silent);
                    break;
                default:
                    imageView.setImageResource(R.drawable.ic_qs_ringmode_normal);
                    break;
            }
        }

        if (toggleName.equals("volume")) {
            imageView.setImageResource(R.drawable.ic_qs_volume);
        }

        if (toggleName.equals("rotation")) {
            imageView.setImageResource(deviceToggles.isAutoRotateEnabled() ? R.drawable.ic_qs_rotation_on : R.drawable.ic_qs_rotation_locked);
        }

        if (toggleName.equals("screen_on")) {
            // Read from the service's own flag rather than from DeviceToggles.
            imageView.setImageResource(((SmartTouchService) context).screenAlwaysOn ? R.drawable.ic_qs_screen_always_on : R.drawable.ic_qs_screen_always_on_off);
        }

        if (toggleName.equals("power")) {
            imageView.setImageResource(R.drawable.ic_qs_power);
        }

        if (toggleName.equals("flash_light")) {
            imageView.setImageResource(deviceToggles.isTorchOn() ? R.drawable.ic_qs_flashlight_on : R.drawable.ic_qs_flashlight_off);
        }

        if (toggleName.equals("screenshot")) {
            imageView.setImageResource(R.drawable.ic_qs_screenshot);
        }

        if (toggleName.equals("area_screenshot")) {
            imageView.setImageResource(R.drawable.ic_qs_area_screenshot);
        }

        if (toggleName.equals("weixin_scan")) {
            imageView.setImageResource(R.drawable.ic_qs_weixin_scan);
        }

        if (toggleName.equals("alipay_scan")) {
            imageView.setImageResource(R.drawable.ic_qs_alipay_scan);
        }

        if (toggleName.equals("alipay_qrcode")) {
            imageView.setImageResource(R.drawable.ic_qs_alipay_qrcode);
        }

        if (toggleName.equals("splitscreen")) {
            imageView.setImageResource(R.drawable.ic_qs_splitscreen);
        }

        if (toggleName.equals("menu_key")) {
            imageView.setImageResource(R.drawable.ic_qs_menu);
        }

        if (toggleName.equals("close_cur_app")) {
            imageView.setImageResource(R.drawable.ic_qs_close);
        }

        if (toggleName.equals("play_pause")) {
            imageView.setImageResource(R.drawable.ic_play_pause);
        }

        if (toggleName.equals("next_track")) {
            imageView.setImageResource(R.drawable.ic_next);
        }

        if (toggleName.equals("previous_track")) {
            imageView.setImageResource(R.drawable.ic_previous);
        }

    }

    /**
     * Runs the tap action for a slot name. Each name matches at most one branch, and an unknown
     * name does nothing. Almost every branch hides the panel before acting, so its icons need no
     * redraw afterwards.
     */
    private void performAction(String action) {
        if (action.equals("none")) {
            openQuickSettings();
        }

        if (action.equals("wifi")) {
            ((SmartTouchService) context).hideQsPanel();
            deviceToggles.toggleWifi();
        }

        if (action.equals("bluetooth")) {
            ((SmartTouchService) context).hideQsPanel();
            deviceToggles.toggleBluetooth();
        }

        // Unlike the other actions, this one keeps the panel open and redraws it at the end, so
        // the new ringer icon shows in place.
        if (action.equals("mute")) {
            //重启快捷面板的隐藏倒计时
            ((SmartTouchService) context).restartQsHideTimer();

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            //7.0 及以上设备未获得勿扰模式权限时先跳转授权界面
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !nm.isNotificationPolicyAccessGranted()) {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                //权限授权界面启动后关闭快捷面板
                ((SmartTouchService) context).hideQsPanel();
                Toast.makeText(context, R.string.grant_dont_disturb_permission, Toast.LENGTH_LONG).show();
                // Returns without changing the ringer mode, so the mode changes only on a later
                // tap once access is granted.
                return;
            }
            deviceToggles.toggleRingerMode();
            // Redraws every slot, not only the ringer one.
            refreshIcons();
        }

        if (action.equals("volume")) {
            ((SmartTouchService) context).hideQsPanel();
            deviceToggles.adjustVolume();
        }

        if (action.equals("rotation")) {
            ((SmartTouchService) context).hideQsPanel();
            deviceToggles.toggleAutoRotate();
        }

        if (action.equals("screen_on")) {
            ((SmartTouchService) context).hideQsPanel();
            ((SmartTouchService) context).setScreenAlwaysOn(!((SmartTouchService) context).screenAlwaysOn);
        }

        if (action.equals("power")) {
            ((SmartTouchService) context).hideQsPanel();
            ((SmartTouchService) context).performGlobalAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
        }

        if (action.equals("flash_light")) {
            ((SmartTouchService) context).hideQsPanel();
            deviceToggles.toggleFlashlight();
        }

        if (action.equals("screenshot")) {
            ((SmartTouchService) context).hideQsPanel();
            ((SmartTouchService) context).takeScreenshot();
        }

        if (action.equals("area_screenshot")) {
            ((SmartTouchService) context).hideQsPanel();
            ((SmartTouchService) context).takeAreaScreenshot();
        }

        if (action.equals("weixin_scan")) {
            ((SmartTouchService) context).hideQsPanel();
            ThirdPartyLauncher.openWeChatScan(context);
        }

        if (action.equals("alipay_scan")) {
            ((SmartTouchService) context).hideQsPanel();
            ThirdPartyLauncher.openAlipayShortcut(context);
        }

        if (action.equals("alipay_qrcode")) {
            ((SmartTouchService) context).hideQsPanel();
            ThirdPartyLauncher.openAlipayService(context);
        }

        if (action.equals("splitscreen")) {
            ((SmartTouchService) context).hideQsPanel();
            ((SmartTouchService) context).splitScreen();
        }

        if (action.equals("menu_key")) {
            ((SmartTouchService) context).hideQsPanel();
            ((SmartTouchService) context).pressMenuKey();
        }

        if (action.equals("close_cur_app")) {
            ((SmartTouchService) context).hideQsPanel();
            ((SmartTouchService) context).forceStopCurrentApp();
        }

        if (action.equals("play_pause")) {
            ((SmartTouchService) context).hideQsPanel();
            deviceToggles.playOrPause();
        }

        if (action.equals("next_track")) {
            ((SmartTouchService) context).hideQsPanel();
            deviceToggles.playNext();
        }

        if (action.equals("previous_track")) {
            ((SmartTouchService) context).hideQsPanel();
            deviceToggles.playPrevious();
        }
    }

    /**
     * Hides the panel and opens QuickSettingActivity in a new task, which the framework requires
     * when starting an activity from a non-activity context such as the service.
     */
    private void openQuickSettings() {
        ((SmartTouchService) context).hideQsPanel();
        Intent intent = new Intent(context, QuickSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A long press on wifi, bluetooth or volume opens the matching system settings, and on
     * screenshot it takes an area screenshot. Any other name, none included, opens the panel
     * settings screen.
     */
    private void performLongPressAction(String action) {
        if (action.equals("wifi")) {
            ((SmartTouchService) context).hideQsPanel();
            deviceToggles.openWifiSettings();
        } else if (action.equals("bluetooth")) {
            ((SmartTouchService) context).hideQsPanel();
            deviceToggles.openBluetoothSettings();
        } else if (action.equals("volume")) {
            ((SmartTouchService) context).hideQsPanel();
            deviceToggles.openSoundSettings();
        } else if (action.equals("screenshot")) {
            ((SmartTouchService) context).hideQsPanel();
            ((SmartTouchService) context).takeAreaScreenshot();
        } else {
            openQuickSettings();
        }
    }

    /**
     * Redraws all eight slots from the current items; call it after setItems or after state
     * changes that this panel did not make itself.
     */
    public void refreshIcons() {
        updateIcon(qsIcon1, items.get(0));
        updateIcon(qsIcon2, items.get(1));
        updateIcon(qsIcon3, items.get(2));
        updateIcon(qsIcon4, items.get(3));
        updateIcon(qsIcon5, items.get(4));
        updateIcon(qsIcon6, items.get(5));
        updateIcon(qsIcon7, items.get(6));
        updateIcon(qsIcon8, items.get(7));
    }

    /**
     * Only swaps the list reference; the icons keep their old images until refreshIcons runs.
     */
    public void setItems(List<String> items) {
        this.items = items;
    }

    /**
     * Maps the clicked view id to its slot in the same order as refreshIcons, iv_qs1 to items[0]
     * through iv_qs8 to items[7]; an id outside these eight does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_qs1:
                performAction(items.get(0));
                return;
            case R.id.iv_qs2:
                performAction(items.get(1));
                return;
            case R.id.iv_qs3:
                performAction(items.get(2));
                return;
            case R.id.iv_qs4:
                performAction(items.get(3));
                return;
            case R.id.iv_qs5:
                performAction(items.get(4));
                return;
            case R.id.iv_qs6:
                performAction(items.get(5));
                return;
            case R.id.iv_qs7:
                performAction(items.get(6));
                return;
            case R.id.iv_qs8:
                performAction(items.get(7));
                return;
        }
    }

    /**
     * Reports every layout pass to the listener, whether or not the bounds changed.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        panelListener.onPanelLaidOut();
    }

    /**
     * Same slot mapping as onClick. Every branch returns false, which tells the framework the long
     * click was not consumed.
     */
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.iv_qs1:
                performLongPressAction(items.get(0));
                return false;
            case R.id.iv_qs2:
                performLongPressAction(items.get(1));
                return false;
            case R.id.iv_qs3:
                performLongPressAction(items.get(2));
                return false;
            case R.id.iv_qs4:
                performLongPressAction(items.get(3));
                return false;
            case R.id.iv_qs5:
                performLongPressAction(items.get(4));
                return false;
            case R.id.iv_qs6:
                performLongPressAction(items.get(5));
                return false;
            case R.id.iv_qs7:
                performLongPressAction(items.get(6));
                return false;
            case R.id.iv_qs8:
                performLongPressAction(items.get(7));
                return false;
        }
        return false;
    }

    /**
     * ACTION_OUTSIDE arrives only when the window is set to watch outside touches, and it closes
     * the panel. Returning false never consumes the event, so the icons' own click handling is
     * left alone.
     */
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            ((SmartTouchService) context).hideQsPanel();
        }
        return false;
    }

    public void setOnQsPanelLayoutListener(OnQsPanelLayoutListener listener) {
        panelListener = listener;
    }

    /**
     * Callback fired from onLayout after each layout of the panel.
     */
    public interface OnQsPanelLayoutListener {
        void onPanelLaidOut();
    }
}
