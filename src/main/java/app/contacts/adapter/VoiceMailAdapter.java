/*
 * Shows voice-mail records as expandable rows with play, pause, seek, speaker, message, call and
 * delete controls, and reports each action to a VoiceMailListener. Two lists are kept: allItems,
 * the full set, and items, the rows shown after applyFilter. A record's starred flag doubles as
 * its expanded state, and expandedPosition tracks the row kept open. Playback state is shared
 * across rows: a play click records the record and its seek bar, and the stored progress appears
 * only on that record's row. A delete click stores the position and record that restoreSelection
 * later uses against allItems.
 */
package app.contacts.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.member.model.ContactRecord;

import com.dravenex.secureline.ui.view.dravenex.component.CustomExpandableLayout;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class VoiceMailAdapter extends DiffListAdapter<ContactRecord, VoiceMailAdapter.VoiceMailViewHolder> implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * The rows currently shown; applyFilter replaces this list, and holder positions index into
     * it.
     */
    private ArrayList<ContactRecord> items;
    /**
     * The unfiltered records, copied at construction; every applyFilter filters from this list.
     */
    private ArrayList<ContactRecord> allItems;
    /**
     * Set by a delete click to the row's adapter position; -1 until then.
     */
    private int selectedPosition = -1;
    private ContactRecord selectedItem;
    private String filterQuery;
    /**
     * Index into items of the row last opened, or -1; applyFilter recomputes it from the starred
     * flags.
     */
    private int expandedPosition = -1;
    /**
     * Set by the last play or pause click and cleared by every bind.
     */
    private boolean playing = false;
    private VoiceMailViewHolder lastViewHolder;
    /**
     * Progress of the record last played or dragged, the only row that shows it.
     */
    private int progress = 0;
    /**
     * Record whose row shows the stored progress; set by a play click or at the end of a drag.
     */
    private ContactRecord playingRecord;
    /**
     * Bar of the row last played, found next to its play button; setProgress writes to it, and it
     * stays null until a play click.
     */
    private SeekBar seekBar;
    private VoiceMailListener listener;

    /**
     * Both lists are filled from the argument's entries, so the caller's list itself is neither
     * kept nor changed.
     */
    public VoiceMailAdapter(ArrayList<ContactRecord> items, VoiceMailListener listener) {
        this.listener = listener;
        this.items = new ArrayList<>();
        this.items.addAll(items);
        allItems = new ArrayList<>();
        allItems.addAll(items);
    }

    // Only one item stays expanded: collapse the previous one when another header is clicked
    private CustomExpandableLayout.OnHeaderClickListener headerClickListener = new CustomExpandableLayout.OnHeaderClickListener() {
        @Override
        public void onHeaderClick(View view) {
            // The header tag is the view holder set in onBindViewHolder; its position is read now.
            int clickedPosition = ((VoiceMailViewHolder) view.getTag()).getAdapterPosition();
            // NO_POSITION means the holder is no longer bound to a position, so the click is
            // dropped.
            if (clickedPosition == RecyclerView.NO_POSITION) {
                return;
            }
            ContactRecord item = items.get(clickedPosition);
            // Example: with row 2 open, clicking row 5 unstars row 2, fires onCollapsed and
            // rebinds row 2 collapsed; clicking row 5 again skips this block and only toggles row
            // 5.
            if (expandedPosition != -1 && expandedPosition != clickedPosition) {
                if (items.get(expandedPosition).isStarred()) {
                    items.get(expandedPosition).setStarred(false);
                    listener.onCollapsed();
                    notifyItemChanged(expandedPosition);
                }
            }
            // The flipped flag is the expanded state onBindViewHolder reads; the clicked row
            // itself is not rebound here.
            item.setStarred(!item.isStarred());
            expandedPosition = clickedPosition;
        }
    };

    /**
     * Highlights the message button and greys the speaker and call buttons, reached through the
     * shared parent LinearLayout; each label is the button's buttonText child.
     */
    private void setMessageButtonActive(View view) {
        FrameLayout messageButton = (FrameLayout) view;
        SecureTextView messageText = view.findViewById(R.id.buttonText);
        LinearLayout parent = (LinearLayout) view.getParent();
        FrameLayout speakerButton = parent.findViewById(R.id.buttonSpeaker);
        SecureTextView speakerText = speakerButton.findViewById(R.id.buttonText);
        FrameLayout callButton = parent.findViewById(R.id.buttonCall);
        SecureTextView callText = callButton.findViewById(R.id.buttonText);
        setActiveButton(messageButton, messageText);
        setInactiveButton(speakerButton, speakerText);
        setInactiveButton(callButton, callText);
    }

    /**
     * Same scheme as setMessageButtonActive, with the speaker button highlighted.
     */
    private void setSpeakerButtonActive(View view) {
        FrameLayout speakerButton = (FrameLayout) view;
        SecureTextView speakerText = view.findViewById(R.id.buttonText);
        LinearLayout parent = (LinearLayout) view.getParent();
        FrameLayout messageButton = parent.findViewById(R.id.buttonMessage);
        SecureTextView messageText = messageButton.findViewById(R.id.buttonText);
        FrameLayout callButton = parent.findViewById(R.id.buttonCall);
        SecureTextView callText = callButton.findViewById(R.id.buttonText);
        setActiveButton(speakerButton, speakerText);
        setInactiveButton(messageButton, messageText);
        setInactiveButton(callButton, callText);
    }

    /**
     * Active look is the blue send-message background with main blue label text; setInactiveButton
     * uses the grey background and the attached-menu text colour.
     */
    private void setActiveButton(FrameLayout button, SecureTextView buttonText) {
        button.setBackgroundResource(R.drawable.background_blue_button_send_message);
        buttonText.setTextColor(ContextCompat.getColor(buttonText.getContext(), R.color.mainBlueColor));
    }

    private void setInactiveButton(FrameLayout button, SecureTextView buttonText) {
        button.setBackgroundResource(R.drawable.background_gray_button_voice_mail);
        buttonText.setTextColor(ContextCompat.getColor(buttonText.getContext(), R.color.textAttachedMenuColor));
    }

    /**
     * Sets the single playing flag from the clicked button, shows the opposite button and hides the
     * clicked one; play and pause must share a parent.
     */
    private void togglePlayPause(View view) {
        // Example: a click on buttonPlay sets playing true, shows buttonPause and hides
        // buttonPlay; a click on buttonPause sets it false and does the reverse.
        playing = view.getId() == R.id.buttonPlay;
        LinearLayout parent = (LinearLayout) view.getParent();
        if (playing) {
            FrameLayout pauseButton = parent.findViewById(R.id.buttonPause);
            pauseButton.setVisibility(View.VISIBLE);
        } else {
            FrameLayout playButton = parent.findViewById(R.id.buttonPlay);
            playButton.setVisibility(View.VISIBLE);
        }
        view.setVisibility(View.GONE);
    }

    /**
     * Same scheme with the call button highlighted.
     */
    private void setCallButtonActive(View view) {
        FrameLayout callButton = (FrameLayout) view;
        SecureTextView callText = view.findViewById(R.id.buttonText);
        LinearLayout parent = (LinearLayout) view.getParent();
        FrameLayout speakerButton = parent.findViewById(R.id.buttonSpeaker);
        SecureTextView speakerText = speakerButton.findViewById(R.id.buttonText);
        FrameLayout messageButton = parent.findViewById(R.id.buttonMessage);
        SecureTextView messageText = messageButton.findViewById(R.id.buttonText);

        setActiveButton(callButton, callText);
        setInactiveButton(speakerButton, speakerText);
        setInactiveButton(messageButton, messageText);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public ContactRecord getSelectedItem() {
        return selectedItem;
    }

    @Override
    public void onBindViewHolder(@NonNull VoiceMailViewHolder holder, int position) {
        ContactRecord item = items.get(position);
        // Expansion follows the starred flag, so a row is rebound in the state the header listener
        // left it in.
        if (item.isStarred()) {
            holder.expandableLayout.expand();
        } else {
            holder.expandableLayout.collapse();
        }

        holder.expandableLayout.setOnExpandableHeaderClick(headerClickListener);
        // The header is tagged with the holder itself so the listener reads the adapter position
        // at click time, not at bind time.
        holder.expandableLayout.getHeaderLayout().setTag(holder);
        holder.contactName.setText(item.getDisplayName());
        // The header shows first name in the country view, last name in the date view and email in
        // the duration view.
        holder.country.setText(item.getFirstName());
        holder.date.setText(item.getLastName());
        holder.durationHeader.setText(item.getEmail());

        holder.infoButton.setTag(item);
        holder.infoButton.setOnClickListener(this);
        holder.durationContent.setText(item.getEmail());
        holder.playButton.setTag(item);
        holder.playButton.setOnClickListener(this);
        // Each bind shows play, hides pause and clears the shared playing flag, whichever row was
        // playing.
        holder.playButton.setVisibility(View.VISIBLE);
        holder.pauseButton.setVisibility(View.GONE);
        playing = false;
        holder.pauseButton.setOnClickListener(this);
        holder.speakerButton.setTag(item);
        holder.speakerButton.setOnClickListener(this);
        holder.messageButton.setTag(item);
        holder.messageButton.setOnClickListener(this);
        holder.callButton.setTag(item);
        holder.callButton.setOnClickListener(this);
        // Delete is tagged with the holder, not the record, so the click can read the current
        // position.
        holder.deleteButton.setTag(holder);
        holder.deleteButton.setOnClickListener(this);
        holder.speakerLabel.setText(R.string.textSpeaker);
        holder.messageLabel.setText(R.string.textMessage);
        holder.callLabel.setText(R.string.textCall);
        holder.deleteLabel.setText(R.string.delete);
        // The bar's maximum is the record's unread count, so progress values use the same units.
        holder.seekBar.setMax(item.getUnreadCount());
        holder.seekBar.setOnSeekBarChangeListener(this);
        holder.seekBar.setTag(item);

        // Only the playing record's row shows the stored progress; every other row starts at zero.
        holder.seekBar.setProgress(item == playingRecord ? progress : 0);

        // Speaker starts highlighted with message and call greyed, the same look
        // setSpeakerButtonActive gives.
        setActiveButton(holder.speakerButton, holder.speakerLabel);
        setInactiveButton(holder.messageButton, holder.messageLabel);
        setInactiveButton(holder.callButton, holder.callLabel);
    }

    @NonNull
    @Override
    public VoiceMailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.voice_mail_item, parent, false);
        lastViewHolder = new VoiceMailViewHolder(view);
        return lastViewHolder;
    }

    /**
     * Stores the value and moves the bar captured by the last play click; storeProgress stores
     * without touching any bar.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        seekBar.setProgress(progress);
    }

    public void storeProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonInfo:
                ContactRecord infoRecord = (ContactRecord) view.getTag();
                listener.onInfoClick(infoRecord);
                break;
            case R.id.buttonPlay:
                ContactRecord recordToPlay = (ContactRecord) view.getTag();
                LinearLayout parent = (LinearLayout) view.getParent();
                // The seek bar is a sibling of the play button, and it becomes the target of
                // setProgress.
                seekBar = parent.findViewById(R.id.seekBarAudio);
                // Recorded before the listener call so later binds show the stored progress on
                // this record's row.
                playingRecord = recordToPlay;
                togglePlayPause(view);
                listener.onPlayClick(recordToPlay);
                break;
            case R.id.buttonPause:
                togglePlayPause(view);
                listener.onPauseRequested();
                break;
            case R.id.buttonSpeaker:
                ContactRecord speakerRecord = (ContactRecord) view.getTag();
                setSpeakerButtonActive(view);
                listener.onSpeakerClick(speakerRecord);
                break;
            case R.id.buttonMessage:
                ContactRecord messageRecord = (ContactRecord) view.getTag();
                setMessageButtonActive(view);
                listener.onMessageClick(messageRecord);
                break;
            case R.id.buttonCall:
                ContactRecord callRecord = (ContactRecord) view.getTag();
                setCallButtonActive(view);
                listener.onCallClick(callRecord);
                break;
            case R.id.buttonDelete:
                // Position and record are stored before the listener call; the listener receives
                // null and can read them through getSelectedPosition and getSelectedItem.
                selectedPosition = ((VoiceMailViewHolder) view.getTag()).getAdapterPosition();
                selectedItem = items.get(selectedPosition);
                listener.onDeleteClick(null);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A bind resets other rows' bars in code; only a drag changes the stored progress.
        if (fromUser) {
            this.progress = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Touching the bar asks the listener to pause before the drag changes the stored progress.
        listener.onPauseRequested();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The bar's tag gives the dragged record, which becomes the playing record and is sent
        // with the progress stored during the drag.
        ContactRecord record = (ContactRecord) seekBar.getTag();
        playingRecord = record;
        listener.onSeekFinished(record, progress);
    }

    @Override
    public void applyFilter(String filterString) {
        // Matching is a case-insensitive substring test on the display name; an empty string keeps
        // every record, and a null filter throws at toLowerCase.
        filterQuery = filterString.toLowerCase();
        ArrayList<ContactRecord> filteredList = new ArrayList<>();
        expandedPosition = -1;
        for (ContactRecord record : allItems) {
            String recordName = record.getDisplayName();
            if (recordName.toLowerCase().contains(filterQuery)) {
                filteredList.add(record);
                if (record.isStarred()) {
                    // The last starred match wins, e.g. records A, B (starred) and C with filter
                    // "b" give one row and expandedPosition 0.
                    expandedPosition = filteredList.size() - 1;
                }
            }
        }
        // syncList is given the new list and the old one before the old one is cleared and
        // replaced, so it sees both contents.
        syncList(filteredList, items);
        items.clear();
        items = filteredList;
    }

    public void restoreSelection() {
        // Uses the record stored by the last delete click; -1 if none has happened.
        removeAt(allItems.indexOf(selectedItem), allItems);
    }

    public static class VoiceMailViewHolder extends RecyclerView.ViewHolder {
        CustomExpandableLayout expandableLayout;
        SecureTextView contactName;
        SecureTextView country;
        SecureTextView date;
        SecureTextView durationHeader;
        SecureTextView durationContent;
        SecureTextView currentTime;
        SecureTextView speakerLabel;
        SecureTextView messageLabel;
        SecureTextView callLabel;
        SecureTextView deleteLabel;
        FrameLayout infoButton;
        FrameLayout playButton;
        FrameLayout pauseButton;
        FrameLayout speakerButton;
        FrameLayout messageButton;
        FrameLayout callButton;
        FrameLayout deleteButton;
        SeekBar seekBar;

        /**
         * Header views are looked up in the header layout and controls in the content layout; each
         * button's label is its buttonText child, found after the buttons.
         */
        VoiceMailViewHolder(View itemView) {
            super(itemView);
            expandableLayout = itemView.findViewById(R.id.expandableLayoutVoiceMail);
            contactName = expandableLayout.getHeaderLayout().findViewById(R.id.name);
            country = expandableLayout.getHeaderLayout().findViewById(R.id.country);
            date = expandableLayout.getHeaderLayout().findViewById(R.id.date);
            durationHeader = expandableLayout.getHeaderLayout().findViewById(R.id.durationHeader);
            infoButton = expandableLayout.getHeaderLayout().findViewById(R.id.buttonInfo);
            playButton = expandableLayout.getContentLayout().findViewById(R.id.buttonPlay);
            pauseButton = expandableLayout.getContentLayout().findViewById(R.id.buttonPause);
            speakerButton = expandableLayout.getContentLayout().findViewById(R.id.buttonSpeaker);
            messageButton = expandableLayout.getContentLayout().findViewById(R.id.buttonMessage);
            callButton = expandableLayout.getContentLayout().findViewById(R.id.buttonCall);
            deleteButton = expandableLayout.getContentLayout().findViewById(R.id.buttonDelete);
            currentTime = expandableLayout.getContentLayout().findViewById(R.id.currentPlayTime);
            durationContent = expandableLayout.getContentLayout().findViewById(R.id.durationContent);
            seekBar = expandableLayout.getContentLayout().findViewById(R.id.seekBarAudio);
            speakerLabel = speakerButton.findViewById(R.id.buttonText);
            messageLabel = messageButton.findViewById(R.id.buttonText);
            callLabel = callButton.findViewById(R.id.buttonText);
            deleteLabel = deleteButton.findViewById(R.id.buttonText);
        }
    }

    public interface VoiceMailListener {
        void onInfoClick(ContactRecord record);
        void onPlayClick(ContactRecord record);
        void onPauseRequested();
        void onSeekFinished(ContactRecord record, int progress);
        void onSpeakerClick(ContactRecord record);
        void onMessageClick(ContactRecord record);
        void onCallClick(ContactRecord record);
        void onDeleteClick(ContactRecord record);
        void onCollapsed();
    }
}
