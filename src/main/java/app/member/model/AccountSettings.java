/*
 * Holds a signed-in account's response data: the account request object, profile, domain details,
 * automatic replies and settings. It writes all of these except the account object to JSON, after
 * the base response fields. The profile starts as an empty MbnInfo3, and setAccount copies the
 * account's member id into whichever profile is current at that moment. A profile passed to
 * setProfile afterwards replaces that one and does not receive the id.
 */
package app.member.model;

import androidx.annotation.Nullable;

import app.chat.request.GetMyProfileRequest;
import app.contacts.model2.AutoReply;
import app.contacts.model2.ProfileSettings;
import app.contacts.model3.MbnInfo3;
import app.member.DomainInfo;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class AccountSettings extends BaseResponse implements JsonConvertible {
	protected GetMyProfileRequest account;
	private AutoReply automaticReplies;
	private DomainInfo domainDetails;
	private MbnInfo3 profile = new MbnInfo3();
	private ProfileSettings settings;

	public long getAccountId() {
		// Yields -1 when no account has been set, so callers can test for a missing account
		// without a null check.
		return account != null ? account.getMemberId() : -1;
	}

	public AutoReply getAutomaticReplies() {
		return automaticReplies;
	}

	public DomainInfo getDomainDetails() {
		return domainDetails;
	}

	public GetMyProfileRequest getAccount() {
		return account;
	}

    public MbnInfo3 getProfile() {
        return profile;
    }

	public ProfileSettings getSettings() {
		return settings;
	}

	public void setAutomaticReplies(AutoReply automaticReplies) {
		this.automaticReplies = automaticReplies;
	}

	public void setDomainDetails(DomainInfo domainDetails) {
		this.domainDetails = domainDetails;
	}

	public void setAccount(GetMyProfileRequest account) {
		this.account = account;
		// A null account is stored first and then throws NullPointerException here, because the
		// member id is read without a check.
		this.profile.setCurrentMemberId(account.getMemberId());
	}

	public void setProfile(MbnInfo3 profile) {
		this.profile = profile;
	}

	public void setSettings(ProfileSettings settings) {
		this.settings = settings;
	}

    @Nullable
    @Override
    public JSONObject toJson() {
        try {
            // Base response fields are written first. A failure in any put is logged, and the
            // method returns null rather than a partly filled object.
            JSONObject obj = super.toJson();
            putSerializable("Profile", profile, obj);
            putSerializable("DomainDetails", domainDetails, obj);
            putSerializable("AutomaticReplies", automaticReplies, obj);
            putSerializable("Settings", settings, obj);
            return obj;
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }
}
