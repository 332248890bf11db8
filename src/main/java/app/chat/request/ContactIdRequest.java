package app.chat.request;

/**
 * Get user contact info by the ID of the contact.
 */
public class ContactIdRequest extends GetMyProfileRequest {
    public ContactIdRequest(long param) {
        // The id is assigned after super() so it replaces any member id set by the parent
        // constructor.
        super();
        memberId = param;
    }
}
