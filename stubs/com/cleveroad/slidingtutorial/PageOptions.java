// Stand-in for SlidingTutorial's PageOptions (com.cleveroad:slidingtutorial is not served here): a
// page's layout and the views that shift on it.
package com.cleveroad.slidingtutorial;

public final class PageOptions {
    final int layoutResId;
    final TransformItem[] transformItems;

    private PageOptions(int layoutResId, TransformItem[] transformItems) {
        this.layoutResId = layoutResId;
        this.transformItems = transformItems;
    }

    public static PageOptions create(int layoutResId, int position, TransformItem... transformItems) {
        return new PageOptions(layoutResId, transformItems);
    }
}
