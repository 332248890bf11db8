/*
 * Applies a member presence change to MemberStore, ContactManager and SyncManager.
 * EVENT_MEMBER_STATUS_UPDATED is dispatched only when MemberStore reports that the presence
 * changed.
 */
package com.dravenex.secureline.ui.controller.manager.events;

import app.contacts.model2.LogSection;
import app.log.Logger;
import app.data.manager.ContactManager;
import app.core.base.feature.data.manager.SyncManager;
import app.events.EventBus;
import app.listener.TagCallback;
import app.member.MemberPresence;
import app.cache.store.MemberStore;

public class MemberPresenceHandler implements TagCallback {

    private static final String TAG = "n";

    @Override
    @Deprecated
    public void onTagApplied(String tag, Object model, MemberPresence targetAccountData) {
        Logger.logDebug(TAG, LogSection.Network, "Success: Member presence changed");
        boolean isStateChanged = MemberStore.getInstance().updateMemberPresence(targetAccountData);
        // ContactManager and SyncManager are updated even when MemberStore reports no change. tag
        // and model are not used.
        ContactManager.getInstance().addRecord(targetAccountData);
        SyncManager.getInstance().updateContactStatus(targetAccountData);
        if (isStateChanged) {
            EventBus.getInstance().dispatchEvent("EVENT_MEMBER_STATUS_UPDATED", targetAccountData);
        }
    }
}
