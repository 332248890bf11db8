/*
 * Keeps metadata for message attachments in the files table, not the files themselves: which
 * conversation and message each file belongs to, its name, type and size, and where and when a
 * local copy was cached. Most methods get the database from the shared dbManager, run one query or
 * update, and close the manager in finally. On a missing database or an exception they log and
 * return a fallback of null, 0, -1 or false. Methods that take a SQLiteDatabase argument leave
 * opening, closing and transactions to the caller. A row counts as cached when CACHED_PATH is
 * neither null nor empty, which matches the empty string that updateFileCached stores when no path
 * is given.
 */
package app.calllog.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;

import b.a.a.a.a.f.enums.ConversationType;
import app.data.schema.DatabaseSchema;
import app.log.Logger;
import app.messages.response.AttachedFile;
import app.notification.payload.FileMessagePayload;

import java.util.ArrayList;
import java.util.List;

import static app.data.schema.DatabaseSchema.TABLE_CONVERSATION;
import static app.data.schema.DatabaseSchema.TABLE_FILES;
import static app.data.schema.DatabaseSchema.TABLE_MSG;
import static app.data.schema.DatabaseSchema.TABLE_PARTICIPANT;
import static app.data.schema.DatabaseSchema.Files2.CACHED_PATH;
import static app.data.schema.DatabaseSchema.Files2.CONTENT_LENGTH;
import static app.data.schema.DatabaseSchema.Files2.CONTENT_LENGTH_KB;
import static app.data.schema.DatabaseSchema.Files2.CONTENT_TYPE;
import static app.data.schema.DatabaseSchema.Files2.DATE_OF_CACHE;
import static app.data.schema.DatabaseSchema.Files2.DOWNLOAD_TIME;
import static app.data.schema.DatabaseSchema.Files2.FILE_ID;
import static app.data.schema.DatabaseSchema.Files2.FILE_NAME;
import static app.data.schema.DatabaseSchema.Files2.FILE_TYPE;
import static app.data.schema.DatabaseSchema.Files2.PROTECTED_BY_USER;
import static app.data.schema.DatabaseSchema.Files2.RECIPIENT_DOWNLOADED;

/**
 * Stores and retrieves file info (not file itself)- how many files we have, paths to cached file, etc.
 */

public class CachedFileDao extends SecureLineDatabase {

    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = "f";

    /**
     * Lazily created single instance, handed out by getInstance.
     */
    private static CachedFileDao cachedFileDao;

    /**
     * Private so instances come only from getInstance; the queries read the static dbManager,
     * which is set only by SecureLineDatabase.initialize, so that call must come before any query.
     */
    private CachedFileDao() throws NullPointerException {
        super();
    }

    /**
     * Synchronized so that two threads making the first call at the same time still end up sharing
     * one instance.
     */
    public static synchronized CachedFileDao getInstance() {
        if (cachedFileDao == null) {
            cachedFileDao = new CachedFileDao();
        }

        return cachedFileDao;
    }

    /**
     * Returns every file row of the conversation plus the PATH_TO_ORIGINAL_FILE column of its
     * message. It returns null when the database is unavailable or the query throws. Because this
     * is an inner join, a file row with no matching message row is left out.
     */
    public ArrayList<ContentValues> getFilesForConversation(long conversationId) {
        SQLiteDatabase db = dbManager.getDatabase();

        ArrayList<ContentValues> output = null;

        if (db != null) {
            try {
                // The id is concatenated as a number, so 17 produces "WHERE
                // FILES.CONVERSATION_ID=17", with the table name prefixed to avoid ambiguity with
                // the joined message table.
                String whereClause = " WHERE " + TABLE_FILES.name() + "." + DatabaseSchema.Files2.CONVERSATION_ID.name() + "=" + conversationId;

                String sqlSelectQuery = "SELECT "
                        + TABLE_FILES.name() + ".*"
                        + ", " + TABLE_MSG.name() + "." + DatabaseSchema.Messages.PATH_TO_ORIGINAL_FILE.name()

                        + " FROM "
                        + TABLE_FILES.name()

                        + " JOIN "
                        + TABLE_MSG.name()

                        + " ON "
                        + TABLE_FILES.name() + "." + DatabaseSchema.Files2.MESSAGE_ID.name() + "=" + TABLE_MSG.name() + "." + DatabaseSchema.Messages.MESSAGE_ID.name()

                        + whereClause;

                Cursor cursor = db.rawQuery(sqlSelectQuery, null);
                // The base-class helper turns each cursor row into a ContentValues keyed by column
                // name.
                output = cursorToContentValuesList(cursor);
            } catch (Exception e) {
                Logger.errorWithException(TAG, "getFilesForMessage", e);
            } finally {
                // Runs on success and failure alike, so the manager opened by getDatabase is
                // always released.
                dbManager.close();
            }
        }
        return output;
    }

