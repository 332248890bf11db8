package com.dravenex.secureline.ui.view.dravenex.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.WorkerThread;

import b.a.a.a.a.f.enums.ConversationType;
import device.identity.DeviceUtils;
import app.data.manager.CallRepository;
import app.data.manager.ContactManager;
import app.data.manager.ConversationManager;
import app.contacts.model2.CallMetadata;
import app.contacts.model2.CallType;
import app.contacts.model2.ContactBean;
import app.contacts.model2.ContactKind;
import app.contacts.model2.Conversation;
import app.contacts.model2.LogSection;
import app.contacts.model2.MobileNumber;
import app.contacts.model3.ContactInfo;
import app.contacts.model3.MbnInfo2;
import app.contacts.model3.MemberInfo;
import app.contacts.model3.PhoneInfo;
import app.log.Logger;
import app.cache.util.CacheUtils;
import app.common.util.AppPreferences;
import app.calls.sip.CallSession;
import app.messaging.tasks.SyncManager;
import app.data.DateUtils2;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import com.dravenex.secureline.core.api.interfaces.ManagerHub;
import com.dravenex.secureline.core.api.interfaces.PermissionHelper;
import com.dravenex.secureline.core.api.interfaces.VoiceFacade;
import com.dravenex.secureline.ui.controller.manager.events.VoiceCallListener;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.ScreenActivity;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.MainAppManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

/**
 * Static helpers that resolve caller info, add country codes to numbers, place calls and show
 * result feedback. The class holds no state.
 */
public class VoiceCallUtils {
	private static final String TAG = "f0";

	public static final String VOICEMAIL_NUMBER = "000";
	/**
	 * The built-in voicemail and unknown-caller contacts use these fixed negative ids and keys.
	 * createVoiceMailInfo and createUnknownCallerInfo build them with these values.
	 */
	public static final long VOICEMAIL_CONTACT_ID = -2;
	public static final long VOICEMAIL_CONTACT_KEY = -2;
	/**
	 * The same number with and without "+". Exact string comparisons must list both forms.
	 */
	public static final String UNKNOWN_CALLER_NUMBER_INTL = "+14805555555";
	public static final String UNKNOWN_CALLER_NUMBER = "14805555555";
	public static final String UNKNOWN_CALLER_NAME = "Unknown Caller";
	public static final String UNKNOWN_NAME = "Unknown";
	public static final String CALLER_LABEL = "Caller";
	public static final long UNKNOWN_CALLER_ID = -3;
	public static final long UNKNOWN_CALLER_KEY = -3;

	/**
	 * Builds the caller info for a phone number from a contact, or from the contact with the given id.
	 */
	public static ContactEntry buildCallInfo(String phoneNumber, boolean secure, @Nullable ContactBean contact, @Nullable Long contactId, @Nullable Integer accountIndex) {
		ContactEntry callerInfo = new ContactEntry();
		// The number passed in is recorded on every entry, whether a contact is found or not.
		callerInfo.setDialedNumber(phoneNumber);
		// A non-null contactId overrides the contact argument. If that id is not found, the entry
		// falls back to security level NONE even when a contact was passed.
		if (contactId != null) {
			contact = ContactManager.getInstance().getContactById(contactId);
		}
		if (contact != null) {
			callerInfo.setDisplayName(contact.getDisplayName());
			callerInfo.setDisplayNameAlt(contact.getDisplayNameAltValue());
			callerInfo.setMemberId(contact.getMemberId());
			callerInfo.setStandardId(contact.getStandardId());
			callerInfo.setSecurityLevel(secure? ContactEntry.SecurityLevel.SECURE : ContactEntry.SecurityLevel.STANDARD);
			callerInfo.setGlobalId(contact.getGlobalId());

			// Secure callers, and contacts with no standard contact (id -1), keep the dialed
			// number. Other standard contacts show the number stored on the contact.
			if (secure || contact.getStandardId() == -1) {
				callerInfo.setPhoneNumber(phoneNumber);
			} else {
				callerInfo.setPhoneNumber(contact.getPhoneNumber());
			}

			// The phone kind index is only applied when a contact is found, and it may be null.
			callerInfo.setPhoneKindIndex(accountIndex);
		} else {
			callerInfo.setSecurityLevel(ContactEntry.SecurityLevel.NONE);
			callerInfo.setPhoneNumber(phoneNumber);
		}
		return callerInfo;
	}

	@Nullable
	public static Long findContactId(String phoneNumber, long groupId, ArrayList<String> phones,
									  boolean isInternational) {
		Long contactId = ContactManager.getInstance().findLinkId(groupId, phoneNumber, isInternational);
		// A number containing "+" is taken as international, so it gets no retries with a
		// normalized form. Otherwise each entry of phones serves in turn as the reference number
		// for normalizeNumber, and the first link found wins. Null or empty phones means only the
		// direct lookup runs.
		if (contactId == null && !phoneNumber.contains("+") && phones != null) {
			for (String number : phones) {
				String normalizedNumber = normalizeNumber(number, phoneNumber, app.core.base.feature.data.manager.SyncManager.getInstance()
						.getStatusText(groupId));
				contactId = ContactManager.getInstance().findLinkId(groupId, normalizedNumber, isInternational);
				if (contactId != null) {
					break;
				}
			}
		}
		return contactId;
	}

	/**
	 * Looks up all caller info entries matching a phone number.
	 *
	 * @return The more specific info about the caller. Either True Contact info or a phone number.
	 */
	@WorkerThread
	public static ArrayList<ContactEntry> buildCallInfoList(long groupId, String phoneNumber, boolean isInternational, @Nullable ArrayList<String> phones) {
		ArrayList<ContactEntry> callerInfo = new ArrayList<>();
		Long contactId = findContactId(phoneNumber, groupId, phones, isInternational);
		// Entries accumulate. The secure entry, or one standard entry per link, comes first, and a
		// standard contact entry for the same number may follow.
		if (contactId != null) {
			// Secure To Secure call
			callerInfo.add(buildCallInfo(phoneNumber, true, null, contactId, null));
		} else {
			// Secure To Standard call
			ArrayList<CallMetadata> linkInfo = ContactManager.getInstance().getLinksByName(groupId, phoneNumber, isInternational);
			for (CallMetadata item : linkInfo) {
				callerInfo.add(buildCallInfo(phoneNumber, false, null, item.getMemberId(), item.getSubType()));
			}
		}
		ContactBean contactBean = ContactManager.getInstance().getContactByNumber(groupId, phoneNumber, true);                // 1. Try to find it in Contacts
		if (contactBean == null && phones != null) {
			// findContactByNumber repeats the direct lookup before trying normalized forms. phones
			// is checked here because it is iterated there.
			contactBean = findContactByNumber(phoneNumber, groupId, phones);                    // 2. Try to get Country Code from Status
		}
		if (contactBean != null) {
			callerInfo.add(buildCallInfo(phoneNumber, false, contactBean, null, null));
		}
		// The list is never empty: an entry with security level NONE is added when nothing
		// matched.
		if (callerInfo.size() == 0) {
			// No Contact found attempting call.
			callerInfo.add(buildCallInfo(phoneNumber, false, null, null, null));
		}
		return callerInfo;
	}

