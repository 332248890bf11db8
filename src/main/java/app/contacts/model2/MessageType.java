/*
 * Kinds of conversation items, including calls and day dividers.
 */
package app.contacts.model2;

public enum MessageType {
    IP,
    SMS,
    MMS,
    EMAIL,
    FILE,
    SYSTEM_MSG,
    ACTION,
    CALL,
    DAY_DIVIDER
}
