/*
 * Collects the string keys and code values used in notification data and shows a notification
 * through NotificationHelper2. Several keys equal names read elsewhere, for example MessageId,
 * FileName and ReceiptTime in FileMessagePayload. sendNotification takes the application context
 * from CTAppExtension, an id derived from the clock and an empty Intent.
 */
package app.notification.sender;

import android.content.Context;
import android.content.Intent;

import com.dravenex.secureline.ui.controller.manager.alert.NotificationHelper2;
import com.dravenex.sl2_bb.CTAppExtension;

public class NotificationSender {
    /**
     * Keys and values here are plain strings; a value read back from a Bundle must be compared
     * with equals, since == compares references.
     */
    public static final String NOTIFICATION_CHANNEL = "notification";

    public static final String TITLE_KEY = "title";
    public static final String BODY_KEY = "body";

    /**
     * Code constants hold digit strings and many share one value: NOTIFICATION_TYPE_1,
     * ACTION_TYPE_1 and PAYLOAD_TYPE_1 are all "1", so a value alone does not tell which group it
     * came from.
     */
    public static final String CHANNEL_CODE_22 = "22";

    public static final String NOTIFICATION_TYPE_KEY = "NotificationType";

    public static final String NOTIFICATION_TYPE_1 = "1";
    public static final String NOTIFICATION_TYPE_2 = "2";
    public static final String NOTIFICATION_TYPE_3 = "3";
    public static final String NOTIFICATION_TYPE_4 = "4";

    public static final String CHANNEL_CODE_34 = "34";

    public static final String NOTIFICATION_VALUE_KEY = "NotificationValue";

    public static final String NOTIFICATION_VALUE_1 = "1";
    public static final String NOTIFICATION_VALUE_2 = "2";
    public static final String NOTIFICATION_VALUE_4 = "4";
    public static final String NOTIFICATION_VALUE_5 = "5";
    public static final String NOTIFICATION_VALUE_6 = "6";
    public static final String NOTIFICATION_VALUE_8 = "8";

    public static final String ACTION_TYPE_1 = "1";
    public static final String ACTION_TYPE_2 = "2";
    public static final String ACTION_TYPE_3 = "3";
    public static final String ACTION_TYPE_4 = "4";
    public static final String ACTION_TYPE_5 = "5";
    public static final String ACTION_TYPE_6 = "6";
    public static final String ACTION_TYPE_7 = "7";

    public static final String PAYLOAD_TYPE_1 = "1";
    public static final String PAYLOAD_TYPE_2 = "2";

    /**
     * The only int constant in the class; every other constant is a String.
     */
    public static final int DEFAULT_TYPE_INT = 1;

    public static final String PAYLOAD_TYPE_3 = "3";

    /**
     * PascalCase keys such as ChatState and ConversationId follow the same naming as the entries
     * FileMessagePayload reads from its Bundle.
     */
    public static final String CHAT_STATE_KEY = "ChatState";

    /**
     * CONVERSATION_ID_NAME further down holds the same ConversationId string, so either constant
     * reaches the same Bundle entry.
     */
    public static final String CONVERSATION_ID_KEY = "ConversationId";

    /**
     * The lowercase names priority, time_to_live, collapse_key, delay_while_idle and data match
     * field names of the legacy Firebase Cloud Messaging HTTP format, where priority takes normal
     * or high, the strings held by PRIORITY_NORMAL and PRIORITY_HIGH.
     */
    public static final String PRIORITY_KEY = "priority";
    public static final String PRIORITY_CODE_4 = "4";
    public static final String PRIORITY_CODE_0 = "0";

    public static final String PRESENCE_STATUS_KEY = "PresenceStatus";

    public static final String PRIORITY_NORMAL = "normal";
    public static final String PRIORITY_CODE_5 = "5";
    public static final String PRIORITY_CODE_1 = "1";

    public static final String STATE_CODE_0 = "0";

    public static final String PRIORITY_HIGH = "high";
    public static final String STATE_CODE_2 = "2";

    public static final String PRESENCE_CODE_2 = "2";
    public static final String PRESENCE_CODE_1 = "1";

    public static final String DELAY_WHILE_IDLE_KEY = "delay_while_idle";
    public static final String DELAY_CODE_3 = "3";

    public static final String DELAY_MODE_3 = "3";
    public static final String DELAY_MODE_2 = "2";

