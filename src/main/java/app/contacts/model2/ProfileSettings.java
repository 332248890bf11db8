/*
 * Carries two profile settings and turns them into a JSON object through the JsonConvertible
 * helpers.
 */
package app.contacts.model2;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import app.member.model.JsonConvertible;

public class ProfileSettings implements JsonConvertible {

    private boolean twoFactorAuthenticationEnabled;
    /**
     * Nullable; toJson passes it to putString as is, and toString prints it inside quotes, showing
     * null when unset.
     */
    private @Nullable
    String disclaimerText;

    public @Nullable
    String getDisclaimerText() {
        return disclaimerText;
    }

    public @Nullable
    @Override
    JSONObject toJson() {
        // Any exception from the helpers is logged and yields null, and the object is returned
        // only after both keys are written, so callers get either a complete object or null.
        final JSONObject json = new JSONObject();
        try {
            putValue("TwoFactorAuthenticationEnabled", twoFactorAuthenticationEnabled, json);
            putString("DisclaimerText", disclaimerText, json);
            return json;
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    public boolean isTwoFactorAuthenticationEnabled() {
        return twoFactorAuthenticationEnabled;
    }

    public void setDisclaimerText(@Nullable final String disclaimerText) {
        this.disclaimerText = disclaimerText;
    }

    public void setTwoFactorAuthenticationEnabled(final boolean twoFactorAuthenticationEnabled) {
        this.twoFactorAuthenticationEnabled = twoFactorAuthenticationEnabled;
    }

    @Override
    public String toString() {
        return "MyProfileSettings{" + "twoFactorAuthenticationEnabled=" + twoFactorAuthenticationEnabled + ", " + "disclaimerText='" + disclaimerText + '\'' + '}';
    }

}
