/*
 * Searches the server member directory by name instead of showing a local list. Each new non-empty
 * query clears the list and sends a paged ListMembersRequest through TaskDispatcher. Replies come
 * back as EventBus events, registered while attached, which handleUIEvent hands on through
 * dispatchCallbackToMainThread. onMemberListReceived appends each matching page and requests the
 * next until the last. Tapping a member either returns an Addressee to the host (message,
 * conference) or opens it for a call, first asking the host to add unknown members and listening
 * for the add-member events until a result arrives.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.newmessage;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.chat.request.ListMembersRequest;
import app.contacts.adapter.ContactListAdapter;
import app.contacts.model2.ContactBean;
import app.data.manager.ContactManager;
import app.events.EventBus;
import app.events.UiEventListener;
import app.member.model.MemberInfo;
import app.member.model.MembersResponse;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection.AddParticipantView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection.Addressee;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.contacts_members_selection.ContactSelectionListener;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

/**
 * This Fragment shows logic(UI part) of loading contacts from the Directory when needed.
 */
public class DirectoryContactsFragment extends BaseContactsFragment implements
        ContactListAdapter.OnContactClickListener, UiEventListener {

    /**
     * Trimmed text of the latest request, used to drop responses for older queries. An empty
     * string means no search is active; onCreateView sets it, so it must run before any search.
     */
    private String searchQuery;

    /**
     * Member id for which the host was asked to add the member for a call; onMemberLoaded looks it
     * up when the result arrives.
     */
    @Nullable
    private Long pendingMemberId;

    private String pendingMemberName;

    public static DirectoryContactsFragment newInstance() {
        return new DirectoryContactsFragment();
    }

    /**
     * True only when the host is a ContactSelectionListener; the caller keeps the add-member
     * listeners only in that case.
     */
    private boolean tryOpenMember(long memberId) {
        if (isAdded() && getActivity() instanceof ContactSelectionListener) {
            ((ContactSelectionListener) getActivity()).addDirectoryMemberForCall(memberId, true);
            return true;
        }
        return false;
    }

    /**
     * Tells an AddParticipantView host that loading is complete; other hosts are not notified.
     */
    private void finishLoading() {
        if (isAdded() && getActivity() instanceof AddParticipantView) {
            ((AddParticipantView) getActivity()).completeLoading();
        }
    }

    /**
     * Stops listening first, so later add-member events are ignored. The member is read again from
     * ContactManager and opened only if it now exists with a non-empty global id. When no id is
     * pending, a toast is shown instead.
     */
    private void onMemberLoaded(@Nullable Object data) {
        setAddMemberListening(false);
        dismissLoading();

        if (pendingMemberId != null) {
            ContactBean rawContact = ContactManager.getInstance().getContactById(pendingMemberId);
            if (rawContact != null && rawContact.getGlobalId() != null && !rawContact.getGlobalId().isEmpty()) {
                openMember(rawContact.getMemberId(), rawContact.getGlobalId());
            }
        } else {
            if (isAdded()) {
                Toast.makeText(getActivity(), "Error retieving data from server, try again please.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles the add-for-call failure event. A String payload is shown as the message; any other
     * payload gets the generic contactWasntAdded text.
     */
    private void onAddMemberResult(@Nullable Object data) {
        setAddMemberListening(false);
        dismissLoading();

        if (data instanceof String) {
            if (isAdded()) {
                Toast.makeText(getActivity(), (String) data, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (isAdded()) {
                Toast.makeText(getActivity(), getString(R.string.contactWasntAdded), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Acts only on Boolean.FALSE, which handleUIEvent passes for EVENT_ADD_MEMBER_CONTACT_FAILURE;
     * the TRUE passed for the success event leaves the state unchanged.
     */
    private void onAddMemberFailed(@Nullable Object data) {
        if (data instanceof Boolean && !((Boolean) data)) {
            dismissLoading();
            Toast.makeText(CTAppExtension.getAppContext(), R.string.conversationErrorGettingDirectoryContactData, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Ignored once a selection is made. A response for a stale query is discarded.
     */
    private void onMemberListReceived(@Nullable Object data) {
        if (selectionMade) {
            return;
        }
        MembersResponse response = (MembersResponse) data;
        // The response carries its request, so its name is compared with the current query.
        // Example: replies for "an" arriving after "ann" was sent are skipped.
        if (searchQuery.equals(response.getExtraData().getName())) {
            if (response.getMemberPage().getItems() != null && response.getMemberPage().getItems().size() > 0) {
                adapter.addContacts(this.toContacts(response.getMemberPage().getItems()));
                // Re-filtering by the query name keeps the grown list narrowed to it after each
                // page is added.
                adapter.applyFilter(response.getExtraData().getName());
                emptyText.setVisibility(View.GONE);
                if (!response.getMemberPage().isLastPage()) {
                    ListMembersRequest request = response.getExtraData();
                    // The same request object is reused with the page index advanced, for example
                    // 1 to 2, so the query and options stay identical across pages.
                    request.setPageIndex(request.getPageIndex() + 1);
                    TaskDispatcher.getInstance().getContactsFromServer(getActivity(), request);
                } else {
                    finishLoading();
                }
            } else {
                emptyText.setVisibility(View.VISIBLE);
                adapter.clearAll();
                finishLoading();
            }
        } else {
            // Response for an older query; the current results stay.
        }
    }

    private void onMemberListFailed(@Nullable Object data) {
        Activity activity = getActivity();
        // finishLoading still runs even without an activity to show a message in.
        if (activity == null) {
            // No activity to show the message in
        } else if (data instanceof String && !((String) data).isEmpty()) {
            Toast.makeText(activity, (String) data, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, R.string.errorOccurredTryAgain, Toast.LENGTH_SHORT).show();
        }
        finishLoading();
    }

    @Override
    protected void loadContacts() {
        // Nothing is loaded up front; the list fills only from searches.
        emptyText.setVisibility(View.GONE);
        initProgress.setVisibility(View.GONE);
    }

    @Override
    public void filterContacts(String query) {
        // An empty query clears the list and resets searchQuery, so typing the same text again
        // sends a fresh request. Resetting selectionMade lets new responses through
        // onMemberListReceived again.
        if (query.length() > 0) {
            searchContacts(query);
        } else {
            clearAdapter();
            searchQuery = "";
        }
        selectionMade = false;
    }

    private ArrayList<ContactBean> toContacts(ArrayList<MemberInfo> members) {
        ArrayList<ContactBean> contacts = new ArrayList<>();
        if (members.size() > 0) {
            for (MemberInfo member : members) {
                ContactBean contact = new ContactBean();
                // Directory results are built in memory with row id -1. Both name orders are
                // filled so onContactClicked can pick one by the saved name format. A non-empty
                // result is sorted through CommonUtils.sortSortables.
                contact.setRowId(-1L);
                contact.setThumbnail(member.getThumbnail());
                contact.setGlobalId(member.getGlobalId());
                contact.setFirstName(member.getFirstName());
                contact.setLastName(member.getLastName());
                contact.setDisplayName(getString(R.string.textWithTwoStringArg, member.getFirstName(), member.getLastName()));
                contact.setDisplayNameAlt(getString(R.string.textWithTwoStringArg, member.getLastName(), member.getFirstName()));
                contact.setMemberId(member.getMemberId());
                contact.setPresenceStatusCode(member.getPresenceStatus());
                contact.setRelations(member.getMbns());
                contacts.add(contact);
            }
        }
        return !contacts.isEmpty() ? CommonUtils.sortSortables(contacts) : contacts;
    }

    private void addContact(String searchQuery) {
        // True for every target except ADD_CONFERENCE_PARTICIPANT, and then the request excludes
        // members already among contacts.
        boolean isSms = !target.equals(ContactTarget.ADD_CONFERENCE_PARTICIPANT);

        // The old results are cleared before the new query is stored, so pages from the new search
        // never mix with old ones.
        clearAdapter();

        this.searchQuery = searchQuery.trim();

        ListMembersRequest request = new ListMembersRequest();
        request.setName(this.searchQuery);
        request.setMemberId(memberId);
        request.setExcludeContactMembers(isSms);
        request.setExcludeSelf(true);
        request.setStatus(ListMembersRequest.ContactStatus.Active);
        request.setPageIndex(1);
        request.setSortByFromPreferences(getActivity());
        if (isAdded()) {
            // If handleSyncResult reports false for the dispatch result, no response will come, so
            // loading ends here.
            if (!handleSyncResult(TaskDispatcher.getInstance().getContactsFromServer(getActivity(), request))) {
                finishLoading();
            }
        }
    }

    private void searchContacts(String name) {
        // Example: after "ann" was searched, "ann " trims to the same text, so no request is sent
        // and only finishLoading runs.
        String trimmed = name.trim();
        if (!searchQuery.equals(trimmed)) {
            addContact(trimmed);
        } else {
            finishLoading();
        }
    }

    private void setAddMemberListening(boolean listen) {
        // These four events matter only while an add-for-call is pending, so they are registered
        // separately from the member-list events.
        String[] events = new String[]{
                "EVENT_CONTACT_LIST_RECEIVED_MEMBER_IS_ADDED_FOR_CALL",
                "EVENT_CONTACT_LIST_RECEIVED_MEMBER_IS_ADDED_FOR_CALL_FAILURE",
                "EVENT_ADD_MEMBER_CONTACT",
                "EVENT_ADD_MEMBER_CONTACT_FAILURE",
        };
        if (listen) {
            EventBus.getInstance().addListeners(events, this);
        } else {
            EventBus.getInstance().removeListeners(events, this);
        }
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected void registerEvents() {
        // Member-list events stay registered from attach to detach. unregisterEvents also drops
        // the add-member events in case a request is still pending.
        EventBus.getInstance().addListeners(new String[]{"EVENT_MEMBER_LIST", "EVENT_MEMBER_LIST_FAILURE"}, this);
    }

    @Override
    protected void unregisterEvents() {
        EventBus.getInstance().removeListeners(new String[]{"EVENT_MEMBER_LIST", "EVENT_MEMBER_LIST_FAILURE"}, this);
        setAddMemberListening(false);
    }

    protected void clearAdapter(){
        if (adapter != null) {
            adapter.clearAll();
        }
    }

    @Override
    public void onContactClicked(ContactBean contact) {
        // MESSAGE and ADD_CONFERENCE_PARTICIPANT build an Addressee for the host. CALL and
        // SHARE_TEXT_TO_STANDARD take the else branch and open the member.
        if (target.equals(ContactTarget.MESSAGE) || target.equals(ContactTarget.ADD_CONFERENCE_PARTICIPANT)) {
            Addressee addressee = new Addressee();
            addressee.memberId = contact.getMemberId();
            addressee.type = Addressee.AddresseeType.SECURE_DOMAIN_MEMBER;
            Activity activity = getActivity();
            if (isAdded() && activity != null) {
                ContactsNameFormat format = ContactsNameFormat.loadSaved(activity);
                // FIRST_LAST uses the first-last display name built in toContacts; any other
                // format uses the alternate last-first value. A detached fragment falls back to
                // the display name.
                if (format.equals(ContactsNameFormat.FIRST_LAST)) {
                    addressee.addresseeName = contact.getDisplayName();
                } else {
                    addressee.addresseeName = contact.getDisplayNameAltValue();
                }
            } else {
                addressee.addresseeName = contact.getDisplayName();
            }
            if (target.equals(ContactTarget.ADD_CONFERENCE_PARTICIPANT)) {
                // For a conference, the phone number comes from the first qualifying primary
                // number; it is null if none exists.
                addressee.phoneNumber = findDisplayName(contact.getRelations());
                addressee.firstName = contact.getFirstName();
                addressee.lastName = contact.getLastName();
                addressee.avatarThumbnail = contact.getThumbnail();
            }
            returnSelection(addressee);
        } else {
            // A member already in ContactManager opens at once. Otherwise listeners are added
            // before asking the host, so no result event is missed, and they are removed again if
            // the host cannot handle the request.
            if (ContactManager.getInstance().getContactById(contact.getMemberId()) != null) {
                openMember(contact.getMemberId(), contact.getGlobalId());
            } else {
                setAddMemberListening(true);
                if (tryOpenMember(contact.getMemberId())) {
                    pendingMemberId = contact.getMemberId();
                    pendingMemberName = contact.getGlobalId();
                    showProgress(R.string.loadingProgressRetrievingData);
                } else {
                    setAddMemberListening(false);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base flow runs first. searchQuery, the adapter with hidden empty text and the
        // noMembersFound message are set afterwards, before any search can arrive.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        searchQuery = "";
        setupAdapter(true, false);
        setEmptyText(R.string.noMembersFound);
        return view;
    }

    @Override
    public void handleUIEvent(String event, Object data) {
        // The add-member events carry fixed Boolean flags instead of their payloads; unknown
        // events are ignored.
        switch (event) {
            case "EVENT_MEMBER_LIST":
                dispatchCallbackToMainThread(this::onMemberListReceived, data);
                break;
            case "EVENT_MEMBER_LIST_FAILURE":
                dispatchCallbackToMainThread(this::onMemberListFailed, data);
                break;
            case "EVENT_ADD_MEMBER_CONTACT":
                dispatchCallbackToMainThread(this::onAddMemberFailed, Boolean.TRUE);
                break;
            case "EVENT_ADD_MEMBER_CONTACT_FAILURE":
                dispatchCallbackToMainThread(this::onAddMemberFailed, Boolean.FALSE);
                break;
            case "EVENT_CONTACT_LIST_RECEIVED_MEMBER_IS_ADDED_FOR_CALL":
                dispatchCallbackToMainThread(this::onMemberLoaded, data);
                break;
            case "EVENT_CONTACT_LIST_RECEIVED_MEMBER_IS_ADDED_FOR_CALL_FAILURE":
                dispatchCallbackToMainThread(this::onAddMemberResult, data);
                break;
        }
    }
}
