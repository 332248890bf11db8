// Stand-in for the Linphone SDK (org.linphone.core 4.x): a one-to-one SIP MESSAGE room.
package org.linphone.core;

public class ChatRoom {
    private final Core core;
    private final Address peer;

    ChatRoom(Core core, Address peer) { this.core = core; this.peer = peer; }

    public Address getPeerAddress() { return peer; }
    public Core getCore() { return core; }
    public ChatMessage createMessage(String message) { return new ChatMessage(this, message); }

    /** The message goes out through a registered account; with none (or no network) it is not delivered. */
    public void sendChatMessage(ChatMessage msg) {
        msg.setState(ChatMessage.State.InProgress);
        final boolean sendable = core.isNetworkReachable() && core.hasRegisteredProxy();
        core.post(() -> msg.setState(sendable ? ChatMessage.State.Delivered : ChatMessage.State.NotDelivered));
    }
}
