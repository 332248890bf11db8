package app.calllog.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.message.manager.MessageManager;
import app.common.util.AppPreferences;
import app.data.DateUtils2;
import app.file.SendFileResponse;
import app.messages.response.AttachedFile;
import app.messages.response.MessageItem;
import app.messages.response.MessageList;
import app.messages.response.MessageSendResponseHandler;
import app.log.Logger;
import app.data.manager.ConversationManager;
import app.contacts.model2.ChatMessage2;
import app.contacts.model2.MemberMessage;
import app.contacts.model2.MessageType;
import app.data.schema.DatabaseSchema;
import app.contacts.model3.ContactInfo;
import app.events.EventBus;

import com.dravenex.secureline.ui.controller.manager.alert.ActiveNotifications;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.BadgeManager;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.cache.NativeCacheManager;
import com.dravenex.secureline.ui.view.dravenex.util.cache2.CacheFileUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.solmetro.gd.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Local storage of chat messages, message drafts and quick messages.
 */

public class MessageStore extends SecureLineDatabase {

	private static final String TAG = "l";
	private static MessageStore instance;

	private MessageStore() throws NullPointerException {
		super();
	}

	/**
	 * Created lazily; synchronized so concurrent first callers share one instance.
	 */
	public static synchronized MessageStore getInstance() {
		if (instance == null) {
			instance = new MessageStore();
		}
		return instance;
	}

	/**
	 * Inserts a received message into messages table
	 *
	 * @return boolean true if inserted successfully false otherwise
	 */
	private boolean insertMessage(SQLiteDatabase db, long currentMemberId, MessageItem item) {
		// CREATED_TIME and RECEIPT_TIME both take the receipt time, so queries ordered by
		// CREATED_TIME place stored messages by when they were received.
		ContentValues values = new ContentValues();
		//@formatter:off
		values.put(DatabaseSchema.Messages.CREATED_TIME.name(), item.getReceiptTimeValue());
		values.put(DatabaseSchema.Messages.CURRENT_MEMBER_ID.name(), currentMemberId);
		values.put(DatabaseSchema.Messages.CONVERSATION_ID.name(), item.getConversationId());
		values.put(DatabaseSchema.Messages.MESSAGE_ID.name(), item.getId());
		values.put(DatabaseSchema.Messages.SENT_TIME.name(), item.getCreatedTime());
		values.put(DatabaseSchema.Messages.SENDER_PARTICIPANT_ID.name(), item.getSenderParticipantId());
		values.put(DatabaseSchema.Messages.SENDER_TYPE.name(), item.getSenderType());
		values.put(DatabaseSchema.Messages.TYPE.name(), item.getType());
		values.put(DatabaseSchema.Messages.BODY.name(), item.getBody());
		values.put(DatabaseSchema.Messages.RECEIPT_TIME.name(), item.getReceiptTimeValue());
		values.put(DatabaseSchema.Messages.EXPIRATION_TIME.name(), item.getExpirationTime());
		values.put(DatabaseSchema.Messages.URGENT.name(), BaseDao.booleanToInt(item.isUrgent()));
		values.put(DatabaseSchema.Messages.IS_OUTGOING.name(), BaseDao.booleanToInt(item.isFromMe()));
		values.put(DatabaseSchema.Messages.IS_RECIPIENTS_RECEIPT.name(), BaseDao.booleanToInt(item.isRecipientsReceipt()));
		values.put(DatabaseSchema.Messages.IS_RECIPIENTS_READ.name(), BaseDao.booleanToInt(item.isRecipientsRead()));
		values.put(DatabaseSchema.Messages.IS_DELETED.name(), BaseDao.booleanToInt(item.isDeleted()));
		values.put(DatabaseSchema.Messages.DELETED_TIME.name(), item.getDeletedTime());
		values.put(DatabaseSchema.Messages.IS_FAILED.name(), BaseDao.booleanToInt(item.isFailed()));
		//@formatter:on
		return db.insert(DatabaseSchema.TABLE_MSG.name(), null, values) != -1;
	}

