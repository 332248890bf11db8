/*
 * Shows conference call participants in a RecyclerView, one row per participant, with a name in
 * the saved name format, an avatar, a mute icon drawn from the edited flag and a talking indicator
 * drawn from the dirty flag. Callers change single rows either by contact equality (add and
 * remove) or by looking a participant up by global id or phone number, and each such change
 * notifies only the affected positions. Bulk replacement and the talk-and-reorder path work only
 * after onAttachedToRecyclerView has set the attached flag and captured the layout manager, and
 * markDetached turns them off again. Bulk replacement diffs a snapshot of the current rows against
 * the new list with DiffUtil before swapping the contents.
 */
package app.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.model2.ContactBean;
import app.member.model.MemberInfo;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

public class ConferenceParticipantAdapter
        extends BaseContactAdapter<ContactBean, ConferenceParticipantAdapter.ParticipantViewHolder>
        implements View.OnClickListener {

    /**
     * Looks up the row's five child views once per inflated row, so binding never searches the
     * view tree again.
     */
    public static class ParticipantViewHolder extends RecyclerView.ViewHolder {

        View itemContainer;
        SecureTextView userName;
        ImageView userAvatar, talkingStatus, muteIcon;

        ParticipantViewHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.itemContainer);
            userName = itemView.findViewById(R.id.userName);
            userAvatar = itemView.findViewById(R.id.userAvatar);
            talkingStatus = itemView.findViewById(R.id.userAvatarTalkingStatus);
            muteIcon = itemView.findViewById(R.id.muteIcon);
        }
    }

    /**
     * List index i is adapter position i, so every change to this list is paired with a notify
     * call at the same index.
     */
    protected ArrayList<ContactBean> participants = new ArrayList<>();
    private ParticipantViewHolder boundHolder;
    /**
     * Read once in the constructor, so a later change to the saved format does not reach this
     * adapter.
     */
    private ContactsNameFormat nameFormat;
    /**
     * Compared with a participant's member id in bindAvatar to pick the current user's own avatar.
     */
    private long myUserId;
    /**
     * Set by onAttachedToRecyclerView and cleared only by markDetached; setParticipants and
     * setTalkingAndReorder do nothing while it is false.
     */
    private boolean attached;
    /**
     * Stays null before attachment or when the RecyclerView has no layout manager;
     * setTalkingAndReorder then treats the visible count as -1.
     */
    @Nullable
    private LinearLayoutManager layoutManager;

    public ConferenceParticipantAdapter(Context context, long myUserId) {
        nameFormat = ContactsNameFormat.loadSaved(context);
        this.myUserId = myUserId;
    }

    public void addParticipant(ContactBean participant) {
        // Duplicates are detected with ContactBean.equals; new participants are appended at the
        // end.
        if (!participants.contains(participant)) {
            participants.add(participant);
            notifyItemInserted(participants.size() - 1);
        }
    }

    @Override
    public void applyFilter(String query) {
        // ignored
    }

    public void markDetached() {
        this.attached = false;
    }

    /**
     * Compares against the global id when isGlobalId is true and against the phone number
     * otherwise. The id is the receiver of equals, so a participant whose global id or phone
     * number is null simply fails to match.
     */
    private boolean matchesParticipant(int index, @NonNull String id, boolean isGlobalId) {
        return id.equals(isGlobalId ?
                participants.get(index).getGlobalId() : participants.get(index).getPhoneNumber());
    }

    private void bindAvatar(ImageView avatar, ContactBean groupMember) {

        // The local avatar is built from row id, thumbnail and names only when both ids are zero.
        // For example, member id 0 with standard id 5 skips this branch and takes the next one,
        // because 0 is not -1.
        if (groupMember.getMemberId() == 0L
                && groupMember.getStandardId() == 0L) {
            AvatarManager.getInstance().showUserAvatar(
                    avatar,
                    groupMember.getRowId(),
                    groupMember.getThumbnail(),
                    groupMember.getFirstName(),
                    groupMember.getLastName(),
                    false,
                    ImageSize.CONTACT_ITEM
            );
        } else if (groupMember.getMemberId() != -1) {
            // With a row id of -1 there is no stored row, so the avatar is drawn from a MemberInfo
            // filled with the bean's own names, thumbnail and member id.
            if (groupMember.getRowId() != -1) {
                // The current user's entry gets the conversation avatar instead of a contact
                // avatar.
                if (groupMember.getMemberId() == myUserId) {
                    AvatarManager.getInstance().showConversationAvatar(
                            avatar,
                            groupMember.getMemberId(),
                            false,
                            ImageSize.CONTACT_ITEM);
                } else {
                    AvatarManager.getInstance().showContactAvatar(
                            avatar,
                            groupMember.getMemberId(),
                            -1,
                            false,
                            ImageSize.CONTACT_ITEM);
                }
            } else {
                MemberInfo memberInfo = new MemberInfo();
                memberInfo.setFirstName(groupMember.getFirstName());
                memberInfo.setLastName(groupMember.getLastName());
                memberInfo.setThumbnail(groupMember.getThumbnail());
                memberInfo.setMemberId(groupMember.getMemberId());

                AvatarManager.getInstance().showContactRecordAvatar(
                        avatar,
                        memberInfo,
                        false,
                        ImageSize.CONTACT_ITEM
                );

            }

        } else {

            // Reached only when the member id is -1, so the standard id is the only id passed.
            AvatarManager.getInstance().showContactAvatar(
                    avatar,
                    groupMember.getMemberId(),
                    groupMember.getStandardId(),
                    false,
                    ImageSize.CONTACT_ITEM);
        }
    }

    /**
     * Matching follows ContactBean.equals. Only the first equal entry is removed, and its old
     * index is the position notified.
     */
    public void removeParticipant(ContactBean participant) {
        if (participants.contains(participant)) {
            int index = participants.indexOf(participant);
            participants.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void setMuted(@NonNull String participantId, boolean mute) {

        // Scans by global id only. findFirst keeps the first match, and -1 marks no match.
        int index = IntStream.range(0, participants.size())
                .filter(i -> matchesParticipant(i, participantId, true))
                .findFirst()
                .orElse(-1);

        // An unknown id is ignored and no notify call is made.
        if (index == -1) {
            return;
        }

        ContactBean participant = participants.get(index);
        participant.setDirty(mute);
        notifyItemChanged(index);
    }

    public void setTalking(@NonNull String participantId, boolean isGlobalId,
                           boolean indicatorVisible) {

        // Matches by global id or phone number depending on isGlobalId; only the first match is
        // updated and redrawn.
        int index = IntStream.range(0, participants.size())
                .filter(i -> matchesParticipant(i, participantId, isGlobalId))
                .findFirst()
                .orElse(-1);

        if (index == -1) {
            return;
        }

        ContactBean groupMember = participants.get(index);
        groupMember.setCallEdited(indicatorVisible);
        notifyItemChanged(index);
    }

    public void setTalkingAndReorder(@NonNull String participantId, boolean isGlobalId,
                                     boolean indicatorVisible) {
        // Before attachment the call is dropped, because the reorder test below reads the layout
        // manager captured on attach.
        if (!attached) {
            return;
        }

        int index = IntStream.range(0, participants.size())
                .filter(i -> matchesParticipant(i, participantId, isGlobalId))
                .findFirst()
                .orElse(-1);

        if (index == -1) {
            return;
        }

        ContactBean groupMember = participants.get(index);
        // The state before this update decides whether the participant is just starting to talk,
        // which is the only case that can move the row.
        boolean originalTalkingState = groupMember.isDirty();
        groupMember.setDirty(indicatorVisible);
        // The gap between the last and first visible positions. For example, with positions 2 to 7
        // visible it is 5, so a participant at index 8 who starts talking moves to index 1 and one
        // at index 4 stays put. When nothing is visible both calls give -1, so the gap is 0.
        int visibleCount = layoutManager != null
                ? layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition()
                : -1;
        // A member who starts talking and lies beyond the visible item count moves to position 1.
        if (indicatorVisible && !originalTalkingState && index > 1 && index > visibleCount) {
            // The separate remove and insert notifications let RecyclerView animate the move.
            // Index 0 is never displaced, because the insert goes to position 1.
            participants.remove(index);
            notifyItemRemoved(index);
            participants.add(1, groupMember);
            notifyItemInserted(1);
        } else {
            // Taking the row out and putting it back at the same index leaves the order as it was;
            // only that row is redrawn.
            participants.remove(index);
            participants.add(index, groupMember);
            notifyItemChanged(index);
        }
    }

    public void setParticipants(ArrayList<ContactBean> participants) {
        // Calls made before attachment are dropped, not queued, so the old rows stay until a later
        // call.
        if (!attached) {
            return;
        }

        updateList(participants);
    }

    private void updateList(List<ContactBean> changed) {
        // Snapshot of the old rows, so the diff's old side stays fixed while applyDiff clears and
        // refills participants.
        ArrayList<ContactBean> currentList = new ArrayList<>(participants);
        DiffUtil.Callback contactDiffCallback = new ParticipantDiffCallback(currentList, changed);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(contactDiffCallback);

        applyDiff(changed, diffResult);
    }

    private void applyDiff(List<ContactBean> changed, DiffUtil.DiffResult diffResult) {
        // The contents are swapped before dispatching, so any position RecyclerView rebinds from
        // the diff already reads the new rows. The elements of changed are copied in, so later
        // edits to the caller's list do not reach the adapter.
        participants.clear();
        participants.addAll(changed);
        diffResult.dispatchUpdatesTo(this);
    }

    @NonNull
    public ArrayList<ContactBean> getParticipants() {
        // Returns the backing list itself; edits made through it bypass every notify call.
        return participants;
    }

    @Override
    public int getItemCount() {
        return participants.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.attached = true;
        // The cast needs a LinearLayoutManager or a subclass; any other manager type throws
        // ClassCastException here.
        this.layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    }

    @Override
    public void onBindViewHolder(ParticipantViewHolder holder, int position) {
        ContactBean participant = participants.get(position);
        // FIRST_LAST shows the display name; every other format shows the alternate display name.
        if (nameFormat.equals(ContactsNameFormat.FIRST_LAST)) {
            holder.userName.setText(participant.getDisplayName());
        } else {
            holder.userName.setText(participant.getDisplayNameAltValue());
        }

        // adjust the mute icon based on the participant's call edited value
        holder.muteIcon.setImageDrawable(ContextCompat.getDrawable(holder.muteIcon.getContext(),
                participant.isEdited() ? R.drawable.ic_baseline_mic_off_white_24
                        : R.drawable.ic_baseline_mic_white_24));
        // talking indicator
        holder.talkingStatus.setVisibility(participant.isDirty()
                ? View.VISIBLE : View.INVISIBLE);

        // The tag carries the participant to the shared click handler.
        holder.itemContainer.setTag(participant);
        holder.itemContainer.setOnClickListener(this);
        bindAvatar(holder.userAvatar, participant);
    }

    @Override
    public ParticipantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.conference_participant_list_item, parent, false);
        boundHolder = new ParticipantViewHolder(view);
        return boundHolder;

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    /**
     * Tells DiffUtil which rows are the same participant and whether a row needs rebinding, using
     * the flags and name that onBindViewHolder draws.
     */
    private static class ParticipantDiffCallback extends DiffUtil.Callback {
        private final List<ContactBean> oldList;
        private final List<ContactBean> newList;

        ParticipantDiffCallback(List<ContactBean> oldList, List<ContactBean> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Identity follows ContactBean.equals, the same test that addParticipant and
            // removeParticipant use.
            return Objects.equals(oldList.get(oldItemPosition), newList.get(newItemPosition));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            ContactBean oldGroupMember = oldList.get(oldItemPosition);
            ContactBean newGroupMember = newList.get(newItemPosition);

            // CALL_EDITED flag is used for mute/unmute status
            if (oldGroupMember.isEdited() != newGroupMember.isEdited()) {
                return false;
            }

            // DIRTY flag is used to detect talking indicator
            if (oldGroupMember.isDirty() != newGroupMember.isDirty()) {
                return false;
            }

            // An empty new display name counts as unchanged. With equal flags, old "Ann" and new
            // "" is not rebound, while old "" and new "Ann" is.
            return TextUtils.isEmpty(newGroupMember.getDisplayName())
                    || newGroupMember.getDisplayName().equals(oldGroupMember.getDisplayName());
        }
    }
}
