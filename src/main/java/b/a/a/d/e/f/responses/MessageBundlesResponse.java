/*
 * Server reply holding one page of bundle entries as a PagedMessageResponse, together with the
 * MbnListRequest it answers. setBundle stamps the current page with the request's member id, so
 * setBatch has to come before setBundle or the replacement page lacks that timestamp.
 */
package b.a.a.d.e.f.responses;

import androidx.annotation.Nullable;

import b.a.a.a.a.f.requests.MbnListRequest;
import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

import org.json.JSONObject;

public class MessageBundlesResponse extends BaseResponse implements JsonConvertible
{
    private PagedMessageResponse batch;
    private MbnListRequest bundle;

    public MessageBundlesResponse() {
        this.batch = new PagedMessageResponse();
    }

    public PagedMessageResponse getBatch() {
        return this.batch;
    }

    public MbnListRequest getBundle() {
        return this.bundle;
    }

    public void setBatch(final PagedMessageResponse batch) {
        this.batch = batch;
    }

    /**
     * bundle must be non-null, since getMemberId is called on it at once; the stamp goes into
     * whichever batch is held at that moment.
     */
    public void setBundle(final MbnListRequest bundle) {
        this.bundle = bundle;
        this.batch.setTimestamp(bundle.getMemberId());
    }

    @Override
    @Nullable
    public JSONObject toJson() {
        try {
            final JSONObject object = super.toJson();
            // Only the page is written, under Mbns; the bundle request is not serialized.
            this.putSerializable("Mbns", this.batch, object);
            return object;
        }
        catch (Exception ex) {
            this.logError(ex);
            return null;
        }
    }

    /**
     * Throws NullPointerException if setBundle has not been called yet.
     */
    public long getBundleId() {
        return this.bundle.getMemberId();
    }
}
