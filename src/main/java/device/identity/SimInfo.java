package device.identity;

import android.Manifest;
import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import app.log.Logger;


import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * slots is non-null only if at least one subscription has a usable number. Otherwise phoneNumber
 * and carrierName come from the single-SIM API instead. valid is false only when both sources
 * fail.
 */
public class SimInfo implements Serializable {
    private static final String TAG = SimInfo.class.getSimpleName();

    /**
     * Convenience class holding information about a single SIM slot
     */
    public static class SimSlot implements Serializable {
        public String carrier;
        public int index;
        public String number;

        public SimSlot() {
        }

        public SimSlot(final int index, final String number, final String carrier) {
            this.carrier = carrier;
            this.index = index;
            this.number = number;
        }

        @Override
        public String toString() {
            return "SimSlot{" +
                    "carrier='" + carrier + '\'' +
                    ", index=" + index +
                    ", number='" + TextFormatUtils.maskAllButLastFour(number) + '\'' +
                    '}';
        }
    }

    @Nullable
    private List<SimSlot> slots = null;
    @Nullable
    private String carrierName;
    @Nullable
    private String phoneNumber;
    private boolean valid = true;

    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    public SimInfo(Context context) {
        List<SubscriptionInfo> activeSubscriptions = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
        if (activeSubscriptions != null) {
            for (SubscriptionInfo info : activeSubscriptions) {
                SimSlot simSlot = new SimSlot();
                // Subscriptions whose number cannot be normalized are dropped, so slot indices in
                // the list may have gaps.
                simSlot.carrier = info.getCarrierName() != null ? info.getCarrierName().toString() : null;
                simSlot.index = info.getSimSlotIndex();
                simSlot.number = normalizeNumber(info.getNumber());

                Logger.debug(TAG, "SlotInfo=" + simSlot.toString());
                //If number is not available, skip the slot
                if (simSlot.number != null && !simSlot.number.isEmpty()) {
                    if (slots == null) {
                        slots = new ArrayList<>();
                    }

                    slots.add(simSlot);
                }
            }
        }

        // Get the number slot 0 from single sim api
        if (slots == null) {
            phoneNumber = normalizeNumber(DeviceUtils.getLine1Number(context));
            Logger.debug(TAG, "All phone numbers from slots are NULL. Getting Line1Number=" + TextFormatUtils.maskAllButLastFour(phoneNumber));
            if (phoneNumber != null) {
                carrierName = DeviceUtils.getNetworkOperatorName(context);
            } else {
                valid = false;
            }
        }
    }

    /**
     * We try to normalize the number to always include the International dialing (+XY) prefix.
     * Default to the case when the number is present and correct and has the prefix already.
     * Otherwise, try to prepend the prefix manually and check if it is valid afterwards.
     *
     * @param number The full phone number as available from the API
     * @return The normalized number with the international prefix or null if the number is not valid after all
     */
    @Nullable
    private String normalizeNumber(@Nullable final String number) {
        if (number == null || number.isEmpty()) {
            return null;
        }
        // simple case, if the number already provides the prefix, just return it
        if (number.startsWith("+")) {
            return number;
        }
        // otherwise try to prepend the prefix manually, check if the number is valid after that
        final String numberWithPlus = "+" + number;
        boolean isValid = false;
        try {
            // parse the number and check that it is valid
            if (PhoneNumberUtil.getInstance().isValidNumber(PhoneNumberUtil.getInstance().parse(numberWithPlus, null))) {
                isValid = true;
            }
        } catch (NumberParseException e) {
            Logger.warn(TAG, "Error validating sim number with manual plus prepending\"" + TextFormatUtils.maskAllButLastFour(numberWithPlus) + "\"." +
                    "e=" + e.getMessage());
        }
        return isValid ? numberWithPlus : null;
    }

    /**
     * Determines the best possible phone number from the SIM slot information
     *
     * @return The best phone number candidate
     */
    @Nullable
    public String getPrimaryPhoneNumber() {
        if (slots != null && slots.size() > 0) {
            return slots.get(0).number;
        }
        //Get the number slot 0 from single sim info
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            return phoneNumber;
        }
        return null;
    }

    @Nullable
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Non-null only on the single-SIM fallback path, and its index is always 0.
     */
    @Nullable
    public SimSlot getDefaultSlot() {
        SimSlot simSlot = null;
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            simSlot = new SimSlot(0, phoneNumber, carrierName);
        }
        return simSlot;
    }

    @Nullable
    public List<SimSlot> getSlots() {
        return slots;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Matches exact strings against normalized numbers, so callers must pass the "+"-prefixed
     * form. Returns -1 when nothing matches.
     */
    public int getSlotIndexForNumber(@NonNull String number) {
        if (slots != null) {
            for (SimInfo.SimSlot simSlot : slots) {
                if (number.equals(simSlot.number)) {
                    return simSlot.index;
                }
            }
        }
        if (number.equals(phoneNumber)) {
            return 0;
        }
        return -1;
    }
}
