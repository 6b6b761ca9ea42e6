// Stand-in for SlidingTutorial's Direction (com.cleveroad:slidingtutorial is not served here): the
// way a page's view shifts while the page scrolls.
package com.cleveroad.slidingtutorial;

public enum Direction {
    LEFT_TO_RIGHT,
    RIGHT_TO_LEFT
}
