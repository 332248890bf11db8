// Stand-in for the Linphone SDK (org.linphone.core 4.x): the engine's log sink, handing each line to its listeners.
package org.linphone.core;

import java.util.concurrent.CopyOnWriteArrayList;

public class LoggingService {
    private static final LoggingService INSTANCE = new LoggingService();
    private final CopyOnWriteArrayList<LoggingServiceListener> listeners = new CopyOnWriteArrayList<>();
    private LogLevel level = LogLevel.Message;

    public static LoggingService get() { return INSTANCE; }

    public void addListener(LoggingServiceListener l) { if (!listeners.contains(l)) listeners.add(l); }
    public void removeListener(LoggingServiceListener l) { listeners.remove(l); }
    public void setLogLevel(LogLevel level) { this.level = level; }

    void write(LogLevel lev, String message) {
        if (lev.ordinal() < level.ordinal()) return;
        for (LoggingServiceListener l : listeners) l.onLogMessageWritten(this, "liblinphone", lev, message);
    }
}
