/*
 * Lazily created singleton that picks one implementation in its constructor and forwards every
 * DeviceIDControl call to it. The choice is fixed for the process: the legacy control only when
 * the user is not user 0 and the API level is below O, and the BBD control otherwise.
 */
package com.solmetro.gd.deviceid;

import android.os.Build;

import com.solmetro.gd.appcontext.ApplicationContextHolder;
import com.solmetro.gd.callback.DeviceIdCallback;
import com.solmetro.gd.receiver.DeviceIdReceiver;
import com.solmetro.gd.multiuser.User0Checker;
import com.solmetro.gt.ndkproxy.util.GTLog;

public class DeviceIDController implements DeviceIDControl {

    private DeviceIDControl delegate;
    /**
     * Set on the first getInstance call and never replaced.
     */
    private static DeviceIDController instance;

    private DeviceIDController(){
        // The holder's context is read here, so it must be set before the first getInstance call.
        boolean isUser0 = User0Checker.isUser0(ApplicationContextHolder.getInstance().getContext());

        GTLog.logPlain(14, "GTDeviceID::DeviceIDControl::isUser0 =" + isUser0 + " API level = " + Build.VERSION.SDK_INT + "\n");
        // For example, a secondary user on API 25 gets the legacy control, while user 0 at any API
        // level, or any user on API 26 or later, gets the BBD control.
        if (!isUser0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            GTLog.logPlain(14, "GTDeviceID::DeviceIDControl::DeviceIDControlImpl_Android_Legacy()" + "\n");
            delegate = new DeviceIDControlLegacy();
        } else {
            GTLog.logPlain(14, "GTDeviceID::DeviceIDControl::DeviceIDControlImpl_Android_BBDDeviceID()" + "\n");
            delegate = new DeviceIDControlBBD();
        }
    }

    public static DeviceIDController getInstance(){
        if (instance == null){
            instance = new DeviceIDController();
        }
        return instance;
    }

    @Override
    public void setCallback(DeviceIdCallback callback) {
        delegate.setCallback(callback);
    }

    @Override
    public void updateBroadcastedDeviceId(String deviceId, DeviceIdReceiver receiver) {
        delegate.updateBroadcastedDeviceId(deviceId, receiver);
    }

    @Override
    public void clearStoredDeviceId() {
        delegate.clearStoredDeviceId();
    }
}
