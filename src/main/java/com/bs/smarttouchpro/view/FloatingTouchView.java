/*
 * Turns raw touches on a floating overlay button into taps, double taps, long presses,
 * swipe-and-hold gestures and drags, and hands each recognised gesture to the owning service as a
 * named action. onTouch records the press point and schedules LongPressRunnable. On release it
 * does one of three things: it queues TapTimeoutRunnable to tell a single tap from a double tap,
 * fires a swipe-hold action, or finishes a drag. The runnables share state through the outer
 * fields, all posted on one Handler: longPressed, tapCount, swipePending and positionLocked are
 * set in one callback and read in another, so the order in which these posts run decides the
 * outcome. Dragged positions are saved per orientation, or put back later by PositionRestorer when
 * moves are temporary.
 */
package com.bs.smarttouchpro.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

import com.bs.smarttouchpro.service.SmartTouchService;

public class FloatingTouchView extends AppCompatImageView implements View.OnTouchListener {

    /**
     * Set once the long-press timer fires; a release after that runs no single-tap action.
     */
    private boolean longPressed;
    /**
     * Taps counted within the 220 ms double-tap window; kept at 1 or 2 and cleared by
     * TapTimeoutRunnable or by a long press.
     */
    private int tapCount = 0;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private PositionRestorer positionRestorer;
    private TapTimeoutRunnable tapTimeoutRunnable;
    private GestureDetector gestureDetector = null;
    private SmartTouchService service;
    private Context context;
    private Handler handler;
    /**
     * While true, moves do not drag the window; a long press that started with movement clears it,
     * and every release or cancel sets it again.
     */
    private boolean positionLocked;
    private float downRawY;
    private float downRawX;
    private float currentRawY;
    private float currentRawX;
    /**
     * Touch point inside the view at press time, subtracted from raw coordinates so the view keeps
     * its grab point while dragged.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    private SharedPreferences preferences;
    private LongPressRunnable longPressRunnable;
    /**
     * Set by a long press that began with movement when at least one swipe-hold action is
     * configured; the next release then picks a direction instead of ending a drag.
     */
    private boolean swipePending;

    public FloatingTouchView(Context context, SmartTouchService service) {
        super(context);
        this.context = context;
        this.service = service;
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = service.buttonLayoutParams;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        handler = new Handler();
        positionLocked = true;
        tapTimeoutRunnable = new TapTimeoutRunnable();
        longPressRunnable = new LongPressRunnable();
        positionRestorer = new PositionRestorer();
        setOnTouchListener(this);
    }
    /**
     * 检测悬浮窗口是否移动，滑动容差 50 像素；
     */
    private boolean hasMoved() {
        return Math.abs(currentRawX - downRawX) > 50
                || Math.abs(currentRawY - downRawY) > 50;
    }

