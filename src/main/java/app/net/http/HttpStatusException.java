package app.net.http;

import app.cache.util.CacheUtils;
import app.contacts.model2.LogSection;
import app.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Indicates that the server returned a non-OK HTTP status code.
 */
public class HttpStatusException extends Exception {
	
	private final static String TAG = HttpStatusException.class.getSimpleName();

	/**
	 * Not final: setStatusCode may change it after construction, and toJson and toString report
	 * the latest value.
	 */
	private int statusCode;
	
	public HttpStatusException(int status) {
		statusCode = status;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	/**
	 * Format as JSON string.
	 * @return the error as a JSON string, or null if it could not be built.
	 */
	public String toJson() {
		// The keys are fixed. For status 404 this yields Success false, ErrorCode "HTTP_404" and
		// ErrorMessage "(404)".
		JSONObject errorResult = new JSONObject();
		try {
			errorResult.put("Success", false);
			errorResult.put("TimeStamp", CacheUtils.nowGmtIsoMillis());
			errorResult.put("ErrorCode", "HTTP_" + statusCode);
			errorResult.put("ErrorMessage", "(" + statusCode + ')');
		} catch (JSONException e) {
			// The failure is only logged at debug level, and the caller gets null.
			Logger.logDebug(TAG, LogSection.Network, e.toString());
			return null;
		}
		return errorResult.toString();
	}
	
	public void setStatusCode(int status) {
       statusCode = status;
    }
	
	@Override
	public String toString() {
        return "Server returned non-OK status: " + statusCode;
    }
}
