/*
 * Builds the JSON body that adds one phone number to a standard contact. The outer request holds a
 * single StandardContact and writes it under "ContactPhone" after the base fields (token, app
 * state, device id, member id). StandardContact trims and strips the number when it is set, and
 * omits empty fields when it serialises. UNSET_ID (-1) marks a member id or contact id that was
 * never given. StandardContact can also turn an id-bearing contact into a PhoneInfo model through
 * toDataModel.
 */
package app.chat.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;

import java.util.Objects;

import org.json.JSONObject;

import app.contacts.model2.ContactKind;
import app.contacts.model2.LogSection;
import app.contacts.model3.PhoneInfo;
import app.log.Logger;
import app.member.model.JsonConvertible;

public class AddStandardContactPhoneRequest extends BaseRequest {

	/**
	 * Both constructors set memberId to this value, so CurrentMemberId goes out as -1 unless
	 * setMemberId is called afterwards.
	 */
	public static final int UNSET_ID = -1;


	private static final String TAG = AddStandardContactPhoneRequest.class.getSimpleName();


	/**
	 * Both constructors assign this, and toJson dereferences it without a null check.
	 */
	private StandardContact contact;


	public AddStandardContactPhoneRequest() {
		contact = new StandardContact();
		// Runs after the base constructor has already read the foreground state and device id.
		this.memberId = UNSET_ID;
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Compares exact classes, so an instance of a subclass never equals an instance of this
		// class.
		if (o == null || AddStandardContactPhoneRequest.class != o.getClass()) return false;
		if (!super.equals(o)) return false;
		AddStandardContactPhoneRequest that = (AddStandardContactPhoneRequest) o;
		return Objects.equals(contact, that.contact);
	}


	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), contact);
	}


	/**
	 * <p>Sets the action for this request.</p>
	 *
	 * @param domainUrl the url the action name is appended to
	 */
	@Override
	public void setAction(String domainUrl) {
		// No separator is inserted, so the result is domainUrl immediately followed by the action
		// name.
		super.action = domainUrl + "AddStandardContactPhone";
	}


	/**
	 * <p>Returns this object's fields as a JSONObject.</p>
	 *
	 * @return an object representation of this object
	 */
	@Override
	@Nullable
	public JSONObject toJson(boolean mask) {
		JSONObject jsonObject = super.toJson(mask);

		try {
			// If the base returned null, this put throws a NullPointerException. The catch below
			// handles it, and the whole result becomes null.
			jsonObject.put("ContactPhone", contact.toJson(mask));
		}
		catch (Exception e) {
			Logger.logDebug(TAG, LogSection.Network, e.toString());
			// Any failure discards the partly built object, so callers get either a complete body
			// or null.
			jsonObject = null;
		}

		return jsonObject;
	}


	//========================================================================
	public static class StandardContact implements JsonConvertible {

		/**
		 * Stays null for a new contact. A null id keeps "Id" out of the JSON and makes toDataModel
		 * return null.
		 */
		private Long id;

		private String createdTime;

		/**
		 * The no-arg constructor sets this to UNSET_ID, and toJson then leaves StandardContactId
		 * out.
		 */
		private long standardContactId;

		/**
		 * Holds the trimmed, stripped number, or null when the input was null or blank.
		 */
		private String phoneNumber;

		/**
		 * Serialised as its ordinal, not its name.
		 */
		private ContactKind.PhoneKind type;



		public StandardContact() {
			// phoneNumber and type stay null here, so toJson logs warnings for both until they are
			// set.
			standardContactId = UNSET_ID;
		}

		public StandardContact(
				@Nullable Long id, @Nullable String createdTime, long standardContactId,
				@NonNull String phoneNumber, @NonNull ContactKind.PhoneKind type)
		{
			// Goes through the setters so that the phone number normalisation in setPhoneNumber
			// also applies here.
			this.setId(id);
			this.setCreatedTime(createdTime);
			this.setStandardContactId(standardContactId);
			this.setPhoneNumber(phoneNumber);
			this.setType(type);
		}



		@Override
		@Nullable
		public JSONObject toJson() {
			// The no-arg form masks (true), unlike BaseRequest.toJsonDefault, which passes false.
			return this.toJson(true);
		}



		public String getCreatedTime() {
			return createdTime;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || StandardContact.class != o.getClass()) return false;
			StandardContact that = (StandardContact) o;
			return standardContactId == that.standardContactId &&
					Objects.equals(id, that.id) &&
					Objects.equals(createdTime, that.createdTime) &&
					Objects.equals(phoneNumber, that.phoneNumber) &&
					type == that.type;
		}

		public Long getId() {
			return id;
		}

		@Override
		public int hashCode() {
			return Objects.hash(id, createdTime, standardContactId, phoneNumber, type);
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public long getStandardContactId() {
			return standardContactId;
		}

		public ContactKind.PhoneKind getType() {
			return type;
		}

		public void setCreatedTime(@Nullable String createdTime) {
			this.createdTime = createdTime;
		}

		public void setId(@Nullable Long id) {
			this.id = id;
		}

		public void setPhoneNumber(@NonNull String phoneNumber) {
			// Clears the field first, so null or blank input removes an earlier number instead of
			// keeping it.
			this.phoneNumber = null;

			if(phoneNumber != null) {
				// Trimming before the emptiness check means input like "   " leaves the field
				// null.
				phoneNumber = phoneNumber.trim();
			}

			if(!TextUtils.isEmpty(phoneNumber)) {
				// Only non-blank input reaches stripPhoneChars, and its result is stored as the
				// number.
				this.phoneNumber = TextFormatUtils.stripPhoneChars(phoneNumber);
			}
		}

		public void setStandardContactId(long standardContactId) {
			this.standardContactId = standardContactId;
		}

		public void setTypeFromOrdinal(int phoneType) throws IndexOutOfBoundsException {
			// This is the reverse of the ordinal written by toJson: 0 selects the first PhoneKind
			// constant. An index outside the enum's range throws ArrayIndexOutOfBoundsException.
			this.type = ContactKind.PhoneKind.values()[phoneType];
		}

		public void setType(@NonNull ContactKind.PhoneKind type) {
			this.type = type;
		}

		public JSONObject toJson(boolean mask) {
			JSONObject jsonObject = new JSONObject();

			try {
				if(null != id) {
					jsonObject.put("Id", id);
				}

				if(null != createdTime && !createdTime.isEmpty()) {
					jsonObject.put("CreatedTime", createdTime);
				}

				// Missing mandatory values are only logged. The object is still returned without
				// that key.
				if(standardContactId != UNSET_ID) {
					jsonObject.put("StandardContactId", standardContactId);
				}
				else {
					Logger.logWarning(TAG, LogSection.Network, "StandardContactId is mandatory parameter!");
				}

				if(null != phoneNumber && !phoneNumber.isEmpty()) {
					// Goes through putStringOrEmpty with the mask flag instead of a plain put.
					putStringOrEmpty("PhoneNumber", phoneNumber, jsonObject, mask);
				}
				else {
					Logger.logWarning(TAG, LogSection.Network, "PhoneNumber is mandatory parameter!");
				}

				if(null != type) {
					// Writing the ordinal ties the wire value to constant order, so reordering
					// PhoneKind changes what is sent.
					jsonObject.put("Type", this.type.ordinal());
				}
				else {
					Logger.logWarning(TAG, LogSection.Network, "Type is mandatory parameter!");
				}
			}
			catch (Exception e) {
				Logger.logDebug(TAG, LogSection.Network, e.toString());
				jsonObject = null;
			}

			return jsonObject;
		}

		@Nullable
		public PhoneInfo toDataModel() {
			PhoneInfo phoneInfoObject = null;

			// Converts only when an id is present, and it then reads type.ordinal(), so type is
			// expected to be set as well. The third PhoneInfo argument is always -1L here.
			if(null != id) {
				phoneInfoObject = new PhoneInfo(
						id, createdTime, -1L, standardContactId, phoneNumber, type.ordinal());
			}

			return phoneInfoObject;
		}

	}

	//========================================================================

	/**
	 * <p>Creates a new contact details request object for the passed values.</p>
	 *
	 */
	public AddStandardContactPhoneRequest(
			long standardContactId, @NonNull String phoneNumber, @NonNull ContactKind.PhoneKind type) {
		// Id and createdTime are null, so a new contact is sent without "Id" or "CreatedTime".
		this.contact = new StandardContact(null, null, standardContactId, phoneNumber, type);
		this.memberId = UNSET_ID;
	}

//========================================================================
}
