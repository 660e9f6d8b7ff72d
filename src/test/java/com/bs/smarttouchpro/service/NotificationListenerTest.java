/*
 * Covers two helpers of the service. NotificationListener snoozes the system notice saying this
 * app is displaying over other apps, whether that notice is already active when the listener
 * connects or is posted later. AdminReceiver lets the lock action work below API 28. bind()
 * replaces the listener's mNoMan field with a proxy that records each
 * snoozeNotificationUntilFromListener call as the notice key and the time argument. The lock test
 * lowers SDK_INT and restores it in a finally block, so a failed assertion cannot leave it
 * lowered.
 */
package com.bs.smarttouchpro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.INotificationManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Process;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;

import com.bs.smarttouchpro.Device;
import com.bs.smarttouchpro.R;
import com.bs.smarttouchpro.receiver.AdminReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The notification listener snoozes the system's drawing-over-apps notice; the device admin lets
 * the service lock the screen below API 28.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** Key and time of each snooze asked of the system. */
    private final List<String> snoozed = new ArrayList<>();
    private NotificationListener listener;

    @Before
    public void bind() {
        // create() and bind() run the service's own setup, then the notification manager field is
        // replaced.
        listener = Robolectric.buildService(NotificationListener.class).create().bind().get();
        // The host's notification manager ignores snoozes: this one records them.
        ReflectionHelpers.setField(listener, "mNoMan", Proxy.newProxyInstance(INotificationManager.class.getClassLoader(),
                new Class<?>[]{INotificationManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("snoozeNotificationUntilFromListener")) {
                        snoozed.add(args[1] + " " + args[2]);
                    }
                    return null;
                }));
    }

    private Notification notice(String title, String text) {
        // Only the title and text matter to the listener; "c" is just a channel id that the
        // builder requires.
        return new Notification.Builder(app, "c").setContentTitle(title).setContentText(text).build();
    }

    private StatusBarNotification posted(String pkg, Notification notification) {
        // The key of the posted notice is built from its package, id and user; 1000 is the post
        // time.
        return new StatusBarNotification(pkg, pkg, 1, null, 1000, 0, notification, Process.myUserHandle(), null, 0);
    }

    @Test
    public void onConnectTheSystemsOverlayNoticeAlreadyShownIsSnoozed() {
        String title = app.getString(R.string.app_name) + " is displaying over other apps";
        // Of three notices with the overlay title, one comes from another app and two come from
        // the android package.
        shadowOf(listener).addActiveNotification("com.other.app", 1, notice(title, ""));
        String key = shadowOf(listener).addActiveNotification("android", 2, notice(title, "Tap to turn it off"));
        shadowOf(listener).addActiveNotification("android", 3, notice(title, ""));

        listener.onListenerConnected();

        // Only the android notice with id 2 is snoozed, with the fixed time argument 999999999999;
        // the other app's copy and the id 3 notice are not.
        assertEquals(Arrays.asList(key + " 999999999999"), snoozed);
    }

    @Test
    public void onlyASystemNoticeWithTheAppsLabelAndTheOverlayTextInItsTitleIsSnoozedWhenPosted() {
        String label = app.getString(R.string.app_name);
        // Three near misses: the right title from another package, the label and overlay text
        // split between title and text, and another app's label.
        listener.onNotificationPosted(posted("com.other.app", notice(label + " is displaying over other apps", "")));
        listener.onNotificationPosted(posted("android", notice(label, "is displaying over other apps")));
        listener.onNotificationPosted(posted("android", notice("Maps is displaying over other apps", "")));
        assertTrue(snoozed.isEmpty());

        StatusBarNotification notice = posted("android", notice(label + " is displaying over other apps", ""));
        listener.onNotificationPosted(notice);
        assertEquals(Arrays.asList(notice.getKey() + " 999999999999"), snoozed);
    }

    @Test
    public void theAdminIsRegisteredWithTheForceLockPolicy() throws Exception {
        // The manifest must declare exactly one receiver for the admin-enabled action, guarded by
        // BIND_DEVICE_ADMIN and declaring the force-lock policy.
        Intent enabled = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(app.getPackageName());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(enabled, PackageManager.GET_META_DATA);
        assertEquals(1, receivers.size());
        ResolveInfo admin = receivers.get(0);
        assertEquals(AdminReceiver.class.getName(), admin.activityInfo.name);
        assertEquals(Manifest.permission.BIND_DEVICE_ADMIN, admin.activityInfo.permission);
        assertTrue(new DeviceAdminInfo(app, admin).usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK));
    }

    @Test
    public void belowApi28TheLockActionLocksThroughTheAdminOrExplainsWithoutIt() throws Exception {
        // A single tap on the button is set to run the lock action.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_single_click", "lock").commit();
        // The installer grants the app the signature permissions that its own package declares.
        for (PermissionInfo declared : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).permissions) {
            shadowOf(app).grantPermissions(declared.name);
        }
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered to O_MR1 so that the service takes the path used below API 28.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O_MR1);
        SmartTouchService service;
        try {
            service = Device.connectService();
            Device.tap(Device.button());
            // Without an active admin the tap shows a toast with the description string, and the
            // screen stays unlocked.
            assertEquals(app.getString(R.string.description), ShadowToast.getTextOfLatestToast());
            assertFalse(keyguard.isKeyguardLocked());

            shadowOf(dpm).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
            Device.tap(Device.button());
            // Once AdminReceiver is an active admin, the same tap locks the keyguard.
            assertTrue(keyguard.isKeyguardLocked());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The service performed no global action for either tap, so the lock went through the
        // device admin.
        assertTrue(Device.globalActions(service).isEmpty());
    }
}
