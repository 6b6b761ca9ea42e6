// Stand-in for SlidingTutorial's TutorialPageOptionsProvider (com.cleveroad:slidingtutorial is not
// served here).
package com.cleveroad.slidingtutorial;

public interface TutorialPageOptionsProvider {
    PageOptions provide(int position);
}
