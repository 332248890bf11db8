/*
 * Routes profile-related events, each named by one of the string constants below, to every
 * registered listener that implements SessionCallback. Listeners are kept in one shared,
 * synchronized list. onSuccess adds an object to that list and onFailure removes it. onEvent
 * copies the list, picks a branch by event name and calls one SessionCallback method on each
 * matching listener. Each branch forwards the fourth argument, error, as the payload, and source
 * and eventObject are never read. getInstance hands out one lazily created shared instance, so
 * registration and dispatch share a list when both go through it.
 */
package app.observer;

import b.a.a.a.a.f.enums.PresenceStatus;
import app.listener.SessionCallback;
import app.log.Logger;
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

import com.dravenex.secureline.core.api.interfaces.ApiCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements ApiCallback, but the callback methods act as a registry: onSuccess and onFailure take
 * a listener to add or remove, and onEvent is where dispatch starts.
 */
public class ProfileEventNotifier implements ApiCallback {

    /**
     * Short class name, used as the tag for the unhandled-event log line in onEvent.
     */
    private static final String LOG_TAG = ProfileEventNotifier.class.getSimpleName();

    /**
     * Shared instance, null until the first getInstance call creates it.
     */
    public static ProfileEventNotifier instance = null;

    /**
     * Registered listeners in the order onSuccess added them, with no duplicates. The list is
     * typed as Object, so any object can be stored, but only SessionCallback instances are ever
     * called back. The list object itself is also the lock that guards registration and dispatch.
     */
    private List<Object> observers = Collections.synchronizedList(new ArrayList<>());

    /**
     * Creates the instance lazily on first use. Because the method is static synchronized, two
     * threads calling at once still get the same object: the first creates it, and the second
     * waits on the class lock, then sees it non-null and returns it.
     */
    public static synchronized ProfileEventNotifier getInstance() {

        if (instance == null) {
            instance = new ProfileEventNotifier();
        }

        return instance;
    }

    /**
     * Event names that onEvent switches on. A caller must pass the exact string, since a switch on
     * String compares by equals; any other value falls to the default branch and is only logged.
     */
    public static final String PROFILE_RECEIVED_EVENT = "EVENT_PROFILE_RECEIVED";
    public static final String PROFILE_RECEIVED_FAILURE_EVENT = "EVENT_PROFILE_RECEIVED_FAILURE";
    public static final String PROFILE_DETAILS_RECEIVED_EVENT = "EVENT_PROFILE_DETAILS_RECEIVED";
    public static final String PROFILE_DETAILS_RECEIVED_FAILURE_EVENT = "EVENT_PROFILE_DETAILS_RECEIVED_FAILURE";
    public static final String PROFILE_LOGO_RECEIVED_EVENT = "EVENT_PROFILE_LOGO_RECEIVED";
    public static final String PROFILE_LOGO_RECEIVED_FAILURE_EVENT = "EVENT_PROFILE_LOGO_RECEIVED_FAILURE";
    public static final String PROFILE_AVATAR_RECEIVED_EVENT = "EVENT_PROFILE_AVATAR_RECEIVED";
    public static final String PROFILE_AVATAR_RECEIVED_FAILURE_EVENT = "EVENT_PROFILE_AVATAR_RECEEIVED_FAILURE";
    public static final String PROFILE_AVATAR_UPDATED_EVENT = "EVENT_PROFILE_AVATAR_UPDATED";
    public static final String PROFILE_AVATAR_UPDATED_FAILURE_EVENT = "EVENT_PROFILE_AVATAR_UPDATED_FAILURE";
    public static final String PROFILE_AVATAR_DELETE_STATUS_UPDATED_EVENT = "EVENT_PROFILE_AVATAR_DELETE_STATUS_UPDATED";

    public static final String PROFILE_PRESENCE_STATUS_RECEIVED_EVENT = "EVENT_PROFILE_PRESENCE_STATUS_RECEIVED";
    public static final String PROFILE_PRESENCE_STATUS_RECEIVED_FAILURE_EVENT = "EVENT_PROFILE_PRESENCE_STATUS_RECEIVED_FAILURE";

