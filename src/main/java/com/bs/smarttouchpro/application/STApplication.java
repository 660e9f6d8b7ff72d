/*
 * Declares the app's Application subclass, which adds nothing to the platform base class.
 */
package com.bs.smarttouchpro.application;

import android.app.Application;

public class STApplication extends Application {
}
