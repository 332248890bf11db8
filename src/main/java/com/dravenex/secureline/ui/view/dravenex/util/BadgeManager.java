/*
 * Computes an app icon badge count from unread messages, voicemails and calls, and hands it to the
 * device launcher as a broadcast intent. Counting goes through repository singletons and runs off
 * the main thread, either on the caller's worker thread or on a cached thread pool owned by the
 * single BadgeManager instance. The broadcast or callback is then posted to the main looper.
 * Contexts waiting for that post are held by soft reference, so a collected context drops the
 * update. The class also checks active notifications for a fixed channel id and can cancel all
 * notifications.
 */
package com.dravenex.secureline.ui.view.dravenex.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import app.member.MemberAccount;
import app.cache.store.MemberAccountDao;
import app.common.util.AppPreferences;
import app.tests.vcard.TaskExecutor;
import app.log.Logger;
import app.data.manager.CallRepository;
import app.data.manager.MessageRepository;

import com.dravenex.secureline.ui.controller.manager.alert.NotificationHelper2;
import com.dravenex.sl2_bb.CTAppExtension;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BadgeManager {

    private static final String LOG_TAG = BadgeManager.class.getSimpleName();

    private static BadgeManager instance;
    /**
     * Used only through executeTask, which replaces it if it has been shut down.
     */
    private ExecutorService executor;

    private BadgeManager() {
        executor = Executors.newCachedThreadPool();
    }

    /**
     * Computes no count: it only queues cancelAllNotifications with the application context on the
     * shared TaskExecutor and returns at once.
     */
    public static void updateBadgeInBackground() {
        TaskExecutor.getInstance()
                .execute(() -> NotificationHelper2.cancelAllNotifications(CTAppExtension.getAppContext()));
    }

    /**
     * Recreates the pool when it is null, shut down or terminated, logging a warning, so a task
     * submitted after shutdown still runs instead of being rejected.
     */
    private void executeTask(@NonNull Runnable runnable) {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            Logger.warn(LOG_TAG, "Executor is NULL or terminated");
            executor = Executors.newCachedThreadPool();
        }
        executor.execute(runnable);
    }

    /**
     * Sums the unread messages of all members, all voicemails and all calls; for example 3 unread,
     * 1 voicemail and 2 calls give a badge of 6. It runs repository queries, so it belongs on a
     * worker thread.
     */
    @WorkerThread
    private static int computeTotalBadgeCount() {
        return getTotalSize() + CallRepository.getInstance().countAllVoicemails() + CallRepository.getInstance().countAllCalls();
    }

    /**
     * Created lazily on the first call; the constructor builds the pool.
     */
    public static BadgeManager getInstance() {
        if (instance == null) {
            instance = new BadgeManager();
        }
        return instance;
    }

    /**
     * Adds up the unread message count of each member id from the DAO; a null member list yields
     * 0.
     */
    public static int getTotalSize() {
        int size = 0;
        ArrayList<MemberAccount> allMembers = MemberAccountDao.getInstance().getAllMembers();
        if (allMembers != null) {
            for (int i = 0; i < allMembers.size(); i++) {
                final long memberId = allMembers.get(i).getMemberId();
                size += MessageRepository.getInstance().getUnreadCount(memberId);
            }
        }
        return size;
    }

    /**
     * Takes the same sum as getTotalSize, then subtracts the unread count looked up with the value
     * of AppPreferences.getCachedTimestamp as the id. For example, members totalling 5 unread
     * minus 2 for that id give 3. A null member list returns 0 with nothing subtracted.
     */
    public static int getSizeExcludingDefault() {
        int size = 0;
        ArrayList<MemberAccount> allMembers = MemberAccountDao.getInstance().getAllMembers();
        if (allMembers != null) {
            for (int i = 0; i < allMembers.size(); i++) {
                final long memberId = allMembers.get(i).getMemberId();
                size += MessageRepository.getInstance().getUnreadCount(memberId);
            }

            size = size - MessageRepository.getInstance().getUnreadCount(AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext()));
        }
        return size;
    }

    /**
     * Runs getSizeExcludingDefault, not getTotalSize, on the pool and hands the number to the
     * callback on the main thread.
     */
    public static void getTotalSizeAsync(@NonNull final ResultCallback<Integer> callback) {
        BadgeManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                final int size = getSizeExcludingDefault();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(size);
                    }
                });
            }
        });
    }

    /**
     * Starts true, so below API 26 it reports a notification without checking. From API 26 on it
     * returns true only when an active notification has the fixed missed-calls channel id, and it
     * stops at the first match.
     */
    public static boolean hasMissedCallNotification(Context context) {
        boolean hasMissedCallNotification = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            hasMissedCallNotification = false;

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
            if (activeNotifications != null) {
                for (int i = 0; i < activeNotifications.length; i++) {
                    if (activeNotifications[i].getNotification().getChannelId()
                            .equals("com.dravenex.sl2.notification_channel.missed_calls_voicemails")) {
                        hasMissedCallNotification = true;
                        break;
                    }
                }

            }

        }

        return hasMissedCallNotification;
    }

    /**
     * Sends 0 at once on the calling thread without counting.
     */
    public static void resetBadgeCount(Context context) {
        Logger.debug(LOG_TAG, "Reset app icon badge count");
        sendBadgeCount(context, 0);
    }

    /**
     * Counts on the calling thread, then posts the broadcast to the main looper; if the softly
     * held context was collected in between, no update is sent.
     */
    @WorkerThread
    public static void updateBadgeCount(final Context context) {
        final int badgeCount = computeTotalBadgeCount();
        final SoftReference<Context> contextRef = new SoftReference<>(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Context ctx = contextRef.get();
                if (ctx == null) {
                    return;
                }

                sendBadgeCount(ctx, badgeCount);
            }
        });
    }

    /**
     * The intent carries the count plus the package and launcher class whose icon shows the badge.
     * Any exception from sendBroadcast is logged and swallowed, so badge updates never throw to
     * callers.
     */
    private static void sendBadgeCount(Context context, int badgeCount) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", badgeCount);
        intent.putExtra("badge_count_package_name", "com.dravenex.sl2_bb");
        intent.putExtra("badge_count_class_name", "com.dravenex.secureline.ui.controller.manager.Launcher");
        try {
            context.sendBroadcast(intent);
        } catch (Exception exception) {
            Logger.warn(LOG_TAG, "Failed to update badgeCounter on device launcher. Error:" + exception.getMessage());
        }
    }

    /**
     * Counting moves to the shared pool and only the broadcast returns to the main looper, with
     * the same collected-context skip as updateBadgeCount.
     */
    @UiThread
    public static void updateBadgeCountAsync(final Context context) {
        final SoftReference<Context> contextRef = new SoftReference<>(context);
        BadgeManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                int badgeCount = computeTotalBadgeCount();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Context ctx = contextRef.get();
                        if (ctx == null) {
                            return;
                        }
                        sendBadgeCount(ctx, badgeCount);
                    }
                });
            }
        });

    }


    /**
     * Refreshes the missed-events notification first, then schedules the badge update; the count
     * is not yet sent when this returns.
     */
    public static void refreshBadgeCount() {
        NotificationHelper2.refreshMissedEventsNotification();
        updateBadgeCountAsync(CTAppExtension.getAppContext());
    }

    /**
     * Through getTotalSizeAsync it is always called on the main thread with a non-null count.
     */
    public interface ResultCallback<T> {
        void onResult(@Nullable T result);
    }
}
