/*
 * Feeds OrientationHelper raw degree readings with a tolerance of 10 and records each Orientation
 * it reports through the callback. A reading near an axis reports it once: 5 and then 352 give a
 * single PORTRAIT, and 45, far from every axis, adds nothing. The expected order maps 95 to
 * REVERSED_LANDSCAPE, 181 to REVERSED_PORTRAIT and 268 to LANDSCAPE.
 */
package com.fenterix.remotecamera.Utils;

import static org.junit.Assert.assertEquals;

import com.fenterix.remotecamera.Utils.OrientationHelper.Orientation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrientationHelperTest {

    @Test
    public void reportsAnAxisOnceWithinTheTolerance() {
        List<Orientation> seen = new ArrayList<>();
        OrientationHelper helper = new OrientationHelper(RuntimeEnvironment.getApplication(), 10, seen::add);
        helper.onOrientationChanged(5);
        helper.onOrientationChanged(352); // still portrait
        helper.onOrientationChanged(45);  // between two axes: nothing new
        helper.onOrientationChanged(95);
        helper.onOrientationChanged(181);
        helper.onOrientationChanged(268);
        assertEquals(Arrays.asList(Orientation.PORTRAIT, Orientation.REVERSED_LANDSCAPE,
                Orientation.REVERSED_PORTRAIT, Orientation.LANDSCAPE), seen);
    }
}
