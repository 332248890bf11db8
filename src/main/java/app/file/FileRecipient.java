/*
 * Records one recipient's delivery state for a file: the receiver details, the file id, a
 * downloaded flag and three timestamps, each kept as text and as a parsed Long. The full
 * constructor routes the three strings through their setters, so the Long forms are filled at
 * construction. The no-argument constructor leaves everything null or zero for the setters to
 * fill. toJson writes the string forms under their server keys and returns null on failure.
 */
package app.file;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.log.Logger;
import app.member.model.JsonConvertible;
import app.cache.util.CacheUtils;

import java.text.ParseException;

public class FileRecipient implements JsonConvertible {
    /**
     * Holds the receiver details; toJson writes it under the ReceiverDetails key.
     */
    private ReceiverDetails conversation;
    private String createdTimeString;
    private boolean downloaded;
    private String downloadedTimeString;
    private String lastUpdateString;
    private long fileId;
    private long id;
    private Long lastUpdate;
    private Long createdTime;
    private Long downloadedTime;

    public FileRecipient() {
    }

    /**
     * Each time string goes through its setter, so empty input leaves both text and Long null, and
     * a bad string is logged and leaves only the Long null. For example, passing an empty
     * downloadedTimeString makes both getDownloadedTime() and getDownloadedTimeString() return
     * null.
     */
    public FileRecipient(ReceiverDetails conversation, String createdTimeString,
                         long fileId, boolean downloaded, String downloadedTimeString,
                         String lastUpdateString, long id) {
        this.conversation = conversation;
        setCreatedTimeString(createdTimeString);
        this.fileId = fileId;
        this.downloaded = downloaded;
        setDownloadedTimeString(downloadedTimeString);
        setLastUpdateString(lastUpdateString);
        this.id = id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Updates only the number; lastUpdateString, which toJson writes, is unchanged.
     */
    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Empty or null input clears both fields. Otherwise the text is kept and parsed with
     * CacheUtils.parseTimestampPadded. A ParseException is logged under FileRecipients and sets
     * lastUpdate to null.
     */
    public void setLastUpdateString(String lastUpdateString) {
        if (TextUtils.isEmpty(lastUpdateString)){
            this.lastUpdateString = null;
            this.lastUpdate = null;
        } else {
            this.lastUpdateString = lastUpdateString;
            try {
                this.lastUpdate = CacheUtils.parseTimestampPadded(lastUpdateString);
            } catch (ParseException e) {
                Logger.errorWithException("FileRecipients", "Error setLastUpdateString", e);
                this.lastUpdate = null;
            }
        }
    }

    public void setConversation(ReceiverDetails conversation) {
        this.conversation = conversation;
    }

    public Long getCreatedTime() {
        return createdTime;
    }

    public String getCreatedTimeString() {
        return createdTimeString;
    }

    public Long getDownloadedTime() {
        return downloadedTime;
    }

    public String getDownloadedTimeString() {
        return downloadedTimeString;
    }

    public long getFileId() {
        return fileId;
    }

    public long getId() {
        return id;
    }

    public Long getLastUpdate() {
        return lastUpdate;
    }

    public String getLastUpdateString() {
        return lastUpdateString;
    }

    public ReceiverDetails getConversation() {
        return conversation;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * Same rules as setLastUpdateString, applied to the created-time pair.
     */
    public void setCreatedTimeString(String createdTimeString) {
        if (TextUtils.isEmpty(createdTimeString)){
            this.createdTimeString = null;
            this.createdTime = null;
        } else {
            this.createdTimeString = createdTimeString;
            try {
                this.createdTime = CacheUtils.parseTimestampPadded(createdTimeString);
            } catch (ParseException e) {
                Logger.errorWithException("FileRecipients", "Error setCreatedTimeString", e);
                this.createdTime = null;
            }
        }
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setDownloadedTime(Long downloadedTime) {
        this.downloadedTime = downloadedTime;
    }

    /**
     * Same rules, applied to the download-time pair; the downloaded flag is separate and is not
     * changed here.
     */
    public void setDownloadedTimeString(String downloadedTimeString) {
        if (TextUtils.isEmpty(downloadedTimeString)) {
            this.downloadedTimeString = null;
            this.downloadedTime = null;
        } else {
            this.downloadedTimeString = downloadedTimeString;
            try {
                this.downloadedTime = CacheUtils.parseTimestampPadded(downloadedTimeString);
            } catch (ParseException e) {
                Logger.errorWithException("FileRecipients", "Error setDownloadedTimeString", e);
                this.downloadedTime = null;
            }
        }
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    @Nullable
    @Override
    public org.json.JSONObject toJson() {
        // Writes the string times, not the Longs; any exception logs the error and returns null.
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            putSerializable("ReceiverDetails", conversation, json);
            putValue("CreatedTime", createdTimeString, json);
            putValue("FileId", fileId, json);
            putValue("Downloaded", downloaded, json);
            putValue("DownloadedTime", downloadedTimeString, json);
            putValue("LastUpdate", lastUpdateString, json);
            putValue("Id", id, json);
            return json;
        }
        catch (Exception e) {
            logError(e);
            return null;
        }
    }
}
