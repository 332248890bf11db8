package com.dravenex.secureline.executive.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.util.Pair;

import androidx.annotation.Nullable;

import app.cache.store.MemberAccountDao;
import app.data.manager.ConversationManager;
import app.data.manager.MemberRepository;
import app.data.manager.MessageRepository;
import app.data.manager.PropertyManager;
import app.log.Logger;
import app.member.MemberAccount;
import user.profile.config.ConfigKey;

import com.solmetro.gd.error.GDNotAuthorizedError;

import java.util.ArrayList;
import java.util.List;

/**
 * Daily persisted job that deletes messages older than each member's retention period, or 90 days
 * when none is configured.
 */
public class ClearingPeriodicJobService extends JobService {

    public static final String TAG = ClearingPeriodicJobService.class.getSimpleName();
    /**
     * Scheduling again with the same JOB_ID replaces the existing job instead of adding one.
     */
    public static final int JOB_ID = 1002;
    /**
     * 1000*60*60*24 = 86,400,000 ms.
     */
    private static final long ONE_DAY_MILLIS = 1000 * 60 * 60 * 24; // 24 hours
    /* Default retention period for 90 days */
    public static final long DEFAULT_RETENTION_MILLIS = 7776000 * 1000L;

    /**
     * Runs the log check against the default retention period before {@code retentionTime},
     * or the variant without a time when none is given.
     *
     * @param retentionTime the reference time, may be null
     */
    public static boolean canClearLogs(@Nullable Long retentionTime) {
        if (retentionTime != null) {
            // 7,776,000 s × 1000 = 7,776,000,000 ms, which is 90 days before retentionTime.
            long time = retentionTime - DEFAULT_RETENTION_MILLIS;
            return MemberRepository.getInstance().deleteOldLogs(time);
        }

        else {
            return MemberRepository.getInstance().deleteOldLogs();
        }
    }

    private boolean clearMessagesByDefaultRetention(long current) {
        long threshold = current - DEFAULT_RETENTION_MILLIS;
        return MessageRepository.getInstance().deleteOldMessages(threshold);
    }

    /*
     * Clears messages by the members' configured retention periods.
     * Falls back to the default retention period when no configuration is found.
     * @param current the current time to measure the retention days from
     * @param members list of the current member accounts
     * @return true if operation succeeded, false otherwise */
    private boolean clearMessagesByRetention(long current, ArrayList<MemberAccount> members) {
        // collect the member ids
        ArrayList<Long> memberIds = new ArrayList<>();
        for (MemberAccount account : members) {
            memberIds.add(account.getMemberId());
        }
        // get the retention configs if exists
        List<Pair<Long, String>> configs = PropertyManager.getInstance().getConfigurations(
                ConfigKey.RetentionPolicy, memberIds);
        // With no configuration for any member, the default 90-day threshold applies to all
        // messages.
        if (configs == null || configs.isEmpty()) {
            Logger.warn(TAG, "Error getting configurations for clearing messages by retention " +
                    "period. CLEARING BY DEFAULT RETENTION PERIOD.");
            return clearMessagesByDefaultRetention(current);
        }
        for (Pair<Long, String> p : configs) {
            Logger.debug(TAG, "Member ID=" + p.first + ". Retention Period(days)=" + p.second);
        }

        /* Check if all values are the same */
        boolean useGlobal = true;
        // Compares neighbouring values. Equal neighbours everywhere means one shared period, so a
        // single threshold is used.
        for (int i = 1; i < configs.size(); i++) {
            if (!configs.get(i - 1).second.equals(configs.get(i).second)) {
                useGlobal = false;
                break;
            }
        }
        if (useGlobal) {
            int periodDays = Integer.parseInt(configs.get(0).second);
            // periodDays*24*60*60 is int arithmetic until the 1000L factor, so periodDays must
            // stay under 24,855. For 30 days the threshold is current − 2,592,000,000 ms. A
            // non-numeric value throws here, and onStartJob catches it.
            long threshold = current - periodDays * 24 * 60 * 60 * 1000L;
            return MessageRepository.getInstance().deleteOldMessages(threshold);
        }

        /* If configs are different - perform deletion based on different thresholds */
        List<Pair<Long, Long>> clearMessagesParams = new ArrayList<>();
        List<Long> configuredIds = new ArrayList<>();
        for (Pair<Long, String> conf : configs) {
            configuredIds.add(conf.first);
            try {
                int periodDays = Integer.parseInt(conf.second);
                long threshold = current - periodDays * 24 * 60 * 60 * 1000L;
                clearMessagesParams.add(new Pair<>(conf.first, threshold));
            }
            catch (NumberFormatException e) {
                Logger.warn(TAG, "Error parsing retention period. Process failed.");
            }
        }
        for (Long memberId : memberIds) {
            if (!configuredIds.contains(memberId)) {
                clearMessagesParams.add(new Pair<>(memberId, current - DEFAULT_RETENTION_MILLIS));
            }
        }
        // One (member id, threshold) pair per parsed configuration, plus a default-threshold pair
        // per member without one.
        return MessageRepository.getInstance().deleteMessagePairs(clearMessagesParams);
    }

