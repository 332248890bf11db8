/*
 * A process-wide publish/subscribe registry keyed by event-name strings. getInstance lazily builds
 * the single instance. Callers register a UiEventListener under one or more names, and
 * dispatchEvent looks up the list for exactly that name and calls handleUIEvent on each entry with
 * the name and the payload. Names match by string value only, with no wildcard or fallback: an
 * event sent under GENERAL reaches only listeners registered under GENERAL. Registrations stay
 * until they are removed one by one, removed from every list, or dropped all together by
 * clearListeners.
 */
package app.events;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds both the event-name vocabulary, as string constants, and the registry. Any string can
 * serve as an event name, so the constants are a convention, and dispatching a string that nobody
 * registered for does nothing.
 */
public class EventBus
{
	/**
	 * General event, used when dispatching and registering for events.
	 */
	public static final String GENERAL = "EVENT_GENERAL";
	/**
	 * Each constant is only a map key. Its string value is what listeners are stored under and
	 * what handleUIEvent receives as its event argument, so two constants with equal values would
	 * share one listener list.
	 */
	public static final String HOME = "EVENT_HOME";

    public static final String INITIATE_LOGOUT = "EVENT_INITIATE_LOGOUT";
    public static final String REGISTRATION_SUCCESS = "EVENT_REGISTRATION_SUCCESS";
    public static final String REGISTRATION_FAILED = "EVENT_REGISTRATION_FAILED";
    public static final String GCM_REGISTRATION_FAILED = "EVENT_GCM_REGISTRATION_FAILED";
    public static final String LOGIN_COMPLETE = "EVENT_LOGIN_COMPLETE";
    public static final String LOGIN_FAILED = "EVENT_LOGIN_FAILED";
    public static final String LOGIN_SERVICE_RESULT = "EVENT_LOGIN_SERVICE_RESULT";
    public static final String LOGOUT_COMPLETE = "EVENT_LOGOUT_COMPLETE";
    public static final String LOGOUT_FAILURE = "EVENT_LOGOUT_FAILURE";
	public static final String SEND_PASSWORD_RECOVERY_MAIL = "EVENT_SEND_PASSWORD_RECOVERY_MAIL";
	public static final String SEND_PASSWORD_RECOVERY_MAIL_FAILED = "EVENT_SEND_PASSWORD_RECOVERY_MAIL_FAILED";
	public static final String UPDATE_TOKEN_FAILED = "EVENT_UPDATE_TOKEN_FAILED";
	public static final String UPDATE_TOKEN_SUCCESS = "EVENT_UPDATE_TOKEN_SUCCESS";

    public static final String INCOMING_CALL_INITIATED = "EVENT_INCOMING_CALL_INITIATED";
	/**
	 * Deprecation only produces compile-time warnings. The string can still be registered and
	 * dispatched like any other.
	 */
	@Deprecated
    public static final String OUTGOING_CALL_INITIATED = "EVENT_OUTGOING_CALL_INITIATED";
	/**
	 * As above, this name still works at run time. Listeners registered under it keep being called
	 * for as long as something dispatches it.
	 */
	@Deprecated
    public static final String OUTGOING_SIM_CALL_INITIATED = "EVENT_OUTGOING_SIM_CALL_INITIATED";
    public static final String CALL_HINT_SELECTED = "EVENT_CALL_HINT_SELECTED";
	/**
	 * The value repeats the constant name after the EVENT_ prefix, like most constants here.
	 * Registration and dispatch compare whole strings, so a listener is called only when both
	 * sides use this exact constant or an identical literal.
	 */
	public static final String UPDATE_CALL_HISTORY_LIST_ON_STANDARD_CONTACT_ADD_ATTEMPT = "EVENT_UPDATE_CALL_HISTORY_LIST_ON_STANDARD_CONTACT_ADD_ATTEMPT";
    public static final String CALL_DISCONNECTED = "EVENT_CALL_DISCONNECTED";
    public static final String CALL_FINISHED_PUSH = "EVENT_CALL_FINISHED_PUSH";
    public static final String MISSED_CALLS_COUNT_UPDATED = "EVENT_MISSED_CALLS_COUNT_UPDATED";
    public static final String VOICE_MAIL_MESSAGES_COUNT_UPDATED = "EVENT_VOICE_MAIL_MESSAGES_COUNT_UPDATED";
    public static final String HANDSET_SELECTED = "EVENT_HANDSET_SELECTED";
    public static final String BLUETOOTH_SELECTED = "EVENT_BLUETOOTH_SELECTED";
    public static final String SPEAKER_SELECTED = "EVENT_SPEAKER_SELECTED";
    /**
     * Sent when an audio-route choice is dismissed without a selection, as distinct from the three
     * route-selected keys above it.
     */
    public static final String AUDIO_ROUTE_SELECTION_CANCELED_BY_USER = "EVENT_AUDIO_ROUTE_SELECTION_CANCELED_BY_USER";

