/*
 * Receives SIP chat messages from the Linphone core, reads the JSON text they carry and acts on
 * the matching call sessions. onMessageReceived drops messages until the voice manager reports
 * ready, then dispatchMessage posts a task that parses the text into a ParsedMessage and branches
 * on its type field. Route messages can mark a call secure and give it a correlation key, and SIM
 * provisioning messages set an account's message type. Conference messages become CallEvent or
 * CallCommand objects that are queued on the session found by extension, after which listeners are
 * notified. Every JSON lookup goes through getJsonString, which yields an empty string instead of
 * failing.
 */
package app.voice.sip.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.calls.sip.CallCommand;
import app.calls.sip.CallEvent;
import app.calls.sip.CallSession;
import app.calls.sip.ProfileData;
import app.calls.sip.SipAccount;
import app.calls.sip.SipCallParticipant;
import app.log.Logger;
import app.voice.VoiceManager2;

import com.dravenex.secureline.ui.controller.manager.events.VoiceCallListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.ChatMessage;
import org.linphone.core.ChatRoom;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;

import static app.contacts.model2.LogSection.Voice;

/*
    Listens for incoming SIP chat messages and dispatches the JSON payloads they carry
    (call rerouting, SIM provisioning and conference events) on the voice manager.
 */
public class SipMessageListener extends CoreListenerStub
{
    /**
     * Marker annotation kept only in source, so it has no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    protected @interface MessageTypeDef {}
    /**
     * Accepted values of the message's type field. The six Confbridge values become event codes 1
     * to 6 in buildConferenceEvent, and the joiner value takes the separate CallCommand path.
     */
    protected static final String TYPE_ROUTE = "Route";
    protected static final String TYPE_SIM_PROVISIONING = "SIMProvisioning";
    protected static final String TYPE_CONFBRIDGE_WELCOME = "ConfbridgeWelcome";
    protected static final String TYPE_CONFBRIDGE_JOIN = "ConfbridgeJoin";
    protected static final String LEAVE_EVENT = "ConfbridgeLeave";
    protected static final String TALKING_EVENT = "ConfbridgeTalking";
    protected static final String MUTE_EVENT = "ConfbridgeMute";
    protected static final String UNMUTE_EVENT = "ConfbridgeUnmute";
    protected static final String JOINER_EVENT = "ConferenceJoiner";

    @Retention(RetentionPolicy.SOURCE)
    protected @interface TalkingStatusDef {}
    /**
     * Values read from a channel's talking_status; only on makes a participant talking.
     */
    protected static final String STATUS_ON = "on";
    protected static final String STATUS_OFF = "off";

    private static final String TAG = "SipMessageListener";
    /**
     * JSON keys read from messages. Some share the same text, such as caller and name, because the
     * same key appears at different nesting levels.
     */
    protected static final String KEY_TYPE = "type";
    protected static final String KEY_REROUTED = "reRouted";
    protected static final String KEY_SECURE = "isSecure";
    protected static final String KEY_CALLER = "caller";
    protected static final String KEY_CALLEE = "callee";
    protected static final String KEY_STATUS = "status";
    protected static final String KEY_REASON = "reason";
    protected static final String KEY_SIM_CALL_PROFILE = "simCallProfile";
    protected static final String KEY_EXTENSION = "extension";
    protected static final String KEY_BRIDGE = "bridge";
    protected static final String KEY_CHANNELS = "channels";
    protected static final String KEY_BRIDGE_NAME = "name";
    protected static final String KEY_CHANNEL_CALLER = "caller";
    protected static final String KEY_CHANNEL_NAME = "name";
    protected static final String KEY_NUMBER = "number";
    protected static final String KEY_TALKING_STATUS = "talking_status";
    protected static final String KEY_ADMIN = "admin";
    protected static final String KEY_MUTED = "muted";
    protected static final String KEY_PARTICIPANT_EXTENSION = "extension";
    protected static final String KEY_IS_ADMIN = "isAdmin";
    protected static final String KEY_PARTICIPANTS = "participants";

