// Stand-in for SlidingTutorial's TransformItem (com.cleveroad:slidingtutorial is not served here):
// a view of a page that shifts by its own share of the scroll.
package com.cleveroad.slidingtutorial;

public final class TransformItem {
    final int viewResId;
    final Direction shiftDirection;
    final float shiftCoefficient;

    private TransformItem(int viewResId, Direction shiftDirection, float shiftCoefficient) {
        this.viewResId = viewResId;
        this.shiftDirection = shiftDirection;
        this.shiftCoefficient = shiftCoefficient;
    }

    public static TransformItem create(int viewResId, Direction shiftDirection, float shiftCoefficient) {
        return new TransformItem(viewResId, shiftDirection, shiftCoefficient);
    }
}
