/*
 * Walks the introduction activity through its confirm clicks and checks each image. It also checks
 * that the compass starts only after the last image, and that the first-run flag is saved. A
 * second launch in the same test sees the saved preference and skips the introduction.
 */
package com.selrono.compasoidfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import com.selrono.compasoidfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job: the introduction on the first launch, and straight to the compass after it. */
@RunWith(RobolectricTestRunner.class)
public class IntroductionTest {

    /**
     * The resource id of the introduction image's current drawable.
     */
    private static int image(IntroductionActivity activity) {
        ImageView image = (ImageView) activity.findViewById(R.id.introduction_image);
        return Shadows.shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void stepsThroughItsImagesThenSavesTheFlagAndLaterLaunchesSkipIt() {
        IntroductionActivity first = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        // Listed in the order they appear, which is not numeric order.
        int[] steps = {R.drawable.compass_geek_introduction_0, R.drawable.compass_geek_introduction_1,
                R.drawable.compass_geek_introduction_5, R.drawable.compass_geek_introduction_3,
                R.drawable.compass_geek_introduction_2};
        for (int step : steps) {
            assertEquals(step, image(first));
            // Only peeked, not taken, so any activity started before the last confirm would fail
            // the test.
            assertNull(Shadows.shadowOf(first).peekNextStartedActivity());
            first.findViewById(R.id.button_confirm).performClick();
        }
        // After the fifth confirm the compass screen is started and the introduction finishes.
        Intent compass = Shadows.shadowOf(first).getNextStartedActivity();
        assertEquals(CompassTabbedFragment.class.getName(), compass.getComponent().getClassName());
        assertTrue(first.isFinishing());
        // The default is false, so only a saved true passes.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("hints_preferences", 0)
                .getBoolean("first_run_hints_enabled", false));

        IntroductionActivity later = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        // No confirm button, because the introduction layout was never shown.
        assertNull(later.findViewById(R.id.button_confirm));
        assertEquals(CompassTabbedFragment.class.getName(),
                Shadows.shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }
}
