/*
 * Serves fixed in-memory security data as a lazily created singleton. It always reports itself
 * enabled and returns status NONE. The constructor builds seven canned reports, each with a
 * geozone and a behavioral level and all sharing the creation date. getDetails() returns the
 * report at index. Nothing in this class calls notifyListeners, so its listeners get no status
 * changes from it.
 */
package com.solmetro.launcher.bissecurity;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.solmetro.launcher.bis.model.SecurityReport;
import com.solmetro.launcher.bis.model.SecurityStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class PlaceholderStatusProvider extends BisStatusProvider {

    private static PlaceholderStatusProvider instance;

    private final Handler handler = new Handler();
    private final Random random = new Random();
    private final Date createdDate = new Date();

    @NonNull
    private SecurityStatus status = SecurityStatus.NONE;
    private int index = 0;
    private List<SecurityReport> reports = new ArrayList<>();

    private PlaceholderStatusProvider() {
        reports.add(createReport(createdDate, SecurityStatus.LOW, SecurityStatus.LOW));
        reports.add(createReport(createdDate, SecurityStatus.LOW, SecurityStatus.HIGH));
        reports.add(createReport(createdDate, SecurityStatus.MEDIUM, SecurityStatus.LOW));
        reports.add(createReport(createdDate, SecurityStatus.MEDIUM, SecurityStatus.HIGH));
        reports.add(createReport(createdDate, SecurityStatus.HIGH, SecurityStatus.MEDIUM));
        reports.add(createReport(createdDate, SecurityStatus.MEDIUM, SecurityStatus.MEDIUM));
        reports.add(createReport(createdDate, SecurityStatus.HIGH, SecurityStatus.HIGH));
    }

    /**
     * Geozone is stored at weight 1 and behavioral at weight 0. Each is set as both the status and
     * an item of the report.
     */
    private static SecurityReport createReport(Date createdDate, SecurityStatus geozoneStatus, SecurityStatus behavioralStatus) {
        return new SecurityReport(createdDate, "http://www.report.url.here")
                .setStatus(1, geozoneStatus)
                .addItem(1, "geozone_location", geozoneStatus)
                .setStatus(0, behavioralStatus)
                .addItem(0, "identity_behavioral", behavioralStatus);
    }

    public static PlaceholderStatusProvider getInstance() {
        if (instance == null) {
            instance = new PlaceholderStatusProvider();
        }
        return instance;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @NonNull
    @Override
    public SecurityStatus getStatus() {
        return status;
    }

    /**
     * Returns the report at index, which starts at 0, so the first report (LOW geozone, LOW
     * behavioral) comes back. Unlike the base declaration, this never returns null.
     */
    @NonNull
    @Override
    public SecurityReport getDetails() {
        return reports.get(index);
    }

}
