// Stands in for the container SDK's internal check for the device owner user (user 0).
package com.solmetro.gd.multiuser;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.solmetro.gd.services.GTServicesException;

public class User0Checker {

    public static boolean isUser0(Context context) {
        return Process.myUid() / 100000 == 0;
    }

    /** Logs a delegation failure raised for a secondary user. */
    public static void checkException(GTServicesException e) {
        Log.w("User0Checker", "ICC delegation failed: " + e.getMessage());
    }
}
