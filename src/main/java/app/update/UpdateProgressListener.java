/*
 * Receives byte progress of an update download and its finish.
 */
package app.update;

public interface UpdateProgressListener {
    void onDownloadFinished();
    void onProgress(long bytesDownloaded, long totalBytesToDownload);
}
