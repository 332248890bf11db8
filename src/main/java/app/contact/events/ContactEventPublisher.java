/*
 * Runs contact operations through ContactService and reports each outcome to listeners through
 * ContactObserverHub. Every public on* method takes a request, calls the matching ContactService
 * method, checks isSuccess on the result and fires either a success event or its paired failure
 * event. Payloads differ from method to method. Most often the payload is the response with the
 * request attached. Sometimes it is the request itself or a value built from it. For most add,
 * remove and update failures it is a display message string, which falls back to the SYS_UNKNOWN
 * localized message when no response came back. The class keeps no state apart from its singleton.
 */
package app.contact.events;

import app.chat.request.AddContactsRequest;
import app.chat.request.AddStandardContactPhoneRequest;
import app.chat.request.AccountRequest;
import app.chat.request.ContactSyncRequest;
import app.chat.request.DeleteStandardContactAvatarRequest;
import app.chat.request.GetContactProfileRequest;
import app.chat.request.GetStandardContactProfileRequest;
import app.chat.request.ListContactsRequest;
import app.chat.request.ListMembersRequest;
import app.chat.request.ListStandardContactsRequest;
import app.chat.request.MemberDetailsRequest;
import app.chat.request.RemoveMembersRequest;
import app.chat.request.RemoveStandardContactRequest;
import app.chat.request.UpdateStandardContactAvatarRequest;
import app.chat.request.UpdateStandardContactProfileRequest;
import app.contacts.model.ProfileModel;
import app.contacts.model.ResultWrapper;
import app.contacts.model.StandardContactsModel;
import app.error.codes.ServerErrorCode;
import app.log.Logger;
import app.member.model.AttachmentResponse;
import app.member.model.BaseResponse;
import app.member.model.ContactListResponse;
import app.member.model.ExportResponse;
import app.member.model.MembersResponse;
import app.member.model.ProfileData;
import app.member.model.StandardContactsResponse;
import app.member.model.StatusDetails;
import app.member.model.TimeRangeInfo;
import app.member.model.UserProfile;
import app.observer.ContactObserverHub;

public class ContactEventPublisher {

    private static ContactEventPublisher instance;
    /**
     * Tag passed to every Logger.warn call in this class.
     */
    private static final String TAG = "a";

    /**
     * The instance is created on the first call and the same one is returned afterwards.
     */
    public static ContactEventPublisher getInstance()
    {
        if (instance == null)
            instance = new ContactEventPublisher();
        return instance;
    }

    /**
     * StatusDetails is filled from the request before the result is checked, so both events carry
     * the same request data. memberId goes to id, memberIds to itemIds, hidden to verified and
     * skipDuplicates to enabled.
     */
    public void onContactAdded(AddContactsRequest aRequest){
        BaseResponse response = ContactService.getInstance().addContacts(aRequest);
        StatusDetails statusDetails = new StatusDetails();
        statusDetails.setId(aRequest.getMemberId());
        statusDetails.setItemIds(aRequest.getMemberIds());
        statusDetails.setVerified(aRequest.getHidden());
        statusDetails.setEnabled(aRequest.getSkipDuplicates());
        statusDetails.setResponse(response);

        if (response != null && response.isSuccess())
            ContactObserverHub.getInstance().onEvent("EVENT_MEMBER_CONTACT_ADDED", null, null, statusDetails);
        else {
            // A null response is replaced by a BaseResponse whose display and error messages are
            // both the SYS_UNKNOWN message. Failure listeners therefore always find a response in
            // statusDetails, and the warning below can call getErrorMessage.
            if (response == null) {
                response = new BaseResponse();
                response.setDisplayErrorMessage(ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage());
                response.setErrorMessage(ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage());
                statusDetails.setResponse(response);
            }
            Logger.warn(TAG, "addContact failure: " + response.getErrorMessage());
            ContactObserverHub.getInstance().onEvent("EVENT_MEMBER_CONTACT_ADDED_FAILURE", null, null, statusDetails);
        }
    }

