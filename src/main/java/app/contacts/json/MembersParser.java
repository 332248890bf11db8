/*
 * Parses a paged member-list response into a MembersResponse. parse opens a JsonReader over the
 * string, and readResponse reads the top-level status keys and hands the Members object to
 * readMembersPage. readMembersPage reads the paging counts and passes Items to readItems, which
 * builds one MemberInfo per array element and delegates Mbns to the static
 * ContactDetailsParser.parseNumbers. All the readers are static and use only locals, so no state
 * carries from one parse to the next.
 */
package app.contacts.json;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.member.model.MemberInfo;
import app.member.model.MemberPage;
import app.member.model.MembersResponse;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public class MembersParser extends ContactDetailsParser implements ResponseParser<MembersResponse> {
    private static final String TAG = "h";

    /**
     * Exceptions that are not IOException reach this catch and make the result null. Examples are
     * IllegalStateException or NumberFormatException from a value of the wrong type. IOExceptions
     * are caught in the readers, which return partial results instead.
     */
    @Override
    @Nullable
    public MembersResponse parse(@NonNull String responseStr) {
        MembersResponse response = null;
        try {
            StringReader stringReader = new StringReader(responseStr);
            JsonReader jsonReader = new JsonReader(stringReader);
            response = readResponse(jsonReader);
        } catch (Exception e) {
            Logger.logErrorWithException(TAG, LogSection.Network, e.getMessage(), e);
        }
        return response;
    }

    /**
     * A JSON null for TimeStamp, ErrorCode or ErrorMessage is skipped. One for Success makes
     * JsonReader throw IllegalStateException, which reaches parse and turns the whole result into
     * null.
     */
    private static MembersResponse readResponse(JsonReader reader) {
        MembersResponse response = new MembersResponse();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // Members has no null check. A null value makes beginObject in readMembersPage
                // throw IllegalStateException, and parse then returns null.
                if (name.equalsIgnoreCase("Members")) {
                    response.setMemberPage(readMembersPage(reader));
                } else if (name.equalsIgnoreCase("Success")) {
                    response.setSuccess(reader.nextBoolean());
                } else if (name.equalsIgnoreCase("TimeStamp") && reader.peek() != JsonToken.NULL) {
                    response.setTimeStamp(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorCode") && reader.peek() != JsonToken.NULL) {
                    response.setErrorCode(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorMessage") && reader.peek() != JsonToken.NULL) {
                    response.setErrorMessage(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            Logger.logErrorWithException(TAG, LogSection.Network, "Exception", e);
        }
        return response;
    }

    /**
     * Returns null rather than an empty page if an IOException occurs, so setMemberPage may
     * receive null. A null count fails its condition and is skipped, leaving that MemberPage value
     * as its constructor set it.
     */
    private static MemberPage readMembersPage(JsonReader reader) {
        MemberPage memberPage = new MemberPage();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equalsIgnoreCase("Items") && reader.peek() != JsonToken.NULL) {
                    memberPage.setItems(readItems(reader));
                } else if (name.equalsIgnoreCase("TotalRecords") && reader.peek() != JsonToken.NULL) {
                    memberPage.setTotalRecords(reader.nextInt());
                } else if (name.equalsIgnoreCase("TotalPages") && reader.peek() != JsonToken.NULL) {
                    memberPage.setTotalPages(reader.nextInt());
                } else if (name.equalsIgnoreCase("PageSize") && reader.peek() != JsonToken.NULL) {
                    memberPage.setPageSize(reader.nextInt());
                } else if (name.equalsIgnoreCase("PageIndex") && reader.peek() != JsonToken.NULL) {
                    memberPage.setPageIndex(reader.nextInt());
                } else if (name.equalsIgnoreCase("IsLastPage")) {
                    memberPage.setLastPage(reader.nextBoolean());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            return memberPage;
        } catch (IOException e) {
            Logger.logErrorWithException(TAG, LogSection.Network, "readMessages", e);
            return null;
        }
    }

    /**
     * Every array element must be an object. Members are added in array order, and each is added
     * only after its whole object has been read. On IOException the list is returned holding just
     * the members completed before the failure.
     */
    private static ArrayList<MemberInfo> readItems(JsonReader reader) {
        ArrayList<MemberInfo> itemList = new ArrayList();
        try {
            MemberInfo member;
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                member = new MemberInfo();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equalsIgnoreCase("MemberId") && reader.peek() != JsonToken.NULL) {
                        member.setMemberId(reader.nextLong());
                    } else if (name.equalsIgnoreCase("GlobalId") && reader.peek() != JsonToken.NULL) {
                        member.setGlobalId(reader.nextString());
                    } else if (name.equalsIgnoreCase("DisplayName") && reader.peek() != JsonToken.NULL) {
                        member.setDisplayName(reader.nextString());
                    } else if (name.equalsIgnoreCase("FirstName") && reader.peek() != JsonToken.NULL) {
                        member.setFirstName(reader.nextString());
                    } else if (name.equalsIgnoreCase("LastName") && reader.peek() != JsonToken.NULL) {
                        member.setLastName(reader.nextString());
                    } else if (name.equalsIgnoreCase("PresenceStatus") && reader.peek() != JsonToken.NULL) {
                        member.setPresenceStatus(reader.nextInt());
                    } else if (name.equalsIgnoreCase("LastSeen") && reader.peek() != JsonToken.NULL) {
                        member.setLastSeen(reader.nextString());
                    } else if (name.equalsIgnoreCase("StatusMessage") && reader.peek() != JsonToken.NULL) {
                        member.setStatusMessage(reader.nextString());
                    } else if (name.equalsIgnoreCase("Thumbnail") && reader.peek() != JsonToken.NULL) {
                        member.setThumbnail(reader.nextString());
                    } else if (name.equalsIgnoreCase("Mbns") && reader.peek() != JsonToken.NULL) {
                        // parseNumbers receives the member id read so far. The numbers therefore
                        // carry the JSON MemberId only when MemberId comes before Mbns in the same
                        // object; otherwise they get whatever getMemberId returns for a fresh
                        // MemberInfo.
                        member.setMbns(ContactDetailsParser.parseNumbers(reader, member.getMemberId()));
                    } else {
                        reader.skipValue();
                    }
                }
                // Replaces any DisplayName from the JSON with getFirstName() and getLastName()
                // joined by one space. computeFullName runs only after this.
                member.setDisplayName(member.getFirstName() + " " + member.getLastName());
                member.computeFullName();
                itemList.add(member);
                reader.endObject();
            }
            reader.endArray();
        } catch (IOException e) {
            Logger.logErrorWithException(TAG, LogSection.Network, "readItemsArray", e);
        }
        return itemList;
    }
}