    public static final String MESSAGE_SENT = "EVENT_MESSAGE_SENT";
    public static final String MESSAGE_SENDING = "EVENT_MESSAGE_SENDING";
    public static final String MESSAGE_DELIVERED = "EVENT_MESSAGE_DELIVERED";
    public static final String MESSAGE_DELETED = "EVENT_MESSAGE_DELETED";
    public static final String MESSAGE_OPENED = "EVENT_MESSAGE_OPENED";
    public static final String MESSAGE_STATUS_UPDATED = "EVENT_MESSAGE_STATUS_UPDATED";
    public static final String MESSAGE_DETAILS_RECEIVED = "EVENT_MESSAGE_DETAILS_RECEIVED";
    public static final String MESSAGE_DETAILS_RECEIVED_FAILURE = "EVENT_MESSAGE_DETAILS_RECEIVED_FAILURE";
	public static final String OPEN_CHATS_LIST = "EVENT_OPEN_CHATS_LIST";
	public static final String CONVERSATION_DETAILS_UPDATED = "EVENT_CONVERSATION_DETAILS_UPDATED";
	public static final String SYNC_MESSAGES = "EVENT_SYNC_MESSAGES";
	public static final String SYNC_COMPLETE = "EVENT_SYNC_COMPLETE";
	public static final String SYNC_FAILED = "EVENT_SYNC_FAILED";
	public static final String SYNC_HISTORY_BEGIN = "EVENT_SYNC_HISTORY_BEGIN";

	public static final String DELETED_MESSAGES_ARRIVED = "EVENT_DELETED_MESSAGES_ARRIVED";
	public static final String NEW_MESSAGE_ARRIVED = "EVENT_NEW_MESSAGE_ARRIVED";
	public static final String MESSAGES_PULL_DOWN_SYNC_COMPLETED = "EVENT_MESSAGES_PULL_DOWN_SYNC_COMPLETED";
	public static final String MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER = "EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER";
	/**
	 * This key and the CURR_MEMBER key differ only in their NOT_ segment. They are two separate
	 * map keys, so a listener that needs both cases must register for each one.
	 */
	public static final String MESSAGE_LIST_REFRESHED_FOR_NOT_CURR_MEMBER = "EVENT_MESSAGE_LIST_REFRESHED_FOR_NOT_CURR_MEMBER";


	public static final String CONVERSATION_DETAILS_RECEIVED_TRIGGERED_BY_NEW_MSG = "EVENT_CONVERSATION_DETAILS_RECEIVED_TRIGGERED_BY_NEW_MSG";
	public static final String GROUP_LIST_PULL_DOWN_SYNC_FINISHED = "EVENT_GROUP_LIST_PULL_DOWN_SYNC_FINISHED";

	public static final String WRITE_MESSAGE = "EVENT_WRITE_MESSAGE";

	public static final String CONVERSATION_STATUS_UPDATED = "EVENT_CONVERSATION_STATUS_UPDATED";
	public static final String CONVERSATION_STATUS_UPDATED_FAILURE = "EVENT_CONVERSATION_STATUS_UPDATED_FAILURE";
	public static final String CONVERSATION_DETAILS_UPDATE_FAILURE = "EVENT_CONVERSATION_DETAILS_UPDATE_FAILURE";
	public static final String CONVERSATION_CREATED = "EVENT_CONVERSATION_CREATED";
	public static final String CONVERSATION_CREATED_FAILURE = "EVENT_CONVERSATION_CREATED_FAILURE";
	public static final String CONVERSATION_LEAVE = "EVENT_CONVERSATION_LEAVE";
	public static final String CONVERSATION_LEAVE_FAILURE = "EVENT_CONVERSATION_LEAVE_FAILURE";
	/**
	 * This key is separate from CONVERSATION_LEAVE_FAILURE. A listener registered only for the
	 * plain failure key is not called when this one is dispatched.
	 */
	public static final String CONVERSATION_LEAVE_FAILURE_WITH_ID = "EVENT_CONVERSATION_LEAVE_FAILURE_WITH_ID";
	public static final String CONVERSATION_PARTICIPANTS_UPDATED = "EVENT_CONVERSATION_PARTICIPANTS_UPDATED";
    public static final String CONVERSATION_CONTACT_DELETED_FROM_SERVER = "EVENT_CONVERSATION_CONTACT_DELETED_FROM_SERVER";
    public static final String CONVERSATION_CONTACT_DELETE = "EVENT_CONVERSATION_CONTACT_DELETE";
	public static final String CONVERSATION_REFRESHED = "EVENT_CONVERSATION_REFRESHED";
	public static final String CONVERSATION_LIST_RECEIVED = "EVENT_CONVERSATION_LIST_RECEIVED";
	public static final String CONVERSATION_LIST_FAILURE = "EVENT_CONVERSATION_LIST_FAILURE";
	public static final String CONVERSATION_CONTACT_ADDED = "EVENT_CONVERSATION_CONTACT_ADDED";
	public static final String CONVERSATION_CONTACT_ADDED_FAILURE = "EVENT_CONVERSATION_CONTACT_ADDED_FAILURE";
	public static final String CONVERSATION_SEND_LOCATION = "EVENT_CONVERSATION_SEND_LOCATION";
	public static final String CONVERSATION_REMOVED = "EVENT_CONVERSATION_REMOVED";
	public static final String CONVERSATION_ADMINS_UPDATED = "EVENT_CONVERSATION_ADMINS_UPDATED";
	public static final String CONVERSATION_ADMINS_UPDATED_FAILURE = "EVENT_CONVERSATION_ADMINS_UPDATED_FAILURE";

