package com.evlalio.android;

import static org.junit.Assert.assertEquals;

import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DensityHelperTest {
    @Test
    @Config(qualifiers = "hdpi")
    public void paddingIsRoundedToNearestPixelAtTheScreenDensity() {
        View view = new View(RuntimeEnvironment.getApplication());
        new DensityHelper(RuntimeEnvironment.getApplication()).applyPadding(view);
        // 15 dip and 10 dip at density 1.5: 22.5 and 15, rounded half up.
        assertEquals(23, view.getPaddingLeft());
        assertEquals(15, view.getPaddingTop());
    }
}
