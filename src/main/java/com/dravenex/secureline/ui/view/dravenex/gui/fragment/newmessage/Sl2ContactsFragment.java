/*
 * Lists contacts from the app's local ContactManager store. loadContacts picks a fetch variant by
 * target and passes onContactsLoaded as the callback. The callback installs the result as members
 * and builds the adapter with lock icons. It then reapplies any query typed before the data
 * arrived, since filterContacts only records the text while no adapter exists. Taps either return
 * an Addressee to the host or open a secure or standard contact.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.newmessage;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import app.contacts.adapter.ContactListAdapter;
import app.contacts.model2.ContactBean;
import app.data.manager.ContactManager;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection.Addressee;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;

import java.util.ArrayList;

/**
 * This Fragment shows logic(UI part) of loading contacts from the SL2 DB.
 */
public class Sl2ContactsFragment extends BaseContactsFragment implements
        ContactListAdapter.OnContactClickListener {

    /**
     * Last query from filterContacts, kept so contacts that arrive later can be filtered by it;
     * empty means no filter.
     */
    private String searchText = "";

    public static Sl2ContactsFragment newInstance() {
        return new Sl2ContactsFragment();
    }


    private void onContactsLoaded(@Nullable ArrayList<ContactBean> contacts) {
        // A null result becomes an empty list. setupAdapter is called with hideEmptyText false, so
        // the empty text then shows. Example: if "jo" was typed before loading finished, the fresh
        // list is filtered to "jo" right away.
        if (contacts == null) {
            members = new ArrayList<>();
        } else {
            members = contacts;
        }
        setupAdapter(false, true);
        if (!TextUtils.isEmpty(searchText)) {
            filterContacts(searchText);
        }
    }

    @Override
    protected void loadContacts() {
        // ADD_CONFERENCE_PARTICIPANT differs from the default call only in the third argument.
        // SHARE_TEXT_TO_STANDARD uses the per-account fetch instead.
        if (target.equals(ContactTarget.ADD_CONFERENCE_PARTICIPANT)) {
            ContactManager.getInstance().fetchContactList(memberId, false, true, true, this::onContactsLoaded);
        } else if (target.equals(ContactTarget.SHARE_TEXT_TO_STANDARD)) {
            ContactManager.getInstance().fetchContactsForAccount(memberId, false, true, this::onContactsLoaded);
        } else {
            ContactManager.getInstance().fetchContactList(memberId, false, false, true, this::onContactsLoaded);
        }
    }

    @Override
    public void setSelectedMember(@Nullable Addressee addressee) {
        super.setSelectedMember(addressee);
        // After the base updates the selection, the empty text is recomputed from the adapter's
        // visible item count.
        if (adapter != null) {
            emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void filterContacts(String query) {
        // Stored before the adapter check, so a query typed before loading is not lost.
        searchText = query;
        if (adapter != null) {
            adapter.applyFilter(query);
            emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onContactClicked(ContactBean contact) {
        if (target.equals(ContactTarget.MESSAGE) || target.equals(ContactTarget.ADD_CONFERENCE_PARTICIPANT)
                || target.equals(ContactTarget.SHARE_TEXT_TO_STANDARD)) {
            Addressee addressee = new Addressee();
            // Secure contacts are addressed by member id, others by standard contact id, with the
            // matching addressee type.
            if (contact.isSecure()) {
                addressee.memberId = contact.getMemberId();
                addressee.type = Addressee.AddresseeType.SECURE_CONTACT;
            } else {
                addressee.standardContactId = contact.getStandardId();
                addressee.type = Addressee.AddresseeType.STANDARD_CONTACT;
            }

            Activity activity = getActivity();
            if (isAdded() && activity != null) {
                ContactsNameFormat format = ContactsNameFormat.loadSaved(getActivity());
                if (format.equals(ContactsNameFormat.FIRST_LAST)) {
                    addressee.addresseeName = contact.getDisplayName();
                } else {
                    addressee.addresseeName = contact.getDisplayNameAltValue();
                }
            } else {
                addressee.addresseeName = contact.getDisplayName();
            }

            // Only secure conference participants need a number. It is fetched asynchronously and
            // the selection is returned from the callback, with a null number kept as null. All
            // other cases return immediately.
            if (target.equals(ContactTarget.ADD_CONFERENCE_PARTICIPANT) && Addressee.AddresseeType.SECURE_CONTACT.equals(addressee.type)) {
                ContactManager.getInstance().fetchPreferredNumber(addressee.memberId, false, mbn -> {
                    addressee.phoneNumber = mbn != null ? VoiceCallUtils.stripPlusPrefix(mbn) : null;
                    returnSelection(addressee);
                });
            } else {
                returnSelection(addressee);
            }
        } else {
            // This branch is reached only for CALL, and hands secure and standard contacts to
            // their own open methods on the host.
            if (contact.isSecure()) {
                openMember(contact.getMemberId(), contact.getGlobalId());
            } else {
                openStandardContact(contact.getStandardId(), contact.getPhoneNumber());
            }
        }
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void registerEvents() {

    }

    @Override
    protected void unregisterEvents() {

    }
}
