/*
 * Server reply for a single bundle that holds the MbnInfo2 record and the MbnDetailsRequest that
 * asked for it; only the record is serialized, under Mbn.
 */
package b.a.a.d.e.f.responses;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import b.a.a.a.a.f.requests.MbnDetailsRequest;
import app.contacts.model3.MbnInfo2;
import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

import org.json.JSONObject;

public class MessageResponse extends BaseResponse implements JsonConvertible
{
    private MbnInfo2 messageBundle;
    @NonNull
    private MbnDetailsRequest messageContent;

    @NonNull
    public MbnDetailsRequest getMessageContent() {
        return this.messageContent;
    }

    public void setMessageBundle(final MbnInfo2 value) {
        this.messageBundle = value;
    }

    public void setMessageContent(@NonNull final MbnDetailsRequest messageContent) {
        this.messageContent = messageContent;
    }

    /**
     * messageContent is not written; an exception is logged and gives null instead of a partial
     * object.
     */
    @Override
    @Nullable
    public JSONObject toJson() {
        try {
            final JSONObject object = super.toJson();
            this.putSerializable("Mbn", this.messageBundle, object);
            return object;
        }
        catch (Exception ex) {
            this.logError(ex);
            return null;
        }
    }

    public MbnInfo2 getMessageBundle() {
        return this.messageBundle;
    }
}
