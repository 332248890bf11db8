/*
 * Holds a device id, its push token and a registered flag, built either from explicit values or
 * from a ContentValues row keyed by the PushTokens constant names.
 */
package app.contacts.model2;

import android.content.ContentValues;

import app.data.schema.DatabaseSchema.PushTokens;

public class DeviceRegistration
{
    private long    deviceId;
    private String  pushToken;
    private boolean registered;

    public DeviceRegistration(long deviceId, String pushToken, boolean registered)
    {
        this.deviceId   = deviceId;
        this.pushToken  = pushToken;
        this.registered = registered;
    }

    public long getDeviceId()
    {
        return deviceId;
    }

    public String getPushToken()
    {
        return pushToken;
    }

    public boolean isRegistered()
    {
        return registered;
    }

    public void setDeviceId(long deviceId)
    {
        this.deviceId = deviceId;
    }

    public void setRegistered(boolean registered)
    {
        this.registered = registered;
    }

    public void setPushToken(String pushToken)
    {
        this.pushToken = pushToken;
    }

    public DeviceRegistration(ContentValues contentValues)
    {
        this.deviceId   = contentValues.getAsLong(PushTokens.DEVICE_ID.name());
        this.pushToken  = contentValues.getAsString(PushTokens.PUSH_TOKEN.name());
        // True only when the stored integer is exactly 1, so 0, 2 or -1 all read as unregistered.
        // A missing value throws NullPointerException when the Integer is unboxed for the
        // comparison.
        this.registered = (contentValues.getAsInteger(PushTokens.IS_REGISTERED.name()) == 1);
    }
}
