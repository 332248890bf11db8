package com.dravenex.secureline.ui.view.dravenex.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.dravenex.enums.ContactsSortBy;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.contacts.model2.ContactBean;
import app.tests.vcard.TaskExecutor;

/**
 * Reads the device contacts in the background and hands them to the listener in batches on the
 * main thread, then reports the end of the load.
 */
public class ContactsLoader {

    public interface ContactsLoadListener {
        void onBatchLoaded(ArrayList<ContactBean> contacts, int loadedCount);

        void onLoadFinished();
    }

    private static final int BATCH_SIZE = 50;

    private final Activity activity;
    private final ContactsLoadListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    private volatile boolean idle = true;

    public ContactsLoader(Activity activity, ContactsLoadListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** True while no load is running. */
    public boolean getIdle() {
        return idle;
    }

    public void startLoad() {
        if (!idle) {
            return;
        }
        idle = false;
        final AtomicBoolean loadCancelled = new AtomicBoolean(false);
        cancelled = loadCancelled;
        final ContentResolver resolver = activity.getContentResolver();
        final ContactsSortBy sortBy = ContactsSortBy.loadSaved(activity);
        TaskExecutor.getInstance().execute(() -> {
            int loaded = 0;
            ArrayList<ContactBean> batch = new ArrayList<>();
            Cursor cursor = ContactUtils.queryContactsCursor(resolver, sortBy, null, null);
            if (cursor != null) {
                try {
                    while (!loadCancelled.get() && cursor.moveToNext()) {
                        ContactBean contact = ContactUtils.buildContactFromCursor(cursor, null, resolver);
                        if (contact != null) {
                            batch.add(contact);
                            loaded++;
                            if (batch.size() == BATCH_SIZE) {
                                deliver(batch, loaded, loadCancelled);
                                batch = new ArrayList<>();
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            deliver(batch, loaded, loadCancelled);
            mainHandler.post(() -> {
                idle = true;
                if (!loadCancelled.get()) {
                    listener.onLoadFinished();
                }
            });
        });
    }

    public void cancelLoad() {
        cancelled.set(true);
    }

    private void deliver(final ArrayList<ContactBean> batch, final int loaded, final AtomicBoolean loadCancelled) {
        mainHandler.post(() -> {
            if (!loadCancelled.get()) {
                listener.onBatchLoaded(batch, loaded);
            }
        });
    }
}
