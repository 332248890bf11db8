/*
 * Flattens a Conversation and its first attached file into a serializable row: record id,
 * timestamp, title, subtitle, attachment type, two date labels and two name strings. The Context
 * constructor derives every field from the conversation and that attachment. The no-argument
 * constructor leaves all fields for the setters.
 */
package app.chat.member.model;

import android.content.Context;

import app.core.base.feature.data.manager.SyncManager;
import app.message.manager.MessageManager.AttachmentType;
import app.messages.response.AttachedFile;

import com.dravenex.enums.ContactsNameFormat;

import java.io.Serializable;

public class ConversationItem implements Serializable {
    private long recordId;
    private long timestamp;
    private String title;
    private String subtitle;
    private AttachmentType type;
    private String shortLabel;
    private String longLabel;
    private String firstLastName;
    private String lastFirstName;

    public ConversationItem() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getRecordId() {
        return recordId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public AttachmentType getType() {
        return type;
    }

    public String getShortLabel() {
        return shortLabel;
    }

    public String getLongLabel() {
        return longLabel;
    }

    public String getFirstLastName() {
        return firstLastName;
    }

    public String getLastFirstName() {
        return lastFirstName;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setType(AttachmentType type) {
        this.type = type;
    }

    public void setShortLabel(String shortLabel) {
        this.shortLabel = shortLabel;
    }

    public void setLongLabel(String longLabel) {
        this.longLabel = longLabel;
    }

    public void setFirstLastName(String firstLastName) {
        this.firstLastName = firstLastName;
    }

    public void setLastFirstName(String lastFirstName) {
        this.lastFirstName = lastFirstName;
    }

    public ConversationItem(Context context, Conversation conversation) {
        // Only the first attachment is read, so the conversation must carry at least one.
        AttachedFile attachedFile = conversation.getAttachments().get(0);
        recordId = attachedFile.getFileId();
        // timestamp takes the conversation id, not a time value read from the conversation.
        timestamp = conversation.getConversationId();

        // Outgoing items look up the sender's name in both orders from SyncManager. Incoming
        // items put the subject and preview in the name fields.
        if (conversation.isOutgoing()) {
            // SyncManager is read as a singleton, and the same sender id is looked up twice, once
            // for each ContactsNameFormat.
            firstLastName = SyncManager.getInstance().getDisplayName(conversation.getSenderParticipantId(),
                    ContactsNameFormat.FIRST_LAST);
            lastFirstName = SyncManager.getInstance().getDisplayName(conversation.getSenderParticipantId(),
                    ContactsNameFormat.LAST_FIRST);
        } else {
            firstLastName = conversation.getSubject();
            lastFirstName = conversation.getPreview();
        }

        title = attachedFile.getContentType();
        subtitle = attachedFile.getFileName();
        // The file type code is used as an index into AttachmentType.values(), so it must lie
        // within the enum's range.
        type = AttachmentType.values()[attachedFile.getFileType()];
        // These calls go through Conversation's lazy getters, so building an item also fills the
        // conversation's cached shortName and longName when they were still null. Both labels come
        // from the created time.
        shortLabel = conversation.getShortName(context);
        longLabel = conversation.getLongName(context);
    }
}
