// Stand-in for the StickySwitch widget (io.ghyeok.stickyswitch is not served here): a two-way
// switch holding LEFT or RIGHT; a click moves the knob to the other side and tells the listener.
package io.ghyeok.stickyswitch.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class StickySwitch extends View {

    public enum Direction {
        LEFT,
        RIGHT
    }

    public interface OnSelectedChangeListener {
        void onSelectedChange(Direction direction, String text);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    /**
     * The labels are fixed and never drawn; the library's switch takes its two texts from the
     * layout (ss_leftText, ss_rightText) and shows them.
     */
    private final String leftText = "Left";
    private final String rightText = "Right";
    private Direction direction = Direction.LEFT;
    private OnSelectedChangeListener listener;
    private ValueAnimator knobAnimator;
    // 0 with the knob on the left, 1 on the right
    private float knobPosition = 0f;

    public StickySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.argb(96, 0, 0, 0));
        knobPaint.setColor(Color.WHITE);
        setClickable(true);
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The knob always slides (the app asks for the animation on every call).
     */
    public void setDirection(Direction direction, boolean isAnimate, boolean shouldTriggerSelected) {
        this.direction = direction;
        float target = direction == Direction.RIGHT ? 1f : 0f;
        if (knobAnimator != null) {
            knobAnimator.cancel();
        }
        knobAnimator = ValueAnimator.ofFloat(knobPosition, target);
        knobAnimator.setDuration(250);
        knobAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                knobPosition = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        knobAnimator.start();
        if (shouldTriggerSelected && listener != null) {
            listener.onSelectedChange(direction, direction == Direction.RIGHT ? rightText : leftText);
        }
    }

    @Override
    public boolean performClick() {
        setDirection(direction == Direction.LEFT ? Direction.RIGHT : Direction.LEFT, true, true);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(64 * density), widthMeasureSpec),
                resolveSize(Math.round(32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2f;
        track.set(0, 0, getWidth(), height);
        canvas.drawRoundRect(track, radius, radius, trackPaint);
        float knobX = radius + knobPosition * (getWidth() - height);
        canvas.drawCircle(knobX, radius, radius * 0.8f, knobPaint);
    }
}
