/*
 * Watches status-bar notifications and snoozes the system's notice that this app is displaying
 * over other apps. isSmartTouchNotification decides a match from the posting package and the title
 * text. onListenerConnected sweeps the notifications already showing when the listener binds, and
 * onNotificationPosted checks each new one. Snoozing happens only on Android O and later; on older
 * versions a match is found but left alone.
 */
package com.bs.smarttouchpro.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.bs.smarttouchpro.R;

@SuppressLint("NewApi")
public class NotificationListener extends NotificationListenerService {

    // Detects the system notice that this app is drawing over other apps
    private boolean isSmartTouchNotification(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();

        // Notification.extras only exists from KitKat, so on older versions nothing ever matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Bundle extras = notification.extras;

            if (extras != null) {
                String notificationTitle = extras.getString(Notification.EXTRA_TITLE, "");

                // The title must name the app (in one of its language variants or the localized
                // app name) and also carry an overlay phrase.
                boolean isMine = (notificationTitle.contains("简悬浮") || notificationTitle.contains("J Touch") || notificationTitle.contains("簡懸浮")
                        || notificationTitle.contains(getString(R.string.app_name)));
                boolean isOverlayTitle = (notificationTitle.contains("显示内容") || notificationTitle.contains("over other apps") || notificationTitle.contains("顯示內容"));

                // Both title checks and the "android" system package must hold, so an app posting
                // a look-alike title does not match.
                return (sbn.getPackageName().equals("android") && isMine && isOverlayTitle);
            }
        }

        return false;
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();

        // 可能已经有通知了
        StatusBarNotification[] activeNotifications = getActiveNotifications();
        for (StatusBarNotification sbn : activeNotifications) {
            if (isSmartTouchNotification(sbn)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 999999999999 ms is roughly 31.7 years, which in practice keeps the notice
                    // hidden until it is reposted.
                    snoozeNotification(sbn.getKey(), 999999999999L);
                    // The sweep stops after the first match, while onNotificationPosted snoozes
                    // every match it sees.
                    break;
                }
            }
        }
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (isSmartTouchNotification(sbn)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                snoozeNotification(sbn.getKey(), 999999999999L);
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }

}
