/*
 * Carries the result of a standard-contact sync: the accepted contacts, the contacts listed as
 * duplicate or invalid, and a ContactSyncRequest summary. toJson appends the three lists to the
 * base status fields under StandardContacts, InvalidStandardContacts and
 * DuplicateStandardContacts. The summary is not written.
 */
package app.member.model;

import androidx.annotation.Nullable;

import app.chat.request.ContactSyncRequest;
import app.contacts.model3.ContactInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class StandardContactsResponse extends BaseResponse implements JsonConvertible {

    private ContactSyncRequest summary;
    /**
     * Only standardContacts starts as a list. invalidContacts is created by the four-argument
     * constructor, and duplicateContacts stays null until setDuplicateContacts runs.
     */
    private ArrayList<ContactInfo> duplicateContacts;
    private ArrayList<ContactInfo> invalidContacts;
    private ArrayList<ContactInfo> standardContacts = new ArrayList<>();

    @Nullable
    public ContactSyncRequest getSummary() {
        return summary;
    }

    /**
     * Throws while the summary is still null, a state that getSummary allows.
     */
    public long getSummaryTotal() {
        return summary.getMemberId();
    }

    public ArrayList<ContactInfo> getDuplicateContacts() {
        return duplicateContacts;
    }

    public ArrayList<ContactInfo> getInvalidContacts() {
        return invalidContacts;
    }

    public ArrayList<ContactInfo> getStandardContacts() {
        return standardContacts;
    }

    public void setSummary(ContactSyncRequest summary) {
        this.summary = summary;
    }

    public void setDuplicateContacts(ArrayList<ContactInfo> duplicateContacts) {
        this.duplicateContacts = duplicateContacts;
    }

    public void setInvalidContacts(ArrayList<ContactInfo> invalidContacts) {
        this.invalidContacts = invalidContacts;
    }

    public void setStandardContacts(ArrayList<ContactInfo> standardContacts) {
        this.standardContacts = standardContacts;
    }

    public StandardContactsResponse(boolean success, String timeStamp, String errorCode, String errorMessage) {
        super(success, timeStamp, errorCode, errorMessage);
        invalidContacts = new ArrayList<>();
    }

    public StandardContactsResponse() {}

    @Override
    @Nullable
    public JSONObject toJson() {
        try {
            JSONObject json = super.toJson();
            putSerializableList("StandardContacts", standardContacts, json);
            putSerializableList("InvalidStandardContacts", invalidContacts, json);
            putSerializableList("DuplicateStandardContacts", duplicateContacts, json);
            return json;
        } catch (Exception e) {
            logError(e);
        }
        return null;
    }

    /**
     * Appends to whatever list is current, including one passed to setStandardContacts, so that
     * list must not be null.
     */
    public void addStandardContact(ContactInfo newContact) {
        standardContacts.add(newContact);
    }
}