	/**
	 * Checks if a draft row exists for given conversation id
	 */
	private boolean hasDraft(SQLiteDatabase db, long conversationId) {
		Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.TABLE_DRAFT_MSG.name()
						+ " WHERE " + DatabaseSchema.DraftMessages.CONVERSATION_ID.name() + "=?", new String[]{String.valueOf(conversationId)});
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	/**
	 * Checks if a message row exists for given message id
	 */
	private boolean messageRowExists(SQLiteDatabase db, long messageId) {
		Cursor cursor = db.rawQuery("SELECT * FROM " + DatabaseSchema.TABLE_MSG.name()
						+ " WHERE " + DatabaseSchema.Messages.MESSAGE_ID.name() + "=?", new String[]{String.valueOf(messageId)});
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	/**
	 * Updates an already stored message and, for urgent messages, the urgent flag of its conversation
	 *
	 * @return boolean true if updated false otherwise
	 */
	private boolean updateExistingMessage(SQLiteDatabase db, long currentMemberId, MessageItem item) {
		ContentValues values = new ContentValues();
		//@formatter:off
		if (item.getType() == MessageType.FILE.ordinal()) {
			values.put(DatabaseSchema.Messages.BODY.name(), item.getBody());
		}
		values.put(DatabaseSchema.Messages.CREATED_TIME.name(), item.getReceiptTimeValue());
		values.put(DatabaseSchema.Messages.CURRENT_MEMBER_ID.name(), currentMemberId);
		values.put(DatabaseSchema.Messages.SENT_TIME.name(), item.getCreatedTime());
		values.put(DatabaseSchema.Messages.RECEIPT_TIME.name(), item.getReceiptTimeValue());
		values.put(DatabaseSchema.Messages.EXPIRATION_TIME.name(), item.getExpirationTime());
		values.put(DatabaseSchema.Messages.IS_RECIPIENTS_RECEIPT.name(), BaseDao.booleanToInt(item.isRecipientsReceipt()));
		values.put(DatabaseSchema.Messages.IS_RECIPIENTS_READ.name(), BaseDao.booleanToInt(item.isRecipientsRead()));
		values.put(DatabaseSchema.Messages.IS_DELETED.name(), BaseDao.booleanToInt(item.isDeleted()));
		values.put(DatabaseSchema.Messages.DELETED_TIME.name(), item.getDeletedTime());
		values.put(DatabaseSchema.Messages.IS_FAILED.name(), BaseDao.booleanToInt(item.isFailed()));
		values.put(DatabaseSchema.Messages.URGENT.name(), item.isUrgent());
		boolean success = db.update(DatabaseSchema.TABLE_MSG.name(), values,
						DatabaseSchema.Messages.MESSAGE_ID.name() + "=?", new String[]{String.valueOf(item.getId())}) > 0;
		// The conversation's IS_URGENT is only ever set here, never cleared. When the item is
		// urgent, success needs both the message update and the conversation update to change a
		// row.
		if (item.isUrgent()) {
			ContentValues conversationValues = new ContentValues();
			conversationValues.put(DatabaseSchema.Conversations.IS_URGENT.name(), item.isUrgent());
			success &= db.update(DatabaseSchema.TABLE_CONVERSATION.name(), conversationValues,
							DatabaseSchema.Conversations.CONVERSATION_ID.name() + "=?", new String[]{String.valueOf(item.getConversationId())}) > 0;
		}
		//@formatter:on
		return success;
	}

	/**
	 * Deletes a message row
	 *
	 * @param messageId message ID
	 * @param isRowId   if true, provided ID is treated as row ID and attached files are kept;
	 *                  otherwise the message and its file records are removed by message ID
	 * @return boolean true if a message row was deleted
	 */
	private boolean deleteMessageRows(SQLiteDatabase db, long messageId, boolean isRowId) throws Exception {
		// With a row _id only the message row is removed and its file records stay. With a
		// MESSAGE_ID the file records go first, then the message. The return value reflects only
		// the message delete.
		if (isRowId) {
			return db.delete(DatabaseSchema.TABLE_MSG.name(), DatabaseSchema.Messages._id.name() + "=?",
							new String[]{String.valueOf(messageId)}) > 0;
		}
		db.delete(DatabaseSchema.TABLE_FILES.name(), DatabaseSchema.Files2.MESSAGE_ID.name() + "=?",
						new String[]{String.valueOf(messageId)});
		return db.delete(DatabaseSchema.TABLE_MSG.name(), DatabaseSchema.Messages.MESSAGE_ID.name() + "=?",
						new String[]{String.valueOf(messageId)}) > 0;
	}

	/**
	 * Deletes messages sent before given time together with their file records and cached files.
	 *
	 * @param messageSentTime messages sent before this timestamp are removed
	 * @param currentMemberId optional parameter. If specified, applies filter to the query
	 * @return false if the message IDs could not be read or a DB error occurred
	 */
	private boolean deleteOldMessages(SQLiteDatabase db, long messageSentTime, @Nullable Long currentMemberId) {
		boolean result = false;
		if (db != null) {
			try {
				ArrayList<Long> messageIds = getOlderMessageIds(db, messageSentTime, currentMemberId);
				if (messageIds != null && !messageIds.isEmpty()) {
					// Cached paths are read before the file records of these messages are deleted
					// below. A null result does not stop the wipe; only the cached files are then
					// left on disk.
					ArrayList<String> cachedPaths = CachedFileDao.getInstance().getCachedFilePathsForMessages(db, messageIds);
					if (cachedPaths == null) {
						Logger.warn(TAG, "deleteOldMessages : Cached Paths array is NULL. Something went wrong. Continue wipe operation. Cached files will not be removed.");
					}
					// Ids 5, 9 and 12, for example, give "MESSAGE_ID IN (5,9,12)". The list is
					// never empty here, so the clause always holds at least one id.
					String filesWhere = DatabaseSchema.Files2.MESSAGE_ID.name() + " IN (" + TextUtils.join(",", messageIds) + ")";
					int deletedFiles = db.delete(DatabaseSchema.TABLE_FILES.name(), filesWhere, null);
					Logger.debug(TAG, "deleteOldMessages :removed files records:" + deletedFiles);
					// Message rows are matched again by time and member, not by the collected ids.
					// With messageSentTime 1000 and member 42 the clause is "SENT_TIME < 1000 AND
					// CURRENT_MEMBER_ID=42".
					String where = DatabaseSchema.Messages.SENT_TIME.name() + " < " + messageSentTime;
					if (currentMemberId != null) {
						where = where + " AND " + DatabaseSchema.Messages.CURRENT_MEMBER_ID.name() + "=" + currentMemberId;
					}
					int deletedMessages = db.delete(DatabaseSchema.TABLE_MSG.name(), where, null);
					Logger.debug(TAG, "deleteOldMessages :removed messages records:" + deletedMessages);
					// Files on disk are removed last, after the rows. A rollback of the caller's
					// transaction can restore the rows but not these files.
					if (cachedPaths != null) {
						boolean removed = NativeCacheManager.getInstance().allExist(cachedPaths);
						Logger.debug(TAG, "deleteOldMessages :cached files are removed OK=" + removed);
					}
				} else {
					// A null id list means the lookup failed, so the wipe is abandoned and false
					// is returned. An empty list means nothing matched, which counts as success.
					if (messageIds == null) {
						Logger.warn(TAG, "deleteOldMessages : message IDs array is NULL. Something went wrong. Wiping messages operation is aborted.");
						return result;
					}
					Logger.debug(TAG, "deleteOldMessages : message IDs array is EMPTY. Any messages older " + messageSentTime + " are not found. Report success.");
				}
				result = true;
			} catch (Exception e) {
				Logger.errorWithException(TAG, "deleteOldMessages", e);
			}
		}
		return result;
	}

	/**
	 * Collects IDs of messages sent before given time
	 *
	 * @return message IDs or null on error
	 */
	@Nullable
	private ArrayList<Long> getOlderMessageIds(SQLiteDatabase db, long messageSentTime, @Nullable Long currentMemberId) {
		ArrayList<Long> messageIds = null;
		if (db != null) {
			try {
				//@formatter:off
				String memberFilter = (currentMemberId != null) ? " AND " + DatabaseSchema.Messages.CURRENT_MEMBER_ID.name() + "=" + currentMemberId : "";
				String sqlQuery = "SELECT " + DatabaseSchema.Messages.MESSAGE_ID.name()
								+ " FROM " + DatabaseSchema.TABLE_MSG.name()
								+ " WHERE " + DatabaseSchema.Messages.SENT_TIME.name() + " < " + messageSentTime
								+ memberFilter;
				//@formatter:on
				ArrayList<ContentValues> rows = cursorToContentValuesList(db.rawQuery(sqlQuery, null));
				// Stays null when there is no database or the query throws; an empty list means no
				// message matched. deleteOldMessages treats these two cases differently.
				messageIds = new ArrayList<>();
				for (ContentValues row : rows) {
					messageIds.add(row.getAsLong(DatabaseSchema.Messages.MESSAGE_ID.name()));
				}
			} catch (Exception e) {
				Logger.errorWithException(TAG, "getAllOlderMessageIds", e);
			}
		}
		return messageIds;
	}

	/**
	 * Inserts a message draft into draft messages table
	 *
	 * @param message chat Message
	 * @return boolean true if inserted successfully false otherwise
	 */
	public boolean insertDraft(final ChatMessage2 message) {
		// Only a logged-in user's draft is stored; otherwise false is returned without touching
		// the database.
		if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
			final ContentValues values = new ContentValues();
			//@formatter:off
			values.put(DatabaseSchema.DraftMessages.CREATED_TIME.name(), DateUtils2.nowMillisString());
			values.put(DatabaseSchema.DraftMessages.CURRENT_MEMBER_ID.name(), message.getCurrentMemberId());
			values.put(DatabaseSchema.DraftMessages.CONVERSATION_ID.name(), message.getConversationId());
			values.put(DatabaseSchema.DraftMessages.SENDER_PARTICIPANT_ID.name(), message.getSenderParticipantId());
			values.put(DatabaseSchema.DraftMessages.SENDER_TYPE.name(), 1);
			values.put(DatabaseSchema.DraftMessages.TYPE.name(), message.getType());
			values.put(DatabaseSchema.DraftMessages.BODY.name(), message.getBody());
			values.put(DatabaseSchema.DraftMessages.URGENT.name(), BaseDao.booleanToInt(message.isUrgent()));
			//@formatter:on
			ConversationManager.getInstance().updateDraftFlag(message.getConversationId(), true);
			EventBus.getInstance().dispatchEvent("EVENT_CONVERSATION_DETAILS_UPDATED", null);
			return insertRow(DatabaseSchema.TABLE_DRAFT_MSG.name(), values) > 0;
		}
		return false;
	}

	/**
	 * Inserts or updates message draft based on its presence in the database
	 *
	 * @param message chat Message
	 * @return boolean true if saved successfully false otherwise
	 * @see #insertDraft(ChatMessage2)
	 * @see #updateDraft(ChatMessage2)
	 */
	public boolean saveDraft(final ChatMessage2 message) {
		// The existence check and the write run in separate database sessions. The check matches
		// by conversation only, not by member.
		if (isDraftExists(message.getConversationId())) {
			return updateDraft(message);
		}
		return insertDraft(message);
	}

	/**
	 * Checks if message draft exists for given conversation id
	 *
	 * @param conversationId
	 * @return boolean true if has draft message false otherwise
	 */
	public boolean isDraftExists(long conversationId) {
		SQLiteDatabase db = dbManager.openDatabase();
		if (db != null) {
			try {
				// The transaction is never marked successful, so endTransaction in finally rolls
				// it back, leaving nothing to undo since only a read ran. The finally block still
				// runs after the return.
				db.beginTransaction();
				return hasDraft(db, conversationId);
			} catch (Exception e) {
				Logger.errorWithException(TAG, "isMessageDraftExists", e);
			} finally {
				db.endTransaction();
				dbManager.closeDatabase();
			}
		}
		return false;
	}

	public boolean hasUnreadIncoming(long conversationId) {
		SQLiteDatabase db = dbManager.openDatabase();
		//@formatter:off
		String sql = "SELECT " + DatabaseSchema.Messages._id.name()
						+ " FROM " + DatabaseSchema.TABLE_MSG.name()
						+ " WHERE " + DatabaseSchema.Messages.MESSAGE_ID.name() + "=" + conversationId
						+ " AND " + DatabaseSchema.Messages.IS_OUTGOING.name() + "=" + BaseDao.booleanToInt(false)
						+ " AND " + DatabaseSchema.Messages.IS_RECIPIENTS_READ.name() + "=" + BaseDao.booleanToInt(false);
		//@formatter:on
		if (db != null) {
			try {
				Cursor cursor = db.rawQuery(sql, null);
				ArrayList<ContentValues> list = cursorToContentValuesList(cursor);
				return list.size() > 0;
			} catch (Exception e) {
				Logger.errorWithException(TAG, "isIncomingAndUnReadMessage", e);
			} finally {
				dbManager.closeDatabase();
			}
		}
		return false;
	}

