/*
 * Holds one file attached to a message: ids, name, size, MIME type with the icons and media flags
 * derived from it, thumbnail, cache location and four server timestamps. An instance is either
 * built empty and filled through setters, or read from a database row given as ContentValues. Each
 * timestamp is kept twice, as the server string and as a parsed Long, and the string setters keep
 * that pair in step; toJson writes only the string form back out. Setting the content type also
 * picks the small and large icon resources, so contentType and the icon fields match only when the
 * type arrives through setContentType or the row constructor.
 */
package app.messages.response;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import app.message.manager.MessageManager;
import app.cache.util.CacheUtils;
import app.calllog.data.BaseDao;
import app.data.schema.DatabaseSchema;
import app.log.Logger;
import app.member.model.JsonConvertible;

import com.dravenex.secureline.ui.view.dravenex.util.MimeTypes;

import java.io.File;
import java.text.ParseException;

import org.json.JSONObject;

public class AttachedFile implements JsonConvertible {

    private long fileId;
    private long conversationId;
    /**
     * The {@link MessageManager.AttachmentType}
     */
    private int fileType;
    private long messageId;
    private String fileName;
    /**
     * Size of file in bytes
     */
    private long contentLength;
    /**
     * Size of file in kilobytes
     */
    private Long contentLengthKb;

    /**
     * The content type should be parsed initially to
     * set the resource id.
     */
    private String contentType;
    /**
     * See {@link MimeTypes}
     */
    @DrawableRes
    private int smallIconRes;
    /**
     * See {@link MimeTypes}
     */
    @DrawableRes
    private int largeIconRes;
    /**
     * Set only by the ContentValues constructor from contentType, with isVideo also settable
     * through setVideo; isImage and isAudio have no setter, so on an object built empty they stay
     * false.
     */
    private boolean isImage;
    private boolean isVideo;
    private boolean isAudio;

    /**
     * The base64 encoded thumbnail string.
     */
    private String thumbnailBase64;

    /**
     * Written by both setRecipientDownloaded and setRecipientDownloadedFlag, which have the same
     * effect; toJson emits it as IsRecipientsDownloaded.
     */
    private boolean recipientDownloaded;

    /**
     * Path to the cached file.
     */
    private String cachedPath;
    /**
     * Stored as given and never derived from cachedPath, so the path and its date are updated
     * independently by their callers.
     */
    private Long dateOfCache;

    /**
     * Raw stored path; readers go through getOriginalFilePath, which filters out empty paths and
     * files no longer on disk.
     */
    @Nullable
    private String originalFilePath;

    /**
     * In each String and Long time pair below, the string setter updates both, the Long setter
     * updates only the number, and toJson emits only the string, so a time set through the Long
     * setter never reaches the JSON.
     */
    private String sentTimeString;
    private Long sentTime;

    private String receiptTimeString;
    private Long receiptTime;

    private String expirationTimeString;
    private Long expirationTime;

    private String downloadTimeString;
    private Long downloadTime;

    /**
     * Used together with the setters; every field starts at its Java default, so fileType 0 maps
     * to the first AttachmentType constant and all timestamps are null.
     */
    public AttachedFile() {
    }

    /**
     * Maps the stored int to the enum by ordinal, so fileType must lie between zero and the
     * constant count minus one or an ArrayIndexOutOfBoundsException is thrown; reordering the
     * enum's constants changes the result for stored values.
     */
    public MessageManager.AttachmentType getFileTypeEnum() {
        return MessageManager.AttachmentType.values()[fileType];
    }

    public long getMessageId() {
        return messageId;
    }

    /**
     * Returns the path only when it is non-empty and a file exists there at the moment of the
     * call; null, an empty string or a deleted file all give null, and every call checks the file
     * system again.
     */
    @Nullable
    public String getOriginalFilePath() {
        String path = TextUtils.isEmpty(originalFilePath) ? null : originalFilePath;
        if (path != null) {
            if (new File(path).exists()) {
                return originalFilePath;
            }
        }
        return null;
    }

    public Long getReceiptTime() {
        return receiptTime;
    }

    public String getReceiptTimeString() {
        return receiptTimeString;
    }

    public Long getSentTime() {
        return sentTime;
    }

    public String getSentTimeString() {
        return sentTimeString;
    }

    public String getThumbnailBase64() {
        return thumbnailBase64;
    }

    public boolean isImage() {
        return isImage;
    }

    /**
     * True for any non-empty path; unlike getOriginalFilePath it does not check that the file
     * still exists.
     */
    public boolean hasCachedPath() {
        return !TextUtils.isEmpty(cachedPath);
    }

    public boolean isRecipientDownloaded() {
        return recipientDownloaded;
    }

