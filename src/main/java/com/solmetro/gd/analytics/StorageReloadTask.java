/*
 * A Runnable that schedules a file-utility job. In the job's completion callback, the engine
 * reloads its persisted status and then resumes processing. The session argument is ignored, and
 * the callback runs the same steps whatever success value it receives.
 */
package com.solmetro.gd.analytics;

import com.garrobex.analytics.analyticsengine.AnalyticsEngine;
import com.garrobex.analytics.analyticsengine.InstanceHolder;
import com.solmetro.gd.storage.FileUtils;

class StorageReloadTask implements Runnable {
    StorageReloadTask(AnalyticsSession session) {
    }

    @Override
    public void run() {
        FileUtils.execute(new FileUtils.Callback() {
            @Override
            public void onComplete(boolean success) {
                AnalyticsEngine eventLogger = (AnalyticsEngine) InstanceHolder.getInstance();
                eventLogger.loadPersistedStatus();
                eventLogger.resumeProcessing();
            }
        });
    }
}
