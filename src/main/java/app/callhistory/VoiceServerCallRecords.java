/*
 * Adds call-history content to the common BaseResponse fields: a CallRecordPage held in jalraRex
 * and a ListFilter held in metadata. toJson takes the JSON produced by the base class and adds the
 * page to that same object.
 */
package app.callhistory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;
import app.search.filter.ListFilter;

import org.json.JSONObject;

public class VoiceServerCallRecords extends BaseResponse implements JsonConvertible
{
    private ListFilter         metadata;
    /**
     * Starts as an empty CallRecordPage, so getJalraRex has a page to return before setJalraRex is
     * ever called.
     */
    @NonNull
    private CallRecordPage jalraRex = new CallRecordPage();

    @NonNull
    public CallRecordPage getJalraRex()
    {
        return jalraRex;
    }

    public void setMetadata(ListFilter metadata)
    {
        this.metadata = metadata;
    }

    public void setJalraRex(@NonNull CallRecordPage jalraRex)
    {
        this.jalraRex = jalraRex;
    }

    /**
     * jalraRex is written under VoiceServerJalraRex; metadata is not serialized. Any
     * exception is logged and yields null.
     */
    @Override
    @Nullable
    public JSONObject toJson()
    {
        // super.toJson runs first so the shared base keys are already in the object. The page is
        // then nested into that same object instead of a new one.
        try
        {
            // get common members
            final JSONObject baseInstance = super.toJson();

            // add object members
            putSerializable("VoiceServerJalraRex", jalraRex, baseInstance);

            return baseInstance;
        }
        catch (final Exception ex)
        {
            logError(ex);
            return null;
        }
    }

    public ListFilter getMetadata()
    {
        return metadata;
    }
}
