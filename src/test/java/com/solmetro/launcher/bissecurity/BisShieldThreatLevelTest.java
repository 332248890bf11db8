package com.solmetro.launcher.bissecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.solmetro.launcher.bis.model.SecurityStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BisShieldThreatLevelTest {

    /** The shield reads the analytics engine's threat level; before the engine starts it has none. */
    @Test
    public void shieldIsOffAndUnknownBeforeAnalyticsStarts() {
        AnalyticsStatusProvider provider = new AnalyticsStatusProvider();

        assertFalse(provider.isEnabled());
        assertEquals(SecurityStatus.UNKNOWN, provider.getStatus());
    }
}
