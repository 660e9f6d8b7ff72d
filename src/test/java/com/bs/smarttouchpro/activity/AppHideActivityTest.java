/*
 * Tests the screen that lists the apps in which the floating button is hidden. The menu's add item
 * starts AppOrShortcutPickActivity with the select_app title, and the returned cur_package is
 * appended to key_hidden_apps as a semicolon-terminated entry, followed by a
 * pro_action_hidden_apps_changed broadcast. Once the broadcast reaches SmartTouchService, a window
 * event from a listed package hides the button and posts one notification. A window from an
 * unlisted app shows the button again and removes the notification. The app's own package and
 * input methods are refused with a toast, and a duplicate is ignored silently.
 */
package com.bs.smarttouchpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bs.smarttouchpro.Device;
import com.bs.smarttouchpro.R;
import com.bs.smarttouchpro.service.SmartTouchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppHideActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private void install(String pkg, String label) {
        // Only a package with an application label is needed, so the hidden-apps list can show
        // "Game".
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Adds through the menu's add item, answering the picker with the given package. */
    private void add(AppHideActivity screen, String pkg) {
        shadowOf(screen).clickMenuItem(R.id.action_add);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppOrShortcutPickActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(R.string.select_app, started.getIntExtra("label_src", 0));
        // Feeds the picker's answer straight back as if the user had chosen the package.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("cur_package", pkg));
    }

    private static RecyclerView list(AppHideActivity screen) {
        RecyclerView list = screen.findViewById(R.id.rv_hide_apps);
        // The list is not laid out by the test runner, so it is measured and laid out at a fixed
        // size to make getChildAt return real rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list;
    }

    /** The system tells the service that a window of this package came to the front. */
    private static void windowOf(SmartTouchService service, String pkg) {
        // A window-state change carrying the package and an activity-like class name is how the
        // service learns which app is in front.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(pkg + ".Main");
        service.onAccessibilityEvent(event);
    }

    private int notifications() {
        // Counts the notifications currently posted, so the value drops back when the service
        // cancels one.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void addedAppHidesTheButtonUntilRemoved() throws Exception {
        install("com.example.game", "Game");
        SmartTouchService service = Device.connectService();
        AppHideActivity screen = Robolectric.buildActivity(AppHideActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_nodata).getVisibility());

        add(screen, "com.example.game");
        // One entry gives "com.example.game;", with every entry closed by a semicolon.
        assertEquals("com.example.game;", prefs.getString("key_hidden_apps", null));
        assertEquals("pro_action_hidden_apps_changed", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_nodata).getVisibility());
        View row = list(screen).getChildAt(0);
        assertEquals("Game", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        // Delivers the broadcast to the service's receiver before the next window event is sent.
        ShadowLooper.idleMainLooper();

        windowOf(service, "com.example.game");
        assertEquals(View.GONE, Device.button().getVisibility());
        // Hiding the button posts exactly one notification. The 0 below shows that showing it
        // again removes that notification.
        assertEquals(1, notifications());
        // Input methods and the system's own windows over the hidden app leave the button hidden.
        windowOf(service, "com.baidu.input");
        windowOf(service, "android");
        assertEquals(View.GONE, Device.button().getVisibility());
        windowOf(service, "com.example.other");
        assertEquals(View.VISIBLE, Device.button().getVisibility());
        assertEquals(0, notifications());

        row.findViewById(R.id.app_del).performClick();
        // Removing the only entry leaves an empty string, not a missing key, and sends a second
        // broadcast.
        assertEquals("", prefs.getString("key_hidden_apps", null));
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_nodata).getVisibility());
        // Lets the removal broadcast reach the service, so the game's window now leaves the button
        // visible.
        ShadowLooper.idleMainLooper();
        windowOf(service, "com.example.game");
        assertEquals(View.VISIBLE, Device.button().getVisibility());
    }

    @Test
    public void inputMethodsThisAppAndRepeatsAreRefused() {
        // The stored package is not installed, so it stays in the preference but gets no row.
        prefs.edit().putString("key_hidden_apps", "com.example.gone;").apply();
        AppHideActivity screen = Robolectric.buildActivity(AppHideActivity.class).setup().get();
        // A stored app that is no longer installed is not listed.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_nodata).getVisibility());

        // The app's own package and two keyboard packages are each refused with the same toast.
        String[] refused = {"com.bs.smarttouchpro", "com.touchtype.swiftkey", "com.google.android.inputmethod.korean"};
        for (String pkg : refused) {
            ShadowToast.reset();
            add(screen, pkg);
            assertEquals(app.getString(R.string.cannot_hide_in_this_app), ShadowToast.getTextOfLatestToast());
        }
        assertEquals("com.example.gone;", prefs.getString("key_hidden_apps", null));

        ShadowToast.reset();
        add(screen, "com.example.news");
        // Adding a package a second time shows no toast and sends no second broadcast. The count
        // stays at the single broadcast from the first add.
        add(screen, "com.example.news");
        assertEquals("com.example.gone;com.example.news;", prefs.getString("key_hidden_apps", null));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        // A name inside a hidden one is another app.
        add(screen, "example.news");
        // Entries are compared whole, so "example.news;" is appended as a third entry even though
        // it appears inside "com.example.news;".
        assertEquals("com.example.gone;com.example.news;example.news;", prefs.getString("key_hidden_apps", null));
    }
}
