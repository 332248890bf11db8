// Stands in for the container SDK's internal profile service that assigns and reverts profiles.
package com.solmetro.gd.profile;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ProfileService {
    final String tag = "ProfileService";
    Executor executor;

    synchronized void ensureInitialized() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    static String describeResult(ProfileService service, int result) {
        return result == 0 ? "SUCCESS" : "ERROR " + result;
    }
}
