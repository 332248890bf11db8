/*
 * Builds the shared contact-list screen used to pick someone to call, message, share text to or
 * add to a conference, with one subclass per tab. create picks the subclass for a ContactsTab and
 * stores the target and current member id as arguments. readArguments runs on attach and again in
 * onCreateView. onCreateView then binds the views, lets the subclass set up and load its contacts,
 * and shows them through a ContactListAdapter over members. Results go to the host activity only
 * when it implements AddParticipantView or ContactSelectionListener. The subclass registerEvents
 * and unregisterEvents hooks run from attach to detach.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.newmessage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.adapter.ContactListAdapter;
import app.contacts.model2.ContactBean;
import app.contacts.model3.MbnInfo2;
import app.contacts.model3.MbnType;
import app.contacts.model3.ServiceType;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection.AddParticipantView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection.Addressee;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection.ContactSelectionListener;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection.ContactsTab;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.BaseFragment;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class that should be implemented by all contact list fragments of the new message or call screen.
 */
public abstract class BaseContactsFragment extends BaseFragment implements ContactListAdapter.OnContactClickListener {

    /**
     * Argument keys written by create and read back by readArguments; both sides must use the same
     * constants.
     */
    private static final String targetExtrasKey = "TARGET_EXTRAS";

    private static final String currentMemberIdExtrasKey = "CURRENT_MEMBER_ID_EXTRAS";

    /**
     * Stored in the arguments by ordinal, so reordering these constants changes what existing
     * arguments decode to.
     */
    public enum ContactTarget {
        CALL, MESSAGE, SHARE_TEXT_TO_STANDARD, ADD_CONFERENCE_PARTICIPANT;

        @NonNull
        public static ContactTarget fromOrdinal(int ordinal) {
            // Any out-of-range ordinal falls back to MESSAGE: 4 or -1 gives MESSAGE, while 0 gives
            // CALL.
            return (ordinal >= 0 && ordinal < ContactTarget.values().length) ? ContactTarget.values()[ordinal] : MESSAGE;
        }
    }

    /**
     * Backing list handed to the adapter by setupAdapter. It is recreated empty on each
     * onCreateView, so it must exist before loadContacts runs.
     */
    protected ArrayList<ContactBean> members;

    protected RecyclerView recyclerView;

    protected SecureTextView emptyText;

    protected ContactListAdapter adapter;

    protected ContactTarget target;

    /**
     * Id of the current member, read from the arguments; subclasses pass it to their contact
     * queries.
     */
    protected long memberId;

    protected View initProgress;

    /**
     * True while a selection is shown; setSelectedMember sets it and onCreateView clears it.
     * Subclasses use it to ignore or filter incoming results.
     */
    protected boolean selectionMade;

    protected View rootView = null;

    /**
     * Any tab without its own case, as well as SL2_CONTACTS, gets an Sl2ContactsFragment. The
     * target is saved as its ordinal and decoded by fromOrdinal.
     */
    public static BaseContactsFragment create(ContactsTab tab, ContactTarget target, long currentMemberId) {
        BaseContactsFragment fragment;

        switch (tab) {
            case SL2_CONTACTS:
                fragment = Sl2ContactsFragment.newInstance();
                break;
            case DIRECTORY:
                fragment = DirectoryContactsFragment.newInstance();
                break;
            case DEVICE_CONTACTS:
                fragment = DeviceContactsFragment.newInstance();
                break;
            default:
                fragment = Sl2ContactsFragment.newInstance();
        }

        Bundle args = new Bundle();
        args.putInt(targetExtrasKey, target.ordinal());
        args.putLong(currentMemberIdExtrasKey, currentMemberId);
        fragment.setArguments(args);

        return fragment;
    }

    protected abstract void loadContacts();

    public abstract void filterContacts(String query);

    protected abstract void setupViews();

    protected abstract void registerEvents();

    protected abstract void unregisterEvents();

    /**
     * Subclasses override this and call it first, because their own lookups go through rootView.
     * The layout must contain these ids. initProgress may be null, which setupAdapter checks.
     */
    protected void bindViews(View rootView) {
        this.rootView = rootView;
        recyclerView = rootView.findViewById(R.id.contactList);
        emptyText = this.rootView.findViewById(R.id.contactsNotFound);
        initProgress = this.rootView.findViewById(R.id.initializeProgressBar);
    }

