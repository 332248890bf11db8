/*
 * Plain mutable holder for a sync run's start and end times and its complete and active flags. No
 * method relates the fields, so callers keep them consistent; both times stay 0 until set.
 */
package app.contacts.model;

public class SyncState {

    private long startTime;
    private long endTime;
    private boolean complete;
    private boolean active;

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isActive() {
        return active;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
