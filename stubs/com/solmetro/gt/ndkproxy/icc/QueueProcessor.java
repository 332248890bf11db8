// Stand-in for the SDK internal class com.solmetro.gt.ndkproxy.icc.QueueProcessor (not in the first commit).
package com.solmetro.gt.ndkproxy.icc;

public class QueueProcessor implements Runnable {
    private final IccConnection connection;
    QueueProcessor(IccConnection connection) { this.connection = connection; }
    @Override
    public void run() {
    final IccConnection.QueuedMessage next = connection.sendQueue.poll();
    if (next != null) {
        connection._send(connection.handle, next.message, next.attachmentNames);
    }
    }
}
