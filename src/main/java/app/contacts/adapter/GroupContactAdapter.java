/*
 * Shows the members of a group in a RecyclerView. Each row gets a name in the saved name format,
 * an avatar, an optional presence icon and an owner or admin badge, and clicks and long clicks go
 * to the GroupContactListener. The adapter keeps its own copy of the members, and the member
 * methods change that copy and notify only the affected positions. `ownerId` is set while rows are
 * bound and read in `onLongClick`, so the owner is excluded from removal only after the owner's
 * row has been bound at least once. Rows whose contact or display name is null are drawn as
 * removed members, with no click handling.
 */
package app.contacts.adapter;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.AppPreferences;
import app.contacts.model2.ContactBean;
import app.contacts.model3.ContactInfo;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.Iterator;

public class GroupContactAdapter extends DiffListAdapter<ContactBean, GroupContactAdapter.GroupContactViewHolder> implements View.OnClickListener, View.OnLongClickListener{

    /**
     * In MODE_NORMAL the owner and admin badges can appear.
     */
    public final static int MODE_NORMAL = 0;
    /**
     * In MODE_SELECTABLE no badge is shown, and every long click reports `isSelected` as true.
     */
    public final static int MODE_SELECTABLE = 1;

    /**
     * Filled from the constructor's list, so later changes to the caller's list do not reach the
     * adapter; positions passed to notify calls index this list.
     */
    protected ArrayList<ContactBean> items;
    private GroupContactListener listener;
    private ContactsNameFormat nameFormat;
    private boolean showRoles;
    private long currentUserId;
    private boolean allowRemove;
    /**
     * Stays 0 until a row with status code 1 is bound in `onBindViewHolder`.
     */
    private long ownerId;
    /**
     * Holds only the most recently created holder.
     */
    private GroupContactViewHolder viewHolder;
    private boolean showOnline;
    private int mode;

    /**
     * The long-click callback receives `showRoles` as its `isAdmin` argument and the current
     * member count.
     */
    public interface GroupContactListener {
        void onMemberClicked(ContactBean contact);

        void onMemberLongClicked(ContactBean contact, boolean isSelected, boolean isAdmin, int count);
    }

    // <editor-fold desc="Constructor">
    public GroupContactAdapter(Context context, ArrayList<ContactBean> names, boolean showOnline, boolean showRoles, @NonNull GroupContactListener listener, boolean allowRemove) {
        // Delegates in MODE_NORMAL and then sets `allowRemove`; the mode constructor leaves
        // `allowRemove` false.
        this(context, names, showOnline, showRoles, listener, MODE_NORMAL);
        this.allowRemove = allowRemove;
    }

    public GroupContactAdapter(Context context, ArrayList<ContactBean> names, boolean showOnline, boolean showRoles, @NonNull GroupContactListener listener, int mode) {

        this.showRoles = showRoles;
        this.showOnline = showOnline;
        items = new ArrayList<>();
        items.addAll(names);
        this.listener = listener;
        this.mode = mode;
        nameFormat = ContactsNameFormat.loadSaved(context);
        // The value from `AppPreferences.getCachedTimestamp` is compared against member ids to
        // recognise the current user's row.
        currentUserId = AppPreferences.getCachedTimestamp(context);
    }
    // </editor-fold>

    // <editor-fold desc="Member">

    public void updateMember(long memberId, String firstName, String middleName, String lastName) {
        // Only standard-visibility entries are matched, and they are matched by standard id; the
        // loop stops at the first match, and its position comes from `indexOf`, the first element
        // equal to it.
        for (ContactBean names : items) {
            if (names.getType() == ContactInfo.Visibility.Standard.ordinal() && names.getStandardId() == memberId) {
                names.setFirstName(firstName);
                names.setMiddleName(middleName);
                names.setLastName(lastName);
                notifyItemChanged(items.indexOf(names));
                break;
            }

        }
    }

    public void updateRole(long userId, int role) {
        for (ContactBean contact : items) {
            if (contact.getMemberId() == userId) {
                // The role value is stored through `setPresenceStatusCode` and then that row alone
                // is rebound.
                contact.setPresenceStatusCode(role);
                notifyItemChanged(items.indexOf(contact));
                break;
            }
        }
    }