    /**
     * Returns the file rows, each with its message's original-file path, from the conversations
     * matched by buildConversationJoinClause. participantIsMemberId chooses whether participantId
     * is compared with the member-id column or the standard-contact-id column.
     */
    public ArrayList<ContentValues> getFilesForParticipant(long currentMemberId,
                                                            long participantId,
                                                            boolean participantIsMemberId) {
        SQLiteDatabase db = dbManager.getDatabase();

        ArrayList<ContentValues> output = null;

        if (db != null) {
            try {
                // The columns are alias-qualified because the FROM clause appended here renames
                // every table.
                String sqlSelectQuery = "SELECT FILES_ALIAS.*" + ", "
                        + "MESSAGES_ALIAS" + "."
                        + DatabaseSchema.Messages.PATH_TO_ORIGINAL_FILE.name() + " "
                        + buildConversationJoinClause(currentMemberId, participantId, participantIsMemberId);

                Cursor cursor = db.rawQuery(sqlSelectQuery, null);
                output = cursorToContentValuesList(cursor);
            } catch (Exception e) {
                Logger.errorWithException(TAG, "getFilesForMessage", e);
            } finally {
                dbManager.close();
            }
        }
        return output;
    }

    /**
     * Builds the FROM and WHERE part shared by getFilesForParticipant and
     * getSentAttachmentCountFromUser, so that the list and the count are drawn from the same rows.
     * Participants join to conversations, then to messages, then to files. With
     * participantIsMemberId true and participantId 42, the first condition is
     * PARTICIPANTS_ALIAS.MEMBER_ID=42. Since AND binds tighter than OR, a row passes either by
     * meeting all three of the participant, not-deleted and current-member conditions, or through
     * the CASE branch.
     */
    private String buildConversationJoinClause(long currentMemberId,
                                               long participantId,
                                               boolean participantIsMemberId) {

        // Picks which participant column is compared with participantId.
        String participantField = (participantIsMemberId
                ? DatabaseSchema.ConversationParticipants.MEMBER_ID.name()
                : DatabaseSchema.ConversationParticipants.STANDARD_CONTACT_ID.name());

        return " FROM " + TABLE_PARTICIPANT.name() + " AS PARTICIPANTS_ALIAS "
                + "JOIN "

                + TABLE_CONVERSATION.name() + " AS CONVERSATIONS_ALIAS ON "
                + "PARTICIPANTS_ALIAS" + "."

                + DatabaseSchema.ConversationParticipants.CONVERSATION_ID.name() + "="
                + "CONVERSATIONS_ALIAS" + "."
                + DatabaseSchema.Conversations.CONVERSATION_ID.name()

                + " JOIN "

                + TABLE_MSG.name() + " AS MESSAGES_ALIAS ON "
                + "CONVERSATIONS_ALIAS" + "."

                + DatabaseSchema.Conversations.CONVERSATION_ID.name() + "="
                + "MESSAGES_ALIAS" + "."
                + DatabaseSchema.Messages.CONVERSATION_ID.name()

                + " JOIN "

                + TABLE_FILES.name() + " AS FILES_ALIAS ON "
                + "MESSAGES_ALIAS" + "."

                + DatabaseSchema.Messages.MESSAGE_ID.name() + "="
                + "FILES_ALIAS" + "."
                + DatabaseSchema.Files2.MESSAGE_ID.name()

                + " WHERE " + "PARTICIPANTS_ALIAS" + "."

                + participantField + "=" + participantId

                + " AND CONVERSATIONS_ALIAS" + "."

                + DatabaseSchema.Conversations.IS_DELETED.name() + "=" + 0

                + " AND " + "CONVERSATIONS_ALIAS" + "."

                + DatabaseSchema.Conversations.CURRENT_MEMBER_ID.name() + "=" + currentMemberId

                + " OR CASE "

                + "WHEN (" + "CONVERSATIONS_ALIAS" + "."

                + DatabaseSchema.Conversations.TYPE.name() + "=" + ConversationType.Dispatch.ordinal()

                + " AND " + "PARTICIPANTS_ALIAS" + "."

                + DatabaseSchema.ConversationParticipants.IS_INITIATOR.name() + "=" + booleanToInt(Boolean.FALSE)

                + ") THEN (" + "PARTICIPANTS_ALIAS" + "."

                + DatabaseSchema.ConversationParticipants.MEMBER_ID.name() + "=" + currentMemberId

                + " AND " + "PARTICIPANTS_ALIAS" + "."
                + DatabaseSchema.ConversationParticipants.IS_INITIATOR.name() + "=" + booleanToInt(Boolean.TRUE)

                + ") END ";
    }

