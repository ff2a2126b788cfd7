package com.belnezo.spoz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Calorie ring: a grey arc of sweepAngle degrees, turned by arcRotation (0 is twelve o'clock),
 * with a progress arc over it for the calories burnt against the goal. The goal is the full arc;
 * burning more than the goal keeps the arc full.
 */
public class SeekArc extends View {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    private int arcRotation = 0;
    private int startAngle = 0;
    private int sweepAngle = 360;
    private int arcWidth = 2;
    private int progressWidth = 4;
    private boolean roundedEdges = false;
    private boolean touchInSide = true;

    private int progress = 0;
    private float goalCal = 100;
    private float nowBurnCal = -1;

    public SeekArc(Context context) {
        super(context);
        init();
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeekArc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.GRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.GREEN);
        updatePaints();
    }

    private void updatePaints() {
        float density = getResources().getDisplayMetrics().density;
        arcPaint.setStrokeWidth(arcWidth * density);
        progressPaint.setStrokeWidth(progressWidth * density);
        Paint.Cap cap = roundedEdges ? Paint.Cap.ROUND : Paint.Cap.BUTT;
        arcPaint.setStrokeCap(cap);
        progressPaint.setStrokeCap(cap);
    }

    public void setArcRotation(int rotation) {
        arcRotation = rotation;
        invalidate();
    }

    public void setStartAngle(int angle) {
        startAngle = angle;
        invalidate();
    }

    public void setSweepAngle(int angle) {
        sweepAngle = angle;
        invalidate();
    }

    public void setArcWidth(int width) {
        arcWidth = width;
        updatePaints();
        invalidate();
    }

    public void setProgressWidth(int width) {
        progressWidth = width;
        updatePaints();
        invalidate();
    }

    public void setArcColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setRoundedEdges(boolean isEnabled) {
        roundedEdges = isEnabled;
        updatePaints();
        invalidate();
    }

    /**
     * false: a touch in the hole of the ring moves nothing, only touches on the ring do.
     */
    public void setTouchInSide(boolean isEnabled) {
        touchInSide = isEnabled;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Calories of the full arc. 0 or less draws no progress.
     */
    public void setGoalCal(float goalCal) {
        this.goalCal = goalCal;
        invalidate();
    }

    /**
     * Calories burnt so far. Once set, the arc shows this value rather than the whole number of
     * setProgress.
     */
    public void setNowBurnCal(float nowBurnCal) {
        this.nowBurnCal = nowBurnCal;
        invalidate();
    }

    private float getBurnt() {
        return nowBurnCal >= 0 ? nowBurnCal : progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.max(arcPaint.getStrokeWidth(), progressPaint.getStrokeWidth());
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
        if (size <= 0)
            return;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        arcRect.set(left, top, left + size, top + size);

        // Canvas angles start at three o'clock; the arc's 0 is twelve o'clock.
        float arcStart = startAngle + arcRotation - 90;
        canvas.drawArc(arcRect, arcStart, sweepAngle, false, arcPaint);

        if (goalCal > 0) {
            float ratio = Math.min(Math.max(getBurnt() / goalCal, 0f), 1f);
            if (ratio > 0)
                canvas.drawArc(arcRect, arcStart, sweepAngle * ratio, false, progressPaint);
        }
    }

    /**
     * While enabled, dragging along the ring sets the progress from the touched angle.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float cx = arcRect.centerX();
                float cy = arcRect.centerY();
                float dx = event.getX() - cx;
                float dy = event.getY() - cy;
                float inner = arcRect.width() / 2f - progressPaint.getStrokeWidth() * 2;
                if (!touchInSide && Math.hypot(dx, dy) < inner)
                    return false;
                // Angle from twelve o'clock, clockwise, then from the start of the arc.
                double angle = Math.toDegrees(Math.atan2(dx, -dy));
                angle = (angle - startAngle - arcRotation) % 360;
                if (angle < 0)
                    angle += 360;
                if (angle > sweepAngle)
                    return true;
                nowBurnCal = -1;
                setProgress((int) Math.round(goalCal * angle / sweepAngle));
                return true;
        }
        return false;
    }
}
