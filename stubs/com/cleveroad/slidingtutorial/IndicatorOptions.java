// Stand-in for SlidingTutorial's IndicatorOptions (com.cleveroad:slidingtutorial is not served
// here): the look of the page indicator dots.
package com.cleveroad.slidingtutorial;

import android.content.Context;
import android.graphics.Color;

/**
 * The colours, dot size and spacing are fixed here and the builder has no setters, unlike the
 * library's builder, which lets each of them be set.
 */
public final class IndicatorOptions {
    final int elementColor;
    final int selectedElementColor;
    final int elementSize;
    final int elementSpacing;

    private IndicatorOptions(Builder builder) {
        elementColor = builder.elementColor;
        selectedElementColor = builder.selectedElementColor;
        elementSize = builder.elementSize;
        elementSpacing = builder.elementSpacing;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final int elementColor = Color.DKGRAY;
        private final int selectedElementColor = Color.WHITE;
        private final int elementSize;
        private final int elementSpacing;

        private Builder(Context context) {
            // 8dp dots, 8dp apart
            elementSize = Math.round(8 * context.getResources().getDisplayMetrics().density);
            elementSpacing = elementSize;
        }

        public IndicatorOptions build() {
            return new IndicatorOptions(this);
        }
    }
}
