/*
 * Holds one contact's presence state and turns a numeric presence code plus an optional detail
 * string into a string resource label and a drawable resource id. PresenceManager keeps a single
 * instance and passes each incoming PresenceInfoFactory to applyUpdate. applyUpdate copies only
 * the fields the update carries and sends the code and detail through updateStatus. Callers then
 * read the resolved drawable through getStatusResource and the display text through getStatusText.
 */
package com.solmetro.launcher.presence;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.solmetro.launcher.R;
import com.solmetro.launcher.util.Logger;
import com.solmetro.launcher.model.PresenceInfoFactory;

public class Presence {
	private static String TAG;
	private Drawable.ConstantState icon;
	private String outOfOfficeMessage;
	private String statusText;
	private String workLocation;
	private String presenceId;
	private int presenceCode;
	private int statusLabel;
    private int statusResource;

	public int getStatusResource() {
		return statusResource;
	}

	private boolean updated = false;

	Presence() {
	}

    /**
     * Starts from the offline label and the generic status drawable, sets both from the code
     * range, then lets a recognized detail string replace only the label, never the drawable.
     * Example: code 7000 with "in-a-meeting" gives the busy drawable and the in-a-meeting label.
     * Code 20000 keeps the generic drawable with the offline label.
     */
    void updateStatus(int presenceCode, String presenceResc) {
		this.presenceCode = presenceCode;
		statusLabel = R.string.presence_offline;
        int res = R.drawable.presence_status;
		updated = true;
		// lookup label and icon
		if (presenceCode >= 3000 && presenceCode <= 4499) {
			statusLabel = R.string.presence_available;
            res = R.drawable.presence_status_online;
		} else if (presenceCode >= 4500 && presenceCode <= 5999) {
			statusLabel = R.string.presence_available_idle;
            res = R.drawable.presence_status_online_idle;
		} else if (presenceCode >= 6000 && presenceCode <= 7499) {
			statusLabel = R.string.presence_busy;
            res = R.drawable.presence_status_busy;
		} else if (presenceCode >= 7500 && presenceCode <= 8999) {
			statusLabel = R.string.presence_busy_idle;
            res = R.drawable.presence_status_busy_idle;
		} else if (presenceCode >= 9000 && presenceCode <= 11999) {
			statusLabel = R.string.presence_do_not_disturb;
            res = R.drawable.presence_status_dnd;
		} else if (presenceCode >= 12000 && presenceCode <= 14999) {
			statusLabel = R.string.presence_be_right_back;
            res = R.drawable.presence_status_away;
		} else if (presenceCode >= 15000 && presenceCode <= 17999) {
			statusLabel = R.string.presence_away;
            res = R.drawable.presence_status_away;
		} else if (presenceCode >= 18000 && presenceCode <= 99999) {
			statusLabel = R.string.presence_offline;
		} else { // Unknown code, for example error code
			statusLabel = R.string.presence_unknown;
		}

        statusResource = res;

		// Detail matching ignores case. A non-empty detail that is not recognized leaves resLabel
		// at 0, so the label taken from the code stands.
		if (!TextUtils.isEmpty(presenceResc)) {
            int resLabel = 0;

			if ("off-work".equalsIgnoreCase(presenceResc)) {
                resLabel = (R.string.presence_off_work);
			} else if ("in-a-meeting".equalsIgnoreCase(presenceResc)) {
                resLabel = (R.string.presence_in_a_meeting);
			} else if ("on-the-phone".equalsIgnoreCase(presenceResc)) {
                resLabel = (R.string.presence_on_the_phone);
			} else if ("in-a-conference".equalsIgnoreCase(presenceResc)) {
                resLabel = (R.string.presence_in_a_conference);
			} else if ("out-of-office".equalsIgnoreCase(presenceResc)) {
                resLabel = (R.string.presence_out_of_office);
			} else if ("in-presentation".equalsIgnoreCase(presenceResc)) {
                resLabel = (R.string.presence_in_presentation);
			} else if ("urgent-interruptions-only".equalsIgnoreCase(presenceResc)) {
                resLabel = (R.string.presence_urgent_interruptions_only);
			}

            if (resLabel != 0) {
                statusLabel = resLabel;
            }
		}

		// Any cached icon state is dropped whenever the status is recomputed.
		icon = null;
	}

	void setPresenceId(final String otherUser) {
		presenceId = otherUser;
	}

	/**
	 * Fields the update does not carry keep their earlier values. Either a code or a detail
	 * triggers updateStatus, which reads both getters to rebuild the label and the drawable. The
	 * return value reports only this call's changes, while the updated field only ever goes from
	 * false to true.
	 */
	public boolean applyUpdate(PresenceInfoFactory presenceInfo) {
		boolean updated = false;
		if (presenceInfo.hasPresenceId()) {
			setPresenceId(presenceInfo.getPresenceId());
			updated = true;
		}

		if (presenceInfo.hasWorkLocation()) {
			setWorkLocation(presenceInfo.getWorkLocation());
			updated = true;
		}

		if (presenceInfo.hasPresenceCode() || presenceInfo.hasPresenceDetail()) {
			updateStatus(presenceInfo.getPresenceCode(), presenceInfo.getPresenceDetail());
			updated = true;
		}

		if (presenceInfo.hasStatusText()) {
			setStatusText(presenceInfo.getStatusText());
			updated = true;
		}

		if (presenceInfo.hasOutOfOfficeMessage()) {
			setOutOfOfficeMessage(presenceInfo.getOutOfOfficeMessage());
			updated = true;
		}

		this.updated = this.updated || updated;
		return updated;
	}
	
	/**
	 * The out-of-office label takes precedence over the free-form status text. In that case the
	 * stored message is returned as is, without the null-to-empty substitution applied to
	 * statusText.
	 */
	public String getStatusText() {
		if (statusLabel == R.string.presence_out_of_office) {
			return outOfOfficeMessage;
		}
		
		return statusText == null? "" : statusText;
	}

	void setWorkLocation(String workLocation) {
		this.workLocation = workLocation;
	}

	void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	void setOutOfOfficeMessage(String outOfOfficeMessage) {
		this.outOfOfficeMessage = outOfOfficeMessage;
	}

	@Override
	public String toString() {
		// Used for log output; only the id, passed through Logger.mask, is shown.
		return Logger.mask(presenceId);
	}
}
