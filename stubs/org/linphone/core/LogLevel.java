// Stand-in for the Linphone SDK (org.linphone.core 4.x): log levels.
package org.linphone.core;

public enum LogLevel { Debug, Trace, Message, Warning, Error, Fatal }
