/*
 * Contract for registering handlers and dispatching member events to them.
 */
package app.chat.member.event;

public interface MemberListener{

    void addHandler(MemberEventHandler handler);

    void removeHandler(MemberEventHandler handler);

    void onMemberEvent(MemberEvent event);
}
