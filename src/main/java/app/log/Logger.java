package app.log;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cache.util.CacheUtils;
import app.chat.request.BaseRequest;
import app.contacts.model2.LogEntry;
import app.contacts.model2.LogLevel2;
import app.contacts.model2.LogSection;
import app.data.manager.MemberRepository;
import app.data.manager.PushDeviceManager;
import app.events.EventBus;
import app.member.model.JsonConvertible;
import app.network.http.HttpMethod;

import com.dravenex.secureline.executive.service.LogServiceExecutor;
import com.dravenex.secureline.shim.container.good.launcher.SecureLauncherActivity;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;

import org.json.JSONObject;

/**
 * Static entry points that queue log records on LogServiceExecutor. Every path drops the record,
 * without buffering it, while SecureLauncherActivity is not bootstrapped.
 */
public class Logger {

    /**-------------------- BODY --------------------**/

    private static String prefixLocalTime(String msg) {
        return "(Local: " + CacheUtils.formatLocalIso(System.currentTimeMillis()) + ") " + msg;
    }

    /**
     * Method replaces CR and LF characters and HTML-encodes the message
     *
     * @param message - message to sanitize
     * @return - sanitized message
     */
    public static String sanitizeMessage(String message) {
        // Null becomes "", so callers can pass unchecked text and downstream code never sees null.
        if (message == null) {
            return "";
        }
        // Each CR and LF becomes '_', so one call always produces one line. For example, "a\r\nb"
        // becomes "a__b".
        String safeMsg = message
                .replace('\n', '_')
                .replace('\r', '_');
        // Encoding runs after the newline replacement. For example, "x<y\n" becomes "x<y_", then
        // "x&lt;y_ (ENCODED)".
        String encoded = TextUtils.htmlEncode(safeMsg);
        // The suffix is added only when encoding changed something, so plain text is returned
        // exactly as it was after the newline replacement.
        if (!safeMsg.equals(encoded)) {
            encoded += " (ENCODED)";
            return encoded;
        }
        return safeMsg;
    }

    /**-------------------- DEBUG --------------------**/

    //region DEBUG
    public static void debug(String tag, String message) {
        // A null section is stored as LogSection.General by LogEvent.
        logDebug(tag, null, message);
    }

    /**
     * Method LOGS message with the specified logTag and DEBUG level.
     *
     * @param logTag  - logTag of the caller
     * @param message - text to be logged
     * @param section - corresponding section for the log
     */
    public static void logDebug(String logTag, LogSection section, String message) {
        // Sanitizing happens before the bootstrap check, so the message is built even when the
        // record is then dropped.
        String safeMessage = sanitizeMessage(message);
        if (SecureLauncherActivity.isBootstrapped()) {
            // The store write and any event dispatch happen on the executor, not on the caller's
            // thread.
            LogServiceExecutor.getInstance().execute(new LogEvent(LogLevel2.DEBUG, section, logTag, safeMessage));
        }
    }
    //endregion DEBUG

    //region REQUESTS
    /**
     * Method is to log all requests being done
     *
     * @param logTag  - logTag of the caller
     * @param section - corresponding section for the log
     * @param url     method url
     * @param method  REST API method
     * @param request request object as input parameter
     */
    public static void logRequest(String logTag, @Nullable LogSection section, @NonNull String url, @NonNull HttpMethod method, @NonNull BaseRequest request) {
        // Builds a multi-line DEBUG record: the path with a leading "/", the action and, for POST
        // and DELETE only, the JSON body.
        StringBuilder logText = new StringBuilder("/" + url);
        try {
            // Methods other than GET, POST and DELETE get no action or body line, only the path
            // and the id lines below.
            switch (method) {
                case GET:
                    logText.append(": ");
                    logText.append(request.getAction());
                    logText.append("\n");
                    break;
                case POST:
                case DELETE:
                    logText.append(": ");
                    logText.append(request.getAction());
                    logText.append("\n");
                    JSONObject body = request.toJson(true);
                    logText.append("Body: ");
                    logText.append( body != null ? body.toString() : "NULL");
                    logText.append("\n");
                    break;
            }
        } catch (Exception e) {
            // Text appended before the failure stays, so the record can hold a partial line
            // followed by the error marker.
            logText.append(": ");
            logText.append( "ERROR GETTING BODY/URL");
            logText.append("\n");
        }
        // These calls are outside the try, so an exception from getMemberId or getDeviceId reaches
        // the caller and nothing is logged.
        logText.append("CurrMemberId=")
                .append(request.getMemberId()).append("\n");
        logText.append("CurrDeviceId=")
                .append(request.getDeviceId()).append("\n");

        // enqueue does not call sanitizeMessage, so the newlines added above are kept in the
        // stored text.
        enqueue( logTag, section, logText.toString());
    }