	/**
	 * Check whether local message status is Receipt<br/>
	 *
	 * @param currentMemberId
	 * @param conversationId
	 * @param messageId
	 * @return null if cannot determine, true if no incoming message up to messageId is left without receipt
	 */
	@Nullable
	public Boolean isReceiptStatusLocal(long currentMemberId, long conversationId, long messageId) {
		SQLiteDatabase database = dbManager.openDatabase();
		if (null == database) {
			return null;
		}
		try {
			//@formatter:off
			String RAW_QUERY =
							"SELECT COUNT(" + DatabaseSchema.MbnMetadata._id.name() + ")"
							+ " AS countOfMsgs"
							+ " FROM " + DatabaseSchema.TABLE_MSG.name()
							+ " WHERE " + DatabaseSchema.Messages.CURRENT_MEMBER_ID.name() + "=" + currentMemberId
							+ " AND " + DatabaseSchema.Messages.CONVERSATION_ID.name() + "=" + conversationId
							+ " AND " + DatabaseSchema.Messages.MESSAGE_ID.name() + "<=" + messageId
							+ " AND " + DatabaseSchema.Messages.IS_OUTGOING.name() + "=" + BaseDao.booleanToInt(false)
							+ " AND " + DatabaseSchema.Messages.IS_RECEIPT_STATUS_SENT.name() + "=" + BaseDao.booleanToInt(false)
							+ " AND " + DatabaseSchema.Messages.IS_RECIPIENTS_RECEIPT + "=" + BaseDao.booleanToInt(false);
			//@formatter:on
			final ContentValues values = cursorToContentValues(database.rawQuery(RAW_QUERY, null));
			// The count covers incoming messages up to messageId for which no receipt was sent and
			// the recipients-receipt flag is unset; a count of 0 means true. Null is returned with
			// no database, an empty result or an error.
			if (values != null) {
				Integer isReceipt = values.getAsInteger("countOfMsgs");
				if (isReceipt != null) {
					return (isReceipt.intValue() == 0);
				}
			}
		} catch (Exception e) {
			Logger.errorWithException(TAG, "isLocalMessageStatusReceipt", e);
		} finally {
			dbManager.closeDatabase();
		}
		return null;
	}

	public boolean isMessageExists(long messageId) {
		SQLiteDatabase db = dbManager.openDatabase();
		if (db != null) {
			try {
				// As in isDraftExists, the read-only transaction is always rolled back in finally.
				db.beginTransaction();
				return messageRowExists(db, messageId);
			} catch (Exception e) {
				Logger.errorWithException(TAG, "isMessageExists", e);
			} finally {
				db.endTransaction();
				dbManager.closeDatabase();
			}
		}
		return false;
	}

	/**
	 * Updates local message status to receipt<br/>
	 *
	 * @param currentUserId
	 * @param contactId
	 * @param messageId
	 * @return true if either message or all older messages were affected<br/>
	 * false if db operations failed or no such messages found
	 */
	public boolean markReceiptSent(long currentUserId, long contactId, long messageId) {
		boolean success = false;
		SQLiteDatabase db = dbManager.openDatabase();
		if (db != null) {
			try {
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put(DatabaseSchema.Messages.IS_RECEIPT_STATUS_SENT.name(), BaseDao.booleanToInt(true));
				String where = //@formatter:off
								DatabaseSchema.Messages.CURRENT_MEMBER_ID.name() + "=?"
												+ " AND " + DatabaseSchema.Messages.CONVERSATION_ID.name() + "=?"
												+ " AND " + DatabaseSchema.Messages.MESSAGE_ID.name() + "<=?"; //@formatter:on
				// Marks this message and every lower MESSAGE_ID of the member and conversation;
				// contactId is matched against CONVERSATION_ID. Zero changed rows returns false
				// and nothing is committed.
				success = db.update(DatabaseSchema.TABLE_MSG.name(), values, where, new String[]{String.valueOf(currentUserId), String.valueOf(contactId), String.valueOf(messageId)}) > 0;
				if (success) {
					db.setTransactionSuccessful();
				}
			} catch (Exception exception) {
				Logger.errorWithException(TAG, "updateLocalMessageStatusToReceipt", exception);
				success = false;
			} finally {
				db.endTransaction();
				dbManager.closeDatabase();
			}
		}
		return success;
	}

	/**
	 * Updates specific message for successfully sent files
	 *
	 * @param result
	 * @return boolean true if updated false otherwise
	 */
	public boolean updateMessageWithFile(SendFileResponse result) {
		boolean success = true;
		SQLiteDatabase db = dbManager.openDatabase();
		if (db != null) {
			try {
				db.beginTransaction();
				ContentValues values = new ContentValues();
				// The local row is found by its _id, passed as the tracking id string, and
				// receives the server MESSAGE_ID and the receipt time.
				values.put(DatabaseSchema.Messages.CREATED_TIME.name(), result.getReceiptTimestamp());
				values.put(DatabaseSchema.Messages.MESSAGE_ID.name(), result.getMessageId());
				values.put(DatabaseSchema.Messages.IS_FAILED.name(), BaseDao.booleanToInt(result.isFailed()));
				//@formatter:off
				success  = db.update(DatabaseSchema.TABLE_MSG.name(), values,
								DatabaseSchema.Messages._id.name() + "=?", new String[]{result.getTrackingId()}) > 0;
				//@formatter:on

				ContentValues conversationValues = new ContentValues();
				// LAST_MSG_TIME is written only for a positive time, keeping the stored value when
				// the response carries none.
				if (result.getReceiptTimestamp() > 0) {
					conversationValues.put(DatabaseSchema.Conversations.LAST_MSG_TIME.name(), result.getReceiptTimestamp());
				}
				// The conversation is located by the request id, which also becomes the file
				// record's CONVERSATION_ID.
				success &= db.update(DatabaseSchema.TABLE_CONVERSATION.name(), conversationValues, DatabaseSchema.Conversations.CONVERSATION_ID.name() + "=?", new String[]{String.valueOf(result.getRequestId())}) > 0;

				ContentValues fileValues = new ContentValues();
				fileValues.put(DatabaseSchema.Files2.FILE_ID.name(), result.getFileId());
				fileValues.put(DatabaseSchema.Files2.CONVERSATION_ID.name(), result.getRequestId());
				fileValues.put(DatabaseSchema.Files2.MESSAGE_ID.name(), result.getMessageId());
				// The attachment type is chosen from the file name in the note: image names become
				// Image, everything else Document.
				if (CacheFileUtils.isImageFile(result.getNote())) {
					fileValues.put(DatabaseSchema.Files2.FILE_TYPE.name(), MessageManager.AttachmentType.Image.ordinal());
				} else {
					fileValues.put(DatabaseSchema.Files2.FILE_TYPE.name(), MessageManager.AttachmentType.Document.ordinal());
				}
				fileValues.put(DatabaseSchema.Files2.FILE_NAME.name(), result.getNote());
				// The length is stored as 0, and CONTENT_TYPE is left out when the MIME type is
				// null or empty.
				fileValues.put(DatabaseSchema.Files2.CONTENT_LENGTH.name(), 0);
				if (!(result.getMimeType() == null || result.getMimeType().isEmpty())) {
					fileValues.put(DatabaseSchema.Files2.CONTENT_TYPE.name(), result.getMimeType());
				}
				fileValues.put(DatabaseSchema.Files2.RECIPIENT_DOWNLOADED.name(), BaseDao.booleanToInt(false));

				success &= (db.insert(DatabaseSchema.TABLE_FILES.name(), null, fileValues) != -1);

				// All three writes must succeed before commit; any failure also rolls back the
				// message update.
				if (success) {
					db.setTransactionSuccessful();
				}
			} catch (Exception exception) {
				Logger.errorWithException(TAG, "updateMessage", exception);
				success = false;
			} finally {
				db.endTransaction();
				dbManager.closeDatabase();
			}
		}
		return success;
	}

	/**
	 * Updates message status in both message and conversation tables
	 *
	 * @param result
	 * @return boolean true if updated false otherwise
	 */
	public boolean updateMessageAndConversation(MessageSendResponseHandler result) {
		boolean success = true;
		SQLiteDatabase db = dbManager.openDatabase();
		if (db != null) {
			try {
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put(DatabaseSchema.Messages.CREATED_TIME.name(), result.getReceiptTime());
				values.put(DatabaseSchema.Messages.SENT_TIME.name(), result.getSentTime());
				// The row is found by _id from the tracking id. The send id is stored as its
				// CONVERSATION_ID and also selects the conversation updated below.
				values.put(DatabaseSchema.Messages.CONVERSATION_ID.name(), result.getSendId());
				values.put(DatabaseSchema.Messages.URGENT.name(), result.isSent());
				values.put(DatabaseSchema.Messages.MESSAGE_ID.name(), result.getMessageId());
				values.put(DatabaseSchema.Messages.IS_FAILED.name(), BaseDao.booleanToInt(result.isFailed()));
				//@formatter:off
				success &= db.update(DatabaseSchema.TABLE_MSG.name(), values,
								DatabaseSchema.Messages._id.name() + "=?", new String[]{result.getTrackingId()}) > 0;

				values = new ContentValues();
				values.put(DatabaseSchema.Conversations.LAST_MSG.name(), result.getSendResultName());
				values.put(DatabaseSchema.Conversations.IS_URGENT.name(), result.isSent());
				// LAST_MSG_TIME is written only for a positive sent time.
				if (result.getSentTime() > 0) {
					values.put(DatabaseSchema.Conversations.LAST_MSG_TIME.name(), result.getSentTime());
				}
				success &= db.update(DatabaseSchema.TABLE_CONVERSATION.name(), values,
								DatabaseSchema.Conversations.CONVERSATION_ID.name() + "=?", new String[]{String.valueOf(result.getSendId())}) > 0;
				//@formatter:on
				if (success) {
					// Reached only when both the message update and the conversation update
					// changed a row.
					db.setTransactionSuccessful();
				}
			} catch (Exception exception) {
				Logger.errorWithException(TAG, "updateMessage", exception);
				success = false;
			} finally {
				db.endTransaction();
				dbManager.closeDatabase();
			}
		}
		return success;
	}

