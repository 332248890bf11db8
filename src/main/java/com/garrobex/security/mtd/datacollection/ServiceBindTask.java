package com.garrobex.security.mtd.datacollection;

import android.content.Context;

import com.garrobex.security.mtd.ScanTask;
import com.solmetro.gd.spwnx.zrc;

/**
 * Binds to the background service off the caller's thread. The connection must be created before
 * binding, because bindService passes that field.
 */
class ServiceBindTask extends ScanTask {

    private Context context;

    ServiceBindTask(Context context) {
        // Kept for the connection's initial collection task as well as for binding.
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        zrc.zxx(new Throwable(), "DCSDCW", "");
        DataCollectionManager.getInstance().createServiceConnection(context);
        DataCollectionManager.getInstance().bindService(context);
        return null;
    }

    @Override
    protected void onCancelled() {
        zrc.zxx(new Throwable(), "DCSDCW", "");
    }

    @Override
    protected void onPostExecute(Object result) {
    }

}