    public static final String GROUP_CONTACT_ADDED = "EVENT_GROUP_CONTACT_ADDED";
    public static final String GROUP_CONTACT_ADDED_FAILURE = "EVENT_GROUP_CONTACT_ADDED_FAILURE";
    public static final String GROUP_CONTACT_DELETE = "EVENT_GROUP_CONTACT_DELETE";
    public static final String GROUP_CONTACT_DELETE_FROM_SERVER = "EVENT_GROUP_CONTACT_DELETE_FROM_SERVER";
	/**
	 * A separate key from GROUP_CONTACT_DELETE, so listeners for single deletions are not notified
	 * of multi-contact deletions unless they register both.
	 */
	public static final String GROUP_MULTIPLE_CONTACT_DELETED = "EVENT_GROUP_MULTIPLE_CONTACT_DELETED";
    public static final String GROUP_DETAILS_UPDATED = "EVENT_GROUP_DETAILS_UPDATED";
    public static final String GROUP_DETAILS_UPDATED_FAILURE = "EVENT_GROUP_DETAILS_UPDATED_FAILURE";
	public static final String GROUP_ADDING_COMPLETED = "EVENT_GROUP_ADDING_COMPLETED";
	public static final String GROUP_ADDED = "EVENT_GROUP_ADDED";
	public static final String GROUP_ADDED_FAILURE = "EVENT_GROUP_ADDED_FAILURE";
	public static final String GROUP_LIST_RECEIVED = "EVENT_GROUP_LIST_RECEIVED";
	public static final String GROUP_DELETE = "EVENT_GROUP_DELETE";
	public static final String GROUP_DELETED_FROM_SERVER = "EVENT_GROUP_DELETED_FROM_SERVER";
	public static final String GROUP_CONTACT_LIST_RECEIVED = "EVENT_GROUP_CONTACT_LIST_RECEIVED";


	public static final String CONTACT_LIST_RECEIVED = "EVENT_CONTACT_LIST_RECEIVED";
	public static final String CONTACTS_REFRESHED = "EVENT_CONTACTS_REFRESHED";
    public static final String CONTACT_LIST_RECEIVED_FAILURE = "EVENT_CONTACT_LIST_RECEIVED_FAILURE";
    public static final String CONTACT_LIST_RECEIVED_MEMBER_IS_ADDED_FOR_CALL = "EVENT_CONTACT_LIST_RECEIVED_MEMBER_IS_ADDED_FOR_CALL";
    public static final String CONTACT_LIST_RECEIVED_MEMBER_IS_ADDED_FOR_CALL_FAILURE = "EVENT_CONTACT_LIST_RECEIVED_MEMBER_IS_ADDED_FOR_CALL_FAILURE";
    public static final String CONTACT_LIST_UPDATED = "EVENT_CONTACT_LIST_UPDATED";
    public static final String CONTACT_LIST_CHANGED = "EVENT_CONTACT_LIST_CHANGED";
    public static final String CONTACT_LIST_STANDARD_ITEM_POPUP_DELETE = "EVENT_CONTACT_LIST_STANDARD_ITEM_POPUP_DELETE";
    public static final String CONTACT_LIST_STANDARD_ITEM_POPUP_CALL = "EVENT_CONTACT_LIST_STANDARD_ITEM_POPUP_CALL";
    public static final String CONTACT_LIST_ITEM_POPUP_COPY = "EVENT_CONTACT_LIST_ITEM_POPUP_COPY";
    public static final String CONTACT_LIST_ITEM_POPUP_DELETE = "EVENT_CONTACT_LIST_ITEM_POPUP_DELETE";
    public static final String CONTACT_LIST_ITEM_POPUP_SHARE = "EVENT_CONTACT_LIST_ITEM_POPUP_SHARE";
	public static final String CONTACT_LIST_SECURE_ITEM_POPUP_CALL = "EVENT_CONTACT_LIST_SECURE_ITEM_POPUP_CALL";
	public static final String CONTACT_LIST_PREFERENCES_UPDATED_SORT_BY = "EVENT_CONTACT_LIST_PREFERENCES_UPDATED_SORT_BY";
	public static final String CONTACT_LIST_PREFERENCES_UPDATED_NAME_FORMAT = "EVENT_CONTACT_LIST_PREFERENCES_UPDATED_NAME_FORMAT";

    public static final String CONTACT_LIST_ITEM_POPUP_MESSAGE = "EVENT_CONTACT_LIST_ITEM_POPUP_MESSAGE";
    public static final String CONTACT_PROFILE_RECEIVED = "EVENT_CONTACT_PROFILE_RECEIVED";
    public static final String CONTACT_AVATAR_UPDATED = "EVENT_CONTACT_AVATAR_UPDATED";
    public static final String CONTACT_STATUS_UPDATED = "EVENT_CONTACT_STATUS_UPDATED";
	public static final String SHARE_CONTACT_INPUT_ALTERED = "EVENT_SHARE_CONTACT_INPUT_ALTERED";
	public static final String SHARE_CONTACT_LIST_RECEIVED = "EVENT_SHARE_CONTACT_LIST_RECEIVED";
	/**
	 * Unlike its neighbours, the value does not mirror the constant name: it carries an extra
	 * BRAND_NEW segment. Code that matches on the literal string must use this value, not one
	 * built from the constant name.
	 */
	public static final String STANDARD_CONTACT_PROFILE_RECEIVED_FOR_CONVERSATION = "EVENT_BRAND_NEW_STANDARD_CONTACT_PROFILE_RECEIVED_FOR_CONVERSATION";
	public static final String SHARE_CONTACTS_DIALOG_PICK_NUMBERS = "EVENT_SHARE_CONTACTS_DIALOG_PICK_NUMBERS";