    @NonNull
    private ConcurrentLinkedQueue<ProfileData> parseChannels(String type,
                                                             @Nullable String channelsJson)
    {
        // Builds one ProfileData per element of the channels array. An empty or malformed array
        // text makes the JSONArray constructor throw a JSONException, which the outer catch logs,
        // so an empty queue is returned.
        ConcurrentLinkedQueue<ProfileData> participants = new ConcurrentLinkedQueue<>();
        try
        {
            JSONArray array = new JSONArray(channelsJson);
            for(int i = 0; i < array.length(); i++)
            {
                JSONObject obj = array.getJSONObject(i);
                // Talking and muted state fall back to the defaults when a channel entry omits them
                String talkingStatus = STATUS_OFF;
                boolean muted = false;
                // The caller field holds a nested object whose text is parsed again for the
                // participant's name and number; either is empty when absent.
                String callerString = obj.getString(KEY_CHANNEL_CALLER);
                String remoteAddress = getJsonString(callerString, KEY_CHANNEL_NAME);
                String guid = getJsonString(callerString, KEY_NUMBER);
                try
                {
                    talkingStatus = obj.getString(KEY_TALKING_STATUS);
                }
                catch (JSONException ex)
                {
                }

                // admin is required. A missing or non-boolean value throws to the outer catch,
                // which ends the loop, so entries already added are returned and later entries are
                // skipped.
                boolean admin = obj.getBoolean(KEY_ADMIN);
                try {
                    muted = obj.getBoolean(KEY_MUTED);
                } catch (JSONException ex)
                {
                    // Without a muted field, mute and unmute events take the flag from the event
                    // itself: ConfbridgeMute gives true and ConfbridgeUnmute gives false. Any
                    // other type keeps false.
                    if(type.equals(MUTE_EVENT) || type.equals(UNMUTE_EVENT))
                        muted = type.equals(MUTE_EVENT);
                }

                boolean talking;
                // Example: "on" gives true, and "off" or a missing field gives false. Any other
                // text, such as "yes", is logged and also gives false.
                switch (talkingStatus)
                {
                    case STATUS_ON:
                        talking = true;
                        break;
                    case STATUS_OFF:
                        talking = false;
                        break;
                    default:
                        Logger.logDebug(TAG, Voice, "Unknown Conference Talking Status type = " +  talkingStatus);
                        talking = false;
                        break;
                }

                participants.add(new ProfileData(remoteAddress, guid, admin, muted, talking));
            }
        }
        catch (JSONException ex)
        {
            Logger.logErrorWithException(TAG, Voice, "Unable to parse Voice Conference Channels JSON: ", ex);
        }

        return participants;
    }

    @NonNull
    private static String getJsonString(@Nullable String jsonString, String key)
    {
        // Parses jsonString as an object and returns the value under key as text. It returns an
        // empty string when the input is null, is not an object, or lacks the key, so callers test
        // isEmpty rather than null. Nested values are read by calling it again on the text it
        // returns, as with bridge then name.
        String value = "";
        if (jsonString != null)
        {
            try
            {
                JSONObject obj = new JSONObject(jsonString);
                value = obj.getString(key);
            }
            catch (JSONException ex)
            {
            }
        }
        return value;
    }

    private void dispatchMessage(final ChatMessage message)
    {
        // Parsing and all handling run inside the task posted to the voice manager, not directly
        // in the core's callback.
        VoiceManager2.getInstance().postTask(new Runnable() {
            @Override
            public void run()
            {
                final ParsedMessage parsedMessage = new ParsedMessage();
                parsedMessage.parse(message.getText());
                Logger.logDebug(TAG, Voice, "Message type = " + parsedMessage.type);
                // type is never null because getJsonString returns an empty string, so a message
                // without a type falls to the default branch.
                switch (parsedMessage.type)
                {
                    case TYPE_ROUTE:
                        handleRoute(parsedMessage, message);
                        break;

                    case TYPE_SIM_PROVISIONING:
                        handleSimProvisioning(parsedMessage.simMessage);
                        break;

                    case TYPE_CONFBRIDGE_WELCOME:
                    case TYPE_CONFBRIDGE_JOIN:
                    case LEAVE_EVENT:
                    case TALKING_EVENT:
                    case MUTE_EVENT:
                    case UNMUTE_EVENT: {

                        // Conference events are built from the raw message text, because
                        // parsedMessage stores no data for these types. The event name is the
                        // bridge name and is used as the session number.
                        CallEvent confEvent = buildConferenceEvent(parsedMessage.type, message.getText());
                        CallSession call = CallSession.findByNumber(confEvent.name);
                        if (call != null)
                        {
                            // The event is applied before listeners are notified, so listeners run
                            // after the session has queued the event and updated its participants.
                            applyConferenceEvent(call, confEvent);
                            VoiceManager2.getInstance().notifyConferenceListeners(confEvent.type, call);
                        }
                        else
                        {
                            Logger.logDebug(TAG, Voice, "Conference SipCall is null extension = " + confEvent.name);
                        }

                        break;
                    }

                    case JOINER_EVENT : {
                        // Joiner messages were already parsed into conferenceMessage by
                        // ParsedMessage.parse. The session is looked up by that message's
                        // extension.
                        CallCommand command = buildConferenceJoinEvent(parsedMessage.conferenceMessage);
                        CallSession call = CallSession.findByNumber(command.extension);
                        if( call != null )
                        {
                            applyConferenceJoin(call, command);
                            VoiceManager2.getInstance().notifyConferenceJoinerListeners(command.type, call);
                        }
                        else
                        {
                            Logger.logDebug(TAG, Voice, "Conference Joiner SipCall is null extension = " + command.extension);
                        }

                        break;
                    }

                    default:
                        Logger.logDebug(TAG, Voice, "Unknown Message type = " + parsedMessage.type);
                        break;
                }
            }
        });
    }

