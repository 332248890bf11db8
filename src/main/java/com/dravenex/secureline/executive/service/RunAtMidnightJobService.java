/*
 * Schedules a persisted one-shot JobScheduler job for about 01:00 on the next day. When the job
 * runs, it schedules the periodic clearing job through WipeJobScheduler and reports its work as
 * finished.
 */
package com.dravenex.secureline.executive.service;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import app.log.Logger;

import com.dravenex.secureline.ui.controller.manager.WipeJobScheduler;

import java.util.Calendar;

public class RunAtMidnightJobService extends JobService {

    /**
     * Scheduling again with the same id replaces any pending job with this id instead of adding a
     * second one.
     */
    public static final int JOB_ID = 1001;

    public static final String TAG = RunAtMidnightJobService.class.getSimpleName();

    public static void scheduleMidnightJob(Context context) {
        ComponentName componentName = new ComponentName(
                context,
                RunAtMidnightJobService.class
        );
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, componentName);

        long millisTillMidnight = millisUntilMidnight();
        builder.setMinimumLatency(millisTillMidnight);

        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
        builder.setRequiresDeviceIdle(false);
        builder.setRequiresCharging(false);
        // Persisted jobs are kept by JobScheduler across device reboots.
        builder.setPersisted(true);
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        jobScheduler.schedule(builder.build());
        Logger.info(TAG, "Job: Midnight Job Scheduled");
    }

    /**
     * Adds one day to now and sets the hour to 1 and the minute to 0, keeping the current seconds
     * and milliseconds. Example: at 22:30:15 the target is 01:00:15 on the next day, about 2.5
     * hours away; at 00:30:00 the target is 01:00:00 on the next day, about 24.5 hours away.
     */
    private static long millisUntilMidnight() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        calendar.set(Calendar.HOUR_OF_DAY , 1);
        calendar.set(Calendar.MINUTE , 00);
        Logger.info(TAG, "Job: Next Day Timestamp AT 01 AM="+calendar.getTimeInMillis());
        return (calendar.getTimeInMillis() - System.currentTimeMillis());
    }

    /**
     * Returning false tells JobScheduler the work is finished, since scheduling the periodic job
     * happens here synchronously.
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Logger.info(TAG, "Job: Midnight Job Ran. Scheduled Clearing Periodic Job");
        WipeJobScheduler.schedulePeriodicClearing(getApplicationContext());
        return false;
    }

    /**
     * Returning false asks JobScheduler not to reschedule the job when it is stopped early.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Logger.warn(TAG, "Job: Midnight Job STOPPED");
        return false;
    }
}
