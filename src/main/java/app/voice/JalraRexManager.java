/*
 * Fetches voice-server call records from the endpoint named by a ListFilter. The filter is posted
 * as JSON through ServerConnector, the reply is parsed by JalraRexParser, and the result is tagged
 * with the filter as metadata. requestJalraRex never hands back null: a missing reply, a null
 * parse or an exception yields a default record set instead.
 */
package app.voice;

import androidx.annotation.NonNull;

import app.api.parser.ResponseParser;
import app.callhistory.VoiceServerCallRecords;
import app.contacts.model2.LogSection;
import app.log.Logger;
import app.net.http.ServerConnector;
import app.network.http.HttpMethod;
import app.jalrarex.json.JalraRexParser;
import app.search.filter.ListFilter;

public class JalraRexManager {
    private static JalraRexManager instance;

    private final String TAG = JalraRexManager.class.getSimpleName();

    /**
     * The instance is created on the first call. Its only state is the log tag, so every caller
     * shares one instance.
     */
    public static JalraRexManager getInstance() {
        if (instance == null) {
            instance = new JalraRexManager();
        }
        return instance;
    }


    @NonNull
    public VoiceServerCallRecords requestJalraRex(ListFilter filter) {
        // data is the fallback for every failure path. It is built before the request, so it
        // exists wherever control leaves.
        VoiceServerCallRecords data = new VoiceServerCallRecords();

        // filter is used before the try, so a null filter throws out of this method instead of
        // returning data.
        String endPoint = filter.getAction();

        Logger.logRequest(TAG, LogSection.Network, "GetVoiceServerJalraRex", HttpMethod.POST, filter);

        // The parsed records on success, otherwise the default records
        VoiceServerCallRecords response = null;
        try {
            ServerConnector api = ServerConnector.getInstance();
            String json = api.getResponseFromServer(endPoint, filter.toJsonDefault(), HttpMethod.POST.name());

            if (json == null) {
                Logger.logError(TAG, LogSection.Network, "getVoiceServerJalraRex: No response from server");
                response = data;
            }
            else {
                ResponseParser<VoiceServerCallRecords> parser  = new JalraRexParser();
                response = parser.parse(json);

                if (response == null) {
                    Logger.logError(TAG, LogSection.Network, "getVoiceServerJalraRex: GetVoiceServerJalraRexResponseParser return null");
                    response = data;
                }
                else {
                    response.setMetadata(filter);
                    // The success path returns here. The finally block still runs and logs the
                    // parsed records.
                    return response;
                }
            }
        }
        catch (Exception e) {
            Logger.logErrorWithException(TAG, LogSection.Network, "getVoiceServerJalraRex" + e.toString(), e);
            response = data;
            // response already points to data, so the error text set after the assignment still
            // appears in the finally log.
            data.setErrorMessage(e.toString());
        }
        finally {
            Logger.logResponse(TAG, LogSection.Network, "GetVoiceServerJalraRex", filter.getAction(), response);
        }
        // Reached only on failure paths, so the fallback carries the same metadata as a parsed
        // result.
        data.setMetadata(filter);
        return data;
    }


}
