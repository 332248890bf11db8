/*
 * Bundles a BaseResponse with an id, a list of item ids, and enabled and verified flags. Every
 * field is set only through setters, so itemIds and response stay null until assigned.
 */
package app.member.model;

import java.util.ArrayList;

public class StatusDetails {

    private BaseResponse response;
    private long id;
    private ArrayList<Long> itemIds;
    private boolean enabled;
    private boolean verified;

    public BaseResponse getResponse() {
        return response;
    }

    public long getId() {
        return id;
    }


    public ArrayList<Long> getItemIds() {
        return itemIds;
    }

    public boolean isEnabled() {
        return enabled;
    }


    public boolean isVerified() {
        return verified;
    }


    public void setResponse(BaseResponse response) {
        this.response = response;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setId(long id) {
        this.id = id;
    }


    public void setVerified(boolean verified) {
        this.verified = verified;
    }



    /**
     * Stores the caller's list reference, so later changes to that list show through getItemIds.
     */
    public void setItemIds(ArrayList<Long> itemIds) {
        this.itemIds = itemIds;
    }
}
