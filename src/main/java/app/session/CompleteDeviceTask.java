/*
 * Sends a CompleteDeviceActionRequest through TaskDispatcher on a background thread and only logs
 * the outcome. The task passes no result on, and onPreExecute adds nothing to the superclass
 * behavior.
 */
package app.session;

import android.os.AsyncTask;

import app.chat.request.CompleteDeviceActionRequest;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.member.ApiResponse;
import app.messaging.tasks.TaskDispatcher;

/**
 * Used to perform AsyncTask for completing device api for user.
 *
 */
@Deprecated
public class CompleteDeviceTask extends  AsyncTask<Void, Void, Void>{

    private CompleteDeviceActionRequest action;
    private final static String LOG_TAG = CompleteDeviceTask.class.getSimpleName();
    public CompleteDeviceTask(CompleteDeviceActionRequest action) {
        this.action = action;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The response fields are logged at debug level, and a null response is logged as a
        // warning. doInBackground always returns null.
        TaskDispatcher dispatcher = TaskDispatcher.getInstance();
        ApiResponse response = dispatcher.getDeviceInfo(action);
        if(response!=null){
            Logger.logDebug(LOG_TAG, LogSection.Network, "CompleteDeviceAction: Success=" + response.isSuccess() +
                    ", ErrorCode=" + response.getErrorCode() +
                    ", ErrorMessage=" + response.getErrorMessage());
        }else{
            Logger.logWarning(LOG_TAG, LogSection.Network, "CompleteDeviceAction response is null");
        }
        return null;
    }

}
