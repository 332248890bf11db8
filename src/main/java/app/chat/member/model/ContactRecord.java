/*
 * Plain mutable holder for one contact row: record id, first, last and display names, email,
 * unread count, starred flag, last-modified value and priority. It has no logic of its own, and
 * each getter returns the field as last set. Unset fields keep Java defaults, so strings are null,
 * numbers zero and starred false until a setter runs.
 */
package app.chat.member.model;

public class ContactRecord {
    private long recordId;
    private String firstName;
    private String lastName;
    private String displayName;
    private String email;
    private int unreadCount;
    private boolean starred;
    /**
     * Stored as a raw long, and the class does not interpret its unit.
     */
    private long lastModified;
    private int priority;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public long getRecordId() {
        return recordId;
    }

    public long getLastModified() {
        return lastModified;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