    /**
     * No data changes here; the first row whose member id (`isCtUser` true) or standard id (false)
     * equals `id` is simply rebound.
     */
    public synchronized void refreshMember(long id, boolean isCtUser) {

        for (int i = 0; i < items.size(); i++) {
            ContactBean contactName = items.get(i);

            if (isCtUser) {
                if (contactName.getMemberId() == id) {
                    notifyItemChanged(i);
                    break;
                }
            } else {
                if (contactName.getStandardId() == id) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Only the first row with this member id is handed, with its index, to the base class's
     * `removeAt`.
     */
    public synchronized void removeMember(long memberId) {
        if (items == null || items.isEmpty()) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            ContactBean contactName = items.get(i);
            if (contactName.getMemberId() == memberId) {
                removeAt(i, items);
                break;
            }
        }
    }

    /**
     * Matches on member id when `isCtModule` is true and on standard id otherwise; an empty list
     * gives false.
     */
    public synchronized boolean containsMember(long memberId, boolean isCtModule) {

        for (int i = 0; i < items.size(); i++) {
            ContactBean contactName = items.get(i);

            if (isCtModule) {
                if (contactName.getMemberId() == memberId) {
                    return true;
                }
            } else {
                if (contactName.getStandardId() == memberId) {
                    return true;
                }
            }
        }
        return false;
    }

    // Removes the items whose member id is not in the latest list
    public synchronized void syncMembers(ArrayList<ContactBean> latest) {
        // Removals are collected first and applied afterwards, because removing from `items` while
        // the outer for-each loop walks it would throw ConcurrentModificationException.
        ArrayList<ContactBean> removedItems = new ArrayList<>();

        if (items == null || items.isEmpty() || latest == null) {
            return;
        }

        for (ContactBean contact : items) {
            boolean found = false;
            for (ContactBean member : latest) {
                if (contact.getMemberId() == member.getMemberId()) {
                    found = true;
                    break;
                }
            }
            if (!found)
                removedItems.add(contact);
        }

        // A non-empty `latest` is required before anything is removed, so an empty update never
        // clears the adapter.
        if (!latest.isEmpty()) {

            for (ContactBean delete : removedItems) {

                // `i` counts positions as the iterator walks the list as it now stands, so each
                // notify uses a position that is current after earlier removals. Example: with
                // members 1, 2, 3 and latest 1, 3, member 2 is found at i = 1 and
                // `notifyItemRemoved(1)` is sent.
                int i = 0;
                Iterator<ContactBean> itr = items.iterator();
                while (itr.hasNext()) {
                    if (itr.next().getMemberId() == delete.getMemberId()) {
                        itr.remove();
                        notifyItemRemoved(i);
                        break;
                    }
                    i++;
                }
            }
        }

    }
    // </editor-fold>

    // <editor-fold desc="onClick">
    @Override
    public void onClick(View v) {
        // Only the container is handled, and its tag carries the contact bound to that row.
        switch (v.getId()) {
            case R.id.contactContainer:
                if (v.getTag() instanceof ContactBean) {
                    listener.onMemberClicked((ContactBean) v.getTag());
                }
                break;
        }
    }

    /**
     * The long-click listener is attached only in the bound branch of `onBindViewHolder`, where
     * the tag has just been set to a non-null ContactBean.
     */
    @Override
    public boolean onLongClick(View v) {

       ContactBean contact = ((ContactBean) v.getTag());

        // Example: with `allowRemove` true, current user 5 and owner 7, contact 9 gives true and
        // contact 7 gives false. In MODE_SELECTABLE the result is always true.
        boolean isSelected = ((allowRemove && (contact.getMemberId() != currentUserId)) && contact.getMemberId() != ownerId) || mode == MODE_SELECTABLE;

        listener.onMemberLongClicked(contact, isSelected, showRoles, items.size());
        return true;
    }
    // </editor-fold>

    // <editor-fold desc="Adapter Methods">
    @Override
    public GroupContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_contact_item, parent, false);

        viewHolder = new GroupContactViewHolder(itemView);

        return viewHolder;
    }