    public static final String TIME_TO_LIVE_KEY = "time_to_live";
    public static final String TTL_CODE_4 = "4";

    public static final String TTL_MODE_4 = "4";

    public static final String THUMBNAIL_KEY = "Thumbnail";

    public static final String DATA_KEY = "data";
    public static final String DATA_CODE_5 = "5";

    public static final String DATA_MODE_5 = "5";
    /**
     * STATUS_NAME below equals this key, so both constants address one entry.
     */
    public static final String STATUS_KEY = "Status";

    public static final String COLLAPSE_KEY_NAME = "collapse_key";
    public static final String COLLAPSE_CODE_6 = "6";

    public static final String COLLAPSE_MODE_6 = "6";
    public static final String IS_BLOCKED_KEY = "IsBlocked";

    /**
     * ActionModuleType, ActionType, DomainId, OrganizationId, MemberId, RelatedMemberId and
     * RelatedEntityId are the capitalised names of NotificationPayload fields.
     */
    public static final String ACTION_MODULE_TYPE_KEY = "ActionModuleType";
    public static final String ACTION_MODULE_CODE_7 = "7";

    public static final String ADDED_PARTICIPANT_IDS_KEY = "AddedParticipantIds";

    public static final String IS_HIDDEN_KEY = "IsHidden";
    public static final String DEFAULT_STRING_ZERO = "0";

    public static final String ACTION_CODE_11 = "11";
    public static final String REMOVED_PARTICIPANT_IDS_KEY = "RemovedParticipantIds";

    public static final String ACTION_CODE_4 = "4";
    public static final String ACTION_CODE_3 = "3";
    public static final String ADDED_CONTACT_IDS_KEY = "AddedContactIds";

    public static final String ACTION_CODE_5 = "5";
    public static final String ACTION_MODE_4 = "4";
    public static final String REMOVED_CONTACT_IDS_KEY = "RemovedContactIds";

    public static final String ACTION_CODE_6 = "6";
    public static final String ACTION_MODE_5 = "5";
    public static final String DOMAIN_ID_KEY = "DomainId";

    public static final String ACTION_CODE_7 = "7";
    public static final String MBN_STATUS_KEY = "MbnStatus";
    public static final String ORGANIZATION_ID_KEY = "OrganizationId";

    public static final String ACTION_CODE_8 = "8";
    public static final String ORG_CODE_1 = "1";
    public static final String MEMBER_ID_KEY = "MemberId";

    public static final String ACTION_CODE_9 = "9";
    public static final String ORG_CODE_2 = "2";
    public static final String RELATED_MEMBER_ID_KEY = "RelatedMemberId";

    public static final String ACTION_CODE_10 = "10";
    public static final String ORG_CODE_3 = "3";
    public static final String RELATED_ENTITY_ID_KEY = "RelatedEntityId";

    public static final String ACTION_CODE_13 = "13";
    public static final String ORG_CODE_4 = "4";
    public static final String CONVERSATION_ID_NAME = "ConversationId";

    public static final String ACTION_CODE_15 = "15";
    public static final String ORG_CODE_5 = "5";
    /**
     * MESSAGE_ID_NAME holds the same MessageId string; changing one constant without the other
     * leaves them naming different entries.
     */
    public static final String MESSAGE_ID_KEY = "MessageId";

    public static final String ACTION_CODE_16 = "16";
    public static final String FILE_CODE_1 = "1";
    public static final String FILE_ID_KEY = "FileId";

    public static final String ACTION_CODE_17 = "17";
    public static final String FILE_CODE_2 = "2";
    /**
     * channel_id and caller_id use snake case, unlike the PascalCase keys around them, so lookups
     * must match that spelling exactly.
     */
    public static final String CHANNEL_ID_KEY = "channel_id";

    public static final String ACTION_CODE_18 = "18";
    public static final String FILE_CODE_3 = "3";
    public static final String CALLER_ID_KEY = "caller_id";

    public static final String ACTION_CODE_19 = "19";
    public static final String FILE_CODE_4 = "4";
    public static final String TRACKING_ID_KEY = "TrackingId";
    public static final String ACTION_TYPE_KEY = "ActionType";
    public static final String FILE_CODE_5 = "5";
    public static final String GUID_KEY = "Guid";

