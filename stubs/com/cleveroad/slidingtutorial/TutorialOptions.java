// Stand-in for SlidingTutorial's TutorialOptions (com.cleveroad:slidingtutorial is not served
// here): what a TutorialSupportFragment shows. The pages are shown once, without auto-removal or
// infinite scroll (the app turns both off).
package com.cleveroad.slidingtutorial;

import android.content.Context;
import android.view.View;

/**
 * The options are copied from the builder by build; the Context handed to the builder is ignored.
 */
public final class TutorialOptions {
    final boolean noRollBack;
    final int pagesCount;
    final int[] pagesColors;
    final View.OnClickListener onSkipClickListener;
    final IndicatorOptions indicatorOptions;
    final TutorialPageOptionsProvider pageOptionsProvider;

    private TutorialOptions(Builder<?> builder) {
        noRollBack = builder.noRollBack;
        pagesCount = builder.pagesCount;
        pagesColors = builder.pagesColors;
        onSkipClickListener = builder.onSkipClickListener;
        indicatorOptions = builder.indicatorOptions;
        pageOptionsProvider = builder.pageOptionsProvider;
    }

    public static final class Builder<TFragment> {
        private boolean noRollBack;
        private int pagesCount;
        private int[] pagesColors;
        private View.OnClickListener onSkipClickListener;
        private IndicatorOptions indicatorOptions;
        private TutorialPageOptionsProvider pageOptionsProvider;

        Builder(Context context) {
        }

        /**
         * This flag and the infinite-scroll one are dropped here, while the library honours both.
         */
        public Builder<TFragment> setUseAutoRemoveTutorialFragment(boolean autoRemoveTutorialFragment) {
            return this;
        }

        public Builder<TFragment> setUseInfiniteScroll(boolean useInfiniteScroll) {
            return this;
        }

        /**
         * Keeps the user from scrolling back to a page already left.
         */
        public Builder<TFragment> setNoRollBack(boolean noRollBack) {
            this.noRollBack = noRollBack;
            return this;
        }

        public Builder<TFragment> setPagesCount(int pagesCount) {
            this.pagesCount = pagesCount;
            return this;
        }

        public Builder<TFragment> setPagesColors(int[] pagesColors) {
            this.pagesColors = pagesColors;
            return this;
        }

        public Builder<TFragment> setOnSkipClickListener(View.OnClickListener onSkipClickListener) {
            this.onSkipClickListener = onSkipClickListener;
            return this;
        }

        public Builder<TFragment> setIndicatorOptions(IndicatorOptions indicatorOptions) {
            this.indicatorOptions = indicatorOptions;
            return this;
        }

        public Builder<TFragment> setTutorialPageProvider(TutorialPageOptionsProvider pageOptionsProvider) {
            this.pageOptionsProvider = pageOptionsProvider;
            return this;
        }

        public TutorialOptions build() {
            return new TutorialOptions(this);
        }
    }
}
