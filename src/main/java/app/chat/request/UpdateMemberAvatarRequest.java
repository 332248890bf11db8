package app.chat.request;

import java.util.Objects;

import app.cache.bitmap.MediaFile;

/**
 * Serializes only the base fields. The avatar is carried on the object for the caller and is not
 * written by toJson.
 */
public class UpdateMemberAvatarRequest extends BaseRequest {

	private static final String TAG = UpdateMemberAvatarRequest.class.getSimpleName();


	/** <p>The <code>avatar</code> element encapsulates a {@link MediaFile} object.</p> */
	private MediaFile avatar;


	/**
	 * Avatar stays null until setAvatar is called.
	 */
	public UpdateMemberAvatarRequest() { }

	public UpdateMemberAvatarRequest(MediaFile avatar) {
		this.avatar = avatar;
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || UpdateMemberAvatarRequest.class != o.getClass()) return false;
		if (!super.equals(o)) return false;
		UpdateMemberAvatarRequest that = (UpdateMemberAvatarRequest) o;
		return Objects.equals(avatar, that.avatar);
	}


	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), avatar);
	}


	/**
	 * <p>Sets the action for this request.</p>
	 *
	 * @param domainUrl the url the action name is appended to
	 */
	@Override
	public void setAction(String domainUrl) {
		super.action = domainUrl + "UpdateMemberAvatar";
	}


	/**
	 * <p>Returns the Avatar attachment.</p>
	 *
	 * @return the Avatar attachment
	 */
	public MediaFile getAvatar() {
		return avatar;
	}


	/**
	 * <p>Sets the Avatar attachment.</p>
	 *
	 * @param avatar the Avatar attachment
	 */
	public void setAvatar(MediaFile avatar) {
		this.avatar = avatar;
	}


}
