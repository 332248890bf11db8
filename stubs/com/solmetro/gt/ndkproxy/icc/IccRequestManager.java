// Stands in for the container SDK's internal registry of pending ICC requests (requests here complete at once, so none is pending).
package com.solmetro.gt.ndkproxy.icc;

import com.solmetro.gd.iccbridge.IccException;

public class IccRequestManager {
    private static final IccRequestManager instance = new IccRequestManager();

    public static IccRequestManager getInstance() {
        return instance;
    }

    public void cancel(String requestId) throws IccException {
    }
}
