/*
 * Checks that the controls of UIPositionSettingActivity reach both the default preferences and the
 * floating button held by the connected service. The first test covers button style, size, alpha,
 * idle alpha and vibration strength; the second covers each on/off switch and each help tip; the
 * third covers a gallery-picked custom icon. Many changes reach the button through the main
 * looper, so the tests idle it before reading the button. Each switch saves its key and broadcasts
 * pro_action_uiposition_setting_changed with that key and its new value. pickImage() serves bytes
 * from a content URI registered on the shadow content resolver and returns that URI as the
 * gallery's result.
 */
package com.bs.smarttouchpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import app.util.IconManager;

import com.bs.smarttouchpro.Device;
import com.bs.smarttouchpro.R;
import com.bs.smarttouchpro.service.SmartTouchService;
import com.bs.smarttouchpro.view.FloatingTouchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UIPositionSettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private static int iconRes(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Only the latest broadcast is read, so each switch is checked right after its own click.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /** Picks an image in the gallery that the screen opens; the gallery returns a content URI. */
    private void pickImage(UIPositionSettingActivity screen, byte[] image) {
        // A fresh stream is registered before every pick, since a ByteArrayInputStream is used up
        // once it has been read.
        Uri uri = Uri.parse("content://media/external/images/media/" + image.length);
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        screen.findViewById(R.id.ll_customize).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, started.getAction());
        assertEquals("image/*", started.getType());
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void styleSizeAlphaAndVibrationReachTheButton() throws Exception {
        SmartTouchService service = Device.connectService();
        FloatingTouchView button = Device.button();
        UIPositionSettingActivity screen = Robolectric.buildActivity(UIPositionSettingActivity.class).setup().get();

        // Choosing style 2 saves icon2 and shows the transparent style-2 drawable both in the
        // screen's preview and on the button.
        screen.findViewById(R.id.iv_style2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("icon2", prefs.getString("cur_def_icon", null));
        assertEquals(R.drawable.float_icon_transparent_2, iconRes((ImageView) screen.findViewById(R.id.iv_current_style)));
        assertEquals(R.drawable.float_icon_transparent_2, iconRes(button));

        SeekBar size = screen.findViewById(R.id.skbar_size);
        // While the default size is on, the size bar is disabled; a click on size_default switches
        // the default off and enables the bar.
        assertFalse(size.isEnabled());
        screen.findViewById(R.id.size_default).performClick();
        assertTrue(size.isEnabled());
        size.setProgress(45);
        ShadowLooper.idleMainLooper();
        // Progress 45 is saved unchanged and gives the button a width of 70 dp.
        assertEquals(45, prefs.getInt("button_size", 0));
        assertEquals(IconManager.getInstance().dpToPx(app, 70), button.getLayoutParams().width);
        // Back to the default size, though the bar is not moved by the user.
        screen.findViewById(R.id.size_default).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(size.isEnabled());
        assertEquals(IconManager.getInstance().dpToPx(app, 50), button.getLayoutParams().height);

        screen.findViewById(R.id.alpha_default).performClick();
        ((SeekBar) screen.findViewById(R.id.skbar_alpha)).setProgress(100);
        ShadowLooper.idleMainLooper();
        // The alpha bar value is applied directly as the button's image alpha: 100 gives 100.
        assertEquals(100, button.getImageAlpha());
        // Idle dimming on: the button dims at once to the idle alpha, then follows its bar.
        screen.findViewById(R.id.idle_alpha).performClick();
        ShadowLooper.idleMainLooper();
        // Turning idle dimming on dims the button at once to 128; later moves of the idle bar set
        // the alpha directly, so 60 gives 60.
        assertEquals(128, button.getImageAlpha());
        ((SeekBar) screen.findViewById(R.id.skbar_alpha_idle)).setProgress(60);
        ShadowLooper.idleMainLooper();
        assertEquals(60, button.getImageAlpha());
        assertEquals(60, prefs.getInt("button_alpha_idle", 0));

        screen.findViewById(R.id.haptic_feedback).performClick();
        // Toggling haptic feedback hides the long-press vibration row.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_longpress_vibrate).getVisibility());
        ((SeekBar) screen.findViewById(R.id.skbar_vibrate)).setProgress(80);
        ShadowLooper.idleMainLooper();
        service.performAction("back");
        // The back action vibrates for 80 ms, the value set on the vibration bar.
        assertEquals(80, shadowOf((Vibrator) app.getSystemService(Activity.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void eachSwitchSavesAndBroadcastsItsKeyAndEachTipExplains() throws Exception {
        SmartTouchService service = Device.connectService();
        UIPositionSettingActivity screen = Robolectric.buildActivity(UIPositionSettingActivity.class).setup().get();
        int[] switches = {R.id.longpress_vibrate, R.id.haptic_feedback, R.id.auto_hide, R.id.manual_hide,
                R.id.anti_screen_burn, R.id.temp_move, R.id.cover_by_inputmethod, R.id.idle_alpha};
        String[] keys = {"isLongpressVibrateEnabled", "isVibrateEnabled", "isAutoHideEnabled", "isManualHideEnabled",
                "isAntiScreenBurnEnabled", "isTempMoveEnabled", "isCoverByInput", "isIdleAlphaEnabled"};
        // One click flips each switch, and after lists the value that results, so manual hide and
        // cover-by-input start on and the others start off.
        boolean[] after = {true, true, true, false, true, true, false, true};
        for (int i = 0; i < switches.length; i++) {
            screen.findViewById(switches[i]).performClick();
            Intent sent = lastBroadcast();
            assertEquals("pro_action_uiposition_setting_changed", sent.getAction());
            assertEquals(keys[i], sent.getStringExtra("key_changed"));
            // Each default argument is the opposite of the expected value, so a missing extra or
            // preference fails the check.
            assertEquals(after[i], sent.getBooleanExtra("key_new_value", !after[i]));
            assertEquals(after[i], prefs.getBoolean(keys[i], !after[i]));
        }
        ShadowLooper.idleMainLooper();
        // Once the broadcasts are delivered, the service's own flags follow the switches.
        assertTrue(service.longpressVibrateEnabled && service.vibrateEnabled && service.tempMoveEnabled);
        int flags = ((WindowManager.LayoutParams) Device.button().getLayoutParams()).flags;
        // With cover-by-input now off, FLAG_ALT_FOCUSABLE_IM stays clear on the button's window.
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        int[] tips = {R.id.tip_idle_alpha, R.id.tip_auto_hide, R.id.tip_manual_hide, R.id.tip_temp_move,
                R.id.tip_cover_by_input, R.id.tip_anti_screen_burn};
        int[] texts = {R.string.idle_alpha_tip, R.string.auto_hide_tip, R.string.manual_hide_tip, R.string.temp_move_tip,
                R.string.cover_by_input_tip, R.string.anti_screen_burn_tip};
        for (int i = 0; i < tips.length; i++) {
            screen.findViewById(tips[i]).performClick();
            // Each tip opens an alert dialog whose message is that tip's string.
            assertEquals(app.getString(texts[i]),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedImageBecomesTheButtonIconUnlessUnreadable() throws Exception {
        Device.connectService();
        UIPositionSettingActivity screen = Robolectric.buildActivity(UIPositionSettingActivity.class).setup().get();
        // A 300 by 200 solid red PNG is the test image.
        Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);

        pickImage(screen, png.toByteArray());
        assertTrue(new File(app.getFilesDir(), "custom_icon.png").exists());
        assertTrue(prefs.getBoolean("isCustomIconUsed", false));
        Bitmap icon = ((BitmapDrawable) Device.button().getDrawable()).getBitmap();
        // The picked image is saved as custom_icon.png and scaled to 256 pixels wide; the centre
        // (128, 128) stays red.
        assertEquals(256, icon.getWidth());
        assertEquals(Color.RED, icon.getPixel(128, 128));
        // The corner pixel (2, 2) is transparent because round cropping is on by default.
        assertEquals(0, Color.alpha(icon.getPixel(2, 2)));   // round by default

        // With round pictures off the corners stay; a default style replaces the custom icon.
        screen.findViewById(R.id.cb_round_pic).performClick();
        pickImage(screen, png.toByteArray());
        assertEquals(Color.RED, ((BitmapDrawable) Device.button().getDrawable()).getBitmap().getPixel(2, 2));
        // Picking a default style replaces the custom icon and clears isCustomIconUsed.
        screen.findViewById(R.id.iv_style1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.float_icon_transparent_1, iconRes(Device.button()));

        // An image that cannot be decoded is reported and changes nothing.
        pickImage(screen, "not an image".getBytes());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("cannot decode image"));
        assertFalse(prefs.getBoolean("isCustomIconUsed", true));
    }
}
