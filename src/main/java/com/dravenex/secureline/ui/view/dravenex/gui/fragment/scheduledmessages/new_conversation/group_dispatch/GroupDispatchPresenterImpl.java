/*
 * Presenter for choosing the recipients of a scheduled group or broadcast message. It keeps three
 * id lists (secure contacts by member id, other contacts by standard id, and groups) plus an
 * optional subject, and pushes that selection to the view. loadContacts reads the saved selection
 * from ContactSelectionModel. The segment methods and filterContacts ask the model to search, and
 * the results come back through applyContactSelection or applyGroupSelection, which mark each item
 * against the id lists. Click and removal handlers edit the lists and mirror the change in the
 * view, and canSubmit validates the subject before writing everything back through the model.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.scheduledmessages.new_conversation.group_dispatch;

import app.contacts.model2.ContactBean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.model2.ContactGroup;
import app.session2.Session;

import java.util.ArrayList;
import java.util.List;

public class GroupDispatchPresenterImpl implements SelectContactsContract.GroupDispatchPresenter {
    /**
     * Set to null by stop, after which every method that checks it returns early.
     */
    private SelectContactsContract.GroupDispatchView view;
    private ContactSelectionModel model;

    @Nullable
    private String subject;

    /**
     * True in group mode, false in broadcast mode.
     */
    private boolean groupMode;

    /**
     * If on contacts segment.
     */
    private boolean showingContacts;


    /**
     * Member ids of contacts whose isSecure is true; addContactId keeps each id at most once.
     */
    @NonNull
    private List<Long> secureMemberIds;

    /**
     * Standard ids of contacts that are not secure, kept apart from member ids so an equal number
     * in both kinds cannot collide.
     */
    @NonNull
    private List<Long> standardIds;

    @NonNull
    private List<Long> groupIds;



    public GroupDispatchPresenterImpl(SelectContactsContract.GroupDispatchView view, Session session){
        this.view = view;
        model = new ContactSelectionModel(session);
        groupMode = false;
        showingContacts = true;
        secureMemberIds = new ArrayList<>();
        standardIds = new ArrayList<>();
        groupIds = new ArrayList<>();
    }

    private void clearGroupIds(){
        groupIds.clear();
    }

    private void clearSecureMemberIds(){
        secureMemberIds.clear();
    }

    private void clearStandardIds(){
        standardIds.clear();
    }

    /**
     * With rememberSelection the marked groups also fill the selected strip; segment loads pass
     * true and searches pass false, so a filtered result does not shrink the strip. A null result
     * becomes an empty list, which shows the placeholder and is still passed to showGroupList.
     */
    private void applyGroupSelection(@Nullable List<ContactGroup> groups, boolean rememberSelection){
        if(view == null || !view.isValid()){
            return;
        }
        view.hideListProgress();
        view.hideSearchProgress();
        if(groups == null){
            groups = new ArrayList<>();
        }
        if(groups.isEmpty()){
            view.showEmptyPlaceholder();
        }
        List<ContactGroup> loaded = new ArrayList<>();
        for(final ContactGroup g : groups){
            if(groupIds.contains(g.getGroupId())){
                g.setLoaded(true);
                if(rememberSelection){
                    loaded.add(g);
                }
            } else {
                g.setLoaded(false);
            }
        }
        view.showGroupList(groups);
        if(rememberSelection) {
            view.showSelectedGroups(loaded);
        }
    }

    /**
     * The id to match depends on the contact's kind. For example, a secure contact with member id
     * 7 is selected only if secureMemberIds holds 7, even if standardIds also holds 7.
     */
    private void applyContactSelection(@Nullable List<ContactBean> contacts, boolean rememberSelection){
        if(view == null || !view.isValid()){
            return;
        }
        view.hideListProgress();
        view.hideSearchProgress();
        if(contacts == null){
            contacts = new ArrayList<>();
        }
        if(contacts.isEmpty()){
            view.showEmptyPlaceholder();
        }
        List<ContactBean> loaded = new ArrayList<>();
        for(final ContactBean c : contacts){
            boolean selected = c.isSecure() ? secureMemberIds.contains(c.getMemberId()) : standardIds.contains(c.getStandardId());
            if(selected){
                c.setSelected(true);
                if(rememberSelection){
                    loaded.add(c);
                }
            } else {
                c.setSelected(false);
            }
        }
        view.showContacts(contacts);
        if(rememberSelection){
            view.showSelectedContacts(loaded);
        }
    }

    private void addGroupId(long groupId){
        if(! groupIds.contains(groupId)){
            groupIds.add(groupId);
        }
    }

    /**
     * uid must be a member id when isTrusted and a standard id otherwise, the same rule
     * applyContactSelection uses to re-mark the contact.
     */
    private void addContactId(long uid, boolean isTrusted){
        if(isTrusted){
            if(! secureMemberIds.contains(uid)){
                secureMemberIds.add(uid);
            }
        } else {
            if(! standardIds.contains(uid)){
                standardIds.add(uid);
            }
        }
    }

    /**
     * The long is boxed to Long, so this resolves to remove(Object) and removes by value, not by
     * index; an absent id is ignored.
     */
    private void removeGroupId(long groupId){
        groupIds.remove(groupId);
    }


    private void removeContactId(long uid, boolean isTrusted){
        if(isTrusted){
            secureMemberIds.remove(uid);
        } else {
            standardIds.remove(uid);
        }
    }

    @Override
    public void showContactGroups() {
        if(view == null || !view.isValid()){
            return;
        }
        // filterContacts reads this flag to search groups instead of contacts. The search box and
        // the selected-contact strip are cleared before the model search, whose callback fills
        // both the list and the group strip.
        showingContacts = false;
        view.showListProgress();
        view.clearSearchInput();
        view.showGroups();
        view.resetSelectedContacts();
        view.hideEmptyPlaceholder();
        view.showListProgress();
        model.searchGroups(null, groupIds, result -> applyGroupSelection(result, true));
    }

    @Override
    public void onGroupClicked(ContactGroup group) {
        if(view == null || !view.isValid()){
            return;
        }
        addGroupId(group.getGroupId());
        view.addSelectedGroup(group);
    }

    @Override
    public void updateContactSelection(long contactId, boolean isTrusted) {
        if(view == null || !view.isValid()){
            return;
        }
        removeContactId(contactId, isTrusted);
        view.updateSelectedContact(contactId, isTrusted);
    }

    @Override
    public boolean canSubmit() {
        if(view == null || !view.isValid()){
            return true;
        }
        // The selection is saved only after it passes isSelectionValid, so a rejected attempt
        // leaves the model's stored selection as it was.
        if(!isSelectionValid()){
            view.showSubjectError();
            return false;
        }
        model.saveSelection(secureMemberIds, standardIds, groupIds, subject, groupMode);
        return true;
    }

    @Override
    public void onSecureContactClicked(ContactBean contact) {
        if(view == null || !view.isValid()){
            return;
        }
        // The contact's kind decides which id is stored and in which list.
        final boolean isTrusted = contact.isSecure();
        final long contactId = isTrusted ? contact.getMemberId() : contact.getStandardId();
        addContactId(contactId, isTrusted);
        view.addSelectedContact(contact);
    }

    @Override
    public void onSelectedGroupRemoved(long groupId) {
        if(view == null || !view.isValid()){
            return;
        }
        removeGroupId(groupId);
        view.updateGroupSelection(groupId);
        view.removeGroupFromSelection(groupId);
    }

    @Override
    public void start() {

    }

    @Override
    public void useGroupMode() {
        groupMode = true;
    }

    @Override
    public void loadContacts() {
        if(view == null || !view.isValid()){
            return;
        }
        // Load current selection
        groupIds = model.getGroupIds();
        // The fields now refer to whatever lists the model returns, so later add and remove calls
        // act on those objects.
        secureMemberIds = model.getContactIds();
        standardIds = model.getDispatchIds();
        subject = model.getSubject();
        // For example, group 3 with no contacts gives true and opens groups; any selected contact,
        // or no selection at all, opens members.
        boolean empty = (secureMemberIds.isEmpty() &&
                standardIds.isEmpty() &&
                !groupIds.isEmpty());
        // Only groups selected: open the groups segment, otherwise the members segment.
        if(!empty){
            view.selectMembersSegment();
        } else {
            view.selectGroupsSegment();
        }
        view.setSubjectText(subject != null ? subject : "");
    }

    @Override
    public void useBroadcastMode() {
        this.groupMode = false;
    }

    @Override
    public void stop() {
        this.view = null;
    }

    @Override
    public void filterContacts(@NonNull String searchTerm) {
        if(view == null || !view.isValid()){
            return;
        }
        view.hideEmptyPlaceholder();
        view.showSearchProgress();
        // rememberSelection is false here, so selected entries hidden by the search term stay in
        // the selected strip.
        if(showingContacts){
            model.searchContacts(
                    searchTerm,
                    secureMemberIds,
                    standardIds,
                    result -> applyContactSelection(result, false));
        } else {
            model.searchGroups(
                    searchTerm,
                    groupIds,
                    result -> applyGroupSelection(result, false)
            );
        }
    }

    @Override
    public void setSubject(@NonNull String subject) {
        if(view == null || !view.isValid()){
            return;
        }
        view.hideSubjectError();
        // Clearing the error first lets the next canSubmit decide afresh whether to show it.
        this.subject = subject.trim();
    }

    @Override
    public void toggleGroupById(long groupId) {
        if(view == null || !view.isValid()){
            return;
        }
        removeGroupId(groupId);
        view.removeGroupFromSelection(groupId);
    }

    @Override
    public void toggleContact(long contactId, boolean isTrusted) {
        if(view == null || !view.isValid()){
            return;
        }
        removeContactId(contactId, isTrusted);
        view.setContactChecked(contactId, isTrusted);
        view.updateSelectedContact(contactId, isTrusted);
    }

    /**
     * With no ids at all the check passes whatever the subject. Once any contact or group id is
     * present, the subject must be non-null and non-blank after trimming; one group with a subject
     * of spaces fails.
     */
    public boolean isSelectionValid(){
        if(secureMemberIds.isEmpty() &&
                standardIds.isEmpty() &&
                groupIds.isEmpty()) {
            return true;
        }
        return !(subject == null || subject.trim().isEmpty());

    }

    @Override
    public void showContactsSegment() {
        if(view == null || !view.isValid()){
            return;
        }
        // Mirrors showContactGroups for the contact segment, clearing the group strip instead and
        // refilling the contact strip from the search callback.
        showingContacts = true;
        view.showListProgress();
        view.clearSearchInput();
        view.showContactList();
        view.resetSelectedGroups();
        view.hideEmptyPlaceholder();
        view.showListProgress();
        model.searchContacts(null, secureMemberIds, standardIds, result -> applyContactSelection(result, true));
    }
}
