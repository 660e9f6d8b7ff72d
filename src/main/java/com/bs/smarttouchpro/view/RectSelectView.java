/*
 * Draws a dimming overlay with a clear rectangle that the user selects and adjusts by touch.
 * ACTION_DOWN chooses a mode. A touch outside the selection and its handles draws a new one from
 * the down point. A touch inside or on a corner handle moves or resizes it on previewRect,
 * committed to selectedRect on release. With markMode on, touches draw freehand strokes inside the
 * selection. Rectangles are kept in raw screen coordinates but drawn in view coordinates, so they
 * line up only when the view's top-left is the screen's top-left. The ActionUpListener must be set
 * before a new selection is released, because it is called unconditionally.
 */
package com.bs.smarttouchpro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RectSelectView extends View {

    private Paint maskPaint, clearPaint, borderPaint, markPaint, tickPaint;
    /**
     * selectedRect is the committed selection and previewRect the rectangle shown during a move or
     * resize; each handle is a 100 px square centred on a corner.
     */
    private Rect selectedRect, previewRect, topLeftHandle, topRightHandle, bottomLeftHandle, bottomRightHandle;
    private Path currentPath;
    private List<Path> markPaths = new ArrayList<>();
    /**
     * downX/downY hold the touch-down point, currentX/currentY the latest point, and lastX/lastY
     * the last point added to a mark stroke.
     */
    private int downX, downY, currentX, currentY, lastX, lastY;
    private boolean newSelection = true, onHandle = false, dragTopLeft = false, dragTopRight = false, dragBottomLeft = false, dragBottomRight = false, released = false, moved = false, markMode = false;
    private ActionUpListener actionUpListener;

    public RectSelectView(Context context) {
        super(context);
        initPaints();
    }

    public RectSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#af000000"));
        maskPaint.setAntiAlias(true);

        clearPaint = new Paint();
        clearPaint.setColor(Color.parseColor("#00000000"));
        clearPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // CLEAR erases the mask pixels inside the rectangle instead of painting over them.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setStrokeWidth(2);
        clearPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#00dF00"));
        borderPaint.setStrokeWidth(2);
        borderPaint.setAntiAlias(true);

        markPaint = new Paint();
        markPaint.setColor(Color.parseColor("#FF0000"));
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(12);
        markPaint.setStrokeJoin(Paint.Join.ROUND);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
        markPaint.setAntiAlias(true);
        markPaint.setDither(true);

        tickPaint = new Paint();
        tickPaint.setColor(Color.parseColor("#00dF00"));
        tickPaint.setStrokeWidth(8);
        tickPaint.setAntiAlias(true);

        selectedRect = new Rect();
        previewRect = new Rect();
        topLeftHandle = new Rect();
        topRightHandle = new Rect();
        bottomLeftHandle = new Rect();
        bottomRightHandle = new Rect();
    }

    private void updateHandles() {
        // Example: with left 200 and top 300 the top-left handle becomes (150, 250, 250, 350), so
        // corner grabs also work 50 px outside the rectangle.
        topLeftHandle.set(selectedRect.left - 50, selectedRect.top - 50, selectedRect.left + 50, selectedRect.top + 50);
        topRightHandle.set(selectedRect.right - 50, selectedRect.top - 50, selectedRect.right + 50, selectedRect.top + 50);
        bottomLeftHandle.set(selectedRect.left - 50, selectedRect.bottom - 50, selectedRect.left + 50, selectedRect.bottom + 50);
        bottomRightHandle.set(selectedRect.right - 50, selectedRect.bottom - 50, selectedRect.right + 50, selectedRect.bottom + 50);
    }

    private void updatePreview() {
        // A move shifts the whole rectangle by the drag delta, then pushes it back inside the view
        // while keeping its size.
        if (!onHandle) {
            int px = selectedRect.left + (currentX - downX);
            int py = selectedRect.top - (downY - currentY);

            int ox = selectedRect.right + (currentX - downX);
            int oy = selectedRect.bottom - (downY - currentY);

            // Example: left 10, right 110, dragged 30 px left gives px -20 and ox 80, which
            // becomes px 0 and ox 100, keeping the width at 100.
            if (px < 0) {
                ox -= px;
                px = 0;
            }

            if (py < 0) {
                oy -= py;
                py = 0;
            }

            if (ox > getWidth()) {
                px -= ox - getWidth();
                ox = getWidth();
            }

            if (oy > getHeight()) {
                py -= oy - getHeight();
                oy = getHeight();
            }

            // These last clamps catch a rectangle larger than the view, where pushing one edge
            // back moved the other edge out.
            previewRect.set((px < 0 ? 0 : px), (py < 0 ? 0 : py), (ox > getWidth() ? getWidth() : ox), (oy > getHeight() ? getHeight() : oy));
        } else {
            // A resize moves only the dragged corner, and the opposite corner stays fixed.
            int px = 0, py = 0, ox = 0, oy = 0;

            if (dragTopLeft) {
                px = selectedRect.left + (currentX - downX);
                py = selectedRect.top - (downY - currentY);
                ox = selectedRect.right;
                oy = selectedRect.bottom;
            }

            // When small handles overlap, several flags can be true, and the later block wins,
            // bottom-right over top-right over bottom-left over top-left.
            if (dragBottomLeft) {
                px = selectedRect.left - (downX - currentX);
                py = selectedRect.top;
                ox = selectedRect.right;
                oy = selectedRect.bottom + (currentY - downY);
            }

            if (dragTopRight) {
                px = selectedRect.left;
                py = selectedRect.top - (downY - currentY);
                ox = selectedRect.right + (currentX - downX);
                oy = selectedRect.bottom;
            }

            if (dragBottomRight) {
                px = selectedRect.left;
                py = selectedRect.top;
                ox = selectedRect.right - (downX - currentX);
                oy = selectedRect.bottom - (downY - currentY);
            }

            // Edges are clamped one by one here, so a resize at the border shrinks the rectangle
            // instead of shifting it.
            if (px < 0) {
                px = 0;
            }

            if (py < 0) {
                py = 0;
            }

            if (ox > getWidth()) {
                ox = getWidth();
            }

            if (oy > getHeight()) {
                oy = getHeight();
            }

            // Dragging a corner past its opposite corner swaps the edges so previewRect stays
            // normalized; for example px 300 and ox 200 give left 200 and right 300.
            if (ox >= px) {
                if (oy >= py) {
                    previewRect.set(px, py, ox, oy);
                } else {
                    previewRect.set(px, oy, ox, py);
                }
            } else {
                if (oy >= py) {
                    previewRect.set(ox, py, px, oy);
                } else {
                    previewRect.set(ox, oy, px, py);
                }
            }
        }
    }

    private void updateSelection() {
        // Normalizes whatever the drag direction is: a down point of (300,400) with a current
        // point of (100,500) gives (100,400,300,500).
        selectedRect.set((currentX > downX ? downX : currentX), (currentY > downY ? downY : currentY), (currentX <= downX ? downX : currentX), (currentY <= downY ? downY : currentY));
    }

    /**
     * An empty selection makes the next touch count as a new selection, since nothing contains the
     * point; markMode itself is left unchanged.
     */
    public void reset() {
        selectedRect.setEmpty();
        previewRect.setEmpty();
        topLeftHandle.setEmpty();
        topRightHandle.setEmpty();
        bottomLeftHandle.setEmpty();
        bottomRightHandle.setEmpty();
        currentPath = null;
        markPaths.clear();
        released = false;
        invalidate();
    }

    public void selectAll() {
        selectedRect.set(0, 0, getWidth(), getHeight());
        previewRect.set(selectedRect);
        invalidate();
    }

    public Rect getSelectedRect() {
        // Returns the live rectangle rather than a copy, so later touches change what the caller
        // holds.
        return selectedRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);

        // New selections and mark mode never update previewRect, so they show selectedRect; moves
        // and resizes show the preview as it follows the finger.
        Rect clear = (newSelection || markMode) ? selectedRect : previewRect;
        canvas.drawRect(clear, clearPaint);

        int left = clear.left;
        int top = clear.top;
        int right = clear.right;
        int bottom = clear.bottom;
        // An all-zero rectangle means there is no selection, so no border is drawn; the border
        // sits 1 px outside the clear area.
        if (!released && (left != 0 || top != 0 || bottom != 0 || right != 0)) {
            canvas.drawLine(left - 1, top - 1, left - 1, bottom + 1, borderPaint);
            canvas.drawLine(left - 1, top - 1, right + 1, top - 1, borderPaint);
            canvas.drawLine(right + 1, bottom + 1, right + 1, top - 1, borderPaint);
            canvas.drawLine(right + 1, bottom + 1, left - 1, bottom + 1, borderPaint);
        }

        // After release, the border gives way to L-shaped corner ticks 4 px outside the edges,
        // each as long as the shorter side capped at 50; a 30x200 rectangle gets 30 px ticks.
        if (released) {
            final int max = 50;
            int min;
            if (Math.abs(left - right) >= max && Math.abs(top - bottom) >= max)
                min = max;
            else
                min = Math.min(Math.abs(left - right), Math.abs(top - bottom));

            canvas.drawLine(left - 4, top - 8, left - 4, top + min, tickPaint);
            canvas.drawLine(left - 4, top - 4, left + min, top - 4, tickPaint);
            canvas.drawLine(right + 4, bottom + 8, right + 4, bottom - min, tickPaint);
            canvas.drawLine(right + 4, bottom + 4, right - min, bottom + 4, tickPaint);

            canvas.drawLine(right + 4, top - 8, right + 4, top + min, tickPaint);
            canvas.drawLine(right + 4, top - 4, right - min, top - 4, tickPaint);
            canvas.drawLine(left - 4, bottom + 8, left - 4, bottom - min, tickPaint);
            canvas.drawLine(left - 4, bottom + 4, left + min, bottom + 4, tickPaint);
        }

        // Strokes appear only in mark mode, and turning mark mode off discards them.
        if (markMode) {
            for (Path path : markPaths)
                canvas.drawPath(path, markPaint);
            if (currentPath != null)
                canvas.drawPath(currentPath, markPaint);
        }

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Handle hits are tested in raw coordinates, matching how the handles were placed.
                dragTopLeft = topLeftHandle.contains((int) event.getRawX(), (int) event.getRawY());
                dragTopRight = topRightHandle.contains((int) event.getRawX(), (int) event.getRawY());
                dragBottomLeft = bottomLeftHandle.contains((int) event.getRawX(), (int) event.getRawY());
                dragBottomRight = bottomRightHandle.contains((int) event.getRawX(), (int) event.getRawY());

                // A corner handle extends outside the rectangle, so a touch just outside a corner
                // resizes instead of starting a new selection.
                newSelection = !selectedRect.contains((int) event.getRawX(), (int) event.getRawY()) && !dragTopLeft && !dragTopRight && !dragBottomLeft && !dragBottomRight;
                onHandle = dragTopLeft || dragTopRight || dragBottomLeft || dragBottomRight;

                released = false;
                moved = false;

                downX = currentX = lastX = (int) event.getRawX();
                downY = currentY = lastY = (int) event.getRawY();
                // A release without a move commits the preview, so it starts as the selection.
                previewRect.set(selectedRect);

                // A stroke starts only when the touch lands inside the selection; otherwise
                // currentPath stays null and moves add nothing.
                if (markMode) {
                    if (selectedRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        currentPath = new Path();
                        currentPath.moveTo(downX, downY);
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                currentX = (int) event.getRawX();
                currentY = (int) event.getRawY();

                if (newSelection) {
                    // A 50 px dead zone keeps a tap or small wobble from replacing the current
                    // selection; no redraw happens while inside it.
                    if (Math.abs(currentX - downX) < 50 && Math.abs(currentY - downY) < 50)
                        return true;

                    // moved marks a real drag, and old marks are discarded because they belonged
                    // to the previous selection.
                    moved = true;
                    updateSelection();
                    currentPath = null;
                    markPaths.clear();
                } else if (!markMode)
                    updatePreview();
                else if (selectedRect.contains(currentX, currentY)) {
                    int dx = Math.abs(currentX - lastX);
                    int dy = Math.abs(currentY - lastY);

                    // Moves under 3 px add no point, which filters jitter; the view still redraws.
                    if (dx < 3 && dy < 3)
                        break;

                    if (currentPath != null) {
                        // Using the last point as control and the midpoint as end smooths the
                        // stroke into connected curves.
                        currentPath.quadTo(lastX, lastY, (currentX + lastX) / 2, (currentY + lastY) / 2);
                    }

                    lastX = currentX;
                    lastY = currentY;
                } else
                    return true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // released switches onDraw from the drag border to the corner ticks.
                released = true;

                // A new-selection touch that never left the dead zone returns here without
                // notifying or redrawing.
                if (newSelection) {
                    if (moved) {
                        actionUpListener.onActionUp();

                        updateHandles();
                    } else
                        return true;
                } else if (markMode) {
                    if (currentPath != null) {
                        // The stroke is closed at the last recorded point, since the quad segments
                        // end at midpoints.
                        currentPath.lineTo(lastX, lastY);
                        markPaths.add(currentPath);
                        currentPath = null;
                    }
                } else {
                    // ACTION_CANCEL reaches this case as well, so a cancelled move or resize is
                    // committed just as a release would be.
                    selectedRect.set(previewRect);
                    updateHandles();
                }
                break;
            default:
                // Other actions, such as extra pointers, are consumed without a redraw.
                return true;
        }

        invalidate();
        return true;
    }

    public void setMarkMode(boolean flag) {
        this.markMode = flag;

        // Turning mark mode off discards strokes and forces newSelection so onDraw shows
        // selectedRect, not a stale preview; turning it on does not redraw.
        if (!flag) {
            currentPath = null;
            markPaths.clear();
            newSelection = true;
            invalidate();
        }
    }

    public void setOnActionUpListener(ActionUpListener actionUpListener) {
        this.actionUpListener = actionUpListener;
    }

    public interface ActionUpListener {
        void onActionUp();
    }

}
