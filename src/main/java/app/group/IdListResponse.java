/*
 * Carries a total count and a list of Long ids. toJson returns only the base JSON, so neither the
 * total nor the ids appear in it.
 */
package app.group;

import androidx.annotation.Nullable;

import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

import java.util.ArrayList;

import org.json.JSONObject;

public class IdListResponse extends BaseResponse implements JsonConvertible {

    private long total;
    /**
     * Null until setIds is called; there is no empty-list default, so callers of getIds must
     * handle null.
     */
    private ArrayList<Long> ids;

    public ArrayList<Long> getIds() {
        return ids;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setIds(ArrayList<Long> ids) {
        this.ids = ids;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        try {
            // Any exception from the base serialization is logged and gives null.
            return super.toJson();
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    public long getTotal() {
        return total;
    }
}