    /**
     * Same layout as logRequest, with PageIndex and PageSize lines added at the end.
     */
    public static void logPagedRequest(String logTag, @Nullable LogSection section, @NonNull String url, @NonNull HttpMethod method, @NonNull BaseRequest request, int pageIndex, int pageSize) {
        StringBuilder logText = new StringBuilder("/" + url);
        try {
            switch (method) {
                case GET:
                    logText.append(": ");
                    logText.append(request.getAction());
                    logText.append("\n");
                    break;
                case POST:
                case DELETE:
                    logText.append(": ");
                    logText.append(request.getAction());
                    logText.append("\n");
                    JSONObject body = request.toJson(true);
                    logText.append("Body: ");
                    logText.append( body != null ? body.toString() : "NULL");
                    logText.append("\n");
                    break;
            }
        } catch (Exception e) {
            logText.append(": ");
            logText.append( "ERROR GETTING BODY/URL");
            logText.append("\n");
        }
        logText.append("CurrMemberId=").append(request.getMemberId()).append("\n");
        logText.append("CurrDeviceId=").append(request.getDeviceId()).append("\n");
        logText.append("PageIndex=").append(pageIndex).append("\n");
        logText.append("PageSize=").append(pageSize).append("\n");

        enqueue( logTag, section, logText.toString());
    }
    //endregion REQUESTS

    //region RESPONSES
    /**
     * Method is to log all responses
     *
     * @param logTag  - logTag of the caller
     * @param section - corresponding section for the log
     * @param url     method url
     * @param response response as input parameter
     */
    public static void logResponse(String logTag, @Nullable LogSection section, @NonNull String url, @NonNull String operation,
                                   @Nullable JsonConvertible response) {
        // Record layout is "/url:operation", a newline, then "Response=" and the JSON, with no
        // trailing newline. It is logged at DEBUG without sanitizing.
        StringBuilder logText = new StringBuilder();
        logText.append("/");
        logText.append(url);
        logText.append(":");
        logText.append(operation);
        logText.append("\n");
        String jsonText;
        // A null response and a null toJson result each produce their own marker text, so the two
        // cases can be told apart in the log.
        if (response != null) {
            JSONObject jsonBody = response.toJson();
            jsonText =  jsonBody != null ?  jsonBody.toString() : "JSON error generating log record";
        } else {
            jsonText = "Response Handler object is NULL";
        }
        logText.append("Response=").append(jsonText);

        enqueue( logTag, section, logText.toString());
    }
    //endregion RESPONSES

    /**
     * Method LOGS masked message with the specified logTag and DEBUG level.
     *
     * @param logTag  - logTag of the caller
     * @param section - corresponding section for the log
     * @param message - text to be logged
     */
    public static void debugLocalized(String logTag, LogSection section, String message) {
        // Masking happens before logDebug sanitizes, so the text is masked first and then
        // HTML-encoded.
        String masked = TextFormatUtils.maskAllButLastFour(message);
        logDebug( logTag, section, masked);
    }

    /**-------------------- ERROR --------------------**/

    //region ERROR
    /**
     * Method LOGS message with the specified logTag and ERROR level.
     *
     * @param logTag  - logTag of the caller
     * @param section - corresponding section for the log
     * @param message - text to be logged
     */
    public static void logError(String logTag, LogSection section, String message) {
        String safeMessage = sanitizeMessage(message);
        if (SecureLauncherActivity.isBootstrapped()) {
            LogServiceExecutor.getInstance().execute(new LogEvent(LogLevel2.ERROR, section, logTag, safeMessage));
        }
    }

    /**
     * Method LOGS message with the specified logTag and ERROR level.
     *
     * @param logTag  - logTag of the caller
     * @param section - corresponding section for the log
     * @param message - text to be logged
     */
    public static void logErrorWithException(String logTag, LogSection section, String message, Exception e) {
        // e must be non-null: LogEvent calls toString() on it, and that runs on the caller's
        // thread.
        String safeMessage = sanitizeMessage(message);
        if (SecureLauncherActivity.isBootstrapped()) {
            LogServiceExecutor.getInstance().execute(new LogEvent(LogLevel2.ERROR, section, logTag, safeMessage, e));
        }
    }

    /**
     * Method LOGS message with the specified logTag and ERROR level.
     *
     * @param logTag  - logTag of the caller
     * @param section - corresponding section for the log
     * @param message - text to be logged
     */
    public static void logErrorWithThrowable(String logTag, LogSection section, String message, Throwable e) {
        String safeMessage = sanitizeMessage(message);
        if (SecureLauncherActivity.isBootstrapped()) {
            LogServiceExecutor.getInstance().execute(new LogEvent(LogLevel2.ERROR, section, logTag, safeMessage, e));
        }
    }

    public static void error(String logTag, String message) {
        logError(logTag, null, message);
    }

    public static void errorWithException(String logTag, String message, Exception e) {
        logErrorWithException(logTag, null, message, e);
    }

    public static void errorWithThrowable(String logTag, String message, Throwable e) {
        logErrorWithThrowable(logTag, null, message, e);
    }
    //endregion ERROR

    /**-------------------- INFO --------------------**/

    public static void logToStore(String functionName, String data) {
        // Only runs once bootstrapped. The result of addEventLog is ignored.
        if (SecureLauncherActivity.isBootstrapped()) {
            PushDeviceManager.getInstance().addEventLog(functionName, data);
        }
    }

