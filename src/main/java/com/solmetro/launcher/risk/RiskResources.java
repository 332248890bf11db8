/*
 * Maps security statuses, and detail message keys paired with a status, to the Android color,
 * drawable and string resource ids that the row view holders share. The message table is filled
 * once in the static initializer and only read afterwards. The status switches send LOW, and every
 * status without its own case such as NONE, to the low resource.
 */
package com.solmetro.launcher.risk;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.solmetro.launcher.R;
import com.solmetro.launcher.bis.model.SecurityStatus;

import java.util.HashMap;
import java.util.Map;

public class RiskResources
{
    // Message strings per risk category key and security status
    static private Map<String, Map<SecurityStatus, Integer>> categoryMessages = new HashMap<>();

    /**
     * Each inner map is registered before it is filled, which works because the outer map holds
     * the same map object that the following puts modify.
     */
    static
    {
        Map<SecurityStatus, Integer> geozoneMap = new HashMap<>();
        categoryMessages.put("geozone_location", geozoneMap);
        geozoneMap.put(SecurityStatus.CRITICAL, R.string.bis_security_geozone_location_message_critical);
        geozoneMap.put(SecurityStatus.HIGH, R.string.bis_security_geozone_location_message_high);
        geozoneMap.put(SecurityStatus.MEDIUM, R.string.bis_security_geozone_location_message_medium);
        geozoneMap.put(SecurityStatus.LOW, R.string.bis_security_geozone_location_message_low);

        Map<SecurityStatus, Integer> behavioralMap = new HashMap<>();
        categoryMessages.put("identity_behavioral", behavioralMap);
        behavioralMap.put(SecurityStatus.CRITICAL, R.string.bis_security_identity_behavioral_message_critical);
        behavioralMap.put(SecurityStatus.HIGH, R.string.bis_security_identity_behavioral_message_high);
        behavioralMap.put(SecurityStatus.MEDIUM, R.string.bis_security_identity_behavioral_message_medium);
        behavioralMap.put(SecurityStatus.LOW, R.string.bis_security_identity_behavioral_message_low);

        // For the IP address and biometric keys CRITICAL, HIGH and MEDIUM share one string, and
        // only LOW has its own.
        Map<SecurityStatus, Integer> ipAddressMap = new HashMap<>();
        categoryMessages.put("identity_ip_address", ipAddressMap);
        ipAddressMap.put(SecurityStatus.CRITICAL, R.string.bis_security_identity_ip_address_message_non_low);
        ipAddressMap.put(SecurityStatus.HIGH, R.string.bis_security_identity_ip_address_message_non_low);
        ipAddressMap.put(SecurityStatus.MEDIUM, R.string.bis_security_identity_ip_address_message_non_low);
        ipAddressMap.put(SecurityStatus.LOW, R.string.bis_security_identity_ip_address_message_low);

        Map<SecurityStatus, Integer> biometricMap = new HashMap<>();
        categoryMessages.put("identity_biometric_patterns", biometricMap);
        biometricMap.put(SecurityStatus.CRITICAL, R.string.bis_security_identity_biometric_patterns_message_non_low);
        biometricMap.put(SecurityStatus.HIGH, R.string.bis_security_identity_biometric_patterns_message_non_low);
        biometricMap.put(SecurityStatus.MEDIUM, R.string.bis_security_identity_biometric_patterns_message_non_low);
        biometricMap.put(SecurityStatus.LOW, R.string.bis_security_identity_biometric_patterns_message_low);
    }

    /**
     * RiskHeaderViewHolder and RiskItemViewHolder use this color both to tint icons and to color
     * text.
     */
    @ColorRes
    public static int getStatusColor(@NonNull SecurityStatus status)
    {
        switch (status)
        {
            case CRITICAL:
                return R.color.launcher_bis_security_status_critical;
            case HIGH:
                return R.color.launcher_bis_security_status_high;
            case MEDIUM:
                return R.color.launcher_bis_security_status_medium;
            default:
                return R.color.launcher_bis_security_status_low;
        }
    }

    /**
     * messageKey is a RiskDetailItem's text and must be one of the four keys above, and status one
     * of CRITICAL, HIGH, MEDIUM or LOW; otherwise a lookup returns null and the chained get or the
     * unboxing to int throws a NullPointerException. Example: ("geozone_location", HIGH) gives the
     * geozone high message.
     */
    public static int getMessageRes(@NonNull String messageKey, @NonNull SecurityStatus status)
    {
        return categoryMessages.get(messageKey).get(status);
    }

    /**
     * RiskHeaderViewHolder skips this call for NONE and LOW, and RiskItemViewHolder replaces the
     * LOW result with its own icon, so among item rows only NONE reaches the default branch.
     */
    @DrawableRes
    public static int getStatusIcon(@NonNull SecurityStatus status)
    {
        switch (status)
        {
            case CRITICAL:
                return R.drawable.ic_bis_marron;
            case HIGH:
                return R.drawable.ic_bis_red;
            case MEDIUM:
                return R.drawable.ic_bis_yellow;
            default:
                return R.drawable.ic_bis_green;
        }
    }

    /**
     * Same four-way choice as getStatusColor, returning a string resource for the status.
     */
    @StringRes
    public static int getStatusMessage(@NonNull SecurityStatus status)
    {
        switch (status)
        {
            case CRITICAL:
                return R.string.bis_security_status_message_critical;
            case HIGH:
                return R.string.bis_security_status_message_high;
            case MEDIUM:
                return R.string.bis_security_status_message_medium;
            default:
                return R.string.bis_security_status_message_low;
        }
    }
}
