// Stands in for the container SDK's internal dispatcher of inter-device tasks onto a handler thread.
package com.solmetro.gt.interdevice_icc;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class InterDeviceDispatcher {

    /** The handler behind the messenger runs the task it finds in the message's obj. */
    public static void post(Messenger messenger, Runnable task) {
        Message message = Message.obtain();
        message.obj = task;
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            Log.w("InterDeviceDispatcher", "post failed", e);
        }
    }
}
