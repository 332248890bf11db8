package app.session2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.member.model.CalendarDate;
import app.chat.member.model.TimeOfDay;
import app.data.model.schedule.ScheduledMessage;

/**
 * Stores current active session info
 */
public class Session {

    //region FIELDS
    @Nullable
    private Long scheduledMessageId;

    /**
     * Never null: it is set in the constructor and replaced only by non-null arguments.
     */
    @NonNull
    private ScheduledMessage scheduledMessage;

    @Nullable
    private ScheduledMessage savedMessage;

    @Nullable
    private CalendarDate scheduledDate;

    @Nullable
    private TimeOfDay scheduledTime;

    private boolean cloneRequested;

    //endregion FIELDS

    //region CONSTRUCTORS
    public Session(@Nullable Long scheduledMessageId, boolean cloneRequested) {
        // A fresh ScheduledMessage is created first, because the date and time fields are read from
        // it.
        this.scheduledMessage = new ScheduledMessage();
        this.scheduledMessageId = scheduledMessageId;
        this.cloneRequested = cloneRequested;
        this.scheduledDate = scheduledMessage.getScheduledDate();
        this.scheduledTime = scheduledMessage.getScheduledTimeOfDay();
    }
    //endregion CONSTRUCTORS

    //region GETTERS

    @Nullable
    public ScheduledMessage getSavedMessage() {
        return savedMessage;
    }

    public boolean isCloneRequested() {
        return cloneRequested;
    }

    @Nullable
    public Long getScheduledMessageId() {
        return scheduledMessageId;
    }

    @Nullable
    public CalendarDate getScheduledDate() {
        return scheduledDate;
    }

    @NonNull
    public ScheduledMessage getScheduledMessage() {
        return scheduledMessage;
    }

    @Nullable
    public TimeOfDay getScheduledTime() {
        return scheduledTime;
    }

    //endregion GETTERS

    //region SETTERS

    public void clearSession() {
        // Only scheduledMessageId and savedMessage are reset. scheduledMessage, cloneRequested and
        // the date and time fields keep their values.
        this.scheduledMessageId = null;
        this.savedMessage = null;
    }

    /**
     * Writes into the current scheduledMessage object. The date and time fields are not re-read.
     */
    public void setBody(String body) {
        this.scheduledMessage.setBody(body);
    }

    public void setScheduledDate(@NonNull CalendarDate scheduledDate) {
        this.scheduledDate = scheduledDate;
    }

    public void clearScheduledDate() {
        this.scheduledDate = null;
    }

    public void setScheduledTime(@NonNull TimeOfDay scheduledTime) {
        this.scheduledTime = scheduledTime;
    }

    public void clearScheduledTime() {
        this.scheduledTime = null;
    }

    public void setUrgent(boolean urgent) {
        this.scheduledMessage.setUrgent(urgent);
    }

    /**
     * null is ignored. savedMessage keeps the given object, and the active scheduledMessage is a
     * new ScheduledMessage built from it, so later setters change the new object, not savedMessage.
     */
    public void restoreMessage(@Nullable ScheduledMessage scheduledMessage) {
        if (scheduledMessage != null) {
            this.savedMessage = scheduledMessage;
            this.scheduledMessage = new ScheduledMessage(scheduledMessage);
            this.scheduledDate = scheduledMessage.getScheduledDate();
            this.scheduledTime = scheduledMessage.getScheduledTimeOfDay();
        }
    }

    public void setCloneRequested(boolean cloneRequested) {
        this.cloneRequested = cloneRequested;
    }

    public void setScheduledMessageId(@Nullable Long scheduledMessageId) {
        this.scheduledMessageId = scheduledMessageId;
    }

    /**
     * The given object itself becomes active, so setters here change the caller's instance.
     * savedMessage is left as is.
     */
    public void setScheduledMessage(@NonNull ScheduledMessage scheduledMessage) {
        this.scheduledMessage = scheduledMessage;
        this.scheduledDate = scheduledMessage.getScheduledDate();
        this.scheduledTime = scheduledMessage.getScheduledTimeOfDay();
    }

    //endregion SETTERS
}
