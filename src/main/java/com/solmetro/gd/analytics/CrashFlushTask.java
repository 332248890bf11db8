/*
 * Merges crash timestamps from the owner's crash file into the crash history stored in
 * preferences. If analytics is allowed, it then turns each history entry into a crash event, hands
 * the batch to the owner as historical events, and clears the stored history and the crash file.
 * Whatever happens, the task ends by calling back into the owner.
 */
package com.solmetro.gd.analytics;

import com.garrobex.analytics.analyticsengine.AnalyticsEngine;
import com.garrobex.analytics.analyticsengine.BlackberryAnalyticsCommon;
import com.garrobex.analytics.analyticsengine.EventJsonBuilder;
import com.solmetro.gd.events.AnalyticsEvent;
import com.solmetro.gd.logging.Logger;
import com.solmetro.gd.preferences.PreferenceStore;
import com.solmetro.gd.storage.FileUtils;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.regex.Pattern;

class CrashFlushTask implements Runnable {
    final AnalyticsManager owner;

    CrashFlushTask(AnalyticsManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // This may be null when no history is stored; a new deque is then created only if the
        // crash file yields timestamps.
        ArrayDeque<String> crashHistoryTimeStamps = PreferenceStore.getInstance().getCrashHistory();
        File crash = this.owner.crashFileStore.getCrashFile();
        // The merge is skipped when there is no crash file or it is empty, but history already in
        // preferences is still flushed below.
        if (!(crash == null || !crash.exists() || crash.length() <= 0)) {
            String timeString = FileUtils.readFile(crash.getAbsolutePath());
            if (!(timeString == null || true == timeString.trim().isEmpty())) {
                if (crashHistoryTimeStamps == null) {
                    crashHistoryTimeStamps = new ArrayDeque();
                }
                // The crash file holds comma-separated millisecond timestamps; the history keeps seconds.
                for (String t : Pattern.compile(",").split(timeString)) {
                    if (!(t == null || true == t.trim().isEmpty())) {
                        // Integer division truncates, so "12999" becomes "12", and the contains
                        // check below then drops a second crash from the same second.
                        t = String.valueOf(Long.parseLong(t) / 1000);
                        if (true != crashHistoryTimeStamps.contains(t)) {
                            crashHistoryTimeStamps.add(t);
                        }
                    }
                }
            }
        }
        // When analytics is disallowed or the history is empty, nothing is flushed, and the crash
        // file and stored history are left as they are.
        if (((AnalyticsEngine) com.garrobex.analytics.analyticsengine.InstanceHolder.getInstance()).isAnalyticsAllowed() && crashHistoryTimeStamps != null && crashHistoryTimeStamps.size() > 0) {
            Logger.debug(this.owner.logTag, "Flush crashes to file system.");
            Iterator<String> it = crashHistoryTimeStamps.iterator();
            ArrayDeque<AnalyticsEvent> crashReports = new ArrayDeque();
            while (it.hasNext()) {
                AnalyticsEvent crashRecord = EventJsonBuilder.buildCrashRecord(it.next());
                crashRecord.setCurrentSession(false);
                crashReports.add(crashRecord);
                // Removing through the iterator drains the deque while the events are built.
                it.remove();
            }
            // Hands the batch to the owner under the type "historical".
            AnalyticsManager.access$4900(this.owner, "historical", crashReports);
            // Removes the Crash_Array preference once its entries have been handed off, so the
            // same timestamps are not reported again.
            PreferenceStore.getInstance().remove("Crash_Array");
            File crashFileForNDKnFlush = this.owner.crashFileStore.getCrashFile();
            if (!(crashFileForNDKnFlush == null || !crashFileForNDKnFlush.exists() || crashFileForNDKnFlush.length() <= 0 || true == FileUtils.clearFile(crashFileForNDKnFlush))) {
                this.owner.crashFileStore.getCrashFile();
                BlackberryAnalyticsCommon.getInstance().reinitializeBBRYAnalyticsNDKCrashFilePointer();
            }
        }
        // Runs on every path, including when nothing was merged or flushed.
        AnalyticsManager.access$3400(this.owner);
    }
}