	/**
	 * Updates the failed message in local storage
	 *
	 * @param result SendFileResponse to be updated in local store
	 * @return boolean TRUE if updated successfully, FALSE otherwise
	 */
	public boolean markMessageFailed(SendFileResponse result) {
		boolean success = true;
		SQLiteDatabase db = dbManager.openDatabase();
		if (db != null) {
			try {
				db.beginTransaction();
				ContentValues values = new ContentValues();
				// The row is matched by _id through the tracking id string.
				values.put(DatabaseSchema.Messages.IS_FAILED.name(), BaseDao.booleanToInt(true));
				//@formatter:off
				success  = db.update(DatabaseSchema.TABLE_MSG.name(), values,
								DatabaseSchema.Messages._id.name() + "=?", new String[]{result.getTrackingId()}) > 0;
				//@formatter:on
				if (success) {
					db.setTransactionSuccessful();
				}
			} catch (Exception exception) {
				Logger.errorWithException(TAG, "updateMessageAsFailed", exception);
				success = false;
			} finally {
				db.endTransaction();
				dbManager.closeDatabase();
			}
		} else {
			// With no database the method reports success.
			success = true;
		}
		return success;
	}

	/**
	 * updates the failed message in local storage
	 *
	 * @param result MessageSendResponseHandler to be updated in local store
	 * @return boolean TRUE if updated successfully, FALSE otherwise
	 */
	public boolean markMessageFailedById(MessageSendResponseHandler result) {
		boolean success = true;
		SQLiteDatabase db = dbManager.openDatabase();
		if (db != null) {
			try {
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put(DatabaseSchema.Messages.IS_FAILED.name(), BaseDao.booleanToInt(true));
				//@formatter:off
				success = db.update(DatabaseSchema.TABLE_MSG.name(), values,
								DatabaseSchema.Messages._id.name() + "=?", new String[]{result.getTrackingId()}) > 0;
				//@formatter:on
				if (success) {
					db.setTransactionSuccessful();
				}
			} catch (Exception exception) {
				Logger.errorWithException(TAG, "updateMessageAsFailed", exception);
				success = false;
			} finally {
				db.endTransaction();
				dbManager.closeDatabase();
			}
		} else {
			// With no database the method reports success.
			success = true;
		}
		return success;
	}

	/**
	 * Updates a message in draft messages table
	 *
	 * @param message chat Message
	 * @return boolean true if successfully updated false otherwise
	 */
	public boolean updateDraft(final ChatMessage2 message) {
		boolean success = false;
		if (AppPreferences.isUserLoggedIn(CTAppExtension.getAppContext())) {
			ContentValues values = new ContentValues();
			//@formatter:off
			values.put(DatabaseSchema.DraftMessages.SENDER_TYPE.name(), 1);
			values.put(DatabaseSchema.DraftMessages.TYPE.name(), message.getType());
			values.put(DatabaseSchema.DraftMessages.BODY.name(), message.getBody());
			values.put(DatabaseSchema.DraftMessages.URGENT.name(), BaseDao.booleanToInt(message.isUrgent()));
			// Every draft of the conversation is updated, whatever its member. CREATED_TIME,
			// member and sender participant keep their stored values.
			String whereClause = DatabaseSchema.DraftMessages.CONVERSATION_ID.name() + "=?";
			success = updateRows(
							DatabaseSchema.TABLE_DRAFT_MSG.name(),
							whereClause,
							values,
							new String[] {
											String.valueOf(message.getConversationId())
							}) > 0;
			//@formatter:on
		}
		return success;
	}

	/**
	 * updates the failed mark of message in local
	 *
	 * @return boolean TRUE if updated successfully, FALSE otherwise
	 */
	public boolean setMessageFailed(long messageId, boolean isFailed) {
		boolean success = false;
		SQLiteDatabase db = dbManager.openDatabase();
		if (db != null) {
			try {
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put(DatabaseSchema.Messages.IS_FAILED.name(), isFailed);
				// messageId is matched against the row _id, not MESSAGE_ID.
				String where = DatabaseSchema.Messages._id.name() + "=?";
				success = db.update(DatabaseSchema.TABLE_MSG.name(), values, where, new String[]{String.valueOf(messageId)}) > 0;
				if (success) {
					db.setTransactionSuccessful();
				}
			} catch (Exception exception) {
				Logger.errorWithException(TAG, "updating failed message status", exception);
				success = false;
			} finally {
				db.endTransaction();
				dbManager.closeDatabase();
			}
		}
		return success;
	}

	/**
	 * Updates status of all current local messages
	 *
	 * @param conversationId    id of current conversation
	 * @param includedMessageId newest message id to be included
	 * @param outgoingDirection optional filter on the outgoing flag
	 * @param recipientReceipt  new status to be set
	 * @param recipientRead     new status to be set
	 * @return boolean true in case new status set successfully to any message at least, false otherwise
	 */
	public boolean updateMessageStatus(long conversationId, long includedMessageId, @Nullable Boolean outgoingDirection, Boolean recipientReceipt, Boolean recipientRead) {
		boolean updated = false;
		SQLiteDatabase db = dbManager.openDatabase();
		if (db != null) {
			try {
				db.beginTransaction();
				// "<=" on MESSAGE_ID takes the given message and every stored one with a lower id,
				// relying on ids growing over time.
				String whereClause = //@formatter:off
								DatabaseSchema.Messages.CONVERSATION_ID.name() + "=? AND " +
												DatabaseSchema.Messages.MESSAGE_ID.name() + "<=?"; //@formatter:on
				String[] whereArgs = new String[]{String.valueOf(conversationId), String.valueOf(includedMessageId)};
				if (outgoingDirection != null) {
					//@formatter:off
					whereClause += " AND " +
									DatabaseSchema.Messages.IS_OUTGOING.name() + "=?";
					// The extra argument is appended so its position matches the third
					// placeholder. Conversation 7, message 100 and outgoing true, for example,
					// give {"7", "100", booleanToInt(true)}.
					whereArgs = AppUtils.appendElement(whereArgs, String.valueOf(BaseDao.booleanToInt(outgoingDirection)));
					//@formatter:on
				}
				ContentValues values = new ContentValues();
				if (recipientReceipt != null) {
					values.put(DatabaseSchema.Messages.IS_RECIPIENTS_RECEIPT.name(), recipientReceipt);
					updated = db.update(DatabaseSchema.TABLE_MSG.name(), values, whereClause, whereArgs) > 0;
				}
				if (recipientRead != null) {
					// values still holds the receipt flag from 678, so when both flags are given
					// the second update writes both and its row count decides the result. With
					// both flags null nothing is updated and false is returned.
					values.put(DatabaseSchema.Messages.IS_RECIPIENTS_READ.name(), recipientRead);
					updated = db.update(DatabaseSchema.TABLE_MSG.name(), values, whereClause, whereArgs) > 0;
				}
				if (updated) {
					db.setTransactionSuccessful();
				}
			} catch (Exception ex) {
				Logger.errorWithException(TAG, "updateMessageStatus", ex);
				updated = false;
			} finally {
				db.endTransaction();
				dbManager.closeDatabase();
			}
		}
		return updated;
	}

	/**
	 * Updates status of all current local messages
	 *
	 * @param conversationId   id of current conversation
	 * @param messageId        id of the newest message to be included
	 * @param recipientReceipt new status to be set
	 * @param recipientRead    new status to be set
	 * @return boolean true in case new status set successfully to any message at least, false otherwise
	 */
	public boolean updateMessageStatusForOlder(long conversationId, long messageId, Boolean recipientReceipt, Boolean recipientRead) {
		boolean updated = false;
		SQLiteDatabase db = dbManager.openDatabase();
		if (db != null) {
			try {
				db.beginTransaction();
				//@formatter:off
				String whereClause = DatabaseSchema.Messages.CONVERSATION_ID.name() + "=? AND " +
																DatabaseSchema.Messages.MESSAGE_ID.name() + "<=?"; //@formatter:on
				ContentValues values = new ContentValues();
				if (recipientReceipt != null) {
					values.put(DatabaseSchema.Messages.IS_RECIPIENTS_RECEIPT.name(), recipientReceipt);
					updated = db.update(DatabaseSchema.TABLE_MSG.name(), values, whereClause, new String[]{String.valueOf(conversationId), String.valueOf(messageId)}) > 0;
				}
				if (recipientRead != null) {
					// values still holds the receipt flag, so with both flags given this update
					// writes both and alone decides the result. With both null, false is returned.
					values.put(DatabaseSchema.Messages.IS_RECIPIENTS_READ.name(), recipientRead);
					updated = db.update(DatabaseSchema.TABLE_MSG.name(), values, whereClause, new String[]{String.valueOf(conversationId), String.valueOf(messageId)}) > 0;
				}
				if (updated) {
					db.setTransactionSuccessful();
				}
			} catch (Exception ex) {
				Logger.errorWithException(TAG, "updateMessageStatusForOlderMessages", ex);
				updated = false;
			} finally {
				db.endTransaction();
				dbManager.closeDatabase();
			}
		}
		return updated;
	}

