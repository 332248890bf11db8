/*
 * Loads and acts on the data behind the member profile screen by wrapping the contact,
 * conversation, message, call and sync managers in methods that mostly answer through a
 * ResultCallback. Some methods do their work inside executeBackground and return the result with
 * postToMain. Others hand the callback straight to a manager's own async call, so that call
 * decides which thread answers. A few return directly on the caller's thread. getUptime() serves
 * as the local user's id in lookups; callContact stores it as myGuid.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.userprofile.member_profile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.util.AppPreferences;
import app.common.util.ClientUtils;
import app.contacts.model2.ContactBean;
import app.contacts.model2.CallMetadata;
import app.contacts.model2.MobileNumber;
import app.contacts.model2.ContactKind;
import app.contacts.model3.ContactInfo;
import app.contacts.model3.MemberInfo;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.data.manager.MessageManager;
import app.data.manager.CallRepository;
import app.data.manager.ResultCallback;
import app.member.model.TimeZoneInfo;
import app.messaging.tasks.SyncManager;
import app.messaging.tasks.SyncResult;
import app.messaging.tasks.TaskDispatcher;
import app.net.http2.TrustStore;
import app.task.base.BaseExecutor;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.ui.controller.manager.events.VoiceCallListener;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.secureline.ui.view.dravenex.util.ZoneType;
import com.dravenex.secureline.ui.view.dravenex.util.DateTimeUtils;
import com.dravenex.sl2_bb.CTAppExtension;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * MemberProfilePresenter manages background data
 * interactions for the member profile screen.
 * Extends {@link BaseExecutor} for simplified thread handling
 */
public class MemberProfilePresenter extends BaseExecutor {
    /**
     * isConv chooses between a lookup by member and a lookup by participant. Both lookups also
     * take getUptime(), and the result reaches the callback on the main thread.
     */
    public void fetchConversationId(long convOrPartId, boolean isConv, ResultCallback<Long> resultCallback) {
        executeBackground(() -> {
            Long convId = isConv ? ConversationManager.getInstance().findConversationIdByMember(getUptime(), convOrPartId)
                    : ConversationManager.getInstance().findConversationIdForParticipant(getUptime(), convOrPartId);
            postToMain(() -> resultCallback.onResult(convId));
        });
    }

    /**
     * Either condition alone is enough to report busy.
     */
    public boolean isSyncBusy() {
        return SyncManager.isSyncing() || SyncManager.isSyncBlocked(getContext());
    }

    /**
     * The two static CommonUtils flags and the optional IdP request are set synchronously on the
     * caller's thread. Only the full sync itself is queued in the background, and it uses the
     * application context.
     */
    public void startFullSync() {
        CommonUtils.callActive = false;
        CommonUtils.fallbackEnabled = true;
        if (TrustStore.getInstance().isStoredEmpty(getContext())) {
            // This runs only when the trust store is empty. The request target is a byte value
            // decoded as UTF-8.
            TaskDispatcher.getInstance().sendIdpRequest(ClientUtils.decodeUtf8(ClientUtils.getIdpUrlBytes()));
        }
        executeBackground(() -> SyncManager.getInstance().fullSync(CTAppExtension.getAppContext()));
    }

    /**
     * There is no callback, so the caller is not told when the update completes.
     */
    public void setOptions(long local, boolean hidden, boolean tag) {
        ContactManager.getInstance().updateOptionsAsync(local, hidden, tag);
    }

