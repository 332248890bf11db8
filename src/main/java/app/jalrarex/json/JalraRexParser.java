/*
 * Turns a JSON call-history response into a VoiceServerCallRecords object using Android's
 * streaming JsonReader. parse wraps the string in a reader and hands it to readResponse.
 * readResponse reads the top-level status fields and passes the VoiceServerJalraRex member to
 * readJalraRex, which fills the paging fields of the object's CallRecordPage and sends the Items
 * array to readCallsArray, where each element becomes a CallRecord and repeated registered-member
 * calls are set aside. Field names are matched without regard to case, and unlisted members are
 * skipped. Each reader method catches IOException itself, so a malformed body generally yields a
 * partly filled result rather than null.
 */
package app.jalrarex.json;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.parser.ResponseParser;
import app.callhistory.CallRecord;
import app.callhistory.CallRecordPage;
import app.callhistory.VoiceServerCallRecords;
import app.contacts.model2.LogSection;
import app.log.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no state besides the log tag; each parse call builds its own JsonReader and result object,
 * so one instance can parse many responses in turn.
 */
public class JalraRexParser implements ResponseParser<VoiceServerCallRecords> {

    private final String logTag = JalraRexParser.class.getSimpleName();

    /**
     * Writes into the page already held by voiceServerCallRecords instead of returning one, so the
     * caller sees the values through that object. A null Items leaves the page's items unset, a
     * null numeric paging field becomes -1, and a null IsLastPage becomes false.
     */
    private void readJalraRex(JsonReader reader, VoiceServerCallRecords voiceServerCallRecords) {
        boolean isNull;
        CallRecordPage page = voiceServerCallRecords.getJalraRex();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // The null check has to come before any typed read, because nextInt or nextBoolean
                // on a NULL token throws IllegalStateException, which this catch does not handle.
                isNull = reader.peek() == JsonToken.NULL;
                if (isNull) {
                    reader.nextNull();
                }
                if ( !isNull && name.equalsIgnoreCase("Items") ) {
                    readCallsArray(reader, page);
                }
                else if (name.equalsIgnoreCase("TotalRecords")) {
                  page.setTotalRecords(isNull ? -1 : reader.nextInt());
                }
                else if (name.equalsIgnoreCase("TotalPages")) {
                    page.setTotalPages(isNull ? -1 : reader.nextInt());
                }
                else if (name.equalsIgnoreCase("PageSize")) {
                    page.setPageSize(isNull ? -1 : reader.nextInt());
                }
                else if (name.equalsIgnoreCase("PageIndex")) {
                    page.setPageIndex(isNull ? -1 : reader.nextInt());
                }
                else if (name.equalsIgnoreCase("IsLastPage")) {
                    page.setLastPage(isNull ? false : reader.nextBoolean());
                }
                else if (!isNull) {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            Logger.logError(logTag, LogSection.Network, e.getMessage());
        }
    }

