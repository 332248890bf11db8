/*
 * Holds one event log entry read from a ContentValues row: id, type, details, time and two
 * formatted texts of that time. Both texts are made once at construction through CacheUtils, one
 * by formatGmtIso and one by formatLocalIso, and each setter replaces only its own field.
 */
package app.contacts.model2;

import android.content.ContentValues;

import app.cache.util.CacheUtils;
import app.data.schema.DatabaseSchema;

public class ConversationEvent {

    private long eventId;
    private String eventType;
    private String eventDetails;
    private long eventTime;
    private String eventTimeText;
    private String eventDateText;

    public ConversationEvent(ContentValues row) {
        super();
        // The id and time are unboxed into long, so a row missing either key throws
        // NullPointerException.
        eventId = row.getAsLong(DatabaseSchema.EventLogs._id.name());
        eventType = row.getAsString(DatabaseSchema.EventLogs.EVENT_TYPE.name());
        eventDetails = row.getAsString(DatabaseSchema.EventLogs.EVENT_DETAILS.name());
        eventTime = row.getAsLong(DatabaseSchema.EventLogs.EVENT_TIME.name());
        eventTimeText = CacheUtils.formatGmtIso(eventTime);
        eventDateText = CacheUtils.formatLocalIso(eventTime);
    }

    public String getEventDetails() {
        return eventDetails;
    }

    public long getEventTime() {
        return eventTime;
    }

    public String getEventTimeText() {
        return eventTimeText;
    }

    public String getEventDateText() {
        return eventDateText;
    }

    public String getEventType() {
        return eventType;
    }

    public long getId() {
        return eventId;
    }

    public void setEventDetails(String eventDetails) {
        this.eventDetails = eventDetails;
    }

    /**
     * Leaves eventTimeText and eventDateText as they were; set those too when the time changes.
     */
    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setEventTimeText(String eventTimeText) {
        this.eventTimeText = eventTimeText;
    }

    public void setEventDateText(String eventDateText) {
        this.eventDateText = eventDateText;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setId(long id){
        this.eventId = id;
    }
}
