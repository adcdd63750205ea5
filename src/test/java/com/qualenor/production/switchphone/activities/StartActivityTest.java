/*
 * Checks that pressing the start button on StartActivity launches RoleActivity, as seen through
 * Robolectric's record of started activities.
 */
package com.qualenor.production.switchphone.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.qualenor.production.switchphone.R;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void letsStartOpensTheRoleScreen() {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        activity.findViewById(R.id.start_btn).performClick();
        // Robolectric records the intent instead of opening the next activity, so the test reads
        // the target class from it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoleActivity.class.getName(), next.getComponent().getClassName());
    }
}
