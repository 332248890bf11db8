/*
 * Holds the credentials for an authentication call and turns them into the request action and JSON
 * body. It has two modes. After setMemberAuthentication, the body carries only the member token
 * and member id. Otherwise it carries the user name, the GD auth token, a verification token and
 * the inherited app state, device id and member id. In V4 mode, the default, toJson sends
 * verificationTokenV4, which only updateVerificationHash fills. So the token, email, domain and GD
 * token must be set and that method called before serializing. setUseV4 must come before
 * setAction, because the action suffix is chosen when setAction runs.
 */
package app.chat.request;

import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.cache.util.CacheUtils;
import app.contacts.model2.LogSection;
import app.log.Logger;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;

public class AuthenticateRequest extends BaseRequest {
    private String gdAuthToken;
    /**
     * Turned on only by setMemberAuthentication; nothing in this class turns it back off.
     */
    private boolean useMemberAuthentication = false;
    private String email;
    private String verificationToken;
    /**
     * Kept from the last setAction call so that getUrlPrefix can return it.
     */
    private String urlPrefix;
    private String domainUrl;
    /**
     * Derived by updateVerificationHash and null until that method runs.
     */
    private String verificationTokenV4;
    private String memberAuthenticationToken;
    private final String tag = AuthenticateRequest.class.getSimpleName();
    private boolean useV4 = true;

    /**
     * Chains five SHA-256 hex digests, each taken over the previous digest with the next value
     * appended: sha(token), then sha(h+email), sha(h+domain), sha(h+date), sha(h+gdAuthToken).
     * Because hash is reassigned after each step, an exception partway through returns the digest
     * reached so far, and an exception before the first step returns the initial value.
     */
    private String computeVerificationHash(){
        String hash = "";
        try{
            // The current time is folded in through CacheUtils.formatUtcHour, so the result
            // depends on when the method runs, and two calls at different times can give different
            // hashes.
            String date  = CacheUtils.formatUtcHour(System.currentTimeMillis());
            Logger.debug(tag, "VerificaitionToken=...");
            Logger.debug(tag, "Email=...");
            Logger.debug(tag, "DomainUrl="+domainUrl);
            Logger.debug(tag, "Date="+date);
            Logger.debug(tag, "GDAuthToken=...");

            // chained hash: token, email, domain, date, GD auth token
            hash = AppUtils.sha256Hex(verificationToken);
            // By Java string concatenation, a null email, domain, date or GD token is appended as
            // the text "null" rather than failing here.
            hash = AppUtils.sha256Hex(hash + email);
            hash = AppUtils.sha256Hex(hash + domainUrl);
            hash = AppUtils.sha256Hex(hash + date);
            hash = AppUtils.sha256Hex(hash + gdAuthToken);
            Logger.debug(tag, "V4 Hash: ...");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hash;
    }

    public String getVerificationToken() {
        return verificationToken;
    }

    public void setDomainUrl(String domainUrl) {
        this.domainUrl = domainUrl;
    }

    public void setGdAuthToken(String gdAuthToken) {
        this.gdAuthToken = gdAuthToken;
    }

    public void setUseV4(boolean useV4) {
        this.useV4 = useV4;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setVerificationToken(String verificationToken) {
        this.verificationToken = verificationToken;
    }

    @Override
    public boolean equals(Object anObject) {
        if (this == anObject) {
            return true;
        }
        if (anObject == null || AuthenticateRequest.class != anObject.getClass()) {
            return false;
        }
        if (!super.equals(anObject)) {
            return false;
        }
        AuthenticateRequest that = (AuthenticateRequest) anObject;
        // Compares every field of this class after the base-class comparison has passed.
        return useV4 == that.useV4 && Objects.equals(email, that.email)
                && useMemberAuthentication == that.useMemberAuthentication
                && Objects.equals(memberAuthenticationToken, that.memberAuthenticationToken)
                && Objects.equals(gdAuthToken, that.gdAuthToken)
                && Objects.equals(verificationToken, that.verificationToken)
                && Objects.equals(urlPrefix, that.urlPrefix)
                && Objects.equals(domainUrl, that.domainUrl)
                && Objects.equals(verificationTokenV4, that.verificationTokenV4);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), email, gdAuthToken, verificationToken, urlPrefix,
                domainUrl, verificationTokenV4, useV4);
    }

    @Override
    public void setAction(String urlPrefix) {
        // Example: prefix "P/" gives "P/GoodAuthenticateV4" when useV4 is true and
        // "P/GoodAuthenticate" after setUseV4(false). Changing useV4 after this call does not
        // update action.
        if(useV4){
            action = urlPrefix + "GoodAuthenticateV4";
        }else{
            action = urlPrefix + "GoodAuthenticate";
        }

        this.urlPrefix = urlPrefix;
    }

    @Nullable
    @Override
    public JSONObject toJson(boolean mask) {
        JSONObject result = new JSONObject();
        try {

            // Member mode ignores the email, GD token and verification tokens, and its two values
            // are written without the mask flag.
            if (useMemberAuthentication) {
                putValue("AuthenticationToken", memberAuthenticationToken, result);
                putValue("CurrentMemberId", memberId, result);
            } else {
                putString("UserName", getEmail(), result, mask);
                putString("GDAuthToken", gdAuthToken, result, mask);
                // V4 sends the derived hash under the same key the other mode uses for the raw
                // token. If updateVerificationHash was never called, the V4 value is still null.
                if(useV4) {
                    putString("VerificationToken", verificationTokenV4, result, mask);
                }  else {
                    putString("VerificationToken", verificationToken, result, mask);
                }
                result.put("CurrentMobileAppState", mobileAppState);
                result.put("CurrentDeviceId", deviceId);
                result.put("CurrentMemberId", memberId);
            }
            return result;
        } catch (JSONException e) {
            Logger.logErrorWithException(tag, LogSection.Network, "Exception in toJson", e);
        }

        return null;
    }

    /**
     * Reads the token, email, domain and GD token at call time, so it must run after their setters
     * and again whenever any of them changes.
     */
    public void updateVerificationHash() {
        this.verificationTokenV4 = computeVerificationHash();
    }

    /**
     * Switches the request to member-token mode and overwrites the inherited memberId with the
     * given id.
     */
    public void setMemberAuthentication(long currentMemberId, String authenticationToken) {
        useMemberAuthentication = true;
        memberId = currentMemberId;
        memberAuthenticationToken = authenticationToken;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }

    public String getDomainUrl() {
        return domainUrl;
    }

    public String getGdAuthToken() {
        return gdAuthToken;
    }

    public String getEmail() {
        return email;
    }
}
