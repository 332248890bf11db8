// Stand-in for the Linphone SDK (org.linphone.core 4.x): a SIP MESSAGE and its delivery state.
package org.linphone.core;

public class ChatMessage {
    public enum State {
        Idle(0), InProgress(1), Delivered(2), NotDelivered(3), FileTransferError(4), FileTransferDone(5), DeliveredToUser(6), Displayed(7);
        private final int value;
        State(int value) { this.value = value; }
        public int toInt() { return value; }
    }

    private final ChatRoom room;
    private final String text;
    private String appdata;
    private State state = State.Idle;
    private ChatMessageListenerStub listener;

    ChatMessage(ChatRoom room, String text) { this.room = room; this.text = text; }

    public String getText() { return text; }
    public String getAppdata() { return appdata; }
    public void setAppdata(String data) { appdata = data; }
    public State getState() { return state; }
    public ChatRoom getChatRoom() { return room; }
    public void setListener(ChatMessageListenerStub listener) { this.listener = listener; }

    void setState(State s) {
        state = s;
        if (listener != null) listener.onMsgStateChanged(this, s);
    }
}
