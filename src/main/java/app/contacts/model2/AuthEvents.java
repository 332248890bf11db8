/*
 * Names authentication and push-token events as fixed strings; the values mix spaces and an
 * underscore, so callers must match them exactly.
 */
package app.contacts.model2;

public class AuthEvents {

    public static final String loginEvent = "LOGIN";
    public static final String loginFailureEvent = "LOGIN FAILURE";
    public static final String logoutEvent = "LOGOUT";

    public static final String pushTokenRegistrationEvent = "PUSH TOKEN REGISTRATION";
    public static final String pushTokenUpdateEvent = "PUSH TOKEN UPDATE";
    public static final String pushTokenUpdateFailedEvent = "PUSH TOKEN UPDATE_FAILED";
}
