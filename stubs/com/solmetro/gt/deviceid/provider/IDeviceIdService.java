// Stands in for the container SDK's internal binder interface of another container app's device-ID service (only an in-process service answers here).
package com.solmetro.gt.deviceid.provider;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDeviceIdService extends IInterface {
    BBDDeviceIDObject getDeviceId() throws RemoteException;

    abstract class Stub extends android.os.Binder implements IDeviceIdService {
        private static final String DESCRIPTOR = "com.solmetro.gt.deviceid.provider.IDeviceIdService";

        public static IDeviceIdService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDeviceIdService) {
                return (IDeviceIdService) local;
            }
            return new IDeviceIdService() {
                @Override
                public BBDDeviceIDObject getDeviceId() throws RemoteException {
                    throw new RemoteException("remote device-ID service not reachable");
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
