/*
 * Drives a RecyclerView that shows one conversation's timeline: text messages, attachments, calls,
 * system notices and day-divider rows made up by the adapter itself, all kept in one list ordered
 * by creation time. Data arrives through the ContactListCallback methods: pages are appended or
 * prepended, and single items are routed through insertSorted or replaceMessage, with each list
 * change paired with the matching notify call. getItemViewType maps each entry to a view-type
 * constant, onCreateViewHolder inflates the layout for it, and onBindViewHolder hands off to one
 * bind method per row kind. The adapter is also the click, long-click and seek-bar listener for
 * the views it binds; views carry their data in tags, and user actions are forwarded to
 * MessageListener. Holders are recycled, so async image and GIF callbacks compare the holder's
 * stored messageId with boundId(message) before touching any view.
 */
package app.contacts.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.auth.policy.SecurePolicy;
import app.auth.policy.SecurePolicyStateFactory;
import app.cache.bitmap.FileInfo;
import app.chat.member.model.Conversation;
import app.contacts.model2.LogSection;
import app.contacts.model2.MessageType;
import app.contacts.model3.ContactInfo;
import app.message.manager.MessageManager.AttachmentType;
import app.log.Logger;
import app.messages.response.AttachedFile;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.shim.android.system.linkify.SecureLinkifyActionChooser;
import com.dravenex.secureline.ui.view.dravenex.component.PlayAudioWidget;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.component.gif.GifMovieView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.ScreenActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTMessageOptionsDialog;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.BitmapUtils;
import com.dravenex.secureline.ui.view.dravenex.util.DateTimeUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.secureline.ui.view.dravenex.util.cache.NativeCacheManager;
import com.dravenex.secureline.ui.view.dravenex.util.cache2.ImageLoader;
import com.dravenex.secureline.ui.view.dravenex.util.cache2.ImageOptions;
import com.dravenex.secureline.ui.view.dravenex.util.download.DownloadRequest;
import com.dravenex.secureline.ui.view.dravenex.util.download.FileDownloader;
import com.dravenex.secureline.ui.view.dravenex.util.download.LoadCallback;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The click, long-click and seek handlers below tell views apart by view id and read their data
 * from tags set while binding, so a tag change in a bind method must match what the handler casts
 * it to.
 */