    private void redirectCall(CallSession call, String guid)
    {
        VoiceCallListener.CallUserData userData = (VoiceCallListener.CallUserData) call.getData();
        // Setting isSecure before notifying means a repeated Route message for the same call fails
        // the isSecure check in handleRoute and does not redirect again.
        userData.isSecure = true;
        call.setCorrelationKey(guid);
        VoiceManager2.getInstance().notifyCallRerouted(call);
    }

    private void handleRoute(ParsedMessage parsedMessage, ChatMessage message)
    {
        // Only messages whose reRouted value is 1 act. reroutedFlag stays -1 when the field is
        // absent, so those messages are ignored.
        if( parsedMessage.reroutedFlag == 1 )
        {
            // The callee is a nested object parsed from the raw text. A callee without a guid ends
            // handling, because the guid becomes the call's correlation key.
            String calleeString = getJsonString(message.getText(), KEY_CALLEE);
            SipCallParticipant callee = new SipCallParticipant();
            callee.parseFrom(calleeString);
            Logger.logInfo(TAG, Voice, "Call Rerouted. Callee=" + callee.describe(true));

            if( callee.guid == null || callee.guid.isEmpty())
                return;

            CallSession call = CallSession.findByNumber(callee.mbn);
            if( call != null )
            {
                VoiceCallListener.CallUserData userData = (VoiceCallListener.CallUserData) call.getData();
                if( userData!= null && !call.secured && !userData.isSecure )
                {
                    // Example: isSecure 0 with callee mbnRouteType 1 and callee type 1 redirects.
                    // isSecure 1 with callee type 2 does not, because callee type 1 is always
                    // required.
                    if( (parsedMessage.secureFlag == 1 || callee.mbnRouteType == 1) && callee.type == 1)
                    {
                        redirectCall(call, callee.guid);
                    }
                }
            }
            else
            {
                Logger.logDebug(TAG, Voice, "ReRouted CALL NOT FOUND");
            }
        }
    }

    private void handleSimProvisioning(SimProvisionMessage simProvisionMessage)
    {
        // Looks up the session with the fixed number shown, then the account whose member id
        // equals that session's groupId. If either is missing, handling ends with an error log.
        CallSession call =  CallSession.findByNumber("810");
        if( call == null )
        {
            Logger.logError(TAG, Voice, "SIM Provision: Call not Found");
            return;
        }

        SipAccount account = SipAccount.findByMemberId(call.groupId);
        if( account == null )
        {
            Logger.logError(TAG, Voice, "SIM Provision: Account not found");
            return;
        }

        // A nonzero status sets message type 5. Anything else, including an absent status, sets 7,
        // and listeners are notified in both cases.
        if(simProvisionMessage.isSuccessful())
        {
            Logger.logDebug(TAG, Voice, "SIM Provision Message Successful");
            account.setMessageType(5);
            VoiceManager2.getInstance().notifyAccountSimState(account);
        }
        else
        {
            Logger.logDebug(TAG, Voice, "SIM Provision Message Failure");
            account.setMessageType(7);
            VoiceManager2.getInstance().notifyAccountSimState(account);
        }
    }

