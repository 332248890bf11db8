/*
 * Resolves a device ID through a chain of asynchronous steps driven by the state field: read
 * SharedPreferences, else ask other installed providers through bound services, else generate a
 * new ID and broadcast it to those providers. processState dispatches on the current state. Each
 * AsyncTask's onPostExecute then takes one of two paths: it stores the ID, sets STATE_STORED and
 * notifies the callback, or it advances the state and calls processState again. The provider list
 * from the search is kept so the generation step can send the new ID to the same packages.
 * updateBroadcastedDeviceId stores and reports an ID delivered by broadcast, whatever the current
 * state.
 */
package com.solmetro.gd.deviceid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.solmetro.gd.appcontext.ApplicationContextHolder;
import com.solmetro.gd.deviceid.consumer.DeviceIdConsumer;
import com.solmetro.gd.deviceid.consumer.DeviceIdCallback;
import com.solmetro.gd.deviceid.store.DeviceIdStore;
import com.solmetro.gd.provider.ProviderInfo;
import com.solmetro.gd.provider.ProviderSearcher;
import com.solmetro.gd.receiver.DeviceIdReceiver;
import com.solmetro.gt.deviceid.provider.BBDDeviceIDObject;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class DeviceIDControlBBD extends DeviceIDControlBase {

    /**
     * Steps of the lookup; processState handles INIT and STORED alike by reading storage, and
     * WAITING only logs.
     */
    private enum DeviceIDState {
        STATE_INIT,
        STATE_STORED,
        STATE_SEARCHING,
        STATE_CALCULATING,
        STATE_WAITING
    }

    /**
     * Current step; changed only through setState and read by processState to pick the next
     * action.
     */
    private DeviceIDState state;
    /**
     * Number of providers from the last search; start resets it to 0, and CalculateDeviceIDTask
     * broadcasts only when it is above 0, which also keeps providers from being read before a
     * search has set it.
     */
    private int providerCount;
    /**
     * Providers found by the last search. A generated ID is sent to each of their packages.
     */
    private List<ProviderInfo> providers;

    /**
     * Starting in STATE_INIT makes the first processState call read storage.
     */
    public DeviceIDControlBBD(){
        setState(DeviceIDState.STATE_INIT);
    }

    /**
     * Reads the stored ID on the worker thread; an empty string means either nothing is stored or
     * there is no context.
     */
    class CheckStorageTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String deviceId = "";
            Context context = ApplicationContextHolder.getInstance().getContext();
            if (context != null) {
                // The three store paths below write this same preferences file and these keys, and
                // clearStoredDeviceId removes them.
                SharedPreferences preferences = context.getSharedPreferences("com.solmetro.gt.deviceid", Context.MODE_PRIVATE);
                deviceId = preferences.getString("GT_DEVICE_ID", "");

                GTLog.logPlain(16, "GTDeviceID::DeviceIDStore::readDeviceIdFromSharedPref(): " + deviceId + "\n");

                // Origin records where the ID came from, such as a provider package or a
                // generation marker plus a timestamp, and is only logged here.
                String origin = preferences.getString("GT_DEBUG_INFO_KEY", "");
                if (!origin.isEmpty()) {
                    GTLog.logPlain(14, "GTDeviceID::DeviceIDStore::DeviceId Origin: " + origin + "\n");
                }
            }
            return deviceId;
        }

        @Override
        protected void onPostExecute(String deviceId) {
            super.onPostExecute(deviceId);
            // A stored ID ends the lookup; otherwise the next step asks other providers.
            if (!deviceId.isEmpty()) {
                GTLog.logPlain(16, "GTDeviceID::DeviceIDControlImpl::CheckStorageAsyncTask DeviceId Stored \n");

                setState(DeviceIDState.STATE_STORED);
                notifyDeviceId(deviceId);
            } else {
                GTLog.logPlain(16, "GTDeviceID::DeviceIDControlImpl::CheckStorageAsyncTask No DeviceId locally stored processNextState STATE_SEARCHING \n");

                setState(DeviceIDState.STATE_SEARCHING);
                // This re-enters processState from onPostExecute, so the next step starts on the
                // main thread.
                processState();
            }
        }
    }

    /**
     * Asks each provider service in turn for its ID, blocking the worker thread per provider until
     * onDeviceId answers, and stops at the first non-empty ID.
     */
    class SearchProvidersTask extends AsyncTask<List<ProviderInfo>, Void, Void> implements DeviceIdCallback {

        /**
         * Set by onDeviceId under the pending monitor; the wait loop rechecks it so a wakeup
         * without a reply does not end the wait.
         */
        private boolean responded = false;
        /**
         * Monitor and hand-off slot between the searching thread and onDeviceId; onDeviceId
         * ignores calls while it is null.
         */
        private AtomicReference<BBDDeviceIDObject> pending;
        /**
         * Last reply; it stays an empty ID with code 0 when no provider supplied one, which
         * onPostExecute treats as not found.
         */
        BBDDeviceIDObject result;
        /**
         * Package that supplied the ID, saved as part of the origin string.
         */
        private String providerPackage;

        /**
         * Runs on the AsyncTask worker thread; only the first list argument is used.
         */
        public Void searchProviders(List<ProviderInfo>... paramsVararg) {
            List<ProviderInfo> list = paramsVararg[0];
            result = new BBDDeviceIDObject("", 0);
            providerPackage = "";

            int count = list.size();
            GTLog.logPlain(16, "GTDeviceID::DeviceIDControlImpl::SearchingProvidersAsyncTask: Number Providers = " + count + "\n");
            for (int index = 0; index < count; index++) {
                String packageName = list.get(index).getPackageName();
                // Skips this app's own package so the app does not query itself.
                if (!packageName.equals(ApplicationContextHolder.getInstance().getContext().getPackageName())) {
                    String serviceName = list.get(index).getServiceName();
                    GTLog.logPlain(16, "GTDeviceID::DeviceIDControlImpl::SearchingProvidersAsyncTask retrieving DeviceId from  " + packageName + " using Service " + serviceName + "\n");
                    // The AtomicReference is created once, starting with the empty result, and
                    // reused as the monitor for later providers until a failed bind drops it.
                    if (pending == null) pending = new AtomicReference<>(result);

                    // Cleared before each bind so the loop waits for a reply to this request.
                    responded = false;
                    if (DeviceIdConsumer.getInstance().bindService(this, packageName, serviceName)) {
                        // block until the provider answers through onDeviceId
                        synchronized(pending) {
                            try {
                                // There is no timeout: the loop ends only when onDeviceId sets
                                // responded or the thread is interrupted.
                                while (! responded) {
                                    pending.wait();
                                }
                            }
                            catch (InterruptedException ex) {
                                // On interrupt the wait ends and whatever pending holds is taken
                                // as the result.
                                ex.printStackTrace();
                            }

                            // Takes the provider's reply and empties the slot before the next
                            // provider is asked.
                            result = pending.get();
                            pending.set(null);
                        }

                        // The first non-empty ID wins, and providers later in the list are not
                        // asked.
                        if (!result.getDeviceId().isEmpty()) {
                            providerPackage = packageName;
                            break;
                        }
                    } else {
                        // When the bind fails, the result is reset to empty and the monitor is
                        // dropped, so a fresh AtomicReference is made for the next provider and
                        // callbacks arriving now are ignored.
                        result = new BBDDeviceIDObject("", 0);
                        pending = null;
                    }
                }
            }
            return null;

        }

        @Override
        protected Void doInBackground(List<ProviderInfo>... paramsVararg) {
            searchProviders(paramsVararg);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread with the search outcome: the last reply, or the empty
            // placeholder.
            String deviceId = result.getDeviceId();
            if (!deviceId.isEmpty()){
                GTLog.logPlain(16, "GTDeviceID::DeviceIDControlImpl::SearchingProvidersAsyncTask DeviceId Retrieved \n");

                //storeDeviceId

                String origin = providerPackage + " " + System.currentTimeMillis();
                // Persists the ID and its origin; apply writes to disk in the background but
                // updates the in-memory preferences at once, so later reads in this process see
                // the value.
                SharedPreferences prefs = ApplicationContextHolder.getInstance().getContext().getSharedPreferences("com.solmetro.gt.deviceid", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("GT_DEVICE_ID", deviceId);
                editor.putString("GT_DEBUG_INFO_KEY", origin);
                editor.apply();

                GTLog.logPlain(16, "GTDeviceID::DeviceIDStore::storeDeviceIdToSharedPref: " + deviceId +  " from " + origin + "\n");
                setState(DeviceIDState.STATE_STORED);

                notifyDeviceId(deviceId);
            } else {
                GTLog.logPlain(16, "GTDeviceID::DeviceIDControlImpl::SearchingProvidersAsyncTask No DeviceId Retrieved processNextState - STATE_CALCULATING \n");
                setState(DeviceIDState.STATE_CALCULATING);
                // No provider had an ID, so one must be generated locally or awaited.
                processState();
            }
        }

        @Override
        public void onDeviceId(BBDDeviceIDObject deviceId, boolean isFatalError) {
            // Reads the field once, so the null check and the lock use the same object even if
            // searchProviders replaces the field meanwhile.
            AtomicReference<BBDDeviceIDObject> lock = pending;
            if (lock != null) {
                synchronized(lock) {
                    // Flag, value and notify are set under the monitor the waiter holds, so the
                    // wakeup cannot slip in between the waiter's check and its wait.
                    responded = true;
                    pending.set(deviceId);
                    pending.notify();
                }
            }
        }
    }

    /**
     * Generates a new ID, stores it, sends it to each provider found by the search and reports it.
     */
    class CalculateDeviceIDTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            GTLog.logPlain(16, "GTDeviceID::DeviceIDControlImpl::CalculatingDeviceIDAsyncTask DeviceId Generated \n");
            DeviceIdStore store = new DeviceIdStore();
            // Generation runs on the worker thread, and only the ID string is kept.
            return store.generateDeviceId().getDeviceId();
        }

        @Override
        protected void onPostExecute(String deviceId) {
            super.onPostExecute(deviceId);
            // An empty generated ID leaves the state at STATE_CALCULATING and notifies nothing.
            if (!deviceId.isEmpty()) {
                // The origin marks the ID as generated and adds the current epoch milliseconds.
                String origin = "Generated " + System.currentTimeMillis();
                SharedPreferences prefs = ApplicationContextHolder.getInstance().getContext().getSharedPreferences("com.solmetro.gt.deviceid", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("GT_DEVICE_ID", deviceId);
                editor.putString("GT_DEBUG_INFO_KEY", origin);
                editor.apply();

                GTLog.logPlain(16, "GTDeviceID::DeviceIDStore::storeDeviceIdToSharedPref: " + deviceId +  " from " + origin + "\n");
                setState(DeviceIDState.STATE_STORED);
                // Providers exist only after STATE_SEARCHING ran with a non-empty list; each of
                // them then gets the new ID.
                if (providerCount > 0) {
                    // SendBroadcastDeviceId
                    GTLog.logPlain(16, "GTDeviceID::DeviceIDControlImpl::sendDeviceIDBroadcast" + deviceId + "\n");
                    for (ProviderInfo provider : providers) {
                        Intent intent = new Intent();
                        intent.setAction("com.garrobex.bbd.intent.action.ACTION_ID_BROADCAST");
                        intent.setPackage(provider.getPackageName());
                        // The ID travels as a BBDDeviceIDObject extra with code 1001, and
                        // setPackage limits each broadcast to that one app.
                        intent.putExtra("DeviceIDObject", new BBDDeviceIDObject(deviceId, 1001));
                        ApplicationContextHolder.getInstance().getContext().sendBroadcast(intent);
                    }
                }
                notifyDeviceId(deviceId);
            }
        }
    }

    @Override
    protected void start(){
        // Each start resumes from whatever state the object holds; after a successful lookup that
        // is STATE_STORED, which reads storage again.
        providerCount = 0;
        processState();
    }

    private void processState(){
        // Each case starts one step: async steps continue from onPostExecute, while the
        // synchronous ones call processState directly.
        switch (state){
            case STATE_INIT:
                GTLog.logPlain(16, "GTDeviceID::DeviceIDControlImpl::processState() STATE_INIT \n");
                //fall through
            case STATE_STORED:
                // This case is shared with the INIT fall-through, so the STORED message is logged
                // only when that is the real state.
                if (state == DeviceIDState.STATE_STORED){
                    GTLog.logPlain(16, "GTDeviceID::DeviceIDControlImpl::processState() STATE_STORED \n");
                }
                new CheckStorageTask().execute();
                break;
            case STATE_SEARCHING:
                GTLog.logPlain(16, "GTDeviceID::DeviceIDControlImpl::processState() STATE_SEARCHING \n");
                ProviderSearcher searcher = new ProviderSearcher();

                // Provider lookup runs synchronously on the calling thread.
                List<ProviderInfo> list = searcher.findProviders();
                providerCount = list.size();
                providers = list;
                //if number of providers > 0
                if (providerCount > 0){
                    new SearchProvidersTask().execute(list);
                }
                else {
                    GTLog.logPlain(16, "GTDeviceID::DeviceIDControlImpl::ProcessState STATE_SEARCHING No other BBD Apps to search for DeviceID \n setState - STATE_CALCULATING \n");
                    setState(DeviceIDState.STATE_CALCULATING);
                    // With no other provider apps, the search is skipped and generation starts at
                    // once.
                    processState();
                }
                break;
            case STATE_CALCULATING:
                // If DeviceIdStore reports a registered receiver, nothing is generated, and the
                // state stays at STATE_WAITING until updateBroadcastedDeviceId delivers an ID.
                if (DeviceIdStore.getReceiverRegistered()){
                    setState(DeviceIDState.STATE_WAITING);
                } else {
                    GTLog.logPlain(16, "GTDeviceID::DeviceIDControlImpl::processState() STATE_CALCULATING \n");
                    new CalculateDeviceIDTask().execute();
                }
                break;
            case STATE_WAITING:
                GTLog.logPlain(16, "GTDeviceID::DeviceIDControlImpl::processState() STATE_WAITING \n");
        }
    }

    // callback from broadcast receiver
    @Override
    public void updateBroadcastedDeviceId(String deviceId, DeviceIdReceiver deviceIdReceiver){
        // Stores a non-empty broadcast ID the same way as the other paths and reports it, whatever
        // the current state.
        GTLog.logPlain(16, "GTDeviceID::DeviceIDControlImpl::updateBroadcastedDeviceID" + deviceId + "\n");
        if (!deviceId.isEmpty()) {
            String origin = "DeviceID Broadcasted " + System.currentTimeMillis();
            SharedPreferences prefs = ApplicationContextHolder.getInstance().getContext().getSharedPreferences("com.solmetro.gt.deviceid", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("GT_DEVICE_ID", deviceId);
            editor.putString("GT_DEBUG_INFO_KEY", origin);
            editor.apply();

            GTLog.logPlain(16, "GTDeviceID::DeviceIDStore::storeDeviceIdToSharedPref: " + deviceId +  " from " + origin + "\n");

            setState(DeviceIDState.STATE_STORED);
            notifyDeviceId(deviceId);
        }
        // The receiver is unregistered on every call, even when the ID is empty, so each receiver
        // handles at most one ID.
        ApplicationContextHolder.getInstance().getContext().unregisterReceiver(deviceIdReceiver);
    }

    @Override
    public void clearStoredDeviceId(){
        GTLog.logPlain(16, "GTDeviceID::DeviceIDStore::removeDeviceIdFromSharedPref() \n");

        // Removes the three keys, commits synchronously, then deletes the whole preferences file,
        // and does nothing without a context; the state field is left as it is, so a later start
        // resumes from it.
        Context context = ApplicationContextHolder.getInstance().getContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("com.solmetro.gt.deviceid", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("GT_DEVICE_ID");
            editor.remove("GT_DEBUG_INFO_KEY");
            editor.remove("GT_DEVICE_ID_IN_USE");
            editor.commit();
            context.deleteSharedPreferences("com.solmetro.gt.deviceid");
        }
    }


    /**
     * Only assigns; the caller must call processState to act on the new state.
     */
    private void setState(DeviceIDState newState) {
        state = newState;
    }
}
