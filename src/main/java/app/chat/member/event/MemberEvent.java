/*
 * Enumerates the member events that handlers receive, only a member id change.
 */
package app.chat.member.event;

public enum MemberEvent {
    MEMBER_ID_CHANGED,
}
