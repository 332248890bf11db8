/*
 * Declares a single callback taking a String, an untyped Object and a MemberPresence.
 */
package app.listener;

import app.member.MemberPresence;

public interface TagCallback {
    void onTagApplied(String event, Object event2, MemberPresence event3);
}