    public static final String URGENT = "EVENT_URGENT";
    public static final String RESET_URGENT_BUTTON = "EVENT_RESET_URGENT_BUTTON";
    public static final String FAB_SUBMENU_CLICKED = "EVENT_FAB_SUBMENU_CLICKED";

    public static final String DASHBOARD_OPEN_AVAILABLE_SCREEN = "EVENT_DASHBOARD_OPEN_AVAILABLE_SCREEN";
    /**
     * Carries no payload type of its own. Whatever object the dispatcher passes arrives unchanged
     * as the data argument of handleUIEvent.
     */
    public static final String DASHBOARD_MENU_ORIENTATION_CHANGED = "EVENT_DASHBOARD_MENU_ORIENTATION_CHANGED";

	public static final String CERT_PINS_RECEIVED = "EVENT_CERT_PINS_RECEIVED";
	public static final String CERT_PINS_RECEIVED_FAILED = "EVENT_CERT_PINS_RECEIVED_FAILED";

	public static final String LOG_ITEM_ADDED = "EVENT_LOG_ITEM_ADDED";
    public static final String SET_MBN_AS_PRIMARY = "EVENT_SET_MBN_AS_PRIMARY";
	public static final String SET_MBN_AS_PRIMARY_FAILURE = "EVENT_SET_MBN_AS_PRIMARY_FAILURE";
	public static final String MBN_STATUS_UPDATED = "EVENT_MBN_STATUS_UPDATED";
	public static final String MEMBER_STATUS_UPDATED = "EVENT_MEMBER_STATUS_UPDATED";
	public static final String PRESENCE_STATUS_CHANGED = "EVENT_PRESENCE_STATUS_CHANGED";
	public static final String PRESENCE_STATUS_CHANGE_FAILURE = "EVENT_PRESENCE_STATUS_CHANGE_FAILURE";

    public static final String GET_VOICE_SERVICE_RECORDED_CALLS_SUCCESS = "EVENT_GET_VOICE_SERVICE_RECORDED_CALLS_SUCCESS";
    public static final String GET_VOICE_SERVICE_RECORDED_CALLS_FAILURE = "EVENT_GET_VOICE_SERVICE_RECORDED_CALLS_FAILURE";

    public static final String MEMBER_ID_SWITCHED = "EVENT_MEMBER_ID_SWITCHED";

	public static final String ATTACHMENT_FILE = "EVENT_ATTACHMENT_FILE";
	public static final String ATTACHMENT_FILE_REMOVE_AFTER_SENDING = "EVENT_ATTACHMENT_FILE_REMOVE_AFTER_SENDING";
	public static final String ATTACHMENT_PHOTO = "EVENT_ATTACHMENT_PHOTO";
	public static final String ATTACHMENT_PHOTO_REMOVE_AFTER_SENDING = "EVENT_ATTACHMENT_PHOTO_REMOVE_AFTER_SENDING";
	public static final String ATTACHMENT_CAPTURE_VIDEO = "EVENT_ATTACHMENT_CAPTURE_VIDEO";
	public static final String ATTACHMENT_VOICE_MEMO = "EVENT_ATTACHMENT_VOICE_MEMO";
	public static final String ATTACHMENT_SELECTED = "EVENT_ATTACHMENT_SELECTED";
	public static final String ATTACHMENT_SELECTED_REMOVE_AFTER_SENDING = "EVENT_ATTACHMENT_SELECTED_REMOVE_AFTER_SENDING";
	public static final String ATTACHMENT_TAKE_PHOTO = "EVENT_ATTACHMENT_TAKE_PHOTO";
	public static final String ATTACHMENT_TAKE_PHOTO_SELECTED = "EVENT_ATTACHMENT_TAKE_PHOTO_SELECTED";
	public static final String ATTACHMENT_TAKE_VIDEO_SELECTED = "EVENT_ATTACHMENT_TAKE_VIDEO_SELECTED";
	public static final String ATTACHMENT_CANCEL = "EVENT_ATTACHMENT_CANCEL";
	public static final String ATTACHMENT_SENT_SUCCESSFUL = "EVENT_ATTACHMENT_SENT_SUCCESSFUL";
	public static final String ATTACHMENT_SENT_PUSH_NOTIFICATION = "EVENT_ATTACHMENT_SENT_PUSH_NOTIFICATION";
	public static final String ATTACHMENT_SENT_FAILURE = "EVENT_ATTACHMENT_SENT_FAILURE";
	public static final String ATTACHMENT_RESPOND_BY = "EVENT_ATTACHMENT_RESPOND_BY";

	public static final String SEND_MESSAGE_AVAILABLE_LAYOUT = "EVENT_SEND_MESSAGE_AVAILABLE_LAYOUT";

