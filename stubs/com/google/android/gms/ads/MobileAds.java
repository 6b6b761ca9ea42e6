// Stand-in for Google Mobile Ads' MobileAds (play-services-ads is not served here): ads never fill
// unless a test's own call (setTestFill) says so.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    private static final String TAG = "MobileAds";
    private static volatile boolean testFill = false;

    public static void initialize(Context context, String applicationCode) {
        Log.i(TAG, "initialized for " + applicationCode + "; no ads are served");
    }

    /**
     * Test hook: ad loads succeed (true) or end with no fill (false, the default).
     */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    public static boolean isTestFill() {
        return testFill;
    }
}
