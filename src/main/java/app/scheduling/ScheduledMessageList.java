/*
 * Extends BaseResponse with a ListScheduledMessages summary and a ScheduledMessagePage of items.
 * toJson nests only the page, under the key Items, in the base class's JSON, and the summary is
 * not written.
 */
package app.scheduling;

import androidx.annotation.Nullable;

import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;
import app.scheduledmessage.ListScheduledMessages;

import org.json.JSONObject;

public class ScheduledMessageList extends BaseResponse implements JsonConvertible
{
    private ListScheduledMessages    summary;
    /**
     * Unlike the page field in the call-history response, this field starts as null. getItems
     * returns null until setItems is called.
     */
    private ScheduledMessagePage items;

    public ScheduledMessagePage getItems()
    {
        return items;
    }

    public void setSummary(ListScheduledMessages summary)
    {
        this.summary = summary;
    }

    public void setItems(ScheduledMessagePage items)
    {
        this.items = items;
    }

    @Override
    @Nullable
    public JSONObject toJson()
    {
        // The base JSON is built first and the page is added to that same object. Any exception
        // gives null.
        try
        {
            // get common members
            final JSONObject baseInstance = super.toJson();

            // add object members
            putSerializable("Items", items, baseInstance);

            return baseInstance;
        }
        catch (final Exception ex)
        {
            logError(ex);
            return null;
        }
    }

    public ListScheduledMessages getSummary()
    {
        return summary;
    }
}
