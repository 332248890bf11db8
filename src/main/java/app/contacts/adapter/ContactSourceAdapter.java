/*
 * Keeps the list of chosen contacts and identifies each one by a key that depends on the contact
 * source: the standard id for SL2_STANDARD_CONTACTS and the row id for DEVICE_CONTACTS.
 * findPhoneNumbers, addItem and removeItem all scan the inherited items list with that key. A
 * contact therefore matches even when a different ContactBean object stands for it. addItem and
 * removeItem also notify RecyclerView of the exact position they touch.
 */
package app.contacts.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import app.contacts.model2.ContactBean;

import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTShareContactsActivity;

import java.util.ArrayList;

public class ContactSourceAdapter extends SelectedContactAdapter {
    private CTShareContactsActivity.ContactSource sourceMode;

    public ContactSourceAdapter(Context context, CTShareContactsActivity.ContactSource source, SelectedContactListener listener) {
        super(context, listener);

        sourceMode = source;
    }

    /**
     * Returns the tags of the stored entry whose key matches targetContact. It returns null when
     * nothing matches, or when the mode is neither of the two listed sources.
     */
    @Nullable
    public ArrayList<String> findPhoneNumbers(ContactBean targetContact) {
        ContactBean existing;
        int i;

        switch (sourceMode) {
            case SL2_STANDARD_CONTACTS:
                for (i = 0; i < items.size(); i++) {
                    existing = items.get(i);

                    if (existing.getStandardId() == targetContact.getStandardId()) {
                        return existing.getTags();
                    }
                }
                break;
            case DEVICE_CONTACTS:
                for (i = 0; i < items.size(); i++) {
                    existing = items.get(i);

                    if (existing.getRowId() == targetContact.getRowId()) {
                        return existing.getTags();
                    }
                }
                break;
        }

        return null;
    }

    @Override
    public void addItem(ContactBean item) {
        ContactBean existing;
        int existingPosition = -1;
        int i;

        switch (sourceMode) {
            case SL2_STANDARD_CONTACTS:
                for (i = 0; i < items.size(); i++) {
                    existing = items.get(i);

                    if (existing.getStandardId() == item.getStandardId()) {
                        existingPosition = i;
                        break;
                    }
                }
                break;
            case DEVICE_CONTACTS:
                for (i = 0; i < items.size(); i++) {
                    existing = items.get(i);

                    if (existing.getRowId() == item.getRowId()) {
                        existingPosition = i;
                        break;
                    }
                }
                break;
        }

        // When the key is already present, the stored bean is replaced in place and that row is
        // redrawn, so no second row appears. Otherwise the bean is appended and its index,
        // items.size() - 1, is announced; for example, with three items the new one lands at index
        // 3.
        if (existingPosition >= 0) {
            items.set(existingPosition, item);

            notifyItemChanged(existingPosition);
        } else {
            items.add(item);

            notifyItemInserted(items.size() - 1);
        }
    }

    @Override
    public void removeItem(ContactBean item) {
        ContactBean existing;
        int existingPosition = -1;
        int i;

        switch (sourceMode) {
            case SL2_STANDARD_CONTACTS:
                for (i = 0; i < items.size(); i++) {
                    existing = items.get(i);

                    if (existing.getStandardId() == item.getStandardId()) {
                        existingPosition = i;
                        break;
                    }
                }
                break;
            case DEVICE_CONTACTS:
                for (i = 0; i < items.size(); i++) {
                    existing = items.get(i);

                    if (existing.getRowId() == item.getRowId()) {
                        existingPosition = i;
                        break;
                    }
                }
                break;
        }

        // Only the first key match is removed. A contact that is not in the list leaves both the
        // list and the view untouched.
        if (existingPosition >= 0) {
            items.remove(existingPosition);

            notifyItemRemoved(existingPosition);
        }
    }
}