    /**
     * Counts cached file rows whose protection flag equals protectedByUser. It returns 0 when
     * nothing matches, when the database is unavailable, or when the query throws.
     */
    public int getCachedFilesCount(boolean protectedByUser) {
        SQLiteDatabase db = dbManager.getDatabase();

        String sqlSelectQuery = "SELECT COUNT(*) FROM " + TABLE_FILES.name()

                + " WHERE " + CACHED_PATH.name() + " IS NOT NULL "

                + " AND " + CACHED_PATH.name() + "!=''"

                + " AND " + PROTECTED_BY_USER.name() + "=" + booleanToInt(protectedByUser);

        int output = 0;

        if (db != null) {
            try {
                Cursor cursor = db.rawQuery(sqlSelectQuery, null);

                // COUNT(*) yields exactly one row, and the guard keeps output at 0 if the cursor
                // has none.
                if (cursor.moveToFirst()) {
                    output = cursor.getInt(0);
                }
                cursor.close();
            } catch (Exception e) {
                Logger.errorWithException(TAG, "getCachedFilesCount", e);
            } finally {
                dbManager.close();
            }
        }
        return output;
    }

    /**
     * Reads the cached paths for a conversation on the caller's database and does not close the
     * manager, so it can run inside a caller's transaction. The result is null on failure and an
     * empty list when nothing matches. Only null paths are filtered out, so rows holding "" still
     * contribute an empty string.
     */
    @Nullable
    public ArrayList<String> getCachedFilePathsForConversation(SQLiteDatabase db, long conversationId) {
        ArrayList<String> filePaths = null;

        if (db != null) {
            try {
                String sqlSelectQuery = "SELECT " + CACHED_PATH.name()
                        + " FROM " + TABLE_FILES.name()
                        + " WHERE " + DatabaseSchema.Files2.CONVERSATION_ID.name() + "=" + conversationId
                        + " AND " + CACHED_PATH.name() + " IS NOT NULL ";

                ArrayList<ContentValues> arrayList = cursorToContentValuesList(db.rawQuery(sqlSelectQuery, null));
                filePaths = new ArrayList<>();

                for (ContentValues values : arrayList) {
                    filePaths.add(values.getAsString(CACHED_PATH.name()));
                }
            } catch (Exception e) {
                Logger.errorWithException(TAG, "getCachedFilesRelatedToConversationId", e);
            }
        }
        return filePaths;
    }

    /**
     * Like getCachedFilePathsForConversation, but filters by message ids, which are joined with
     * commas. For example, [5, 7] becomes "IN (5,7)".
     */
    @Nullable
    public ArrayList<String> getCachedFilePathsForMessages(SQLiteDatabase db,
                                                           ArrayList<Long> messageIds) {
        ArrayList<String> filePaths = null;

        if (db != null) {
            try {
                String sqlSelectQuery = "SELECT " + CACHED_PATH.name()
                        + " FROM " + TABLE_FILES.name()
                        + " WHERE " + DatabaseSchema.Files2.MESSAGE_ID.name() + " IN (" + TextUtils.join(",", messageIds) + ") "
                        + " AND " + CACHED_PATH.name() + " IS NOT NULL ";

                ArrayList<ContentValues> arrayList = cursorToContentValuesList(db.rawQuery(sqlSelectQuery, null));
                filePaths = new ArrayList<>();

                for (ContentValues values : arrayList) {
                    filePaths.add(values.getAsString(CACHED_PATH.name()));
                }
            } catch (Exception e) {
                Logger.errorWithException(TAG, "getCachedFilesRelatedToMessageIds", e);
            }
        }
        return filePaths;
    }