    /**
     * Does nothing when the fragment is detached or the host is not an AddParticipantView;
     * dismissLoading follows the same rule.
     */
    protected void showProgress(@StringRes int progressText) {
        if (isAdded() && getActivity() instanceof AddParticipantView) {
            ((AddParticipantView) getActivity()).showLoading(progressText);
        }
    }

    protected void dismissLoading() {
        if (isAdded() && getActivity() instanceof AddParticipantView) {
            ((AddParticipantView) getActivity()).hideLoading();
        }
    }

    @Nullable
    protected String findDisplayName(@Nullable List<MbnInfo2> mbnInfos) {
        if (mbnInfos == null) {
            return null;
        }
        // Find the first primary telephony number and return it
        return mbnInfos.stream()
                .filter(i -> i.isPrimary()
                        && !ServiceType.Messaging.equals(i.getPrimaryServiceType())
                        && !MbnType.MessagingOnly.equals(i.getMbnType()))
                .map(i -> VoiceCallUtils.stripPlusPrefix(i.getMbn()))
                .findFirst()
                .orElse(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: members must exist before loadContacts builds the adapter over it.
        // Arguments must be read before subclasses use target or memberId. Views must be bound
        // before setupViews and loadContacts touch them.
        View view = inflater.inflate(R.layout.fragment_new_message_or_call, container, false);
        members = new ArrayList<>();

        readArguments();
        bindViews(view);
        setupViews();
        loadContacts();
        selectionMade = false;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with registerEvents in onAttachContext, so listeners stay active for the whole
        // attached lifetime, not just while the view exists.
        unregisterEvents();
    }

    @Override
    protected void onAttachContext(Context context) {
        super.onAttachContext(context);
        // Read here as well so target and memberId are set before any event handler registered on
        // the next line can run.
        readArguments();
        registerEvents();
    }

    protected void readArguments() {
        Bundle args = getArguments();
        // Without arguments, target and memberId keep their previous values.
        if (args != null) {
            target = ContactTarget.fromOrdinal(args.getInt(targetExtrasKey));
            memberId = args.getLong(currentMemberIdExtrasKey);
        }
    }

    /**
     * Does nothing when detached. The empty text is hidden when members has entries or
     * hideEmptyText is true. Example: empty members with hideEmptyText false shows it; with true
     * it stays hidden.
     */
    protected void setupAdapter(boolean hideEmptyText, boolean useLockIcons) {
        if (isAdded()) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new ContactListAdapter(getContext(), members, useLockIcons, this);
            if (!members.isEmpty() || hideEmptyText) {
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }

            if (initProgress != null) {
                initProgress.setVisibility(View.GONE);
            }

            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Both open methods forward to the host only when it is a ContactSelectionListener, and are
     * silently dropped otherwise.
     */
    protected void openMember(long memberId, @NonNull String globalId) {
        if (isAdded() && getActivity() instanceof ContactSelectionListener) {
            ((ContactSelectionListener) getActivity()).onSecureContactCallSelected(memberId, globalId);
        }
    }

    protected void openStandardContact(long standardId, String phoneNumber) {
        if (isAdded() && getActivity() instanceof ContactSelectionListener) {
            ((ContactSelectionListener) getActivity()).onVoiceContactSelected(standardId, phoneNumber);
        }
    }

    /**
     * Hands the chosen addressee back to the host with the flag set to true; a null addressee is
     * passed on as is.
     */
    protected void returnSelection(@Nullable Addressee addressee) {
        if (isAdded() && getActivity() instanceof AddParticipantView) {
            ((AddParticipantView) getActivity()).onAddresseeUpdated(addressee, true);
        }
    }

    /**
     * A null addressee clears selectionMade but leaves the adapter's current selection untouched.
     * The flag is updated even before an adapter exists.
     */
    public void setSelectedMember(@Nullable Addressee addressee) {
        if (addressee != null && adapter != null) {
            adapter.setSelectedAddressee(addressee);
        }
        selectionMade = addressee != null;
    }

    /**
     * Valid only after bindViews has run, since emptyText is looked up there.
     */
    protected void setEmptyText(@StringRes int text) {
        emptyText.setText(text);
    }
}
