package app.contacts.model3;

import androidx.annotation.StringRes;

import com.dravenex.sl2_bb.R;

/**
 * Types of MobileNumber
 *
 */
public enum MbnType {
	/**
	 * mobile number that only able to validate voice call
	 */
	VoiceOnly,
	/**
	 * mobile number that only able to validate messaging service
	 */
	MessagingOnly,
	/**
	 * mobile number that able to validate both voice call and messaging service
	 */
	VoiceAndMessaging;


	/**
	 * Gets string resource ID for the label.
	 *
	 * @return string resource ID for the label.
	 */
	@StringRes
	public int getLabelResId() {
		// MbnInfo2.getMbnType maps stored ints to these constants by ordinal. Any constant not
		// listed here falls to the combined label.
		switch (this) {
			case VoiceOnly:
				return R.string.mbnTypeVoice;
			case MessagingOnly:
				return R.string.mbnTypeMessaging;
			default:
				return R.string.mbnTypeVoiceAndMessaging;
		}
	}
}