    /**
     * The number to dial is chosen in this order: the explicit phoneNumber, then the member's
     * preferred number, then msisdn. Only the last case sets isGuid to true. For example, a null
     * phoneNumber with no preferred number dials msisdn with isGuid true. isSecure is always true
     * here.
     */
    public void callContact(long guid, String msisdn, @Nullable String phoneNumber, ResultCallback<VoiceFacade.CallResult> onResult) {
        executeBackground(() -> {
            VoiceCallListener mVoiceCallListener = new VoiceCallListener();
            // CallUserData is an inner class, so a VoiceCallListener instance must exist first to
            // create it.
            VoiceCallListener.CallUserData callData = mVoiceCallListener.new CallUserData();

            callData.createMethod = "callToSecureContactFromProfile";

            if (phoneNumber != null) {
                callData.phoneNumber = phoneNumber;
                callData.isGuid = false;
            } else {
                String preferred = ContactManager.getInstance().getPreferredNumber(guid, false);
                if (preferred != null) {
                    callData.phoneNumber = preferred;
                    callData.isGuid = false;
                } else {
                    callData.phoneNumber = msisdn;
                    callData.isGuid = true;
                }
            }
            callData.isSecure = true;
            callData.memberId = guid;
            // The own id and own preferred number are looked up in the background. placeCall
            // itself runs inside the postToMain lambda, which puts it on the main thread.
            long myGuid = getUptime();
            String myNumber = ContactManager.getInstance().getPreferredNumber(myGuid, false);
            postToMain(() -> onResult.onResult(VoiceCallUtils.placeCall(myGuid, callData.phoneNumber, myNumber, callData)));
        });
    }

    /**
     * A null or empty standard number makes the callback receive null instead of a CallResult, so
     * callers must handle null. Otherwise the call is placed inside the main-thread lambda.
     */
    public void callStandardContact(long lid, ResultCallback<VoiceFacade.CallResult> onResult) {
        executeBackground(() -> {
            String standardContact = ContactManager.getInstance().getStandardNumber(lid);
            String myNumber = ContactManager.getInstance().getPreferredNumber(getUptime(), false);
            if (standardContact == null || standardContact.isEmpty()) {
                postToMain(() -> onResult.onResult(null));
            } else {
                postToMain(() -> onResult.onResult(VoiceCallUtils.callStandardContactByNumber(getUptime(), lid, standardContact, myNumber)));
            }
        });
    }

    /**
     * Runs synchronously. isSender chooses between a lookup by own id and a lookup by peer.
     */
    public SyncResult getConversationResult(long myGuid, boolean isSender) {
        if (isSender) {
            return AppUtils.getOneToOneConversation(getContext(), myGuid);
        } else {
            return AppUtils.getOneToOneConversationByPeer(getContext(), myGuid);
        }
    }

    public void countAttachments(long myGuid, boolean checkBothSides, ResultCallback<Integer> count) {
        MessageManager.getInstance().countRowsAsync(getUptime(), myGuid, checkBothSides, count);
    }

    /**
     * This SyncManager is a different class from the imported app.messaging.tasks.SyncManager,
     * even though the simple name is the same.
     */
    public void getMemberInfo(long myGuid, ResultCallback<MemberInfo> memberInfo) {
        app.core.base.feature.data.manager.SyncManager.getInstance().fetchContactInfo(myGuid, memberInfo);
    }

    @Nullable
    public String getServerName() {
        return AppPreferences.getServerName(CTAppExtension.getAppContext());
    }

    /**
     * Two inputs choose the joining method: the saved name format, read fresh on every call, and
     * whether middleName is present. FIRST_LAST with a middle name uses joinNameParts, and without
     * one uses joinWords. Any other format uses formatDisplayName or prependName.
     */
    public String buildDisplayName(@Nullable String firstName, @Nullable String lastName, @Nullable String middleName) {
        String displayName;
        if (getNameFormat().equals(ContactsNameFormat.FIRST_LAST)) {
            if (middleName != null) {
                displayName = ContactInfo.joinNameParts(firstName, lastName, middleName);
            } else {
                displayName = ContactInfo.joinWords(firstName, lastName);
            }
        } else {
            if (middleName != null) {
                displayName = ContactInfo.formatDisplayName(firstName, lastName, middleName);
            } else {
                displayName = ContactInfo.prependName(firstName, lastName, true);
            }
        }
        // A null result becomes an empty string, so callers never receive null.
        return displayName == null ? "" : displayName;
    }

    /**
     * isLid decides which argument slot gets recordId, and the other slot gets -1. For example,
     * (42, true) becomes fetchCallDate(42, -1), and (42, false) becomes fetchCallDate(-1, 42).
     * fetchLastMessageTime below follows the same pattern.
     */
    public void fetchCallDate(long recordId, boolean isLid, ResultCallback<Long> callback) {
        if (isLid) {
            CallRepository.getInstance().fetchCallDate(recordId, -1, callback);
        } else {
            CallRepository.getInstance().fetchCallDate(-1, recordId, callback);
        }
    }

