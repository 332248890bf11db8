// Stand-in for the MTD SDK's background data-collection service base (not in the first commit).
package com.garrobex.security.mtd.datacollection;

import android.app.IntentService;
import android.content.Intent;

public abstract class DataCollectionService extends IntentService {

    public DataCollectionService() {
        super("DataCollectionService");
    }

    protected void initDataCollection() {
        DataCollectionManager.updateSensors(this);
    }

    protected void processIntent(Intent intent) {
        DataCollectionManager.getInstance().triggerCollection(this);
    }

    protected void handleStart(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
    }
}
