package com.dravenex.secureline.shim.container.good.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravenex.secureline.ui.controller.manager.AppFlags;
import com.solmetro.gd.GDAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import gd.policy.GdPolicyManager;

/** The application start leads to the container's authorization, and the container config reaches the app's policy. */
@RunWith(RobolectricTestRunner.class)
public class SecureStateManagerTest {

    @Test
    public void authorizedAtStartWithContainerConfigApplied() {
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SecureStateManager.getInstance().authorized);
        Map<String, Object> config = GDAndroid.getInstance().getApplicationConfig();
        assertNotNull(AppFlags.pendingUserId);
        assertEquals(config.get("userId"), AppFlags.pendingUserId);
        assertEquals(!(Boolean) config.get("copyPasteOn"), GdPolicyManager.getInstance().isPinAllowed());
    }
}
