/*
 * Checks that TestActivity's total_progress view holds seven bars, read by reflection from its
 * private progress array, and that all of them grow.
 */
package com.qualenor.production.switchphone.activities;

import static com.qualenor.production.switchphone.Phones.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualenor.production.switchphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void itsSevenBarsRiseToFillTheRing() {
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        Object bars = activity.findViewById(R.id.total_progress);
        float[] start = ReflectionHelpers.getField(bars, "progress");
        assertEquals(7, start.length);
        // The threshold 0.14 is just under one seventh (about 0.143). Each of the seven bars has
        // to pass it, so together they nearly fill the ring. The test waits on the last bar, index
        // 6.
        waitFor("the bars to rise", () -> ((float[]) ReflectionHelpers.getField(bars, "progress"))[6] > 0.14f);
        for (float bar : (float[]) ReflectionHelpers.getField(bars, "progress")) {
            assertTrue(bar > 0.14f);
        }
    }
}
