/*
 * Carries an activation code and a device id set by the constructor; toString returns a fixed
 * label, so neither value appears in it.
 */
package com.solmetro.gd.messages;

public class ActivationMsg
{
    public ActivationMsg(String code, String deviceId)
    {
        this.activationCode = code;
        this.deviceId = deviceId;
    }

    // Default values as null
    public String activationCode = null;
    public String deviceId = null;

    @Override
    public String toString()
    {
        return "ActivationMsg";
    }
}