    private void applyConferenceEvent(CallSession call, CallEvent event)
    {
        // Every event is queued on the session first. Talking events (4) and unknown events (0)
        // have no case below, so they are only queued.
        call.enqueueEvent(event);

        switch (event.type)
        {
            case 1: // welcome
            case 2: { // join
                Iterator<ProfileData> iterator = event.iterateParticipants();
                while (iterator.hasNext())
                {
                    ProfileData profile = iterator.next();
                    call.addParticipant(profile);
                }
                break;
            }

            case 3: { // leave
                Iterator<ProfileData> iterator = event.iterateParticipants();
                while (iterator.hasNext())
                {
                    ProfileData profile = iterator.next();
                    call.removeParticipant(profile);
                }
                break;
            }

            case 5: // mute
            case 6: { // unmute
                Iterator<ProfileData> iterator = event.iterateParticipants();
                while (iterator.hasNext())
                {
                    ProfileData profile = iterator.next();
                    // For mute (5) each profile's secure field becomes true, and for unmute (6) it
                    // becomes false. That flag is then set on the session for the profile's
                    // domain.
                    profile.secure = event.type == 5;
                    call.setParticipantFlag(profile.domain, profile.secure);
                }
                break;
            }
        }
    }

    private void applyConferenceJoin(CallSession call, CallCommand command)
    {
        call.enqueueCommand(command);
    }

    CallCommand buildConferenceJoinEvent(ConferenceJoinMessage joinerMessage)
    {
        // Status 1 becomes command type 1. Any other status, including 0 when the field was
        // missing, becomes type 2; for example, status "1" gives command (1, extension, callee).
        int type = 2;
        if( joinerMessage.status == 1 )
            type = 1;
        return new CallCommand(type, joinerMessage.extension, joinerMessage.callee);
    }

    CallEvent buildConferenceEvent(String strEventType, String jsonString)
    {
        int eventType = 0;
        // The extension is the name inside the nested bridge object and is empty when bridge is
        // missing. Channels are parsed before the switch because parseChannels needs the raw type
        // string for its mute fallback.
        String bridge = getJsonString(jsonString, KEY_BRIDGE);
        String channels = getJsonString(jsonString, KEY_CHANNELS);
        String extension = getJsonString(bridge, KEY_BRIDGE_NAME);
        ConcurrentLinkedQueue<ProfileData> participants = parseChannels(strEventType, channels);

        switch (strEventType)
        {
            case TYPE_CONFBRIDGE_WELCOME:
                eventType = 1;
                break;

            case TYPE_CONFBRIDGE_JOIN:
                eventType = 2;
                break;

            case LEAVE_EVENT:
                eventType = 3;
                break;

            case TALKING_EVENT:
                eventType = 4;
                break;

            case MUTE_EVENT:
                eventType = 5;
                break;

            case UNMUTE_EVENT:
                eventType = 6;
                break;

            // Unknown types get code 0. dispatchMessage calls this only for the six Confbridge
            // types, so it never reaches this branch.
            default:
                Logger.logDebug(TAG, Voice, "Unknown Conference Event type=");
                eventType = 0;
                break;

        }
        return new CallEvent(eventType, extension, participants);
    }

    @Override
    public void onMessageReceived(Core lc, ChatRoom cr, ChatMessage cMsg)
    {
        Logger.logDebug(TAG, Voice, "onMessageReceived");
        // Messages that arrive before the voice manager is ready are dropped, not queued for
        // later.
        if( !VoiceManager2.isVoiceReady())
        {
            Logger.logDebug(TAG, Voice, "onMessageReceived: Service not ready, discarding message");
            return;
        }

        if( cMsg == null )
            return;

        dispatchMessage(cMsg);
    }

    /**
     * Parsed form of a ConferenceJoiner message. Fields start empty, so a missing key leaves
     * status 0 and empty strings, while caller and callee are always replaced with parsed
     * participants.
     */
    private static class ConferenceJoinMessage
    {
        String type;
        int  status;
        String reason;
        String extension;
        SipCallParticipant caller;
        SipCallParticipant callee;

        public ConferenceJoinMessage(String jsonString)
        {
            type = JOINER_EVENT;
            status = 0;
            reason = "";
            extension = "";
            caller = null;
            callee = null;

            // status arrives as text. getJsonString yields "" when it is absent, so the parse is
            // skipped and status stays 0.
            String value = getJsonString(jsonString, KEY_STATUS);
            if( value != null && !value.isEmpty())
            {
                status = Integer.parseInt(value);
                Logger.logDebug(TAG, Voice, "Conference Joiner: status=" + status);
            }

            reason = getJsonString(jsonString, KEY_REASON);
            Logger.logDebug(TAG, Voice, "Conference Joiner: reason=" + reason);

            extension = getJsonString(jsonString, KEY_EXTENSION);
            Logger.logDebug(TAG, Voice, "Conference Joiner: extension=" + extension);

            caller = new SipCallParticipant();
            String callerJson = getJsonString(jsonString, KEY_CALLER);
            caller.parseFrom(callerJson);
            Logger.logDebug(TAG, Voice, "Conference Joiner: Caller=" + caller.describe(true));

            callee = new SipCallParticipant();
            String calleeJson = getJsonString(jsonString, KEY_CALLEE);
            callee.parseFrom(calleeJson);
            Logger.logDebug(TAG, Voice, "Conference Joiner: Callee=" + callee.describe(true));
        }
    }