    public static final String PROFILE_PRESENCE_STATUS_CHANGED_EVENT = "EVENT_PROFILE_PRESENCE_STATUS_CHANGED";
    public static final String PRESENCE_STATUS_CHANGED_FAILURE_EVENT = "EVENT_PRESENCE_STATUS_CHANGED_FAILURE";
    public static final String PROFILE_SET_MBN_AS_PRIMARY_EVENT = "EVENT_PROFILE_SET_MBN_AS_PRIMARY";
    public static final String PROFILE_SET_MBN_AS_PRIMARY_FAILURE_EVENT = "EVENT_PROFILE_SET_MBN_AS_PRIMARY_FAILURE";

    public static final String MBN_STATUS_UPDATED_EVENT = "EVENT_MBN_STATUS_UPDATED";


    public static final String AUTOMATIC_REPLIES_RECEIVED_EVENT = "EVENT_AUTOMATIC_REPLIES_RECEIVED";
    public static final String AUTOMATIC_REPLIES_RECEIVED_FAILURE_EVENT = "EVENT_AUTOMATIC_REPLIES_RECEIVED_FAILURE";
    public static final String UPDATE_AUTOMATIC_REPLY_SUCCESS_EVENT = "EVENT_PROFILE_UPDATE_AUTOMATIC_REPLY_SUCCESS";
    public static final String UPDATE_AUTOMATIC_REPLY_FAILURE_EVENT = "EVENT_PROFILE_UPDATE_AUTOMATIC_REPLY_FAILURE";


    public static final String MEMBER_DISCLAIMER_TEXT_RECEIVED_EVENT = "EVENT_PROFILE_MEMBER_DISCLAIMER_TEXT_RECEIVED";
    public static final String MEMBER_DISCLAIMER_TEXT_RECEIVED_FAILURE_EVENT = "EVENT_PROFILE_MEMBER_DISCLAIMER_TEXT_RECEIVED_FAILURE";

    public static final String UPDATE_MEMBER_DISCLAIMER_TEXT_SUCCESS_EVENT = "EVENT_PROFILE_UPDATE_MEMBER_DISCLAIMER_TEXT_SUCCESS";
    public static final String UPDATE_MEMBER_DISCLAIMER_TEXT_FAILURE_EVENT = "EVENT_PROFILE_UPDATE_MEMBER_DISCLAIMER_TEXT_FAILURE";


    public static final String DELETE_MEMBER_DISCLAIMER_TEXT_SUCCESS_EVENT = "EVENT_PROFILE_DELETE_MEMBER_DISCLAIMER_TEXT_SUCCESS";
    public static final String DELETE_MEMBER_DISCLAIMER_TEXT_FAILURE_EVENT = "EVENT_PROFILE_DELETE_MEMBER_DISCLAIMER_TEXT_FAILURE";

    public static final String UPDATE_MBN_SIM_CALLING_EVENT = "EVENT_PROFILE_UPDATE_MBN_SIM_CALLING";
    public static final String UPDATE_MBN_SIM_CALLING_FAILURE_EVENT = "EVENT_PROFILE_UPDATE_MBN_SIM_CALLING_FAILURE";


    /**
     * Dispatches one event: in the branch matching eventName, each SessionCallback in the copied
     * list is called in registration order, provided error has the type that branch expects. A
     * payload of another type, or null, makes a typed branch call nobody and log nothing. For
     * example, with two SessionCallback listeners and one plain object registered,
     * PROFILE_RECEIVED_EVENT with an AccountSettings payload calls onPeerAdded twice and skips the
     * plain object. Callbacks run while the list lock is held, so onSuccess or onFailure from
     * another thread waits until every callback has returned.
     */
    @Override
    public void onEvent(String eventName, String source, Object eventObject, Object error) {

        // Iterating while holding the list lock keeps onSuccess and onFailure on other threads
        // from changing the list mid-loop. The loops walk a copy, so a callback that registers or
        // unregisters on this same thread does not disturb the current dispatch.
        synchronized (observers) {
            // The local name shadows the field, so each use of observers inside the switch refers
            // to this snapshot, not to this.observers.
            List<Object> observers = new ArrayList<>(this.observers);
            switch (eventName) {
                // The received and failure branches here both expect an AccountSettings payload,
                // so a listener tells them apart only by whether onPeerAdded or onPeerChanged is
                // called.
                case PROFILE_RECEIVED_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback && error instanceof AccountSettings)
                            ((SessionCallback) observer).onPeerAdded((AccountSettings) error);
                    break;

                case PROFILE_RECEIVED_FAILURE_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback && error instanceof AccountSettings)
                            ((SessionCallback) observer).onPeerChanged((AccountSettings) error);
                    break;

                // Both profile-details branches require a ProfileData payload; any other payload
                // reaches no listener.
                case PROFILE_DETAILS_RECEIVED_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback && error instanceof ProfileData)
                            ((SessionCallback) observer).onNoticeShown((ProfileData) error);
                    break;