    public boolean isAudio() {
        return isAudio;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setCachedPath(String cachedPath) {
        this.cachedPath = cachedPath;
    }

    public void setDateOfCache(Long dateOfCache) {
        this.dateOfCache = dateOfCache;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    /**
     * Boxes the value into the Long field, so after this call it is never null; the row
     * constructor can leave it null when the column is missing.
     */
    public void setContentLengthKb(long contentLengthKb) {
        this.contentLengthKb = contentLengthKb;
    }

    /**
     * Derives both icon resources before storing the type, so getSmallIconRes and getLargeIconRes
     * match it afterwards; the isImage, isVideo and isAudio flags are not recomputed here.
     */
    public void setContentType(String contentType) {
        smallIconRes = MimeTypes.getIconRes(contentType, false);
        largeIconRes = MimeTypes.getIconRes(contentType, true);
        this.contentType = contentType;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public void setDownloadTime(Long downloadTime) {
        this.downloadTime = downloadTime;
    }

    /**
     * Null or empty clears both the string and the parsed time. Otherwise the string is always
     * kept, and if CacheUtils.parseTimestampPadded throws, the failure is logged and downloadTime
     * becomes null, so a non-null string can sit beside a null Long and callers must null-check
     * getDownloadTime.
     */
    public void setDownloadTimeString(String downloadTimeString) {
        if (TextUtils.isEmpty(downloadTimeString)) {
            this.downloadTimeString = null;
            this.downloadTime = null;
        }
        else {
            this.downloadTimeString = downloadTimeString;
            try {
                this.downloadTime = CacheUtils.parseTimestampPadded(downloadTimeString);
            }
            catch (ParseException ex) {
                Logger.errorWithException("AttachedFile", "Error setDownloadTimeString", ex);
                this.downloadTime = null;
            }
        }
    }

    public void setExpirationTime(Long expirationTime) {
        this.expirationTime = expirationTime;
    }

    /**
     * Same clearing and parse-failure handling as setDownloadTimeString, applied to the expiration
     * pair.
     */
    public void setExpirationTimeString(String expirationTimeString) {
        if (TextUtils.isEmpty(expirationTimeString)) {
            this.expirationTimeString = null;
            this.expirationTime = null;
        }
        else {
            this.expirationTimeString = expirationTimeString;
            try {
                this.expirationTime = CacheUtils.parseTimestampPadded(expirationTimeString);
            }
            catch (ParseException ex) {
                Logger.errorWithException("AttachedFile", "Error setExpirationTimeString", ex);
                this.expirationTime = null;
            }
        }
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getCachedPath() {
        return cachedPath;
    }

    public void setRecipientDownloaded(boolean recipientDownloaded) {
        this.recipientDownloaded = recipientDownloaded;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setOriginalFilePath(@Nullable final String originalFilePath) {
        this.originalFilePath = originalFilePath;
    }

    /**
     * Serializes the fields of the server format, with timestamps as their original strings rather
     * than the parsed Longs; conversationId, messageId, contentLengthKb, the download time, the
     * cache fields, icons and media flags are left out. Any exception is logged and turns the
     * whole result into null rather than a partial object.
     */
    @Override
    @Nullable
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {

            putValue("FileId", fileId, object);
            putValue("FileType", fileType, object);
            putString("FileName", fileName, object);
            putString("ThumbnailBase64Encoded", thumbnailBase64, object);
            putValue("ContentLength", contentLength, object);
            putValue("ContentType", contentType, object);
            putValue("SentTime", sentTimeString, object);
            putValue("ReceiptTime", receiptTimeString, object);
            putValue("ExpirationTime", expirationTimeString, object);
            putValue("IsRecipientsDownloaded", recipientDownloaded, object);
            return object;
        }
        catch (Exception ex) {
            logError(ex);
            return null;
        }
    }

    public void setReceiptTime(Long receiptTime) {
        this.receiptTime = receiptTime;
    }

    /**
     * Same clearing and parse-failure handling as setDownloadTimeString, applied to the receipt
     * pair.
     */
    public void setReceiptTimeString(String receiptTimeString) {
        if (TextUtils.isEmpty(receiptTimeString)) {
            this.receiptTimeString = null;
            this.receiptTime = null;
        }
        else {
            this.receiptTimeString = receiptTimeString;
            try {
                this.receiptTime = CacheUtils.parseTimestampPadded(receiptTimeString);
            }
            catch (ParseException ex) {
                Logger.errorWithException("AttachedFile", "Error setReceiptTimeString", ex);
                this.receiptTime = null;
            }
        }
    }

    /**
     * Same effect as setRecipientDownloaded.
     */
    public void setRecipientDownloadedFlag(boolean recipientDownloaded) {
        this.recipientDownloaded = recipientDownloaded;
    }

    public void setSentTime(Long sentTime) {
        this.sentTime = sentTime;
    }

    public Long getDateOfCache() {
        return dateOfCache;
    }

    /**
     * Same clearing and parse-failure handling as setDownloadTimeString, applied to the sent pair.
     */
    public void setSentTimeString(String sentTimeString) {
        if (TextUtils.isEmpty(sentTimeString)) {
            this.sentTimeString = null;
            this.sentTime = null;
        }
        else {
            this.sentTimeString = sentTimeString;
            try {
                this.sentTime = CacheUtils.parseTimestampPadded(sentTimeString);
            }
            catch (ParseException ex) {
                Logger.errorWithException("AttachedFile", "Error setSentTimeString", ex);
                this.sentTime = null;
            }
        }
    }

    public void setThumbnailBase64(String thumbnailBase64) {
        this.thumbnailBase64 = thumbnailBase64;
    }

    public int getLargeIconRes() {
        return largeIconRes;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public int getSmallIconRes() {
        return smallIconRes;
    }

    public long getContentLength() {
        return contentLength;
    }

    public Long getContentLengthKb() {
        return contentLengthKb;
    }

    public String getContentType() {
        return contentType;
    }

    public long getConversationId() {
        return conversationId;
    }

    public Long getDownloadTime() {
        return downloadTime;
    }

    public String getDownloadTimeString() {
        return downloadTimeString;
    }

    public Long getExpirationTime() {
        return expirationTime;
    }

    public String getExpirationTimeString() {
        return expirationTimeString;
    }

    /**
     * Splits fileName on literal dots and returns the last piece only when there are at least two.
     * For example "report.final.pdf" gives "pdf", "README" gives "", ".profile" gives "profile"
     * because the leading empty piece still counts, and "file." gives "" since String.split drops
     * trailing empty strings; null or empty names return "".
     */
    public String getFileExtension() {
        String fileExtension = "";
        if (TextUtils.isEmpty(fileName)) {
            return fileExtension;
        }
        String[] parts = fileName.split("\\.");
        if (parts.length > 1) {
            fileExtension = parts[parts.length - 1];
        }
        return fileExtension;
    }

    public long getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileType() {
        return fileType;
    }

    /**
     * Builds from a database row keyed by DatabaseSchema.Files2 column names. fileId,
     * conversationId, fileType, messageId and contentLength are unboxed into primitives, so each
     * of those columns must be present and convertible or a NullPointerException is thrown; the
     * remaining values may come back null.
     */
    public AttachedFile(ContentValues cv) {
        fileId = cv.getAsLong(DatabaseSchema.Files2.FILE_ID.name());
        conversationId = cv.getAsLong(DatabaseSchema.Files2.CONVERSATION_ID.name());
        fileType = cv.getAsInteger(DatabaseSchema.Files2.FILE_TYPE.name());
        messageId = cv.getAsLong(DatabaseSchema.Files2.MESSAGE_ID.name());
        fileName = cv.getAsString(DatabaseSchema.Files2.FILE_NAME.name());
        contentLength = cv.getAsLong(DatabaseSchema.Files2.CONTENT_LENGTH.name());
        contentLengthKb = cv.getAsLong(DatabaseSchema.Files2.CONTENT_LENGTH_KB.name());
        contentType = cv.getAsString(DatabaseSchema.Files2.CONTENT_TYPE.name());
        // Icons and media flags are derived from contentType here, as setContentType does for the
        // icons, so a row with a null type still passes it to MimeTypes.
        smallIconRes = MimeTypes.getIconRes(contentType, false);
        largeIconRes = MimeTypes.getIconRes(contentType, true);
        isImage = MimeTypes.isAudio(contentType);
        isVideo = MimeTypes.isVideo(contentType);
        isAudio = MimeTypes.isVCard(contentType);
        recipientDownloaded = BaseDao.isPositive(
                cv.getAsInteger(
                DatabaseSchema.Files2.RECIPIENT_DOWNLOADED.name()));
        cachedPath = cv.getAsString(DatabaseSchema.Files2.CACHED_PATH.name());
        dateOfCache = cv.getAsLong(DatabaseSchema.Files2.DATE_OF_CACHE.name());
        // The original path comes from the joined messages table, under either the
        // MESSAGES_ALIAS-prefixed column name or the plain one; the plain key is checked last, so
        // it wins when a row has both, and with neither the field stays null.
        String originalFileKey =
                "MESSAGES_ALIAS."
                        + DatabaseSchema.Messages.PATH_TO_ORIGINAL_FILE.name();
        if (cv.containsKey(originalFileKey)) {
            this.originalFilePath = cv.getAsString(originalFileKey);
        }
        if (cv.containsKey(DatabaseSchema.Messages.PATH_TO_ORIGINAL_FILE.name())) {
            this.originalFilePath = cv.getAsString(
                    DatabaseSchema.Messages.PATH_TO_ORIGINAL_FILE.name());
        }
    }
}
