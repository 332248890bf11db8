/*
 * Carries a server reply listing contacts as a PagedList, plus a summary whose member id is copied
 * into the list's id. toJson adds only the contact list to the base status fields and leaves the
 * summary out.
 */
package app.member.model;

import androidx.annotation.Nullable;

import app.chat.request.ListContactsRequest;
import app.contacts.model.PagedList;

import org.json.JSONObject;

public class ContactListResponse extends BaseResponse implements JsonConvertible {

    private PagedList contacts = new PagedList();
    ListContactsRequest summary;

    public PagedList getContacts() {
        return contacts;
    }

    /**
     * Throws if no summary has been set.
     */
    public long getSummaryTotal() {
        return summary.getMemberId();
    }

    /**
     * Call this after setContacts when both are used: a list set later does not get this id. A
     * null summary throws.
     */
    public void setSummary(ListContactsRequest summary) {
        this.summary = summary;
        this.contacts.setId(summary.getMemberId());
    }

    public void setContacts(PagedList contacts) {
        this.contacts = contacts;
    }

    public ListContactsRequest getSummary() {
        return summary;
    }

    @Override
    @Nullable
    public JSONObject toJson() {
        try {
            JSONObject json = super.toJson();
            putSerializable("Contacts", contacts, json);
            return json;
        } catch (Exception e) {
            logError(e);
        }
        return null;
    }
}
