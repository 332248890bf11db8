// Stand-in for the SDK internal class com.solmetro.gt.ndkproxy.icc.IccListener (not in the first commit).
package com.solmetro.gt.ndkproxy.icc;

import com.solmetro.gd.buffer.BoundedByteBuffer;
import com.solmetro.gd.iccservice.ChunkBuffer;
import com.solmetro.gd.iccservice.ServiceClientListener;
import com.solmetro.gd.iccservice.ServiceListener;

public abstract class IccListener {
    public ServiceClientListener serviceClientListener;
    public ServiceListener serviceListener;
    public abstract boolean onClientConnected(IccConnection connection, byte[] customData);
    public abstract boolean onServerConnected(IccConnection connection, byte[] customData);
    public abstract void onError(IccConnection connection, boolean client, String message);
    public abstract void onClosed(IccConnection connection);
    public abstract void onReceivedData(IccConnection connection, String data);
    public abstract boolean onReadyToConnect(IccConnection connection, BoundedByteBuffer data0, BoundedByteBuffer data1, byte[] extra, boolean client);
    public abstract boolean onReceiveAttachmentData(byte[] buffer, String fileName, boolean done, int numBytes, boolean response, String messageKey);
    public abstract void onWillReceiveAttachmentData(IccConnection connection, String fileName, long fileSize, boolean response, String messageKey);
    public abstract void onWillReceiveAttachments(IccConnection connection, int numAttachments, boolean response, String messageKey);
    public abstract boolean readFileData(byte[] buffer, ChunkBuffer chunk, String fileName, ChunkBuffer ack, boolean serviceClient, boolean start, String messageKey);
}
