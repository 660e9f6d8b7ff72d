/*
 * Exercises the area screenshot flow. takeAreaScreenshot on the service starts ScreenShotActivity,
 * which hides the floating button, broadcasts the start, creates a pictures folder and asks for
 * screen capture with request code 1024. While the skip-warning setting is on, the service also
 * clicks the start button of the system consent dialog. Once capture is granted, an overlay window
 * holding a RectSelectView lets the user draw, move, resize and mark a selection, then confirm or
 * cancel it; cancelling restores the button and finishes the activity. start() grants storage
 * first, because without it the screen asks for that permission with code 2048 and requests no
 * capture.
 */
package com.bs.smarttouchpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.bs.smarttouchpro.Device;
import com.bs.smarttouchpro.R;
import com.bs.smarttouchpro.service.SmartTouchService;
import com.bs.smarttouchpro.view.RectSelectView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host has no media projection (getMediaProjection answers null), so no frame is captured and
 * nothing reaches the JPEG save or the share chooser: the tests stop where the capture would start.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenShotActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The service starts the screen as its area screenshot does. */
    private ScreenShotActivity start(SmartTouchService service) {
        // Storage must be granted before the service starts the screen; otherwise the screen asks
        // for the permission instead of requesting capture.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        service.takeAreaScreenshot();
        // The service starts the activity from the application context, so its intent is read from
        // the application's shadow and replayed into a built activity.
        return Robolectric.buildActivity(ScreenShotActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** The activity started for a result with the given request code, or null. */
    private static ShadowActivity.IntentForResult request(Activity activity, int code) {
        // Started-for-result intents are drained until one matches the code; any others are
        // consumed, so a second call for the same code returns null.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (started.requestCode == code) {
                return started;
            }
        }
        return null;
    }

    /** The system's consent dialog is the active window; returns its (clickable) start button. */
    private static AccessibilityNodeInfo consentDialog(SmartTouchService service) {
        // Only this node answers a search for START NOW; its record of performed actions shows
        // whether the service clicked it.
        AccessibilityNodeInfo startNow = AccessibilityNodeInfo.obtain();
        startNow.setClickable(true);
        shadowOf(service).setRootInActiveWindow(new AccessibilityNodeInfo() {
            @Override
            public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
                return text.equals("START NOW") ? Collections.singletonList(startNow) : new ArrayList<>();
            }
        });
        // A window state change makes the service look at the active window; idling 300 ms lets
        // its response run before the caller checks the node.
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        Device.idle(300);
        return startNow;
    }

    /** Grants the capture and returns the selection overlay. */
    private static View overlay(ScreenShotActivity activity) {
        // Answering the 1024 request with RESULT_OK grants the capture; the selection overlay is
        // expected to be the window added last.
        shadowOf(activity).receiveResult(request(activity, 1024).intent, Activity.RESULT_OK, new Intent());
        Device.idle(10);
        return Device.windows().get(Device.windows().size() - 1);
    }

    private static void drag(View view, float x1, float y1, float x2, float y2) {
        // Four events make one drag: down at the start, a move to the midpoint, a move to the end
        // and an up there, all with one timestamp.
        float[][] points = {{x1, y1}, {(x1 + x2) / 2, (y1 + y2) / 2}, {x2, y2}, {x2, y2}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            // Events go through dispatchTouchEvent so that the view's own touch handling runs as
            // it would for real input.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], points[i][0], points[i][1], 0));
        }
    }

    private boolean broadcast(String action) {
        // All broadcasts sent since the start are searched, or since the last
        // clearBroadcastIntents call.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(intent -> action.equals(intent.getAction()));
    }

    @Test
    public void areaScreenshotConsentSelectionAndCancel() throws Exception {
        SmartTouchService service = Device.connectService();
        ScreenShotActivity activity = start(service);
        // The floating button is hidden as soon as the screenshot screen starts.
        assertEquals(View.GONE, Device.button().getVisibility());
        assertTrue(broadcast("pro_action_screenshot_begin"));
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "jscreenshots").isDirectory());
        // With the skip-warning setting at its default, the service clicks the consent button
        // exactly once.
        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(consentDialog(service)).getPerformedActions());

        View overlay = overlay(activity);
        RectSelectView select = overlay.findViewById(R.id.select_view);
        assertEquals(View.GONE, overlay.findViewById(R.id.iv_done).getVisibility());
        // The drag runs from bottom-right to top-left, yet the selection is stored ordered as (40,
        // 60) to (200, 300).
        drag(select, 200, 300, 40, 60);
        assertEquals(new Rect(40, 60, 200, 300), select.getSelectedRect());
        // Done and share appear only once a selection exists.
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.iv_done).getVisibility());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.iv_share).getVisibility());

        // Cancel broadcasts the cancel action, removes the overlay window, finishes the activity
        // and brings the floating button back.
        overlay.findViewById(R.id.iv_cancel).performClick();
        Device.idle(10);
        assertTrue(broadcast("pro_action_screenshot_cancel"));
        assertFalse(Device.windows().contains(overlay));
        assertTrue(activity.isFinishing());
        assertEquals(View.VISIBLE, Device.button().getVisibility());
    }

    @Test
    public void refusalsCancelAndSkipSettingOffLeavesDialog() throws Exception {
        SmartTouchService service = Device.connectService();
        ScreenShotActivity refused = start(service);
        // Refusing the capture request has the same effect as cancelling: the activity finishes, a
        // cancel is broadcast and the button returns.
        shadowOf(refused).receiveResult(request(refused, 1024).intent, Activity.RESULT_CANCELED, null);
        Device.idle(10);
        assertTrue(refused.isFinishing());
        assertTrue(broadcast("pro_action_screenshot_cancel"));
        assertEquals(View.VISIBLE, Device.button().getVisibility());

        shadowOf(app).clearBroadcastIntents();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        service.takeAreaScreenshot();
        ScreenShotActivity noStorage = Robolectric.buildActivity(ScreenShotActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Without storage permission the screen asks for it with request code 2048 and does not
        // request capture.
        assertEquals(2048, shadowOf(noStorage).getLastRequestedPermission().requestCode);
        assertNull(request(noStorage, 1024));
        // Empty permission and result arrays count as a denial, so the screen finishes and
        // broadcasts a cancel.
        noStorage.onRequestPermissionsResult(2048, new String[0], new int[0]);
        assertTrue(noStorage.isFinishing());
        assertTrue(broadcast("pro_action_screenshot_cancel"));

        // The preference change takes effect only once the service hears the broadcast below;
        // after that the next consent dialog is left untouched.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isSkipScreenshotWarningEnabled", false).commit();
        app.sendBroadcast(new Intent("pro_skip_screenshot_warning_function_change").setPackage(app.getPackageName()));
        start(service);
        assertTrue(shadowOf(consentDialog(service)).getPerformedActions().isEmpty());
    }

    @Test
    public void selectionMovesResizesAndMarksInsideIt() throws Exception {
        View overlay = overlay(start(Device.connectService()));
        RectSelectView select = overlay.findViewById(R.id.select_view);
        // Full screen selects the whole view, from (0, 0) to its width and height.
        overlay.findViewById(R.id.iv_fullscreen).performClick();
        assertEquals(new Rect(0, 0, select.getWidth(), select.getHeight()), select.getSelectedRect());
        // Refresh clears the selection and hides the done button again.
        overlay.findViewById(R.id.iv_refresh).performClick();
        assertTrue(select.getSelectedRect().isEmpty());
        assertEquals(View.GONE, overlay.findViewById(R.id.iv_done).getVisibility());

        // A drag of 20 by 30 pixels is too small to make a selection.
        drag(select, 100, 100, 120, 130);
        assertTrue(select.getSelectedRect().isEmpty());
        drag(select, 100, 100, 200, 250);
        // A tap inside the new selection keeps it.
        long now = SystemClock.uptimeMillis();
        // A tap inside the new selection keeps it.
        select.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 150, 0));
        select.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 150, 150, 0));
        assertEquals(new Rect(100, 100, 200, 250), select.getSelectedRect());
        // A drag that starts inside the selection moves it by (-500, +10); the 100-pixel-wide rect
        // stops at the left edge, giving 0 to 100, and its top moves from 100 to 110, giving 110
        // to 260.
        drag(select, 150, 150, -350, 160);
        assertEquals(new Rect(0, 110, 100, 260), select.getSelectedRect());
        // A drag that starts on the bottom-right corner (100, 260) resizes the selection: that
        // corner follows the finger to (180, 300) while the top-left stays at (0, 110).
        drag(select, 100, 260, 180, 300);
        assertEquals(new Rect(0, 110, 180, 300), select.getSelectedRect());

        // Edit mode turns its label red, and drags then draw strokes instead of changing the
        // selection.
        overlay.findViewById(R.id.iv_edit).performClick();
        assertEquals(Color.RED, ((TextView) overlay.findViewById(R.id.tv_edit)).getCurrentTextColor());
        drag(select, 20, 150, 120, 250);
        assertEquals(new Rect(0, 110, 180, 300), select.getSelectedRect());
        assertEquals(1, strokes(select));
        // Leaving edit mode removes the drawn stroke.
        overlay.findViewById(R.id.iv_edit).performClick();
        assertEquals(0, strokes(select));

        // Done hides the operation bar; no capture follows because the host supplies no media
        // projection.
        overlay.findViewById(R.id.iv_done).performClick();
        assertEquals(View.GONE, overlay.findViewById(R.id.rl_op).getVisibility());
    }

    /** Red strokes that the view draws. */
    private static int strokes(View view) {
        // The view is drawn into a fresh ARGB bitmap; the legacy shadow canvas records the paint
        // of each path drawn, and only the red ones are counted.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        int red = 0;
        for (int i = 0; i < shadow.getPathPaintHistoryCount(); i++) {
            red += shadow.getDrawnPathPaint(i).getColor() == Color.RED ? 1 : 0;
        }
        return red;
    }
}
