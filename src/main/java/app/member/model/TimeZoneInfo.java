package app.member.model;

import android.content.ContentValues;

import app.data.schema.DatabaseSchema.TimeZones;

public class TimeZoneInfo {
    private long timeZoneId;
    private String region;
    private String label;
    private int offsetMinutes;

    /**
     * Gives "±HH:MM" with both parts zero-padded. For example, -330 gives "-05:30", 90 gives
     * "+01:30" and 0 gives "+00:00".
     */
    public String formatOffset() {
        String offset = "";
        if (offsetMinutes != 0) {
            offset += offsetMinutes >= 0 ? "+" : "-";
            int hour = offsetMinutes / 60;
            if (hour < 0) hour *= -1;
            // Java's % keeps the sign of the dividend, so negative offsets need the flip.
            int minute = offsetMinutes % 60;
            if (minute < 0) minute *= -1;
            String hourString = offset + (hour >= 10 ? hour : "0" + hour);
            offset = hourString + ":";
            offset += (minute >= 10 ? minute : "0" + minute);
        } else {
            offset += "+00:00";
        }
        return offset;
    }

    public long localTimeMillis() {
        long version = System.currentTimeMillis();
        // The multiplication is done in int before widening, so it stays exact only for offsets up
        // to about 35,791 minutes. For example, 120 adds 7,200,000 ms.
        version += offsetMinutes * 60 * 1000;
        return version;
    }

    public TimeZoneInfo() {
    }

    /**
     * Gets time zone id.
     *
     * @return the time zone id
     */
    public long getTimeZoneId() {
        return timeZoneId;
    }

    /**
     * Gets region.
     *
     * @return the region
     */
    public String getRegion() {
        return region;
    }

    /**
     * Gets offset minutes.
     *
     * @return the offset minutes
     */
    public int getOffsetMinutes() {
        return offsetMinutes;
    }

    /**
     * Sets time zone id.
     *
     * @param timeZoneId the time zone id
     */
    public void setTimeZoneId(long timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Sets offset minutes.
     *
     * @param offsetMinutes the offset minutes
     */
    public void setOffsetMinutes(int offsetMinutes) {
        this.offsetMinutes = offsetMinutes;
    }

    /**
     * Instantiates a new Time zone info.
     *
     * @param row the row
     */
    public TimeZoneInfo(ContentValues row) {
        // getAsLong and getAsInteger return null for a missing column, and unboxing that into the
        // primitive field throws NullPointerException. label is not read from the row.
        this.timeZoneId = row.getAsLong(TimeZones.TIME_ZONE_ID.name());
        this.offsetMinutes = row.getAsInteger(TimeZones.TIME_ZONE_OFFSET.name());
        this.region = row.getAsString(TimeZones.REGION.name());
    }
}