public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ContactListCallback<Conversation>, View.OnLongClickListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Used as the log tag when closing the GIF byte stream fails.
     */
    private String logTag = MessageListAdapter.class.getSimpleName();

    /**
     * Adapter position equals list index, so every add or remove must be followed by a notify call
     * with the same index. Day dividers live in this list next to real messages.
     */
    private   ArrayList<Conversation> messages=new ArrayList<>();


    /**
     * The values below are what getItemViewType returns and what onCreateViewHolder and
     * onBindViewHolder switch on. Outgoing and incoming variants share a holder class but use
     * different layouts.
     */
    private static final int VIEW_TYPE_OUTGOING = 1;//每个消息单位项的样式集合

    private static final int VIEW_TYPE_OUTGOING_ATTACHMENT = 2;

    private static final int VIEW_TYPE_INCOMING = 3;

    private static final int VIEW_TYPE_INCOMING_ATTACHMENT = 4;

    /**
     * The two day-divider types differ only in layout; which one is used depends on secureMode
     * when the row is bound.
     */
    private static final int VIEW_TYPE_DAY = 5;//消息项内容展示为日期样式

    private static final int VIEW_TYPE_DAY_SECURE = 6;

    /**
     * Missed and rejected calls get VIEW_TYPE_CALL_MISSED and its red layout, and every other call
     * folder uses this type.
     */
    private static final int VIEW_TYPE_CALL = 7;// 普通通话记录样式

    private static final int VIEW_TYPE_CALL_MISSED = 8; //通话未接

    private static final int VIEW_TYPE_SYSTEM = 9;//系统消息项样式

    /**
     * Loaded once in the constructor and not refreshed later. Its isBiometricEnabled flag gates
     * the download span, audio and video downloads, and video playback.
     */
    final SecurePolicy policy;

    /**
     * Chooses the secure day-divider layout and shows the status icon on message rows. Change it
     * through updateSecureMode so rows already on screen are rebound.
     */
    private boolean secureMode;

    private MessageListener listener;

    /**
     * True from the constructor on. When false, the incoming bind hides the sender name.
     */
    private boolean showSenderName;

    /**
     * Read once from saved settings. FIRST_LAST shows the message subject as the sender name, and
     * any other format shows the preview.
     */
    private ContactsNameFormat nameFormat;

    /**
     * Timestamp given to every ImageOptions built here, both for decoded thumbnails and for the
     * placeholder.
     */
    private long imageKey;

    /**
     * Built only in setImageKey, so it stays null until that method is called and still-image rows
     * are bound with whatever it holds.
     */
    private ImageOptions placeholderRequest;

    /**
     * One span object shared by every highlighted file name. On click it reads the AttachedFile
     * from the clicked view's tag, which bindMessageContent sets on messageText for attachment
     * rows, and passes DOWNLOAD to the listener only when the policy allows it.
     */
    private ClickableSpan downloadSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            // Two separate log messages tell apart a missing tag and a tag of the wrong type.
            if (widget.getTag() != null) {
                if (widget.getTag() instanceof AttachedFile) {
                    AttachedFile file = (AttachedFile) widget.getTag();
                    if (policy.isBiometricEnabled()) {
                        listener.onMessageOptionSelected(file, CTMessageOptionsDialog.MessageOption.DOWNLOAD);
                    } else {
                        ScreenActivity.showMessage(CTAppExtension.getAppContext().
                                getString(R.string.notAllowedByPolicy), CTAppExtension.getAppContext());
                    }
                } else {
                    Logger.logDebug("CTMessagesListAdapter", LogSection.Message, "not contains tag as AttachedFile");
                }
            } else {
                Logger.logDebug("CTMessagesListAdapter", LogSection.Message, "not contains tag");
            }
        }
    };

    /**
     * Callbacks for user actions in the message list
     */
    public interface MessageListener {

        /**
         * Declared on the interface, but the shown adapter code never calls it.
         */
        void onLoadMoreRequested();

        /**
         * Called for both the audio and the video download buttons, but only after the policy
         * check passes.
         */
        void onDownloadRequested(Conversation message);

        void onPlayVideoRequested(Conversation message);

        /**
         * Receives the message whose first attachment has the tapped file id. It may be null when
         * no listed message matches.
         */
        void onMediaClicked(Conversation message);

        /**
         * The widget passed is the grandparent of the tapped play or pause button, and its tag
         * holds the file.
         */
        void onAudioPlayRequested(PlayAudioWidget widget, AttachedFile file);

        /**
         * Sent once, when the user lets go of the seek bar, with the bar's final progress.
         */
        void onAudioSeekRequested(AttachedFile file, int progress);

        void onAudioStateChanged(PlayAudioWidget widget, AttachedFile file);

        /**
         * Always receives the last index, and only after insertSorted has put the new item at the
         * end.
         */
        void onScrollRequested(int position);

        void onLinkSelected(String link, String description);

        @TargetApi(Build.VERSION_CODES.Q)
        void onFileSaveRequested(FileInfo fileInfo, String defaultName);

        /**
         * Fired by every handled long press and also by a plain tap on a file icon.
         */
        void onMessageLongPressed(Conversation message);

        /**
         * Only the shared download span calls this, and only with DOWNLOAD.
         */
        void onMessageOptionSelected(AttachedFile file, CTMessageOptionsDialog.MessageOption messageOption);
    }

    /**
     * The context is used only to read the saved name format; no reference to it is kept.
     */
    public MessageListAdapter(Context context, MessageListener listener) {
        this.listener = listener;
        showSenderName = true;
        nameFormat = ContactsNameFormat.loadSaved(context);
        policy = SecurePolicyStateFactory.getInstance().loadPolicy();
    }

    /**
     * Linear scan that checks only the first attachment of each message and returns the earliest
     * match in list order. Messages with a null or empty attachment list are skipped.
     */
    private Conversation findMessageByAttachmentId(long fileId) {
        for (Conversation message : messages) {
            if (message.getAttachments() != null && !message.getAttachments().isEmpty()) {
                AttachedFile attachment = message.getAttachments().get(0);
                if (attachment.getFileId() == fileId) {
                    return message;
                }
            }
        }
        return null;
    }

    /**
     * Builds a synthetic DAY_DIVIDER entry that copies the created time of the message it
     * introduces, so bindDayViewHolder shows that message's day. It is inserted before whatever
     * currently sits at position.
     */
    private void insertDayDivider(Conversation message, int position) {
        Conversation day = new Conversation();
        day.setConversationType(MessageType.DAY_DIVIDER);
        day.setLongName(message.getLongName(CTAppExtension.getAppContext()));
        day.setCreatedTime(message.getCreatedTime());
        messages.add(position, day);
        notifyItemInserted(position);
    }

    /**
     * The conversation id goes in the first argument for secure contacts and in the second for
     * standard ones. Muted standard contacts get a toast instead of a screen.
     */
    private void openContact(Conversation m, Context context, boolean isSecure) {
        if (isSecure) {
            AppUtils.startConversationActivity(context, m.getId(), -1, false); //Open secure conversation
        } else {
            if (!m.isMuted()) {
                AppUtils.startConversationActivity(context, -1, m.getId(), false); //Open standard conversation
            } else {
                Toast.makeText(context, R.string.conversationForeignStandardContactAction, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Places value after the last entry whose created time is not later than its own, so equal
     * times keep arrival order. Example: times [divider, 10, 20, 30] and a new 25: index 3 (30) is
     * later, index 2 (20) is not, so 25 goes in at index 3. Synchronized with replaceMessage
     * because both read and change the list in several steps.
     */
    private synchronized void insertSorted(Conversation value) {
        boolean inserted = false;
        boolean scroll = false;

        // An empty list, or one ending in a divider, skips the search and just appends in the else
        // branch.
        if (!messages.isEmpty() && !messages.get(messages.size() - 1).getConversationType().equals(MessageType.DAY_DIVIDER)) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                Conversation message = messages.get(i);
                if (value.getCreatedTime() >= message.getCreatedTime()) {
                    // Appending at the end may need a divider first; it goes at the end too.
                    if (i == messages.size() - 1) {
                        addDayDividerIfNeeded(value);
                        // If a divider was just appended, the last index now points at it, so the
                        // new value goes right after the divider rather than in front of it. If no
                        // divider was added, i is unchanged.
                        i = messages.size() - 1;
                    }
                    messages.add(i + 1, value);
                    notifyItemInserted(i + 1);
                    inserted = true;
                    // Scrolling is requested only when the value became the last row; inserts into
                    // history leave the scroll position alone.
                    scroll = (i + 1) == (messages.size() - 1);
                    break;
                }
            }

            // Older than every entry: it goes right after a leading divider if there is one, or
            // else at the very front. No new divider is made for it.
            if (!inserted) {
                if (messages.get(0).getConversationType().equals(MessageType.DAY_DIVIDER)) {
                    messages.add(1, value);
                    notifyItemInserted(1);
                } else {
                    messages.add(0, value);
                    notifyItemInserted(0);
                }
            }
        } else {
            // The divider check happens before the append, so the divider lands just above the new
            // value.
            addDayDividerIfNeeded(value);
            messages.add(value);
            notifyItemInserted(messages.size() - 1);
            scroll = true;
        }

        if (scroll) {
            listener.onScrollRequested(messages.size() - 1);
        }
    }

    /**
     * The isHugeText flag receives the message's urgent flag and switches both the bubble
     * background and the status icon.
     */
    private void applyIncomingStyle(IncomingViewHolder viewHolder, boolean isHugeText) {
        viewHolder.container.setBackgroundResource(isHugeText ? R.drawable.msg_incoming_urgent_background : R.drawable.msg_incoming_background);
        viewHolder.statusIcon.setImageResource(isHugeText ? R.drawable.urgent : R.drawable.lock_icon_gray);
    }

    /**
     * Clearing the auto-link mask first removes the view's built-in linking, so only the three
     * patterns below make links. Each match is linked with the custom scheme prefix given, not a
     * standard one. Bind methods clear the text's long-click listener before calling this, so only
     * text rows that pass through here get it back.
     */
    private void enableLinkify(SecureTextView view) {
        view.setAutoLinkMask(0);
        Linkify.addLinks(view, Patterns.EMAIL_ADDRESS, "myemail_gen2:");
        Linkify.addLinks(view, Patterns.WEB_URL, "myweburl_gen2:");
        view.setOnLongClickListener(this);
        Linkify.addLinks(view, SecureLinkifyActionChooser.phoneNumberPattern, "myphone_gen2:");

    }

    /**
     * Same urgent switch as applyIncomingStyle, for the outgoing holder's own views.
     */
    private void applyOutgoingStyle(OutgoingViewHolder viewHolder, boolean isHugeText) {
        viewHolder.container.setBackgroundResource(isHugeText ? R.drawable.msg_outgoing_urgent_background : R.drawable.msg_outgoing_background);
        viewHolder.statusIcon.setImageResource(isHugeText ? R.drawable.urgent : R.drawable.lock_icon_gray);
    }

    /**
     * Keeps an updated message at its index while it still sits between its neighbours in time,
     * and otherwise moves it. Example: neighbours at 10 and 30 and a new time of 20 give an
     * in-place change; a new time of 40 removes it and re-inserts it after 30. indexOf relies on
     * Conversation.equals. A message not found, or an empty list, goes straight to insertSorted.
     */
    private synchronized void replaceMessage(Conversation message) {
        if (!messages.isEmpty()) {
            int index = messages.indexOf(message);

            if (index != -1) {
                boolean insert = false;

                if (index + 1 < messages.size()) {
                    // The next entry must be strictly later; an equal time counts as out of order
                    // and causes a move.
                    insert = messages.get(index + 1).getCreatedTime() > message.getCreatedTime();
                } else {
                    insert = true;
                }

                // A divider as the previous neighbour is not compared, since its time belongs to
                // the day's first message.
                if (insert && index - 1 >= 0 && !messages.get(index - 1).getConversationType().equals(MessageType.DAY_DIVIDER)) {
                    insert = messages.get(index - 1).getCreatedTime() < message.getCreatedTime();
                }

                if (insert) {
                    // Removing and adding at the same index swaps in the new object, so the list
                    // holds the updated instance and one change notification is enough.
                    messages.remove(index);
                    messages.add(index, message);
                    notifyItemChanged(index);
                } else {
                    messages.remove(index);
                    notifyItemRemoved(index);
                    insertSorted(message);
                }
            } else {
                insertSorted(message);
            }
        } else {
            insertSorted(message);
        }
    }

    /**
     * Run after onItemsAdded has prepended an older page; leastMessage is the entry that was first
     * before the prepend. It rebuilds dividers and merges calls from just past that old head down
     * to index 2, covering the new page and its seam with the old content. Entries further down
     * are not checked again.
     */
    private void refreshDividers(@Nullable Conversation leastMessage) {
        // With no previous head the whole list is new, so the walk starts from the last index.
        int startIndex = leastMessage == null ? messages.size() - 1 : messages.indexOf(leastMessage);

        // The old head divider is dropped because the new page ends before it and a fresh divider
        // belongs above the new head. The ordinal test is equivalent to comparing the enum
        // constants.
        if (leastMessage != null && leastMessage.getConversationType().ordinal() == MessageType.DAY_DIVIDER.ordinal()) {
            messages.remove(leastMessage);
            notifyItemRemoved(startIndex);
        }

        // The new head always gets a leading divider. This shifts every index by one, which is why
        // the loop starts at startIndex + 1: that is the old head's position, or the last index
        // when the list was empty.
        insertDayDivider(messages.get(0), 0);

        // Stops at i = 2 so the new leading divider at index 0 and the first message at 1 are
        // never compared.
        for (int i = startIndex + 1; i > 1; i--) {
            Conversation message = messages.get(i);
            Conversation previousMessage = messages.get(i - 1);

            boolean canConcat = message.getConversationType().ordinal() != MessageType.DAY_DIVIDER.ordinal() &&
                    previousMessage.getConversationType().ordinal() != MessageType.DAY_DIVIDER.ordinal();

            // Inserting a divider at i pushes message to i + 1. The next pass, i - 1, then
            // compares previousMessage with its own predecessor, so no pair is skipped.
            if (canConcat && !DateTimeUtils.isSameDay(message.getCreatedTime(), previousMessage.getCreatedTime())) {
                insertDayDivider(message, i);
            }

            // A divider was not inserted in this case, because a same-day check is part of the
            // merge test.
            canConcat = message.getConversationType().ordinal() == MessageType.CALL.ordinal() && previousMessage.getConversationType().ordinal() == MessageType.CALL.ordinal()
                    && DateTimeUtils.isSameDay(message.getCreatedTime(), previousMessage.getCreatedTime());

            if (canConcat && message.getFolder() == previousMessage.getFolder()) {
                // The later call absorbs the earlier one, and sortIndex goes up by one per merge.
                // After the earlier entry is removed, the merged call sits at i - 1, so the next
                // pass can absorb a further same-day call of the same folder. Example: three in a
                // row raise it by two.
                message.setSortIndex(message.getSortIndex() + 1); //Increase calls count
                notifyItemChanged(i);

                messages.remove(i - 1); //Remove concatenated item
                notifyItemRemoved(i - 1);
            }
        }
    }

    /**
     * Wraps a decoded thumbnail for ImageLoader. It is cacheable, not animated, and stamped with
     * imageKey.
     */
    private ImageOptions buildImageRequest(Bitmap bitmap) {
        return ImageOptions.newBuilder()
                .setTimestamp(imageKey)
                .setBitmap(bitmap)
                .setAnimated(false)
                .setCacheable(true)
                .build();
    }

    /**
     * Appends a divider dated with value's time when the last entry is a message from another day.
     * Nothing is added when the last entry is already a divider, and an empty list always gets one
     * first.
     */
    private void addDayDividerIfNeeded(Conversation value) {
        if (!messages.isEmpty()) {
            Conversation message = messages.get(messages.size() - 1);
            if (!message.getConversationType().equals(MessageType.DAY_DIVIDER) && !DateTimeUtils.isSameDay(message.getCreatedTime(), value.getCreatedTime())) {
                insertDayDivider(value, messages.size());
            }
        } else {
            insertDayDivider(value, 0);
        }
    }

    /**
     * Incoming, missed, rejected and incoming video calls show the incoming arrow, and every other
     * folder shows the outgoing arrow.
     */
    private void bindCallViewHolder(RecyclerView.ViewHolder holder, Conversation message) {
        CallViewHolder callHolder = (CallViewHolder) holder;
        Context context = callHolder.descriptionText.getContext();

        switch (message.getFolder()) {
            case MISSED_CALL:
            case REJECTED_CALL:
            case INCOMING_CALL:
            case VIDEO_CALL_INCOMING:
                callHolder.typeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.incoming_diagonal_arrow));
                break;
            default:
                callHolder.typeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.outgoing_diagonal_arrow));
                break;
        }

        callHolder.descriptionText.setText(message.getFolder().getLabel(context));
        // Reset to visible first because a recycled holder may still have it hidden from an
        // earlier row.
        callHolder.durationText.setVisibility(View.VISIBLE);
        // A merged row (sortIndex above 1) shows the count in brackets. A single call with a
        // positive duration shows getDisplayName in brackets, and a zero-length one hides the
        // field.
        if (message.getSortIndex() > 1) {
            callHolder.durationText.setText(context.getString(R.string.bracketsWithNumber, message.getSortIndex()));
        } else {
            if (message.getCallDuration() > 0) {
                callHolder.durationText.setText(context.getString(R.string.bracketsWithNumber, message.getDisplayName(context)));
            } else {
                callHolder.durationText.setVisibility(View.GONE);
            }
        }
        callHolder.timeText.setText(message.getSummary(context));
    }

    private void bindDayViewHolder(RecyclerView.ViewHolder holder, Conversation message) {
        DayViewHolder dayHolder = (DayViewHolder) holder;
        // The divider's created time was copied from the message it introduces, so this prints
        // that message's day.
        dayHolder.timeText.setText(DateTimeUtils.formatTime(dayHolder.timeText.getContext(), message.getCreatedTime(), 5));
    }

    private void bindIncomingViewHolder(RecyclerView.ViewHolder holder, Conversation message) {
        IncomingViewHolder viewHolder = (IncomingViewHolder) holder;
        applyIncomingStyle(viewHolder, message.isUrgent());
        viewHolder.messageId = message.getMessageId();
        Context context = viewHolder.timeText.getContext();

        // Content is bound first; the next line then clears the text's long-click listener so that
        // only linkified text rows keep it.
        bindMessageContent(message, viewHolder, context);
        viewHolder.messageText.setOnLongClickListener(null);

        if (!message.getConversationType().equals(MessageType.FILE) && !message.getConversationType().equals(MessageType.MMS)) {
            enableLinkify(viewHolder.messageText);
        }

        viewHolder.timeText.setText(message.getLongName(context));

        // Secure senders pass their id in the first avatar slot and others in the second, the same
        // split openContact uses.
        if (message.getSenderType() == ContactInfo.Visibility.Secure.ordinal()) {
            AvatarManager.getInstance().showContactAvatar(viewHolder.avatar, message.getId(), -1, false, ImageSize.CONTACT_ITEM);
        } else {
            AvatarManager.getInstance().showContactAvatar(viewHolder.avatar, -1, message.getId(), false, ImageSize.CONTACT_ITEM);
        }

        if (showSenderName) {
            if (nameFormat.equals(ContactsNameFormat.FIRST_LAST)) {
                viewHolder.nameText.setText(message.getSubject());
            } else {
                viewHolder.nameText.setText(message.getPreview()); //last - first
            }
        } else {
            viewHolder.nameText.setVisibility(View.GONE);
        }

        // The container tag is what onLongClick reads directly for messageContainer and through
        // the parent for child views. The avatar tag feeds onClick's openContact path.
        viewHolder.container.setTag(message);
        viewHolder.container.setOnLongClickListener(this);
        viewHolder.avatar.setTag(message);

        viewHolder.avatar.setOnClickListener(this);

        // The status icon appears only in secure mode, and both holder kinds apply the same rule.
        if (secureMode) {
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.statusIcon.setVisibility(View.GONE);
        }
    }

    /** The id a holder is bound under: the server id, or -1 while an outgoing message has none yet. */
    private static long boundId(Conversation message) {
        return message.hasMessageId() ? message.getMessageId() : -1;
    }

    /**
     * Shares content binding with the incoming path, then works out the delivery status from the
     * message flags.
     */
    private void bindOutgoingViewHolder(RecyclerView.ViewHolder holder, Conversation message) {
        OutgoingViewHolder viewHolder = (OutgoingViewHolder) holder;
        applyOutgoingStyle(viewHolder, message.isUrgent());
        viewHolder.messageId = boundId(message);
        Context context = viewHolder.timeText.getContext();

        bindMessageContent(message, viewHolder, context);
        viewHolder.messageText.setOnLongClickListener(null);

        if (!message.getConversationType().equals(MessageType.FILE) && !message.getConversationType().equals(MessageType.MMS)) {
            enableLinkify(viewHolder.messageText);
        }

        // Both views are reset to visible because a recycled holder may have hidden them.
        viewHolder.deliveryIcon.setVisibility(View.VISIBLE);
        viewHolder.timeText.setVisibility(View.VISIBLE);

        // A message with no server id yet, or one that failed, hides the delivery icon and time
        // and shows only the status text: failed or sending.
        if (!message.hasMessageId() || message.isFailed()) {
            viewHolder.deliveryIcon.setVisibility(View.INVISIBLE);
            viewHolder.timeText.setVisibility(View.INVISIBLE);

            if (message.isFailed()) {
                viewHolder.deliveryText.setText(R.string.deliveryStatusFailed);
            } else {
                viewHolder.deliveryText.setText(R.string.deliveryStatusSending);
            }
        } else {
            viewHolder.deliveryIcon.setImageResource(R.drawable.chat_msg_status_sent);
            viewHolder.timeText.setText(message.getLongName(context));
            viewHolder.deliveryText.setText(R.string.deliveryStatusSent);
        }

        // Later checks override earlier ones, so the order fixes the priority: deleted beats read,
        // and read beats delivered. Example: receipt and read both set end on the read icon and
        // text. Failed messages skip all three.
        if (!message.isFailed()) {
            if (message.isRecipientsReceipt()) {
                viewHolder.deliveryIcon.setImageResource(R.drawable.chat_msg_status_delivered);
                viewHolder.deliveryText.setText(R.string.deliveryDeliveryDelivered);
            }
            if (message.isRecipientsRead()) {
                viewHolder.deliveryIcon.setImageResource(R.drawable.chat_msg_status_read);
                viewHolder.deliveryText.setText(R.string.deliveryStatusRead);
            }
            if (message.isDeleted()) {
                viewHolder.deliveryIcon.setImageResource(R.drawable.ct_cancel);
                viewHolder.deliveryText.setText(R.string.deliveryStatusDeleted);
            }
        }

        if (secureMode) {
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.statusIcon.setVisibility(View.GONE);
        }

        viewHolder.container.setTag(message);
        viewHolder.container.setOnLongClickListener(this);
    }

    /**
     * System rows always use the same grey profile icon; the body carries the notice text.
     */
    private void bindSystemViewHolder(RecyclerView.ViewHolder holder, Conversation message) {
        SystemViewHolder viewHolder = (SystemViewHolder) holder;
        Context context = viewHolder.presenceText.getContext();

        viewHolder.presenceText.setText(message.getBody());
        viewHolder.avatar.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.profile_settings_icon_gray));
        viewHolder.timeText.setText(message.getLongName(context));
    }

    /**
     * Shared by incoming and outgoing holders. Text rows, and FILE/MMS rows with no attachments,
     * show the body. Otherwise only the first attachment is shown, as an image, GIF, video preview
     * or file icon, with a caption chosen by type and urgency.
     */
    private void bindMessageContent(Conversation message, MessageViewHolder viewHolder, Context context) {

        viewHolder.messageText.setVisibility(View.VISIBLE);

        // Attachment rows reuse recycled holders, so every attachment view, tag and listener is
        // cleared before the branch below turns on what this message needs.
        if (message.getConversationType() == MessageType.FILE || message.getConversationType() == MessageType.MMS) {
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.gifView.setVisibility(View.GONE);
            viewHolder.imageContainer.setVisibility(View.GONE);
            viewHolder.photoView.setVisibility(View.GONE);
            viewHolder.fileIcon.setVisibility(View.GONE);
            viewHolder.playVideoButton.setVisibility(View.GONE);
            viewHolder.downloadVideoButton.setVisibility(View.GONE);

            viewHolder.audioWidget.setVisibility(View.GONE);
            viewHolder.imageContainer.setTag(null);
            viewHolder.imageContainer.setOnClickListener(null);
            viewHolder.imageContainer.setOnLongClickListener(null);
        }

        // The attachment list is read only for FILE and MMS, because the first test short-circuits
        // for other types.
        if ((message.getConversationType() != MessageType.FILE && message.getConversationType() != MessageType.MMS) || message.getAttachments().isEmpty()) {

            CharSequence messageText = new SpannableString(message.getBody());

            if (message.isUrgent()) {
                messageText = addUrgentHeader(context, (SpannableString) messageText);
            }

            viewHolder.messageText.setText(messageText, TextView.BufferType.SPANNABLE);

            // The temporary thumbnail is decoded off the bound path. The holder is held weakly,
            // and the result is shown only if the holder is still bound to this message and
            // decoding produced a bitmap.
            if (message.getTempImageThumb() != null) {
                WeakReference<MessageViewHolder> weakHolder = new WeakReference<>(viewHolder);

                NativeCacheManager.getInstance().decodeAsync(message.getTempImageThumb(), bitmap -> {
                    MessageViewHolder holder = weakHolder.get();

                    if (holder != null && boundId(message) == holder.messageId && bitmap != null) {
                        holder.imageContainer.setVisibility(View.VISIBLE);
                        holder.photoView.setVisibility(View.VISIBLE);
                        holder.photoView.setImageBitmap(bitmap);
                        // The progress bar stays visible over the thumbnail unless the message has
                        // failed.
                        if (message.isFailed()) {

                            holder.progressBar.setVisibility(View.GONE);
                        } else {
                            holder.progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } else {
            AttachedFile file = message.getAttachments().get(0);
            viewHolder.fileIcon.setVisibility(View.GONE);
            viewHolder.playVideoButton.setVisibility(View.GONE);
            viewHolder.downloadVideoButton.setVisibility(View.GONE);

            if (file.getFileType() == AttachmentType.Image.ordinal()) {
                viewHolder.imageContainer.setVisibility(View.VISIBLE);

                // The decoded Movie is kept on the message through a WeakReference, so it can be
                // collected at any time. Rebinding then shows the progress bar and loads the bytes
                // again.
                if (BitmapUtils.isGifPath(file.getContentType())) {
                    viewHolder.photoView.setVisibility(View.GONE);
                    viewHolder.gifView.setVisibility(View.VISIBLE);
                    // Clears any animation a recycled holder still shows from an earlier row
                    // before this one's movie is known.
                    viewHolder.gifView.setMovie(null);

                    Movie movie = message.getMovie() != null ? message.getMovie().get() : null;

                    if (movie != null) {
                        if (boundId(message) == viewHolder.messageId) {
                            viewHolder.progressBar.setVisibility(View.GONE);
                            viewHolder.gifView.setMovie(movie);
                            viewHolder.gifView.setPaused(false);
                        }
                    } else {
                        viewHolder.progressBar.setVisibility(View.VISIBLE);

                        // The loaded flag marks a fetch in progress so repeated binds do not start
                        // duplicate downloads. Both callbacks clear it, so a later bind can try
                        // again after an error.
                        if (!message.isLoaded()) {
                            message.setLoaded(true);
                            WeakReference<MessageViewHolder> weakHolder = new WeakReference<>(viewHolder);

                            DownloadRequest request = DownloadRequest.newBuilder()
                                    .setConversationId(message.getConversationId())
                                    .setFileId(file.getFileId())
                                    .setFileName(file.getFileName())
                                    .setFileType(AttachmentType.Image)
                                    .build();

                            FileDownloader.getInstance().loadFileBytes(viewHolder.photoView.getContext(), request, new LoadCallback() {
                                @Override
                                public void onLoaded(ByteArrayOutputStream bufferStream) {
                                    InputStream gifStream = new ByteArrayInputStream(bufferStream.toByteArray());
                                    Movie movie = Movie.decodeStream(gifStream);
                                    message.setMovie(new WeakReference<>(movie));
                                    message.setLoaded(false);

                                    try {
                                        gifStream.close();
                                    } catch (IOException e) {
                                        Logger.errorWithException(logTag, "onFileReceived callback", e);
                                    }

                                    MessageViewHolder holder = weakHolder.get();

                                    // The holder may have been recycled for another row while the
                                    // bytes were loading, so the id check keeps this GIF off the
                                    // wrong message.
                                    if (holder != null && boundId(message) == holder.messageId) {
                                        holder.progressBar.setVisibility(View.GONE);
                                        holder.gifView.setMovie(movie);
                                        holder.gifView.setPaused(false);
                                    }
                                }

                                @Override
                                public void onError(@Nullable String fileId) {
                                    message.setLoaded(false);
                                    MessageViewHolder holder = weakHolder.get();

                                    if (holder != null && boundId(message) == holder.messageId) {
                                        // On error the spinner is made invisible rather than gone,
                                        // so the row keeps its size.
                                        holder.progressBar.setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    viewHolder.photoView.setVisibility(View.VISIBLE);
                    viewHolder.gifView.setVisibility(View.GONE);
                    viewHolder.progressBar.setVisibility(View.GONE);

                    //Common image
                    if (message.getTempImageThumb() != null && message.isOutgoing()) {
                        WeakReference<MessageViewHolder> weakHolder = new WeakReference<>(viewHolder);

                        NativeCacheManager.getInstance().decodeAsync(message.getTempImageThumb(), bitmap -> {
                            MessageViewHolder holder = weakHolder.get();

                            if (holder != null && boundId(message) == holder.messageId) {
                                if (bitmap != null) {
                                    ImageLoader.getInstance().display(holder.photoView, file.getFileId(), buildImageRequest(bitmap));
                                } else {
                                    ImageLoader.getInstance().display(holder.photoView, file.getFileId(), placeholderRequest);
                                }
                            }
                        });
                    } else {
                        ImageLoader.getInstance().display(viewHolder.photoView, file.getFileId(), placeholderRequest);
                    }
                }

                //Processing of image container clicks
                viewHolder.imageContainer.setTag(file.getFileId());
                viewHolder.imageContainer.setOnClickListener(this);
                viewHolder.imageContainer.setOnLongClickListener(this);

            } else {

                // Non-image attachments may still have a temporary thumbnail, shown in the photo
                // view only if the holder is still bound when decoding ends.
                if (message.getTempImageThumb() != null) {
                    WeakReference<MessageViewHolder> weakHolder = new WeakReference<>(viewHolder);

                    NativeCacheManager.getInstance().decodeAsync(message.getTempImageThumb(), bitmap -> {
                        MessageViewHolder holder = weakHolder.get();

                        if (holder != null && boundId(message) == holder.messageId && bitmap != null) {
                            holder.imageContainer.setVisibility(View.VISIBLE);
                            holder.photoView.setVisibility(View.VISIBLE);
                            holder.photoView.setImageBitmap(bitmap);
                        }
                    });
                }
                viewHolder.fileIcon.setVisibility(View.VISIBLE);

                if (file.isImage()) {
                    viewHolder.fileIcon.setVisibility(View.VISIBLE);
                    viewHolder.fileIcon.setOnLongClickListener(this);
                    viewHolder.fileIcon.setTag(message);

                    viewHolder.fileIcon.setImageResource(R.drawable.ic_audio_light);
                    viewHolder.imageContainer.setVisibility(View.GONE);
                    viewHolder.progressBar.setVisibility(View.GONE);
                }

                // A video shows a fixed preview image with both buttons hidden. The download
                // button still gets its listeners and the message as its tag.
                if (file.isVideo()) {
                    viewHolder.fileIcon.setVisibility(View.GONE);
                    viewHolder.imageContainer.setVisibility(View.VISIBLE);
                    //Show video preview
                    viewHolder.imageContainer.setOnLongClickListener(this);
                    viewHolder.imageContainer.setTag(message);
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.photoView.setVisibility(View.VISIBLE);
                    viewHolder.photoView.setImageResource(R.drawable.ic_camera_roll_grey_24dp);
                    viewHolder.downloadVideoButton.setVisibility(View.GONE);
                    viewHolder.playVideoButton.setVisibility(View.GONE);

                    viewHolder.downloadVideoButton.setOnClickListener(this);
                    viewHolder.downloadVideoButton.setOnLongClickListener(this);
                    viewHolder.downloadVideoButton.setTag(message);
                }
            }

            // A visible file icon gets the attachment's large icon; this replaces any icon set
            // above. The drawable is cast to BitmapDrawable, so that resource must be a bitmap. A
            // hidden icon has its bitmap and listeners cleared.
            if (viewHolder.fileIcon.getVisibility() == View.VISIBLE) {
                BitmapDrawable attachmentDrawable = (BitmapDrawable) ContextCompat.getDrawable(context, file.getLargeIconRes());
                Bitmap bitmap = attachmentDrawable.getBitmap();
                viewHolder.fileIcon.setImageBitmap(bitmap);

                viewHolder.fileIcon.setOnClickListener(this);
                viewHolder.fileIcon.setOnLongClickListener(this);

            } else {
                viewHolder.fileIcon.setImageBitmap(null);
                viewHolder.fileIcon.setOnClickListener(null);
                viewHolder.fileIcon.setOnLongClickListener(null);
            }

            // The download span reads the file from this tag when tapped.
            viewHolder.messageText.setTag(file);

            // Captions: an MMS image shows the body, or hides the text when the body is empty; a
            // FILE image shows only the urgent header or nothing; anything else shows the body.
            // Urgent messages always get the header.
            if (message.getConversationType() == MessageType.MMS && file.getFileType() == AttachmentType.Image.ordinal()) {
                if (message.isUrgent()) {
                    viewHolder.messageText.setText(toUrgentText(context, message.getBody()), TextView.BufferType.SPANNABLE);
                } else {
                    if (TextUtils.isEmpty(message.getBody())) {
                        viewHolder.messageText.setVisibility(View.GONE);
                    } else {
                        viewHolder.messageText.setText(message.getBody());
                    }
                }
            } else if (message.getConversationType() == MessageType.FILE && file.getFileType() == AttachmentType.Image.ordinal()) {
                if (message.isUrgent()) {
                    viewHolder.messageText.setText(toUrgentText(context, ""), TextView.BufferType.SPANNABLE);
                } else {
                    viewHolder.messageText.setVisibility(View.GONE);
                }
            } else {
                String messageText = message.getBody();

                if (message.isUrgent()) {
                    viewHolder.messageText.setText(toUrgentText(context, messageText), TextView.BufferType.SPANNABLE);
                } else {
                    viewHolder.messageText.setText(messageText);
                }
            }
        }
    }

    /**
     * If the body does not already contain the file name, a line from the attachmentWithFileName
     * string is appended. The first occurrence of the name is then coloured and made clickable
     * with the shared downloadSpan. A null file name returns the body unchanged.
     */
    private SpannableString highlightFileName(Context context, String body, String fileName) {
        SpannableString messageText = new SpannableString(body);

        if (fileName != null) {
            if (!body.contains(fileName)) {
                body += "\n" + context.getString(R.string.attachmentWithFileName, fileName);
                messageText = new SpannableString(body);
            }

            int start = body.indexOf(fileName);
            int end = start + fileName.length();
            messageText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.mainBlueColor)), start, end, 0);
            messageText.setSpan(downloadSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return messageText;
    }

    /**
     * Puts the header and a space in front of the text. Colour, a 1.1x size and bold apply only to
     * the header range. Example: a header 7 characters long gets spans on 0 to 7, while the space
     * and body keep their own spans, which TextUtils.concat carries over.
     */
    private SpannableString addUrgentHeader(Context context, SpannableString spannable) {
        String urgentHeader = context.getString(R.string.urgentHeadOfMessageBody);
        int length = urgentHeader.length();
        SpannableString newText = new SpannableString(TextUtils.concat(urgentHeader, " ", spannable));
        newText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.messageUrgentTextColor)), 0, length, 0);
        newText.setSpan(new RelativeSizeSpan(1.1f), 0, length, 0);
        newText.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return newText;
    }

    private SpannableString toUrgentText(Context context, String text) {
        SpannableString textSpannable = new SpannableString(text);
        return addUrgentHeader(context, textSpannable);
    }

    /**
     * Returns the entry at the adapter position, which may be a day divider.
     */
    public Conversation getItem(int position) {
        return messages.get(position);
    }

    /**
     * Builds a probe Conversation with only the id fields set and finds the entry through equals.
     * Chat messages match on id with a null message id; others match on message id with id -1.
     */
    public void removeMessage(long messageId, boolean isChatMessage) {
        Conversation message = new Conversation();

        if (isChatMessage) {
            message.setId(messageId);
            message.setMessageId(null);
        } else {
            message.setId(-1);
            message.setMessageId(messageId);
        }

        int position = messages.indexOf(message);

        if (position >= 0) {
            int previousPosition = position - 1;
            int nextPosition = position + 1;

            // The last entry takes its divider with it when a divider sits right before it, so no
            // divider is left at the end of the list.
            if (position == messages.size() - 1) { //last
                if (previousPosition >= 0 && messages.get(previousPosition).getConversationType().equals(MessageType.DAY_DIVIDER)) {
                    messages.remove(previousPosition);
                    notifyItemRemoved(previousPosition);

                    position = previousPosition;
                }
            } else {
                // A middle entry takes its divider only when dividers sit on both sides. Example:
                // [D1, m, D2, n] removes D1 and m and keeps D2 for n.
                if (nextPosition < messages.size() && previousPosition >= 0 && messages.get(previousPosition).getConversationType().equals(MessageType.DAY_DIVIDER) && messages.get(nextPosition).getConversationType().equals(MessageType.DAY_DIVIDER)) {
                    messages.remove(previousPosition); //divider
                    notifyItemRemoved(previousPosition);
                    // After the divider is removed the target has shifted down one place, so
                    // position is moved down to match before the final removal.
                    position = previousPosition;
                }
            }

            messages.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Rebuilds the placeholder request each time; still-image rows bound before the first call get
     * a null placeholder.
     */
    public void setImageKey(long imageKey) {
        this.imageKey = imageKey;
        placeholderRequest = ImageOptions.newBuilder()
                .setTimestamp(imageKey)
                .setDrawableResId(R.drawable.ic_panorama_grey_24dp)
                .setAnimated(false)
                .setCacheable(true)
                .build();
    }

    public void setShowSenderName(boolean show) {
        this.showSenderName = show;
    }

    /**
     * Stores the flag only and rebinds nothing, unlike updateSecureMode.
     */
    public void setSecureMode(boolean secureMode) {
        this.secureMode = secureMode;
    }

    /**
     * Goes through replaceMessage, so a message not yet in the list is inserted in time order.
     */
    public void updateMessage(Conversation value) {
        replaceMessage(value);
    }

    /**
     * Every entry is rebound, because divider view types and message status icons depend on
     * secureMode.
     */
    public void updateSecureMode(boolean secureMode) {
        // Returns early when nothing changes, which avoids rebinding every row for nothing.
        if (this.secureMode == secureMode) {
            return;
        }

        setSecureMode(secureMode);

        for (int i = 0; i < messages.size(); i++) {
            notifyItemChanged(i);
        }
    }

    /**
     * Appends the page at the end with no divider or ordering checks. The insert range starts at
     * the old size.
     */
    @Override
    public void onItemsLoaded(List<Conversation> list) {
        messages.addAll(list);
        int position = messages.size() - list.size();
        notifyItemRangeInserted(position < 0 ? 0 : position, list.size());
    }

    @Override
    public void onItemsAdded(List<Conversation> list) {
        // The old head is captured before the prepend, because refreshDividers needs it to find
        // where the older content now begins.
        Conversation leastMessage = messages.isEmpty() ? null : messages.get(0);
        messages.addAll(0, list);
        notifyItemRangeInserted(0, list.size());
        refreshDividers(leastMessage);
    }

    /**
     * Each non-null entry goes through replaceMessage, which updates it in place, moves it, or
     * inserts it.
     */
    @Override
    public void onItemsRemoved(List<Conversation> list) {
        getFirstMessageTime();
        for (Conversation message : list) {
            if (message != null)
                replaceMessage(message);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // IP messages are laid out like SMS, attachments split by direction, and calls by folder.
        Conversation message = messages.get(position);

        if (message != null) {
            switch (message.getConversationType()) {
                case SMS: {
                    if (message.isOutgoing()) {
                        return VIEW_TYPE_OUTGOING;
                    } else {
                        return VIEW_TYPE_INCOMING;
                    }
                }

                case DAY_DIVIDER: {
                    if (secureMode) {
                        return VIEW_TYPE_DAY_SECURE;
                    } else {
                        return VIEW_TYPE_DAY;
                    }
                }

                case FILE:
                case MMS: {
                    if (message.isOutgoing()) {
                        return VIEW_TYPE_OUTGOING_ATTACHMENT;
                    } else {
                        return VIEW_TYPE_INCOMING_ATTACHMENT;
                    }
                }
                case CALL: {
                    switch (message.getFolder()) {
                        case MISSED_CALL:
                        case REJECTED_CALL:
                            return VIEW_TYPE_CALL_MISSED;
                        default:
                            return VIEW_TYPE_CALL;
                    }
                }
                case IP: {
                    if (message.isOutgoing()) {
                        return VIEW_TYPE_OUTGOING;
                    }
                    return VIEW_TYPE_INCOMING;
                }
                case SYSTEM_MSG:
                    return VIEW_TYPE_SYSTEM;

            }
        }

        // Null entries and types with no case get -1, which onCreateViewHolder has no layout for.
        return -1;
    }

    @Override
    public void onItemAdded(Conversation item) {
        // When the item belongs at the end, a divider is added first. insertSorted then sees a
        // list ending in a divider, appends directly, and does not add a second divider because
        // the last entry is already one.
        if (messages.isEmpty() || item.getCreatedTime() >= messages.get(messages.size() - 1).getCreatedTime()) {
            addDayDividerIfNeeded(item);
        }
        insertSorted(item);
    }

    /**
     * Dispatches on the holder's view type, so each bind method can cast the holder safely.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Conversation message = messages.get(position);

        switch (holder.getItemViewType()) {
            case VIEW_TYPE_OUTGOING:
            case VIEW_TYPE_OUTGOING_ATTACHMENT:
                bindOutgoingViewHolder(holder, message);
                break;

            case VIEW_TYPE_INCOMING:
            case VIEW_TYPE_INCOMING_ATTACHMENT:
                bindIncomingViewHolder(holder, message);
                break;

            case VIEW_TYPE_DAY:
            case VIEW_TYPE_DAY_SECURE:
                bindDayViewHolder(holder, message);
                break;
            case VIEW_TYPE_CALL:
            case VIEW_TYPE_CALL_MISSED:
                bindCallViewHolder(holder, message);
                break;

            case VIEW_TYPE_SYSTEM:
                bindSystemViewHolder(holder, message);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the sender's conversation, choosing secure or standard by the sender type
            // stored on the message.
            case R.id.interlocutorAvatar:
                if (v.getTag() instanceof Conversation) {
                    Conversation contact = (Conversation) v.getTag();
                    openContact(contact, v.getContext(), contact.getSenderType() == ContactInfo.Visibility.Secure.ordinal());
                }
                break;

            // Resolves the file-id tag back to a message; the listener may receive null if nothing
            // in the list matches.
            case R.id.imageContainer:
                if (v.getTag() instanceof Long) {
                    long attachmentId = (Long) v.getTag();
                    listener.onMediaClicked(findMessageByAttachmentId(attachmentId));
                }
                break;

            case R.id.playPauseAudioWidget:
                // The button sits two levels inside the audio widget, and the widget's tag holds
                // the file.
                PlayAudioWidget audioWidget = (PlayAudioWidget) ((View) v.getParent()).getParent();
                if (audioWidget.getTag() instanceof AttachedFile) {
                    listener.onAudioPlayRequested(audioWidget, (AttachedFile) audioWidget.getTag());
                }
                break;

            case R.id.downloadAudioWidget:
                if (v.getTag() instanceof Conversation) {
                    Conversation message = (Conversation) v.getTag();
                    if (policy.isBiometricEnabled()) {
                        listener.onDownloadRequested(message);
                    } else {
                        Toast.makeText(v.getContext(), v.getContext().getString(R.string.accessDeniedByAdmin), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.playVideoButton:
                if (v.getTag() instanceof Conversation) {
                    Conversation message = (Conversation) v.getTag();
                    if (policy.isBiometricEnabled()) {
                        listener.onPlayVideoRequested(message);
                    } else {
                        Toast.makeText(v.getContext(), v.getContext().getString(R.string.accessDeniedByAdmin), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.downloadVideoButton:
                if (v.getTag() instanceof Conversation) {
                    Conversation message = (Conversation) v.getTag();
                    if (policy.isBiometricEnabled()) {
                        listener.onDownloadRequested(message);
                    } else {
                        Toast.makeText(v.getContext(), v.getContext().getString(R.string.accessDeniedByAdmin), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            // A tap on a file icon reads the message from its parent and reports it as a long
            // press, opening the same options as holding the message.
            case R.id.fileIcon: {
                View parent = (View) v.getParent();
                if (parent.getTag() instanceof Conversation) {
                    Conversation message = (Conversation) parent.getTag();
                    listener.onMessageLongPressed(message);
                }
                break;
            }
        }
    }

    /**
     * Left empty; seeking is reported only when the drag ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    /**
     * Attachment and plain variants use different layouts but the same holder class, so bind code
     * must cope with views missing from some layouts.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case VIEW_TYPE_OUTGOING: {
                View outgoingMessage = inflater.inflate(R.layout.msg_item_outgoing, parent, false);
                viewHolder = new OutgoingViewHolder(outgoingMessage);
                break;
            }

            case VIEW_TYPE_OUTGOING_ATTACHMENT: {
                View outgoingMessage = inflater.inflate(R.layout.msg_item_outgoing_attachment, parent, false);
                viewHolder = new OutgoingViewHolder(outgoingMessage);
                break;
            }

            case VIEW_TYPE_INCOMING: {
                View incomingMessage = inflater.inflate(R.layout.msg_item_incoming, parent, false);
                viewHolder = new IncomingViewHolder(incomingMessage);
                break;
            }

            case VIEW_TYPE_INCOMING_ATTACHMENT: {
                View incomingMessage = inflater.inflate(R.layout.msg_item_incoming_attachment, parent, false);
                viewHolder = new IncomingViewHolder(incomingMessage);
                break;
            }

            case VIEW_TYPE_DAY: {
                View dayDivider = inflater.inflate(R.layout.msg_item_day_regular, parent, false);
                viewHolder = new DayViewHolder(dayDivider);
                break;
            }

            case VIEW_TYPE_DAY_SECURE: {
                View dayDivider = inflater.inflate(R.layout.msg_item_day_secure, parent, false);
                viewHolder = new DayViewHolder(dayDivider);
                break;
            }

            case VIEW_TYPE_CALL: {
                View callDivider = inflater.inflate(R.layout.msg_item_call_regular, parent, false);
                viewHolder = new CallViewHolder(callDivider);
                break;
            }

            case VIEW_TYPE_CALL_MISSED: {
                View callDivider = inflater.inflate(R.layout.msg_item_call_red, parent, false);
                viewHolder = new CallViewHolder(callDivider);
                break;
            }
            case VIEW_TYPE_SYSTEM: {
                View systemMessage = inflater.inflate(R.layout.msg_item_system, parent, false);
                viewHolder = new SystemViewHolder(systemMessage);
                break;
            }
        }

        return viewHolder;
    }

    /**
     * Child views read the Conversation from their direct parent, and the container reads its own
     * tag. A handled long press is consumed, so no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        // Haptic feedback fires on every long press, including ones that fall through and return
        // false.
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        switch (v.getId()) {
            case R.id.messageText:
            case R.id.fileIcon:
            case R.id.imageContainer:
            case R.id.playVideoButton:
            case R.id.downloadVideoButton: {
                View parent = (View) v.getParent();
                if (parent.getTag() instanceof Conversation) {
                    final Conversation message = (Conversation) parent.getTag();
                    listener.onMessageLongPressed(message);
                    return true;
                }
                break;
            }
            case R.id.messageContainer:
                if (v.getTag() instanceof Conversation) {
                    final Conversation message = (Conversation) v.getTag();
                    listener.onMessageLongPressed(message);
                    return true;
                }
                break;

        }

        return false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The final bar position is read only when the user lets go, and goes to the file found on the
     * enclosing audio widget's tag.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        PlayAudioWidget audioWidget = (PlayAudioWidget) ((View) seekBar.getParent()).getParent();
        if (audioWidget.getTag() instanceof AttachedFile) {
            AttachedFile file = (AttachedFile) audioWidget.getTag();
            listener.onAudioSeekRequested(file, progress);
        }
    }

    /**
     * Holds the views shared by incoming and outgoing rows; some are missing from the plain text
     * layouts.
     */
    private class MessageViewHolder extends RecyclerView.ViewHolder {
        /**
         * Id of the message this holder was last bound to, or -1. Async callbacks compare it with
         * boundId(message) to tell whether the holder was recycled.
         */
        long messageId = -1;
        SecureTextView messageText, timeText; //message text, time
        View container;
        PlayAudioWidget audioWidget;
        ImageView photoView, fileIcon;

        View playVideoButton, downloadVideoButton;

        GifMovieView gifView;
        ProgressBar progressBar;
        View imageContainer;

        public MessageViewHolder(View view) {
            super(view);
            messageText = view.findViewById(R.id.messageText);
            timeText = view.findViewById(R.id.messageTime);
            container = view.findViewById(R.id.messageContainer);
            audioWidget = view.findViewById(R.id.playAudioMsgBubble);
            photoView = view.findViewById(R.id.photoAttachment);
            fileIcon = view.findViewById(R.id.fileIcon);
            playVideoButton = view.findViewById(R.id.playVideoButton);
            downloadVideoButton = view.findViewById(R.id.downloadVideoButton);
            gifView = view.findViewById(R.id.gifImageView);
            progressBar = view.findViewById(R.id.progressBarForImage);
            imageContainer = view.findViewById(R.id.imageContainer);

            // Only attachment layouts have an image container, so only those start with every
            // attachment view hidden and the GIF paused.
            if (imageContainer != null) {
                photoView.setVisibility(View.GONE);
                fileIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                playVideoButton.setVisibility(View.GONE);
                downloadVideoButton.setVisibility(View.GONE);
                gifView.setVisibility(View.GONE);
                gifView.setPaused(true);
                imageContainer.setVisibility(View.GONE);
            }

            messageId = -1;
        }
    }

    /**
     * Adds the avatar, sender name and status icon on top of the shared message views.
     */
    private class IncomingViewHolder extends MessageViewHolder {
        ImageView avatar;
        SecureTextView nameText;

        ImageView statusIcon;

        public IncomingViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.interlocutorAvatar);
            nameText = view.findViewById(R.id.interlocutorName);
            statusIcon = view.findViewById(R.id.messageStatus);
        }
    }

    /**
     * Adds the delivery status icon and text plus the secure-mode status icon.
     */
    private class OutgoingViewHolder extends MessageViewHolder {
        ImageView deliveryIcon;
        SecureTextView deliveryText;
        ImageView statusIcon;

        public OutgoingViewHolder(View view) {
            super(view);
            deliveryIcon = view.findViewById(R.id.deliveryStatus);
            deliveryText = view.findViewById(R.id.deliveryStatusText);
            statusIcon = view.findViewById(R.id.messageStatus);
        }
    }

    /**
     * Shows one formatted date for either divider layout.
     */
    private class DayViewHolder extends RecyclerView.ViewHolder {
        SecureTextView timeText;

        public DayViewHolder(View view) {
            super(view);
            timeText = view.findViewById(R.id.humanTime);
        }
    }

    /**
     * Used for both normal and missed call layouts; only the inflated layout differs.
     */
    private class CallViewHolder extends RecyclerView.ViewHolder {
        ImageView typeIcon; //incoming or outgoing arrow

        SecureTextView descriptionText; //call type

        SecureTextView durationText; //calls count or duration in brackets

        SecureTextView timeText; // call summary

        public CallViewHolder(View view) {
            super(view);
            typeIcon = view.findViewById(R.id.callTypeIcon);
            descriptionText = view.findViewById(R.id.callTypeDescription);
            durationText = view.findViewById(R.id.callDuration);
            timeText = view.findViewById(R.id.callTime);
        }

    }

    /**
     * System rows keep a fixed avatar and show the body as the notice text.
     */
    private class SystemViewHolder extends RecyclerView.ViewHolder {

        SecureTextView presenceText;
        ImageView avatar;

        SecureTextView timeText;

        public SystemViewHolder(View view) {
            super(view);
            presenceText = view.findViewById(R.id.presenceInfo);
            avatar = view.findViewById(R.id.interlocutorAvatar);
            timeText = view.findViewById(R.id.messageTime);
        }
    }

    /**
     * Returns the live backing list; changes made through it skip the notify calls.
     */
    public ArrayList<Conversation> getMessages() {
        return messages;
    }

    /**
     * Sent time of the last entry, which may be a divider. An empty list, a null entry or a null
     * time gives 0.
     */
    public long getLastItemTime() {
        if (messages == null || messages.isEmpty()) {
            return 0;
        }
        Conversation message = messages.get(messages.size() - 1);
        Long time = message == null ? null : message.getSentTime();
        return time == null ? 0 : time;
    }


    /**
     * Takes the first entry whose type ordinal is not above FILE's, so the result depends on
     * MessageType's declaration order. The scan stops at that entry even if its sent time is null,
     * which gives 0.
     */
    public long getFirstMessageTime() {
        long firstMessage = 0L;
        if (messages != null && !messages.isEmpty()) {
            for (Conversation message : messages) {
                if (message.getConversationType().ordinal() <= MessageType.FILE.ordinal()) {
                    if (message.getSentTime() != null) {
                        firstMessage = message.getSentTime();
                    }
                    break;
                }
            }
        }
        return firstMessage;
    }

    /**
     * Same first-match scan as getFirstMessageTime, bounded by SYSTEM_MSG's ordinal; null when
     * nothing qualifies.
     */
    @Nullable
    public Conversation  findFirstMessage() {
        Conversation firstMessage = null;
        if (messages != null && !messages.isEmpty()) {
            for (Conversation message : messages) {
                if (message.getConversationType().ordinal() <= MessageType.SYSTEM_MSG.ordinal()) {
                    firstMessage = message;
                    break;
                }
            }
        }
        return firstMessage;
    }

    /**
     * Returns the first qualifying entry's sent time, which may itself be null, and null when
     * nothing qualifies.
     */
    public Long findFirstMessageTime() {
        if (messages != null && !messages.isEmpty()) {
            for (Conversation message : messages) {
                if (message.getConversationType().ordinal() <= MessageType.SYSTEM_MSG.ordinal()) {
                    return message.getSentTime();
                }
            }
        }
        return null;
    }


    /**
     * Scans backwards for the newest non-outgoing entry that has a sent time, skipping null
     * entries and ones without a time. Returns 0 when none is found.
     */
    public long getLatestMessageTime() {
        long latestMessage = 0;
        if (messages != null && !messages.isEmpty()) {
            Conversation message;
            int i = messages.size() - 1;
            while (i >= 0) {
                message = messages.get(i);
                if (message != null && !message.isOutgoing()) {
                    if (message.getSentTime() != null) {
                        Long time = message.getSentTime();
                        latestMessage = time == null ? 0 : time;
                        break;
                    }
                }
                i--;
            }
        }
        return latestMessage;
    }

}