    public static final String MESSAGE_TYPE_CODE_6 = "6";
    public static final String MESSAGE_CODE_6 = "6";
    /**
     * MESSAGE_TYPE_NAME holds the same MessageType string.
     */
    public static final String MESSAGE_TYPE_KEY = "MessageType";
    public static final String MESSAGE_CODE_5 = "5";
    public static final String MESSAGE_CODE_7 = "7";
    public static final String MESSAGE_CODE_0 = "0";

    public static final String CHANNEL_CODE_1 = "1";

    public static final String CHANNEL_MODE_1 = "1";

    public static final String CHANNEL_CODE_2 = "2";

    public static final String CHANNEL_MODE_2 = "2";

    public static final String CHANNEL_CODE_3 = "3";

    public static final String CHANNEL_MODE_3 = "3";

    public static final String CHANNEL_CODE_4 = "4";

    public static final String CHANNEL_MODE_4 = "4";

    public static final String CHANNEL_CODE_5 = "5";
    public static final String CHANNEL_MODE_5 = "5";
    public static final String CLIENT_CODE_2 = "2";
    public static final String CLIENT_TYPE_KEY = "ClientType";
    public static final String CLIENT_CODE_3 = "3";

    public static final String CLIENT_CODE_0 = "0";

    public static final String DEVICE_CODE_2 = "2";

    public static final String DEVICE_CODE_1 = "1";

    public static final String DEVICE_CODE_4 = "4";
    public static final String DELETED_TIME_KEY = "DeletedTime";
    public static final String MESSAGE_CODE_10 = "10";
    public static final String UPDATED_TIME_KEY = "UpdatedTime";
    public static final String SENT_CODE_2 = "2";
    public static final String SENT_TIME_KEY = "SentTime";
    public static final String SUBJECT_CODE_9 = "9";
    public static final String SUBJECT_KEY = "Subject";

    public static final String TO_BE_CODE_1 = "1";

    public static final String TO_BE_KEY = "ToBe";
    public static final String STATUS_CODE_2 = "2";

    public static final String STATUS_NAME = "Status";
    public static final String CLOSED_CODE_3 = "3";
    public static final String CLOSED_VALUE = "Closed";

    public static final String STATUS_CODE_4 = "4";
    public static final String OPENED_VALUE = "Opened";

    public static final String STATUS_CODE_5 = "5";
    public static final String URGENT_VALUE = "Urgent";
    public static final String DEVICE_STATUS_KEY = "DeviceStatus";
    /**
     * Differs from BODY_KEY only in case, and Bundle keys are case-sensitive, so the two address
     * separate entries.
     */
    public static final String BODY_NAME = "Body";

    public static final String FILE_CODE_0 = "0";

    /**
     * FileName, FileType, ContentLength, ContentType, MessageId, ReceiptTime and MessageType equal
     * the literal keys FileMessagePayload.readFromBundle uses; it does not refer to these
     * constants, so a change here does not reach it.
     */
    public static final String FILE_NAME_KEY = "FileName";

    public static final String FILE_TYPE_CODE_1 = "1";

    public static final String FILE_TYPE_KEY = "FileType";

    public static final String IMAGE_CODE_2 = "2";

    public static final String IMAGE_VALUE = "Image";

    public static final String CONTENT_CODE_3 = "3";

    public static final String CONTENT_LENGTH_KEY = "ContentLength";

    public static final String CONTENT_CODE_4 = "4";

    public static final String CONTENT_TYPE_KEY = "ContentType";

    public static final String MESSAGE_ID_CODE_5 = "5";

    public static final String MESSAGE_ID_NAME = "MessageId";

    public static final String RECEIPT_CODE_7 = "7";

    public static final String RECEIPT_TIME_KEY = "ReceiptTime";

    public static final String MESSAGE_TYPE_CODE_8 = "8";

    public static final String MESSAGE_TYPE_NAME = "MessageType";

    /**
     * Shows a notification with the given title and message through
     * NotificationHelper2.showFcmNotification, passing the application context from
     * CTAppExtension, a clock-based id and a new empty Intent.
     */
    public static void sendNotification(String title, String message, boolean isHighPriority) {
        Context context = CTAppExtension.getAppContext();
        NotificationHelper2.showFcmNotification(context, title, message, getNotificationId(), new Intent());
    }

    /**
     * The int cast keeps the low 32 bits of the millisecond clock: 4294967301 ms yields 5 and
     * 3000000000 ms yields -1294967296, so ids wrap and can be negative, and two calls in the same
     * millisecond get the same id.
     */
    private static int getNotificationId() {
        return (int) System.currentTimeMillis();
    }
}
