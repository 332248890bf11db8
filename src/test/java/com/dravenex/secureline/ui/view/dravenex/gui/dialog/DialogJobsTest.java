package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.events.EventBus;
import app.events.UiEventListener;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTDashboardActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.MainScreenTabHolderActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.login.CTBiometricActivity;
import com.dravenex.sl2_bb.FreshProcess;
import com.dravenex.sl2_bb.R;
import com.dravenex.sl2_bb.StartedApp;
import com.dravenex.sl2_bb.StartedVoice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogJobsTest {

    @After
    public void endProcess() {
        FreshProcess.reset();
    }

    private static View dialogView(FragmentActivity host, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    private static View visible(FragmentActivity screen, int right, int left) {
        View button = screen.findViewById(right);
        return button.isShown() ? button : screen.findViewById(left);
    }

    /** The clickable row of a pick dialog whose tag is the given value. */
    private static View row(View dialog, Object tag) {
        View found = dialog.findViewWithTag(tag);
        assertNotNull(String.valueOf(tag), found);
        return found;
    }

    private static CTDashboardActivity dashboard() throws Exception {
        StartedApp.signedIn();
        return Robolectric.buildActivity(CTDashboardActivity.class,
                ScreenIntents.dashboardIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    @Test
    public void dashboardQuickPickOpensTheContactList() throws Exception {
        CTDashboardActivity dash = dashboard();
        visible(dash, R.id.contactsBtnRight, R.id.contactsBtnLeft).performLongClick();
        row(dialogView(dash, CTPickContactDialog.TAG), CTPickContactDialog.CONTACT_LIST_TAG).performClick();

        Intent next = shadowOf(dash).getNextStartedActivity();
        assertEquals(MainScreenTabHolderActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void standardContactTypedInTheAddDialogIsSubmitted() throws Exception {
        CTDashboardActivity dash = dashboard();
        StartedVoice.online();
        List<Object> adding = new ArrayList<>();
        UiEventListener listener = (event, payload) -> adding.add(event);
        EventBus.getInstance().addListener("EVENT_STANDARD_CONTACT_BEING_ADDED", listener);
        visible(dash, R.id.contactsBtnRight, R.id.contactsBtnLeft).performLongClick();
        row(dialogView(dash, CTPickContactDialog.TAG), CTPickContactDialog.ADD_CONTACT_TAG).performClick();

        View add = dialogView(dash, CTAddStandardContactDialog.TAG);
        ((EditText) add.findViewById(R.id.first_name)).setText("Lena");
        ((EditText) add.findViewById(R.id.last_name)).setText("Ortiz");
        ((EditText) add.findViewById(R.id.phone)).setText("+14155550123");
        add.findViewById(R.id.done_btn).performClick();
        // the dialog first looks the number up among the stored contacts
        StartedApp.waitFor(() -> !adding.isEmpty());
        EventBus.getInstance().removeListener("EVENT_STANDARD_CONTACT_BEING_ADDED", listener);

        assertEquals(1, adding.size());
    }

    @Test
    public void biometricSheetTurnsOnFingerprintSignIn() throws Exception {
        StartedApp.signedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_BIOMETRIC);
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        CTBiometricActivity screen = Robolectric.buildActivity(CTBiometricActivity.class,
                ScreenIntents.biometricIntent(RuntimeEnvironment.getApplication(), "ann", "secret")).setup().get();
        screen.findViewById(R.id.turnOnBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(BiometricDialogV23.TAG));
        assertEquals(CTDashboardActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
