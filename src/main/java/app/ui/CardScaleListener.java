package app.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Page transformer of the device list: while scaling is on, the card in the middle is shown at
 * full size and its neighbours smaller, the more so the further they are from the middle.
 */
public class CardScaleListener implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    private ViewPager viewPager;
    private boolean scaled = false;

    public CardScaleListener(ViewPager viewPager, PeerAdapter adapter) {
        this.viewPager = viewPager;
    }

    public void setScaled(boolean scaled) {
        this.scaled = scaled;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // Returns without resetting, so pages keep the scale they were last given.
        if (!scaled) {
            return;
        }
        // The pager counts positions from its left edge, not from the start of its content: with
        // a left padding the middle card is at padding / content width, not 0.
        int contentWidth = viewPager.getMeasuredWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight();
        // Guards against dividing by zero before the pager is measured. For example, width 1080
        // with 100 padding on each side gives 880, so positions shift by about 0.114.
        if (contentWidth > 0) {
            position -= (float) viewPager.getPaddingLeft() / contentWidth;
        }
        // 0.85 at one page or more from the middle. Position 0.5 gives 1 - 0.15 * 0.5 = 0.925.
        float scale = 1f - (1f - MIN_SCALE) * Math.min(1f, Math.abs(position));
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
