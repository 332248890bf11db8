package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dravenex.sl2_bb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareIntoAppTest {

    @Test
    public void textSharedByAnotherAppGoesToTheConversationChooser() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see you at 5");
        CTShareDialogActivity screen = Robolectric.buildActivity(CTShareDialogActivity.class, send).create().get();

        screen.findViewById(R.id.new_conversation_to_share_item).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CTShareActivity.class.getName(), next.getComponent().getClassName());
        CTShareDialogActivity.ShareParcel parcel =
                (CTShareDialogActivity.ShareParcel) next.getSerializableExtra(CTShareDialogActivity.EXTRA_SHARE_PARCEL);
        assertEquals(1, parcel.getItemCount());
        assertEquals("see you at 5", parcel.getItem(0).getText());
    }
}
