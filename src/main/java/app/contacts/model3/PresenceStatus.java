package app.contacts.model3;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.res.ResourcesCompat;

import com.dravenex.sl2_bb.R;

/**
 * The order must match app.presence.enums.PresenceStatus, because fromPresenceCode maps between
 * the two enums by ordinal.
 */
public enum PresenceStatus {
	Offline(R.string.textOffline, R.drawable.offline, R.color.contact_status_avatar_overlay),
	Busy(R.string.textBusy, R.drawable.do_not_disturb, R.color.holo_red_light),
	Available(R.string.textAvailable, R.drawable.available, R.color.green_toggle_on),
	LastSeenAt(R.string.textLastSeen, R.drawable.away, R.color.holo_orange_dark);

	/**
	 * String resource ID for text (label).
	 */
	@StringRes
	private final int textResId;

	/**
	 * Drawable resource ID for the icon.
	 */
	@DrawableRes
	private final int iconResId;

	/**
	 * Color resource ID for the foreground color.
	 */
	@ColorRes
	private final int colorResId;


	PresenceStatus(@StringRes int textResId, @DrawableRes int iconResId, @ColorRes int colorResId) {
		this.textResId = textResId;
		this.iconResId = iconResId;
		this.colorResId = colorResId;
	}


	/**
	 * Maps by ordinal, not by name. An ordinal of 4 or higher in the source enum returns null.
	 */
	@Nullable
	public static PresenceStatus fromPresenceCode(@Nullable b.a.a.a.a.f.enums.PresenceStatus presenceStatusCode) {
		if (presenceStatusCode != null && presenceStatusCode.ordinal() < values().length) {
			return values()[presenceStatusCode.ordinal()];
		}
		return null;
	}


	/**
	 * Gets the corresponding enumeration value of the ordinal value.
	 *
	 * @param ordinal ordinal value
	 * @return the corresponding enumeration value of the ordinal value
	 */
	@Nullable
	public static PresenceStatus fromOrdinal(@Nullable Integer ordinal) {
		// Accepts only 0 to 3. Null, negative or larger values return null instead of throwing.
		if (ordinal != null && ordinal < values().length && ordinal >= 0) {
			return values()[ordinal];
		}
		return null;
	}

	/**
	 * Gets the color value.
	 *
	 * @return color value
	 */
	@ColorInt
	public int getColor(@NonNull Context context) {
		// Resolves the color with a null theme.
		return ResourcesCompat.getColor(context.getResources(), colorResId, null);
	}

	/**
	 * Gets the color resource ID.
	 *
	 * @return color resource ID
	 */
	@ColorRes
	public int getColorRes() {
		return colorResId;
	}

	/**
	 * Gets the drawable resource ID for the icon.
	 *
	 * @return drawable resource ID
	 */
	@DrawableRes
	public int getIconRes() {
		return iconResId;
	}

	/**
	 * Gets the string resource ID for the label.
	 *
	 * @return string resource ID
	 */
	@StringRes
	public int getTextRes() {
		return textResId;
	}
}
