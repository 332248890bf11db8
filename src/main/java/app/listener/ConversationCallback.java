/*
 * Declares conversation callbacks whose payloads are response, request and handler objects, plus a
 * nested Timing holder passed to the two timing callbacks. onConversationReset is the only
 * callback with no argument. Timing is a plain mutable bean with no logic linking its fields, so
 * whoever fills it must keep them consistent.
 */
package app.listener;

import app.chat.request.UpdateIpMessageStatusRequest;
import app.messages.response.ConversationMessagesResponse;
import app.messages.response.MessageListResponseHandler;
import app.messages.response.MessageSendResponseHandler;
import app.messages.response.ReceiptResponse;

public interface ConversationCallback {
    void onConversationOpened(ConversationMessagesResponse event);
    void onConversationLoaded(MessageListResponseHandler event);
    void onConversationClosed(UpdateIpMessageStatusRequest event);
    void onConversationUpdated(MessageListResponseHandler event);
    void onConversationShown(ConversationMessagesResponse event);
    void onTimingRecorded(Timing event);
    void onConversationMuted(ReceiptResponse event);
    void onConversationPinned(MessageSendResponseHandler event);
    void onTimingUpdated(Timing event);
    void onConversationReset();
    void onConversationUnpinned(MessageSendResponseHandler event);

    /**
     * As a member of an interface this class is implicitly public and static. It holds a time span
     * and two flags; every field starts at zero or false except enabled.
     */
    class Timing {
        private long startTime;
        private long endTime;
        /**
         * This value is never computed from startTime and endTime. It keeps whatever setElapsed
         * last stored, so a start of 1000 and an end of 1500 still leave elapsed at 0 until 500 is
         * set explicitly.
         */
        private long elapsed;

        private boolean active;
        /**
         * This field is boxed, so it starts as null and can stay null; unboxing getEnabled() into
         * a boolean would then throw a NullPointerException.
         */
        private Boolean enabled;

        public long getEndTime() {
            return endTime;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getElapsed() {
            return elapsed;
        }

        public boolean isActive() {
            return active;
        }

        public Boolean getEnabled() {
            return enabled;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setElapsed(long elapsed) {
            this.elapsed = elapsed;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public void setEnabled(Boolean enabled) {
            this.enabled = enabled;
        }
    }
}
