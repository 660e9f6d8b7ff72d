/*
 * Tests choosing an app or a shortcut as a gesture action. The action picker's "apporshortcut" row
 * starts AppOrShortcutPickActivity with request code 401. That picker has an apps page and a
 * shortcuts page, and its result is handed back to the action picker. The action picker stores
 * "pkg:" with the label and package, a scan keyword, or "sct:" with a name and an intent URI. When
 * the floating button is tapped, SmartTouchService starts the matching activity.
 */
package com.bs.smarttouchpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bs.smarttouchpro.Device;
import com.bs.smarttouchpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppOrShortcutPickActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /** Installs an app's activity with the given label, answering the given intent action. */
    private void install(String pkg, String cls, String label, String action, String category) throws Exception {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ComponentName component = new ComponentName(pkg, cls);
        // addActivityIfNotPresent returns the ActivityInfo it registered, and the label set on it
        // is the text the picker rows show.
        pm.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(action);
        // Only the launcher entry needs a category. The VIEW and CREATE_SHORTCUT activities are
        // registered with the bare action, or with DEFAULT.
        if (category != null) {
            filter.addCategory(category);
        }
        pm.addIntentFilterForActivity(component, filter);
    }

    /** Opens the app-or-shortcut picker from the gesture's action picker; returns the request. */
    private ShadowActivity.IntentForResult openPicker(Activity actionPicker) {
        ActionPickActivityTest.pick(actionPicker, "apporshortcut");
        ShadowActivity.IntentForResult request = shadowOf(actionPicker).getNextStartedActivityForResult();
        assertEquals(401, request.requestCode);
        return request;
    }

    /**
     * Searches only the rows already laid out, without scrolling, and throws AssertionError if no
     * row's app_name matches the label exactly.
     */
    private static void clickRow(Activity activity, int listId, String label) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.app_name)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Hands the picker's result back to the action picker, as the system does. */
    private static void returnResult(Activity actionPicker, Intent request, Activity picker) {
        // The picker must already have finished. Its result code and data are then passed to the
        // action picker unchanged.
        assertTrue(picker.isFinishing());
        shadowOf(actionPicker).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pickedAppIsStoredAsPkgAndTheServiceLaunchesIt() throws Exception {
        install("com.example.calc", "com.example.calc.Main", "Calc", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        Device.connectService();
        Activity actionPicker = ActionPickActivityTest.picker("key_single_click", "back");
        ShadowActivity.IntentForResult request = openPicker(actionPicker);
        Activity picker = Robolectric.buildActivity(AppOrShortcutPickActivity.class, request.intent).setup().get();
        clickRow(picker, R.id.rv_apps, "Calc");
        returnResult(actionPicker, request.intent, picker);
        // The stored value is "pkg:" + label + "-" + package, here "pkg:Calc-com.example.calc".
        assertEquals("pkg:Calc-com.example.calc", prefs.getString("key_single_click", null));
        assertTrue(actionPicker.isFinishing());

        Device.tap(Device.button());
        Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.calc", "com.example.calc.Main"), launched.getComponent());
        // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK, because there
        // is no calling task.
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void shortcutTabStoresScanKeywordsAndShortcutUrisThatTheServiceOpens() throws Exception {
        install("com.tencent.mm", "com.tencent.mm.ui.LauncherUI", "WeChat", Intent.ACTION_VIEW, null);
        install("com.example.notes", "com.example.notes.NewNote", "Note", Intent.ACTION_CREATE_SHORTCUT, null);
        install("com.example.notes", "com.example.notes.Show", "Show", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT);
        Device.connectService();

        Activity actionPicker = ActionPickActivityTest.picker("key_single_click", "back");
        ShadowActivity.IntentForResult request = openPicker(actionPicker);
        Activity picker = Robolectric.buildActivity(AppOrShortcutPickActivity.class, request.intent).setup().get();
        picker.findViewById(R.id.tv_shortcut).performClick();
        // The shortcut tab switches the pager to its second page, index 1.
        assertEquals(1, ((ViewPager) picker.findViewById(R.id.pager)).getCurrentItem());
        clickRow(picker, R.id.rv_shortcuts, context.getString(R.string.action_wx_scan));
        returnResult(actionPicker, request.intent, picker);
        // The scan row is stored as a bare keyword, not as a URI. The tap then starts the activity
        // of the package that handles the scan.
        assertEquals("weixin_scan", prefs.getString("key_single_click", null));
        Device.tap(Device.button());
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());

        // Another app's shortcut: the app creates it, and a cancelled creation keeps the picker open.
        actionPicker = ActionPickActivityTest.picker("key_single_click", "weixin_scan");
        request = openPicker(actionPicker);
        picker = Robolectric.buildActivity(AppOrShortcutPickActivity.class, request.intent).setup().get();
        clickRow(picker, R.id.rv_shortcuts, "Note");
        // Picking another app's shortcut starts that app's CREATE_SHORTCUT activity for a result
        // instead of finishing.
        Intent create = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.NewNote"), create.getComponent());
        shadowOf(picker).receiveResult(create, Activity.RESULT_CANCELED, null);
        // A cancelled creation only shows a toast. The picker stays open so the user can try
        // again.
        assertEquals(context.getString(R.string.shortcut_uncomplete), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        Intent shortcut = new Intent(Intent.ACTION_VIEW).setClassName("com.example.notes", "com.example.notes.Show");
        // A successful creation returns the shortcut intent and name in the standard shortcut
        // extras.
        shadowOf(picker).receiveResult(create, Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Shopping"));
        returnResult(actionPicker, request.intent, picker);
        // Stored as "sct:" + name + "-" + the shortcut intent in intent-scheme URI form. The
        // service parses this back into the intent it starts.
        assertEquals("sct:Shopping-" + shortcut.toUri(Intent.URI_INTENT_SCHEME), prefs.getString("key_single_click", null));
        Device.tap(Device.button());
        assertEquals(shortcut.getComponent(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }

    @Test
    public void selectAppTitleShowsTheAppTabAlone() {
        Intent intent = new Intent(context, AppOrShortcutPickActivity.class).putExtra("label_src", R.string.select_app);
        Activity picker = Robolectric.buildActivity(AppOrShortcutPickActivity.class, intent).setup().get();
        // With the select_app title, the tab header is hidden and the pager holds a single page.
        assertEquals(View.GONE, picker.findViewById(R.id.ll_title).getVisibility());
        assertEquals(1, ((ViewPager) picker.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