	/**
	 *
	 * @param messageList list of received {@link MessageItem}
	 * @param currentMemberId active user id
	 * @param urgentConversationId gates incrementing of the unread count for new incoming messages
	 * @param showNotification show notifications
	 * @return false when a DB operation failed, true otherwise
	 */
	public boolean addOrUpdateMessages(MessageList messageList, long currentMemberId, boolean urgentConversationId, boolean showNotification) {
		boolean success = true;
		SQLiteDatabase db = dbManager.openDatabase();
		if (db != null) {
			try {
				db.beginTransaction();
				//@formatter:off
				for (MessageItem item : messageList.getItems()) {
					// Presence is decided by the server MESSAGE_ID, not the row _id, so a message
					// delivered again updates the stored row instead of adding a second one.
					if (messageRowExists(db, item.getId())) {
						if (item.isDeleted()) {
							/*  message was deleted, remove it and its file records from local store */
							deleteMessageRows(db, item.getId(), false);
						} else {
							/*  message already exists in local DB, update related data  */
							success = updateExistingMessage(db, currentMemberId, item);
						}
					} else {
						// A message already deleted on the server and never stored here is skipped
						// entirely, including its attached files.
						if (item.isDeleted()) {
							continue;
						}
						final boolean hasConversationMessages = ConversationDao.getInstance().hasMessagesInConversation(db, item.getConversationId(), currentMemberId);
						// The flag is narrowed with each new item's result and never widened
						// again. Once one new message lands in a conversation that had no stored
						// messages, unread counts are not incremented for it or for any later item
						// in this batch. The check runs before the insert, so the item itself is
						// not yet counted among the conversation's messages.
						urgentConversationId = hasConversationMessages & urgentConversationId;
						success = insertMessage(db, currentMemberId, item);
						// update last message of the conversation
						ContentValues conversationContentValues = new ContentValues();
						conversationContentValues.put(DatabaseSchema.Messages.CREATED_TIME.name(), item.getReceiptTimeValue());
						conversationContentValues.put(DatabaseSchema.Messages.BODY.name(), item.getBody());
						conversationContentValues.put(DatabaseSchema.Messages.CONVERSATION_ID.name(), item.getConversationId());
						ConversationManager.getInstance().updateLastMessage(conversationContentValues);
						if (urgentConversationId && !item.isFromMe()) {
							/*mark messages as unread*/
							ConversationManager.getInstance().incrementUnreadCount(currentMemberId, item.getConversationId());
						}
						if (showNotification) {
							// The notification is refreshed unless the chat screen is visible and
							// CommonUtils.lastCheckTime equals this conversation id. The badge is
							// refreshed in both cases.
							if (!CommonUtils.isConversationVisible || item.getConversationId() != CommonUtils.lastCheckTime) {
								// update the notification
								ActiveNotifications.getInstance().updateNotificationAsync(item.getConversationId(), true, item.isUrgent());
							}
							BadgeManager.updateBadgeCount(CTAppExtension.getAppContext());
						}
					}
					if (item.getAttachedFiles() != null && !item.getAttachedFiles().isEmpty()) {
						//files update logic
						for (AttachedFile attachedFile : item.getAttachedFiles()) {
							if (CachedFileDao.getInstance().isFileExists(db, attachedFile.getFileId())) {
								/*  file entry already exists in local DB, update related data  */
								success &= CachedFileDao.getInstance().updateFileInfo(db, attachedFile, item.getId(), item.getConversationId());
							} else {
								/* insert new file entry */
								success &= CachedFileDao.getInstance().insertFileInfo(db, attachedFile, item.getId(), item.getConversationId());
							}
						}
					}
					// File writes are combined into success, so a failed message step or any
					// failed file write of an item stops the batch. Stopping leaves the
					// transaction unmarked, and every row written in this batch is rolled back.
					if (!success) {
						break;
					}
				}
				// The calls made through ConversationManager, ActiveNotifications and BadgeManager
				// during the loop are not undone by this class when the transaction is left
				// uncommitted.
				if (success) {
					db.setTransactionSuccessful();
				}
				//@formatter:on
			} catch (Exception exception) {
				Logger.errorWithException(TAG, "addOrUpdateMessages", exception);
				success = false;
			} finally {
				db.endTransaction();
				dbManager.closeDatabase();
			}
		} else {
			// A missing database is reported as success, so callers cannot tell it apart from a
			// completed write.
			success = true;
		}
		return success;
	}

	/**
	 * insert quick messages
	 *
	 * @param quickMessageList
	 * @return true if success insert
	 */

	public boolean addOrUpdateQuickMessages(ArrayList<MemberMessage> quickMessageList) {
		boolean success = false;
		SQLiteDatabase db = dbManager.openDatabase();
		if (db != null) {
			try {
				db.beginTransaction();
				String whereClause = DatabaseSchema.QuickMessages.MSG_TEXT.name() + "=? AND " + DatabaseSchema.QuickMessages.MEMBER_ID.name() + "=?";
				success = true;
				for (MemberMessage quickMessage : quickMessageList) {
					// Quick messages are keyed by text and member: an existing pair is
					// overwritten, otherwise a row is inserted with USED_TIMES set to 0. A text
					// repeated in the list updates the row inserted for its first occurrence. Only
					// failed inserts clear success.
					int updateCount = db.update(DatabaseSchema.TABLE_QUICK_MESSAGE.name(), quickMessage.toContentValues(), whereClause, new String[]{quickMessage.getMessageText(), String.valueOf(quickMessage.getMemberId())});
					if (updateCount <= 0) {
						ContentValues values = quickMessage.toContentValues();
						values.put(DatabaseSchema.QuickMessages.USED_TIMES.name(), 0);
						success &= db.insert(DatabaseSchema.TABLE_QUICK_MESSAGE.name(), null, values) != -1;
					}
				}
				if (success) {
					db.setTransactionSuccessful();
				}
			} catch (Exception exception) {
				Logger.errorWithException(TAG, "addOrUpdateQuickMessages", exception);
				success = false;
			} finally {
				db.endTransaction();
				dbManager.closeDatabase();
			}
		} else {
			// With no database the method reports success.
			success = true;
		}
		return success;
	}

	/**
	 * Deletes a draft message
	 *
	 * @param id conversationId
	 * @return boolean true if row affected false otherwise
	 */
	public boolean deleteDraftMessage(final long id, final long memberId) {
		boolean result = false;
		final SQLiteDatabase db = dbManager.openDatabase();
		if (db != null) {
			try {
				String tableName = DatabaseSchema.TABLE_DRAFT_MSG.name();
				String whereClause = DatabaseSchema.DraftMessages.CONVERSATION_ID.name() + " = ? AND " + DatabaseSchema.DraftMessages.CURRENT_MEMBER_ID.name() + " = ?";
				String[] whereArgs = new String[]{String.valueOf(id), String.valueOf(memberId)};
				result = db.delete(tableName, whereClause, whereArgs) > 0;
			} catch (Exception ex) {
				Logger.errorWithException(TAG, "deleteDraftMessage", ex);
			} finally {
				dbManager.closeDatabase();
			}
		}
		// The member is marked inactive only when a draft row was actually deleted, after the
		// database is closed. The delete matches both conversation and member.
		if (result) {
			ConversationManager.getInstance().updateDraftFlag(id, false);
		}
		return result;
	}

	/**
	 * Deletes specific message from the database
	 *
	 * @param messageId message ID
	 * @param isRowId   if true, provided ID should be treated as row ID rather than supplied one
	 * @return boolean true if deleted successfully otherwise false
	 */
	public boolean deleteMessage(long messageId, boolean isRowId) {
		boolean result = false;
		SQLiteDatabase db = dbManager.openDatabase();
		if (db != null) {
			try {
				db.beginTransaction();
				result = deleteMessageRows(db, messageId, isRowId);
				// Commits only when a message row went. Otherwise file records deleted by
				// MESSAGE_ID are rolled back too.
				if (result) {
					db.setTransactionSuccessful();
				}
			} catch (Exception e) {
				Logger.errorWithException(TAG, "deleteMessage", e);
			} finally {
				db.endTransaction();
				dbManager.closeDatabase();
			}
		}
		return result;
	}

	/**
	 * Removes from database all locally saved messages for specified conversation
	 *
	 * @param conversationId
	 * @return boolean true if removed successfully otherwise false
	 */
	public boolean deleteMessagesForConversation(long conversationId) {
		boolean success = true;
		SQLiteDatabase db = dbManager.openDatabase();
		if (db != null) {
			try {
				//@formatter:off
				String whereClause = DatabaseSchema.Messages.CONVERSATION_ID.name()+ "= ?";
				// Runs without a transaction and touches only the messages table, so the
				// conversation's file and draft rows remain. Zero deleted rows still counts as
				// success.
				int deletedRows = db.delete(DatabaseSchema.TABLE_MSG.name(), whereClause, new String[]{String.valueOf(conversationId)});
				Logger.debug(TAG, "Messages deleted for conversation ID [" +conversationId +"] - Count: ["+deletedRows +"]");
				//@formatter:on
			} catch (Exception e) {
				Logger.errorWithException(TAG, "deleteMessagesForConversationId failed", e);
				success = false;
			} finally {
				dbManager.closeDatabase();
			}
		}
		return success;
	}