    /**
     * Method LOGS message with the specified logTag and INFO level.
     *
     * @param logTag  - logTag of the caller
     * @param section - corresponding section for the log
     * @param message - text to be logged
     */
    public static void logInfo(String logTag, LogSection section, String message) {
        String safeMessage = sanitizeMessage(message);
        if (SecureLauncherActivity.isBootstrapped()) {
            LogServiceExecutor.getInstance().execute(new LogEvent(LogLevel2.INFO, section, logTag, safeMessage));
        }
    }

    public static void info(String logTag, String message) {
        logInfo(logTag, null, message);
    }

    public static void infoLocalized(String logTag, LogSection section, String message) {
        // Masking happens before sanitizing, as in debugLocalized.
        String masked = TextFormatUtils.maskAllButLastFour(message);
        logInfo(logTag, section, masked);
    }

    /**
     * Always logs at DEBUG, so these records are stored but never dispatched as
     * EVENT_LOG_ITEM_ADDED.
     */
    private static void enqueue(String logTag, @Nullable LogSection section, String message) {
        if (SecureLauncherActivity.isBootstrapped()) {
            LogServiceExecutor.getInstance().execute(new LogEvent(LogLevel2.DEBUG,
                    section, logTag, message));
        }
    }

    /**
     * Method to find and replace string field value a json string
     * Ex:
     * json = {"field": "title", "value": "Old title123"};
     * field = "value"
     * return {"field": "title", "value": "..."};
     *
     * @param json  - input string json
     * @param field - string field of json string
     * @return - new string json with replaced value
     */
    @Nullable
    private static String truncateValueAfter(@Nullable String json, @NonNull String field) {
        try {
            if (json == null || json.contains(field) == false) {
                return json;
            }
            int titleStartIndex = json.indexOf("\"", json.indexOf(field) + field.length() + 1) + 1;
            int titleEndIndex = json.indexOf("\"", titleStartIndex);
            if (titleStartIndex < titleEndIndex) {
                StringBuffer sb = new StringBuffer(json);
                sb.replace(titleStartIndex, titleEndIndex, "...");
                return sb.toString();
            }
        } catch (Exception e) {
            //ignore
        }
        return json;
    }

    /**
     * Replaces value of the given field with masked string
     * @param json - input json string
     * @param field - field in the json string, value's of which should be masked
     * @return - output json string with masked field value
     */
    @Nullable
    private static String redactJsonValue(@Nullable String json, @NonNull String field) {
        if (json == null) {
            return json;
        }
        json = json.replaceAll("\"(" + field + ")\":\\s?\"((\\\\\"|[^\"])*)\"", "\"" + field + "\":\"...\"");
        return json;
    }

    /**
     * One queued log record. run() stores it, and for non-DEBUG levels it also announces the
     * stored entry on the EventBus.
     */
    private static class LogEvent implements Runnable {
        private LogLevel2 level;
        private LogSection source;
        private String tag;
        private String message;

        public LogEvent(LogLevel2 level, @Nullable LogSection section, String tag, String message) {
            this.level = level;
            this.tag = tag;
            this.message = message;
            // A null section is normalised here, so every stored record has a section.
            if (section == null) {
                section = LogSection.General;
            }
            this.source = section;
        }

        public LogEvent(LogLevel2 level, @Nullable LogSection section, String tag, String message, Throwable e) {
            this(level, section, tag, message);
            // The throwable text is appended after sanitizing, so any CR or LF in e.toString()
            // reaches the store unchanged.
            this.message = message + " " + e.toString();
        }

        @Override
        public void run() {
            // -1 is kept when addLog throws, and that skips the dispatch below. A store failure
            // is silent.
            long logId = -1;
            try {
                logId = MemberRepository.getInstance().addLog(level, source, tag, message);
            } catch (Exception e) {
                //ignore
            }
            // Only a positive id counts as stored. DEBUG records are stored but never dispatched.
            if (logId > 0 && !level.equals(LogLevel2.DEBUG)) {
                LogEntry logItem = MemberRepository.getInstance().getLogItem(logId);
                EventBus.getInstance().dispatchEvent("EVENT_LOG_ITEM_ADDED", logItem);
            }
        }
    }

    /**-------------------- WARNING --------------------**/

    /**
     * Method LOGS message with the specified logTag and WARN level.
     *
     * @param logTag  - logTag of the caller
     * @param section - corresponding section for the log
     * @param message - text to be logged
     */
    public static void logWarning(String logTag, LogSection section, String message) {
        String safeMessage = sanitizeMessage(message);
        if (SecureLauncherActivity.isBootstrapped()) {
            LogServiceExecutor.getInstance().execute(new LogEvent(LogLevel2.WARNING, section, logTag, safeMessage));
        }
    }

    public static void warn (String logTag, String message) {
        logWarning(logTag, null, message);
    }

    public static void warnLocalized(String logTag, LogSection section, String message) {
        // Masking happens before sanitizing, as in debugLocalized.
        String masked = TextFormatUtils.maskAllButLastFour(message);
        logWarning(logTag, section, masked);
    }

    public static void logNoOp(String logTag, LogSection section, String url,
                               String jsonText) {
    }
}