    /**
     * Counts the files table rows for a conversation by counting the cursor's rows, and returns -1
     * when the database is unavailable or the query throws.
     */
    public int getFileCountForConversation(Long convId) {
        SQLiteDatabase database = dbManager.getDatabase();
        int count = -1;
        if (database != null) {
            try {
                String sqlQuery = "SELECT * FROM "
                        + TABLE_FILES.name()
                        + " WHERE "
                        + DatabaseSchema.ConversationParticipants.CONVERSATION_ID + "=" + convId;
                Cursor cursor = database.rawQuery(sqlQuery, null);
                cursor.moveToFirst();
                count = cursor.getCount();
                cursor.close();
            } catch (Exception e) {
                Logger.errorWithException(TAG, "getFilesForMessage", e);
            } finally {
                dbManager.close();
            }
        }
        return count;
    }

    /**
     * Counts file ids over the same joins and filters that getFilesForParticipant uses. It returns
     * -1 when the database is unavailable or the query throws.
     */
    public int getSentAttachmentCountFromUser(long currentMemberId, long participantId, boolean participantIdIsMemberId) {
        SQLiteDatabase db = dbManager.getDatabase();

        int output = -1;

        if (db != null) {
            try {
                String file_id = "FILES_ALIAS" + "."
                        + DatabaseSchema.Files2._id.name();

                String sqlSelectQuery = "SELECT COUNT("
                        + file_id + ") AS RESULT_FIELD"

                        + buildConversationJoinClause(currentMemberId, participantId, participantIdIsMemberId);

                // RESULT_FIELD is the alias given to COUNT in the query above; the null check
                // covers a cursor with no row.
                ContentValues cv = cursorToContentValues(db.rawQuery(sqlSelectQuery, null));

                if (cv != null) {
                    output = cv.getAsInteger("RESULT_FIELD");
                }
            } catch (Exception e) {
                Logger.errorWithException(TAG, "getCountOfSentAttachmentsFromUser", e);
            } finally {
                dbManager.close();
            }
        }
        return output;
    }

    /**
     * Returns the first row matching both the conversation and the file id, or null when there is
     * none, the database is unavailable, or the query fails.
     */
    public ContentValues getFileInfo(long conversationId, long fileId) {
        SQLiteDatabase db = dbManager.getDatabase();

        ContentValues contentValues = null;

        String where = " WHERE " + DatabaseSchema.Files2.CONVERSATION_ID.name()
                + "=" + conversationId
                + " AND " + DatabaseSchema.Files2.FILE_ID.name()
                + "=" + fileId;

        if (db != null) {
            try {
                String sqlSelectQuery = "SELECT * FROM " + TABLE_FILES.name() + where;
                Cursor cursor = db.rawQuery(sqlSelectQuery, null);
                contentValues = cursorToContentValues(cursor);
            } catch (Exception e) {
                Logger.errorWithException(TAG, "getFileInfo", e);
            } finally {
                dbManager.close();
            }
        }
        return contentValues;
    }

    /**
     * Returns every file row attached to one message, or null on failure.
     */
    public ArrayList<ContentValues> getFilesForMessage(long messageId) {
        SQLiteDatabase db = dbManager.getDatabase();

        ArrayList<ContentValues> output = null;

        String whereClause = " WHERE " + DatabaseSchema.Files2.MESSAGE_ID.name() + "=" + messageId;

        if (db != null) {
            try {
                String sqlSelectQuery = "SELECT * FROM " + TABLE_FILES.name() + whereClause;
                Cursor cursor = db.rawQuery(sqlSelectQuery, null);
                output = cursorToContentValuesList(cursor);
            } catch (Exception e) {
                Logger.errorWithException(TAG, "getFilesForMessage", e);
            } finally {
                dbManager.close();
            }
        }
        return output;
    }

    /**
     * Same as getFilesForMessage for several messages at once; ids [3, 4] become "IN (3,4)".
     */
    public ArrayList<ContentValues> getFilesForMessages(List<Long> messages) {
        SQLiteDatabase db = dbManager.getDatabase();

        ArrayList<ContentValues> output = null;

        String whereClause = " WHERE " + DatabaseSchema.Files2.MESSAGE_ID.name() +
                " IN (" + TextUtils.join(",", messages) + ")";

        if (db != null) {
            try {
                String sqlSelectQuery = "SELECT * FROM " + TABLE_FILES.name() + whereClause;
                Cursor cursor = db.rawQuery(sqlSelectQuery, null);
                output = cursorToContentValuesList(cursor);
            } catch (Exception e) {
                Logger.errorWithException(TAG, "getFilesForMessages", e);
            } finally {
                dbManager.close();
            }
        }
        return output;
    }

