/*
 * Holds automatic-reply settings: an on/off flag, an optional start and end time, and two response
 * texts, and turns them into a JSONObject. Each time is kept twice: as the text it was set from,
 * and as a Long parsed from that text by the string setters. The Long setters change only the
 * Long. Date and time-of-day views are derived from the Long values each time they are asked for,
 * while the JSON output carries the text forms.
 */
package app.contacts.model2;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.cache.util.CacheUtils;
import app.chat.member.model.CalendarDate;
import app.chat.member.model.TimeOfDay;
import app.log.Logger;
import app.member.model.JsonConvertible;

import java.text.ParseException;

import org.json.JSONObject;

/**
 * Class that holds information about the "Automatic Reply"
 * settings.
 */
public class AutoReply implements JsonConvertible
{
    private boolean enabled;

    /**
     * Empty text is never stored here, because setStartTimeString turns null or empty input into
     * null for both this field and startTime.
     */
    @Nullable
    private String startTimeString;
    @Nullable
    private String endTimeString;

    // internally represented as Unix Timestamp
    @Nullable
    private Long startTime;
    // internally represented as Unix Timestamp
    @Nullable
    private Long endTime;

    @Nullable
    private String insideOrganizationResponse;
    @Nullable
    private String outsideOrganizationResponse;

    /**
     * Builds one JSONObject from all five settings. If any put fails, the error is logged and null
     * is returned, so callers get either every key or nothing. Start and end are written as the
     * strings last given to the string setters, not as the parsed Long values.
     */
    @Override
    @Nullable
    public JSONObject toJson()
    {
        final JSONObject result = new JSONObject();

        try
        {
            putValue("Enabled", this.enabled, result);
            putValue("StartTime", this.startTimeString, result);
            putValue("EndTime", this.endTimeString, result);
            putString("InsideOrganizationResponse", this.insideOrganizationResponse, result);
            putString("OutsideOrganizationResponse", this.outsideOrganizationResponse, result);
        }
        catch (final Exception ex)
        {
            logError(ex);
            return null;
        }

        return result;
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }

    /**
     * True when at least one time string is non-null and non-empty, so a start with no end still
     * counts. It reads the strings, not the parsed Longs, so a string that failed to parse still
     * reports a schedule.
     */
    public boolean hasSchedule()
    {
        return (this.startTimeString != null && !this.startTimeString.isEmpty()) ||
            (this.endTimeString != null && !this.endTimeString.isEmpty());
    }

    @Nullable
    public Long getEndTime()
    {
        return this.endTime;
    }

    /**
     * Derived from endTime on each call, and null whenever endTime is null, including after an
     * empty or unparsable end string.
     */
    @Nullable
    public CalendarDate getEndDateValue()
    {
        return null == this.endTime ? null : CalendarDate.fromMillis(this.endTime);
    }

    @Nullable
    public String getEndTimeString()
    {
        return this.endTimeString;
    }

    @Nullable
    public TimeOfDay getEndTimeValue()
    {
        return null == this.endTime ? null : TimeOfDay.fromMillis(this.endTime);
    }

    @Nullable
    public String getInsideOrganizationResponse()
    {
        return this.insideOrganizationResponse;
    }

    @Nullable
    public String getOutsideOrganizationResponse()
    {
        return this.outsideOrganizationResponse;
    }

    @Nullable
    public Long getStartTime()
    {
        return this.startTime;
    }

    @Nullable
    public CalendarDate getStartDateValue()
    {
        return null == this.startTime ? null : CalendarDate.fromMillis(this.startTime);
    }

    @Nullable
    public String getStartTimeString()
    {
        return this.startTimeString;
    }

    @Nullable
    public TimeOfDay getStartTimeValue()
    {
        return null == this.startTime ? null : TimeOfDay.fromMillis(this.startTime);
    }

    public void setEnabled(final boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * Sets only the parsed value; endTimeString, which toJson and hasSchedule read, is left as it
     * was.
     */
    public void setEndTime(@Nullable final Long endTime)
    {
        this.endTime = endTime;
    }

    /**
     * Keeps the text and its parsed value together. Null or empty input clears both, and text that
     * parses sets both. Text that fails to parse is logged and kept, while endTime becomes null.
     */
    public void setEndTimeString(@Nullable final String endTimeString)
    {
        if (TextUtils.isEmpty(endTimeString))
        {
            this.endTimeString = null;
            this.endTime = null;
            return;
        }

        this.endTimeString = endTimeString;
        try
        {
            this.endTime = CacheUtils.parseTimestampAuto(endTimeString);
        }
        catch (final ParseException e)
        {
            Logger.errorWithException(AutoReply.class.getSimpleName(), "Error setEndTimeString", e);
            this.endTime = null;
        }
    }

    public void setInsideOrganizationResponse(@Nullable final String insideOrganizationResponse)
    {
        this.insideOrganizationResponse = insideOrganizationResponse;
    }

    public void setOutsideOrganizationResponse(@Nullable final String outsideOrganizationResponse)
    {
        this.outsideOrganizationResponse = outsideOrganizationResponse;
    }

    public void setStartTime(@Nullable final Long startTime)
    {
        this.startTime = startTime;
    }

    /**
     * Same rules as setEndTimeString, applied to the start pair.
     */
    public void setStartTimeString(@Nullable final String startTimeString)
    {
        if (TextUtils.isEmpty(startTimeString))
        {
            this.startTimeString = null;
            this.startTime = null;
            return;
        }

        this.startTimeString = startTimeString;
        try
        {
            this.startTime = CacheUtils.parseTimestampAuto(startTimeString);
        }
        catch (final ParseException e)
        {
            Logger.errorWithException(AutoReply.class.getSimpleName(), "Error setStartTimeString", e);
            this.startTime = null;
        }
    }
    
    @Override
    public String toString()
    {
        return "AutomaticReplyBean{" +
            "isEnabled=" + this.enabled +
            ", startTimeString='" + this.startTimeString + '\'' +
            ", endTimeString='" + this.endTimeString + '\'' +
            ", startTime=" + this.startTime +
            ", endTime=" + this.endTime +
            ", insideOrganizationResponse='" + this.insideOrganizationResponse + '\'' +
            ", outsideOrganizationResponse='" + this.outsideOrganizationResponse + '\'' +
            '}';
    }
}
