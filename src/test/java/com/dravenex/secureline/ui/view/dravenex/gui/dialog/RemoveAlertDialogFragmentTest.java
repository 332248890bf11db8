package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.dravenex.sl2_bb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoveAlertDialogFragmentTest {

    public static class HostActivity extends FragmentActivity implements RemoveAlertDialogFragment.RemoveAlertListener {
        String result;

        @Override
        public void onRemoveConfirmed(BaseRemoveAlertDialog.RemoveType removeType, @Nullable Long itemId) {
            result = removeType + ":" + itemId;
        }

        @Override
        public void onRemoveCancelled(BaseRemoveAlertDialog.RemoveType removeType) {
            result = "cancelled";
        }
    }

    @Test
    public void confirmingReportsTheItemToTheHost() {
        HostActivity host = Robolectric.setupActivity(HostActivity.class);
        RemoveAlertDialogFragment dialog = RemoveAlertDialogFragment.newInstanceWithId(
                BaseRemoveAlertDialog.RemoveType.DELETE_MESSAGE, 42L, false);
        dialog.show(host.getSupportFragmentManager(), RemoveAlertDialogFragment.TAG);
        host.getSupportFragmentManager().executePendingTransactions();

        dialog.getView().findViewById(R.id.buttonFirst).performClick();

        assertEquals("DELETE_MESSAGE:42", host.result);
    }
}