	/**
	 * Deletes locally saved messages sent before given time, optionally for a specific member. Also removes associated files.
	 *
	 * @param messageSentTime remove all messages sent before this timestamp
	 * @param currentMemberId optional parameter. If specified, applies filter to the query
	 * @return success or failure of DB queries.
	 */
	public boolean deleteOldMessagesForConversation(long messageSentTime, @Nullable Long currentMemberId) {
		boolean result = false;
		SQLiteDatabase db = dbManager.openDatabase();
		if (db != null) {
			try {
				db.beginTransaction();
				// No conversation filter is applied, only the time cutoff and the optional member.
				// deleteOldMessages catches its own errors, so a failure arrives as false and the
				// transaction is rolled back.
				result = deleteOldMessages(db, messageSentTime, currentMemberId);
				if (result) {
					db.setTransactionSuccessful();
				}
			} catch (Exception e) {
				Logger.errorWithException(TAG, "deleteOldMessages", e);
			} finally {
				db.endTransaction();
				dbManager.closeDatabase();
			}
		}
		return result;
	}

	/**
	 * Deletes outdated locally saved messages for every given member. Also removes associated files.
	 *
	 * @param memberDeletionAge list of pairs of member id and the sent time before which its messages are removed
	 * @return success or failure of DB queries
	 */
	public boolean deleteOldMessagesForMembers(List<Pair<Long, Long>> memberDeletionAge) {
		boolean result = false;
		SQLiteDatabase db = dbManager.openDatabase();
		if (db != null) {
			try {
				db.beginTransaction();
				if (memberDeletionAge != null) {
					result = true;
					for (Pair<Long, Long> pair : memberDeletionAge) {
						// result is combined for each member, so any failed pair prevents
						// committing all deletions. pair.first is the member id and
						// pair.second the sent-time cutoff. A null list leaves result false and
						// nothing is committed; an empty list commits with nothing deleted.
						result &= deleteOldMessages(db, pair.second, pair.first);
						Logger.debug(TAG, "Removed messages for member ID [" + pair.first + "]=" + result);
					}
				}
				if (result) {
					db.setTransactionSuccessful();
				}
			} catch (Exception e) {
				Logger.errorWithException(TAG, "deleteOldMessages", e);
			} finally {
				db.endTransaction();
				dbManager.closeDatabase();
			}
		}
		return result;
	}

	/**
	 * Gets stored messages for specific member and conversation. Results will be limited to specified max count.
	 *
	 * @param memberId
	 * @param conversationId
	 * @param limit          optional parameter. If specified, applies filter to the query
	 * @return messages that correspond to specified parameters as list
	 */
	public ArrayList<ContentValues> getMessagesByMemberAndConversation(long memberId, long conversationId, @Nullable Integer limit) {
		ArrayList<ContentValues> messageList = null;
		SQLiteDatabase db = dbManager.openDatabase();
		//@formatter:off
		String where = " WHERE " + DatabaseSchema.Messages.CURRENT_MEMBER_ID.name() + "=" + memberId + " AND " + DatabaseSchema.Messages.CONVERSATION_ID.name() + "=" + conversationId;
        // Newest first by _id; LIMIT is added only when limit is non-null.
        String sqlQuery = "SELECT * FROM " + DatabaseSchema.TABLE_MSG.name()
						+ where
						+ " ORDER BY " + DatabaseSchema.Messages._id.name() + " DESC "
						+ (limit != null ? " LIMIT " + limit : "");
		//@formatter:on
		if (db != null) {
			try {
				Cursor cursor = db.rawQuery(sqlQuery, null);
				messageList = cursorToContentValuesList(cursor);
			} catch (Exception e) {
				Logger.errorWithException(TAG, "getAllMessagesByConversationId", e);
			} finally {
				dbManager.closeDatabase();
			}
		}
		return messageList;
	}

