/*
 * Builds the update for a member's automatic replies: an enabled flag, optional start and end
 * times, and messages for inside and outside the organization. Times can be set either as strings
 * or as Long values formatted by CacheUtils.formatGmtIsoMillis. toJson always sends Enabled and
 * both responses. It sends the times only when replies are enabled and the time strings are
 * non-empty.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import app.cache.util.CacheUtils;
import app.contacts.model2.LogSection;
import app.log.Logger;

public class UpdateMemberAutomaticRepliesRequest extends BaseRequest
{
    private final static String TAG = UpdateMemberAutomaticRepliesRequest.class.getSimpleName();

    private boolean  enabled;
    @Nullable private String   startTime;
    @Nullable private String   endTime;
    @Nullable private String   insideResponse;
    @Nullable private String   outsideResponse;

    public void setEndTime( @Nullable String endTime )
        { this.endTime = endTime; }
    /**
     * With both a String and a Long overload, a bare setEndTime(null) is ambiguous, so callers
     * must cast null to pick one.
     */
    public void setEndTime( @Nullable Long time )
        { this.endTime = CacheUtils.formatGmtIsoMillis( time ); }
    public void setInsideResponse( @Nullable String insideResponse )
        { this.insideResponse = insideResponse; }
    public void setOutsideResponse( @Nullable String outsideResponse )
        { this.outsideResponse = outsideResponse; }
    public void setStartTime( @Nullable String startTime )
        { this.startTime = startTime; }
    /**
     * The same ambiguity applies here: a bare null needs a cast to String or Long.
     */
    public void setStartTime( @Nullable Long time )
        { this.startTime = CacheUtils.formatGmtIsoMillis( time ); }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        if ( ! super.equals( o ) ) return false;
        UpdateMemberAutomaticRepliesRequest that = (UpdateMemberAutomaticRepliesRequest) o;
        return enabled == that.enabled &&
            Objects.equals( startTime, that.startTime ) &&
            Objects.equals( endTime, that.endTime ) &&
            Objects.equals( insideResponse, that.insideResponse ) &&
            Objects.equals( outsideResponse, that.outsideResponse );
    }

    @Override
    public int hashCode() {
        return Objects.hash( super.hashCode(), enabled, startTime, endTime, insideResponse, outsideResponse );
    }

    @Override
    public void setAction( String domainUrl ) { this.action = domainUrl + "UpdateMemberAutomaticReplies"; }

    @Nullable
    @Override
    public JSONObject toJson( boolean mask )
    {
        JSONObject jsonRequest = super.toJson( mask );
        try
        {
            jsonRequest.put( "Enabled", enabled );

            // With replies disabled, start and end times are never sent even if set; for example,
            // enabled false with both times set gives only Enabled and the two responses.
            if ( enabled )
            {
                // Null and empty strings are both treated as unset and leave the key out.
                if ( startTime != null && ! startTime.isEmpty() )
                    { jsonRequest.put( "StartTime", startTime ); }
                if ( endTime != null && ! endTime.isEmpty() )
                    { jsonRequest.put( "EndTime", endTime ); }
            }

            // Both responses go through putString with the mask flag on every call, whether they
            // are set or not.
            putString( "InsideOrganizationResponse", insideResponse, jsonRequest, mask );
            putString( "OutsideOrganizationResponse", outsideResponse, jsonRequest, mask );

        }
        catch ( Exception ex ) {
            // A failure while adding fields is logged at debug level, and the method returns null.
            Logger.logDebug( TAG, LogSection.Network, ex.toString() );
            return null;
        }

        return jsonRequest;
    }

    @Nullable
    public String getEndTime() {
        return endTime;
    }

    @Nullable
    public String getInsideResponse() {
        return insideResponse;
    }

    @Nullable
    public String getOutsideResponse() {
        return outsideResponse;
    }

    @Nullable
    public String getStartTime() {
        return startTime;
    }

    public boolean isEnabled() { return enabled; }
    public void setEnabled( boolean enabled ) { this.enabled = enabled; }
}