    public void fetchLastMessageTime(long lid, boolean isLid, ResultCallback<Long> callback) {
        if (isLid) {
            ConversationManager.getInstance().getLastMessageTimeAsync(lid, -1, callback);
        } else {
            ConversationManager.getInstance().getLastMessageTimeAsync(-1, lid, callback);
        }
    }

    public void fetchRoutes(long member, ResultCallback<ArrayList<MobileNumber>> callback) {
        ContactManager.getInstance().fetchRoutesSorted(member, callback);
    }

    /**
     * useMetadata selects the argument slot for lid, just as isLid does above. Phone entries are
     * filtered only in the else branch, and a null list is passed to the callback unchanged.
     */
    public void fetchMetadata(long lid, boolean useMetadata, ResultCallback<ArrayList<CallMetadata>> callback) {
        executeBackground(() -> {
            ArrayList<CallMetadata> metadataList;
            if (useMetadata) {
                metadataList = ContactManager.getInstance().getLinks(lid, -1);
            } else {
                metadataList = ContactManager.getInstance().getLinks(-1, lid);
                String standardContact = ContactManager.getInstance().getStandardNumber(lid);
                // An entry is dropped when its type equals the Phone ordinal and its value is a
                // substring of the standard number. For example, a standard number "+100200300"
                // removes a phone link "200300". Removal goes through the iterator so the list can
                // be changed while it is being walked.
                if (standardContact != null && metadataList != null) {
                    // drop phone entries already covered by the standard number
                    Iterator<CallMetadata> iterator = metadataList.iterator();
                    while (iterator.hasNext()) {
                        CallMetadata linkData = iterator.next();
                        if (linkData.getType() == ContactKind.Phone.ordinal()
                                && standardContact.contains(linkData.getValue())) {
                            iterator.remove();
                        }
                    }
                }
            }
            ArrayList<CallMetadata> metaResult = metadataList;
            postToMain(() -> callback.onResult(metaResult));
        });
    }

    /**
     * The saved format is read from preferences on every call, with no caching.
     */
    @NonNull
    public ContactsNameFormat getNameFormat() {
        return ContactsNameFormat.loadSaved(CTAppExtension.getAppContext());
    }

    public void fetchContact(long recordId, ResultCallback<ContactBean> callback) {
        ContactManager.getInstance().fetchContactById(recordId, callback);
    }

    public boolean isVoiceAvailable(long lid, boolean usePhone) {
        return VoiceCallUtils.checkVoiceAvailable(lid, usePhone, getContext());
    }

    public void fetchFlags(long recordId, ResultCallback<boolean[]> callback) {
        ContactManager.getInstance().fetchFlags(recordId, false, callback);
    }

    public void fetchContactByStandardId(long lid, ResultCallback<ContactBean> callback) {
        ContactManager.getInstance().fetchContactByStandardId(lid, callback);
    }

    /**
     * The array holds the zone label at index 0, the formatted offset at index 1 and the local day
     * and time at index 2. Missing time zone info falls back to UTC. The callback runs inside the
     * manager's callback, with no postToMain.
     */
    public void fetchEntryDetails(long lid, ResultCallback<String[]> callback) {
        ContactManager.getInstance().fetchTimeZone(lid, timeZoneInfo -> {
            String[] details = new String[3];
            if (timeZoneInfo == null) {
                timeZoneInfo = new TimeZoneInfo();
                timeZoneInfo.setTimeZoneId(ZoneType.UTC.getId());
            }
            ZoneType zoneType = ZoneType.fromTimeZoneId(timeZoneInfo.getTimeZoneId());
            details[0] = getContext().getString(zoneType.getLabelRes());
            details[1] = timeZoneInfo.formatOffset();
            try {
                // When formatting throws, details[2] keeps the array's default value of null, so
                // callers must handle a null third entry.
                details[2] = DateTimeUtils.formatDayAndTime(getContext(), timeZoneInfo.localTimeMillis());
            } catch (Exception e) {
                // local time stays empty
            }
            callback.onResult(details);
        });
    }
}
