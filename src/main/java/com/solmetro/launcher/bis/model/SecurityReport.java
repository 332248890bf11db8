/*
 * Collects a dated security report holding per-id statuses, per-id lists of text entries each with
 * its own status, and an optional note. setStatus and addItem return the report so calls can be
 * chained. setStatus keeps the id list sorted from most to least severe, so readers can walk
 * getOrderedIds in display order.
 */
package com.solmetro.launcher.bis.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SecurityReport {

    @NonNull
    private final Date date;
    @Nullable
    private final String note;

    private final List<Integer> orderedIds  = new ArrayList<>();
    private final Map<Integer, SecurityStatus> statusById = new HashMap<>();
    private final Map<Integer, List<ReportEntry>> itemsById = new HashMap<>();
    private final Map<Integer, String> titlesById = new HashMap<>();

    public SecurityReport(@NonNull Date date, @Nullable String note) {
        this.date = date;
        this.note = note;
    }

    @NonNull
    public SecurityStatus getStatus(int id) {
        // Ids never given a status read as NONE rather than null.
        if(!statusById.containsKey(id)) return SecurityStatus.NONE;
        return statusById.get(id);
    }

    public SecurityReport setStatus(int id, @NonNull SecurityStatus status) {
        statusById.put(id, status);
        // Setting an id again keeps a single entry in the ordered list, while the map keeps only
        // the latest status.
        if(!orderedIds.contains(id)) orderedIds.add(id);

        //sort ids by status ordinal (descending)
        Collections.sort(orderedIds, new Comparator() {
            public int compareIds(Integer id1, Integer id2) {
                // With id1 at LOW (ordinal 2) and id2 at CRITICAL (ordinal 5), this returns 3, so
                // id1 sorts after id2. Ties return 0, and because Collections.sort is stable, tied
                // ids keep the order in which they were first added.
                return statusById.get(id2).ordinal() - statusById.get(id1).ordinal();
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareIds((Integer) o1, (Integer) o2);
            }
        });
        return this;
    }

    public SecurityReport addItem(int id, @NonNull String item, @NonNull SecurityStatus status) {
        // Entries accumulate per id in insertion order, independent of setStatus, so an id can
        // have items without a status and vice versa.
        List<ReportEntry> rpList = itemsById.get(id);
        if(rpList == null){
            rpList = new LinkedList<>();
            itemsById.put(id, rpList);
        }
        rpList.add(new ReportEntry(item, status));
        return this;
    }

    @NonNull
    public List<Integer> getOrderedIds() {
        // Returns the live list, so changes a caller makes alter the report's order.
        return orderedIds;
    }

    @NonNull
    public Date getDate() {
        return date;
    }

    @NonNull
    public List<ReportEntry> getItems (int id) {
        List<ReportEntry> list = itemsById.get(id);
        if(list != null) {
            return list;
        }
        // An id with no items gets an immutable empty list rather than null.
        return Collections.emptyList();
    }

    @Nullable
    public String getNote() {
        return note;
    }

    @Nullable
    public String getTitle(int id){
        return titlesById.get(id);
    }

    public static class ReportEntry {
        @NonNull String text;
        @NonNull SecurityStatus status;

        ReportEntry(@NonNull String text, @NonNull SecurityStatus status) {
            this.text = text;
            this.status = status;
        }

        @NonNull
        public String getText() {
            return text;
        }

        @NonNull
        public SecurityStatus getStatus() {
            return status;
        }
    }

}
