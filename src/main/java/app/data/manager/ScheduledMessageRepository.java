/*
 * Provides login-gated access to scheduled messages and their recipients stored through
 * ScheduledMessageDao. The DAO returns one row per message-recipient combination, and a grouping
 * step folds these rows into ScheduledMessage objects, each holding a list of
 * ScheduledMessageRecipient. The fetch* variants run the getter or status update on
 * BackgroundExecutor and deliver the result on the main thread, or deliver null at once when
 * logged out.
 */
package app.data.manager;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.calllog.data.ScheduledMessageDao;
import app.common.util.AppPreferences;
import app.data.model.schedule.ScheduledMessage;
import app.data.model.schedule.ScheduledMessage.ScheduledMessageStatus;
import app.data.model.schedule.ScheduledMessageRecipient;
import app.data.schema.DatabaseSchema;
import app.scheduling.ScheduledMessageReceipt;

import com.dravenex.sl2_bb.CTAppExtension;

import java.util.ArrayList;
import java.util.List;

public class ScheduledMessageRepository {
    private ScheduledMessageRepository() {
    }

    // Groups joined rows into scheduled messages, each with its recipients
    private List<ScheduledMessage> groupScheduledMessages(List<ContentValues> contentValuesList) {
        if (contentValuesList == null)
            return null;

        List<ScheduledMessage> scheduledMessages = new ArrayList<>();
        // Starts at -1 so that the first row opens a new message, unless that row's id is also -1.
        long lastSMID = -1;
        ScheduledMessage lastSM = null;
        for (ContentValues contentValues : contentValuesList) {
            if (lastSMID != contentValues.getAsLong(DatabaseSchema.ScheduledMessages.SCHEDULED_MESSAGE_ID.name())) {
                lastSM = new ScheduledMessage(contentValues);
                lastSM.setRecipients(new ArrayList<>());
                scheduledMessages.add(lastSM);
                lastSMID = lastSM.getId();
            }

            // A row with a null RECIPIENT_SM_ID still creates its message but adds no recipient,
            // so a message without recipients ends up with an empty list.
            if (contentValues.getAsLong("RECIPIENT_SM_ID") != null && lastSM != null) {
                lastSM.getRecipients().add(new ScheduledMessageRecipient(contentValues));
            }
        }

        return scheduledMessages;
    }

    /**
     * Holds the lazily created instance. It is shared by every caller of getInstance.
     */
    private static ScheduledMessageRepository instance;

    public static ScheduledMessageRepository getInstance() {
        if (instance == null) {
            instance = new ScheduledMessageRepository();
        }
        return instance;
    }

    public boolean saveScheduledMessage(ScheduledMessage scheduledMessage, boolean isNew) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return false;
        }

        return ScheduledMessageDao.getInstance().addOrUpdateScheduledMessage(scheduledMessage, isNew);
    }

    public boolean deleteScheduledMessage(long smId, long senderId) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return false;
        }

        return ScheduledMessageDao.getInstance().deleteScheduledMessageById(smId, senderId);
    }

    @Nullable
    public ScheduledMessage getScheduledMessage(long smId, long senderId) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return null;
        }

        // Passes smId as the id filter and null as the status filter, then returns the first
        // grouped message or null when nothing matches.
        List<ContentValues> contentValuesList = ScheduledMessageDao.getInstance().getScheduledMessages(senderId, smId, null);
        List<ScheduledMessage> scheduledMessageList = groupScheduledMessages(contentValuesList);
        return scheduledMessageList != null && !scheduledMessageList.isEmpty() ? scheduledMessageList.get(0) : null;
    }

    public void fetchScheduledMessage(long smId, long senderId, @NonNull final ResultCallback<ScheduledMessage> callback) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            callback.onResult(null);
            return;
        }

        BackgroundExecutor.getInstance().execute(() -> {
            ScheduledMessage scheduledMessage = getScheduledMessage(smId, senderId);
            BackgroundExecutor.getInstance().runOnMainThread(() -> {
                callback.onResult(scheduledMessage);
            });
        });
    }

    @Nullable
    public List<ScheduledMessage> getScheduledMessages(long senderId, @Nullable ScheduledMessageStatus status) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return null;
        }

        // Passes a null id so all of the sender's scheduled messages are returned, optionally
        // filtered by status. Returns null when logged out.
        List<ContentValues> contentValuesList = ScheduledMessageDao.getInstance().getScheduledMessages(senderId, null, status);
        return groupScheduledMessages(contentValuesList);
    }

    public void fetchScheduledMessages(long senderId, @Nullable ScheduledMessageStatus status, @NonNull final ResultCallback<List<ScheduledMessage>> callback) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            callback.onResult(null);
            return;
        }

        BackgroundExecutor.getInstance().execute(() -> {
            List<ScheduledMessage> scheduledMessage = getScheduledMessages(senderId, status);
            BackgroundExecutor.getInstance().runOnMainThread(() -> {
                callback.onResult(scheduledMessage);
            });
        });
    }

    public boolean updateScheduledRecipient(ScheduledMessageReceipt receipt) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return false;
        }

        return ScheduledMessageDao.getInstance().updateScheduledMessage(receipt);
    }

    public void fetchScheduledStatus(long smId, long senderId, ScheduledMessageStatus toStatus, @NonNull final ResultCallback<Boolean> callback) {
        // When logged out, the callback gets null synchronously. Otherwise it gets the boolean
        // result of setScheduledStatus on the main thread.
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            callback.onResult(null);
            return;
        }

        BackgroundExecutor.getInstance().execute(() -> {
            Boolean result = setScheduledStatus(smId, senderId, toStatus);
            BackgroundExecutor.getInstance().runOnMainThread(() -> {
                callback.onResult(result);
            });
        });
    }

    public boolean setScheduledStatus(long smId, long senderId, ScheduledMessageStatus status) {
        if (!AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
            return false;
        }

        // Stores the status as its enum ordinal, so reordering ScheduledMessageStatus constants
        // changes what stored values mean.
        return ScheduledMessageDao.getInstance().updateScheduledMessageStatus(smId, senderId, status.ordinal());
    }
}
