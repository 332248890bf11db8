/*
 * Declares thirty one-argument callbacks across twelve types. AccountSettings is shared by six
 * peer methods, AvatarInfo by five methods and String by four. No parameter carries a nullability
 * annotation, so implementations cannot rely on receiving a non-null argument.
 */
package app.listener;

import b.a.a.a.a.f.enums.PresenceStatus;
import app.member.MemberPresence;
import app.member.model.AccountSettings;
import app.member.model.AvatarInfo;
import app.member.model.BaseResponse;
import app.member.model.FileResponse;
import app.member.model.Interval;
import app.member.model.ProfileData;
import app.member.model.ResultCopy;
import app.member.model.ResultHolder;
import app.member.model.UserAccount;

public interface SessionCallback {
    void onRosterLoaded(BaseResponse event);
    void onMemberDisclaimerTextDeleteFailed(String event);
    void onPeerAdded(AccountSettings event);
    void onPeerRemoved(AccountSettings event);
    void onMessageSent(MemberPresence event);
    void onMessageReceived(AvatarInfo event);
    void onNoticeShown(ProfileData event);
    void onProfileAvatarDeleted(AvatarInfo event);
    /**
     * onTypingStarted takes a ResultHolder while onTypingStopped takes an Interval, so the start
     * and stop calls do not share a payload type.
     */
    void onTypingStarted(ResultHolder event);
    void onPeerUpdated(AccountSettings event);
    /**
     * Both media methods receive a PresenceStatus rather than a response object.
     */
    void onMediaLoaded(PresenceStatus event);
    void onStatusChanged(UserAccount event);
    void onPeerChanged(AccountSettings event);
    /**
     * onPresenceChanged and onPresenceUpdated share ResultCopy, while onMessageSent and
     * onProfileStatusReceived share MemberPresence.
     */
    void onPresenceChanged(ResultCopy event);
    void onPresenceUpdated(ResultCopy event);
    void onRosterChanged(BaseResponse event);
    void onProfileStatusReceived(MemberPresence event);
    void onPeerHidden(AccountSettings event);
    void onTypingStopped(Interval event);
    void onInviteSent(FileResponse event);
    void onNoticeDismissed(ProfileData event);
    void onPeerSelected(AccountSettings event);
    void onMessageDeleted(AvatarInfo event);
    void onTopicChanged(String event);
    void onMessageStarred(AvatarInfo event);
    void onMediaUpdated(PresenceStatus event);
    void onMessagePinned(AvatarInfo event);
    void onInviteAccepted(FileResponse event);
    void onNameUpdated(String event);
    void onLabelChanged(String event);
}