    /**
     * Parsed form of a SIMProvisioning message. Defaults are set first so missing keys leave
     * status 0, empty strings and code 0.
     */
    private static class SimProvisionMessage
    {
        String type;
        int  status;
        String reason;
        String provisionId;
        String provisionKey;
        String provisionToken;
        int provisionCode;
        SipCallParticipant caller;

        public SimProvisionMessage(String jsonString)
        {
            type = TYPE_SIM_PROVISIONING;
            status = 0;
            reason = "";
            provisionId = "";
            provisionKey = "";
            provisionToken = "";
            provisionCode = 0;
            caller = null;

            String value = getJsonString(jsonString, KEY_STATUS);
            if( value != null && !value.isEmpty())
            {
                status = Integer.parseInt(value);
                Logger.logDebug(TAG, Voice, "Call Message SIM Provisioning. status=" + status);
            }

            reason = getJsonString(jsonString, KEY_REASON);
            Logger.logDebug(TAG, Voice, "Call Message SIM Provisioning. reason=" + reason);

            // simCallProfile is one string whose parts are joined by "--".
            value = getJsonString(jsonString, KEY_SIM_CALL_PROFILE);
            parseProfile(value);
            Logger.debugLocalized(TAG, Voice, "Call Message SIM Provisioning. Call Profile received");

            caller = new SipCallParticipant();
            String callerJson = getJsonString(jsonString, KEY_CALLER);
            caller.parseFrom(callerJson);
            Logger.logDebug(TAG, Voice, "Call Message SIM Provisioning. Caller=" + caller.describe(true));
        }

        private void parseProfile(String value)
        {
            if( value != null && !value.isEmpty() )
            {
                // Exactly four parts are required; otherwise all four fields keep their defaults.
                // For example, "a--b--c--42" gives id a, key b, token c and code 42.
                String[] tokens = value.split("--");
                if (tokens.length == 4)
                {
                    provisionId     = tokens[0];
                    provisionKey    = tokens[1];
                    provisionToken  = tokens[2];
                    provisionCode   = Integer.parseInt(tokens[3]);
                }
            }
        }

        public boolean isSuccessful()
        {
            // Any nonzero status counts as success, so an absent status (0) counts as failure.
            return status != 0;
        }
    }


    private class ParsedMessage
    {
        SimProvisionMessage simMessage;
        ConferenceJoinMessage conferenceMessage;
        String type;
        int reroutedFlag;
        int secureFlag;

        public ParsedMessage()
        {
            simMessage = null;
            conferenceMessage = null;
            type = "";
            // Flags start at -1, so an absent reRouted or isSecure field never matches the value 1
            // tested in handleRoute.
            reroutedFlag = -1;
            secureFlag = -1;
        }

        public void parse(String jsonString)
        {
            // Only Route, SIM provisioning and joiner messages store data here. Confbridge types
            // are recognized, but their channels are parsed later from the raw text by
            // buildConferenceEvent.
            type = getJsonString(jsonString, KEY_TYPE);
            switch (type)
            {
                case TYPE_ROUTE: {
                    String value = getJsonString(jsonString, KEY_REROUTED);
                    if( value != null && !value.isEmpty())
                        reroutedFlag = Integer.parseInt(value);

                    value = getJsonString(jsonString, KEY_SECURE);
                    if( value != null && !value.isEmpty() )
                        secureFlag = Integer.parseInt(value);
                    break;
                }

                case TYPE_SIM_PROVISIONING: {
                    simMessage = new SimProvisionMessage(jsonString);
                    break;
                }

                case JOINER_EVENT : {
                    conferenceMessage = new ConferenceJoinMessage(jsonString);
                    break;
                }

                case TYPE_CONFBRIDGE_WELCOME:
                case TYPE_CONFBRIDGE_JOIN:
                case LEAVE_EVENT:
                case TALKING_EVENT:
                case MUTE_EVENT:
                case UNMUTE_EVENT:
                    break;

                default:
                    Logger.logDebug(TAG, Voice, "Unknown Message type = " + type);
                    break;
            }
        }
    }
}