	public static final String ADD_BULK_STANDARD_CONTACT = "EVENT_ADD_BULK_STANDARD_CONTACT";
	public static final String ADDING_BULK_STANDARD_CONTACT_VIA_SERVICE_STARTED = "EVENT_ADDING_BULK_STANDARD_CONTACT_VIA_SERVICE_STARTED";
	public static final String ADDING_BULK_STANDARD_CONTACT_VIA_SERVICE_ENDED = "EVENT_ADDING_BULK_STANDARD_CONTACT_VIA_SERVICE_ENDED";
	public static final String STANDARD_CONTACTS_IMPORT_RESULT_DIALOG_DISMISSED = "EVENT_STANDARD_CONTACTS_IMPORT_RESULT_DIALOG_DISMISSED";
	public static final String STOP_BULK_CONTACTS_IMPORT = "EVENT_STOP_BULK_CONTACTS_IMPORT";
	/**
	 * Dispatched as an ordinary key. Nothing here stops it from being sent more than once for the
	 * same contact.
	 */
	public static final String STANDARD_CONTACT_ALREADY_EXIST = "EVENT_STANDARD_CONTACT_ALREADY_EXIST";

	public static final String START_EDIT_ITEMS_TAB_HOLDER = "EVENT_START_EDIT_ITEMS_TAB_HOLDER";
	public static final String EDIT_ITEMS_TAB_HOLDER_STARTED = "EVENT_EDIT_ITEMS_TAB_HOLDER_STARTED";
	public static final String EDIT_ITEMS_TAB_HOLDER_PICK_ALL = "EVENT_EDIT_ITEMS_TAB_HOLDER_PICK_ALL";
	public static final String EDIT_ITEMS_TAB_HOLDER_UPDATE_ALL_STATE = "EVENT_EDIT_ITEMS_TAB_HOLDER_UPDATE_ALL_STATE";
	public static final String EDIT_ITEMS_TAB_HOLDER_DELETE = "EVENT_EDIT_ITEMS_TAB_HOLDER_DELETE";
	public static final String EDIT_ITEMS_TAB_HOLDER_CLOSED = "EVENT_EDIT_ITEMS_TAB_HOLDER_CLOSED";
	public static final String ITEMS_TAB_HOLDER_DELETE_APPROVED = "EVENT_ITEMS_TAB_HOLDER_DELETE_APPROVED";
	/**
	 * This approval key and the delete-approved key above are independent. A listener that handles
	 * both must register under each.
	 */
	public static final String ITEMS_TAB_HOLDER_LEAVE_APPROVED = "EVENT_ITEMS_TAB_HOLDER_LEAVE_APPROVED";

	public static final String ADD = "EVENT_ADD";
	public static final String ADD_STANDARD_CONTACT = "EVENT_ADD_STANDARD_CONTACT";
	public static final String ADD_STANDARD_CONTACT_FAILURE = "EVENT_ADD_STANDARD_CONTACT_FAILURE";
	public static final String STANDARD_CONTACT_BEING_ADDED = "EVENT_STANDARD_CONTACT_BEING_ADDED";
	public static final String ADD_MEMBER_CONTACT = "EVENT_ADD_MEMBER_CONTACT";
	public static final String ADD_MEMBER_CONTACT_FAILURE = "EVENT_ADD_MEMBER_CONTACT_FAILURE";
	public static final String REMOVE_STANDARD_CONTACT = "EVENT_REMOVE_STANDARD_CONTACT";
	public static final String REMOVE_STANDARD_CONTACT_FAILURE = "EVENT_REMOVE_STANDARD_CONTACT_FAILURE";
	public static final String SELECTED_SHARED_CONTACT_LIST_ALTERED = "EVENT_SELECTED_SHARED_CONTACT_LIST_ALTERED";
	public static final String MEMBER_LIST = "EVENT_MEMBER_LIST";
    public static final String STANDARD_CONTACT_PROFILE_UPDATED = "EVENT_STANDARD_CONTACT_PROFILE_UPDATED";
    public static final String STANDARD_CONTACT_PROFILE_UPDATED_FAILURE = "EVENT_STANDARD_CONTACT_PROFILE_UPDATED_FAILURE";
	public static final String STANDARD_CONTACT_PROFILE_RECEIVED = "EVENT_STANDARD_CONTACT_PROFILE_RECEIVED";
	public static final String STANDARD_CONTACT_PROFILE_RECEIVED_FAILURE = "EVENT_STANDARD_CONTACT_PROFILE_RECEIVED_FAILURE";
	public static final String STANDARD_CONTACT_AVATAR_UPDATED = "EVENT_STANDARD_CONTACT_AVATAR_UPDATED";
	public static final String STANDARD_CONTACT_AVATAR_UPDATED_FAILURE = "EVENT_STANDARD_CONTACT_AVATAR_UPDATED_FAILURE";
	public static final String STANDARD_CONTACT_AVATAR_DELETED = "EVENT_STANDARD_CONTACT_AVATAR_DELETED";
	public static final String STANDARD_CONTACT_AVATAR_DELETED_FAILURE = "EVENT_STANDARD_CONTACT_AVATAR_DELETED_FAILURE";
	/**
	 * Standard-contact events mostly come in success/failure pairs. This one has no failure
	 * counterpart among these constants.
	 */
	public static final String STANDARD_CONTACT_METADATA_PHONE_ADDED = "EVENT_STANDARD_CONTACT_METADATA_PHONE_ADDED";


