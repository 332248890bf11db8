/*
 * Outcome of a sync call; handleResult returns true only for SUCCESS, shows the no-internet dialog
 * for NO_INTERNET_CONNECTION, and returns false for SHUTDOWN.
 */
package app.messaging.tasks;

import android.content.Context;

import app.common.util.NetworkUtil;

public enum  SyncResult{
    NO_INTERNET_CONNECTION, SHUTDOWN, SUCCESS;
    public static boolean handleResult(Context context, SyncResult result){
        switch (result){
            case SHUTDOWN:
                break;
            case NO_INTERNET_CONNECTION:
                NetworkUtil.showNoInternetDialog(context);
                break;
            case SUCCESS:
                return true;
        }
        return false;
    }
}
