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
    private Long memberId;

    /**
     * Never null: it is set in the constructor and replaced only by non-null arguments.
     */
    @NonNull
    private ScheduledMessage config;

    @Nullable
    private ScheduledMessage savedConfig;

    @Nullable
    private CalendarDate eventTracker;

    @Nullable
    private TimeOfDay eventDispatcher;

    private boolean rememberMe;

    //endregion FIELDS

    //region CONSTRUCTORS
    public Session(@Nullable Long userId, boolean autoLogin) {
        // A fresh ScheduledMessage is created first, because the two event fields are read from
        // it.
        this.config = new ScheduledMessage();
        this.memberId = userId;
        this.rememberMe = autoLogin;
        this.eventTracker = config.getScheduledDate();
        this.eventDispatcher = config.getScheduledTimeOfDay();
    }
    //endregion CONSTRUCTORS

    //region GETTERS

    @Nullable
    public ScheduledMessage getSavedConfig() {
        return savedConfig;
    }

    public boolean isRememberMe() {
        return rememberMe;
    }

    @Nullable
    public Long getMemberId() {
        return memberId;
    }

    @Nullable
    public CalendarDate getEventTracker() {
        return eventTracker;
    }

    @NonNull
    public ScheduledMessage getConfig() {
        return config;
    }

    @Nullable
    public TimeOfDay getEventDispatcher() {
        return eventDispatcher;
    }

    //endregion GETTERS

    //region SETTERS

    public void clearSession() {
        // Only memberId and savedConfig are reset. config, rememberMe and both event fields keep
        // their values.
        this.memberId = null;
        this.savedConfig = null;
    }

    /**
     * Writes into the current config object. The event fields are not re-read.
     */
    public void setServerUrl(String serverUrl) {
        this.config.setBody(serverUrl);
    }

    public void setEventTracker(@NonNull CalendarDate eventTracker) {
        this.eventTracker = eventTracker;
    }

    public void clearEventTracker() {
        this.eventTracker = null;
    }

    public void setEventDispatcher(@NonNull TimeOfDay eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }

    public void clearEventDispatcher() {
        this.eventDispatcher = null;
    }

    public void setTestMode(boolean testMode) {
        this.config.setUrgent(testMode);
    }

    /**
     * null is ignored. savedConfig keeps the given object, and the active config is a new
     * ScheduledMessage built from it, so later setters change the new object, not savedConfig.
     */
    public void restoreConfig(@Nullable ScheduledMessage config) {
        if (config != null) {
            this.savedConfig = config;
            this.config = new ScheduledMessage(config);
            this.eventTracker = config.getScheduledDate();
            this.eventDispatcher = config.getScheduledTimeOfDay();
        }
    }

    public void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }

    public void setMemberId(@Nullable Long memberId) {
        this.memberId = memberId;
    }

    /**
     * The given object itself becomes active, so setters here change the caller's instance.
     * savedConfig is left as is.
     */
    public void setConfig(@NonNull ScheduledMessage config) {
        this.config = config;
        this.eventTracker = config.getScheduledDate();
        this.eventDispatcher = config.getScheduledTimeOfDay();
    }

    //endregion SETTERS
}
