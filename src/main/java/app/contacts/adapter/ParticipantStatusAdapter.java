/*
 * A contact list adapter that can update one member's presence status in place by global id,
 * reusing the parent class's contact list and row binding.
 */
package app.contacts.adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import app.contacts.model2.ContactBean;
import b.a.a.a.a.f.enums.PresenceStatus;

import com.dravenex.secureline.ui.view.dravenex.gui.activity.profile.ContactListAdapter;

import java.util.ArrayList;

public class ParticipantStatusAdapter extends ContactListAdapter {

    public ParticipantStatusAdapter(Context context,
                                    @NonNull ContactListAdapter.ContactActionListener actionListener,
                                    int sublistSize,
                                    long currentId,
                                    @NonNull
                                    ArrayList<ContactBean> groupMembers) {
        super(context, actionListener, sublistSize, currentId, groupMembers);
    }

    public void updateStatusById(String globalId, PresenceStatus status) {
        // The counter advances with the loop, so at a match it equals that contact's list index,
        // which is the position notified.
        int index = 0;
        for (ContactBean ci : contacts) {
            // Contacts without a global id are skipped. The scan stops at the first match, so
            // later duplicates stay unchanged, and an unknown id changes nothing.
            if (ci.getGlobalId() != null && ci.getGlobalId().equals(globalId)) {
                // The status is stored as its enum ordinal, so it must be read back by ordinal.
                ci.setPresenceStatusCode(status.ordinal());
                notifyItemChanged(index);
                break;
            }

            ++index;
        }
    }
}
