// Stand-in for SlidingTutorial's TutorialSupportFragment (com.cleveroad:slidingtutorial is not
// served here): an androidx Fragment paging through the given pages, with page colours, views that
// shift while scrolling, indicator dots and a skip button that calls the skip listener.
package com.cleveroad.slidingtutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Builds the pager, indicator dots and skip text in code from the options returned by
 * provideTutorialOptions, which runs once per onCreateView. Each page is inflated from the
 * provider's layout, tagged with its PageOptions so ShiftTransformer can find its shifting views,
 * and coloured from pagesColors where the array reaches that position. Page selections go through
 * onPageShown, which moves the dots and keeps the furthest page reached for noRollBack.
 */
public abstract class TutorialSupportFragment extends Fragment {
    private TutorialOptions options;
    private ViewPager viewPager;
    private PageIndicator indicator;
    private int furthestPage = 0;

    protected abstract TutorialOptions provideTutorialOptions();

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        options = provideTutorialOptions();
        Context context = inflater.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int margin = Math.round(16 * density);

        FrameLayout root = new FrameLayout(context);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(new PageAdapter(inflater));
        viewPager.setPageTransformer(false, new ShiftTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageShown(position);
            }
        });
        root.addView(viewPager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        indicator = new PageIndicator(context, options.indicatorOptions, options.pagesCount);
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = margin;
        root.addView(indicator, indicatorParams);

        TextView skip = new TextView(context);
        skip.setText("Skip");
        skip.setPadding(margin, margin, margin, margin);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (options.onSkipClickListener != null) {
                    options.onSkipClickListener.onClick(view);
                }
            }
        });
        root.addView(skip, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
        return root;
    }

    /**
     * With noRollBack, an earlier page is not blocked but left again after it is selected, which
     * selects the furthest page once more; for example, with furthest page 3, landing on 2 sends
     * the pager back to 3.
     */
    private void onPageShown(int position) {
        if (options.noRollBack && position < furthestPage) {
            viewPager.setCurrentItem(furthestPage);
            return;
        }
        furthestPage = Math.max(furthestPage, position);
        indicator.select(position);
    }

    private final class PageAdapter extends PagerAdapter {
        private final LayoutInflater inflater;

        PageAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return options.pagesCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PageOptions pageOptions = options.pageOptionsProvider.provide(position);
            View page = inflater.inflate(pageOptions.layoutResId, container, false);
            page.setTag(pageOptions);
            if (options.pagesColors != null && position < options.pagesColors.length) {
                page.setBackgroundColor(options.pagesColors[position]);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Shifts each transform item by its share of the page's offset; position runs from -1 (page
     * left of the screen) through 0 to 1.
     */
    private static final class ShiftTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            for (TransformItem item : ((PageOptions) page.getTag()).transformItems) {
                View view = page.findViewById(item.viewResId);
                if (view != null) {
                    float sign = item.shiftDirection == Direction.LEFT_TO_RIGHT ? -1f : 1f;
                    view.setTranslationX(sign * position * page.getWidth() * item.shiftCoefficient);
                }
            }
        }
    }

    /**
     * A row of dots, the one of the shown page in the selected colour.
     */
    private static final class PageIndicator extends View {
        private final IndicatorOptions indicatorOptions;
        private final int count;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int selected = 0;

        PageIndicator(Context context, IndicatorOptions indicatorOptions, int count) {
            super(context);
            this.indicatorOptions = indicatorOptions;
            this.count = count;
        }

        void select(int position) {
            selected = position;
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int size = indicatorOptions.elementSize;
            int width = count * size + Math.max(0, count - 1) * indicatorOptions.elementSpacing;
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float radius = indicatorOptions.elementSize / 2f;
            for (int i = 0; i < count; i++) {
                paint.setColor(i == selected ? indicatorOptions.selectedElementColor : indicatorOptions.elementColor);
                float x = radius + i * (indicatorOptions.elementSize + indicatorOptions.elementSpacing);
                canvas.drawCircle(x, radius, radius, paint);
            }
        }
    }
}
