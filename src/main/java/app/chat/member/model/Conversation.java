/*
 * Extends the chat message model with conversation list data: subject, preview, enums resolved
 * from inherited integer codes, date and duration strings, and flags for muting, loading and an
 * attached Movie. The ContentValues constructor fills the parent fields and then resolves the
 * enums from them. The display strings are built lazily from a Context with DateTimeUtils and
 * cached in fields on first use. isMatching uses flags the caller supplies, together with the
 * inherited sender and member ids, to decide whether the message belongs in a given load.
 */
package app.chat.member.model;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Movie;

import androidx.annotation.Nullable;

import app.contacts.model2.CallType;
import app.contacts.model2.ChatMessage2;
import app.contacts.model2.MessageType;
import app.contacts.model2.PresenceChange;

import b.a.a.a.a.f.enums.ConversationType;

import com.dravenex.secureline.ui.view.dravenex.util.DateTimeUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Objects;

public class Conversation extends ChatMessage2 implements Serializable {
    private String subject;
    private String preview;
    private CallType folder;
    private MessageType conversationType;
    private PresenceChange deliveryStatus;
    private String shortName;
    /**
     * Marked transient, so after deserialization it is null and getCompactName rebuilds it, while
     * the other cached strings are serialized with the object.
     */
    private transient String compactName;
    private String longName;
    private String displayName;
    private String summary;
    private int sortIndex;
    private WeakReference<Movie> movie = null;
    private boolean loaded = false;
    private boolean muted = false;

    public void setMovie(WeakReference<Movie> movie) {
        this.movie = movie;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public void setConversationType(MessageType conversationType) {
        this.conversationType = conversationType;
    }

    public void setDeliveryStatus(PresenceChange deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    @Override
    public boolean equals(Object o) {
        // Matches any ChatMessage2, not only a Conversation. It returns true when the ids agree,
        // otherwise when both message ids are non-null and equal. Different ids with a null
        // message id on either side give false.
        if (o instanceof ChatMessage2) {
            ChatMessage2 chatMessage2 = (ChatMessage2) o;

            if (chatMessage2.getId() == this.getId()) return true;

            if (chatMessage2.getMessageId() != null && this.getMessageId() != null) {
                return chatMessage2.getMessageId().equals(this.getMessageId());
            }
        }
        return false;
    }

    private void resolveEnums() {
        // Each inherited code is used as an index into the enum's values(), so a code outside the
        // enum's range throws ArrayIndexOutOfBoundsException. Call type and presence are skipped
        // when null, leaving folder and deliveryStatus as they were.
        conversationType = MessageType.values()[getType()];
        if (getCallType() != null) {
            folder = CallType.values()[getCallType()];
        }
        if (getPresence() != null) {
            deliveryStatus = PresenceChange.values()[getPresence()];
        }
    }

    public Conversation() {
    }

    public CallType getFolder() {
        return folder;
    }

    public String getSubject() {
        return subject;
    }

    public String getPreview() {
        return preview;
    }

    /**
     * getShortName caches style 5 in shortName. getCompactName caches style 3 separately, so the
     * two do not affect each other.
     */
    public String getShortName(Context context) {
        // Once shortName is non-null, from an earlier call or from setShortName, later calls
        // return it without using the context.
        if (shortName == null) {
            shortName = DateTimeUtils.formatTime(context, getCreatedTime(), 5);
        }

        return shortName;
    }

    public WeakReference<Movie> getMovie() {
        return movie;
    }

    public String getDisplayName(Context context) {
        if (displayName == null) {
            displayName = DateTimeUtils.formatCallDuration(context, getCallDuration());
        }

        return displayName;
    }

    public String getSummary(Context context) {
        if (summary == null) {
            // Uses the call time rather than the created time, with style 4, the same style
            // getLongName applies to the created time.
            summary = DateTimeUtils.formatTime(context, getCallTime(), 4);
        }

        return summary;
    }

    public String getCompactName(Context context) {
        if (compactName == null) {
            compactName = DateTimeUtils.formatTime(context, getCreatedTime(), 3);
        }

        return compactName;
    }

    public String getLongName(Context context) {
        if (longName == null) {
            longName = DateTimeUtils.formatTime(context, getCreatedTime(), 4);
        }

        return longName;
    }

    public MessageType getConversationType() {
        return conversationType;
    }

    public PresenceChange getDeliveryStatus() {
        return deliveryStatus;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public boolean isMatching(boolean isBlockedUser, boolean isIgnored, boolean isFavourite, int loadMessagesType, @Nullable Long receiverMemberId, boolean hasMessageStatus) {
        // A missing message id, a failed message, an ignored user or a blocked user each reject
        // the message before the load-type checks run.
        boolean isValid = hasMessageId() && !isFailed() && !isIgnored && !isBlockedUser;

        if (isValid) {
            if (loadMessagesType == ConversationType.OneToOne.ordinal()) {
                // For one-to-one loads only messages sent by the current member pass.
                // Objects.equals also treats two null ids as equal.
                isValid = Objects.equals(getSenderParticipantId(), getCurrentMemberId());
            } else if (loadMessagesType == ConversationType.Group.ordinal()) {
                // only checked when the receiver is not the current member and there is no status
                if (!Objects.equals(receiverMemberId, getCurrentMemberId()) && !hasMessageStatus) {
                    isValid = Objects.equals(getSenderParticipantId(), getCurrentMemberId());
                }
            } else if (!Objects.equals(receiverMemberId, getCurrentMemberId())) {
                // For any other load type, a receiver other than the current member requires the
                // sender to be the current member. For example, receiver 5, current member 7 and
                // sender 7 passes, while sender 5 fails.
                isValid = Objects.equals(getSenderParticipantId(), getCurrentMemberId());
            }
        }

        return isValid;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setFolder(CallType folder) {
        this.folder = folder;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public Conversation(ContentValues values) {
        super(values);
        // The enums must be resolved after super(values) has filled the integer codes they are
        // read from.
        resolveEnums();
        this.sortIndex = 1;
        this.movie = null;
        this.loaded = false;
    }
}