	/**
	 * Parse the country/area code out of a messaging number string.
	 */
	@Nullable
	public static String extractNumberPrefix(@NonNull String areaCode, @NonNull String messagingNumber) {
		// Returns null when both strings are equal, when the area code cannot be found, or when
		// only "+" precedes it.
		String prefix = null;
		int ndx;
		if (!areaCode.equals(messagingNumber)) {
			// Example: areaCode "212" in messagingNumber "+12125550123" is found at index 2, giving
			// "+1". indexOf takes the first occurrence, so the same digits appearing earlier in
			// the number cut the prefix short.
			ndx = messagingNumber.indexOf(areaCode);
			if (ndx == -1) {
				// No country code found
				if (areaCode.substring(0, 1).matches("[0]")) {
					// might have a leading zero that's not considered in the country code
					ndx = messagingNumber.indexOf(areaCode.substring(1, areaCode.length()));
				}
				if (ndx == -1) {
					// Prefix not found. Exit.
					return prefix;
				}
			}
			prefix = messagingNumber.substring(0, ndx); // Leaving plus sign
			if (prefix.equals("+")) {
				return null;
			}
		}
		return prefix;
	}

	/**
	 * Looks up the caller info for a phone number, preferring a secure contact.
	 */
	@WorkerThread
	public static ContactEntry resolveCallInfo(long groupId, String phoneNumber, boolean isInternational, @Nullable ArrayList<String> phones) {
		// Unlike buildCallInfoList, this returns a single entry and never sets the phone kind index.
		ContactEntry callerInfo = new ContactEntry();
		Long contactId = ContactManager.getInstance().findLinkId(groupId, phoneNumber, isInternational);
		boolean secure = true;
		ContactBean contact = null;
		if (contactId == null) {
			contactId = ContactManager.getInstance().findLinkIdFirst(groupId, phoneNumber, isInternational);
			if (contactId == null) {
				contact = ContactManager.getInstance().getContactByNumber(groupId, phoneNumber, true);
				if (contact == null && phones != null) {
					contact = findContactByNumber(phoneNumber, groupId, phones);
				}
			}
			// Any miss on the exact link lookup makes the result STANDARD, even when
			// findLinkIdFirst then finds a link.
			secure = false;
		}
		// A link id from either lookup replaces any contact found by number.
		if (contactId != null) {
			contact = ContactManager.getInstance().getContactById(contactId);
		}
		if (contact != null) {
			callerInfo.setDisplayName(contact.getDisplayName());
			callerInfo.setDisplayNameAlt(contact.getDisplayNameAltValue());
			callerInfo.setMemberId(contact.getMemberId());
			callerInfo.setStandardId(contact.getStandardId());
			callerInfo.setSecurityLevel(secure ? ContactEntry.SecurityLevel.SECURE : ContactEntry.SecurityLevel.STANDARD);
			callerInfo.setGlobalId(contact.getGlobalId());

			if (secure || contact.getStandardId() == -1) {
				callerInfo.setPhoneNumber(phoneNumber);
			} else {
				callerInfo.setPhoneNumber(contact.getPhoneNumber());
			}
		} else {
			callerInfo.setSecurityLevel(ContactEntry.SecurityLevel.NONE);
			callerInfo.setPhoneNumber(phoneNumber);
		}
		return callerInfo;
	}

	/**
	 *
	 * @return True if the number is a special short code, false otherwise
	 */
	public static boolean isSpecialShortCode(String strPhoneNumber) {
		if (strPhoneNumber == null) {
			return false;
		}
		// Every "+" is removed, then the whole string must equal a listed code exactly, so longer
		// numbers never match.
		String phoneNumber = strPhoneNumber.replace("+", "");
		switch (phoneNumber) {
			case "800":
			case "801":
			case "802":
			case "803":
			case "804":
			case "805":
			case "806":
			case "807":
			case "808":
			case "809":
			case "810":
			case "555":
				return true;
		}
		return false;
	}

	/**
	 *
	 * @return True if test number, false otherwise
	 */
	public static boolean isTestNumber(String strPhoneNumber) {
		if (strPhoneNumber == null) {
			return false;
		}
		// The test numbers are a subset of the special short codes.
		String phoneNumber = strPhoneNumber.replace("+", "");
		switch (phoneNumber) {
			case "810":
			case "555":
				return true;
		}
		return false;
	}

	public static boolean isVoiceMailOrTestNumber(String phoneNumber) {
		// phoneNumber must not be null, because a switch on a null String throws
		// NullPointerException. No "+" is stripped, so both unknown-caller forms are listed.
		switch (phoneNumber) {
			case VOICEMAIL_NUMBER:
			case UNKNOWN_CALLER_NUMBER_INTL:
			case UNKNOWN_CALLER_NUMBER:
				return true;
		}
		return false;
	}

	/**
	 * Checks whether a phone number contains the "+" sign in front
	 * 
	 * @param phoneNumber
	 *            A phone number
	 * @return True if the phone number has a "+" sign
	 */
	public static boolean hasPlusPrefix(String phoneNumber) {
		if (phoneNumber != null && !phoneNumber.isEmpty()) {
			return phoneNumber.substring(0, 1).matches("[+]");
		}
		return false;
	}

