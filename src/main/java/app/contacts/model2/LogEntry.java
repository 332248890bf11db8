/*
 * Holds one stored log record read from a ContentValues row of the Logs table. The constructor
 * also derives two display strings from the creation time, one through formatGmtIso and one
 * through formatLocalIso, and turns the stored level and section integers back into enum constants
 * by position. toString joins these into a single line.
 */
package app.contacts.model2;

import android.content.ContentValues;

import androidx.annotation.Nullable;

import app.cache.util.CacheUtils;
import app.data.schema.DatabaseSchema;

public class LogEntry {

    private long id;
    private long createdTime;
    private String date;
    private String time;
    private LogLevel2 level;
    private LogSection section;
    private String tag;
    private String log;

    /**
     * The date and time strings are computed only here, so a later setCreatedTime does not refresh
     * them; setTime changes the local one directly.
     */
    public LogEntry(final ContentValues values) {
        id = values.getAsLong(DatabaseSchema.Logs._id.name());
        createdTime = values.getAsLong(DatabaseSchema.Logs.CREATED_TIME.name());
        date = CacheUtils.formatGmtIso(createdTime);
        time = CacheUtils.formatLocalIso(createdTime);
        // Level is stored as a position in LogLevel2's declaration order, e.g. 2 gives WARNING; an
        // index of 4 or more leaves level null.
        final int levelIdx = values.getAsInteger(DatabaseSchema.Logs.LEVEL.name());
        final LogLevel2[] values1 = LogLevel2.values();
        if (levelIdx < values1.length) {
            level = values1[levelIdx];
        }
        // fromIndex returns null for out-of-range indexes, so section may be null, as getSection's
        // annotation states.
        section = LogSection.fromIndex(values.getAsInteger(DatabaseSchema.Logs.SECTION.name()));

        tag = values.getAsString(DatabaseSchema.Logs.TAG.name());
        log = values.getAsString(DatabaseSchema.Logs.LOG.name());
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public long getId() {
        return id;
    }

    public LogLevel2 getLevel() {
        return level;
    }

    public String getLog() {
        return log;
    }

    @Nullable
    public LogSection getSection() {
        return section;
    }

    public String getTag() {
        return tag;
    }

    public void setCreatedTime(final long createdTime) {
        this.createdTime = createdTime;
    }

    public void setTime(final String time) {
        this.time = time;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public void setLevel(final LogLevel2 level) {
        this.level = level;
    }

    public void setLog(final String log) {
        this.log = log;
    }

    public void setSection(final LogSection section) {
        this.section = section;
    }

    public void setTag(final String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        // A null level is printed as null rather than throwing, giving a line such as D(Local: T)
        // - tag - null - text.
        return getDate() + "(Local: " + getTime() + ") - " + getTag() + " - " + (getLevel() == null ? null : getLevel().name()) + " - " + getLog();
    }
}
