/*
 * Log severities, matched to stored integers by position, so order matters.
 */
package app.contacts.model2;

public enum LogLevel2 {

    INFO,
    DEBUG,
    WARNING,
    ERROR
}