	public static final String MEMBER_LIST_FAILURE = "EVENT_MEMBER_LIST_FAILURE";
	public static final String SYSTEM_INFO_RECEIVED = "EVENT_SYSTEM_INFO_RECEIVED";
	public static final String SYSTEM_INFO_RECEIVED_FAILURE = "EVENT_SYSTEM_INFO_RECEIVED_FAILURE";

	public static final String GET_MBN_DETAILS_SUCCESS = "EVENT_GET_MBN_DETAILS_SUCCESS";
	public static final String GET_MBN_DETAILS_FAILURE = "EVENT_GET_MBN_DETAILS_FAILURE";

	public static final String BO_CONFIGURATION_RECEIVED_SUCCESS = "EVENT_BO_CONFIGURATION_RECEIVED_SUCCESS";
	public static final String BO_CONFIGURATION_RECEIVED_FAILED = "EVENT_BO_CONFIGURATION_RECEIVED_FAILED";

	public static final String PROFILE_RECEIVED = "EVENT_PROFILE_RECEIVED";
	public static final String PROFILE_DETAILS_RECEIVED = "EVENT_PROFILE_DETAILS_RECEIVED";
	public static final String PROFILE_DETAILS_RECEIVED_FAILURE = "EVENT_PROFILE_DETAILS_RECEIVED_FAILURE";
	public static final String PROFILE_AVATAR_UPDATE = "EVENT_PROFILE_AVATAR_UPDATE";
	public static final String PROFILE_AVATAR_UPDATE_SUCCESSFUL = "EVENT_PROFILE_AVATAR_UPDATE_SUCCESSFUL";
	public static final String PROFILE_AVATAR_UPDATED_FAILURE = "EVENT_PROFILE_AVATAR_UPDATED_FAILURE";
	public static final String PROFILE_GET_AUTOMATIC_REPLY = "EVENT_PROFILE_GET_AUTOMATIC_REPLY";
	public static final String PROFILE_GET_AUTOMATIC_REPLY_FAILURE = "EVENT_PROFILE_GET_AUTOMATIC_REPLY_FAILURE";
	public static final String PROFILE_UPDATE_AUTOMATIC_REPLY_SUCCESS = "EVENT_PROFILE_UPDATE_AUTOMATIC_REPLY_SUCCESS";
	public static final String PROFILE_UPDATE_AUTOMATIC_REPLY_FAILURE = "EVENT_PROFILE_UPDATE_AUTOMATIC_REPLY_FAILURE";
	public static final String PROFILE_GET_MEMBER_DISCLAIMER_TEXT = "EVENT_PROFILE_GET_MEMBER_DISCLAIMER_TEXT";
	public static final String PROFILE_GET_MEMBER_DISCLAIMER_TEXT_FAILURE = "EVENT_PROFILE_GET_MEMBER_DISCLAIMER_TEXT_FAILURE";
	public static final String PROFILE_UPDATE_MEMBER_DISCLAIMER_TEXT_SUCCESS = "EVENT_PROFILE_UPDATE_MEMBER_DISCLAIMER_TEXT_SUCCESS";
	public static final String PROFILE_UPDATE_MEMBER_DISCLAIMER_TEXT_FAILURE = "EVENT_PROFILE_UPDATE_MEMBER_DISCLAIMER_TEXT_FAILURE";
	public static final String PROFILE_DELETE_MEMBER_DISCLAIMER_TEXT_SUCCESS = "EVENT_PROFILE_DELETE_MEMBER_DISCLAIMER_TEXT_SUCCESS";
	public static final String PROFILE_DELETE_MEMBER_DISCLAIMER_TEXT_FAILURE = "EVENT_PROFILE_DELETE_MEMBER_DISCLAIMER_TEXT_FAILURE";
	public static final String PROFILE_UPDATE_MBN_SIM_CALLING_RANDOM_SEED = "EVENT_PROFILE_UPDATE_MBN_SIM_CALLING_RANDOM_SEED";
	public static final String PROFILE_UPDATE_MBN_SIM_CALLING = "EVENT_PROFILE_UPDATE_MBN_SIM_CALLING";
	/**
	 * Profile operations follow the same X and X_FAILURE naming, so a caller waiting for a result
	 * usually registers for the pair in one addListeners call.
	 */
	public static final String PROFILE_UPDATE_MBN_SIM_CALLING_FAILURE = "EVENT_PROFILE_UPDATE_MBN_SIM_CALLING_FAILURE";

	public static final String SEARCH = "EVENT_SEARCH";
	public static final String SEARCH_OPENED = "EVENT_SEARCH_OPENED";
	public static final String SEARCH_QUERY_CHANGED = "EVENT_SEARCH_QUERY_CHANGED";
	public static final String SEARCH_CLOSED = "EVENT_SEARCH_CLOSED";
	public static final String SETTINGS = "EVENT_SETTINGS";
	public static final String THEMES_CHANGED = "EVENT_THEMES_CHANGED";
	public static final String UPDATE_LOGO = "EVENT_UPDATE_LOGO";

 	/**
 	 * The leading extra space is only formatting. The constant behaves like every other key.
 	 */
 	public static final String SWITCH_USER = "EVENT_SWITCH_USER";

