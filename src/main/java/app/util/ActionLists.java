package app.util;

import java.util.Arrays;
import java.util.List;

/**
 * The action tags that the pick screens offer, in the order they show them, and the input-method
 * packages the floating button never hides in.
 */
public class ActionLists {

    /**
     * Gesture actions handled by ActionPickActivity.onFunctionPicked; "apporshortcut" stands for
     * every app, shortcut and scan target.
     */
    public static final List<String> floatingActions = Arrays.asList(
            "none", "lock", "home", "back", "notification", "quick_setting_system", "recents",
            "screenshot", "area_screenshot", "apporshortcut", "last_app", "quick_setting",
            "app_panel", "temp_hide", "hide", "lock_root", "menu_key", "close_cur_app");

    /**
     * The same actions plus "move_position", offered only for the long-press key.
     */
    public static final List<String> floatingActionsMovable = Arrays.asList(
            "none", "lock", "home", "back", "notification", "quick_setting_system", "recents",
            "screenshot", "area_screenshot", "apporshortcut", "move_position", "last_app",
            "quick_setting", "app_panel", "temp_hide", "hide", "lock_root", "menu_key",
            "close_cur_app");

    /**
     * Quick-setting slot actions handled by QuickSettingPickActivity.onActionSelected. Callers copy
     * it before removing the scan entries of missing apps.
     */
    public static final List<String> shortcutActions = Arrays.asList(
            "wifi", "bluetooth", "mute", "volume", "rotation", "screen_on", "power", "flash_light",
            "screenshot", "area_screenshot", "weixin_scan", "alipay_scan", "alipay_qrcode",
            "splitscreen", "menu_key", "close_cur_app", "play_pause", "previous_track",
            "next_track");

    /**
     * Common input-method packages; callers also match a few package-name substrings.
     */
    public static final String[] inputMethodPackages = {
            "com.baidu.input",
            "com.sohu.inputmethod.sogou",
            "com.iflytek.inputmethod",
            "com.tencent.qqpinyin",
            "com.google.android.inputmethod.latin",
            "com.google.android.inputmethod.pinyin",
            "com.android.inputmethod.latin",
            "com.touchtype.swiftkey",
            "com.cootek.smartinputv5",
            "com.sec.android.inputmethod",
            "com.samsung.android.honeyboard"
    };
}
