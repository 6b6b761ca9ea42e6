// Stand-in for ColorfulRingProgressView (com.timqi.sectorprogressview is not served here): a ring
// with a coloured arc that spins while the indeterminate animation runs.
package com.timqi.sectorprogressview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class ColorfulRingProgressView extends View {
    /**
     * The arc always covers 75 per cent, whatever the layout says; the library's view reads it
     * from app:percent.
     */
    private static final float PERCENT = 75f;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private float startAngle = 0f;
    private ValueAnimator spinner;

    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke width is fixed here; the library takes it from app:strokeWidth.
        float strokeWidth = 6 * getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        // One flat colour, where the library's ring blends from the layout's fgColorStart to
        // fgColorEnd.
        arcPaint.setColor(Color.rgb(0xFF, 0x98, 0x00));
    }

    public void animateIndeterminate() {
        stopAnimateIndeterminate();
        spinner = ValueAnimator.ofFloat(0f, 360f);
        spinner.setDuration(800);
        spinner.setRepeatCount(ValueAnimator.INFINITE);
        spinner.setInterpolator(new LinearInterpolator());
        spinner.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        spinner.start();
    }

    public void stopAnimateIndeterminate() {
        if (spinner != null) {
            spinner.cancel();
            spinner = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimateIndeterminate();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = arcPaint.getStrokeWidth() / 2f;
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(ring, backgroundPaint);
        canvas.drawArc(ring, startAngle - 90f, PERCENT * 3.6f, false, arcPaint);
    }
}