    /**
     * Sums CONTENT_LENGTH_KB over the cached rows with the given protection flag. That column is
     * filled by updateFileCached from its contentLength argument. The sum stays 0 when the
     * database is unavailable or the query throws.
     */
    public long getOccupiedCacheSize(boolean protectedByUser) {
        SQLiteDatabase db = dbManager.getDatabase();

        long sum = 0;

        if (db != null) {
            try {
                String sqlRequest = "SELECT SUM(" + CONTENT_LENGTH_KB.name() + ") AS sum_value" +
                        " FROM " + TABLE_FILES.name() +
                        " WHERE " + CACHED_PATH.name() + " IS NOT NULL " +

                        " AND " + CACHED_PATH.name() + "!='' " +

                        " AND " + PROTECTED_BY_USER.name() + "="
                        + booleanToInt(protectedByUser);

                Cursor cursor = db.rawQuery(sqlRequest, null);
                if (cursor.moveToFirst()) {
                    // The column is looked up by the alias sum_value, which is given in the SELECT
                    // above.
                    sum = cursor.getLong(cursor.getColumnIndex("sum_value"));
                }
                cursor.close();
            } catch (Exception e) {
                Logger.errorWithException(TAG, "getting occupied size of cache error", e);
            } finally {
                dbManager.close();
            }
        }
        return sum;
    }

    /**
     * Returns the cached row with the given protection flag that has the smallest DATE_OF_CACHE,
     * or null when no such row exists or the query fails.
     */
    public ContentValues getOldestFileInfo(boolean protectedByUser) {
        ContentValues oldestFile = null;
        SQLiteDatabase db = dbManager.getDatabase();

        if (db != null) {
            try {
                // Cached entries in ascending cache date, first one only
                String sqlRequest = "SELECT * FROM " + TABLE_FILES.name() +
                        " WHERE " + CACHED_PATH.name() + " IS NOT NULL " +
                        " AND " + CACHED_PATH.name() + "!=''" +
                        " AND " + PROTECTED_BY_USER.name() + "=" + booleanToInt(protectedByUser) +
                        " ORDER BY " + DATE_OF_CACHE.name() + " LIMIT 1";

                oldestFile = cursorToContentValues(db.rawQuery(sqlRequest, null));
            } catch (Exception e) {
                Logger.errorWithException(TAG, "getOldestFileInfo", e);
            } finally {
                dbManager.close();
            }
        }
        return oldestFile;
    }

    /**
     * Adds a row for a newly received attachment on the caller's database. It returns true only
     * when insert reports a row id other than -1. No CACHED_PATH is written, so the cache queries
     * ignore the row until updateFileCached sets a path.
     */
    public boolean insertFileInfo(SQLiteDatabase db, AttachedFile attachedFile, long messageId, long conversationId) {
        boolean success = false;

        ContentValues contentValues = new ContentValues();
        contentValues.put(FILE_ID.name(), attachedFile.getFileId());
        contentValues.put(DatabaseSchema.Files2.CONVERSATION_ID.name(), conversationId);
        contentValues.put(DatabaseSchema.Files2.MESSAGE_ID.name(), messageId);
        contentValues.put(FILE_TYPE.name(), attachedFile.getFileType());
        contentValues.put(FILE_NAME.name(), attachedFile.getFileName());
        contentValues.put(CONTENT_LENGTH.name(), attachedFile.getContentLength());
        // A DATE_OF_CACHE of 0 marks the file as not yet cached.
        contentValues.put(DATE_OF_CACHE.name(), 0);

        contentValues.put(CONTENT_TYPE.name(), attachedFile.getContentType());
        contentValues.put(RECIPIENT_DOWNLOADED.name(), booleanToInt(attachedFile.isRecipientDownloaded()));

        if (db.insert(TABLE_FILES.name(), null, contentValues) != -1) {
            success = true;
        }
        return success;
    }

