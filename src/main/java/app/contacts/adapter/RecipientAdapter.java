/*
 * Shows the recipients of a message, each with a name, sent, delivered and read times, and an
 * avatar. Rows come only from onItemsLoaded, which replaces the whole list; the other list
 * callbacks leave it untouched. The delivered and read sections appear only when their time is
 * present. Each avatar carries the recipient id and a secure flag as view tags, which onClick
 * passes to the listener.
 */
package app.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.contacts.model3.ContactInfo;
import app.messages.response.MessageRecipient;
import app.messages.response.ReceiverDetails;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.DateTimeUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.List;

public class RecipientAdapter extends BaseContactAdapter<MessageRecipient, RecipientAdapter.RecipientViewHolder>
        implements ContactListCallback<MessageRecipient>, View.OnClickListener {

    class RecipientViewHolder extends RecyclerView.ViewHolder {

        SecureTextView recipientName, sentTime, deliveredTime, readTime;
        View sentStatusContainer, deliveredStatusContainer, readStatusContainer,
            deliveredUnderline, readUnderline;

        ImageView interlocutorAvatar;

        public RecipientViewHolder(View v) {
            super(v);
            recipientName = v.findViewById(R.id.recipientName);
            interlocutorAvatar = v.findViewById(R.id.interlocutorAvatar);
            sentStatusContainer = v.findViewById(R.id.sentStatusContainer);
            sentTime = v.findViewById(R.id.sentTime);
            deliveredStatusContainer = v.findViewById(R.id.deliveredStatusContainer);
            deliveredTime = v.findViewById(R.id.deliveredTime);
            deliveredUnderline = v.findViewById(R.id.deliveredUnderline);
            readStatusContainer = v.findViewById(R.id.readStatusContainer);
            readTime = v.findViewById(R.id.readTime);
            readUnderline = v.findViewById(R.id.readUnderline);
        }
    }

    public interface RecipientListener {
        void onAvatarClick(long userId, boolean secureStatus);
    }

    private ArrayList<MessageRecipient> recipients = new ArrayList<>();
    private RecipientListener listener;
    /**
     * Read once when the adapter is built.
     */
    private ContactsNameFormat nameFormat;
    /**
     * Scratch value written during each bind. The per-row value lives in the avatar's keyed tag,
     * and after binding this field holds only the last bound row's value.
     */
    private boolean secureStatus;
    private long myUserId;


    public RecipientAdapter(Context context, RecipientListener listener, long userId) {
        this.listener = listener;
        this.myUserId = userId;
        this.nameFormat = ContactsNameFormat.loadSaved(context);
    }

    @Override
    public void onItemsLoaded(List<MessageRecipient> items) {
        // The first load uses a range insert from position 0. Later loads replace everything with
        // a full refresh, since old and new rows are not matched.
        if (recipients.isEmpty()) {
            recipients.addAll(items);
            notifyItemRangeInserted(0, items.size());
        } else {
            recipients.clear();
            recipients.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onItemAdded(MessageRecipient item) {

    }

    @Override
    public void onItemsAdded(List<MessageRecipient> items) {

    }

    @Override
    public void onItemsRemoved(List<MessageRecipient> items) {

    }

    @Override
    public int getItemCount() {
        return recipients.size();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.interlocutorAvatar) {
            // The plain tag holds the recipient id as a boxed long and the keyed tag holds the
            // secure flag. Both are set in onBindViewHolder, so the casts hold only for avatars
            // bound here.
            listener.onAvatarClick(((long) view.getTag()), (boolean) view.getTag(R.id.interlocutorAvatar));
        }
    }

    @Override
    public void onBindViewHolder(RecipientViewHolder holder, int i) {
        MessageRecipient recipient = recipients.get(i);
        Context context = holder.interlocutorAvatar.getContext();
        // FIRST_LAST shows the display name; other formats show the full name.
        if (nameFormat.equals(ContactsNameFormat.FIRST_LAST)) {
            holder.recipientName.setText(recipient.getReceiverDetails().getDisplayName());
        } else {
            holder.recipientName.setText(recipient.getReceiverDetails().getFullName());
        }

        // A missing sent time clears the text, because a reused holder could still show an earlier
        // row's time.
        if (recipient.getCreatedTime() != null) {
            holder.sentTime.setText(DateTimeUtils.formatTime(
                    context,
                    recipient.getCreatedTime(),
                    7));
        } else {
            holder.sentTime.setText("");
        }

        // When a time is absent, its container and underline are hidden together with GONE, so
        // they take no space in the row.
        if (recipient.getReceiptTime() != null) {
            holder.deliveredStatusContainer.setVisibility(View.VISIBLE);
            holder.deliveredUnderline.setVisibility(View.VISIBLE);
            holder.deliveredTime.setText(DateTimeUtils.formatTime(
                    context,
                    recipient.getReceiptTime(),
                    7));
        } else {
            holder.deliveredStatusContainer.setVisibility(View.GONE);
            holder.deliveredUnderline.setVisibility(View.GONE);
        }

        if (recipient.getReadTime() != null) {
            holder.readStatusContainer.setVisibility(View.VISIBLE);
            holder.readUnderline.setVisibility(View.VISIBLE);
            holder.readTime.setText(DateTimeUtils.formatTime(
                    context,
                    recipient.getReadTime(),
                    7));
        } else {
            holder.readStatusContainer.setVisibility(View.GONE);
            holder.readUnderline.setVisibility(View.GONE);
        }


        ReceiverDetails details = recipient.getReceiverDetails();
        // The recipient type is compared with the ordinal of Visibility.Secure; only for that type
        // is the recipient id used as a member id.
        if (details.getType() == ContactInfo.Visibility.Secure.ordinal()) {
            // The current user's own row gets the conversation avatar instead of a contact avatar.
            if (details.getRecipientId() == myUserId) {
                AvatarManager.getInstance().showConversationAvatar(
                        holder.interlocutorAvatar,
                        details.getRecipientId(),
                        false,
                        ImageSize.OWNER_CONTACT_LIST
                );
            } else {
                AvatarManager.getInstance().showContactAvatar(
                        holder.interlocutorAvatar,
                        details.getRecipientId(),
                        -1,
                        false,
                        ImageSize.OWNER_CONTACT_LIST
                );
            }

            secureStatus = true;

        } else {
            // For any other type the recipient id goes in the second id slot and -1 in the first,
            // the reverse of the secure contact call.
            AvatarManager.getInstance().showContactAvatar(
                    holder.interlocutorAvatar,
                    -1,
                    details.getRecipientId(),
                    false,
                    ImageSize.OWNER_CONTACT_LIST
            );

            secureStatus = false;
        }
        // The id and the secure flag are stored on the view so the shared click handler can report
        // them without knowing the row's position.
        holder.interlocutorAvatar.setTag(recipient.getReceiverDetails().getRecipientId());
        holder.interlocutorAvatar.setTag(R.id.interlocutorAvatar, secureStatus);
        holder.interlocutorAvatar.setOnClickListener(this);
    }

    @Override
    public RecipientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.message_detail_recipient_list_item, parent, false);
        return new RecipientViewHolder(view);
    }
}
