package com.solmetro.launcher.model;

import java.util.Date;
import java.util.List;

/**
 * A stored ordering record: its id, entries, update time and the sync marker of that version.
 */
public class Metadata {
    public final String id;
    public final List<Account2> entries;
    public final Date updateTime;
    public final String syncMarker;

    public Metadata(String id, List<Account2> entries, Date updateTime, String syncMarker) {
        this.id = id;
        this.entries = entries;
        this.updateTime = updateTime;
        this.syncMarker = syncMarker;
    }
}
