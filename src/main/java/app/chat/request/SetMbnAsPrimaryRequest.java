/*
 * Asks the server to make a mobile number primary for a member. toJson adds the number id, the
 * primary type as its enum name, and the target member id to the base request JSON. Setters fill
 * each field, setAction supplies the endpoint name, and equals and hashCode cover all four fields
 * plus the base state.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import app.contacts.model2.LogSection;
import app.contacts.model3.ServiceType;
import app.log.Logger;

public class SetMbnAsPrimaryRequest extends BaseRequest
{
    private final static String TAG = SetMbnAsPrimaryRequest.class.getSimpleName();

    /**
     * targetMemberId and mbnId are 0 until set, and 0 is sent as is.
     */
    private long    targetMemberId;
    private long    mbnId;
    /**
     * Defaults to VoiceAndMessaging. It is sent by name, so the default is written as
     * "VoiceAndMessaging".
     */
    private ServiceType primaryType = ServiceType.VoiceAndMessaging;
    /**
     * Defaults to true and takes part in equality and hashing.
     */
    private boolean primary         = true;

    public void setPrimary( boolean primary ) { this.primary = primary; }
    public void setPrimaryType( ServiceType primaryType ) { this.primaryType = primaryType; }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        if ( ! super.equals( o ) ) return false;
        SetMbnAsPrimaryRequest that = (SetMbnAsPrimaryRequest) o;
        return targetMemberId == that.targetMemberId &&
            mbnId == that.mbnId &&
            primary == that.primary &&
            primaryType == that.primaryType;
    }

    @Override
    public int hashCode() {
        return Objects.hash( super.hashCode(), targetMemberId, mbnId, primaryType, primary );
    }

    @Override
    public void setAction( String domainUrl ) {
        action = domainUrl + "SetMbnAsPrimary";
    }

    @Nullable
    @Override
    public JSONObject toJson( boolean mask ) {
        // Every failure is logged as an error, and the method returns null.
        try {
            // Create the base object
            final JSONObject jsonRequest = super.toJson( mask );

            // Add request specific data
            jsonRequest.put( "MbnId", mbnId );
            // name() throws on a null primaryType, and the catch below turns that into a null
            // return.
            jsonRequest.put( "PrimaryType", primaryType.name() );
            jsonRequest.put( "MemberId", targetMemberId );

            return jsonRequest;
        }
        catch ( Exception ex ) {
            Logger.logError( TAG, LogSection.Network, ex.toString() );
        }

        return null;
    }

    public long getMbnId() {
        return mbnId;
    }

    public long getTargetMemberId() {
        return targetMemberId;
    }

    public ServiceType getPrimaryType() {
        return primaryType;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setMbnId( long mbnId ) {
        this.mbnId = mbnId;
    }

    public void setTargetMemberId( long memberId ) {
        this.targetMemberId = memberId;
    }
}
