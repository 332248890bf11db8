/*
 * Declares fourteen callbacks over group response types. Two of them take a group id and an
 * ArrayList of member ids rather than a single event object.
 */
package app.listener;

import app.group.GroupListResponse;
import app.group.GroupResponse;
import app.group.LongListResponse;
import app.group.PagedItemsResponse;
import app.group.TimestampResponse;
import app.messages.response.GroupAssignment;

import java.util.ArrayList;

public interface RecordCallback {
    void onRecordAdded(PagedItemsResponse event);
    /**
     * Member ids are boxed Long values, so unboxing a null entry throws a NullPointerException.
     */
    void onIdsLoaded(long groupId, ArrayList<Long> memberIds);
    void onSectionLoaded(GroupAssignment event);
    void onRecordChanged(GroupListResponse event);
    void onRecordMoved(TimestampResponse event);
    void onRecordNamed(String event);
    void onRecordDeleted(LongListResponse event);
    void onRecordsLoaded(ArrayList<PagedItemsResponse> event);
    void onRecordRenamed(String event);
    void onRecordSelected(GroupResponse event);
    /**
     * This takes a primitive long, so a null value can never arrive here.
     */
    void onRecordCleared(long event);
    void onRecordUnselected(GroupResponse event);
    void onIdsUpdated(long groupId, ArrayList<Long> memberIds);
    void onRecordUpdated(GroupListResponse event);
}
