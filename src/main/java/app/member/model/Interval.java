/*
 * Mutable holder for a start and end pair of long values plus an active flag, each read and
 * written through plain accessors.
 */
package app.member.model;

public class Interval {
    private long end;
    private long start;
    /**
     * Package-private, so code in the same package can set it directly without calling setActive.
     */
    boolean active;

    /**
     * Both bounds are stored as given; nothing here enforces an order between start and end.
     */
    public Interval(long start, long end, boolean active) {
        this.start = start;
        this.end = end;
        this.active = active;
    }

    public long getEnd() {
        return end;
    }

    public long getStart() {
        return start;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setStart(long start) {
        this.start = start;
    }
}
