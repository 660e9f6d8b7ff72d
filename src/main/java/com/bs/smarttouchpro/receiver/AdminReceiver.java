/*
 * Declares the device-admin receiver, which relies entirely on the platform's default callbacks.
 */
package com.bs.smarttouchpro.receiver;

import android.app.admin.DeviceAdminReceiver;

public class AdminReceiver extends DeviceAdminReceiver {

}
