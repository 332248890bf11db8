package app.data.manager;

import android.content.ContentValues;
import android.content.Context;

import androidx.annotation.Nullable;

import app.calllog.data.CachedFileDao;
import app.chat.member.model.Conversation;
import app.common.util.AppPreferences;
import app.contacts.model2.MessageType;
import app.data.schema.DatabaseSchema;
import app.file.FileConversationWithRecipients;
import app.file.FileRecipient;
import app.messages.response.AttachedFile;
import app.notification.payload.FileMessagePayload;

import com.dravenex.sl2_bb.CTAppExtension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton over CachedFileDao. Most methods check login first and answer null, false or 0 when
 * logged out.
 */
public class MessageManager {
    private static MessageManager instance;

    private MessageManager() {
    }

    /**
     * Created lazily on first call.
     */
    public static MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;

    }

    /**
     * Return list of attachments/files associated with the message
     * or null based on content availability.
     *
     * @param messageId message id
     * @return The list of attachments or null based on the inputs
     */
    @Nullable
    private ArrayList<AttachedFile> getAttachments(long messageId) {

        Context context = CTAppExtension.getAppContext();
        boolean isLoggedIn = AppPreferences.isUserLoggedIn(context);
        // null here means logged out. A logged-in user with no files gets an empty list.
        if (!isLoggedIn) {
            // cannot return any content for a invalid user
            return null;
        }

        ArrayList<AttachedFile> fileList = new ArrayList<>();

        CachedFileDao fileDao = CachedFileDao.getInstance();

        ArrayList<ContentValues> contentValues = fileDao.getFilesForMessage(messageId);

        if (contentValues.size() > 0) {
            for (ContentValues values : contentValues) {
                AttachedFile fileRequest = new AttachedFile(values);
                fileList.add(fileRequest);
            }
        }
        return fileList;
    }


    /**
     * Saves File as a cached file.
     *
     * @param conversationId unique id of the conversation
     * @param messageId      unique id of the message associated with file
     * @param fileId         unique id of the file
     * @param fileSize       bytes of downloaded size
     * @param cachedAt       timestamp of file caching
     * @param fileType       type of the file
     * @return true if file caching is saved successful in local cache, else return false
     */
    public boolean saveAttachment(long conversationId, long messageId, String fileId, long fileSize, long cachedAt, boolean fileType) {

        Context context = CTAppExtension.getAppContext();
        boolean isLoggedIn = AppPreferences.isUserLoggedIn(context);
        if (!isLoggedIn) {
            return false;
        }
        CachedFileDao fileDao = CachedFileDao.getInstance();
        //Converted bytes to Kilo bytes. As saved file size is in bytes
        long kiloBytes = fileSize / 1024;
        return fileDao.updateFileCached(conversationId, messageId, fileId, kiloBytes, cachedAt, fileType);
    }


    public boolean removeAttachment(long conversationId, long messageId) {
        Context context = CTAppExtension.getAppContext();
        boolean isLoggedIn = AppPreferences.isUserLoggedIn(context);
        if (!isLoggedIn) {
            // cannot return any content for a invalid user
            return false;
        }
        CachedFileDao fileDao = CachedFileDao.getInstance();
        // The same DAO call as saveAttachment, with every cache field passed as null.
        return fileDao.updateFileCached(conversationId, messageId, null, null, null,null);
    }


    /**
     * Loads the attachment into a conversation object
     * @param conversation A conversation object that requires the load attachment.
     */
    public void loadAttachments(Conversation conversation) {

        Context context = CTAppExtension.getAppContext();
        boolean isLoggedIn = AppPreferences.isUserLoggedIn(context);
        if (!isLoggedIn) {
            // cannot load any content for a invalid user
            return;
        }

        // getConversationType() must not be null here. Only FILE and MMS conversations with a
        // stored id load attachments. Others return with their attachments unchanged.
        boolean isFileCategory = conversation.getConversationType().equals(MessageType.FILE) || conversation.getConversationType().equals(MessageType.MMS);
        Long recordId = conversation.getMessageId();

        if (!isFileCategory || recordId == null) {
            // nothing to load here
            return;
        }
        ArrayList<AttachedFile> attachedFiles = getAttachments(recordId);
        // getAttachments checks login again, and a null result is stored as it is.
        conversation.setAttachments(attachedFiles);
    }

    /**
     * get Files from db for a user
     *
     * @param timeRange  time in millis
     * @param participantId  participant id
     * @param isReceived  received flag
     * @return
     */
    @Nullable
    public ArrayList<AttachedFile> getMessagesInRange(long timeRange, long participantId, boolean isReceived) {
        ArrayList<AttachedFile> fileList = null;
        Context context = CTAppExtension.getAppContext();
        boolean isLoggedIn = AppPreferences.isUserLoggedIn(context);
        // null when logged out. Otherwise a list, empty when nothing matches.
        if (isLoggedIn) {

            fileList = new ArrayList<>();

            CachedFileDao fileDao = CachedFileDao.getInstance();
            ArrayList<ContentValues> contentValues = fileDao.getFilesForParticipant(timeRange, participantId, isReceived);
            if (contentValues.size() > 0) {
                for (ContentValues values : contentValues) {
                    AttachedFile file = new AttachedFile(values);
                    fileList.add(file);
                }
            }
        }
        return fileList;
    }

    /**
     * get Files from db for a user
     *
     * @param conversationId
     * @return all Files associated with this conversationID
     */
    @Nullable
    public ArrayList<AttachedFile> getMessagesByThread(long conversationId) {
        ArrayList<AttachedFile> fileList = null;
        Context context = CTAppExtension.getAppContext();
        boolean isLoggedIn = AppPreferences.isUserLoggedIn(context);
        // The same null versus empty rule as getMessagesInRange.
        if (isLoggedIn) {
            fileList = new ArrayList<>();

            CachedFileDao fileDao = CachedFileDao.getInstance();

            ArrayList<ContentValues> contentValues = fileDao.getFilesForConversation(conversationId);

            if (contentValues.size() > 0) {
                for (ContentValues values : contentValues) {
                    AttachedFile fileRequest = new AttachedFile(values);
                    fileList.add(fileRequest);
                }
            }
        }
        return fileList;
    }

    /**
     * Counts the files of a conversation
     *
     * @param conversationId
     * @return
     */
    public int countMessages(Long conversationId){
        // No login check, unlike the async variant.
        CachedFileDao fileDao = CachedFileDao.getInstance();
        return fileDao.getFileCountForConversation(conversationId);
    }

    /**
     * Counts the files of a conversation asynchronously
     *
     * @param conversationId
     * @param callback
     */
    public void countMessagesAsync(Long conversationId, final ResultCallback<Integer> callback){
        Context context = CTAppExtension.getAppContext();
        boolean isLoggedIn = AppPreferences.isUserLoggedIn(context);
        // When logged out, the callback runs at once on the calling thread with null. Otherwise it
        // runs later on the main thread.
        if (!isLoggedIn) {
            // cannot load any content for a invalid user
            callback.onResult(null);
            return;
        }

        // The count runs on a pool thread, and the callback receives the result on the main
        // thread.
        BackgroundExecutor.getInstance().execute(() -> {

            final int result = countMessages(conversationId);

            BackgroundExecutor.getInstance().runOnMainThread(() -> {
                callback.onResult(result);
            });
        });
    }


    /**
     * Count attachments sent/received from user.
     *
     * @param messageId file content unique id
     * @param participantId Non zero pass for content sent between user and participant only.
     * @param isReceived pass true for get received attachment count, false for sent attachments count.
     * @return number of attachments sent/received between the and the user passed
     */
    public int countRows(long messageId, long participantId, boolean isReceived) {
        CachedFileDao fileDao = CachedFileDao.getInstance();
       // No login check.
       return fileDao.getSentAttachmentCountFromUser(messageId, participantId, isReceived);
    }

    /**
     * Count attachments sent/received from user asynchronously.
     *
     * @param messageId file content unique id
     * @param participantId Non zero pass for content sent between user and participant only.
     * @param isReceived pass true for get received attachment count, false for sent attachments count.
     * @param callback Callback to post this results.
     */
    public void countRowsAsync(final long messageId, final long participantId, final boolean isReceived, final ResultCallback<Integer> callback) {
        Context context = CTAppExtension.getAppContext();
        boolean isLoggedIn = AppPreferences.isUserLoggedIn(context);
        // The same threading rule as countMessagesAsync: an immediate null when logged out, a
        // main-thread result otherwise.
        if (!isLoggedIn) {
            // cannot load any content for a invalid user
            callback.onResult(null);
            return;
        }

        BackgroundExecutor.getInstance().execute(() -> {
            final int result = countRows(messageId, participantId, isReceived);
            BackgroundExecutor.getInstance().runOnMainThread(() -> {
                callback.onResult(result);
            });
        });
    }

    /**
     * get file from db by id
     *
     * @param messageId
     * @return
     */
    @Nullable
    public AttachedFile getFileForMessage(long messageId){
        AttachedFile fileRequest = null;
        Context context = CTAppExtension.getAppContext();
        boolean isLoggedIn = AppPreferences.isUserLoggedIn(context);
        if (isLoggedIn) {
            CachedFileDao fileDao = CachedFileDao.getInstance();
            ArrayList<ContentValues> records = fileDao.getFilesForMessage(messageId);
            ContentValues values = null;
            // When several rows match, only the first is used.
            if (records.size() > 0) {
                values = records.get(0);
            }
            if (values != null) {
                fileRequest = new AttachedFile(values);
            }
        }
        return fileRequest;
    }


    /**
     *
     * @param conversationId  Non zero pass for content sent between user and participant only.
     * @param fileId file content unique id
     * @return file details associated with the file id
     */
    @Nullable
    public AttachedFile getFileInfo(long conversationId, long fileId){
        AttachedFile result= null;
        Context context = CTAppExtension.getAppContext();
        boolean isLoggedIn = AppPreferences.isUserLoggedIn(context);
        if (isLoggedIn) {
            CachedFileDao fileDao = CachedFileDao.getInstance();
            // A null from the DAO and a logged-out user both give null.
            ContentValues values = fileDao.getFileInfo(conversationId, fileId);
            if(values != null){
                result = new AttachedFile(values);
            }
        }
        return result;

    }

    public int getCachedFilesCount(boolean flag){
        // No login check.
        CachedFileDao fileDao = CachedFileDao.getInstance();
        return fileDao.getCachedFilesCount(flag);
    }

    public long getLatestTimestamp(boolean isTimeStampAscending){
        Context context = CTAppExtension.getAppContext();
        boolean isLoggedIn = AppPreferences.isUserLoggedIn(context);
        if (isLoggedIn) {
            // Returns the DAO's getOccupiedCacheSize value for the flag, or 0 when logged out.
            return CachedFileDao.getInstance().getOccupiedCacheSize(isTimeStampAscending);
        }
        return 0;
    }

    @Nullable
    public AttachedFile getOldestFileInfo(boolean protectedByUser){
        AttachedFile attachedFile = null;
        // No login check.
        CachedFileDao cachedFileDao = CachedFileDao.getInstance();
        ContentValues values = cachedFileDao.getOldestFileInfo(protectedByUser);
        if(values != null){
            attachedFile = new AttachedFile(values);
        }
        return attachedFile;
    }

    /**
     * get files from db by message ids. returns a map grouped by message id.
     * @param messageIds
     * @return
     */
    @Nullable
    public HashMap<Long, ArrayList<AttachedFile>> getFilesForMessages(List<Long> messageIds){
        HashMap<Long, ArrayList<AttachedFile>> map = null;
        Context context = CTAppExtension.getAppContext();
        boolean isLoggedIn = AppPreferences.isUserLoggedIn(context);
        if (isLoggedIn) {
            CachedFileDao fileDao = CachedFileDao.getInstance();
            ArrayList<ContentValues> records = fileDao.getFilesForMessages(messageIds);
            // Non-null once logged in, though possibly empty. null only when logged out.
            map = new HashMap<Long, ArrayList<AttachedFile>>();
            if(records.size()>0){
                for(ContentValues values: records){
                    // Keys come from MESSAGE_ID. A row without one is grouped under the null key,
                    // which HashMap allows.
                    Long conversationId = values.getAsLong(DatabaseSchema.Files2.MESSAGE_ID.name());
                    ArrayList<AttachedFile> list = map.get(conversationId);
                    if(list == null){
                        list = new ArrayList<>();
                    }
                    // Putting before adding is fine, because the map holds the same list object
                    // that is then filled.
                    map.put(conversationId, list);
                    list.add(new AttachedFile(values));
                }
            }
        }

        return map;
    }


    /**
     *
     * @param conversationId  Non zero pass for content sent between user and participant only.
     * @param fileId file content unique id
     * @return true if the file is cached
     */
    public boolean isFileCached(long conversationId, long fileId){

        Context context = CTAppExtension.getAppContext();
        boolean isLoggedIn = AppPreferences.isUserLoggedIn(context);
        if (!isLoggedIn) {
            return false;
        }
        CachedFileDao fileDao = CachedFileDao.getInstance();
        // false when logged out, else the DAO's isFileCached result.
        return fileDao.isFileCached(conversationId, fileId);


    }

   public boolean hasFile(long fileId){
       boolean result=false;
       Context context = CTAppExtension.getAppContext();
       boolean isLoggedIn = AppPreferences.isUserLoggedIn(context);
       if(isLoggedIn){
           CachedFileDao cachedFileDao = CachedFileDao.getInstance();
           // Returns the result of hasFile for fileId, or false when logged out.
           return cachedFileDao.hasFile(fileId);
       }
       return result;
   }


    /**
     * Updates Db for recipient side File. store downloaded timestamp and downloaded flag for the recipient side data
     * @param fileConversation
     * @return
     */
    public boolean updateDownloadStatuses(FileConversationWithRecipients fileConversation){
        // One DAO update per recipient, with no login check. The returned flag reflects only the
        // last recipient and is false when there are none.
        ArrayList<FileRecipient> recipients = fileConversation.getRecipients();
        CachedFileDao cachedFileDao = CachedFileDao.getInstance();
        boolean isSuccess = false;
        int size = recipients.size();
        for(int i=0; i<size; i++){
            AttachedFile attachedFile = new AttachedFile();
            attachedFile.setRecipientDownloadedFlag( recipients.get(i).isDownloaded());
            attachedFile.setFileId(recipients.get(i).getFileId());
            attachedFile.setDownloadTimeString(recipients.get(i).getDownloadedTimeString());
            // The conversation id is passed with every recipient's update.
            isSuccess = cachedFileDao.updateDownloadStatusForFile(attachedFile, fileConversation.getConversationId());
        }
        return isSuccess;
    }

    /**
     * Updates message and file info in DB for ACK of FileMessagePayload Request.
     * @param payload file payload from sent request.
     * @return
     */
    public boolean updateMessageFileInfo(FileMessagePayload payload){
        CachedFileDao cachedFileDao = CachedFileDao.getInstance();
        // No login check. Returns the DAO result as it is.
        return cachedFileDao.updateMessageAndFileInfo(payload);
    }
}
