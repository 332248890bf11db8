/*
 * Shows a conversation as a RecyclerView of rows backed by one list of Conversation entries, kept
 * in ascending creation time, with synthetic DAY_DIVIDER entries placed between messages from
 * different days. Changes arrive through the ContactListCallback methods, updateMessage and
 * removeMessage; these reorder the list, add or drop dividers, and issue the matching notifyItem*
 * calls so adapter positions stay equal to list indexes. getItemViewType maps each entry to one of
 * nine view types, onCreateViewHolder inflates the layout and holder for that type, and
 * onBindViewHolder routes to a bind method. Clicks and long presses are resolved through view tags
 * and forwarded to MessageActionListener. placeholderOptions stays null until setConversation
 * builds it.
 */
package app.contacts.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.member.model.Conversation;
import app.contacts.model2.MessageType;
import app.contacts.model3.ContactInfo;
import app.log.Logger;
import app.message.manager.MessageManager;
import app.messages.response.AttachedFile;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.component.gif.GifMovieView;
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

@Deprecated
public class MessageListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ContactListCallback<Conversation>, View.OnLongClickListener,
        View.OnClickListener {
    /**
     * Log tag, used when closing the stream after a GIF has been decoded.
     */
    private String TAG = MessageListAdapter2.class.getSimpleName();

    /**
     * Backing list for the adapter: index equals adapter position, so every add or remove below is
     * paired with a notify call for the same index.
     */
    private ArrayList<Conversation> messages;
    /**
     * Read once in the constructor; bindIncomingHolder uses it to choose between getSubject and
     * getPreview for the sender name.
     */
    private ContactsNameFormat nameFormat;
    /**
     * Receives long clicks, attachment clicks and scroll requests. It is called without a null
     * check, so the constructor argument must not be null.
     */
    private MessageActionListener listener;

    // these flags define if we show presence icon and whether we show name in the list.
    private boolean showStatus;
    /**
     * showNames starts true and showStatus starts false. If either is true, day dividers use the
     * secure layout, and showStatus also picks which id slot openChat fills.
     */
    private boolean showNames;

    /**
     * Shared span whose onClick does nothing. highlightText attaches it so that the highlighted
     * word is a clickable span with no action.
     */
    private ClickableSpan noOpLinkSpan = new ClickableSpan() {
        @Override
        public void onClick(View textView) {

        }
    };

    /**
     * View type codes 1 to 9 returned by getItemViewType. The same values key the switches in
     * onCreateViewHolder and onBindViewHolder, so the three must stay in step.
     */
    private static final int VIEW_TYPE_OUTGOING = 1;
    private static final int VIEW_TYPE_OUTGOING_URGENT = 2;
    private static final int VIEW_TYPE_INCOMING = 3;
    private static final int VIEW_TYPE_INCOMING_URGENT = 4;
    private static final int VIEW_TYPE_DAY_REGULAR = 5;
    private static final int VIEW_TYPE_DAY_SECURE = 6;
    private static final int VIEW_TYPE_CALL_REGULAR = 7;
    private static final int VIEW_TYPE_CALL_RED = 8;
    private static final int VIEW_TYPE_SYSTEM = 9;

    /**
     * Options for ImageLoader that show a grey placeholder drawable. They are rebuilt by
     * setConversation and passed for every image attachment that has no decoded local thumbnail.
     */
    private ImageOptions placeholderOptions;
    /**
     * Used as the timestamp in both ImageOptions builders, so cached images are keyed together
     * with the current conversation.
     */
    private long conversationId;

    /**
     * Callbacks to the hosting screen. Long presses, taps on an image attachment and scroll
     * requests after an append come through here.
     */
    public interface MessageActionListener
    {
        void onMessageLongClick(Conversation conversation);
        void onAttachmentPreviewRequested(AttachedFile file);
        void onScrollToPosition(int pos);
        void onAttachmentClick(Conversation conversation);
    }

    /**
     * The context is used only to load the saved name format; no reference to it is kept.
     */
    public MessageListAdapter2(Context context, MessageActionListener listener)
    {
        messages = new ArrayList<>();
        this.listener = listener;
        showNames = true;
        nameFormat = ContactsNameFormat.loadSaved(context);
    }

    /**
     * Fills only one of the two id arguments with the sender participant id and passes -1 in the
     * other. For example, secureFolder true gives (senderId, -1L) and false gives (-1L, senderId).
     */
    private void openChat(Conversation conversation, Context context, boolean secureFolder)
    {
        if (secureFolder)
        {
            AppUtils.startConversationActivity(context, conversation.getSenderParticipantId(), -1L, false);
        }
        else
        {
            AppUtils.startConversationActivity(context, -1L, conversation.getSenderParticipantId(), false);
        }
    }

    /**
     * Scans backwards from the end for the newest entry not newer than msg and inserts msg right
     * after it, so for equal times the new message lands after the existing one. Example: with [D,
     * A(100), B(200)] and msg at 150, B is skipped, A matches at index 1, and msg goes to index 2
     * without a scroll. Only an insert at the final index asks the listener to scroll.
     */
    private synchronized void insertMessageSorted(Conversation msg)
    {
        boolean found = false;
        boolean lastMessage = false;

        // When the list is empty, addDayDividerFor puts a divider at 0 first. When the list ends
        // in a divider, it adds nothing and the message goes right after that divider.
        if (messages.isEmpty() || messages.get(messages.size() - 1).getConversationType().equals(MessageType.DAY_DIVIDER))
        {
            addDayDividerFor(msg);
            messages.add(msg);
            lastMessage = true;
            found = true;
            notifyItemInserted(messages.size() - 1);
        }
        else
        {
            for (int i = messages.size() - 1; i >= 0; i--)
            {
                Conversation item = messages.get(i);
                // Only strictly newer entries are skipped. An entry with the same time ends the
                // scan.
                if (msg.getCreatedTime() <  item.getCreatedTime())
                    continue;

                // Appending at the end may need a divider first. addDayDividerFor puts it at the
                // end, so the message goes right after it.
                if (i == messages.size() - 1)
                {
                    addDayDividerFor(msg);
                    // Re-reading the size covers both outcomes: if no divider was added, i is
                    // unchanged.
                    i = messages.size() - 1;
                }

                messages.add(i + 1, msg);
                notifyItemInserted(i + 1);
                found = true;
                // True only when msg became the final entry, which is the case that triggers the
                // scroll below.
                lastMessage = i + 1 == messages.size() - 1;
                break;
            }

            // msg is older than every entry. It goes to the head without a divider of its own.
            if (!found)
            {
                // A leading divider stays at index 0, so msg is placed behind it.
                if (messages.get(0).getConversationType().equals(MessageType.DAY_DIVIDER))
                {
                    messages.add(1, msg);
                    notifyItemInserted(1);
                }
                else
                {
                    messages.add(0, msg);
                    notifyItemInserted(0);
                }
            }
        }

        if (lastMessage)
        {
            // Scrolls to the new last index so a freshly appended message comes into view.
            listener.onScrollToPosition(messages.size() - 1);
        }
    }

    /**
     * Clearing the auto-link mask keeps TextView from running its own link detection over these
     * spans. Linkify then runs three passes, and each adds its scheme prefix to the matched text
     * to form the link URL.
     */
    private void linkify(SecureTextView textView)
    {
        textView.setAutoLinkMask(0);

        Linkify.addLinks(textView, Patterns.PHONE, "myphone_gen2:");
        Linkify.addLinks(textView, Patterns.EMAIL_ADDRESS, "myemail_gen2:");
        Linkify.addLinks(textView, Patterns.WEB_URL, "myweburl_gen2:");
    }

    /**
     * Keeps an entry's position if it still fits between its neighbours; otherwise it moves it.
     * indexOf finds the existing entry through Conversation.equals. Example: in [D, A(100),
     * M(200), B(300)], an update of M to 350 fails the next-is-newer test against B. M is removed
     * and re-inserted after B, which also scrolls.
     */
    private synchronized void updateMessageOrder(Conversation msg)
    {
        if (messages.isEmpty())
        {
            // An empty list goes straight to the sorted insert, which also creates the first
            // divider.
            insertMessageSorted(msg);
        }
        else
        {
            // we want to avoid sorting... so let's just see if message goes on the same position
            // using assumption that message list was sorted before
            int position = messages.indexOf(msg);
            boolean found = false;
            if (position != -1)
            {

                // Starts true so an entry with no neighbours to compare against stays where it is.
                boolean correct_position = true;

                // is next message (if exists) newer than current?
                int next_position = position + 1;
                if (next_position < messages.size())
                {
                    Conversation next = messages.get(next_position);
                    // The comparison is strict, so a next entry with an equal time also counts as
                    // out of place and forces a re-insert.
                    if (next.getCreatedTime() > msg.getCreatedTime())
                    {
                        correct_position = true;
                    }
                    else
                    {
                        correct_position = false;
                    }
                }

                // is previous message has time less than current?
                int previous_position = position - 1;
                // A divider in front is not compared. Only a real previous message must be
                // strictly older.
                if (previous_position >= 0 && !messages.get(previous_position).getConversationType().equals(MessageType.DAY_DIVIDER))
                {
                    Conversation previous = messages.get(previous_position);
                    if (previous.getCreatedTime() < msg.getCreatedTime())
                    {
                        correct_position = correct_position && true;
                    }
                    else
                    {
                        correct_position = false;
                    }
                }

                if (correct_position)
                {
                    // Swapping in the new instance at the same index lets the rebind read the
                    // updated fields. notifyItemChanged then redraws just that row.
                    messages.remove(position);
                    messages.add(position, msg);
                    // just notify that message has been updated
                    notifyItemChanged(position);
                    found = true;
                }
                else
                {
                    // if it is new position
                    messages.remove(position);
                    // The removal is notified before the sorted insert sends its own insert
                    // notification, so RecyclerView sees two separate steps.
                    notifyItemRemoved(position);

                    // re-insert sorted.
                    insertMessageSorted(msg);
                    found = true;
                }
            }

            if (!found)
            {
                // The entry was not in the list, so it is handled as a new message.
                insertMessageSorted(msg);
            }
        }
    }

    /**
     * Repairs dividers after onItemsAdded has put a batch at the head; last is the entry that was
     * first before the batch. Its index is taken before anything changes. If that old head was a
     * divider it is dropped, and a new divider is put at 0, which moves the boundary to
     * startingPosition + 1. Example: prepending 3 items to [D, X] gives [b0,b1,b2,D,X]; D sits at
     * index 3 and is removed, and a divider goes to 0, giving [D',b0,b1,b2,X]. The loop then
     * compares pairs from i = 4 down to i = 2.
     */
    private void fixDayDividers(@Nullable Conversation last)
    {
        // With no prior head, the scan starts from the last index after the prepend.
        int startingPosition = last != null ? messages.indexOf(last) : messages.size() - 1;

        // first we need to remove last item if it was day period
        if (last != null && last.getConversationType().ordinal() == MessageType.DAY_DIVIDER.ordinal() )
        {
            messages.remove(last);
            notifyItemRemoved(startingPosition);
        }

        // we have to insert day divider at the beginning
        insertDayDivider(messages.get(0), 0);

        // go reverse
        for (int i = startingPosition + 1; i > 1; i--)
        {
            // Each step compares the entry at i with the one before it. The loop stops at i = 2 so
            // the new divider at 0 is never compared.
            Conversation message = messages.get(i);
            Conversation next = messages.get(i - 1);

            boolean isMessage = (message.getConversationType().ordinal() != MessageType.DAY_DIVIDER.ordinal()) &&
                    (next.getConversationType().ordinal() != MessageType.DAY_DIVIDER.ordinal());

            // Two adjacent messages on different days get a divider placed in front of the later
            // one.
            if (isMessage && !DateTimeUtils.isSameDay(message.getCreatedTime(), next.getCreatedTime()) )
            {
                insertDayDivider(message, i);
            }

            // True when the later entry is a CALL and both share a folder. The later call's
            // sortIndex goes up by one and the earlier one is removed, which is how bindCallHolder
            // comes to show a count.
            boolean sameFolder = (message.getConversationType().ordinal() == MessageType.CALL.ordinal()) &&
                    (message.getConversationType().ordinal() == MessageType.CALL.ordinal()) &&
            (message.getFolder() == next.getFolder());

            if (sameFolder && (message.getFolder() == next.getFolder()))
            {
                message.setSortIndex(message.getSortIndex() + 1);
                notifyItemChanged(i);

                messages.remove(i - 1);
                notifyItemRemoved(i - 1);
            }
        }
    }

    /**
     * Wraps a decoded local thumbnail with the same timestamp and caching settings as the
     * placeholder, so ImageLoader can show it at once under the file id.
     */
    private ImageOptions buildImageOptions(Bitmap image)
    {
        return ImageOptions.newBuilder()
                .setTimestamp(conversationId)
                .setBitmap(image)
                .setAnimated(false)
                .setCacheable(true)
                .build();
    }

    /**
     * Appends a divider only when the list ends in a message from a different day than msg, or
     * puts one at 0 when the list is empty. Example: last entry late on day 1 and msg early on day
     * 2 gives a divider at the end, carrying msg's time so it labels day 2. A trailing divider or
     * a same-day last entry adds nothing.
     */
    private void addDayDividerFor(Conversation msg)
    {
        if (!messages.isEmpty())
        {
            Conversation last = messages.get(messages.size() - 1);

            if (!last.getConversationType().equals(MessageType.DAY_DIVIDER))
            {
                if (!DateTimeUtils.isSameDay(last.getCreatedTime(), msg.getCreatedTime()))
                {
                    insertDayDivider(msg, messages.size());
                }
            }
        }
        else
        {
            insertDayDivider(msg, 0);
        }
    }

    /**
     * Missed, rejected, incoming and incoming video calls get the incoming arrow; every other
     * folder gets the outgoing one. The description text comes from the folder's own label.
     */
    private void bindCallHolder(RecyclerView.ViewHolder baseHolder, Conversation item)
    {
        CallMessageHolder holder = (CallMessageHolder) baseHolder;
        Context context = holder.callTypeDescription.getContext();
        switch (item.getFolder())
        {
            case MISSED_CALL:
            case REJECTED_CALL:
            case INCOMING_CALL:
            case VIDEO_CALL_INCOMING:
                holder.callTypeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.incoming_diagonal_arrow));
                break;
            default:
                holder.callTypeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.outgoing_diagonal_arrow));
                break;
        }

        holder.callTypeDescription.setText(item.getFolder().getLabel(context));

        // Reset on each bind because the holder is recycled. The branch below may hide the view
        // again.
        holder.callDuration.setVisibility(View.VISIBLE);

        // whether we have more than one consecutive call
        if (item.getSortIndex() > 1)
        {
            holder.callDuration.setText(context.getString(R.string.bracketsWithNumber, item.getSortIndex()));
        }
        else
        {
            // Without merging, a call with a positive duration shows getDisplayName(context) in
            // brackets. A zero-duration call hides the field.
            if (item.getCallDuration() > 0)
            {
                holder.callDuration.setText(context.getString(R.string.bracketsWithNumber, item.getDisplayName(context)));
            }
            else
            {
                holder.callDuration.setVisibility(View.GONE);
            }
        }

        holder.callTime.setText(item.getSummary(context));
    }

    /**
     * A divider's createdTime is the time of the message it was built from, so the row labels that
     * message's day.
     */
    private void bindDayHolder(RecyclerView.ViewHolder baseHolder, Conversation item)
    {
        DayDividerHolder holder = (DayDividerHolder) baseHolder;
        holder.humanTime.setText(DateTimeUtils.formatTime(holder.humanTime.getContext(), item.getCreatedTime(), 5));
    }

    /**
     * Sets boundMessageId before bindAttachments starts any download, so the GIF callback can tell
     * whether this holder still shows the same message.
     */
    private void bindIncomingHolder(RecyclerView.ViewHolder baseHolder, Conversation item)
    {
        IncomingMessageHolder holder = (IncomingMessageHolder) baseHolder;
        holder.boundMessageId = item.getId();
        Context context = holder.messageTime.getContext();

        bindAttachments(item, holder, context);

        // file messages are not linkified
        if (!item.getConversationType().equals(MessageType.FILE))
        {
            linkify(holder.messageText);
        }

        // The time field is filled from getLongName(context), the same value insertDayDivider
        // copies onto dividers.
        holder.messageTime.setText(item.getLongName(context));

        // A Secure sender puts its participant id in the first id slot and others use the second,
        // the same split openChat makes.
        if (item.getSenderType() == ContactInfo.Visibility.Secure.ordinal())
        {
            AvatarManager.getInstance().showContactAvatar(holder.avatar, item.getSenderParticipantId(), -1L, false,
                    ImageSize.CONTACT_ITEM);
        }
        else
        {
            AvatarManager.getInstance().showContactAvatar(holder.avatar, -1L, item.getSenderParticipantId(), false,
                    ImageSize.CONTACT_ITEM);
        }

        if (showNames)
        {
            holder.name.setVisibility(View.VISIBLE);
            // FIRST_LAST shows getSubject; any other format shows getPreview.
            if (nameFormat.equals(ContactsNameFormat.FIRST_LAST))
            {
                holder.name.setText(item.getSubject());
            }
            else
            {
                holder.name.setText(item.getPreview());
            }
        }
        else
        {
            holder.name.setVisibility(View.GONE);
        }

        // The tag carries the Conversation to onLongClick, which reads it back by view id.
        holder.messageContainer.setTag(item);
        holder.messageContainer.setOnLongClickListener(this);

        // The avatar tag lets onClick open a chat with this sender.
        holder.avatar.setTag(item);
        holder.avatar.setOnClickListener(this);

        if (showStatus)
        {
            holder.status.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.status.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the delivery line from the message state. A message with a server id that has not
     * failed shows as sent with its time; otherwise the icon and time are hidden and the text
     * reads failed or sending. Both views are made visible first because recycled holders may
     * carry the hidden state.
     */
    private void bindOutgoingHolder(RecyclerView.ViewHolder baseHolder, Conversation item)
    {
        OutgoingMessageHolder holder = (OutgoingMessageHolder) baseHolder;
        holder.boundMessageId = item.getId();
        Context context = holder.messageTime.getContext();

        bindAttachments(item, holder, context);

        // file messages are not linkified
        if (!item.getConversationType().equals(MessageType.FILE))
        {
            linkify(holder.messageText);
        }

        holder.deliveryIcon.setVisibility(View.VISIBLE);
        holder.messageTime.setVisibility(View.VISIBLE);

        if (item.hasMessageId() && !item.isFailed())
        {
            holder.deliveryIcon.setImageResource(R.drawable.chat_msg_status_sent);
            holder.messageTime.setText(item.getLongName(context));
            holder.deliveryText.setText(R.string.deliveryStatusSent);
        }
        else
        {
            holder.deliveryIcon.setVisibility(View.INVISIBLE);
            holder.messageTime.setVisibility(View.INVISIBLE);

            if (item.isFailed())
            {
                holder.deliveryText.setText(R.string.deliveryStatusFailed);
            }
            else
            {
                holder.deliveryText.setText(R.string.deliveryStatusSending);
            }
        }

        // These checks run in order and each overwrites the last. Deleted wins over read, and read
        // wins over delivered; for example, receipt and read both true show the read icon.
        if (!item.isFailed())
        {
            if (item.isRecipientsReceipt())
            {
                holder.deliveryIcon.setImageResource(R.drawable.chat_msg_status_delivered);
                holder.deliveryText.setText(R.string.deliveryDeliveryDelivered);
            }

            if (item.isRecipientsRead())
            {
                holder.deliveryIcon.setImageResource(R.drawable.chat_msg_status_read);
                holder.deliveryText.setText(R.string.deliveryStatusRead);
            }

            if (item.isDeleted())
            {
                holder.deliveryIcon.setImageResource(R.drawable.ct_cancel);
                holder.deliveryText.setText(R.string.deliveryStatusDeleted);
            }
        }

        if (showStatus)
        {
            holder.status.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.status.setVisibility(View.GONE);
        }

        // The item tag lets onLongClick report this message to the listener.
        holder.messageContainer.setTag(item);
        holder.messageContainer.setOnLongClickListener(this);
    }

    /**
     * System rows show the body text, a fixed grey profile icon and the getLongName time.
     */
    private void bindSystemHolder(RecyclerView.ViewHolder baseHolder, Conversation item)
    {
        SystemMessageHolder holder = (SystemMessageHolder) baseHolder;
        Context context = holder.presenceInfo.getContext();

        holder.presenceInfo.setText(item.getBody());

        holder.avatar.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.profile_settings_icon_gray));

        holder.messageTime.setText(item.getLongName(context));
    }

    /**
     * Every media view is hidden and every listener cleared first, so a recycled holder shows
     * nothing from its previous message. Then one of three paths runs: an image attachment (GIF or
     * still), a generic file, or a plain text body with an optional local preview.
     */
    private void bindAttachments(Conversation item, BaseMessageHolder holder, Context context)
    {
        holder.progressBar.setVisibility(View.GONE);
        holder.gifView.setVisibility(View.GONE);
        holder.imageContainer.setVisibility(View.GONE);
        holder.photoAttachment.setVisibility(View.GONE);
        holder.imageContainer.setTag(null);
        holder.imageContainer.setOnClickListener(null);
        holder.imageContainer.setOnLongClickListener(null);

        // setup separate media file message for generic file
        if (item.getConversationType() == MessageType.FILE && !item.getAttachments().isEmpty())
        {
            AttachedFile attachment = item.getAttachments().get(0);
            holder.fileIcon.setVisibility(View.GONE);

            // The stored file type is an int and is compared against the Image constant's ordinal.
            if (attachment.getFileType() == MessageManager.AttachmentType.Image.ordinal())
            {
                holder.imageContainer.setVisibility(View.VISIBLE);

                if (BitmapUtils.isGifPath(attachment.getContentType()))
                {
                    // we do not use image loader for gif playback, load them manually
                    holder.photoAttachment.setVisibility(View.GONE);
                    holder.gifView.setVisibility(View.VISIBLE);

                    // movieLoaded and movieMessageId are kept on the holder. Once a holder has
                    // decoded a movie for a message, a rebind to that same message only resumes
                    // playback and starts no new download.
                    if (!holder.movieLoaded || holder.movieMessageId != item.getId())
                    {
                        // Playback stays paused and the spinner is shown until the bytes arrive.
                        holder.gifView.setPaused(true);
                        holder.progressBar.setVisibility(View.VISIBLE);

                        // The weak reference lets the holder be garbage collected while the
                        // download is still pending.
                        final WeakReference<BaseMessageHolder> holderRef = new WeakReference<>(holder);

                        // The file is fetched as raw bytes because GIF playback needs the whole
                        // stream.
                        DownloadRequest request = DownloadRequest.newBuilder()
                                .setConversationId(item.getConversationId())
                                .setFileId(attachment.getFileId())
                                .setFileName(attachment.getFileName())
                                .setFileType(MessageManager.AttachmentType.Image)
                                .build();

                        FileDownloader.getInstance().loadFileBytes(holder.photoAttachment.getContext(), request,
                                new LoadCallback() {
                                    @Override
                                    public void onError(@Nullable String lastError) {
                                        BaseMessageHolder holder2 = holderRef.get();
                                        // Results are dropped if the holder is gone or has since
                                        // been bound to another message, checked through
                                        // boundMessageId.
                                        if (holder2 != null && item.getId() == holder2.boundMessageId)
                                        {
                                            holder2.progressBar.setVisibility(View.INVISIBLE);
                                        }
                                    }

                                    @Override
                                    public void onLoaded(ByteArrayOutputStream data) {
                                        BaseMessageHolder holder2 = holderRef.get();
                                        if (holder2 != null && item.getId() == holder2.boundMessageId)
                                        {
                                            holder2.progressBar.setVisibility(View.GONE);

                                            // The whole downloaded byte array is decoded into a
                                            // Movie, and the view is unpaused.
                                            InputStream inputStream = new ByteArrayInputStream(data.toByteArray());
                                            holder2.gifView.setMovie(Movie.decodeStream(inputStream));
                                            holder2.gifView.setPaused(false);
                                            // These flags let a later rebind to the same message
                                            // skip the download.
                                            holder2.movieLoaded = true;
                                            holder2.movieMessageId = item.getId();

                                            try
                                            {
                                                inputStream.close();
                                            }
                                            catch (IOException e)
                                            {
                                                Logger.errorWithException(TAG, "onFileReceived callback", e);
                                            }
                                        }
                                    }
                                });
                    }
                    else
                    {
                        // Same message and movie already decoded, so playback just resumes.
                        holder.gifView.setPaused(false);
                    }
                }
                else
                {
                    holder.photoAttachment.setVisibility(View.VISIBLE);
                    holder.gifView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);

                    // For outgoing messages with a local thumbnail path, the decoded bitmap is
                    // shown right away under the file id. If decoding returns null, the
                    // placeholder is used instead.
                    if (item.getTempImageThumb() != null && item.isOutgoing())
                    {
                        // instant rendering from cached file
                        Bitmap picThumb = NativeCacheManager.getInstance().decodeFile(item.getTempImageThumb());

                        if (picThumb != null)
                        {
                            ImageLoader.getInstance().display(holder.photoAttachment, attachment.getFileId(), buildImageOptions(picThumb));
                        }
                        else
                        {
                            ImageLoader.getInstance().display(holder.photoAttachment, attachment.getFileId(), placeholderOptions);
                        }
                    }
                    else
                    {
                        ImageLoader.getInstance().display(holder.photoAttachment, attachment.getFileId(), placeholderOptions);
                    }
                }

                // onClick expects a Long tag here and uses it to look up the owning message.
                holder.imageContainer.setTag(attachment.getFileId());
                holder.imageContainer.setOnClickListener(this);
                holder.imageContainer.setOnLongClickListener(this);
            }
            else
            {
                // A non-image file shows a preview only when its local thumbnail decodes. The
                // generic file icon is shown either way.
                if (item.getTempImageThumb() != null)
                {
                    Bitmap preview = NativeCacheManager.getInstance().decodeFile(item.getTempImageThumb());
                    if (preview != null)
                    {
                        holder.imageContainer.setVisibility(View.VISIBLE);
                        holder.photoAttachment.setVisibility(View.VISIBLE);
                        holder.photoAttachment.setImageBitmap(preview);
                    }

                    holder.progressBar.setVisibility(View.GONE);
                }

                holder.fileIcon.setVisibility(View.VISIBLE);
                // The cast needs R.drawable.file to load as a BitmapDrawable.
                BitmapDrawable bitmap = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.file);
                Bitmap icon = bitmap.getBitmap();
                holder.fileIcon.setImageBitmap(icon);
            }

            holder.messageText.setTag(attachment);
            // Urgent file messages get the same styled label in front of the file name as urgent
            // text bodies.
            if (item.isUrgent())
            {
                holder.messageText.setText(buildUrgentText(context, attachment.getFileName()), TextView.BufferType.SPANNABLE);
            }
            else
            {
                holder.messageText.setText(attachment.getFileName());
            }
        }
        else
        {
            // setup regular text message
            SpannableString finalText = new SpannableString(item.getBody());
            holder.fileIcon.setVisibility(View.GONE);
            holder.photoAttachment.setVisibility(View.GONE);

            // The urgent label is added in front of the body before the text is set.
            if (item.isUrgent())
            {
                finalText = prependUrgentLabel(context, finalText);
            }

            holder.messageText.setText(finalText, TextView.BufferType.SPANNABLE);

            // A text message with a local thumbnail shows it with a spinner, unless the send has
            // failed.
            if (item.getTempImageThumb() != null)
            {
                Bitmap preview = NativeCacheManager.getInstance().decodeFile(item.getTempImageThumb());

                if (preview != null)
                {
                    holder.imageContainer.setVisibility(View.VISIBLE);
                    holder.photoAttachment.setVisibility(View.VISIBLE);
                    holder.photoAttachment.setImageBitmap(preview);

                    if (item.isFailed())
                    {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                    else
                    {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }


    /**
     * Colours only the first occurrence of word and wraps it in the no-op clickable span. Because
     * the start comes from indexOf, a non-null word must occur in text.
     */
    private SpannableString highlightText(Context context, String text, String word)
    {
        SpannableString spannableString = new SpannableString(text);

        if (word != null)
        {
            int start = text.indexOf(word);
            int end = start + word.length();
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.mainBlueColor)), start, end, 0);
            spannableString.setSpan(noOpLinkSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /**
     * Builds "label body" and styles only the label: colour, 1.1x size and bold. Example: a
     * 6-character label gets spans over 0 to 6, and the space and body stay plain. The string
     * concatenation calls toString on body, so any spans it carried are not copied.
     */
    private SpannableString prependUrgentLabel(Context context, SpannableString body)
    {
        String urgent = context.getString(R.string.urgentHeadOfMessageBody);
        int offset = urgent.length();
        SpannableString spannableString = new SpannableString(urgent + " " + body);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.messageUrgentTextColor)), 0, offset, 0);
        spannableString.setSpan(new RelativeSizeSpan(1.1f), 0, offset, 0);
        spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Lets a plain file name go through the same urgent-label builder.
     */
    private SpannableString buildUrgentText(Context context, String body)
    {
        SpannableString raw = new SpannableString(body);
        return prependUrgentLabel(context, raw);
    }

    /**
     * Linear scan for the first message whose first attachment has this file id; returns null if
     * none matches.
     */
    private Conversation findMessageByAttachmentId(long id)
    {
        Conversation target = null;

        for (Conversation message : messages)
        {
            if (message.getAttachments() != null && !message.getAttachments().isEmpty()  &&
                    message.getAttachments().get(0).getFileId() == id)
            {
                target = message;
                break;
            }
        }

        return target;
    }

    /**
     * Creates a synthetic DAY_DIVIDER entry with msg's long name and time, using the application
     * context since no view context is at hand. It is inserted at position and notified.
     */
    private void insertDayDivider(Conversation msg, int position)
    {
        Conversation dayDivider = new Conversation();
        dayDivider.setConversationType(MessageType.DAY_DIVIDER);
        dayDivider.setLongName(msg.getLongName(CTAppExtension.getAppContext()));
        dayDivider.setCreatedTime(msg.getCreatedTime());
        messages.add(position, dayDivider);
        notifyItemInserted(position);
    }

    /**
     * Builds a probe Conversation holding only the internal id or only the message id, and lets
     * indexOf match it through Conversation.equals. The divider cleanup keeps dividers from being
     * left next to each other or at the tail. Example: in [D1, A, D2, B], removing B drops D2 and
     * then B, giving [D1, A]. Removing A drops D1 and then A, giving [D2, B].
     */
    public void removeMessage(long messageId, boolean byInternalId)
    {
        Conversation tempInstance = new Conversation();
        if (byInternalId)
        {
            tempInstance.setId(messageId);
            tempInstance.setMessageId(null);
        }
        else
        {
            tempInstance.setId(-1L);
            tempInstance.setMessageId(messageId);
        }

        int index = messages.indexOf(tempInstance);
        if (index >= 0)
        {
            int position = index;
            int prev = position - 1;
            int next = position + 1;

            boolean lastByCount = position == messages.size() - 1;

            // if it is last message in the list, we also need to remove day period before
            if (lastByCount)
            {
                if (prev >= 0 && messages.get(prev).getConversationType().equals(MessageType.DAY_DIVIDER))
                {
                    messages.remove(prev);
                    notifyItemRemoved(prev);
                    // After the divider is removed the message has moved down to prev, so that
                    // index is removed next.
                    index = prev;
                }
            }
            else if (next < messages.size() && prev >= 0 && messages.get(prev).getConversationType().equals(MessageType.DAY_DIVIDER) &&
                    messages.get(next).getConversationType().equals(MessageType.DAY_DIVIDER))
            {
                // if message in between two day dividers, remove first one
                messages.remove(prev);
                notifyItemRemoved(prev);
                index = prev;
            }

            messages.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Stores the conversation id and rebuilds the placeholder options with it. Call this before
     * image rows bind.
     */
    public void setConversation(long id)
    {
        conversationId = id;
        placeholderOptions = ImageOptions.newBuilder()
                .setTimestamp(conversationId)
                .setDrawableResId(R.drawable.ic_panorama_grey_24dp)
                .setAnimated(false)
                .setCacheable(true)
                .build();
    }

    public void setShowNames(boolean showNames) {
        this.showNames = showNames;
    }

    public void setShowStatus(boolean showStatus) {
        this.showStatus = showStatus;
    }

    /**
     * Positions the message by its date, inserting it if new.
     */
    public void updateMessage(Conversation msg)
    {
        // re-position the message according to its date, or insert it if it is new
        updateMessageOrder(msg);
    }

    @Override
    public void onItemsLoaded(List<Conversation> list)
    {
        // if bottom of list
        messages.addAll(list);
        // The batch is appended as given, with no sorting or dividers. Example: 10 entries plus 5
        // notifies the range starting at 10 with count 5.
        notifyItemRangeInserted(messages.size() - list.size(), list.size());
    }

    @Override
    public void onItemsAdded(List<Conversation> list)
    {
        // if top of list
        Conversation prior = messages.isEmpty() ? null : messages.get(0);

        messages.addAll(0, list);
        notifyItemRangeInserted(0, list.size());

        fixDayDividers(prior);
    }

    @Override
    public void onItemsRemoved(List<Conversation> list)
    {
        // Each non-null entry then goes through updateMessageOrder, which moves it if present or
        // inserts it otherwise.
        getFirstMessageId();

        for (Conversation conversation : list)
        {
            if (conversation != null)
            {
                updateMessageOrder(conversation);
            }
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is returned for a null entry or a type not listed below.
        int type = -1;
        Conversation conversation = messages.get(position);

        if (conversation != null)
        {
            switch (conversation.getConversationType())
            {
                case IP:
                case FILE:
                case SMS:
                    // Text, file and SMS entries split four ways by urgency and direction. For
                    // example, an urgent outgoing SMS gives 2.
                    if (conversation.isUrgent())
                    {
                        type = conversation.isOutgoing() ? VIEW_TYPE_OUTGOING_URGENT : VIEW_TYPE_INCOMING_URGENT;
                    }
                    else
                    {
                        type = conversation.isOutgoing() ? VIEW_TYPE_OUTGOING : VIEW_TYPE_INCOMING;
                    }
                    break;
                case DAY_DIVIDER:
                    type = (showStatus || showNames) ? VIEW_TYPE_DAY_SECURE : VIEW_TYPE_DAY_REGULAR;
                    break;
                case SYSTEM_MSG:
                    type = VIEW_TYPE_SYSTEM;
                    break;
                case CALL:
                    // Missed and rejected calls use the red call layout; other call folders use
                    // the regular one.
                    switch (conversation.getFolder())
                    {
                        case MISSED_CALL:
                        case REJECTED_CALL:
                            type = VIEW_TYPE_CALL_RED;
                            break;
                        default:
                            type = VIEW_TYPE_CALL_REGULAR;
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        return type;
    }

    @Override
    public void onItemAdded(Conversation conversation)
    {
        // A single new message goes through the sorted insert, which adds a divider and scrolls
        // when needed.
        insertMessageSorted(conversation);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        Conversation item = messages.get(position);
        // The switch uses the holder's own view type, which onCreateViewHolder paired with the
        // holder class, so the casts in the bind methods line up.
        switch (holder.getItemViewType())
        {
            case VIEW_TYPE_INCOMING:
            case VIEW_TYPE_INCOMING_URGENT:
                bindIncomingHolder(holder, item);
                break;
            case VIEW_TYPE_OUTGOING:
            case VIEW_TYPE_OUTGOING_URGENT:
                bindOutgoingHolder(holder, item);
                break;
            case VIEW_TYPE_DAY_SECURE:
            case VIEW_TYPE_DAY_REGULAR:
                bindDayHolder(holder, item);
                break;
            case VIEW_TYPE_CALL_RED:
            case VIEW_TYPE_CALL_REGULAR:
                bindCallHolder(holder, item);
                break;
            case VIEW_TYPE_SYSTEM:
                bindSystemHolder(holder, item);
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A type with no case here leaves holder null.
        RecyclerView.ViewHolder holder = null;
        View holderView;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType)
        {
            case VIEW_TYPE_CALL_RED:
                holderView = inflater.inflate(R.layout.msg_item_call_red, parent, false);
                holder = new CallMessageHolder(holderView);
                break;
            case VIEW_TYPE_INCOMING:
                holderView = inflater.inflate(R.layout.msg_item_incoming_old, parent, false);
                holder = new IncomingMessageHolder(holderView);
                break;
            // Urgent variants reuse the same holder class as the plain ones and differ only in
            // layout.
            case VIEW_TYPE_INCOMING_URGENT:
                holderView = inflater.inflate(R.layout.msg_item_incoming_urgent_old, parent, false);
                holder = new IncomingMessageHolder(holderView);
                break;
            case VIEW_TYPE_OUTGOING:
                holderView = inflater.inflate(R.layout.msg_item_outgoing_old, parent, false);
                holder = new OutgoingMessageHolder(holderView);
                break;
            case VIEW_TYPE_OUTGOING_URGENT:
                holderView = inflater.inflate(R.layout.msg_item_outgoing_urgent_old, parent, false);
                holder = new OutgoingMessageHolder(holderView);
                break;
            case VIEW_TYPE_DAY_REGULAR:
                holderView = inflater.inflate(R.layout.msg_item_day_regular, parent, false);
                holder = new DayDividerHolder(holderView);
                break;
            case VIEW_TYPE_CALL_REGULAR:
                holderView = inflater.inflate(R.layout.msg_item_call_regular, parent, false);
                holder = new CallMessageHolder(holderView);
                break;
            case VIEW_TYPE_DAY_SECURE:
                holderView = inflater.inflate(R.layout.msg_item_day_secure, parent, false);
                holder = new DayDividerHolder(holderView);
                break;
            case VIEW_TYPE_SYSTEM:
                holderView = inflater.inflate(R.layout.msg_item_system_old, parent, false);
                holder = new SystemMessageHolder(holderView);
                break;
        }

        return holder;
    }

    @Override
    public void onClick(View v) {

        // Taps are dispatched by view id. Only the image container and the incoming avatar have
        // this adapter as their click listener.
        switch (v.getId())
        {
            case R.id.imageContainer:
                if (v.getTag() instanceof Long)
                {
                    Conversation message = findMessageByAttachmentId((Long) v.getTag());
                    // findMessageByAttachmentId returns null when no message has this file id, and
                    // that null is passed on as is.
                    listener.onAttachmentClick(message);
                }
                break;
            case R.id.interlocutorAvatar:
                if (v.getTag() instanceof Conversation)
                {
                    Conversation msg = (Conversation) v.getTag();
                    // showStatus decides which id slot openChat fills with the sender id.
                    openChat(msg, v.getContext(), showStatus);
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Haptic feedback runs for every long press, before it is known whether the press will be
        // handled.
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        Conversation conversation = null;
        int id = v.getId();

        switch (id)
        {
            case R.id.messageContainer:
                if (v.getTag() instanceof Conversation)
                {
                    conversation = (Conversation) v.getTag();
                    listener.onMessageLongClick(conversation);
                }
                break;
            case R.id.imageContainer:
                // The image container's own tag holds a file id, so the Conversation is read from
                // its parent view's tag instead.
                View holderView = (View) v.getParent();
                if (holderView.getTag() instanceof Conversation)
                {
                    conversation = (Conversation) holderView.getTag();
                    listener.onMessageLongClick(conversation);
                }
                break;
        }

        // A handled long press is reported as consumed.
        return conversation != null;
    }

    public long getFirstMessageId()
    {
        // Returns 0 when no entry qualifies or the first match has a null messageId.
        long first = 0;

        if (messages != null && !messages.isEmpty())
        {
            for (Conversation conversation : messages)
            {
                // Entries are matched by enum position, so the result depends on the declared
                // order of MessageType constants.
                if (conversation.getConversationType().ordinal() <= MessageType.FILE.ordinal())
                {
                    first = conversation.getMessageId() != null ? conversation.getMessageId() : 0;
                    break;
                }
            }
        }

        return first;
    }

    /**
     * Returns the first entry whose type position is at or below SYSTEM_MSG, or null if none.
     */
    @Nullable
    public Conversation getFirstMessage()
    {
        Conversation first = null;

        if (messages != null && !messages.isEmpty())
        {
            for (Conversation item : messages)
            {
                if (item.getConversationType().ordinal() <= MessageType.SYSTEM_MSG.ordinal())
                {
                    first = item;
                    break;
                }
            }
        }

        return first;
    }

    public Long getFirstMessageIdOrNull()
    {
        Long first = null;

        if (messages != null && !messages.isEmpty())
        {
            for (Conversation conversation : messages)
            {
                if (conversation.getConversationType().ordinal() <= MessageType.SYSTEM_MSG.ordinal())
                {
                    // Unlike getFirstMessageId, a missing messageId comes back as null instead of
                    // 0.
                    first = conversation.getMessageId() != null ? conversation.getMessageId() : null;
                    break;
                }
            }
        }

        return first;
    }

    /**
     * Reads the last entry whatever its type and returns 0 if its messageId is null.
     */
    public long getLastMessageId()
    {
        long last = 0;

        if (messages != null && !messages.isEmpty())
        {
            Conversation conversation = messages.get(messages.size() - 1);
            if (conversation != null)
            {
                last = conversation.getMessageId() != null ? conversation.getMessageId() : 0;
            }
        }

        return last;
    }

    /**
     * The argument is a list position, not a message id.
     */
    public Conversation getMessage(int id)
    {
        return messages.get(id);
    }

    /**
     * Holds the views and GIF state shared by incoming and outgoing rows. The constructor calls
     * methods on the media views right away, so every layout inflated for these holders must
     * contain those ids.
     */
    private class BaseMessageHolder extends RecyclerView.ViewHolder
    {
        SecureTextView messageText;
        SecureTextView messageTime;
        View messageContainer;
        ImageView photoAttachment;
        ImageView fileIcon;
        GifMovieView gifView;
        ProgressBar progressBar;
        View imageContainer;
        /**
         * -1 means no message bound yet; async callbacks compare against this field.
         */
        long boundMessageId = -1;
        /**
         * Together with movieMessageId, records which message's GIF has been decoded into gifView.
         */
        boolean movieLoaded = false;
        long movieMessageId = -1;

        public BaseMessageHolder(View itemView)
        {
            super(itemView);
            messageText = itemView.findViewById(R.id.messageText);
            messageTime = itemView.findViewById(R.id.messageTime);
            messageContainer = itemView.findViewById(R.id.messageContainer);
            photoAttachment = itemView.findViewById(R.id.photoAttachment);
            fileIcon = itemView.findViewById(R.id.fileIcon);
            gifView = itemView.findViewById(R.id.gifImageView);
            progressBar = itemView.findViewById(R.id.progressBarForImage);
            imageContainer = itemView.findViewById(R.id.imageContainer);

            // A fresh holder starts with all media hidden and the GIF paused, matching the reset
            // at the start of bindAttachments.
            photoAttachment.setVisibility(View.GONE);
            fileIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            gifView.setVisibility(View.GONE);
            gifView.setPaused(true);
            imageContainer.setVisibility(View.GONE);
            boundMessageId = -1;
        }
    }

    /**
     * Adds the avatar, sender name and presence views used only by incoming rows.
     */
    private class IncomingMessageHolder extends BaseMessageHolder
    {
        ImageView avatar, status;
        SecureTextView name;

        public IncomingMessageHolder(View itemView)
        {
            super(itemView);
            avatar = itemView.findViewById(R.id.interlocutorAvatar);
            name = itemView.findViewById(R.id.interlocutorName);
            status = itemView.findViewById(R.id.messageStatus);
        }
    }

    /**
     * Adds the delivery icon, delivery text and status views set by bindOutgoingHolder.
     */
    private class OutgoingMessageHolder extends BaseMessageHolder
    {
        ImageView deliveryIcon;
        SecureTextView deliveryText;
        ImageView status;

        public OutgoingMessageHolder(View itemView)
        {
            super(itemView);
            deliveryIcon = itemView.findViewById(R.id.deliveryStatus);
            deliveryText = itemView.findViewById(R.id.deliveryStatusText);
            status = itemView.findViewById(R.id.messageStatus);
        }
    }

    /**
     * Holds the one text view that shows the day label.
     */
    private class DayDividerHolder extends RecyclerView.ViewHolder
    {
        SecureTextView humanTime;

        public DayDividerHolder(View itemView)
        {
            super(itemView);
            humanTime = itemView.findViewById(R.id.humanTime);
        }
    }

    /**
     * Holds the direction icon, folder label, count or duration field, and time used by
     * bindCallHolder.
     */
    private class CallMessageHolder extends RecyclerView.ViewHolder
    {
        ImageView callTypeIcon;
        SecureTextView callTypeDescription;
        SecureTextView callDuration;
        SecureTextView callTime;

        public CallMessageHolder(View itemView)
        {
            super(itemView);
            callTypeIcon = itemView.findViewById(R.id.callTypeIcon);
            callTypeDescription = itemView.findViewById(R.id.callTypeDescription);
            callDuration = itemView.findViewById(R.id.callDuration);
            callTime = itemView.findViewById(R.id.callTime);
        }
    }

    /**
     * Uses the same avatar id as incoming rows, but bindSystemHolder sets no click listener on it,
     * so taps on it do nothing.
     */
    private class SystemMessageHolder extends RecyclerView.ViewHolder
    {
        SecureTextView presenceInfo;
        ImageView avatar;
        SecureTextView messageTime;

        public SystemMessageHolder(View itemView)
        {
            super(itemView);
            presenceInfo = itemView.findViewById(R.id.presenceInfo);
            avatar = itemView.findViewById(R.id.interlocutorAvatar);
            messageTime = itemView.findViewById(R.id.messageTime);
        }
    }
}
