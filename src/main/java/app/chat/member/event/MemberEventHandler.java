/*
 * Callback that receives one member event for each call to handle.
 */
package app.chat.member.event;

public interface MemberEventHandler {
    void handle(MemberEvent event);
}