	public static final String INTERNET_CONNECTION_CHANGED = "EVENT_INTERNET_CONNECTION_CHANGED";
	public static final String SAML_AUTHORIZED = "EVENT_SAML_AUTHORIZED";
	public static final String MAM_ENROLLMENT_RESULT = "EVENT_MAM_ENROLLMENT_RESULT";
	/**
	 * Like every key, dispatching this with no listeners registered finds no list and does
	 * nothing.
	 */
	public static final String CORE_VOICE_STATUS_UPDATED = "EVENT_CORE_VOICE_STATUS_UPDATED";

	public static final String LIST_MBNS_SUCCESS = "EVENT_LIST_MBNS_SUCCESS";
	public static final String LIST_MBNS_FAILURE = "EVENT_LIST_MBNS_FAILURE";
	public static final String SERVICE_PROVIDER_CHOSEN = "EVENT_SERVICE_PROVIDER_CHOSEN";

	// scheduled messages
	public static final String LIST_SCHEDULED_MESSAGES_SUCCESS = "EVENT_LIST_SCHEDULED_MESSAGES_SUCCESS";
	/**
	 * Each scheduled-message operation below has a SUCCESS and a FAILURE key. For example, a
	 * caller awaiting a list result would pass a two-element array holding
	 * LIST_SCHEDULED_MESSAGES_SUCCESS and LIST_SCHEDULED_MESSAGES_FAILURE to addListeners, then
	 * remove both with removeListeners.
	 */
	public static final String LIST_SCHEDULED_MESSAGES_FAILURE = "EVENT_LIST_SCHEDULED_MESSAGES_FAILURE";

	public static final String GET_SCHEDULED_MESSAGE_DETAILS_SUCCESS = "EVENT_GET_SCHEDULED_MESSAGE_DETAILS_SUCCESS";
	public static final String GET_SCHEDULED_MESSAGE_DETAILS_FAILURE = "EVENT_GET_SCHEDULED_MESSAGE_DETAILS_FAILURE";

	public static final String ADD_SCHEDULED_MESSAGE_SUCCESS = "EVENT_ADD_SCHEDULED_MESSAGE_SUCCESS";
	public static final String ADD_SCHEDULED_MESSAGE_FAILURE = "EVENT_ADD_SCHEDULED_MESSAGE_FAILURE";

	public static final String ENABLE_SCHEDULED_MESSAGE_SUCCESS = "EVENT_ENABLE_SCHEDULED_MESSAGE_SUCCESS";
	public static final String ENABLE_SCHEDULED_MESSAGE_FAILURE = "EVENT_ENABLE_SCHEDULED_MESSAGE_FAILURE";

	public static final String UPDATE_SCHEDULED_MESSAGE_SUCCESS = "EVENT_UPDATE_SCHEDULED_MESSAGE_SUCCESS";
	public static final String UPDATE_SCHEDULED_MESSAGE_FAILURE = "EVENT_UPDATE_SCHEDULED_MESSAGE_FAILURE";

	public static final String DISABLE_SCHEDULED_MESSAGE_SUCCESS = "EVENT_DISABLE_SCHEDULED_MESSAGE_SUCCESS";
	public static final String DISABLE_SCHEDULED_MESSAGE_FAILURE = "EVENT_DISABLE_SCHEDULED_MESSAGE_FAILURE";

	public static final String DELETE_SCHEDULED_MESSAGE_SUCCESS = "EVENT_DELETE_SCHEDULED_MESSAGE_SUCCESS";
	/**
	 * Last constant of the vocabulary. Registry state follows.
	 */
	public static final String DELETE_SCHEDULED_MESSAGE_FAILURE = "EVENT_DELETE_SCHEDULED_MESSAGE_FAILURE";


    /**
     * Null until the first getInstance call creates it. After that it is never reset, so all
     * callers share the same registry for the life of the process.
     */
    private static EventBus instance;

    /**
     * Maps each event name to its listeners. Hashtable rejects null keys: get(null) throws
     * NullPointerException. That is why addListener, removeListener and dispatchEvent replace a
     * null name with GENERAL before any lookup. Lists are never removed from the map once created,
     * even when they become empty.
     */
    private Hashtable<String,List<UiEventListener>> listeners;

    /**
     * Private, so the only way to obtain a registry is through getInstance.
     */
    private EventBus()
    {
        listeners = new Hashtable<>();
    }

    /**
     * Synchronized on the class, so two threads calling this at once for the first time cannot
     * each create and return a different registry. Every later call still takes the lock, but only
     * to read the field.
     */
    public static synchronized EventBus getInstance()
    {
        if(instance == null)
            instance = new EventBus();

        return instance;
    }

	@Deprecated
    public void addListener(String event, UiEventListener listener)
    {
        // Stops here before anything touches the map, so a null listener never creates an empty
        // list for the event.
        if(listener == null)
            return;

        //if no event is given, add the listener to the general list
        if(event == null)
            event = GENERAL;

        //try to find the listener list for the given event
        List<UiEventListener> eventListenerList = listeners.get(event);

        //if there are no listeners for the given event, create a new list
        if(eventListenerList == null)
        {
            // A copy-on-write list tolerates concurrent add and remove while another thread reads
            // it, without ConcurrentModificationException. Each write copies the whole array,
            // which suits lists that are read far more often than changed.
            eventListenerList = new CopyOnWriteArrayList<>();
            // The list is stored before the listener is added to it. Any later lookup for this
            // name sees the same list object, so the add below is visible through the map.
            listeners.put(event, eventListenerList);
        }

        //if the new listener is not in the list yet, add it
        if(!eventListenerList.contains(listener))
            eventListenerList.add(listener);
    }