    /**
     * On success the response is published with the request attached through setSummary; on
     * failure only a message string is published. Listeners of the two events must therefore
     * expect different payload types.
     */
    public void onStandardContactAdded(ContactSyncRequest aRequest){
        StandardContactsResponse response = ContactService.getInstance().addStandardContact(aRequest);
        if (response != null && response.isSuccess()) {
            response.setSummary(aRequest);
            ContactObserverHub.getInstance().onEvent("EVENT_STANDARD_CONTACT_ADDED", null, null, response);
        }
        else
        {
            // For example, a response with isSuccess false and display message M publishes M,
            // while a null response publishes the SYS_UNKNOWN localized message.
            String summary = ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage();
            if (response != null)
                summary = response.getDisplayErrorMessage();

            Logger.warn(TAG, "addStandardContact failure: " + (response != null ? response.getErrorMessage() : "Unknown server error"));
            ContactObserverHub.getInstance().onEvent("EVENT_STANDARD_CONTACT_ADDED_FAILURE", null, null, summary);
        }
    }

    /**
     * On success the response is published as returned, with no request attached.
     */
    public void onStandardContactPhoneAdded(AddStandardContactPhoneRequest aRequest)
    {
        BaseResponse response = ContactService.getInstance().addStandardContactPhone(aRequest);
        if (response != null && response.isSuccess()) {
             ContactObserverHub.getInstance().onEvent("EVENT_STANDARD_CONTACT_PHONE_ADDED", null, null, response);

        }
        else
        {
            String summary = ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage();
            if (response != null)
                summary = response.getDisplayErrorMessage();
            Logger.warn(TAG, "addStandardContactPhone failure: " + (response != null ? response.getErrorMessage() : "Unknown server error"));
            ContactObserverHub.getInstance().onEvent("EVENT_STANDARD_CONTACT_PHONE_ADDED_FAILURE", null, null, summary);
        }
    }

    public void onStandardContactAvatarDeleted(DeleteStandardContactAvatarRequest aRequest){
        BaseResponse response = ContactService.getInstance().deleteStandardContactAvatar(aRequest);
        if (response != null && response.isSuccess()) {
            // TimeRangeInfo is built from the response and then given standardContactId as
            // fromTime and memberId as toTime, so the event carries both ids from the request.
            final TimeRangeInfo timeRangeInfo = new TimeRangeInfo(response);
            timeRangeInfo.setFromTime(aRequest.getStandardContactId());
            timeRangeInfo.setToTime(aRequest.getMemberId());
            ContactObserverHub.getInstance().onEvent("EVENT_STANDARD_CONTACT_AVATAR_DELETED", null, null, timeRangeInfo);
        }
        else {
            Logger.warn(TAG, "deleteStandardContact failure: " + (response != null ? response.getErrorMessage() : "Unknown server error"));
            if (response != null)
                ContactObserverHub.getInstance().onEvent("EVENT_STANDARD_CONTACT_AVATAR_DELETED_FAILURE", null, null, response.getDisplayErrorMessage());
            else
                ContactObserverHub.getInstance().onEvent("EVENT_STANDARD_CONTACT_AVATAR_DELETED_FAILURE", null, null, ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage());
        }
    }

    /**
     * Expects a non-null result. The request is attached before isSuccess is checked, so success
     * and failure listeners both receive the response with the request set.
     */
    public void onContactAvatarReceived(AccountRequest aRequest){
        ResultWrapper response = ContactService.getInstance().getContactAvatar(aRequest);
        response.setResult(aRequest);
        if (response.isSuccess()) {
            ContactObserverHub.getInstance().onEvent("EVENT_CONTACT_AVATAR_RECEIVED", null, null, response);
        }
        else {
            ContactObserverHub.getInstance().onEvent("EVENT_CONTACT_AVATAR_RECEIVED_FAILURE", null, null, response);
        }
    }

