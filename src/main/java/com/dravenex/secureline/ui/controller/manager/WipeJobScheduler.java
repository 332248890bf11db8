/*
 * Thin helpers over the platform JobScheduler for the two wipe jobs, which are identified by the
 * JOB_ID constants of the periodic clearing service and the midnight service. rescheduleWipeJobs
 * schedules the midnight job only when neither id is pending. cancelWipeJobs cancels both jobs and
 * then logs whatever jobs remain pending.
 */
package com.dravenex.secureline.ui.controller.manager;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import app.log.Logger;

import com.dravenex.secureline.executive.service.ClearingPeriodicJobService;
import com.dravenex.secureline.executive.service.RunAtMidnightJobService;

import java.util.List;

public class WipeJobScheduler {
    private static final String TAG = "d";

    /**
     * True if either id is pending. For example, if only the periodic clearing job is pending,
     * this returns true and rescheduleWipeJobs schedules nothing.
     */
    private static boolean hasPendingWipeJobs(Context context) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();

        for (JobInfo job : jobs) {
            if (job.getId() == RunAtMidnightJobService.JOB_ID || job.getId() == ClearingPeriodicJobService.JOB_ID) {
                return true;
            }
        }

        return false;
    }

    public static void cancelWipeJobs(Context context) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        scheduler.cancel(ClearingPeriodicJobService.JOB_ID);
        scheduler.cancel(RunAtMidnightJobService.JOB_ID);

        // Logged after cancelling, so the output lists only the jobs still pending.
        logPendingJobs(context);
    }

    public static void cancelJob(Context context, int jobId) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        scheduler.cancel(jobId);
    }

    public static void schedulePeriodicClearing(Context context) {
        ClearingPeriodicJobService.scheduleJob(context);
    }

    public static void scheduleMidnightRun(Context context) {
        RunAtMidnightJobService.scheduleMidnightJob(context);
    }

    public static void rescheduleWipeJobs(Context context) {
        if (!hasPendingWipeJobs(context)) {
            // Only the midnight job is scheduled here, even when the periodic clearing job is also
            // absent.
            RunAtMidnightJobService.scheduleMidnightJob(context);
            Logger.info(TAG, "Wipe jobs re-scheduled");
        } else {
            Logger.info(TAG, "Wipe jobs are running");
        }
    }

    public static void logPendingJobs(Context context) {
        Logger.debug(TAG, "List of scheduled Jobs:");
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();

        for (JobInfo job : jobs) {
            // Logs each pending job on its own line, in the order getAllPendingJobs returns them.
            Logger.debug(TAG, "PENDING=" + job.toString());
        }
    }
}
