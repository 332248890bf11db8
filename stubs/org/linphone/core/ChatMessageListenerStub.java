// Stand-in for the Linphone SDK (org.linphone.core 4.x): callbacks on a sent chat message.
package org.linphone.core;

public class ChatMessageListenerStub {
    public void onMsgStateChanged(ChatMessage msg, ChatMessage.State state) {
    }
}