    /**
     * Expects a non-null result. memberId is stored through setTimestamp before branching, so both
     * events carry it.
     */
    public void onContactDetailsReceived(MemberDetailsRequest aRequest){
        ProfileData response = ContactService.getInstance().getMemberDetails(aRequest);
        response.setTimestamp(aRequest.getMemberId());
        if (response.isSuccess()) {
            ContactObserverHub.getInstance().onEvent("EVENT_CONTACT_DETAILS_RECEIVED", null, null, response);
        }
        else {
            ContactObserverHub.getInstance().onEvent("EVENT_CONTACT_DETAILS_RECEIVED_FAILURE", null, null, response);
        }
    }

    public void onContactListReceived(ListContactsRequest aRequest) {
        ContactListResponse response = ContactService.getInstance().listContacts(aRequest);
        if (response != null && response.isSuccess()) {
            response.setSummary(aRequest);
            ContactObserverHub.getInstance().onEvent("EVENT_CONTACT_LIST_RECEIVED", null, null, response);
        }
        else {
            // A null response is replaced by an empty ContactListResponse, so the failure event
            // still carries the request through setSummary.
            if (response == null)
                response = new ContactListResponse();
            response.setSummary(aRequest);
            ContactObserverHub.getInstance().onEvent("EVENT_CONTACT_LIST_RECEIVED_FAILURE", null, null, response);
        }
    }

    /**
     * Expects a non-null result. The request is attached before branching, and both events get the
     * same object.
     */
    public void onContactProfileReceived(GetContactProfileRequest aRequest){
        final ProfileModel response = ContactService.getInstance().getContactProfile(aRequest);
        response.setProfileData(aRequest);
        if (response.isSuccess()) {
            ContactObserverHub.getInstance().onEvent("EVENT_CONTACT_PROFILE_RECEIVED", null, null, response);
        }
        else {
            ContactObserverHub.getInstance().onEvent("EVENT_CONTACT_PROFILE_RECEIVED_FAILURE", null, null, response);
        }
    }

    /**
     * Expects a non-null result. memberId goes into updateTime and standardContactId into userId
     * before branching, so both events get the same object.
     */
    public void onStandardContactProfileReceived(GetStandardContactProfileRequest aRequest){
        UserProfile response = ContactService.getInstance().getStandardContactProfile(aRequest);
        response.setUpdateTime(aRequest.getMemberId());
        response.setUserId(aRequest.getStandardContactId());
        if (response.isSuccess()) {
            ContactObserverHub.getInstance().onEvent("EVENT_STANDARD_CONTACT_PROFILE_RECEIVED", null, null, response);
        }
        else {
            ContactObserverHub.getInstance().onEvent("EVENT_STANDARD_CONTACT_PROFILE_RECEIVED_FALIURE", null, null, response);
        }
    }

    public void onMemberListReceived(ListMembersRequest aRequest){
        MembersResponse response = ContactService.getInstance().listMembers(aRequest);
        // The request is attached whenever a response exists. A null response is still published,
        // as a null payload with the failure event.
        if (response != null)
            response.setExtraData(aRequest);
        if (response != null && response.isSuccess())
            ContactObserverHub.getInstance().onEvent("EVENT_MEMBER_LIST_RECEIVED", null, null, response);
        else
            ContactObserverHub.getInstance().onEvent("EVENT_MEMBER_LIST_RECEIVED_FAILURE", null, null, response);
    }

    public void onStandardContactListReceived(ListStandardContactsRequest aRequest){
        StandardContactsModel response = ContactService.getInstance().listStandardContacts(aRequest);
        if (response != null && response.isSuccess())
        {
            // The request is attached only on success. The failure payload is the response as
            // returned, which may be null.
            response.setContactsData(aRequest);
            ContactObserverHub.getInstance().onEvent("EVENT_STANDARD_CONTACT_LIST_RECEIVED", null, null, response);
        } else {
            ContactObserverHub.getInstance().onEvent("EVENT_STANDARD_CONTACT_LIST_RECEIVED_FAILURE", null, null, response);
        }
    }