    /**
     * Registers one listener under every name in the array, for example {LOGIN_COMPLETE,
     * LOGIN_FAILED} yields two map entries, each holding the listener once. Unlike addListener, a
     * null name is not replaced with GENERAL: it reaches Hashtable.get and throws
     * NullPointerException, and names earlier in the array stay registered.
     */
    public void addListeners(@NonNull String[] events, UiEventListener listener)
    {
        if(listener == null)
            return;

        // An empty array changes nothing. The loop below would also make no changes, so this only
        // returns early.
        if( events.length == 0 )
            return;

        // Names repeated within the array are harmless: the second pass finds the listener already
        // in the list and skips it.
        for( String event : events )
		{
			//try to find the listener list for the given event
			List<UiEventListener> eventListenerList = listeners.get(event);

			//if there are no listeners for the given event, create a new list
			if(eventListenerList == null)
			{
				eventListenerList = new CopyOnWriteArrayList<>();
				// Same create-then-store step as in addListener, so a name's first registration
				// creates its list.
				listeners.put(event, eventListenerList);
			}

			//if the new listener is not in the list yet, add it
			if(!eventListenerList.contains(listener))
				eventListenerList.add(listener);
		}



    }

    /**
     * Calls every listener registered under the name, synchronously on the caller's thread, in
     * registration order, and returns only after all of them have run. A null name is dispatched
     * as GENERAL. Data is passed as is, including null.
     */
    public void dispatchEvent(String event, Object data)
    {
        //if no event is given, dispatch it as the general event
        if(event == null)
            event = GENERAL;

        // clearListeners assigns null just before it assigns a new map. This check keeps a
        // dispatch that reads the field in between from throwing.
        if(listeners != null)
        {
            // An unknown name returns null. Dispatch then does nothing and, unlike registration,
            // creates no list.
            List<UiEventListener> eventListenerList = listeners.get(event);

            if (eventListenerList != null) {
                // A copy is walked, so a handler may register or unregister (popup handlers
                // unregister themselves). An exception thrown by a handler leaves the remaining
                // listeners uncalled and reaches the dispatcher.
                for (UiEventListener l : new ArrayList<>(eventListenerList)) {
                    // Receives the name actually used for the lookup, which is GENERAL when the
                    // caller passed null, and the caller's object unchanged. Listeners removed by
                    // an earlier handler during this dispatch are still called, because the copy
                    // was taken before the loop.
                    l.handleUIEvent(event, data);
                }
            }
        }
    }

    /**
     * Drops every registration at once by replacing the map. Lists already copied by a dispatch in
     * progress are unaffected, so their listeners still run for that one dispatch.
     */
    public void clearListeners()
    {
        listeners = null;
        // A fresh empty map, so later registrations start from nothing and no previously
        // registered listener can be reached again.
        listeners = new Hashtable<>();
    }

    /**
     * Removes the listener from each name's list. Lists left empty stay in the map. A null
     * listener matches nothing, because registration never stores null, so the call then does
     * nothing.
     */
    public void removeListenerFromAll(UiEventListener listener)
    {
		// Same null guard as in dispatchEvent, for a call that reads the field between the two
		// assignments in clearListeners.
		if ( listeners == null )
			return;

		// Iterates the live key set of the Hashtable, checking every name ever registered,
		// including names whose lists are already empty.
		for (String key : listeners.keySet())
        {
            List<UiEventListener> lst = listeners.get(key);

            if(lst != null)
            {
                // Registration keeps at most one copy of a listener per list, so a single remove,
                // which deletes the first match, is enough.
                if(lst.contains(listener))
                    lst.remove(listener);
            }
        }
    }

	@Deprecated
    public void removeListener(String event, UiEventListener listener)
    {
        if(listener == null)
            return;

        //if no event is given, remove the listener from the general list
        if(event == null)
            event = GENERAL;

        // Unlike dispatchEvent and removeListenerFromAll, this reads the field without a null
        // check.
        List<UiEventListener> eventListenerList = listeners.get(event);
        if(eventListenerList != null)
        {
            // Removing a listener that was never registered is a no-op, because contains returns
            // false.
            if(eventListenerList.contains(listener))
                eventListenerList.remove(listener);
        }
    }

    /**
     * Counterpart of addListeners. It removes the listener from each named list and leaves other
     * names untouched. As in addListeners, a null element is not mapped to GENERAL and makes
     * Hashtable.get throw, after the names before it have already been processed.
     */
    public void removeListeners(@NonNull String[] events, UiEventListener listener)
    {
        if(listener == null)
            return;

        if( events.length == 0 )
            return;

        for( String event : events )
		{
			// Unknown names return null and are skipped, so passing names the listener never
			// registered for is harmless.
			List<UiEventListener> eventListenerList = listeners.get(event);
			if(eventListenerList != null)
			{
				if(eventListenerList.contains(listener))
					eventListenerList.remove(listener);
			}
		}
    }
}