    /**
     * Stores the position under portrait or landscape keys chosen by the current orientation, so
     * each orientation keeps its own spot, and mirrors it into the service's savedX and savedY.
     */
    private void savePosition() {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            edit.putInt("layout_x_port", layoutParams.x);
            edit.putInt("layout_y_port", layoutParams.y);
        } else {
            edit.putInt("layout_x_land", layoutParams.x);
            edit.putInt("layout_y_land", layoutParams.y);
        }
        service.savedX = layoutParams.x;
        service.savedY = layoutParams.y;
        edit.apply();
    }

    /**
     * 更新悬浮窗口的位置；
     */
    private void updatePosition() {
        // Example: a view grabbed 30,40 px inside, with the finger at raw 300,600, gets a window
        // origin of 270,560.
        layoutParams.x = (int) (currentRawX - touchOffsetX);
        layoutParams.y = (int) (currentRawY - touchOffsetY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    public boolean getPositionLocked() {
        return positionLocked;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setScale(0.85F);
                service.cancelIdleAlpha();
                // The long-press timer starts on every press and release removes it, so only a
                // hold longer than service.longPressTime reaches LongPressRunnable.
                handler.postDelayed(longPressRunnable, service.longPressTime);
                longPressed = false;
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                currentRawX = event.getRawX();
                currentRawY = event.getRawY();
                break;
            // A cancel is handled like a release so that scale, the idle timer and the pending
            // long press are always reset, but it runs no tap or swipe-hold action.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setScale(1F);
                service.resetIdleAlphaTimer();
                handler.removeCallbacks(longPressRunnable);
                boolean released = event.getAction() == MotionEvent.ACTION_UP;
                // A tap counts only on a real release, while the button is not being dragged, with
                // the finger within 50 px of the press point on both axes.
                if (released && positionLocked && Math.abs(event.getRawX() - downRawX) <= 50 && Math.abs(event.getRawY() - downRawY) <= 50) {
                    if (!service.doubleClickAction.equals("none")) {
                        //如果双击有设置功能的话
                        if (tapCount == 0) {
                            // The first tap opens the 220 ms window; later taps inside it only
                            // raise the counter.
                            handler.postDelayed(tapTimeoutRunnable, 220L);
                        }
                        tapCount++;
                        // Folds the count into 1 or 2: a third tap (3, odd) becomes 1 and a fourth
                        // becomes 2, so TapTimeoutRunnable only ever sees those values.
                        if (tapCount % 2 != 0) {
                            tapCount = 1;
                        } else {
                            tapCount = 2;
                        }
                    } else if (!longPressed) {
                        //双击没设置
                        service.performAction(service.singleClickAction);
                    }
                }
                boolean scrollDown;
                boolean scrollUp;
                boolean scrollLeft;
                boolean scrollRight;
                if (swipePending) {
                    // Each direction needs more than 50 px of travel; on a cancel all four stay
                    // false, so no action runs.
                    scrollUp = released && downRawY - event.getRawY() > 50;
                    scrollDown = released && event.getRawY() - downRawY > 50;
                    scrollLeft = released && downRawX - event.getRawX() > 50;
                    scrollRight = released && event.getRawX() - downRawX > 50;
                    // The move must also be longer along its axis than across it. From a press at
                    // 100,500 to a release at 120,380, the upward travel is 120 and the sideways
                    // travel 20, so only the swipe-up action runs.
                    if (scrollUp && Math.abs(downRawX - event.getRawX()) < downRawY - event.getRawY()) {
                        service.performAction(service.swipeUpHoldAction);
                    }
                    if (scrollDown && Math.abs(downRawX - event.getRawX()) < event.getRawY() - downRawY) {
                        service.performAction(service.swipeDownHoldAction);
                    }
                    if (scrollLeft && Math.abs(downRawY - event.getRawY()) < downRawX - event.getRawX()) {
                        service.performAction(service.swipeLeftHoldAction);
                    }
                    if (scrollRight && Math.abs(downRawY - event.getRawY()) < event.getRawX() - downRawX) {
                        service.performAction(service.swipeRightHoldAction);
                    }
                    swipePending = false;
                    // Returns before the drag-end handling and the gesture detector, so a
                    // swipe-hold neither saves a position nor reaches the detector.
                    return true;
                }
                // Ends a drag by saving the position. With temporary moves it instead schedules
                // PositionRestorer after tempMoveTime seconds, replacing any restore still
                // pending.
                if (!positionLocked) {
                    if (!service.tempMoveEnabled) {
                        savePosition();
                    } else {
                        handler.removeCallbacks(positionRestorer);
                        handler.postDelayed(positionRestorer, service.tempMoveTime * 1000);
                    }
                }
                positionLocked = true;
                break;
            case MotionEvent.ACTION_MOVE:
                currentRawX = event.getRawX();
                currentRawY = event.getRawY();
                // Only a long press that unlocks the position lets moves drag the window.
                if (!positionLocked) {
                    updatePosition();
                }
                break;
        }
        // With no detector set, every event is reported as handled.
        return gestureDetector == null || gestureDetector.onTouchEvent(event);
    }

    public void setPositionLocked(boolean locked) {
        positionLocked = locked;
    }

    public void setSimpleOnGestureListener(GestureDetector.SimpleOnGestureListener listener) {
        gestureDetector = new GestureDetector(context, listener);
    }

    private class PositionRestorer implements Runnable {
        PositionRestorer() {
        }

        /**
         * Puts the window back at the saved position for the current orientation, defaulting to x
         * equal to the screen width and y at half the screen height. It then calls the quiet hide
         * variants for the app and quick settings panels before applying the layout.
         */
        public void run() {

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.x = preferences.getInt("layout_x_port", service.screenWidth);
                layoutParams.y = preferences.getInt("layout_y_port", service.screenHeight / 2);
            } else {
                layoutParams.x = preferences.getInt("layout_x_land", service.screenWidth);
                layoutParams.y = preferences.getInt("layout_y_land", service.screenHeight / 2);
            }
            service.hideAppPanelQuietly();
            service.hideQsPanelQuietly();
            windowManager.updateViewLayout(FloatingTouchView.this, layoutParams);
            handler.removeCallbacks(positionRestorer);
        }
    }

    /**
     * 执行按钮点击功能；
     */
    private class TapTimeoutRunnable implements Runnable {
        TapTimeoutRunnable() {
        }

        /**
         * Runs 220 ms after the first tap. A count of 1 gives the single-tap action unless a long
         * press already fired, and a count of 2 gives the double-tap action; either way the
         * counter is reset for the next sequence.
         */
        public void run() {
            if (tapCount == 1) {
                if (!longPressed) {
                    service.performAction(service.singleClickAction);
                }
                handler.removeCallbacks(tapTimeoutRunnable);
            }
            if (tapCount == 2) {
                service.performAction(service.doubleClickAction);
                handler.removeCallbacks(tapTimeoutRunnable);
            }
            tapCount = 0;
        }
    }

    private class LongPressRunnable implements Runnable {
        LongPressRunnable() {
        }

        /**
         * Runs once longPressTime passes with the finger still down. If the finger has not moved
         * past 50 px, it performs the long-press action. If it has moved, it either arms a
         * swipe-hold, when the hold feature is on and some direction has an action, or unlocks the
         * window for dragging and snaps it to the finger at once.
         */
        public void run() {
            if (!hasMoved()) {
                // Vibrates here only when long-press vibration is on, vibrateEnabled is off and a
                // long-press action is set.
                if (service.longpressVibrateEnabled && !service.vibrateEnabled && !service.longPressAction.equals("none")) {
                    service.vibrate(true);
                }
                if (!service.longPressAction.equals("move_position")) {
                    service.performAction(service.longPressAction);
                } else {
                    service.performAction(service.longPressAction);
                    // For move_position the window is also placed at the finger right after the
                    // action runs.
                    updatePosition();
                }

            } else {

                boolean swipeHoldNotSet = service.swipeUpHoldAction.equals("none")
                        && service.swipeDownHoldAction.equals("none")
                        && service.swipeLeftHoldAction.equals("none")
                        && service.swipeRightHoldAction.equals("none");

                if (service.holdFunctionEnabled && !swipeHoldNotSet) {
                    setScale(1);
                    service.vibrate(true);
                    service.hideAppPanel();
                    //滑动拖动过程中快捷面板也自动消失
                    service.hideQsPanel();
                    swipePending = true;
                } else {
                    positionLocked = false;
                    service.hideAppPanelQuietly();
                    //滑动拖动过程中快捷面板也自动消失
                    service.hideQsPanelQuietly();
                    updatePosition();

                }
            }
            handler.removeCallbacks(longPressRunnable);
            // Marks the press as long and drops any counted taps, so the coming release runs no
            // tap action.
            longPressed = true;
            tapCount = 0;
        }
    }
}
