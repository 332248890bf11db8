/*
 * Response model for a list of standard contacts. It holds the request metadata and a page of
 * contacts, and setContactsData stamps the request's member id onto that page and on through it to
 * its contacts. Only the page is serialized, under "StandardContacts".
 */
package app.contacts.model;

import androidx.annotation.Nullable;

import app.chat.request.ListStandardContactsRequest;
import app.member.model.BaseResponse;
import app.member.model.JsonConvertible;

import org.json.JSONObject;

public class StandardContactsModel extends BaseResponse implements JsonConvertible {

    ListStandardContactsRequest contactsData;

    private PagedList contacts =new PagedList();

    public PagedList getContacts() {
        return contacts;
    }

    /**
     * Reads the member id from contactsData, so setContactsData must have been called first.
     */
    public long getDataVersion() {
        return contactsData.getMemberId();
    }

    public void setContacts(PagedList contacts) {
        this.contacts = contacts;
    }

    /**
     * The page must already hold its contacts at this point, because setId stamps only the items
     * present. A page supplied later through setContacts is not stamped.
     */
    public void setContactsData(ListStandardContactsRequest contactsData) {
        this.contactsData = contactsData;
        this.contacts.setId(contactsData.getMemberId());
    }

    @Nullable
    @Override
    public JSONObject toJson() {

        try {
            JSONObject result = super.toJson();

            putSerializable("StandardContacts", contacts, result);

            return result;
        } catch (Exception e) {
            logError(e);
        }
        return null;
    }

    public ListStandardContactsRequest getContactsData() {
        return contactsData;
    }
}
