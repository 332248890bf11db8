/*
 * Forwards the native logging service's messages to the app logger under the Voice section,
 * mapping each level to a logger severity. A single lazily created instance is shared through
 * getInstance.
 */
package app.voice.sip.message;

import app.contacts.model2.LogSection;
import app.log.Logger;

import org.linphone.core.LogLevel;
import org.linphone.core.LoggingService;
import org.linphone.core.LoggingServiceListener;

public class LogListener implements LoggingServiceListener {

	private static final String TAG = "e";
	public  static LogListener instance = null;
	/**
	 * Creates the instance on the first call and returns the same object afterwards. The field is
	 * public and not final, so it can also be reassigned directly.
	 */
	public static LogListener getInstance(){
		if(instance == null){
			instance = new LogListener();
		}
		return instance;
	}



	@Override
	public void onLogMessageWritten(LoggingService loggingService, String domain, LogLevel level, String message) {

		// Fatal shares error severity with Error, and Debug and Trace both log at debug. Any level
		// not listed falls back to warning.
		switch (level){
			case Warning:
				Logger.logWarning(TAG, LogSection.Voice,  message);
				break;
			case Error:
				Logger.logError(TAG, LogSection.Voice,  message);
				break;
			case Debug:
			case Trace:

				Logger.logDebug(TAG, LogSection.Voice,  message);
				break;
			case Fatal:
				Logger.logError(TAG, LogSection.Voice,  message);
				break;
			case Message:
				Logger.logInfo(TAG, LogSection.Voice,  message);
				break;
			default:
				Logger.logWarning(TAG, LogSection.Voice,  message);
				break;
		}
	}

}