	/**
	 * Get unread messages count for particular member by its Id
	 *
	 * @param memberId optional parameter. If specified, applies filter to the query
	 * @return sum of unread messages of the conversations
	 */
	public Integer getUnreadMessagesCount(@Nullable Long memberId) {
		SQLiteDatabase db = dbManager.openDatabase();
		//@formatter:off
		String where = (memberId != null) ? " WHERE " + DatabaseSchema.Conversations.CURRENT_MEMBER_ID.name() + "=" + memberId : "";
		String sqlQuery = " SELECT" +" SUM(" + DatabaseSchema.Conversations.UNREAD_MSGS.name() + ") AS general_unread_msg_sum"
						+ " FROM " + DatabaseSchema.TABLE_CONVERSATION.name()
						+ where;
		//@formatter:on
		Cursor cursor = null;
		if (db != null) {
			try {
				cursor = db.rawQuery(sqlQuery, null);
				if (cursor != null) {
					cursor.moveToFirst();
					if (cursor.getCount() > 0) {
						ContentValues cv = new ContentValues();
						DatabaseUtils.cursorRowToContentValues(cursor, cv);
						// SUM over no matching rows still yields one row whose value is NULL. So
						// when there are no conversations, or none for memberId, this returns null
						// rather than 0. 0 is returned only when the database is missing or the
						// query fails.
						return cv.getAsInteger("general_unread_msg_sum");
					}
				}
			} catch (Exception e) {
				Logger.errorWithException(TAG, "getAllUnreadMessagesCount", e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				dbManager.closeDatabase();
			}
		}
		return 0;
	}

	/**
	 * @param memberId       current
	 * @param conversationId of current conversation
	 * @return message id of the newest incoming message of the conversation owned by specified member, or null
	 */
	@Nullable
	public ContentValues getLastIncomingMessage(long memberId, long conversationId) {
		ContentValues result = null;
		SQLiteDatabase db = dbManager.openDatabase();
		//@formatter:off
		String where = " WHERE " + DatabaseSchema.Messages.CONVERSATION_ID.name() + "=" + conversationId
						+ " AND " + DatabaseSchema.Messages.CURRENT_MEMBER_ID.name() + "=" + memberId
						+ " AND " + DatabaseSchema.Messages.IS_OUTGOING.name() + "=" + BaseDao.booleanToInt(false);
		// Only MESSAGE_ID is selected, and the newest incoming message is picked by CREATED_TIME.
		// Null is returned with no database or on error.
		String sqlQuery = "SELECT " + DatabaseSchema.Messages.MESSAGE_ID.name() + " FROM " + DatabaseSchema.TABLE_MSG.name()
						+ where
						+ " ORDER BY " + DatabaseSchema.Messages.CREATED_TIME.name() + " DESC" + " LIMIT 1";
		//@formatter:on
		if (db != null) {
			try {
				Cursor cursor = db.rawQuery(sqlQuery, null);
				result = cursorToContentValues(cursor);
			} catch (Exception e) {
				Logger.errorWithException(TAG, "getLastIncomingMessageIdFromConversation", e);
			} finally {
				dbManager.closeDatabase();
			}
		}
		return result;
	}

	/**
	 * get recent message from the selection
	 *
	 * @param conversationId id of the selected conversation
	 * @return content values containing the message data
	 */
	public ArrayList<ContentValues> getLatestMessage(long conversationId) {
		ArrayList<ContentValues> list = null;
		SQLiteDatabase db = dbManager.openDatabase();
		//@formatter:off
		String where = " WHERE " + DatabaseSchema.Messages.CONVERSATION_ID.name() + "=" + conversationId;
		// At most one row, the newest by CREATED_TIME; messages of every member are considered.
		String sqlQuery = "SELECT * FROM " + DatabaseSchema.TABLE_MSG.name()
						+ where
						+ " ORDER BY " + DatabaseSchema.Messages.CREATED_TIME.name() + " DESC" + " LIMIT 1";
		//@formatter:on
		if (db != null) {
			try {
				Cursor cursor = db.rawQuery(sqlQuery, null);
				list = cursorToContentValuesList(cursor);
			} catch (Exception ex) {
				Logger.errorWithException(TAG, "getMessage", ex);
			} finally {
				dbManager.closeDatabase();
			}
		}
		return list;
	}

	/**
	 * @param id primary key of target message
	 * @return Array list containing message data
	 */
	public ArrayList<ContentValues> getMessageById(Long id) {
		ArrayList<ContentValues> list = null;
		//@formatter:off
		SQLiteDatabase db = dbManager.openDatabase();
		// Matched by row _id, so at most one row comes back.
		String where = " WHERE " + DatabaseSchema.Messages._id.name() + "=" + id;
		String sqlQuery = "SELECT * FROM " + DatabaseSchema.TABLE_MSG.name()	+ where;
		//@formatter:on
		if (db != null) {
			try {
				Cursor cursor = db.rawQuery(sqlQuery, null);
				list = cursorToContentValuesList(cursor);
			} catch (Exception ex) {
				Logger.errorWithException(TAG, "getMessage", ex);
			} finally {
				dbManager.closeDatabase();
			}
		}
		return list;
	}

	/**
	 * @param messageId message id assigned to the message
	 * @return all stored messages having this message id
	 */
	public ArrayList<ContentValues> getMessagesByMessageId(Long messageId) {
		ArrayList<ContentValues> list = null;
		SQLiteDatabase db = dbManager.openDatabase();
		//@formatter:off
		String where = " WHERE " + DatabaseSchema.Messages.MESSAGE_ID.name() + "=" + messageId;
		String sqlQuery = "SELECT * FROM " + DatabaseSchema.TABLE_MSG.name()
						+ where;
		//@formatter:on
		if (db != null) {
			try {
				Cursor cursor = db.rawQuery(sqlQuery, null);
				list = cursorToContentValuesList(cursor);
			} catch (Exception e) {
				Logger.errorWithException(TAG, "getAllMessagesByConversationId", e);
			} finally {
				dbManager.closeDatabase();
			}
		}
		return list;
	}

	/**
	 * Retrieves all locally saved message drafts for specific conversation
	 *
	 * @param memberId
	 * @param conversationId
	 * @return message drafts that correspond to specified parameters as list
	 */
	public ArrayList<ContentValues> getDraftMessages(long memberId, long conversationId) {
		SQLiteDatabase db;
		ArrayList<ContentValues> messageList = null;
		db = dbManager.openDatabase();
		//@formatter:off
		String where = " WHERE " + DatabaseSchema.DraftMessages.CURRENT_MEMBER_ID.name() + "=" + memberId
						+ " AND " + DatabaseSchema.DraftMessages.CONVERSATION_ID.name() + "=" + conversationId;
		String sqlQuery = "SELECT * FROM " + DatabaseSchema.TABLE_DRAFT_MSG.name()
						+ where;
		//@formatter:on
		if (db != null) {
			try {
				Cursor cursor = db.rawQuery(sqlQuery, null);
				messageList = cursorToContentValuesList(cursor);
			} catch (Exception e) {
				Logger.errorWithException(TAG, "getAllMessagesByConversationId", e);
			} finally {
				dbManager.closeDatabase();
			}
		}
		return messageList;
	}

	/**
	 * Retrieves the first locally saved message draft for specific sender participant
	 *
	 * @param memberId      as current user
	 * @param participantId
	 * @return message draft that corresponds to specified parameters or null
	 */
	public ContentValues getDraftByParticipant(long memberId, long participantId) {
		SQLiteDatabase db;
		ContentValues result = null;
		db = dbManager.openDatabase();
		//@formatter:off
		String where = " WHERE " + DatabaseSchema.DraftMessages.CURRENT_MEMBER_ID.name() + "=" + memberId
						+ " AND " + DatabaseSchema.DraftMessages.SENDER_PARTICIPANT_ID.name() + "=" + participantId;
		String sqlQuery = "SELECT * FROM " + DatabaseSchema.TABLE_DRAFT_MSG.name()
						+ where;
		//@formatter:on
		if (db != null) {
			try {
				Cursor cursor = db.rawQuery(sqlQuery, null);
				// When several drafts match, the first row returned is used; no ORDER BY decides
				// which.
				if (cursor != null && cursor.getCount() > 0) {
					result = cursorToContentValuesList(cursor).get(0);
				} else if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
				Logger.errorWithException(TAG, "getMessageDraftByParticipantId", e);
			} finally {
				dbManager.closeDatabase();
			}
		}
		return result;
	}

	/**
	 * Retrieves receipt and read flags of a message owned by given member
	 *
	 * @param currentMemberId
	 * @param messageId
	 * @return flags of the message or null if not found
	 */
	@Nullable
	public ContentValues getMessageStatus(long currentMemberId, long messageId) {
		SQLiteDatabase db = dbManager.openDatabase();
		//@formatter:off
		String where = " WHERE " + DatabaseSchema.Messages.CURRENT_MEMBER_ID.name() + "=" + currentMemberId
						+ " AND " + DatabaseSchema.Messages.MESSAGE_ID.name() + "=" + messageId;
		String sqlQuery = "SELECT "
					+ DatabaseSchema.Messages.IS_RECIPIENTS_RECEIPT.name()
					+ ", " + DatabaseSchema.Messages.IS_RECIPIENTS_READ.name()
					+ " FROM " + DatabaseSchema.TABLE_MSG.name()
					+ where;
		//@formatter:on
		ContentValues result = null;
		if (db != null) {
			try {
				Cursor cursor = db.rawQuery(sqlQuery, null);
				// When several rows match, the first row returned is used; only the two flag
				// columns are read.
				if (cursor != null && cursor.getCount() > 0) {
					result = cursorToContentValuesList(cursor).get(0);
				} else if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
				Logger.errorWithException(TAG, "getMessageStatus", e);
			} finally {
				dbManager.closeDatabase();
			}
		}
		return result;
	}

	/**
	 * Fetches list of messages for provided conversationId and messageId
	 *
	 * @param conversationId
	 * @param messageIds     messageIds of the selected conversations
	 * @return matching messages ordered by row id
	 */
	public ArrayList<ContentValues> getMessagesByIds(long conversationId, ArrayList<Long> messageIds) {
		ArrayList<ContentValues> messageList = null;
		SQLiteDatabase db = dbManager.openDatabase();
		String where = " WHERE " + DatabaseSchema.Messages.CONVERSATION_ID.name() + "=" + conversationId + " AND ";
		StringBuilder messageClause = new StringBuilder(DatabaseSchema.Messages.MESSAGE_ID + " IN (");
		// Ids 3 and 8, for example, give "IN (3,8)". messageIds must not be null.
		for (int i = 0; i < messageIds.size(); i++) {
			messageClause.append(String.valueOf(messageIds.get(i)));
			if (i < messageIds.size() - 1) {
				messageClause.append(",");
			}
		}
		messageClause.append(")");
		String fromStatement = "SELECT * FROM " + DatabaseSchema.TABLE_MSG.name() + where + messageClause.toString() +
						" ORDER BY " + DatabaseSchema.Messages._id.name() + " DESC ";
		if (db != null) {
			try {
				// The inner descending order is replaced by this outer one, so rows come back by
				// _id ascending.
				String sqlQuery = "SELECT * FROM (" + fromStatement + ")  ORDER BY " + DatabaseSchema.Messages._id.name() + " ASC ";
				Cursor cursor = db.rawQuery(sqlQuery, null);
				messageList = cursorToContentValuesList(cursor);
			} catch (Exception ex) {
				Logger.errorWithException(TAG, "getMessagesByMessageId", ex);
			} finally {
				dbManager.closeDatabase();
			}
		}
		return messageList;
	}

	public ArrayList<ContentValues> getMessagesPage(long conversationId, Long oldestMessageId, int limit) {
		ArrayList<ContentValues> list = null;
		SQLiteDatabase db = dbManager.openDatabase();
		//@formatter:off
		String where = " WHERE " + DatabaseSchema.Messages.CONVERSATION_ID.name() + "=" + conversationId;
		// Paging is keyed on MESSAGE_ID while ordering uses CREATED_TIME, so pages follow each
		// other only while both grow together. Rows whose MESSAGE_ID is NULL never satisfy "<", so
		// they appear only when oldestMessageId is null.
		String and = (oldestMessageId != null) ? where + " AND " + DatabaseSchema.Messages.MESSAGE_ID.name() + "<" + oldestMessageId : where;
		// The inner query keeps the newest limit rows. With limit 20 and 50 eligible messages it
		// keeps the 20 newest, and the outer query below returns those 20 oldest first.
		String fromStatement = "SELECT * FROM " + DatabaseSchema.TABLE_MSG.name() + and + " ORDER BY "
						+ DatabaseSchema.Messages.CREATED_TIME.name() + " DESC  LIMIT "+limit;
		if (db != null) {
			try {
				String sqlQuery = "SELECT * FROM (" + fromStatement + ")  ORDER BY "+ DatabaseSchema.Messages.CREATED_TIME.name() + " ASC ";
				Cursor cursor = db.rawQuery(sqlQuery, null);
				list = cursorToContentValuesList(cursor);
			} catch (Exception ex) {
				Logger.errorWithException(TAG, "getMessagesPage", ex);
			} finally {
				dbManager.closeDatabase();
			}
		}
		//@formatter:on
		return list;
	}

	public ArrayList<ContentValues> getMessagesPageWithParticipants(long conversationId, Long oldestMessageId, int limit) {
		ArrayList<ContentValues> list = null;
		SQLiteDatabase db = dbManager.openDatabase();
		//@formatter:off
		String where = " WHERE M." + DatabaseSchema.Messages.CONVERSATION_ID.name() + "=" + conversationId;
		// Same paging rule as getMessagesPage. The columns are qualified with M because the
		// participant table also has a CONVERSATION_ID column.
		String and = (oldestMessageId != null) ? where + " AND M." + DatabaseSchema.Messages.MESSAGE_ID.name() + "<" + oldestMessageId : where;

		// Each message joins the contact of the same member whose MEMBER_ID (Secure sender) or
		// STANDARD_ID (Standard sender) equals SENDER_PARTICIPANT_ID. Any other sender type
		// compares against -1. The participant join also requires a Standard sender whose
		// participant row in the same conversation is marked external. The where text in and is
		// appended after these join conditions, and the inner query keeps the newest limit rows by
		// CREATED_TIME.
		SqlBuilder available = new SqlBuilder()
			.select()

			.appendQualifiedNames("M", new DatabaseSchema.Messages[]{
				DatabaseSchema.Messages._id,
				DatabaseSchema.Messages.CREATED_TIME,
				DatabaseSchema.Messages.CURRENT_MEMBER_ID,
				DatabaseSchema.Messages.CONVERSATION_ID,
				DatabaseSchema.Messages.SENDER_PARTICIPANT_ID,
				DatabaseSchema.Messages.SENDER_TYPE,
				DatabaseSchema.Messages.TYPE,
				DatabaseSchema.Messages.BODY,
				DatabaseSchema.Messages.SENT_TIME,
				DatabaseSchema.Messages.URGENT,
				DatabaseSchema.Messages.IS_OUTGOING,
				DatabaseSchema.Messages.PRESENCE,
				DatabaseSchema.Messages.CALL_ID,
				DatabaseSchema.Messages.CALL_TYPE,
				DatabaseSchema.Messages.CALL_TIME,
				DatabaseSchema.Messages.CALL_DURATION,
				DatabaseSchema.Messages.IS_RECIPIENTS_RECEIPT,
				DatabaseSchema.Messages.IS_RECIPIENTS_READ,
				DatabaseSchema.Messages.IS_DELETED,
				DatabaseSchema.Messages.MESSAGE_ID,
				DatabaseSchema.Messages.IS_FAILED,
				DatabaseSchema.Messages.TEMP_IMAGE_THUMB,
				DatabaseSchema.Messages.PATH_TO_ORIGINAL_FILE})
			.comma()

			.appendQualifiedNames("C", new DatabaseSchema.Contacts[]{
				DatabaseSchema.Contacts.DISPLAY_NAME,
				DatabaseSchema.Contacts.DISPLAY_NAME_ALTERNATIVE})
			.comma()

			.appendQualifiedNames("P", new DatabaseSchema.ConversationParticipants[]{
				DatabaseSchema.ConversationParticipants.EXTERNAL_STANDARD_DISPLAY_NAME,
				DatabaseSchema.ConversationParticipants.EXTERNAL_STANDARD_PHONE_NUMBER,
				DatabaseSchema.ConversationParticipants.IS_EXTERNAL_STANDARD})

			.from().appendColumnAs(DatabaseSchema.TABLE_MSG, "M")

			.leftJoin().appendColumnAs(DatabaseSchema.TABLE_CONTACTS, "C").on()
			.equalsQualified("M", DatabaseSchema.Messages.CURRENT_MEMBER_ID, "C", DatabaseSchema.Contacts.CURRENT_MEMBER_ID)
			.and().appendQualifiedName("M", DatabaseSchema.Messages.SENDER_PARTICIPANT_ID)
			.appendSql("="
				+ "CASE "
				+ " WHEN M." + DatabaseSchema.Messages.SENDER_TYPE.name() + "="+ ContactInfo.Visibility.Secure.ordinal()+" THEN C." +DatabaseSchema.Contacts.MEMBER_ID.name()
				+ " WHEN M." + DatabaseSchema.Messages.SENDER_TYPE.name() + "="+ ContactInfo.Visibility.Standard.ordinal()+" THEN C." +DatabaseSchema.Contacts.STANDARD_ID.name()
				+ " ELSE -1 "
				+ " END ")

			.leftJoin().appendColumnAs(DatabaseSchema.TABLE_PARTICIPANT, "P").on()
			.equalsQualifiedNumber("M", DatabaseSchema.Messages.SENDER_TYPE, ContactInfo.Visibility.Standard.ordinal())
			.and().equalsQualifiedNumber("P", DatabaseSchema.ConversationParticipants.IS_EXTERNAL_STANDARD, BaseDao.booleanToInt(true))
			.and().equalsQualified("M", DatabaseSchema.Messages.SENDER_PARTICIPANT_ID, "P", DatabaseSchema.ConversationParticipants.STANDARD_CONTACT_ID)
			.and().equalsQualified("M", DatabaseSchema.Messages.CONVERSATION_ID, "P", DatabaseSchema.ConversationParticipants.CONVERSATION_ID)
			.appendSql(and)

			.orderBy().appendQualifiedName("M", DatabaseSchema.Messages.CREATED_TIME)
			.desc()
			.limit(limit);


		// The outer query re-sorts the page oldest first, using the bare CREATED_TIME name that
		// the inner select took from M.
		SqlBuilder sql = new SqlBuilder()
			.select().allColumns().from()
			.appendSql("("+available.toString()+")")
			.orderBy().appendName(DatabaseSchema.Messages.CREATED_TIME).asc();
		//@formatter:on
		if (db != null) {
			try {
				list = cursorToContentValuesList(db.rawQuery(sql.toString(), null));
			} catch (Exception ex) {
				Logger.errorWithException(TAG, "getMessagesPage2", ex);
			} finally {
				dbManager.closeDatabase();
			}
		}
		return list;
	}


	/**
	 * Retrieves list of pending messages - outgoing messages without message id that are not marked as failed
	 *
	 * @param currentUserId
	 * @return pending messages or null if no DB found
	 */
	@Nullable
	public ArrayList<ContentValues> getPendingMessages(long currentUserId) {
		ArrayList<ContentValues> list = null;
		SQLiteDatabase db = dbManager.openDatabase();
		//@formatter:off
		String sqlQuery = "SELECT " + "*"
						+ " FROM " + DatabaseSchema.TABLE_MSG.name()
						+ " WHERE " + DatabaseSchema.Messages.CURRENT_MEMBER_ID.name() + "=" + currentUserId
						+ " AND " + DatabaseSchema.Messages.IS_OUTGOING.name() + "=" + BaseDao.booleanToInt(true)
						+ " AND " + DatabaseSchema.Messages.MESSAGE_ID.name() + " IS NULL "
						+ " AND " + DatabaseSchema.Messages.IS_FAILED.name() + "=" + BaseDao.booleanToInt(false)
						+ " ORDER BY " + DatabaseSchema.Messages._id.name() + " ASC ";
		//@formatter:on
		if (db != null) {
			// Pending rows are outgoing, still lack a server MESSAGE_ID and are not failed. They
			// come back in insertion order, by _id ascending.
			try {
				Cursor cursor = db.rawQuery(sqlQuery, null);
				list = cursorToContentValuesList(cursor);
			} catch (Exception e) {
				Logger.errorWithException(TAG, "getPendingMessages", e);
			} finally {
				dbManager.closeDatabase();
			}
		}
		return list;
	}

	/**
	 * Gets all stored quick messages, optionally limited by member id.
	 *
	 * @param memberId optional parameter. If specified, applies filter to the query
	 * @return quick messages that correspond to specified parameters as list
	 */
	@NonNull
	public ArrayList<ContentValues> getQuickMessages(@Nullable Long memberId) {
		// Starts as an empty list, so a missing database or a failed query still yields an empty
		// list. Most used messages come first.
		ArrayList<ContentValues> result = new ArrayList<>();
		SQLiteDatabase db = dbManager.openDatabase();
		//@formatter:off
		String where = (memberId != null) ? " WHERE " + DatabaseSchema.QuickMessages.MEMBER_ID.name() + "=" + memberId : "";
		String sqlQuery = "SELECT * FROM " + DatabaseSchema.TABLE_QUICK_MESSAGE.name()
						+ where
						+ " ORDER BY " + DatabaseSchema.QuickMessages.USED_TIMES.name() + " DESC";
		//@formatter:on
		if (db != null) {
			try {
				Cursor cursor = db.rawQuery(sqlQuery, null);
				result = cursorToContentValuesList(cursor);
			} catch (Exception e) {
				Logger.errorWithException(TAG, "getQuickMessagesList", e);
			} finally {
				dbManager.closeDatabase();
			}
		}
		return result;
	}

	public boolean incrementQuickMessageUsage(long messageId) {
		SQLiteDatabase db = dbManager.openDatabase();
		if (db != null) {
			try {
				db.beginTransaction();
				//@formatter:off
				String sql = "UPDATE " + DatabaseSchema.TABLE_QUICK_MESSAGE.name()
								+ " SET " + DatabaseSchema.QuickMessages.USED_TIMES.name() + "=" + DatabaseSchema.QuickMessages.USED_TIMES.name() + " + 1 "
								+ " WHERE " + DatabaseSchema.QuickMessages._id.name() + "=" + messageId;
				//@formatter:on
				db.execSQL(sql);
				// The increment is done by SQLite in one statement, with no read-modify-write
				// here. True is also returned when no row has this _id or no database is open.
				db.setTransactionSuccessful();
			} catch (Exception exception) {
				Logger.errorWithException(TAG, "incrementUsingQuickMessage", exception);
				return false;
			} finally {
				db.endTransaction();
				dbManager.closeDatabase();
			}
		}
		return true;
	}
}