    public void onContactRemoved(RemoveMembersRequest aRequest) {
        BaseResponse response = ContactService.getInstance().removeContacts(aRequest);
        // On success the payload is the request itself, not the response.
        if (response != null && response.isSuccess())
            ContactObserverHub.getInstance().onEvent("EVENT_CONTACT_REMOVED", null, null, aRequest);
        else {
            String summary = ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage();
            if (response != null)
                summary = response.getDisplayErrorMessage();

            Logger.warn(TAG, "RemoveContact failure: " + (response != null ? response.getErrorMessage(): "Unknown server error"));
            ContactObserverHub.getInstance().onEvent("EVENT_CONTACT_REMOVED_FAILURE", null, null, summary);
        }
    }

    public void onStandardContactRemoved(RemoveStandardContactRequest aRequest){
        BaseResponse response = ContactService.getInstance().removeStandardContact(aRequest);
        if (response != null && response.isSuccess())
        {
            // On success the payload is a two-element Long array, standardContactId first and
            // memberId second, so listeners must read it by position.
            Long[] result = {aRequest.getStandardContactId(), aRequest.getMemberId()};
            ContactObserverHub.getInstance().onEvent("EVENT_STANDARD_CONTACT_REMOVED", null, null, result);
        }
        else
        {
            String summary = ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage();
            if (response != null)
                summary = response.getDisplayErrorMessage();

            Logger.warn(TAG, "removeStandardContact failure: " + (response != null ? response.getErrorMessage(): "Unknown server error"));
            ContactObserverHub.getInstance().onEvent("EVENT_STANDARD_CONTACT_REMOVED_FAILURE", null, null, summary);
        }
    }

    public void onStandardContactAvatarUpdated(UpdateStandardContactAvatarRequest aRequest){
        AttachmentResponse response = ContactService.getInstance().updateStandardContactAvatar(aRequest);
        if (response != null && response.isSuccess())
        {
            response.setFileContent(aRequest);
            ContactObserverHub.getInstance().onEvent("EVENT_STANDARD_CONTACT_AVATAR_UPDATED", null, null, response);
        }
        else
        {
            Logger.warn(TAG, "updateStandardContactAvatar failure: " + (response != null ? response.getErrorMessage(): "Unknown server error"));
            // On failure the request's temporary file is deleted before listeners are told. On
            // success the file is left alone and the request travels with the response through
            // setFileContent.
            aRequest.deleteTemporaryFile();
            if (response != null)
                ContactObserverHub.getInstance().onEvent("EVENT_STANDARD_CONTACT_AVATAR_UPDATED_FAILURE", null, null, response.getDisplayErrorMessage());
            else
                ContactObserverHub.getInstance().onEvent("EVENT_STANDARD_CONTACT_AVATAR_UPDATED_FAILURE", null, null, ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage());
        }
    }

    public void onStandardContactProfileUpdated(UpdateStandardContactProfileRequest aRequest){
        BaseResponse response = ContactService.getInstance().updateStandardContactProfile(aRequest);
        if (response != null && response.isSuccess())
        {
            // On success the response's success flag, timestamp, error code and error message are
            // copied into a new ExportResponse, whose content is then set to the request.
            ExportResponse profileData = new ExportResponse(response.isSuccess(), response.getTimeStamp(),
                    response.getErrorCode(), response.getErrorMessage());
            profileData.setContent(aRequest);
            ContactObserverHub.getInstance().onEvent("EVENT_STANDARD_CONTACT_PROFILE_UPDATED", null, null, profileData);
        }
        else
        {
            String summary = ServerErrorCode.SYS_UNKNOWN.getLocalizedMessage();
            if (response != null)
                summary = response.getDisplayErrorMessage();

            Logger.warn(TAG, "updateStandardContactProfile failure: " + (response != null ? response.getErrorMessage(): "Unknown server error"));
            ContactObserverHub.getInstance().onEvent("EVENT_STANDARD_CONTACT_PROFILE_UPDATED_FAILURE", null, null, summary);
        }
    }

    //############## Enumerations ##############
    private enum HttpMethod
    {
        POST,
        GET,
        DELETE
    }
}
