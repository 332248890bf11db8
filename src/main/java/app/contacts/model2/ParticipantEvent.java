package app.contacts.model2;

/**
 * The kinds of participant change, with None as the first constant.
 */
public enum ParticipantEvent {

    None,
    ParticipantAdded,
    ParticipantDeleted,
    ParticipantsUpdated,
    ParticipantLeft
}
