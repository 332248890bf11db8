package app.member.model;

import androidx.annotation.Nullable;

import app.chat.request.UpdateMemberAutomaticRepliesRequest;

import org.json.JSONObject;

/**
 * {@link BaseResponse} holding an {@link UpdateMemberAutomaticRepliesRequest} account,
 * {@link JsonConvertible} to {@link JSONObject}.
 */
public class UserAccount extends BaseResponse implements JsonConvertible {
    /**
     * The account is kept for callers only. toJson never writes it.
     */
    private UpdateMemberAutomaticRepliesRequest account;

    /**
     * Sets account.
     *
     * @param account the account
     */
    public void setAccount(UpdateMemberAutomaticRepliesRequest account) {
        this.account = account;
    }

    @Nullable
    @Override
    public JSONObject toJson() {
        try {
            // Serializes only the base response fields. On failure it logs and returns null.
            return super.toJson();
        } catch (Exception exception) {
            logError(exception);
        }
        return null;
    }

    /**
     * Gets account.
     *
     * @return the account
     */
    public UpdateMemberAutomaticRepliesRequest getAccount() {
        return account;
    }
    public UserAccount() {
        super();
    }

    /**
     * Instantiates a new User account.
     *
     * @param hasErrors    the has errors
     * @param errorCode    the error code
     * @param logMessage   the log message
     * @param errorMessage the error message
     */
    public UserAccount(boolean hasErrors, String errorCode, String logMessage, String errorMessage) {
        super(hasErrors, errorCode, logMessage, errorMessage);
    }
}
