/*
 * Turns a JSON response string into a GroupAssignment holding a group, its member assignment list
 * and the success, timestamp and error fields. parse wraps the string in an Android JsonReader and
 * hands it to readGroupResponse, which walks the top-level object and passes the same reader to
 * readGroup for the "Group" object and to readMemberAssignments for the "MemberAssignmentList"
 * array. Each reader must leave the shared reader just past the value it consumed. Keys are
 * matched case-insensitively, unknown keys are skipped, and status and type strings become enum
 * ordinals.
 */
package app.group.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.cache.util.CacheUtils;
import app.contacts.model2.ContactGroup;
import app.contacts.model2.LogSection;
import app.groups.api.GroupEvents;
import app.log.Logger;
import app.messages.response.GroupAssignment;
import b.a.a.a.a.f.models.MemberAssignment;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * Holds no instance state, so one parser can be reused for any number of parse calls.
 */
public class GroupResponseParser implements ResponseParser<GroupAssignment> {

    private static final String TAG = "g";

    // GroupStatus
    private static int parseGroupStatus(final String status) {
        int statusVal = -1;
        if (status.equalsIgnoreCase(GroupEvents.GroupStatus.Active.name())) {
            statusVal = GroupEvents.GroupStatus.Active.ordinal();
        } else if (status.equalsIgnoreCase(GroupEvents.GroupStatus.InActive.name())) {
            statusVal = GroupEvents.GroupStatus.InActive.ordinal();
        }
        return statusVal;
    }

    // GroupType
    private static int parseGroupType(final String grouptype) {
        int groupTypeVal = -1;
        if (grouptype.equalsIgnoreCase(GroupEvents.GroupType.ContactGroups.name())) {
            groupTypeVal = GroupEvents.GroupType.ContactGroups.ordinal();
        } else if (grouptype.equalsIgnoreCase(GroupEvents.GroupType.PolicyGroups.name())) {
            groupTypeVal = GroupEvents.GroupType.PolicyGroups.ordinal();
        } else if (grouptype.equalsIgnoreCase(GroupEvents.GroupType.UserGroups.name())) {
            groupTypeVal = GroupEvents.GroupType.UserGroups.ordinal();
        }
        return groupTypeVal;
    }

    // GET GROUP
    private static ContactGroup readGroup(JsonReader reader) {
        ContactGroup group = new ContactGroup();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                boolean isNull = false;
                // A JSON null is consumed here and the key is not dispatched, so its field stays
                // unset. DeletedTime also checks isNull so that its field stays unset.
                if (reader.peek() == JsonToken.NULL) {
                    isNull = true;
                    reader.nextNull();
                    continue;
                }
                if (name.equalsIgnoreCase("Id")) {
                    group.setGroupId(reader.nextLong());
                } else if (name.equalsIgnoreCase("CreatedTime")) {
                    // A ParseException only leaves this timestamp unset; the loop carries on with
                    // the next key, and LastUpdate below is handled the same way.
                    try {
                        group.setCreatedTime(CacheUtils.parseTimestampPadded(reader.nextString()));
                    } catch (ParseException e) {
                        Logger.logErrorWithException(TAG, LogSection.Network, "Error parsing Create Time to ms", e);
                    }
                } else if (name.equalsIgnoreCase("Title")) {
                    group.setName(reader.nextString());
                } else if (name.equalsIgnoreCase("Description")) {
                    group.setDescription(reader.nextString());
                } else if (name.equalsIgnoreCase("IsDeleted")) {
                    group.setDeleted(reader.nextBoolean());
                } else if (name.equalsIgnoreCase("DeletedTime")) {
                    if (!isNull) {
                        // DeletedTime is stored as the raw string, unlike CreatedTime and
                        // LastUpdate, which are converted.
                        group.setDeletedTime(reader.nextString());
                    }
                } else if (name.equalsIgnoreCase("Status")) {
                    group.setStatus(parseGroupStatus(reader.nextString()));
                } else if (name.equalsIgnoreCase("GroupType")) {
                    group.setGroupType(parseGroupType(reader.nextString()));
                } else if (name.equalsIgnoreCase("CreatedByMemberId")) {
                    group.setCreatedByMemberId(reader.nextLong());
                } else if (name.equalsIgnoreCase("AssignedMbnId")) {
                    group.setAssignedMbnId(reader.nextLong());
                } else if (name.equalsIgnoreCase("LastUpdate")) {
                    try {
                        group.setLastUpdate(CacheUtils.parseTimestampPadded(reader.nextString()));
                    } catch (ParseException e) {
                        Logger.logErrorWithException(TAG, LogSection.Network, "Error parsing LastUpdate to ms", e);
                    }
                } else if (name.equalsIgnoreCase("OrganizationId")) {
                    group.setOrganizationId(reader.nextLong());
                } else {
                    // The value of an unknown key must be consumed, otherwise the next nextName
                    // call would meet a value token and throw.
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            Logger.logErrorWithException(TAG, LogSection.Network, "readGroup",e);
        }

         return group;
    }

    // GET GROUP RESPONSE
    private static GroupAssignment readGroupResponse(JsonReader reader) {
        GroupAssignment assignment = new GroupAssignment();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equalsIgnoreCase("Group")) {
                    assignment.setGroup(readGroup(reader));
                } else if (name.equalsIgnoreCase("MemberAssignmentList")) {
                    assignment.setMemberAssignments(readMemberAssignments(reader));
                } else if (name.equalsIgnoreCase("Success")) {
                    assignment.setSuccess(reader.nextBoolean());
                } else if (name.equalsIgnoreCase("TimeStamp")) {
                    assignment.setTimeStamp(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorCode") && reader.peek() != JsonToken.NULL) {
                    assignment.setErrorCode(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorMessage") && reader.peek() != JsonToken.NULL) {
                    assignment.setErrorMessage(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            Logger.logErrorWithException(TAG, LogSection.Network, "Exception",e);
            return null;
        }
        return assignment;
    }

    // Get memberList
    private static ArrayList<MemberAssignment> readMemberAssignments(JsonReader reader) {
        ArrayList<MemberAssignment> memberAssignments = new ArrayList<>();
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                long memberId = -1L;
                boolean isAssigned = false;
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equalsIgnoreCase("Id")) {
                        memberId = reader.nextLong();
                    } else if (name.equalsIgnoreCase("Assigned")) {
                        isAssigned = reader.nextBoolean();
                    } else {
                        reader.skipValue();
                    }
                }
                // A duplicate key within one element keeps the last value read.
                memberAssignments.add(MemberAssignment.newBuilder().setMemberId(memberId).setAssigned(isAssigned).build());
                reader.endObject();
            }
            reader.endArray();
        } catch (IOException e) {
            Logger.logErrorWithException(TAG,LogSection.Network,"read members assigned",e);
        }
        return memberAssignments;
    }

    /**
     * Catching Exception also covers the IllegalStateException and NumberFormatException that
     * JsonReader throws on unexpected tokens or bad numbers, so none of them leaves parse.
     */
    @Override
    @Nullable
    public GroupAssignment parse(@NonNull final String data) {
        // Null when an exception escapes the readers or reading fails part way.
        GroupAssignment response = null;
        try {
            response = readGroupResponse(new JsonReader(new StringReader(data)));
        } catch (Exception ex) {
            Logger.logErrorWithException(TAG, LogSection.Network, ex.getMessage(), ex);
        }
        return response;
    }

}
