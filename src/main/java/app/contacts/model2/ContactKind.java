/*
 * Groups contact-detail categories, with nested enums for email, address and phone kinds; only
 * PhoneKind carries behaviour, mapping each constant to a full and a short string resource and
 * resolving them through a Context.
 */
package app.contacts.model2;

import android.content.Context;

import androidx.annotation.StringRes;

import com.dravenex.sl2_bb.R;

public enum ContactKind {
    Unknown,
    Address,
    Phone,
    Internet;

    public enum EmailKind {
        WorkEmail, HomeEmail, OtherEmail, ImAddress, WorkWebPage, HomeWebPage
    }

    public enum AddressKind {
        Business, Resident, Workshop
    }

    public enum PhoneKind {
        Phone, Mobile, ResidentPhone;

        public @StringRes
        int getLabelRes() {
            // Phone maps to the work-phone label; the default branch shares ResidentPhone's label
            // and only gives the switch a return on every path.
            switch (this) {
                case Phone:
                    return R.string.profWorkPhone;
                case Mobile:
                    return R.string.profMobilePhone;
                case ResidentPhone:
                default:
                    return R.string.profResidentPhone;
            }
        }

        /**
         * Needs a Context because the labels are app string resources; getShortLabel works the
         * same way with the short resources.
         */
        public String getLabel(final Context context) {
            return context.getString(getLabelRes());
        }

        public @StringRes
        int getShortLabelRes() {
            switch (this) {
                case Phone:
                    return R.string.profWorkPhoneShort;
                case Mobile:
                    return R.string.profMobilePhoneShort;
                case ResidentPhone:
                default:
                    return R.string.profResidentPhoneShort;
            }
        }

        public String getShortLabel(final Context context) {
            return context.getString(getShortLabelRes());
        }
    }
}
