/*
 * Wraps an exported standard-contact profile in a server reply and turns it into a ContactInfo.
 */
package app.member.model;

import app.chat.request.UpdateStandardContactProfileRequest;
import app.contacts.model3.ContactInfo;

public class ExportResponse extends BaseResponse {

    private UpdateStandardContactProfileRequest content;

    public ExportResponse() {}

    public ExportResponse(boolean success, String timeStamp, String errorCode, String errorMessage) {
        super(success, timeStamp, errorCode, errorMessage);
    }

    public UpdateStandardContactProfileRequest getContent() {
        return content;
    }

    public void setContent(UpdateStandardContactProfileRequest content) {
        this.content = content;
    }

    /**
     * Requires content to be set. The ContactInfo from toContact gets its id overwritten with the
     * profile's standard contact id.
     */
    public ContactInfo createContactInfo() {
        ContactInfo details = content.toContact();
        details.setId(content.getStandardContactId());
        return details;
    }

}