                case PROFILE_DETAILS_RECEIVED_FAILURE_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback && error instanceof ProfileData)
                            ((SessionCallback) observer).onNoticeDismissed((ProfileData) error);
                    break;

                // The logo and avatar-receive branches, and the delete-status branch below, all
                // require an AvatarInfo. The same AvatarInfo sent under a different event name
                // selects a different callback, so the name alone decides which method runs.
                case PROFILE_LOGO_RECEIVED_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback && error instanceof AvatarInfo)
                            ((SessionCallback) observer).onMessageDeleted((AvatarInfo) error);
                    break;

                case PROFILE_LOGO_RECEIVED_FAILURE_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback && error instanceof AvatarInfo)
                            ((SessionCallback) observer).onMessagePinned((AvatarInfo) error);
                    break;

                case PROFILE_AVATAR_RECEIVED_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback && error instanceof AvatarInfo)
                            ((SessionCallback) observer).onMessageReceived((AvatarInfo) error);
                    break;

                case PROFILE_AVATAR_RECEIVED_FAILURE_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback && error instanceof AvatarInfo)
                            ((SessionCallback) observer).onMessageStarred((AvatarInfo) error);
                    break;

                // Unlike the avatar-receive branches, the avatar-update branches require a
                // FileResponse, so an AvatarInfo sent with these names reaches no listener.
                case PROFILE_AVATAR_UPDATED_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback && error instanceof FileResponse)
                            ((SessionCallback) observer).onInviteAccepted((FileResponse) error);
                    break;

                case PROFILE_AVATAR_UPDATED_FAILURE_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback && error instanceof FileResponse)
                            ((SessionCallback) observer).onInviteSent((FileResponse) error);
                    break;

                case PROFILE_AVATAR_DELETE_STATUS_UPDATED_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback && error instanceof AvatarInfo)
                            ((SessionCallback) observer).onProfileAvatarDeleted((AvatarInfo) error);
                    break;

                // The presence-received branches require a MemberPresence payload, whereas the
                // presence-changed branches below take a PresenceStatus.
                case PROFILE_PRESENCE_STATUS_RECEIVED_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback && error instanceof MemberPresence)
                            ((SessionCallback) observer).onProfileStatusReceived((MemberPresence) error);
                    break;

                case PROFILE_PRESENCE_STATUS_RECEIVED_FAILURE_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback && error instanceof MemberPresence)
                            ((SessionCallback) observer).onMessageSent((MemberPresence) error);
                    break;

                // Unlike the typed branches, this one and the next check only the listener type. A
                // null payload is passed to the callback as null. A payload that is not a
                // PresenceStatus throws ClassCastException at the first SessionCallback, which
                // ends the dispatch and releases the lock as the exception leaves the synchronized
                // block.
                case PROFILE_PRESENCE_STATUS_CHANGED_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback)
                            ((SessionCallback) observer).onMediaUpdated((PresenceStatus) error);
                    break;

                case PRESENCE_STATUS_CHANGED_FAILURE_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback)
                            ((SessionCallback) observer).onMediaLoaded((PresenceStatus) error);
                    break;

                case PROFILE_SET_MBN_AS_PRIMARY_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback && error instanceof ResultHolder)
                            ((SessionCallback) observer).onTypingStarted((ResultHolder) error);
                    break;

                // On failure the payload must be a String rather than the ResultHolder of the
                // success branch, so a failure carrying a ResultHolder reaches no listener.
                case PROFILE_SET_MBN_AS_PRIMARY_FAILURE_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback && error instanceof String)
                            ((SessionCallback) observer).onLabelChanged((String) error);
                    break;

                // The status-update branch requires an Interval payload.
                case MBN_STATUS_UPDATED_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback && error instanceof Interval)
                            ((SessionCallback) observer).onTypingStopped((Interval) error);
                    break;

                case AUTOMATIC_REPLIES_RECEIVED_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback && error instanceof AccountSettings)
                            ((SessionCallback) observer).onPeerHidden((AccountSettings) error);
                    break;

                case AUTOMATIC_REPLIES_RECEIVED_FAILURE_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback && error instanceof AccountSettings)
                            ((SessionCallback) observer).onPeerRemoved((AccountSettings) error);
                    break;

                // The success branch requires a UserAccount payload, while the failure branch that
                // follows requires a String.
                case UPDATE_AUTOMATIC_REPLY_SUCCESS_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback && error instanceof UserAccount)
                            ((SessionCallback) observer).onStatusChanged((UserAccount) error);
                    break;

                case UPDATE_AUTOMATIC_REPLY_FAILURE_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback && error instanceof String)
                            ((SessionCallback) observer).onNameUpdated((String) error);
                    break;
                // The disclaimer-text receive branches reuse AccountSettings, the same payload
                // type as the profile and automatic-reply receive branches above.
                case MEMBER_DISCLAIMER_TEXT_RECEIVED_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback && error instanceof AccountSettings)
                            ((SessionCallback) observer).onPeerUpdated((AccountSettings) error);
                    break;

                case MEMBER_DISCLAIMER_TEXT_RECEIVED_FAILURE_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback && error instanceof AccountSettings)
                            ((SessionCallback) observer).onPeerSelected((AccountSettings) error);
                    break;

                // Updating and deleting the disclaimer text both take a BaseResponse on success
                // and a String on failure.
                case UPDATE_MEMBER_DISCLAIMER_TEXT_SUCCESS_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback && error instanceof BaseResponse)
                            ((SessionCallback) observer).onRosterLoaded((BaseResponse) error);
                    break;

                case UPDATE_MEMBER_DISCLAIMER_TEXT_FAILURE_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback && error instanceof String)
                            ((SessionCallback) observer).onTopicChanged((String) error);
                    break;

                case DELETE_MEMBER_DISCLAIMER_TEXT_SUCCESS_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback && error instanceof BaseResponse)
                            ((SessionCallback) observer).onRosterChanged((BaseResponse) error);
                    break;

                case DELETE_MEMBER_DISCLAIMER_TEXT_FAILURE_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback && error instanceof String)
                            ((SessionCallback) observer).onMemberDisclaimerTextDeleteFailed((String) error);
                    break;

                // Both SIM-calling branches require a ResultCopy payload.
                case UPDATE_MBN_SIM_CALLING_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback && error instanceof ResultCopy)
                            ((SessionCallback) observer).onPresenceUpdated((ResultCopy) error);
                    break;

                case UPDATE_MBN_SIM_CALLING_FAILURE_EVENT:
                    for (Object observer : observers)
                        if (observer instanceof SessionCallback && error instanceof ResultCopy)
                            ((SessionCallback) observer).onPresenceChanged((ResultCopy) error);
                    break;

                // Any event name not matched above lands here: no listener is called and the name
                // is written to the error log.
                default:
                    Logger.error(LOG_TAG, "DraveNexObserverProfileCore notifyListeners: Unhandled Case event = " + eventName);
            }
        }
    }

    /**
     * Registers a listener. Adding the same object twice, judged by equals, keeps a single entry,
     * so that listener is called once per event. The null check creates a fresh list when the
     * field is null, because synchronizing on a null reference would throw NullPointerException.
     */
    @Override
    public void onSuccess(Object Listener) {
        if (observers == null) {
            observers = Collections.synchronizedList(new ArrayList<>());
        }
        synchronized (observers) {
            // contains and add run together under the lock, so two threads registering the same
            // object cannot both pass the check and store it twice.
            if (!observers.contains(Listener)) {
                observers.add(Listener);
            }
        }
    }

    /**
     * Unregisters a listener, and an object that is not registered is ignored. Removal takes the
     * same lock as onEvent, so a listener removed from another thread during a dispatch still
     * receives that dispatch's callbacks, and none afterwards.
     */
    @Override
    public void onFailure(Object Listener) {

        synchronized (observers) {
            if (observers != null && observers.contains(Listener)) {
                // remove(Object) drops the first equal element, and since onSuccess keeps
                // duplicates out, that element is the only one.
                observers.remove(Listener);
            }
        }
    }

}
