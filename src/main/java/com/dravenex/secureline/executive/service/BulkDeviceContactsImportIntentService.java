/*
 * Foreground IntentService that imports a list of device contacts in batches. startImport parks
 * the list in a static field, passes only the member id in the intent and starts the service.
 * onCreate goes foreground and subscribes to the add and stop events. On its worker thread,
 * onHandleIntent takes the list, splits it into ContactSyncRequest batches, sends each batch
 * synchronously while updating a progress notification, then posts a summary toast. Counts come
 * from add-event responses, a stop event ends the loop before the next batch, and EventBus events
 * announce the start and end of a run.
 */
package com.dravenex.secureline.executive.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.chat.request.ContactBatches;
import app.chat.request.ContactSyncRequest;
import app.contacts.model2.ContactBean;
import app.events.EventBus;
import app.events.UiEventListener;
import app.log.Logger;
import app.member.model.StandardContactsResponse;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.secureline.ui.controller.manager.alert.NotificationHelper2;
import com.dravenex.secureline.ui.controller.manager.receivers.BulkImportBroadcastReceiver;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.CTDeviceContactsActivity;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.Iterator;

public class BulkDeviceContactsImportIntentService extends IntentService implements UiEventListener {

    private static final String TAG = BulkDeviceContactsImportIntentService.class.getSimpleName();

    private static final String PAGES_HANDLER_EXTRA_KEY = "PAGES_HANDLER_EXTRA";
    private static final String CURR_MEMBER_ID_EXTRA_KEY = "CURR_MEMBER_ID_EXTRA";

    // Contacts handed over by startImport for the next import run.
    private static ArrayList<ContactBean> pendingPages;

    /**
     * Set at the start of onHandleIntent and cleared by onDestroy, so progress updates stop
     * posting the notification after the service is destroyed.
     */
    private boolean importing;
    /**
     * Set by the stop event and checked before each batch, so a batch already being sent still
     * finishes.
     */
    private boolean stopRequested;

    private int totalPageCount;
    private int addedCount = 0;
    private int updatedCount = 0;
    private int skippedCount = 0;

    public BulkDeviceContactsImportIntentService() {
        super(BulkDeviceContactsImportIntentService.class.getSimpleName());
    }

    @WorkerThread
    private void showSummaryToast() {
        final String message = CTDeviceContactsActivity.buildImportResultMessage(CTAppExtension.getAppContext(), addedCount, updatedCount, skippedCount);
        // Toasts need a Looper thread, so the message is built here on the worker thread and the
        // toast is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CTAppExtension.getAppContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Splits the contacts into import batches and tells the user when a country code
     * was applied to imported contacts.
     */
    private ContactBatches buildImportPlan(ArrayList<ContactBean> contacts, long currMemberId) {
        final ContactBatches batches = ContactBatches.create(contacts, currMemberId);
        final ContactSyncRequest.ContactSyncResult summary = batches.getSummary();
        // The summary may be null. The notice is shown only when at least one contact received the
        // country prefix, with the prefix and that count filled into the string.
        if (summary != null && summary.prefixCount > 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CTAppExtension.getAppContext(),
                            getResources().getString(R.string.countryCodeAppliedForImportedDeviceContact, summary.prefix, summary.prefixCount),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
        return batches;
    }

    public static Intent createImportIntent(Context context) {
        Intent intent = new Intent(context, BulkImportBroadcastReceiver.class);
        // This intent goes to BulkImportBroadcastReceiver, not to this service, and carries
        // operation code 0.
        intent.putExtra("OPERATION_EXTRA", 0);
        return intent;
    }

    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Matches running services against this class name; the method returns false when no
            // ActivityManager is available.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (BulkDeviceContactsImportIntentService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void startImport(ArrayList<ContactBean> contacts, long currMemberId, Context context) {
        Intent intent = new Intent(context, BulkDeviceContactsImportIntentService.class);
        intent.putExtra(CURR_MEMBER_ID_EXTRA_KEY, currMemberId);
        // The list travels through this static field instead of the intent. onHandleIntent clears
        // it once the batches are built, so a later start without a new call finds null and
        // aborts.
        pendingPages = contacts;

        Logger.debug(TAG, "Starting Import Service");

        // start service for android 8 version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getApplicationContext().startForegroundService(intent);
        } else {
            context.getApplicationContext().startService(intent);
        }
    }

