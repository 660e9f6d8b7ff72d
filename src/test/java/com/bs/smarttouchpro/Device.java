/*
 * Drives the app in Robolectric tests the way the system and a finger would. connectService brings
 * the accessibility service up, and windows and button read what it has added through the shadow
 * window manager. The gesture helpers send MotionEvents and advance the main looper's clock
 * between them. Each gesture ends by idling 300 ms, so delayed work the view has posted has run
 * before the test asserts. deviceLog reads a file named by the DEVICE_LOG environment variable.
 */
package com.bs.smarttouchpro;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.bs.smarttouchpro.service.SmartTouchService;
import com.bs.smarttouchpro.view.FloatingTouchView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: runs the service as the system does and touches its views as a finger would.
 */
public final class Device {

    private Device() {
    }

    /** Creates the service, then connects it, as the system does when the user turns it on. */
    public static SmartTouchService connectService() throws Exception {
        SmartTouchService service = Robolectric.buildService(SmartTouchService.class).create().get();
        // onServiceConnected is protected in AccessibilityService and create() does not call it,
        // so it is invoked by reflection.
        Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
        return service;
    }

    /** The views the app has added to the window manager, oldest first. */
    public static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Copied into a new list so callers get a snapshot that later adds or removes don't
        // change.
        return new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
    }

    /** The floating button that the service has added, or null. */
    public static FloatingTouchView button() {
        // The first match in add order is returned, so with several buttons the oldest wins.
        for (View view : windows()) {
            if (view instanceof FloatingTouchView) {
                return (FloatingTouchView) view;
            }
        }
        return null;
    }

    public static List<Integer> globalActions(SmartTouchService service) {
        return ((ShadowAccessibilityService) Shadow.extract(service)).getGlobalActionsPerformed();
    }

    /** Runs what the main looper has due within the given time. */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static void send(View view, long downTime, int action, float x, float y) {
        // Every event of one gesture shares its downTime, which marks them as one gesture. The
        // event time is the current clock, which the idle calls have advanced.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A quick tap; the looper then runs past the double-tap wait. */
    public static void tap(View view) {
        press(view, 50);
    }

    /** Two taps within the double-tap wait. */
    public static void doubleTap(View view) {
        long down = SystemClock.uptimeMillis();
        // Timeline: down at 0, up at 30, second down at 90, second up at 120, so the gap between
        // taps is 60 ms.
        send(view, down, MotionEvent.ACTION_DOWN, 10, 10);
        idle(30);
        send(view, down, MotionEvent.ACTION_UP, 10, 10);
        idle(60);
        down = SystemClock.uptimeMillis();
        send(view, down, MotionEvent.ACTION_DOWN, 10, 10);
        idle(30);
        send(view, down, MotionEvent.ACTION_UP, 10, 10);
        idle(300);
    }

    /** Presses without moving for the given time, then lifts. */
    public static void press(View view, long millis) {
        long down = SystemClock.uptimeMillis();
        send(view, down, MotionEvent.ACTION_DOWN, 10, 10);
        idle(millis);
        send(view, down, MotionEvent.ACTION_UP, 10, 10);
        idle(300);
    }

    /** A quick swipe by (dx, dy) pixels. */
    public static void swipe(View view, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        send(view, down, MotionEvent.ACTION_DOWN, 100, 100);
        for (int i = 1; i <= 4; i++) {
            // Four moves 10 ms apart, each a quarter of the way: dx 200 gives x = 150, 200, 250,
            // 300, and the whole swipe lasts 40 ms.
            idle(10);
            send(view, down, MotionEvent.ACTION_MOVE, 100 + dx * i / 4, 100 + dy * i / 4);
        }
        send(view, down, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
        idle(300);
    }

    /** Moves by (dx, dy), holds there for the given time, then lifts at that point. */
    public static void swipeAndHold(View view, float dx, float dy, long millis) {
        long down = SystemClock.uptimeMillis();
        send(view, down, MotionEvent.ACTION_DOWN, 100, 100);
        idle(20);
        // One jump to the end point after 20 ms, then no movement during the hold.
        send(view, down, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        idle(millis);
        send(view, down, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
        idle(300);
    }

    /** The lines that the stand-ins for the device's input and am commands have logged. */
    public static List<String> deviceLog() throws Exception {
        File log = new File(System.getenv("DEVICE_LOG"));
        // A missing file, meaning nothing has been logged yet, gives an empty list.
        return log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<String>();
    }

    /** Empties the device log, so a test sees only its own commands. */
    public static void clearDeviceLog() {
        // delete's result is ignored, so a log that is already gone is fine.
        new File(System.getenv("DEVICE_LOG")).delete();
    }
}
