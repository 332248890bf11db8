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

/**
 * Parses a paged member list. All methods are static, so no state carries over between responses.
 */
public class MembersParser extends ContactDetailsParser implements ResponseParser<MembersResponse> {
    private static final String TAG = "h";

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
     * Status values are read without a null check. A JSON null for Success, TimeStamp, ErrorCode
     * or ErrorMessage makes JsonReader throw IllegalStateException, which reaches parse and turns
     * the whole result into null.
     */
    private static MembersResponse readResponse(JsonReader reader) {
        MembersResponse response = new MembersResponse();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equalsIgnoreCase("Members")) {
                    response.setMemberPage(readMembersPage(reader));
                } else if (name.equalsIgnoreCase("Success")) {
                    response.setSuccess(reader.nextBoolean());
                } else if (name.equalsIgnoreCase("TimeStamp")) {
                    response.setTimeStamp(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorCode")) {
                    response.setErrorCode(reader.nextString());
                } else if (name.equalsIgnoreCase("ErrorMessage")) {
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

    private static MemberPage readMembersPage(JsonReader reader) {
        MemberPage memberPage = new MemberPage();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equalsIgnoreCase("Items") && reader.peek() != JsonToken.NULL) {
                    memberPage.setItems(readItems(reader));
                } else if (name.equalsIgnoreCase("TotalRecords")) {
                    memberPage.setTotalRecords(reader.nextInt());
                } else if (name.equalsIgnoreCase("TotalPages")) {
                    memberPage.setTotalPages(reader.nextInt());
                } else if (name.equalsIgnoreCase("PageSize")) {
                    memberPage.setPageSize(reader.nextInt());
                } else if (name.equalsIgnoreCase("PageIndex")) {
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
            // readResponse passes this null page to setMemberPage.
            return null;
        }
    }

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
                    if (name.equalsIgnoreCase("MemberId")) {
                        member.setMemberId(reader.nextLong());
                    } else if (name.equalsIgnoreCase("GlobalId")) {
                        member.setGlobalId(reader.nextString());
                    } else if (name.equalsIgnoreCase("DisplayName")) {
                        member.setDisplayName(reader.nextString());
                    } else if (name.equalsIgnoreCase("FirstName")) {
                        member.setFirstName(reader.nextString());
                    } else if (name.equalsIgnoreCase("LastName")) {
                        member.setLastName(reader.nextString());
                    } else if (name.equalsIgnoreCase("PresenceStatus")) {
                        member.setPresenceStatus(reader.nextInt());
                    } else if (name.equalsIgnoreCase("LastSeen")) {
                        member.setLastSeen(reader.nextString());
                    } else if (name.equalsIgnoreCase("StatusMessage")) {
                        member.setStatusMessage(reader.nextString());
                    } else if (name.equalsIgnoreCase("Thumbnail")) {
                        member.setThumbnail(reader.nextString());
                    } else if (name.equalsIgnoreCase("Mbns") && reader.peek() != JsonToken.NULL) {
                        // parseNumbers gets the id read so far, so MemberId must precede Mbns
                        // within an item. Otherwise it sees whatever id a fresh MemberInfo holds.
                        member.setMbns(ContactDetailsParser.parseNumbers(reader, member.getMemberId()));
                    } else {
                        reader.skipValue();
                    }
                }
                // Replaces any DisplayName from the JSON with getFirstName2() and getLastName2()
                // joined by one space. computeFullName runs only after this.
                member.setDisplayName(member.getFirstName2() + " " + member.getLastName2());
                member.computeFullName();
                // The member is added before endObject. On an I/O error the returned list
                // therefore keeps every member finished so far, including this one, rather than
                // becoming null.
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