    /**
     * Stores two collections on the page: items, in array order, and recordsById, holding repeats
     * of registered-member calls. For a registered-member call, only the first record with a given
     * UniqueId enters the list, and later ones go into the map under that UniqueId, each replacing
     * the one before. With three such records all having UniqueId A, the list keeps the first and
     * the map holds the third under A. Calls that are not registered-member calls are always
     * listed, repeats included.
     */
    private static void readCallsArray(JsonReader reader, CallRecordPage page) {
        List<CallRecord> callRecords = new ArrayList<>();

        // Serves as a set of UniqueIds already listed; only containsKey is used, and the stored
        // Boolean is never read.
        HashMap<String, Boolean> callIds = new HashMap<>();
        HashMap<String, CallRecord> callRecordsWithDups = new HashMap<>();
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                CallRecord callRecord = new CallRecord();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    // A null value is consumed and no setter is called, so the record keeps its
                    // own default for that field.
                    if ( reader.peek() == JsonToken.NULL ) {
                        reader.nextNull();
                    }
                    else if ( name.equalsIgnoreCase("Id") ) {
                        callRecord.setId( reader.nextLong() );
                    }
                    else if ( name.equalsIgnoreCase("UniqueId") ) {
                        callRecord.setUniqueId( reader.nextString() );
                    }
                    else if ( name.equalsIgnoreCase("CreatedTime") ) {
                        callRecord.setCreatedTime( reader.nextString() );
                    }
                    else if ( name.equalsIgnoreCase("Mbn") ) {
                        callRecord.setMbn( reader.nextString() );
                    }
                    else if ( name.equalsIgnoreCase("MbnType") ) {
                        callRecord.setMbnType( reader.nextInt() );
                    }
                    else if ( name.equalsIgnoreCase("Duration") ) {
                        callRecord.setDuration( reader.nextInt() );
                    }
                    else if (name.equalsIgnoreCase("CallType")) {
                        callRecord.setCallType(reader.nextString());
                    }
                    else if ( name.equalsIgnoreCase("CallStatus") ) {
                        callRecord.setCallStatus(reader.nextString());
                    }
                    else if ( name.equalsIgnoreCase("CallDirection") ) {
                        callRecord.setCallDirection( reader.nextString() );
                    }
                    else if ( name.equalsIgnoreCase("CallContext") ) {
                        callRecord.setCallContext( reader.nextString() );
                    }
                    else if ( name.equalsIgnoreCase("CallStart") ) {
                        callRecord.setCallStart( reader.nextString() );
                    }
                    else if ( name.equalsIgnoreCase("CallEnd") ) {
                        callRecord.setCallEnd( reader.nextString() );
                    }
                    else if ( name.equalsIgnoreCase("CallerDisplayName") ) {
                        callRecord.setCallerDisplayName( reader.nextString() );
                    }
                    else if ( name.equalsIgnoreCase("CallerFirstName") ) {
                        callRecord.setCallerFirstName( reader.nextString() );
                    }
                    else if ( name.equalsIgnoreCase("CallerLastName") ) {
                        callRecord.setCallerLastName( reader.nextString() );
                    }
                    else if ( name.equalsIgnoreCase("CallerPhoneNumber") ) {
                        callRecord.setCallerPhoneNumber( reader.nextString() );
                    }
                    else if ( name.equalsIgnoreCase("CallerType") ) {
                        callRecord.setCallerType( reader.nextString() );
                    }
                    else if ( name.equalsIgnoreCase("CallerGlobalId") ) {
                        callRecord.setCallerGlobalId( reader.nextString() );
                    }
                    else if ( name.equalsIgnoreCase("CalleeDisplayName") ) {
                        callRecord.setCalleeDisplayName( reader.nextString() );
                    }
                    else if ( name.equalsIgnoreCase("CalleeFirstName") ) {
                        callRecord.setCalleeFirstName( reader.nextString() );
                    }
                    else if ( name.equalsIgnoreCase("CalleeLastName") ) {
                        callRecord.setCalleeLastName( reader.nextString() );
                    }
                    else if ( name.equalsIgnoreCase("CalleePhoneNumber") ) {
                        callRecord.setCalleePhoneNumber( reader.nextString() );
                    }
                    else if ( name.equalsIgnoreCase("CalleeType") ) {
                        callRecord.setCalleeType( reader.nextString() );
                    }
                    else if ( name.equalsIgnoreCase("CalleeGlobalId") ) {
                        callRecord.setCalleeGlobalId( reader.nextString() );
                    }
                    else if ( name.equalsIgnoreCase("OwnerGlobalId") ) {
                        callRecord.setOwnerGlobalId( reader.nextString() );
                    }
                    else if ( name.equalsIgnoreCase("OwnerPhoneNumber") ) {
                        callRecord.setOwnerPhoneNumber( reader.nextString() );
                    }
                    else if ( name.equalsIgnoreCase("Caller") ) {
                        callRecord.setCaller( reader.nextString() );
                    }
                    else if ( name.equalsIgnoreCase("CallerMemberId") ) {
                        callRecord.setCallerMemberId( reader.nextLong() );
                    }
                    else if ( name.equalsIgnoreCase("Callee") ) {
                        callRecord.setCallee( reader.nextString() );
                    }
                    else if ( name.equalsIgnoreCase("CalleeMemberId") ) {
                        callRecord.setCalleeMemberId( reader.nextLong() );
                    }
                    else if ( name.equalsIgnoreCase("VoiceMailStatus") ) {
                        callRecord.setVoiceMailStatus( reader.nextString() );
                    }
                    else if ( name.equalsIgnoreCase("ConferenceId") ) {
                        callRecord.setConferenceId( reader.nextLong() );
                    }
                    else {
                        reader.skipValue();
                    }
                }
                // filter dups
                if (callRecord.isRegisteredMemberCall()) {
                    if (callIds.containsKey(callRecord.getUniqueId())) {
                        callRecordsWithDups.put(callRecord.getUniqueId(), callRecord);
                    }
                    else {
                        callRecords.add(callRecord);
                        callIds.put(callRecord.getUniqueId(), true);
                    }
                }
                else {
                    callRecords.add(callRecord);
                }
                reader.endObject();
            }
            reader.endArray();
        } catch (IOException e) {
            Logger.logErrorWithException(JalraRexParser.class.getSimpleName(), LogSection.Network, "readCallsArray: ", e);
        }
        // These setters sit outside the try, so even after an IOException the page gets every
        // record completed before the error.
        page.setItems(callRecords);
        page.setRecordsById(callRecordsWithDups);
    }

    /**
     * Always returns the new object, even when an IOException cut the read short. A null Success
     * becomes false, and a null TimeStamp, ErrorCode or ErrorMessage becomes an empty string. A
     * null VoiceServerJalraRex leaves the page unfilled.
     */
    private VoiceServerCallRecords readResponse(JsonReader reader) {
        boolean isNull;
        VoiceServerCallRecords voiceServerCallRecords = new VoiceServerCallRecords();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                isNull = reader.peek() == JsonToken.NULL;
                if ( isNull ) {
                    reader.nextNull();
                }
                if ( !isNull && name.equalsIgnoreCase("VoiceServerJalraRex") ) {
                    readJalraRex(reader, voiceServerCallRecords);
                }
                else if ( name.equalsIgnoreCase("Success") ) {
                    voiceServerCallRecords.setSuccess( isNull ? false : reader.nextBoolean() );
                }
                else if ( name.equalsIgnoreCase("TimeStamp") ) {
                    voiceServerCallRecords.setTimeStamp( isNull ? "" : reader.nextString() );
                }
                else if ( name.equalsIgnoreCase("ErrorCode") ) {
                    voiceServerCallRecords.setErrorCode( isNull ? "" : reader.nextString() );
                }
                else if ( name.equalsIgnoreCase("ErrorMessage") ) {
                    voiceServerCallRecords.setErrorMessage( isNull ? "" : reader.nextString() );
                }
                else if (!isNull) {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            Logger.logError(logTag, LogSection.Network, e.getMessage());
        }
        return voiceServerCallRecords;
    }

    /**
     * Returns null only when an unchecked exception escapes the reader methods. Examples are
     * IllegalStateException when a field holds a different JSON type than its setter reads, or
     * NumberFormatException from nextInt or nextLong on a non-numeric value. IOExceptions are
     * handled further down and still yield an object.
     */
    @Nullable
    @Override
    public VoiceServerCallRecords parse(@NonNull String jsonResult) {
        VoiceServerCallRecords response = null;
        try {
            StringReader inputStr = new StringReader(jsonResult);
            JsonReader jsonReader = new JsonReader(inputStr);
            response = readResponse(jsonReader);
        } catch (Exception e) {
            Logger.logErrorWithException(logTag, LogSection.Network, e.getMessage(), e);
        }
        return response;
    }
}
