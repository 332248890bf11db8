package app.calls.sip;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A conference roster event: 1 welcome, 2 join, 3 leave, 4 talking, 5 mute, 6 unmute; name is the
 * bridge's extension.
 */
public class CallEvent {
    public final int type;
    public final String name;
    private final ConcurrentLinkedQueue<ProfileData> participants;

    public CallEvent(int type, String name, ConcurrentLinkedQueue<ProfileData> participants) {
        this.type = type;
        this.name = name;
        this.participants = participants != null ? participants : new ConcurrentLinkedQueue<>();
    }

    public Iterator<ProfileData> iterateParticipants() {
        return participants.iterator();
    }

    public int getCount() {
        return participants.size();
    }

    public ProfileData getFirstProfile() {
        return participants.peek();
    }
}
