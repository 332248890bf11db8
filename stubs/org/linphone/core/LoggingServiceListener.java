// Stand-in for the Linphone SDK (org.linphone.core 4.x): receives the engine's log lines.
package org.linphone.core;

public interface LoggingServiceListener {
    void onLogMessageWritten(LoggingService logService, String domain, LogLevel lev, String message);
}