    /**
     * Method will wipe the messages according to the data in table.
     *
     * @return true if clearing succeeded
     */
    private boolean runClearing() {
        long current = System.currentTimeMillis();

        boolean done;

        /* Check if data containing member information can be fetched to clear messages */
        ArrayList<MemberAccount> members = MemberAccountDao.getInstance().getAllMembers();
        // Without member accounts, clearing falls back to the 90-day default.
        if (members == null || members.isEmpty()) {
            Logger.debug(TAG, "Job: Clearing Periodic. All member accounts are not fetched! Perform wipe by default retention period");
            done = clearMessagesByDefaultRetention(current);
            Logger.info(TAG, "Job: Clearing Periodic. Messages Removed BY DEFAULT RETENTION PERIOD = " + done);
        }

        else {
            done = clearMessagesByRetention(current, members);
            Logger.info(TAG, "Job: Clearing Periodic. Messages Removed by configuration retention period = " + done);
        }

        // if wipe was successful, then wipe empty conversations
        if (done) {
            // Runs only when message clearing succeeded. Its result is ANDed into done.
            done &= ConversationManager.getInstance().deleteEmptyConversations();
            Logger.debug(TAG, "Job: Clearing Periodic. Empty Conversations Removed = " + done);
        }

        // Always runs. current is boxed to Long, so the timed variant applies: current minus 90
        // days.
        done &= ClearingPeriodicJobService.canClearLogs(current);

        Logger.debug(TAG, "Job: Clearing Periodic. Logs cleared = " + done);
        return done;
    }

    private boolean performClearing() throws GDNotAuthorizedError {
        return runClearing();
    }

    public static void scheduleJob(Context context) {
        ComponentName componentName = new ComponentName(context, ClearingPeriodicJobService.class);

        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, componentName);
        // constraints
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
        builder.setRequiresDeviceIdle(false);
        builder.setRequiresCharging(false);
        // A persisted job survives reboot; this needs the RECEIVE_BOOT_COMPLETED permission.
        builder.setPersisted(true);

        builder.setPeriodic(ONE_DAY_MILLIS);

        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        //noinspection ConstantConditions
        scheduler.schedule(builder.build());

        Logger.info(TAG, "Job: Clearing Periodic Job Scheduled");
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.debug(TAG, "Job: Clearing Periodic Job Ran");
        boolean done = false;
        try {
            // Any failure leaves done false, and the failure is only logged.
            done = performClearing();
        }
        catch (GDNotAuthorizedError e) {
            done = false;
            Logger.info(TAG, "Job: Clearing Periodic Job Ran. GDNotAuthorizedError=" + e.getMessage());
        }
        catch (Exception e) {
            done = false;
            Logger.info(TAG, "Job: Clearing Periodic Job Ran. Exception=" + e.getMessage());
        }

        Logger.info(TAG, "Job: Clearing Periodic Job Ran. Success=" + done);
        // All work finishes on this call, so false reports the job as complete and jobFinished is
        // not needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.debug(TAG, "Job: Clearing Periodic Job STOPPED");
        // false: a stopped run is not rescheduled; the next daily period still runs.
        return false;
    }
}
