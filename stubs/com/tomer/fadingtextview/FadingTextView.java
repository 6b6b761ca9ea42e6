// Stand-in for FadingTextView (com.tomer:fadingtextview is not served here): a TextView that fades
// from one of its texts to the next every timeout; the texts come from the layout's app:texts string
// array (app:timeout in ms).
package com.tomer.fadingtextview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatTextView;

public class FadingTextView extends AppCompatTextView {
    private static final String APP_NAMESPACE = "http://schemas.android.com/apk/res-auto";
    private static final long FADE_MS = 300;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CharSequence[] texts = new CharSequence[0];
    private long timeout = 15000;
    private int position = 0;

    private final Runnable showNext = new Runnable() {
        @Override
        public void run() {
            AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setDuration(FADE_MS);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    position = (position + 1) % texts.length;
                    setText(texts[position]);
                    AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                    fadeIn.setDuration(FADE_MS);
                    startAnimation(fadeIn);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(fadeOut);
            handler.postDelayed(this, timeout);
        }
    };

    public FadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int textsRes = attrs.getAttributeResourceValue(APP_NAMESPACE, "texts", 0);
        if (textsRes != 0) {
            setTexts(getResources().getStringArray(textsRes));
        }
        timeout = attrs.getAttributeIntValue(APP_NAMESPACE, "timeout", (int) timeout);
    }

    /**
     * Private in this stub, so the texts can only come from the layout; the library's
     * FadingTextView has a public setTexts.
     */
    private void setTexts(String[] texts) {
        this.texts = texts;
        position = 0;
        if (texts.length > 0) {
            setText(texts[0]);
        }
        restart();
    }

    private void restart() {
        handler.removeCallbacks(showNext);
        if (isAttachedToWindow() && texts.length > 1) {
            handler.postDelayed(showNext, timeout);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(showNext);
        super.onDetachedFromWindow();
    }
}