    /**
     * Every view state is set in both branches, because a recycled holder keeps whatever values
     * the previous contact left on it.
     */
    @Override
    public void onBindViewHolder(GroupContactViewHolder holder, int position) {

        ContactBean contact = items.get(position);

        if (contact != null && contact.getDisplayName() != null) {

            // The tag is what `onClick` and `onLongClick` later read back as the contact.
            holder.container.setTag(contact);
            holder.container.setOnClickListener(this);

            // The current user's own row gets no long click; setting null clears a listener left
            // on a recycled holder.
            if (contact.getMemberId() != AppPreferences.getCachedTimestamp(holder.container.getContext())) {
                holder.container.setOnLongClickListener(this);
            } else {
                holder.container.setOnLongClickListener(null);
            }

            // When `showOnline` is off, the presence icon is still shown on the user's own row.
            if (showOnline || contact.getMemberId() == AppPreferences.getCachedTimestamp(holder.container.getContext())) {
                CommonUtils.setIconResource(holder.onlineIcon, contact.getPresenceStatus());
                holder.onlineIcon.setVisibility(View.VISIBLE);
            } else {
                holder.onlineIcon.setVisibility(View.GONE);
            }

            // `buildName` returns null when the display name is missing, and the row then shows
            // the unknown-user string.
            SpannableString name = buildName(holder.nameView.getContext(), contact);
            if (name != null)
                holder.nameView.setText(name);
            else
                holder.nameView.setText(holder.nameView.getContext().getString(R.string.chatUnknownUserName));

            holder.secureStatusIcon.setVisibility(View.GONE);

            // The user's own avatar goes through `showConversationAvatar`; other members are
            // looked up by member id and standard id.
            if (contact.getMemberId() == currentUserId)
                AvatarManager.getInstance().showConversationAvatar(holder.avatar, contact.getMemberId(), false, ImageSize.CONTACT_ITEM);
            else
                AvatarManager.getInstance().showContactAvatar(holder.avatar, contact.getMemberId(), contact.getStandardId(), false, ImageSize.CONTACT_ITEM);

            // Status code 1 marks the owner and also records `ownerId` for `onLongClick`;
            // otherwise a set presence flag shows the admin badge.
            if ((contact.getStatusCode() == 1 || contact.isPresenceSet()) && mode == MODE_NORMAL) {
                holder.initiatorView.setVisibility(View.VISIBLE);
                if (contact.getStatusCode() == 1) {
                    holder.initiatorView.setText(R.string.userOwner);
                    ownerId = contact.getMemberId();
                } else
                    holder.initiatorView.setText(R.string.admin);
            } else {
                holder.initiatorView.setVisibility(View.GONE);

                if (contact.isLocal() && mode == MODE_SELECTABLE) {
                    holder.initiatorView.setVisibility(View.GONE);
                }
            }
        } else {
            // Listeners are cleared so a recycled holder does not keep reacting with the previous
            // contact.
            holder.container.setOnClickListener(null);
            holder.container.setOnLongClickListener(null);
            // The grey colour comes from the HTML font tag that `Html.fromHtml` turns into a span.
            holder.nameView.setText(Html.fromHtml("<font color=#aaaaaa>Member is removed from Domain</font>"));
            holder.avatar.setImageDrawable(ContextCompat.getDrawable(holder.avatar.getContext(), R.drawable.user_default_avatar));
            holder.secureStatusIcon.setVisibility(View.GONE);
            holder.initiatorView.setVisibility(View.GONE);
            holder.onlineIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The saved name format chooses between the display name and its alternate value, each with
     * its own highlight range. Both of those formats return null when the display name is null,
     * and any other format gives the unknown-user string with no highlight.
     */
    @Nullable
    private SpannableString buildName(Context context, ContactBean contact) {
        SpannableString ss;
        int[] hilight = null;

        switch (nameFormat) {
            case FIRST_LAST:
                if (contact.getDisplayName() == null)
                    return null;
                ss = new SpannableString(contact.getDisplayName());
                hilight = contact.getDisplayNameHighlight();
                break;
            case LAST_FIRST:
                if (contact.getDisplayName() == null)
                    return null;
                ss = new SpannableString(contact.getDisplayNameAltValue());
                hilight = contact.getAltNameHighlight();
                break;
            default:
                ss = new SpannableString(context.getString(R.string.chatUnknownUserName));
                break;
        }

        // `hilight[0]` is the start and `hilight[1]` the end of the black span; for example {0, 3}
        // colours the first three characters.
        if (hilight != null)
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), hilight[0], hilight[1], 0);
        return ss;
    }

    // </editor-fold>

    @Override
    public void applyFilter(String query) {
        // no filtering in this adapter
    }

    /**
     * Looks up each child view once per inflated row so that binding does not search the view tree
     * again.
     */
    public static class GroupContactViewHolder extends RecyclerView.ViewHolder {
        View container;
        FrameLayout buttonCheck;
        ImageView avatar;
        ImageView onlineIcon;
        SecureTextView nameView, initiatorView;
        ImageView secureStatusIcon;

        GroupContactViewHolder(View v) {
            super(v);

            container = v.findViewById(R.id.contactContainer);
            buttonCheck = v.findViewById(R.id.buttonCheck);
            avatar = v.findViewById(R.id.userAvatar);
            onlineIcon = v.findViewById(R.id.iconOnline);
            nameView = v.findViewById(R.id.userName);
            initiatorView = v.findViewById(R.id.initiator);
            secureStatusIcon = v.findViewById(R.id.contactSecureStatus);
        }
    }
}