    /**
     * True when the row for this conversation and file holds a non-empty cached path; false when
     * it does not, the database is unavailable, or the query fails.
     */
    public boolean isFileCached(long conversationId, long fileId) {
        SQLiteDatabase db = dbManager.getDatabase();

        boolean success = false;

        if (db != null) {
            try {
                String selectQuery = DatabaseSchema.Files2.CONVERSATION_ID.name() + "=" + conversationId
                        + " AND "
                        + FILE_ID.name() + "=" + fileId
                        + " AND "
                        + CACHED_PATH.name() + " IS NOT NULL "
                        + " AND "
                        + CACHED_PATH.name() + "!=''";

                Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_FILES.name() + " WHERE " + selectQuery, null);

                if (cursor.getCount() > 0) {
                    success = true;
                }
                cursor.close();
            } catch (Exception e) {
                Logger.errorWithException(TAG, "getting occupied size of cache error", e);
            } finally {
                dbManager.close();
            }
        }
        return success;
    }

    /**
     * Runs isFileExists inside a transaction. The finally block still runs after the return inside
     * try, so the transaction is always ended and the manager closed.
     */
    public boolean hasFile(long fileId) {
        SQLiteDatabase db = dbManager.getDatabase();

        if (db != null) {
            try {
                db.beginTransaction();
                return isFileExists(db, fileId);
            } catch (Exception e) {
                Logger.errorWithException(TAG, "isFileExists", e);
            } finally {
                db.endTransaction();
                dbManager.close();
            }
        }

        return false;
    }

    /**
     * Matches on file id alone, across all conversations, and binds the id as a parameter. It does
     * not close the database, which stays owned by the caller.
     */
    public boolean isFileExists(SQLiteDatabase database, long fileId) {
        boolean success = false;

        String query = "SELECT * FROM " + TABLE_FILES.name()
                + " WHERE " + FILE_ID.name() + "=?";

        if (database != null) {
            try {
                Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(fileId)});

                if (cursor.getCount() > 0) {
                    success = true;
                }
                cursor.close();
            } catch (Exception e) {
                Logger.errorWithException(TAG, "isFileExists", e);
            }
        }
        return success;
    }

    /**
     * Writes a file's cache state in a transaction that is committed only when at least one row
     * matched the conversation and file id. Calling it with cachedPath null stores "", so the row
     * drops out of getCachedFilesCount, getOccupiedCacheSize and getOldestFileInfo.
     */
    public boolean updateFileCached(long conversationId,
                                    long fileId,
                                    @Nullable String cachedPath,
                                    @Nullable Long contentLength,
                                    @Nullable Long dateOfCache,
                                    @Nullable Boolean protectedByUser) {
        SQLiteDatabase db = dbManager.getDatabase();

        // Starts as whether a database was obtained, and is cleared below if no row was updated or
        // an exception occurred.
        boolean success = db != null;

        if (db != null) {
            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();

                // Missing values are stored as empty string / zero / false rather than null
                values.put(CACHED_PATH.name(), (cachedPath != null ? cachedPath : ""));
                // contentLength is stored in the KB column that getOccupiedCacheSize sums.
                values.put(CONTENT_LENGTH_KB.name(), (contentLength != null ? contentLength : 0));
                values.put(DATE_OF_CACHE.name(), (dateOfCache != null ? dateOfCache : 0));
                values.put(PROTECTED_BY_USER.name(), booleanToInt((protectedByUser != null ? protectedByUser : false)));

                String whereClause = DatabaseSchema.Files2.CONVERSATION_ID.name() + "=?"
                        + " AND "
                        + FILE_ID.name() + "=?";

                String[] args = new String[]{String.valueOf(conversationId), String.valueOf(fileId)};

                // No matching row leaves success false, and endTransaction then finishes the
                // transaction without it having been marked successful.
                if (db.update(TABLE_FILES.name(), values, whereClause, args) <= 0) {
                    success = false;
                }
                if (success) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                Logger.errorWithException(TAG, "insert info: file cached", e);
                success = false;
            } finally {
                db.endTransaction();
                dbManager.close();
            }
        }
        return success;
    }

    /**
     * Updates only the recipient-downloaded flag and download time for the file in this
     * conversation. It commits and returns true only when at least one row changed.
     */
    public boolean updateDownloadStatusForFile(AttachedFile attachedFile, Long conversationId) {
        SQLiteDatabase db = dbManager.getDatabase();

        boolean success = false;

        if (db != null) {
            try {
                db.beginTransaction();

                ContentValues values = new ContentValues();
                values.put(RECIPIENT_DOWNLOADED.name(), booleanToInt(attachedFile.isRecipientDownloaded()));
                values.put(DOWNLOAD_TIME.name(), attachedFile.getDownloadTime());

                String whereClause = FILE_ID.name() + "=?"
                        + " AND "
                        + DatabaseSchema.Files2.CONVERSATION_ID.name() + " = ?";

                String[] args = new String[]{String.valueOf(attachedFile.getFileId()), String.valueOf(conversationId)};

                if (db.update(TABLE_FILES.name(), values, whereClause, args) > 0) {
                    success = true;
                }

                if (success) {
                    Logger.debug(TAG, "updateDownloadStatusForFile success");
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                Logger.errorWithException(TAG, "updateDownloadStatusForFile failed", e);
            } finally {
                db.endTransaction();
                dbManager.close();
            }
        }
        return success;
    }

    /**
     * Overwrites the descriptive columns of every row with this file id, whatever its
     * conversation, on the caller's database. CACHED_PATH is not touched, but DATE_OF_CACHE is
     * reset to 0. It returns true when at least one row changed.
     */
    public boolean updateFileInfo(SQLiteDatabase db, AttachedFile attachedFile, long messageId, long threadId) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(FILE_TYPE.name(), attachedFile.getFileType());
        contentValues.put(RECIPIENT_DOWNLOADED.name(), booleanToInt(attachedFile.isRecipientDownloaded()));
        contentValues.put(FILE_ID.name(), attachedFile.getFileId());
        contentValues.put(DatabaseSchema.Files2.CONVERSATION_ID.name(), threadId);
        contentValues.put(DatabaseSchema.Files2.MESSAGE_ID.name(), messageId);
        contentValues.put(FILE_NAME.name(), attachedFile.getFileName());
        contentValues.put(CONTENT_LENGTH.name(), attachedFile.getContentLength());
        contentValues.put(DATE_OF_CACHE.name(), 0);

        contentValues.put(CONTENT_TYPE.name(), attachedFile.getContentType());

        String whereClause = FILE_ID.name() + "=?";

        return db.update(TABLE_FILES.name(), contentValues, whereClause, new String[]{String.valueOf(attachedFile.getFileId())}) > 0;
    }

    /**
     * Sets the message body to the payload's file name and refreshes the matching file row, in one
     * transaction. The transaction is committed only when both updates changed a row.
     */
    public boolean updateMessageAndFileInfo(FileMessagePayload payload) {
        boolean success = false;

        SQLiteDatabase db = dbManager.getDatabase();

        if (db != null) {
            try {
                db.beginTransaction();

                ContentValues messageValues = new ContentValues();
                messageValues.put(DatabaseSchema.Messages.BODY.name(), payload.getFileName());

                String messageWhereClause = DatabaseSchema.Messages.MESSAGE_ID.name() + "=?";
                String[] messageId = new String[]{String.valueOf(payload.getMessageId())};

                success = (db.update(TABLE_MSG.name(), messageValues, messageWhereClause, messageId) > 0);

                ContentValues fileValues = new ContentValues();
                fileValues.put(FILE_TYPE.name(), payload.getFileType());
                fileValues.put(FILE_ID.name(), payload.getFileId());
                fileValues.put(DatabaseSchema.Files2.CONVERSATION_ID.name(), payload.getConversationId());
                fileValues.put(DatabaseSchema.Files2.MESSAGE_ID.name(), payload.getMessageId());
                fileValues.put(FILE_NAME.name(), payload.getFileName());
                fileValues.put(CONTENT_LENGTH.name(), payload.getContentLength());
                fileValues.put(CONTENT_TYPE.name(), payload.getContentType());

                String fileWhereClause = FILE_ID.name() + "=?";
                String[] fildId = new String[]{String.valueOf(payload.getFileId())};

                // The non-short-circuit &= still runs the file update when the message update
                // matched nothing, but success stays false in that case, so nothing is committed.
                success &= (db.update(TABLE_FILES.name(), fileValues, fileWhereClause, fildId) > 0);

                if (success) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                Logger.errorWithException(TAG, "update file info", e);
                success = false;
            } finally {
                db.endTransaction();
                dbManager.close();
            }
        }
        return success;
    }
}