	/**
	 * Checks the application is allowed to place the voice call and whether it has calling capabilities.
	 * if not then displays a toast
	 *
	 * @param groupId AppOwner
	 * @param showToast Display toast message
	 * @param context Context
	 * @return True if call can be initiated, false otherwise (with optional toast)
	 */
	public static boolean checkVoiceAvailable(long groupId, boolean showToast, Context context) {
		// The voice feature is checked before the SIM, so only the first failing reason is
		// toasted. With showToast set, this must run on a thread with a Looper, as Toast requires.
		if (!VoiceFacade.getInstance().isCallable(groupId)) {
			if (showToast) {
				Toast.makeText(context, R.string.voiceFeatureIsDisabled, android.widget.Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		if (!DeviceUtils.hasSim(context)) {
			if (showToast) {
				Toast.makeText(context, R.string.simNotAvailable, android.widget.Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		return true;
	}

	/**
	 * Places a call through the profile manager.
	 *
	 * @param groupId The id of the user placing the call
	 * @param destinationUri The number to place the call too.
	 * @param callerIdNumber The number to use as the caller id for the conversation
	 * @param userData The user data associated with this call
	 *
	 * @return The result of the call placing attempt.
	 */
	public static VoiceFacade.CallResult placeCall(long groupId, String destinationUri, final String callerIdNumber, VoiceCallListener.CallUserData userData) {
		// Permissions are checked before userData is touched. Past this point userData must be
		// non-null.
		if (!PermissionHelper.missingCallPermissions(CTAppExtension.getAppContext()).isEmpty()) {
			Logger.logDebug(TAG, LogSection.Voice, "placeCall: No permissions granted");
			return VoiceFacade.CallResult.VOICE_NO_PERMISSIONS_GRANTED;
		}
		userData.placeCallMethod = "placeCall";
		return ManagerHub.getInstance().getVoiceFacade().placeCall(groupId, destinationUri, callerIdNumber, userData);
	}

	/**
	 * Result of prependCountryCode. When isValid is false, e164Number still holds the raw input.
	 */
	public static class ParsedNumber {
		public static final int TYPE_NATIONAL = 1;		// NSN: National significant number
		public static final int TYPE_INTERNATIONAL = 2;// NSN has been prefixed with a calling code taken from the account number

		public String e164Number;                       // E164 format number
		public int numberType = 0;                      // 0 or one of TYPE_NATIONAL, TYPE_INTERNATIONAL
		public boolean isValid = false;                 // Validity
		public int countryCode = 0;                     // Only for TYPE_NATIONAL
		public String nationalNumber = null;            // Only for TYPE_NATIONAL
		public String rawNumber = "";                   // Raw number as given

		public String formatE164() {
			return "+" + countryCode;
		}
	}

	/**
	 * Prepends the country code to a phone number that is missing one
	 *
	 * @param status The country status used as the default region
	 * @param phoneNumber The number to parse
	 */
	@NonNull
	public static ParsedNumber prependCountryCode(@NonNull String status, @NonNull String phoneNumber) {
		ParsedNumber parsedNumber = new ParsedNumber();
		parsedNumber.rawNumber = phoneNumber;
		parsedNumber.e164Number = phoneNumber;
		parsedNumber.isValid = false;
		Phonenumber.PhoneNumber parsedPhoneNumber;
		try {
			// status is passed as the default region, so numbers without "+" are read as national
			// numbers of that region.
			parsedPhoneNumber = PhoneNumberUtil.getInstance().parse(phoneNumber, status);
		} catch (NumberParseException e) {
			Logger.errorWithException(TAG, "prependCountryCodeForNationalPhoneIfNeeded.ParsingFailed " + phoneNumber, e);
			parsedPhoneNumber = null;
		}
		if (parsedPhoneNumber != null) {
			// The number is formatted internationally, stripped and parsed again, and only a valid
			// result is accepted. For example, region "US" and "2025550123" format as "+1
			// 202-555-0123" before stripping, and countryCode becomes 1.
			String international = TextFormatUtils.stripPhoneChars(PhoneNumberUtil.getInstance().format(parsedPhoneNumber,
					PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
			try {
				Phonenumber.PhoneNumber intlParsedNumber = PhoneNumberUtil.getInstance().parse(international, status);
				if (PhoneNumberUtil.getInstance().isValidNumber(intlParsedNumber)) {
					parsedNumber.numberType = ParsedNumber.TYPE_NATIONAL;
					parsedNumber.countryCode = intlParsedNumber.getCountryCode();
					parsedNumber.e164Number = international;
					parsedNumber.nationalNumber = TextFormatUtils.stripPhoneChars(PhoneNumberUtil.getInstance().format(parsedPhoneNumber,
							PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
					parsedNumber.rawNumber = phoneNumber;
					parsedNumber.isValid = true;
					return parsedNumber;
				}
			} catch (NumberParseException e) {
				Logger.errorWithException(TAG, "prependCountryCodeForNationalPhoneIfNeeded.ParsingFailed " + phoneNumber, e);
			}
		}
		// On a parse failure or an invalid number, isValid stays false, numberType stays 0 and
		// e164Number is the raw input. Failures are logged, not thrown.
		return parsedNumber;
	}

	/**
	 * Initialize call object for an incoming call
	 *
	 * @param session The VoiceFacade CallSession
	 * @return False if the caller was resolved, true otherwise
	 */
	public static boolean processIncomingCall(CallSession session) {
		VoiceCallListener voiceCallListener = new VoiceCallListener();
		VoiceCallListener.CallUserData userData = voiceCallListener.new CallUserData();
		userData.createMethod = "processIncomingCall";

		long groupId = session.groupId;
		ContactBean contactBean = null;
		String conversationDisplayName = TextUtils.isEmpty(session.getDisplayName())
				? null : TextFormatUtils.ensurePlusPrefix(session.getDisplayName());
		String incomingNumber = session.getNumber();
		String stripped = TextFormatUtils.stripPhoneChars(incomingNumber);
		boolean standardAddress = TextFormatUtils.isValidPhoneLength(stripped);
		// This stays true only on the secure path when no member matches, unless
		// session.draveNexNumber is set and its conversation is hidden. Any number of valid phone
		// length counts as resolved.
		boolean unknownCaller = true;

		// Numbers of valid phone length are handled as standard calls and get a leading "+" before
		// any lookup. All other ids take the secure member path.
		if (standardAddress) {
			String voiceNumber = TextFormatUtils.ensurePlusPrefix(stripped);
			userData.isSecure = false;
			Long contactId = ContactManager.getInstance().findLinkId(groupId, voiceNumber, true);

			if (contactId == null) {
				contactId = ContactManager.getInstance().findLinkIdFirst(groupId, voiceNumber, true);
				// The unknown-caller number with no link maps to the built-in UNKNOWN_CALLER_ID
				// contact. A notification sync is requested first, unless one is already pending
				// for that contact.
				if (contactId == null && voiceNumber.equals(VoiceCallUtils.UNKNOWN_CALLER_NUMBER_INTL)) {
					if (!ContactManager.getInstance().isSecureContactExists(VoiceCallUtils.UNKNOWN_CALLER_ID)) {
						SyncManager.getInstance().syncNotifications();
					}
					contactId = VoiceCallUtils.UNKNOWN_CALLER_ID;
				}
			}
			if (contactId != null) {
				contactBean = ContactManager.getInstance().getContactById(contactId);
			}
			if (contactId != null && contactBean != null) {
				// Call from a linked contact
				userData.callId = CallRepository.getInstance().insertCallWithContact(groupId, contactId,
						voiceNumber, false, CallType.INCOMING_CALL, conversationDisplayName);
				userData.memberId = contactId;
				userData.phoneNumber = voiceNumber;
			} else {
				// Call from a standard contact or an unknown number
				ContactBean contact = ContactManager.getInstance().getContactByNumber(groupId, voiceNumber, true);
				if (contact != null) {
					userData.callId = CallRepository.getInstance().insertVoicemail(groupId, contact.getStandardId(),
							voiceNumber, getCallLocation(CTAppExtension.getAppContext(), voiceNumber),
							CallType.INCOMING_CALL, conversationDisplayName);
					userData.standardContactId = contact.getStandardId();
					userData.isSecure = false;
					userData.isGuid = false;
					userData.phoneNumber = voiceNumber;
				} else {
					userData.callId = CallRepository.getInstance().insertCallByNumber(groupId, voiceNumber,
							getCallLocation(CTAppExtension.getAppContext(), voiceNumber), false, CallType.INCOMING_CALL, conversationDisplayName);
					userData.phoneNumber = voiceNumber;
				}
			}
			unknownCaller = false;
		} else {
			userData.isSecure = true;
			// The raw incoming number, not the stripped one, is used to find the member.
			ContactBean memberInfo = ContactManager.getInstance().getContactByKey(incomingNumber);
			if (memberInfo != null) {

				// incoming user exists
				userData.memberId = memberInfo.getMemberId();
				String mbn = null;

				// Establish if we have a matching Mobile Number here
				if (!session.getLabel().isEmpty()) {
					mbn = session.getLabel();
					if (!hasPlusPrefix(mbn)) {
						mbn = togglePlusPrefix(mbn);
					}
				} else {
					ArrayList<MobileNumber> mbnList = ContactManager.getInstance().getRoutes(memberInfo.getMemberId());
					if (mbnList != null && !mbnList.isEmpty()) {
						mbn = mbnList.get(0).getMbn();
					}
				}

				if (mbn != null) {
					userData.phoneNumber = mbn;
					userData.isGuid = false;
				} else {
					// When there is no number at all, the call is flagged isGuid and recorded with
					// a null number.
					userData.isGuid = true;
				}
				userData.callId = CallRepository.getInstance().insertCallWithContact(groupId, memberInfo.getMemberId(),
						mbn, true, CallType.INCOMING_CALL, conversationDisplayName);
				unknownCaller = false;
			} else {
				if (!session.draveNexNumber) {
					userData.phoneNumber = incomingNumber;
					userData.isGuid = false;
				} else {

					// unknown user
					userData.conferenceId = Long.parseLong(CallSession.stripPrefix(session.getNumber()));
					userData.isFromContactList = false;
					userData.isSecure = true;
					// A hidden conversation counts as resolved, so the caller is not reported as
					// unknown.
					if (ConversationManager.getInstance().isConversationExists(userData.conferenceId)) {
						unknownCaller = false;
					}
				}
			}
		}
		// The user data is attached on every path, including unresolved callers.
		session.setData(userData);
		return unknownCaller;
	}

	/**
	 * Removes the "+" prefix from a number (if necessary)
	 * 
	 * @param messagingNumber
	 *            A phone number
	 * @return The phone number without the "+" prefix
	 */
	public static String stripPlusPrefix(String messagingNumber) {
		// Only one leading "+" is removed, so "++1" becomes "+1". Null and empty strings come back
		// unchanged.
		if (messagingNumber != null && !messagingNumber.isEmpty()) {
			if (messagingNumber.substring(0, 1).matches("[+]")) {
				messagingNumber = messagingNumber.substring(1, messagingNumber.length());
			}
		}
		return messagingNumber;
	}

	/**
	 * A withheld caller number: empty, or without any digit (such as "anonymous" or "private").
	 */
	public static boolean isHiddenNumber(@Nullable String number) {
		return number == null || !number.matches(".*\\d.*");
	}

	@Nullable
	public static ContactBean findContactByNumber(String phoneNumber, long groupId, ArrayList<String> phones) {
		ContactBean contactBean = ContactManager.getInstance().getContactByNumber(groupId, phoneNumber, true);
		if (contactBean == null && !phoneNumber.contains("+")) {
			// phones must not be null when the direct lookup fails and the number has no "+",
			// because a for-each over null throws NullPointerException.
			for (String number : phones) {
				number = normalizeNumber(number, phoneNumber, app.core.base.feature.data.manager.SyncManager.getInstance()
						.getStatusText(groupId));
				contactBean = ContactManager.getInstance().getContactByNumber(groupId, number, true);
				if (contactBean != null) {
					break;
				}
			}
		}
		return contactBean;
	}

	/**
	 * Updates the tag of the Voice Mail contact
	 */
	public static void updateVoiceMailGreeting(int hasCustomGreeting, String greetingLabel) {
		ContactManager.getInstance().setContactTag(VOICEMAIL_CONTACT_ID, hasCustomGreeting, greetingLabel);
	}

	/**
	 * Resolves the destination number for a voice call, adding a country code where possible.
	 *
	 * @param groupId The id of the current account
	 * @param destinationAddress The phone number we are trying to call to
	 *
	 * @return The resolved destination number
	 */
	public static String resolveDisplayNumber(long groupId, @NonNull String destinationAddress) {
		// The account's voice number is used first. Only without it does a linked destination skip
		// normalization, and the member info phone number becomes the reference number.
		String accountNumber = ContactManager.getInstance().getVoiceNumber(groupId, true);
		if (accountNumber == null) {
			// Check for local contact
			Long localLinkId = ContactManager.getInstance().findLinkId(groupId, destinationAddress, true);
			if (localLinkId != null) {
				// Mark as handled
				ParsedNumber parsedPhoneNumber = new ParsedNumber();
				parsedPhoneNumber.rawNumber = destinationAddress;
				parsedPhoneNumber.e164Number = destinationAddress;
				parsedPhoneNumber.isValid = true;
				return destinationAddress;
			}

			// Address not resolved locally: use account number if available
			MemberInfo contactInfo = app.core.base.feature.data.manager.SyncManager.getInstance().loadContactInfo(groupId);
			if (contactInfo != null && !TextUtils.isEmpty(contactInfo.getPhoneNumber())) {
				accountNumber = contactInfo.getPhoneNumber();
			} else {
				// With no reference number, the US fallback in normalizeNumber cannot apply.
				accountNumber = null;
			}
		}
		String status = app.core.base.feature.data.manager.SyncManager.getInstance().getStatusText(groupId);
		return normalizeNumber(accountNumber, destinationAddress, status);
	}

	/**
	 * Adds a country code to a phone number, based on the account's country status and,
	 * for US accounts, on an alternate reference number.
	 *
	 * @param altNumber A reference phone number which may be used to derive a country code
	 * @param phoneNumber The destination phone number to be augmented, if possible
	 * @param accountStatus The account's country status (see {@link AvatarLoader.Region})
	 *
	 * @return The augmented number, or the given number if it could not be resolved
	 */
	public static String normalizeNumber(@Nullable String altNumber, @NonNull String phoneNumber, @Nullable String accountStatus) {
		// Never returns null; at worst the input comes back unchanged. A null accountStatus skips
		// all country-code resolution.
		ParsedNumber parsedPhoneNumber = new ParsedNumber();
		parsedPhoneNumber.rawNumber = phoneNumber;
		parsedPhoneNumber.e164Number = phoneNumber;
		parsedPhoneNumber.isValid = false;

		// Parse the provided phone number to extract a digits-only string
		if (altNumber != null) {
			altNumber = TextFormatUtils.stripPhoneChars(altNumber);
		}

		// Numbers failing the length check are returned exactly as passed in, not stripped. Every
		// unresolved path below does the same and returns the original phoneNumber.
		String destinationAddress = TextFormatUtils.stripPhoneChars(phoneNumber);
		if (!TextFormatUtils.isValidPhoneLength(destinationAddress)) {
			return parsedPhoneNumber.e164Number;
		}

		// An already international number is returned as given. Only numbers without "+" are
		// parsed against the account's region.
		if (destinationAddress.substring(0, 1).matches("[+]")) {
			return parsedPhoneNumber.e164Number;
		} else if (accountStatus != null) {
			// Identify the user's country within their status
			ParsedNumber resolvedPhoneNumber = prependCountryCode(accountStatus, destinationAddress);
			if (resolvedPhoneNumber.isValid) {
				return resolvedPhoneNumber.e164Number;
			} else if (accountStatus.equalsIgnoreCase(AvatarLoader.Region.US.getCode())
					&& altNumber != null && !altNumber.isEmpty()) {

				// Address not resolved: derive the country code from the account number if available
				int cntryLength = altNumber.length() - destinationAddress.length();
				if (cntryLength > 0) {
					// Have number remainder: prepend as country code and re-parse
					String cntryCode = altNumber.substring(0, cntryLength);
					String novelNumber = cntryCode + destinationAddress;
					resolvedPhoneNumber = prependCountryCode(accountStatus, novelNumber);
					if (resolvedPhoneNumber.isValid) {
						parsedPhoneNumber.numberType = ParsedNumber.TYPE_INTERNATIONAL;
						return resolvedPhoneNumber.e164Number;
					}
				}
			}
		}
		return parsedPhoneNumber.e164Number;
	}

	/**
	 * Gets the properly formatted Phone number to display to the called
	 *
	 * @return The Phone number to be displayed to the callee
	 */
	@Nullable
	public static String getNormalizedNumber(long userId, @NonNull String phoneNumber) {
		// Returns null, not the unnormalized input, when the user has no messaging number.
		String accountNumber = ContactManager.getInstance().getMessagingNumber(userId);
		if (accountNumber != null) {
			// Extract a valid status to resolve the caller's country
			String myStatus = app.core.base.feature.data.manager.SyncManager.getInstance().getStatusText(userId);
			return normalizeNumber(accountNumber, phoneNumber, myStatus);
		}
		return null;
	}

	/**
	 * Toggles the leading "+" character for a given number
	 *
	 * @param callerId Phone number to augment
	 * @return Modified phone number
	 */
	public static String togglePlusPrefix(@NonNull String callerId) {
		// A leading "+" causes every "+" to be removed, so "+1+2" becomes "12". Any other number
		// gets one "+" prepended.
		int plusNdx = callerId.indexOf("+");
		if (plusNdx == 0) {
			callerId = callerId.replace("+", "");
		} else {
			callerId = "+" + callerId;
		}
		return callerId;
	}

	/**
	 * Prepends the "1" country code to a phone number that is missing one
	 * 
	 * @param phoneNumber
	 *            The phone number to prepend
	 * @return The phone number with its country code
	 */
	@Deprecated
	public static String addCountryCodePrefix(String phoneNumber) {
		// "2025550123" becomes "12025550123", and "+442071234567" becomes "+1442071234567".
		// Numbers already starting with 1 are kept, and numbers failing the length check are
		// returned unstripped.
		String strippedNumber = TextFormatUtils.stripPhoneChars(phoneNumber);
		if (TextFormatUtils.isValidPhoneLength(strippedNumber)) {
			phoneNumber = strippedNumber;
			if (phoneNumber.substring(0, 1).matches("[+]")) {
				if (!phoneNumber.substring(1, 2).matches("[1]")) {
					phoneNumber = new StringBuilder(phoneNumber).insert(1, "1").toString();
				}
			} else {
				if (!phoneNumber.substring(0, 1).matches("[1]")) {
					phoneNumber = new StringBuilder(phoneNumber).insert(0, "1").toString();
				}
			}
		}
		return phoneNumber;
	}

	/**
	 * Creates an instance of ContactInfo for Unknown caller
	 *
	 */
	public static ContactInfo createUnknownCallerInfo() {
		// The contact, its phone and the member id all use UNKNOWN_CALLER_KEY. Standard contact id
		// -1 marks no standard contact, matching the -1 checks elsewhere in this class.
		ContactInfo ci = new ContactInfo();
		ci.setGroupId(-1L);
		ci.setMemberId(UNKNOWN_CALLER_KEY);
		ci.setCreatedTimeString(CacheUtils.nowGmtIsoMillis());
		ci.setGlobalId(VoiceCallUtils.UNKNOWN_CALLER_NUMBER_INTL);
		ci.setFirstName(VoiceCallUtils.UNKNOWN_NAME);
		ci.setLastName(VoiceCallUtils.CALLER_LABEL);
		ci.setPhoneNumber(VoiceCallUtils.UNKNOWN_CALLER_NUMBER_INTL);
		ci.setType(0);

		PhoneInfo pi = new PhoneInfo();
		pi.setId(UNKNOWN_CALLER_KEY);
		pi.setCreatedTime(System.currentTimeMillis());
		pi.setMemberId(UNKNOWN_CALLER_KEY);
		pi.setStandardContactId(-1L);
		pi.setContactType(ContactKind.Phone.ordinal());
		pi.setPhoneNumber(VoiceCallUtils.UNKNOWN_CALLER_NUMBER_INTL);
		pi.setType(ContactKind.PhoneKind.Phone.ordinal());
		ArrayList<PhoneInfo> phoneList = new ArrayList<>();
		phoneList.add(pi);

		ci.setPhones(phoneList);
		return ci;
	}

	/**
	 * Creates an instance of ContactInfo for Voice Mail
	 *
	 */
	public static ContactInfo createVoiceMailInfo() {
		// The contact and its MBN both use VOICEMAIL_CONTACT_KEY and carry VOICEMAIL_NUMBER, the
		// id callVoiceMail looks up.
		ContactInfo ci = new ContactInfo();
		ci.setGroupId(-1L);
		ci.setMemberId(VoiceCallUtils.VOICEMAIL_CONTACT_KEY);
		ci.setCreatedTimeString(CacheUtils.nowGmtIsoMillis());
		ci.setGlobalId(VoiceCallUtils.VOICEMAIL_NUMBER);
		ci.setFirstName("VoiceMail");
		ci.setLastName("");
		ci.setPhoneNumber(VoiceCallUtils.VOICEMAIL_NUMBER);
		ci.setType(0);

		ArrayList<MbnInfo2> mbnList = new ArrayList<>();
		MbnInfo2 mbnInfo = new MbnInfo2();
		mbnInfo.setId(VoiceCallUtils.VOICEMAIL_CONTACT_KEY);
		mbnInfo.setCreatedTime(DateUtils2.currentTimeMillis());
		mbnInfo.setMbn(VoiceCallUtils.VOICEMAIL_NUMBER);
		mbnInfo.setType(2);
		mbnInfo.setMemberId(VoiceCallUtils.VOICEMAIL_CONTACT_KEY);
		mbnInfo.setCountryId(0);
		mbnInfo.setNotes("");
		mbnInfo.setDeleted(false);
		mbnInfo.setDeletedTime(0L);
		mbnInfo.setOrganizationId("0");
		mbnInfo.setVendorId(0);
		mbnInfo.setDisabled(false);
		mbnList.add(mbnInfo);

		ci.setMbns(mbnList);
		return ci;
	}

	/**
	 * Places a call on the conversation we've started or opened
	 *
	 * @param conversation The selected conversation to call
	 *
	 * @return The result of the call attempt
	 */
	public static VoiceFacade.CallResult placeConversationCall(Context context, Conversation conversation) {
		VoiceFacade.CallResult callResult = VoiceFacade.CallResult.VOICE_EXTENSION_INVALID;
		long groupId = AppPreferences.getCachedTimestamp(context);
		String callerIdNumber = ContactManager.getInstance().getPreferredNumber(groupId, false);
		// Only one-to-one conversations are called. Any other type returns VOICE_EXTENSION_INVALID
		// without a toast.
		if (conversation.getType() == ConversationType.OneToOne.ordinal()) {
			// Place 1:1 Conversation Call
			if (conversation.getSecure()) {
				// Secure
				ContactBean contactBean = ContactManager.getInstance().getContactById(conversation.getMemberId());
				if (contactBean != null) {
					// A null destination lets callContactWithNumber use the member's preferred
					// number.
					callResult = VoiceCallUtils.callContactWithNumber(groupId, contactBean, null);
				} else {
					Logger.warn(TAG, "Failed to place call to Secure Member. Member is not found in Contacts by ID, or member is removed.");
				}
			} else {
				// Standard
				if (conversation.getStandardContactId().longValue() != -1L) {
					// Place 1:1 Standard Conversation Call
					ContactBean contactBean = ContactManager.getInstance().getContactByStandardId(conversation.getStandardContactId());
					if (contactBean != null) {
						callResult = VoiceCallUtils.callStandardContactEntry(groupId, contactBean, callerIdNumber);
					} else {
						Logger.warn(TAG, "Failed to place call to Standard Contact. Standard Contact is not found in Contacts by ID.");
					}
				} else {
					// Reached when the standard contact id is -1, and the result stays
					// VOICE_EXTENSION_INVALID.
					Toast.makeText(context, R.string.cantCallToConversationSubject, Toast.LENGTH_SHORT).show();
				}
			}
		}
		return callResult;
	}

	/**
	 * Extension calls are not placed; always reports an invalid extension.
	 */
	public static VoiceFacade.CallResult placeExtensionCall(long groupId, @Nullable Long memberId, long standardId, boolean isGuid) {
		return VoiceFacade.CallResult.VOICE_EXTENSION_INVALID;
	}

	/**
	 * Initiates a call to a secure contact.
	 *
	 * @param groupId The groupId of the appOwner
	 * @param memberId The member to call
	 * @param messagingNumber Number used when the member has no preferred number
	 * @param destinationNumber Number to call, if known
	 */
	public static VoiceFacade.CallResult callSecureContact(long groupId, long memberId, @NonNull String messagingNumber, @Nullable String destinationNumber) {
		VoiceCallListener voiceCallListener = new VoiceCallListener();
		VoiceCallListener.CallUserData userData = voiceCallListener.new CallUserData();
		userData.createMethod = "callToSecureContact";

		// Destination priority is the explicit destinationNumber, then the member's preferred number,
		// then messagingNumber flagged as a global id. No caller id is passed, so
		// callWithExtension uses the group's preferred number.
		String phoneNumber = ContactManager.getInstance().getPreferredNumber(memberId, false);
		if (destinationNumber == null) {
			if (phoneNumber != null) {
				userData.phoneNumber = phoneNumber;
				userData.isGuid = false;
			} else {
				userData.phoneNumber = messagingNumber;
				userData.isGuid = true;
			}
		} else {
			userData.phoneNumber = destinationNumber;
			userData.isGuid = false;
		}
		userData.isSecure = true;
		userData.memberId = memberId;
		return callWithExtension(groupId, null, userData.phoneNumber, userData);
	}

	/**
	 * Initiates a call to a secure contact, using the contact's preferred number if none is given.
	 */
	public static VoiceFacade.CallResult callContactWithNumber(long groupId, ContactBean contactBean, @Nullable String destinationNumber) {
		// The group's own number is passed on as the caller id. A member with no preferred number
		// leaves destinationNumber null, so the global id is dialed.
		String callerIdNumber = ContactManager.getInstance().getPreferredNumber(groupId, false);
		if (destinationNumber == null) {
			destinationNumber = ContactManager.getInstance().getPreferredNumber(contactBean.getMemberId(), false);
		}
		return callSecureContactWithNumber(groupId, contactBean, destinationNumber, callerIdNumber);
	}

	/**
	 * Initiates a call to a secure contact.
	 *
	 * @param groupId The groupId of the appOwner
	 * @param destinationNumber Number to call, or null to call the contact's global id
	 * @param callerIdNumber Caller id of the appOwner
	 */
	public static VoiceFacade.CallResult callSecureContactWithNumber(long groupId, ContactBean contactBean,
																	 @Nullable String destinationNumber, String callerIdNumber) {
		VoiceCallListener voiceCallListener = new VoiceCallListener();
		VoiceCallListener.CallUserData userData = voiceCallListener.new CallUserData();
		userData.createMethod = "callToSecureContact";
		if (destinationNumber == null) {
			destinationNumber = contactBean.getGlobalId();
			userData.phoneNumber = destinationNumber;
			userData.isGuid = true;
		} else {
			userData.phoneNumber = destinationNumber;
			userData.isGuid = false;
		}
		userData.isSecure = true;
		userData.memberId = contactBean.getMemberId();
		return callWithExtension(groupId, callerIdNumber, destinationNumber, userData);
	}

	/**
	 * Place a Standard Contact call
	 *
	 * @param groupId The groupId of the appOwner
	 * @param standardId The standard contact id
	 * @param messagingNumber The number to call
	 */
	public static VoiceFacade.CallResult callStandardContactById(long groupId, long standardId, String messagingNumber) {
		String callerIdNumber = ContactManager.getInstance().getPreferredNumber(groupId, false);
		return callStandardContactByNumber(groupId, standardId, messagingNumber, callerIdNumber);
	}

	/**
	 * Place a Standard Contact call
	 *
	 * @param groupId The groupId of the appOwner
	 * @param callerIdNumber Caller id of the appOwner
	 * @param standardId The standard contact id
	 * @param messagingNumber The number to call
	 */
	public static VoiceFacade.CallResult callStandardContactByNumber(long groupId, long standardId, String messagingNumber, String callerIdNumber) {
		VoiceCallListener voiceCallListener = new VoiceCallListener();
		VoiceCallListener.CallUserData userData = voiceCallListener.new CallUserData();
		userData.createMethod = "callToStandardContact";
		// Resolve the destination number
		messagingNumber = resolveDisplayNumber(groupId, TextFormatUtils.stripPhoneChars(messagingNumber));
		String phoneNumber = VoiceCallUtils.stripPlusPrefix(messagingNumber);
		userData.phoneNumber = messagingNumber;
		userData.isFromContactList = false;
		userData.isGuid = false;
		userData.standardContactId = standardId;
		return callWithExtension(groupId, callerIdNumber, phoneNumber, userData);
	}

	/**
	 * Initiates a call to a Standard contact entry.
	 *
	 */
	public static VoiceFacade.CallResult callContact(long groupId, ContactBean contactBean) {
		String callerIdNumber = ContactManager.getInstance().getPreferredNumber(groupId, false);
		return callStandardContactEntry(groupId, contactBean, callerIdNumber);
	}

	/**
	 * Initiates a call to a Standard contact entry, using its phone number.
	 *
	 */
	public static VoiceFacade.CallResult callStandardContactEntry(long groupId, ContactBean contactBean, String callerIdNumber) {
		VoiceCallListener voiceCallListener = new VoiceCallListener();
		VoiceCallListener.CallUserData userData = voiceCallListener.new CallUserData();
		userData.createMethod = "callToStandardContact";
		// Resolve the destination number
		userData.phoneNumber = resolveDisplayNumber(groupId, TextFormatUtils.stripPhoneChars(contactBean.getPhoneNumber()));
		String phoneNumber = VoiceCallUtils.stripPlusPrefix(userData.phoneNumber);
		userData.isFromContactList = false;
		userData.isGuid = false;
		userData.standardContactId = contactBean.getStandardId();
		return callWithExtension(groupId, callerIdNumber, phoneNumber, userData);
	}

	/**
	 * Make an outbound call without confirmation widgets.
	 * 
	 * @param phoneNumber
	 *            The number to dial
	 * @param extension
	 *            The extension dialed after a pause
	 * 
	 */
	@RequiresPermission(Manifest.permission.CALL_PHONE)
	public static void dialWithPause(Context context, @NonNull String phoneNumber, @NonNull String extension) {
		/* Call out the external app on the device */
		String destinationPhoneNumber = phoneNumber + "," + extension;
		// The comma in the tel: URI makes the dialer pause before sending the extension. Only
		// ActivityNotFoundException is caught.
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + destinationPhoneNumber));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException activityException) {
			Logger.errorWithException(TAG, "Activity not found to execute ACTION_CALL: ", activityException);
		}
	}

	/**
	 * Call Voice Mail extension locally.
	 */
	public static VoiceFacade.CallResult callVoiceMail(Context context) {
		ContactBean contactBean = ContactManager.getInstance().getContactById(VoiceCallUtils.VOICEMAIL_CONTACT_ID);
		if (contactBean != null) {
			long groupId = AppPreferences.getCachedTimestamp(context);
			// VOICEMAIL_NUMBER is passed as the destination, so the voicemail contact's stored
			// numbers are not consulted.
			return callContactWithNumber(groupId, contactBean, VoiceCallUtils.VOICEMAIL_NUMBER);
		} else {
			Logger.debug(TAG, "Call voice mail extension invalid. contactbean is NULL.");
			return VoiceFacade.CallResult.VOICE_EXTENSION_INVALID;
		}
	}

	/**
	 * Initiates a call to the extension specified
	 *
	 * @param groupId The id of the appOwner
	 * @param callerIdNumber Caller id; the appOwner's preferred number is used when empty
	 * @param destinationPhoneNumber The number to call
	 * @param userData The user data for the call
	 *
	 * @return The result of the call to placeCall
	 */
	public static VoiceFacade.CallResult callWithExtension(long groupId, String callerIdNumber, final String destinationPhoneNumber,
			VoiceCallListener.CallUserData userData) {
		VoiceFacade.CallResult callResult = VoiceFacade.CallResult.VOICE_SUCCESS;

		// Remove plus prefix
		String phoneNumber = VoiceCallUtils.stripPlusPrefix(destinationPhoneNumber);

		// Store prefix if the phone number has it
		if (destinationPhoneNumber != null && phoneNumber != null) {
			if ((!destinationPhoneNumber.equals(phoneNumber)) && userData == null) {
				VoiceCallListener voiceCallListener = new VoiceCallListener();
				userData = voiceCallListener.new CallUserData();
				userData.createMethod = "callWithExtension";
				userData.phoneNumber = destinationPhoneNumber;
				userData.isGuid = false;
			}
			// Records whether the original destination had a "+", since the number dialed has it
			// stripped.
			userData.isPlusPrefixExists = VoiceCallUtils.hasPlusPrefix(destinationPhoneNumber);
		}

		// Assure we don't have an empty string for caller id
		if ((callerIdNumber != null && callerIdNumber.isEmpty()) || callerIdNumber == null) {
			callerIdNumber = ContactManager.getInstance().getPreferredNumber(groupId, false);
		}

		// Place the call
		callResult = placeCall(groupId, phoneNumber, callerIdNumber, userData);

		return callResult;
	}

	/**
	 * Attempt to place a call to the specified contact entry
	 *
	 * @param userInfo The contact entry describing the contact we are trying to call
	 */
	public static VoiceFacade.CallResult callWithUserInfo(long groupId, ContactEntry userInfo, String callerIdNumber) {
		VoiceFacade.CallResult callResult = VoiceFacade.CallResult.VOICE_SUCCESS;
		VoiceCallListener voiceCallListener = new VoiceCallListener();
		VoiceCallListener.CallUserData userData = voiceCallListener.new CallUserData();
		userData.createMethod = "callWithUserInfo";
		// Only a null argument triggers the fallbacks: first the entry's own caller id number,
		// then the group's preferred number when that is empty.
		if (callerIdNumber == null) {
			// Provide a best-effort caller ID
			callerIdNumber = userInfo.getCallerIdNumber();
			if (TextUtils.isEmpty(callerIdNumber)) {
				callerIdNumber = ContactManager.getInstance().getPreferredNumber(groupId, false);
			}
		}

		// Determine needed contact entry resolution
		if (userInfo.getMemberId() != -1) {
			if (userInfo.getPhoneNumber() != null) {
				userData.phoneNumber = userInfo.getPhoneNumber();
				userData.phoneNumber = resolveDisplayNumber(groupId, userInfo.getPhoneNumber());
				userData.isGuid = false;
			} else {
				String preferredNumber = ContactManager.getInstance().getPreferredNumber(userInfo.getMemberId(), false);
				if (preferredNumber == null || preferredNumber.isEmpty()) {
					// With no preferred number the call goes to the global id, and isGuid flags it
					// as such.
					userData.phoneNumber = userInfo.getGlobalId();
					userData.isGuid = true;
				} else {
					userData.phoneNumber = preferredNumber;
					userData.isGuid = false;
				}
			}

			userData.isSecure = userInfo.getSecurityLevel().equals(ContactEntry.SecurityLevel.SECURE);
			userData.memberId = userInfo.getMemberId();
			String phoneNumber;
			// A global id is dialed as is. Only a phone number has its leading "+" removed.
			if (userData.isGuid) {
				phoneNumber = userData.phoneNumber;
			} else {
				phoneNumber = VoiceCallUtils.stripPlusPrefix(userData.phoneNumber);
			}
			callResult = placeCall(groupId, phoneNumber, callerIdNumber, userData);
		} else if (userInfo.getStandardId() != null && userInfo.getStandardId() != -1) {
			// A standard id of -1 means there is no standard contact.
			callResult = callStandardContactByNumber(groupId, userInfo.getStandardId(), userInfo.getPhoneNumber(), callerIdNumber);
		} else if (userInfo.hasConferenceId() && userInfo.getConferenceId() != null) {
			// Extension call by conference id
			callResult = placeExtensionCall(groupId, null, userInfo.getConferenceId(), false);
		} else {
			if (userInfo.getPhoneNumber() == null) {
				String traceAction = "userInfo.phoneNumber=NULL";
				traceAction += ".userName=" + userInfo.getDisplayName();
				traceAction += ".globalUid=" + userInfo.getGlobalId();
				Logger.logDebug(TAG, LogSection.Voice, traceAction);
				return VoiceFacade.CallResult.VOICE_EXTENSION_INVALID;
			}

			// Resolve the destination number
			userData.phoneNumber = resolveDisplayNumber(groupId, userInfo.getPhoneNumber());

			// Make an extension call
			userData.isFromContactList = false;
			userData.isSecure = false;
			userData.isGuid = false;

			callResult = callWithExtension(groupId, callerIdNumber, userData.phoneNumber, userData);
		}

		return callResult;
	}

	/**
	 * Determines whether the two specified numbers constitute a match
	 *
	 * @param phoneNumber1 The first number to check
	 * @param phoneNumber2 The second number to check
	 *
	 * @return True if the two numbers are a match, false otherwise
	 */
	public static boolean isSameNumber(@NonNull String phoneNumber1, @NonNull String phoneNumber2) {
		boolean isMatch = false;
		// Only EXACT_MATCH and NSN_MATCH count, so SHORT_NSN_MATCH is treated as no match.
		PhoneNumberUtil.MatchType matchType = PhoneNumberUtil.getInstance().isNumberMatch(phoneNumber1, phoneNumber2);
		if (matchType == PhoneNumberUtil.MatchType.EXACT_MATCH ||
				matchType == PhoneNumberUtil.MatchType.NSN_MATCH) {
			isMatch = true;
		}
		return isMatch;
	}

	/**
	 * Gets the call location from a phone number
	 *
	 * @param destPhoneNumber The phone number
	 * @return The local location label if it has a "1" prefix, the international one otherwise
	 */
	public static String getCallLocation(Context context, String destPhoneNumber) {
		String phoneLabel = "";
		if (destPhoneNumber != null && !destPhoneNumber.isEmpty()) {
			destPhoneNumber = stripPlusPrefix(destPhoneNumber);
			// "+1..." and "1..." both give the local label, and null or empty input gives "".
			if (destPhoneNumber.substring(0, 1).matches("1")) {
				phoneLabel = context.getResources().getString(R.string.toolsCallLocation);
			} else {
				phoneLabel = context.getResources().getString(R.string.toolsCallLocationInternational);
			}
		}
		return phoneLabel;
	}

	/**
	 * Gives feedback for the result of a hold/unhold action
	 *
	 * @param result The result of the hold action
	 */
	public static void showHoldError(final VoiceFacade.CallResult result) {
		// Feedback is posted to the main looper 500 ms later, so this can be called from any
		// thread. The toasts use the application context.
		Handler handler = new Handler(Looper.getMainLooper());
		long delayInMilliseconds = 500;
		handler.postDelayed(new Runnable() {
			public void run() {
				switch (result) {
					case VOICE_SUCCESS:
						Logger.logDebug(TAG, LogSection.Voice, "displayHoldError: Hold/Unhold pressed");
						break;
					case VOICE_NOT_STARTED:
						Toast.makeText(CTAppExtension.getAppContext(),
								CTAppExtension.getAppContext().getString(R.string.onHoldWhenCallNotSetUp), Toast.LENGTH_LONG)
								.show();
						break;
					case VOICE_GSM_NOT_IDLE:
						Toast.makeText(CTAppExtension.getAppContext(),
								CTAppExtension.getAppContext().getString(R.string.onHoldWhileGSMInProgressToast),
								Toast.LENGTH_LONG).show();
						break;
					default:
						Toast.makeText(CTAppExtension.getAppContext(),
								CTAppExtension.getAppContext().getString(R.string.generalError), Toast.LENGTH_SHORT)
								.show();
						Logger.logWarning(TAG, LogSection.Voice, "displayHoldError: General Error");
						break;
				}
			}
		}, delayInMilliseconds);
	}

	/**
	 * Gives feedback for the result of placing a voice call
	 *
	 * @param context The context
	 * @param result The result of the call attempt
	 */
	public static void showVoiceCallError(Context context, final VoiceFacade.CallResult result) {
		// Same 500 ms main-thread post. The given context is held until the runnable runs and is
		// used for the toasts.
		Handler handler = new Handler(Looper.getMainLooper());
		long delayInMilliseconds = 500;
		handler.postDelayed(new Runnable() {
			public void run() {
				switch (result) {
					case VOICE_SUCCESS:
						Logger.logDebug(TAG, LogSection.Voice, "displayVoiceCallError: Call Initiated");
						break;
					case VOICE_NOT_STARTED:
						// Only a ScreenActivity that is missing call permissions gets a voice
						// restart, and any failure there is logged and swallowed. Every other
						// caller sees the voice-not-started toast.
						if (context instanceof ScreenActivity
								&& !PermissionHelper.missingCallPermissions(context).isEmpty()) {
							try {
								MainAppManager.startVoiceWhenReady((ScreenActivity) context);
							} catch (Exception e) {
								Logger.logWarning("CallFragment", LogSection.Voice, "Voice not restarted. Exception= " + e.getMessage());
							}
						} else {
							Toast.makeText(context, CTAppExtension.getAppContext().getString(R.string.voiceNotStarted),
									Toast.LENGTH_SHORT).show();
						}
						break;
					case VOICE_GSM_NOT_IDLE:
						Toast.makeText(context, CTAppExtension.getAppContext().getString(R.string.cellPhoneCallInProgress),
								Toast.LENGTH_SHORT).show();
						Logger.logWarning(TAG, LogSection.Voice, "displayVoiceCallError: Cell Phone Call InProgress");
						break;
					case VOICE_NO_PERMISSIONS_GRANTED:
						// Outside a ScreenActivity, missing permissions produce no feedback.
						if (context instanceof ScreenActivity) {
							PermissionHelper.requestCallPermissions((Activity) context, 8000);
						}
						break;
					case VOICE_ACCOUNT_INVALID:
						Toast.makeText(context, CTAppExtension.getAppContext().getString(R.string.accountInvalid),
								Toast.LENGTH_SHORT).show();
						Logger.logWarning(TAG, LogSection.Voice, "displayVoiceCallError: Account Invalid");
						break;
					case VOICE_ACCOUNT_INACTIVE:
						Toast.makeText(context, CTAppExtension.getAppContext().getString(R.string.accountInactive),
								Toast.LENGTH_SHORT).show();
						Logger.logWarning(TAG, LogSection.Voice, "displayVoiceCallError: Account Inactive");
						break;
					case VOICE_EXTENSION_NOT_IDLE:
						Toast.makeText(context, CTAppExtension.getAppContext().getString(R.string.callwithExtensionInProgress),
								Toast.LENGTH_SHORT).show();
						Logger.logWarning(TAG, LogSection.Voice, "displayVoiceCallError: Call with Extension InProgress");
						break;
					case VOICE_EXTENSION_INVALID:
						Toast.makeText(context, CTAppExtension.getAppContext().getString(R.string.extensionInvalid),
								Toast.LENGTH_SHORT).show();
						Logger.logWarning(TAG, LogSection.Voice, "displayVoiceCallError: Extension Invalid");
						break;
					case VOICE_EXTENSION_UNKNOWN:
						Toast.makeText(context, CTAppExtension.getAppContext().getString(R.string.extensionUnknown),
								Toast.LENGTH_SHORT).show();
						Logger.logWarning(TAG, LogSection.Voice, "displayVoiceCallError: Extension Unknown");
						break;
					case VOICE_WIFI_ONLY_ENABLED:
						Toast.makeText(context, CTAppExtension.getAppContext().getString(R.string.wifiOnlyIsSet),
								Toast.LENGTH_SHORT).show();
						Logger.logWarning(TAG, LogSection.Voice, "displayVoiceCallError: Extension Invalid");
						break;
					case VOICE_NO_NET_CONNECTION:
						Toast.makeText(context, CTAppExtension.getAppContext().getString(R.string.noNetworkConnection),
								Toast.LENGTH_SHORT).show();
						Logger.logWarning(TAG, LogSection.Voice, "displayVoiceCallError: No Network Connection");
						break;
					case VOICE_EXTENSION_RESTRICTED:
						Toast.makeText(context, CTAppExtension.getAppContext().getString(R.string.extensionRestricted),
								Toast.LENGTH_SHORT).show();
						Logger.logWarning(TAG, LogSection.Voice, "displayVoiceCallError: Calls to emergency numbers are restricted");
						break;
					case VOICE_EXTENSION_SIM_PROVISIONING:
						// SIM provisioning shares the restricted-extension message.
						Toast.makeText(context, CTAppExtension.getAppContext().getString(R.string.extensionRestricted),
								Toast.LENGTH_SHORT).show();
						Logger.logWarning(TAG, LogSection.Voice, "displayVoiceCallError: SIM Provisioning Call in Progress");
						break;
					case VOICE_CONFERENCE_NOT_IDLE:
						Toast.makeText(context, CTAppExtension.getAppContext().getString(R.string.conferenceNotIdle),
								Toast.LENGTH_SHORT).show();
						Logger.logWarning(TAG, LogSection.Voice, "displayVoiceCallError: Conference Call Not Idle");
						break;
					case VOICE_CONFERENCE_RESTRICTED:
						Toast.makeText(context, CTAppExtension.getAppContext().getString(R.string.conferenceRestricted),
								Toast.LENGTH_SHORT).show();
						Logger.logWarning(TAG, LogSection.Voice, "displayVoiceCallError: Conference Call Restricted");
						break;
					case VOICE_CONFERENCE_CONVERSATION_INACTIVE:
						Toast.makeText(context, CTAppExtension.getAppContext().getString(R.string.conferenceConversationIsNotActive),
								Toast.LENGTH_SHORT).show();
						Logger.logWarning(TAG, LogSection.Voice, "displayVoiceCallError: Conference Call Conversation is not Active");
						break;
					default:
						Toast.makeText(context, CTAppExtension.getAppContext().getString(R.string.generalError),
								Toast.LENGTH_SHORT).show();
						Logger.logWarning(TAG, LogSection.Voice, "displayVoiceCallError: General Error");
						break;
				}
			}
		}, delayInMilliseconds);
	}

	/**
	 * Gives caller visual feedback for error in voice registration
	 *
	 * @param context The context
	 * @param result The result of the register for voice
	 */
	public static void showVoiceRegistrationError(Context context, final VoiceFacade.RegistrationResult result) {
		// Same delayed main-thread post, mapping registration results to toasts.
		Handler handler = new Handler(Looper.getMainLooper());
		long delayInMilliseconds = 500;
		handler.postDelayed(new Runnable() {
			public void run() {
				switch (result) {
					case VOICE_ACCOUNT_REGISTRATION_STARTED:
						Logger.logDebug(TAG, LogSection.Voice, "displayVoiceRegistrationError: Registration Initiated");
						break;
					case VOICE_ACCOUNT_REGISTRATION_NOT_STARTED:
						Toast.makeText(context, CTAppExtension.getAppContext().getString(R.string.voiceNotStarted),
								Toast.LENGTH_SHORT).show();
						Logger.logWarning(TAG, LogSection.Voice, "displayVoiceRegistrationError: Voice Not Started");
						break;
					case VOICE_ACCOUNT_REGISTRATION_INVALID:
						Toast.makeText(context, CTAppExtension.getAppContext().getString(R.string.accountInvalid),
								Toast.LENGTH_SHORT).show();
						Logger.logWarning(TAG, LogSection.Voice, "displayVoiceRegistrationError: Account Invalid");
						break;
					case VOICE_ACCOUNT_REGISTRATION_NO_NET_CONNECTION:
						Toast.makeText(context, CTAppExtension.getAppContext().getString(R.string.noNetworkConnection),
								Toast.LENGTH_SHORT).show();
						Logger.logWarning(TAG, LogSection.Voice, "displayVoiceRegistrationError: No Network Connection");
						break;
					default:
						Toast.makeText(context, CTAppExtension.getAppContext().getString(R.string.generalError),
								Toast.LENGTH_SHORT).show();
						Logger.logWarning(TAG, LogSection.Voice, "displayVoiceRegistrationError: General Error");
						break;
				}
			}
		}, delayInMilliseconds);
	}
}
