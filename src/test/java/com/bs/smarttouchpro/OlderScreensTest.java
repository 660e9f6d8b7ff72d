/*
 * Robolectric tests for several settings screens. Each test opens a screen by explicit intent and
 * clicks its views. It then checks what the screen left in the default shared preferences, the
 * activities it started for a result, the broadcasts the application recorded, or toasts. Picker
 * round trips are faked by writing the preference the picker would write and then delivering a
 * result through receiveResult, so each test checks the calling screen without running the picker.
 * Broadcast counts add up within a test, which is why later assertions expect 2.
 */
package com.bs.smarttouchpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.bs.smarttouchpro.activity.ActionPickActivity;
import com.bs.smarttouchpro.activity.AppOrShortcutPickActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The screens of the older version at the package root: each opens by an explicit intent and does
 * its own main action.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so views
     * are clickable on return; extras are copied onto the explicit intent.
     */
    private <T extends Activity> T open(Class<T> screen, Intent extras) {
        Intent intent = new Intent(app, screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The broadcasts sent with this action, newest last. */
    private List<Intent> sent(String action) {
        // Robolectric records every broadcast sent through the application, whatever the receiver,
        // so filtering by action gives what the screens sent.
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void mainScreenShowsGestureLabelsAndOpensThePicker() {
        // Stored before the screen opens, so the row label comes from the preference at creation;
        // the row shows the label part of the value.
        prefs.edit().putString("key_swipe_up", "pkg:Camera-com.example.camera").commit();
        MainActivity main = open(MainActivity.class, null);
        // With no value stored for the single-click key, its row shows the back action.
        assertEquals(app.getString(R.string.action_back), text(main, R.id.tv_single_click));
        assertEquals("Camera", text(main, R.id.tv_swipe_up));

        main.findViewById(R.id.ll_swipe_up).performClick();
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActionPickActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(203, pick.requestCode);
        // The key and the current value travel as extras, so the picker knows what it edits and
        // what to mark.
        assertEquals("key_swipe_up", pick.intent.getStringExtra("key"));
        assertEquals("pkg:Camera-com.example.camera", pick.intent.getStringExtra("cur_action"));

        // The picker saves the new action and answers OK: the row shows it.
        prefs.edit().putString("key_swipe_up", "home").commit();
        // The result carries no data, so the row can only change by rereading the preference
        // written just above.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.action_home), text(main, R.id.tv_swipe_up));
    }

    @Test
    public void licenceScreenCopiesTheAccount() {
        LicenceActivity licence = open(LicenceActivity.class, null);
        licence.findViewById(R.id.tv_copyalipay).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the account on the clipboard and confirms with a toast.
        assertEquals("donate@mail.example", clipboard.getText().toString());
        assertEquals(app.getString(R.string.alipay_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appPanelSlotSavesThePickedApp() {
        // Only this package gets an icon in the shadow package manager; "com.example.gone" below
        // gets none.
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.mail", new ColorDrawable(Color.BLUE));
        AppPanelActivity panel = open(AppPanelActivity.class, null);
        panel.findViewById(R.id.ll_app3).performClick();
        IntentForResult pick = shadowOf(panel).getNextStartedActivityForResult();
        assertEquals(AppOrShortcutPickActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(303, pick.requestCode);

        // The picker's answer arrives in the cur_package and cur_package_name extras.
        Intent picked = new Intent().putExtra("cur_package", "com.example.mail").putExtra("cur_package_name", "Mail");
        shadowOf(panel).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertEquals("com.example.mail", prefs.getString("key_app3", null));
        assertEquals("Mail", prefs.getString("key_app3_name", null));
        assertEquals("Mail", text(panel, R.id.tv_app3));
        assertEquals(1, sent("pro_action_panel_app_changed").size());

        // An app that is no longer installed is saved, but its slot shows no stale name.
        panel.findViewById(R.id.ll_app4).performClick();
        pick = shadowOf(panel).getNextStartedActivityForResult();
        picked = new Intent().putExtra("cur_package", "com.example.gone").putExtra("cur_package_name", "Gone");
        shadowOf(panel).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertEquals("com.example.gone", prefs.getString("key_app4", null));
        assertEquals("", text(panel, R.id.tv_app4));
    }

    @Test
    public void quickSettingSlotOpensThePickerAndShowsThePick() {
        QuickSettingActivity slots = open(QuickSettingActivity.class, null);
        // No value is stored for slot 4, so it shows its default, wifi.
        assertEquals(app.getString(R.string.qs_wifi), text(slots, R.id.tv_quick4));

        slots.findViewById(R.id.ll_quick4).performClick();
        IntentForResult pick = shadowOf(slots).getNextStartedActivityForResult();
        assertEquals(QuickSettingPickActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(404, pick.requestCode);
        assertEquals("key_qs4", pick.intent.getStringExtra("key"));
        assertEquals("wifi", pick.intent.getStringExtra("cur_action"));

        prefs.edit().putString("key_qs4", "bluetooth").commit();
        shadowOf(slots).receiveResult(pick.intent, Activity.RESULT_OK, null);
        // As on the main screen, the slot rereads the preference after an OK result with no data.
        assertEquals(app.getString(R.string.qs_bluetooth), text(slots, R.id.tv_quick4));
    }

    @Test
    public void quickSettingPickMarksTheCurrentAndSavesThePicked() {
        // label_src is a string resource id, key names the preference to write, and cur_action is
        // the action to mark.
        Intent extras = new Intent().putExtra("label_src", R.string.qs_2).putExtra("key", "key_qs2")
                .putExtra("cur_action", "volume");
        QuickSettingPickActivity pick = open(QuickSettingPickActivity.class, extras);
        assertEquals(View.VISIBLE, pick.findViewById(R.id.iv_qs_volume).getVisibility());
        // Checked with != so either INVISIBLE or GONE passes.
        assertTrue(pick.findViewById(R.id.iv_qs_wifi).getVisibility() != View.VISIBLE);

        pick.findViewById(R.id.ll_qs_wifi).performClick();
        // The click writes straight to the preference named by the key extra, then sets RESULT_OK
        // and finishes.
        assertEquals("wifi", prefs.getString("key_qs2", null));
        assertEquals(1, sent("pro_action_quick_setting_changed").size());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertTrue(pick.isFinishing());
    }

    @Test
    public void screenShotCancelsWhenConsentOrStorageIsRefused() {
        // Without the storage permission it asks for it and, whatever the answer, cancels.
        ScreenShotActivity noStorage = open(ScreenShotActivity.class, null);
        // Robolectric records the request but never answers it, so the test calls
        // onRequestPermissionsResult itself.
        PermissionsRequest asked = shadowOf(noStorage).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        noStorage.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        assertEquals(1, sent("pro_action_screenshot_cancel").size());
        assertTrue(noStorage.isFinishing());

        // With it, it asks for capture consent; a refusal cancels.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScreenShotActivity shot = open(ScreenShotActivity.class, null);
        IntentForResult consent = shadowOf(shot).getNextStartedActivityForResult();
        // Consent is started for a result with code 1024; a refusal comes back as RESULT_CANCELED.
        assertEquals(1024, consent.requestCode);
        shadowOf(shot).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        // Two in total, one from each screen in this test.
        assertEquals(2, sent("pro_action_screenshot_cancel").size());
        assertTrue(shot.isFinishing());
    }

    @Test
    public void styleScreenSavesTheIcon() throws Exception {
        UIPositionSettingActivity style = open(UIPositionSettingActivity.class, null);
        style.findViewById(R.id.iv_style2).performClick();
        assertEquals("icon2", prefs.getString("cur_def_icon", null));
        // The preference default is true here, so false proves the click wrote it.
        assertFalse(prefs.getBoolean("isCustomIconUsed", true));
        assertEquals(1, sent("pro_action_update_button_icon").size());

        // A picked image is stored as the custom icon, then marked in use and broadcast.
        style.findViewById(R.id.tv_customize).performClick();
        IntentForResult pick = shadowOf(style).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // A 40 x 30 image, so the icon code must crop it to a 30 x 30 centre square before
        // scaling.
        File image = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(style).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Runs the work the result handling posted to the main looper before its effects are
        // checked.
        ShadowLooper.idleMainLooper();
        // The same file name that IconManager writes under the files dir.
        assertTrue(new File(app.getFilesDir(), "custom_icon.png").exists());
        assertTrue(prefs.getBoolean("isCustomIconUsed", false));
        // The second broadcast; the first came from the style click above.
        assertEquals(2, sent("pro_action_update_button_icon").size());

        // A switch saves its value and tells the service which one changed.
        style.findViewById(R.id.temp_move).performClick();
        assertTrue(prefs.getBoolean("isTempMoveEnabled", false));
        // The first such broadcast in this test, carrying the key that changed and its new value.
        Intent changed = sent("pro_action_uiposition_setting_changed").get(0);
        assertEquals("isTempMoveEnabled", changed.getStringExtra("key_changed"));
        assertTrue(changed.getBooleanExtra("key_new_value", false));
    }
}
