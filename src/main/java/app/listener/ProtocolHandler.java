/*
 * Declares thirty-two one-argument methods, six with the send prefix and twenty-six with the read
 * prefix, and none returns a value. Payload types recur under several names: String appears in
 * seven methods and ResultWrapper in three.
 */
package app.listener;

import app.chat.request.RemoveMembersRequest;
import app.contacts.model.ContactPhoneModel;
import app.contacts.model.ProfileModel;
import app.contacts.model.ResultWrapper;
import app.contacts.model.StandardContactsModel;
import app.contacts.model.SyncState;
import app.member.model.AttachmentResponse;
import app.member.model.ContactListResponse;
import app.member.model.ExportResponse;
import app.member.model.MembersResponse;
import app.member.model.ProfileData;
import app.member.model.StandardContactsResponse;
import app.member.model.StatusDetails;
import app.member.model.TimeRangeInfo;
import app.member.model.UserProfile;

public interface ProtocolHandler {
    void sendTitle(String event);
    void sendBody(ProfileData event);
    void sendHeader(ContactListResponse event);
    /**
     * The parameter is a boxed Long array, so individual elements may be null, which cannot happen
     * with a long[].
     */
    void sendIds(Long[] event);
    /**
     * sendOptionsA and sendOptionsB share the ResultWrapper type, so the name is the only thing
     * that tells them apart here.
     */
    void sendOptionsA(ResultWrapper event);
    void sendOptionsB(ResultWrapper event);
    void readName(String event);
    void readRecord(StandardContactsModel event);
    void readBody(ProfileData event);
    void readChannel(StatusDetails event);
    /**
     * readPeer and readPeerInfo both take MembersResponse. The same pairing of one type with two
     * names recurs for ContactListResponse, StandardContactsModel, ProfileData, ProfileModel,
     * StatusDetails and UserProfile.
     */
    void readPeer(MembersResponse event);
    void readSession(SyncState event);
    void readStatus(UserProfile event);
    void readPeerInfo(MembersResponse event);
    void readLabel(String event);
    void readKey(String event);
    void readFrame(RemoveMembersRequest event);
    void readDetail(ProfileModel event);
    void readAccount(ContactPhoneModel event);
    void readHeaderInfo(ContactListResponse event);
    void readRecordInfo(StandardContactsModel event);
    void readValue(String event);
    void readStatusCode(UserProfile event);
    void readCursor(StandardContactsResponse event);
    void readChannelInfo(StatusDetails event);
    void readToken(String event);
    void readOptions(ResultWrapper event);
    void readResult(ExportResponse event);
    void readMessage(String event);
    void readItem(TimeRangeInfo event);
    void readDetailInfo(ProfileModel event);
    void readTimestamp(AttachmentResponse event);
}
