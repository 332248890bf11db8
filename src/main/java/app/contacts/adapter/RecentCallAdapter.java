/*
 * Backs a RecyclerView of recent call records using three lists: allItems holds every loaded
 * record, visibleItems holds the subset whose participant names contain the lowercase filter text,
 * and selectedItems holds the rows checked in edit mode. Records from onItemsLoaded are put at the
 * front and records from onItemsAdded are appended. Both paths first mark records tied to live
 * call sessions, then fold adjacent matching records into one row with a larger participant count,
 * and then rebuild the visible list. Clicks from every row come to this adapter, which reads the
 * record from the view's tag and forwards it to the RecentCallListener unless edit mode is on.
 */
package app.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.calls.sip.CallSession;
import app.contacts.model2.CallRecord;
import app.contacts.model2.CallType;
import app.contacts.model2.ContactBean;
import app.log.Logger;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.secureline.ui.controller.manager.events.VoiceCallListener;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.util.DateTimeUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.VoiceCallUtils;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.List;

public class RecentCallAdapter extends DiffListAdapter<CallRecord, RecentCallAdapter.ViewHolder>
        implements ContactListCallback<CallRecord>, View.OnClickListener, View.OnLongClickListener
{
    /**
     * View types are picked in getItemViewType from the record's viewed flag, and each one selects
     * its own row layout in onCreateViewHolder.
     */
    private final static int VIEW_TYPE_VIEWED  = 0;
    private final static int VIEW_TYPE_NEW = 1;

    /**
     * Every loaded record, visible or not. Both filter methods read from it, and the merge passes
     * edit it in place.
     */
    private ArrayList<CallRecord> allItems = new ArrayList<>();
    /**
     * The rows shown, indexed by adapter position. Every filter pass reassigns it to a new list
     * object.
     */
    private ArrayList<CallRecord> visibleItems = new ArrayList<>();
    /**
     * Records checked in edit mode. getSelectedItems hands out this same list, so callers see
     * later changes to it.
     */
    private ArrayList<CallRecord> selectedItems = new ArrayList<>();
    /**
     * Kept in lowercase. The empty default matches every record, because any string contains the
     * empty string.
     */
    private String filterText = "";
    private RecentCallListener listener;
    private boolean editMode;
    private ContactsNameFormat nameFormat;

    public RecentCallAdapter(Context context, RecentCallListener callListener)
    {
        this.listener = callListener;
        this.editMode = false;
        // Reports a non-empty state at construction, before any record exists. The real state
        // follows from the first updateEmptyState or clearAll.
        callListener.onEmptyStateChanged(false);
        nameFormat = ContactsNameFormat.loadSaved(context);
    }

    /**
     * Compares sizes only, so it relies on selectedItems holding visible records without repeats.
     * When both lists are empty it returns true.
     */
    private boolean isAllSelected()
    {
        return selectedItems != null
                && visibleItems != null
                && selectedItems.size() == visibleItems.size();
    }

    /**
     * Paging markers that stay null until onItemsAdded runs (firstId is also set by
     * onItemsLoaded). clearAll resets them to null, and they are read only through the getters at
     * the end.
     */
    private Long lastId;
    private Long firstId;
    private Long lastTimestamp;
    private Long firstTimestamp;

    /**
     * A call type outside the listed cases leaves whatever icon the recycled row showed before.
     */
    private void setCallTypeIcon(CallType callType, ViewHolder befViewHolder, Context context) {
        switch (callType) {
            case INCOMING_CALL:
                befViewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.voicecall_incoming_icon));
                break;
            case OUTGOING_CALL:
                befViewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(context
                        , R.drawable.voicecall_outgoing_icon));
                break;
            case MISSED_CALL:
            case REJECTED_CALL:
                befViewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.voicecall_misscall_icon));
                break;
            case VIDEO_CALL_INCOMING:
            case VIDEO_CALL_OUTGOING:
                befViewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(context
                        , R.drawable.videocall_outgoing_icon));
                break;
            case CONFERENCE_CALL:
            case AUDIO_CONFERENCE_CALL:
                befViewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(context
                        , R.drawable.conference_call_white_new_icon));
                break;
        }
    }

    /**
     * Looks up every row widget once. Both row layouts need all these ids, because one holder
     * serves both view types and the binding code uses each widget without null checks.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        private View callItemArea;
        private SecureTextView nameText;
        private ImageView iconView;
        private SecureTextView descriptionText;
        private SecureTextView dateText;
        private SecureTextView quantityText;
        private SecureTextView myMbnText;
        private SecureTextView phoneTypeText;
        private View infoButton;
        private CheckBox removeCheckBox;
        private ImageView secureIcon;

        public ViewHolder(View view)
        {
            super(view);
            callItemArea = view.findViewById(R.id.callItemArea);
            nameText = view.findViewById(R.id.recentCallName);
            iconView = view.findViewById(R.id.recentCallIcon);
            descriptionText = view.findViewById(R.id.recentCallDescription);
            dateText = view.findViewById(R.id.recentCallDate);
            quantityText = view.findViewById(R.id.recentCallQuantity);
            myMbnText = view.findViewById(R.id.myMbn);
            phoneTypeText = view.findViewById(R.id.phoneTypeStandard);
            infoButton = view.findViewById(R.id.infoButton);
            removeCheckBox = view.findViewById(R.id.removeCheckBox);
            secureIcon = view.findViewById(R.id.isCallSecureIcon);
        }

    }

    /**
     * Callbacks to the hosting screen. Row clicks, long clicks and info clicks reach it only
     * outside edit mode.
     */
    public interface RecentCallListener
    {
        void onItemClick(CallRecord callRecord);
        void onItemLongClick(CallRecord callRecord);
        void onInfoClick(CallRecord callRecord);
        void onEmptyStateChanged(boolean empty);
        void onAllSelectedChanged(boolean allSelected);
    }

    /**
     * The record's recorded flag serves as the checked state. The record is tagged on the box so
     * that onClick can tell which row changed.
     */
    private void bindCheckBox(@NonNull ViewHolder holder, CallRecord callRecord) {
        if(this.editMode) {
            holder.removeCheckBox.setVisibility(View.VISIBLE);
            holder.removeCheckBox.setChecked(callRecord.isRecorded());
            // tag on checkBox
            holder.removeCheckBox.setTag(callRecord);
            // add listener on checkBox
            holder.removeCheckBox.setOnClickListener(this);
        } else {
            holder.removeCheckBox.setVisibility(View.GONE);
        }
    }

    /**
     * If an element occurs several times, we show only one
     * call with the sum of all participants
     */
    private void mergeDuplicatesBefore(int upToIndex) {
        // Each match folds the earlier record into the later one and revisits the same index.
        // Example: matching records A, B, C at indexes 0 to 2 with upToIndex 3. A folds into B, i
        // returns to 0, B folds into C, and C remains alone with its count raised by two. The pair
        // at i = upToIndex - 1 compares the last record of the range with the record after it.
        for (int i = 0; i < upToIndex; i++) {
            if (i + 1 >= allItems.size())
                break;
            CallRecord call1 = allItems.get(i);
            CallRecord call2 = allItems.get(i + 1);
            if (call1.matchesCall(call2)) {
                // The two calls match, we merge call1 into call2
                // and remove call1
                call2.setParticipantCount(call2.getParticipantCount() + 1);
                // The survivor keeps the folded record's row id, so it carries both ids.
                call2.addExtraId(call1.getRowId());
                allItems.remove(i);
                i--; // allItems get shorter by one, so next index stays the same
            }
        }
    }

    /**
     * If an element occurs several times, we show only one
     * call with the sum of all participants
     */
    private void mergeDuplicatesAfter(int fromIndex) {
        // Walks pairs backwards from the end down to the pair (fromIndex, fromIndex - 1), folding
        // the earlier record of each matching pair into the later one.
        for (int i = allItems.size(); i-1 >= fromIndex; i--) {
            if (i - 2 < 0)
                break;
            CallRecord call1 = allItems.get(i-1);
            CallRecord call2 = allItems.get(i-2);
            if (call1.matchesCall(call2)) {
                // The two calls match, we merge call2 into call1
                // and remove call2
                call1.setParticipantCount(call1.getParticipantCount() + 1);
                call1.addExtraId(call2.getRowId());
                // No index fix-up is needed, because removing i-2 shifts the survivor into slot
                // i-2, which is the next step's i-1. Example: [X, B1, B2] with fromIndex 1. B1
                // folds into B2, leaving [X, B2], and the next step compares B2 with X.
                allItems.remove(i-2);
            }
        }
    }

    /**
     * Marks the items that belong to a live call
     */
    private void applySelectionState(List<CallRecord> items) {
        // Collects ids from each session's CallUserData.callId. Sessions without user data are
        // skipped.
        List<CallSession> liveCalls = CallSession.listLiveNamedCalls();
        List<Long> callerIdsFromLiveCalls = new ArrayList<>();
        if(!liveCalls.isEmpty()) {
            for (CallSession call : liveCalls) {
                VoiceCallListener.CallUserData callUserData = (VoiceCallListener.CallUserData) call.getData();
                if (callUserData != null) {
                    callerIdsFromLiveCalls.add(callUserData.callId);
                }
            }
        }

        // Set dirty on calls that match a live call
        if (!items.isEmpty()) {
            for(CallRecord callRecord : items) {
                // A dirty record shows the R.string.now text instead of its date in
                // onBindViewHolder. The matching session's callId is copied into the record as its
                // sequence.
                if (callerIdsFromLiveCalls.contains(callRecord.getRowId())) {
                    callRecord.setDirty(true);
                    for(CallSession call : liveCalls) {
                        VoiceCallListener.CallUserData callUserData
                                = (VoiceCallListener.CallUserData) call.getData();
                        if(callUserData!=null && callUserData.callId == callRecord.getRowId()) {
                            callRecord.setSequence(call.callId);
                            break;
                        }
                    }
                } else {
                    // Resetting here clears the marks left on records whose call has ended.
                    callRecord.setDirty(false);
                    callRecord.setSequence(0);
                }
            }
        }

    }

    /**
     * Walks the target list passed as the parameter, not the field of the same name. Each record
     * absent from visibleItems is inserted at its index in that list.
     */
    private void insertMissingItems(List<CallRecord> allItems) {
        // Iterate over allItems
        for (int i = 0, size = allItems.size(); i < size; i++) {
            // for each item, if it's missing in visibleItems at position i,
            // we add it
            CallRecord allItem = allItems.get(i);
            if (!visibleItems.contains(allItem)) {
                onItemInserted(i, allItem, visibleItems);
            }
        }
    }

    /**
     * Walks from the end and moves any record whose visible index differs from its index in items.
     * Records not found in visibleItems are skipped.
     */
    private void reorderVisible(List<CallRecord> items) {
        for (int i = items.size()-1; i >= 0; i--) {
            CallRecord item = items.get(i);
            int indexInVisible = visibleItems.indexOf(item);
            if(indexInVisible >= 0 && indexInVisible != i) {
                moveItem(indexInVisible, i, visibleItems);
            }
        }
    }

    /**
     * Brings the visible list in line with items: absent rows go first, then missing rows are
     * inserted, then the rows are moved into the order of items.
     */
    private void applyDiff(List<CallRecord> items, ArrayList<CallRecord> visible) {
        removeMissingItems(items);
        insertMissingItems(items);
        reorderVisible(items);
    }

    private void removeMissingItems(List<CallRecord> items) {
        // Walking backwards keeps the indexes of the rows not yet checked valid after each
        // removal.
        for (int i = visibleItems.size()-1; i >= 0; i--) {
            if (!items.contains(visibleItems.get(i))) {
                removeAt(i, visibleItems);
            }
        }
    }

    /**
     * Matches by row id rather than by object, so a reloaded copy of a record counts as present.
     * Returns false for a null or empty list or a null record.
     */
    private boolean containsId(List<CallRecord> list, CallRecord callRecord) {
        if(list == null || list.isEmpty() || callRecord == null) {
            return false;
        }
        for(CallRecord item : list) {
            if (item.getRowId()  == callRecord.getRowId() ){
                return true;
            }
        }
        return false;
    }

    public boolean containsNumber(String number) {
        if (number == null) {
            return false;
        }
        // Also tries the form returned by VoiceCallUtils.togglePlusPrefix. The search covers every
        // loaded record, whether it is filtered out or not.
        String numberWithoutP = VoiceCallUtils.togglePlusPrefix(number);
        for (CallRecord item : allItems) {
            if (item.getPhoneNumber().equals(number) || item.getPhoneNumber().equals(numberWithoutP)) {
                return true;
            }
        }
        return false;
    }

    public boolean containsUnnamedNumber(String number) {
        if (number == null) {
            return false;
        }
        String numberWithoutP = VoiceCallUtils.togglePlusPrefix(number);
        for (CallRecord item : allItems) {
            // Only records without resolved participants are considered.
            if (item.getParticipants() == null || item.getParticipants().isEmpty()) {
                if (item.getPhoneNumber().equals(number) || item.getPhoneNumber().equals(numberWithoutP)) {
                    return true;
                }

            }
        }
        return false;
    }

    public void applyFilterWithFullRefresh(String filter) {
        // A null filter fails here. The match is case-insensitive and checks participant names
        // only, not phone numbers.
        filterText = filter.toLowerCase();
        ArrayList<CallRecord> filteredList = new ArrayList<>();
        for (CallRecord allItem : allItems) {
            if (allItem.getParticipantNames().toLowerCase().contains(filterText)) {
                filteredList.add(allItem);
            }
        }
        visibleItems.clear();
        visibleItems = filteredList;
        // The whole list is redrawn rather than diffed, since the new list may differ at any
        // position.
        notifyDataSetChanged();
        updateEmptyState();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = null;
        switch(viewType) {
            case VIEW_TYPE_VIEWED :
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_call_viewed_list_item
                        , parent, false);
                break;
            case VIEW_TYPE_NEW :
                {
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_call_list_item
                            , parent, false);
                }
                break;
        }
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Context context = holder.nameText.getContext();
        // A holder is reused for other records, so each field below is set or cleared on every
        // path. Otherwise the row would keep showing the previous record's data.
        CallRecord callRecord = visibleItems.get(position);
        holder.nameText.setText(callRecord.getFormattedParticipantNames(nameFormat));
        ContactBean contactBean = null;
        if(callRecord.getParticipants() != null && !callRecord.getParticipants().isEmpty()) {
            contactBean = callRecord.getParticipants().get(0);
            // The phone type label comes only from the first participant, and only when that
            // contact is not secure and has a standard type.
            if (!contactBean.isSecure() && contactBean.getStandardPhoneType() != null) {
                holder.phoneTypeText.setText(contactBean.getStandardPhoneType().getLabel(holder.phoneTypeText.getContext()));
            } else {
                holder.phoneTypeText.setText("");
            }
        } else {
            holder.phoneTypeText.setText("");
        }

        // First line under name; a reused row may have hidden it
        holder.descriptionText.setVisibility(View.VISIBLE);
        // A single call shows its number, or the nickname when no participant is known. A group
        // call shows its call type label.
        if(callRecord.isSingleCall()) {
            if(callRecord.hasParticipants()) {
                if (!TextUtils.isEmpty(callRecord.getPhoneNumber())
                        && !VoiceCallUtils.isVoiceMailOrTestNumber(callRecord.getPhoneNumber())) {
                    holder.descriptionText.setText(TextFormatUtils.formatPhoneNumber(callRecord.getPhoneNumber()));
                    holder.descriptionText.setVisibility(View.VISIBLE);
                } else {
                    // Do not show empty number or voicemail numbers
                    holder.descriptionText.setVisibility(View.GONE);
                    holder.descriptionText.setText("");
                }
            } else {
                // we show the nickname
                holder.descriptionText.setText(callRecord.getNickname());
            }
        } else {
            // Group call
            holder.descriptionText.setText(callRecord.getCallType().getLabel(context));
        }

        // myMbn text line
        if (TextUtils.isEmpty(callRecord.getTargetMbn())) {
            holder.myMbnText.setVisibility(View.GONE);
        } else {
            holder.myMbnText.setVisibility(View.VISIBLE);
            holder.myMbnText.setText(context.getString(R.string.myMbn,
                    TextFormatUtils.formatPhoneNumber(callRecord.getTargetMbn())));
        }

        // icon
        setCallTypeIcon(callRecord.getCallType(), holder, context);

        // time
        if(!callRecord.isDirty()) {
            holder.dateText.setText(DateTimeUtils.formatTime(context, callRecord.getCallDate(), 3));
        } else {
            holder.dateText.setText(R.string.now);
        }

        // quantity
        if(callRecord.getParticipantCount() > 1) {
            holder.quantityText.setText(context.getResources().getString(R.string.bracketsWithNumber, callRecord.getParticipantCount()));
        } else {
            holder.quantityText.setText("");
        }

        // isSecure
        holder.secureIcon.setImageResource(callRecord.isSecure() ?
                R.drawable.lock_icon_blue : R.drawable.lock_icon_white);

        bindCheckBox(holder, callRecord);

        // Tag
        holder.callItemArea.setTag(callRecord);
        holder.infoButton.setTag(callRecord);

        // Handle click
        holder.callItemArea.setOnClickListener(this);
        holder.callItemArea.setOnLongClickListener(this);
        holder.infoButton.setOnClickListener(this);

    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A viewed record uses the viewed layout, and a record not yet viewed uses the other one.
        return visibleItems.get(position).isViewed() ? VIEW_TYPE_VIEWED : VIEW_TYPE_NEW;
    }

    @Override
    public void onClick(View v) {
        // Views that carry no record tag are ignored.
        if(!(v.getTag() instanceof CallRecord)) {
            return;
        }
        CallRecord callRecord = (CallRecord) v.getTag();
        switch(v.getId()) {
            case R.id.callItemArea:
                if(!isEditMode()) {
                    listener.onItemClick(callRecord);
                }
                break;
            case R.id.infoButton:
                if(!isEditMode()) {
                    listener.onInfoClick(callRecord);
                }
                break;
            // The box is visible only in edit mode, so only edit-mode taps arrive here. The
            // selection list and the record's flag are updated together, then the listener learns
            // whether every visible row is now checked.
            case R.id.removeCheckBox:
                CheckBox checkBox = (CheckBox) v;
                if(checkBox.isChecked()) {
                    // check if selectedItems contains item
                    if (!containsId(selectedItems, callRecord)) {
                        // add item to the list
                        selectedItems.add(callRecord);
                    }
                    callRecord.setRecorded(true);
                } else {
                    // check if selectedItems contains item
                    if(containsId(selectedItems, callRecord)) {
                        // remove item to the list
                        selectedItems.remove(callRecord);
                    }
                    callRecord.setRecorded(false);

                }
                listener.onAllSelectedChanged(isAllSelected());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if(!(v.getTag() instanceof CallRecord)) {
            return false;
        }
        CallRecord callRecord = (CallRecord) v.getTag();
        switch(v.getId()) {
            case R.id.callItemArea:
                if(!isEditMode()) {
                    listener.onItemLongClick(callRecord);
                }
                break;
            default:
                break;
        }
        // Returns false, so the long press is not reported as consumed.
        return false;
    }

    @Override
    public void applyFilter(String filter) {
        filterText = filter.toLowerCase();
        ArrayList<CallRecord> filteredList = new ArrayList<>();
        for (CallRecord allItem : allItems) {
            if (allItem.getParticipantNames().toLowerCase().contains(filterText)) {
                filteredList.add(allItem);
            }
        }
        // Unlike applyFilterWithFullRefresh, this path issues row changes through the diff helpers
        // on visibleItems, and only afterwards does the filtered list take its place.
        applyDiff(filteredList, visibleItems);
        visibleItems.clear();
        visibleItems = filteredList;
        updateEmptyState();
    }

    @Override
    public void onItemsLoaded(List<CallRecord> items) {
        applySelectionState(items);
        // A call already listed comes back when its row changed (answering moves its start): the
        // new record takes the old one's place.
        for (CallRecord item : items) {
            // findById returns null for an id not yet held, and removing null from a list that
            // holds no nulls changes nothing.
            allItems.remove(findById(item.getRowId()));
        }
        allItems.addAll(0, items);
        if(!allItems.isEmpty()) {
            firstId = allItems.get(0).getRowId();
        }
        // Passing items.size() limits the merge to the new records and the seam between them and
        // the older ones.
        mergeDuplicatesBefore(items.size());
        applyFilterWithFullRefresh(filterText);
    }

    @Override
    public void onItemsAdded(List<CallRecord> items) {
        applySelectionState(items);
        // previousSize is the index of the last record already held (0 when the list is empty), so
        // mergeDuplicatesAfter also checks the seam. Example: 5 records held and 3 appended, with
        // no merges. The pairs checked run from (7, 6) down to (4, 3).
        int previousSize = allItems.isEmpty() ? 0 : allItems.size() - 1;
        allItems.addAll(items);
        if(!allItems.isEmpty()) {
            // Row ids and start dates of both ends are recorded for the paging getters.
            lastId = allItems.get(allItems.size() - 1).getRowId();
            firstId = allItems.get(0).getRowId();
            lastTimestamp = allItems.get(allItems.size() - 1).getStartDate();
            firstTimestamp = allItems.get(0).getStartDate();
        }
        mergeDuplicatesAfter(previousSize);
        applyFilterWithFullRefresh(filterText);
    }

    @Override
    public void onItemsRemoved(List<CallRecord> items) {
    }

    @Override
    public void onItemAdded(CallRecord item) {
        // A single new record goes to the front without live-call marking or merging.
        allItems.add(0, item);
        applyFilterWithFullRefresh(filterText);
    }

    public void updateEmptyState() {
        if(visibleItems.isEmpty()) {
            listener.onEmptyStateChanged(true);
        } else {
            listener.onEmptyStateChanged(false);
        }
    }

    /**
     * Checks only the first participant of each record, and does not redraw any rows.
     */
    public void clearPendingFlags(long memberId) {
        for(CallRecord item : allItems) {
            if( item.getParticipants() != null && item.getParticipants().size() > 0
                    && item.getParticipants().get(0).getMemberId() == memberId) {
                item.getParticipants().get(0).setHidden(false);
                item.getParticipants().get(0).setDeleted(false);
            }
        }
    }

    public void setEditMode(boolean editMode, @Nullable Long itemIdToSelect) {
        Logger.debug("GEN-12339", "Adapter:setEditMode("+editMode+")->received event Activity->Fragment->Adapter");

        this.editMode = editMode;

        // Entering or leaving edit mode starts from an empty selection. Only a visible record
        // whose row id equals itemIdToSelect is preselected.
        selectedItems.clear();

        final boolean hasItemIdToSelect = (itemIdToSelect != null);

        for(CallRecord item : visibleItems) {
            if (hasItemIdToSelect && itemIdToSelect.longValue() == item.getRowId()) {
                item.setRecorded(true);
                selectedItems.add(item);
            } else {
                item.setRecorded(false);
            }
        }

        // At end we refresh list view
        notifyDataSetChanged();

        Logger.debug("GEN-12339", "Adapter:setEditMode("+editMode+")->received event Activity->Fragment->Adapter. EndMethod remove size="+selectedItems.size());
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Selects or clears every visible row. Records that are filtered out keep their flag and stay
     * out of the selection.
     */
    public void selectAll(boolean selected) {
        selectedItems.clear();
        for(CallRecord item : visibleItems) {
            item.setRecorded(selected);
        }
        if(selected) {
            selectedItems.addAll(visibleItems);
        }
        notifyDataSetChanged();
    }

    /**
     * Each removed position is announced separately, and the empty state is checked after every
     * record.
     */
    public void removeSelected() {
        for(CallRecord item : selectedItems) {
            allItems.remove(item);
            int pos = visibleItems.indexOf(item);
            if(pos != -1) {
                visibleItems.remove(pos);
                notifyItemRemoved(pos);
            }
            updateEmptyState();
        }
        selectedItems.clear();
    }

    /**
     * Removes rows the same way as removeSelected, but from a given list, and leaves selectedItems
     * unchanged.
     */
    public void removeItems(@NonNull ArrayList<CallRecord> callRecordsToDelete) {
        for(CallRecord item : callRecordsToDelete) {
            allItems.remove(item);
            int pos = visibleItems.indexOf(item);
            if(pos != -1) {
                visibleItems.remove(pos);
                notifyItemRemoved(pos);
            }
            updateEmptyState();
        }
    }

    /**
     * Also resets the paging markers, so the getters return null until new records arrive.
     */
    public void clearAll() {
        allItems.clear();
        visibleItems.clear();
        selectedItems.clear();
        lastId = null;
        firstId = null;
        lastTimestamp = null;
        firstTimestamp = null;
        notifyDataSetChanged();
        listener.onEmptyStateChanged(true);
    }

    /**
     * Re-marks live calls on the visible records only, then redraws every row.
     */
    public void refreshSelection() {
        applySelectionState(visibleItems);
        notifyDataSetChanged();
    }

    @Nullable
    public CallRecord findById(long rowId) {
        for(CallRecord item : allItems) {
            if (item.getRowId() == rowId) {
                return item;
            }
        }
        return null;
    }

    public Long getLastId() {
        return lastId;
    }

    public Long getFirstId() {
        return firstId;
    }

    public Long getLastTimestamp() {
        return lastTimestamp;
    }

    public Long getFirstTimestamp() {
        return firstTimestamp;
    }

    public ArrayList<CallRecord> getSelectedItems() {
        return selectedItems;
    }

}