    private void accumulateCounts(StandardContactsResponse response) {
        // Standard contacts count as added, invalid contacts as updated and duplicate contacts as
        // skipped, and the counts add up across all responses of the run.
        addedCount += response.getStandardContacts().size();
        updatedCount += response.getInvalidContacts().size();
        skippedCount += response.getDuplicateContacts().size();
    }

    private void updateProgress(int percentage) {
        // Values above 100 are clamped, so 105 is shown as 100.
        if (percentage > 100) percentage = 100;
        if (importing) {
            NotificationHelper2.showBulkImportNotification(CTAppExtension.getAppContext(), percentage, false, true);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Going foreground here, before onHandleIntent runs, meets the startForegroundService
        // requirement and shows the notification at 0 percent.
        startForeground(NotificationHelper2.BULK_IMPORT_NOTIFICATION_ID, NotificationHelper2.createBulkImportNotification(this, 0, true, true));
        EventBus.getInstance().addListener("EVENT_ADD_BULK_STANDARD_CONTACT", this);
        EventBus.getInstance().addListener("EVENT_STOP_BULK_CONTACTS_IMPORT", this);
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "DESTROYING");
        importing = false;
        EventBus.getInstance().removeListener("EVENT_ADD_BULK_STANDARD_CONTACT", this);
        EventBus.getInstance().removeListener("EVENT_STOP_BULK_CONTACTS_IMPORT", this);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        importing = true;
        // Both aborts remove the add listener, dispatch the ended event and stop the service
        // without starting a run.
        if (pendingPages == null) {
            Logger.debug(TAG, "mContactAddStandardPagesHandler is NULL. Aborting import.");
            EventBus.getInstance().removeListener("EVENT_ADD_BULK_STANDARD_CONTACT", this);
            EventBus.getInstance().dispatchEvent("EVENT_ADDING_BULK_STANDARD_CONTACT_VIA_SERVICE_ENDED", null);
            stopSelf();
            return;
        }

        // A null intent and a missing extra both yield -1, which aborts the run.
        long currMemberId = intent != null ? intent.getLongExtra(CURR_MEMBER_ID_EXTRA_KEY, -1) : -1;
        if (currMemberId == -1) {
            Logger.debug(TAG, "CurrentMemberId is invalid. Aborting import.");
            EventBus.getInstance().removeListener("EVENT_ADD_BULK_STANDARD_CONTACT", this);
            EventBus.getInstance().dispatchEvent("EVENT_ADDING_BULK_STANDARD_CONTACT_VIA_SERVICE_ENDED", null);
            stopSelf();
            return;
        }

        EventBus.getInstance().dispatchEvent("EVENT_ADDING_BULK_STANDARD_CONTACT_VIA_SERVICE_STARTED", null);

        ContactBatches batches = buildImportPlan(pendingPages, currMemberId);
        pendingPages = null;

        updateProgress(0);
        totalPageCount = batches.getTotalCount();

        int currentPageIndex = 1;
        for (Iterator<ContactSyncRequest> it = batches.getBatches().iterator(); it.hasNext(); ) {
            ContactSyncRequest pageBean = it.next();
            // The stop flag is checked after the next batch is taken but before that batch is
            // sent.
            if (stopRequested) {
                break;
            }
            TaskDispatcher.getInstance().addStandardContactSynchronously(CTAppExtension.getAppContext(), pageBean);

            // progressPercent turns the 1-based count of finished batches into the percentage that
            // is shown.
            updateProgress(batches.progressPercent(currentPageIndex));
            currentPageIndex++;
            it.remove();

            Logger.debug(TAG, "PAGE=" + currentPageIndex + ".DONE");
        }

        Logger.debug(TAG, "DONE ALL");

        // Report the aggregate result: shown as a single toast on completion.
        showSummaryToast();

        EventBus.getInstance().removeListener("EVENT_ADD_BULK_STANDARD_CONTACT", this);
        EventBus.getInstance().dispatchEvent("EVENT_ADDING_BULK_STANDARD_CONTACT_VIA_SERVICE_ENDED", null);
    }

    @Override
    public void handleUIEvent(String eventType, Object data) {
        switch (eventType) {
            case "EVENT_ADD_BULK_STANDARD_CONTACT": {
                if (data instanceof StandardContactsResponse) {
                    accumulateCounts((StandardContactsResponse) data);
                }
                break;
            }
            case "EVENT_STOP_BULK_CONTACTS_IMPORT": {
                // stopSelf lets the system destroy the service, and onDestroy then clears
                // importing; the flag makes the running loop leave before its next batch.
                stopSelf();
                stopRequested = true;
                break;
            }
        }
    }
}
