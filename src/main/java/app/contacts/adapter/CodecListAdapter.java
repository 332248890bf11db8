/*
 * Shows a checkable list of audio codecs and tracks which ones are picked. The constructor wraps
 * each codec in a CodecItem that carries a selected flag. onBindViewHolder draws each item and
 * tags its clickable area with that item. onClick reads the tag back, flips the flag, redraws the
 * row through updateItem and reports the codec to the listener. getSelectedCodecs and
 * countSelected read those same flags.
 */
package app.contacts.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.calls.sip.Codec;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;
import java.util.Objects;

public class CodecListAdapter extends RecyclerView.Adapter<CodecListAdapter.CodecViewHolder> implements View.OnClickListener {
    /**
     * Holds one entry per codec passed to the constructor, in that order. updateItem puts an item
     * back at the index it came from, so the size and positions never change after construction.
     */
    private ArrayList<CodecItem> codecItems;
    private CodecSelectionListener selectionListener;

    public CodecListAdapter(ArrayList<Codec> allCodecs, ArrayList<Codec> selectedCodecNames, CodecSelectionListener listener) {
        codecItems = new ArrayList<>();

        for (Codec codec : allCodecs) {
            // Membership uses Codec.equals. A selected codec that matches no entry of allCodecs
            // gets no row and is not reported by getSelectedCodecs.
            boolean selected = selectedCodecNames.contains(codec);

            CodecItem item = new CodecItem(codec, selected);

            codecItems.add(item);
        }

        selectionListener = listener;
    }

    /**
     * Collects the flagged codecs in allCodecs order, not in click order, and returns a new list
     * that is empty when nothing is selected.
     */
    public ArrayList<Codec> getSelectedCodecs() {
        ArrayList<Codec> selecteds = new ArrayList<>();

        for (CodecItem item : codecItems) {
            if (item.isSelected()) {
                selecteds.add(item.getCodec());
            }
        }

        return selecteds;
    }

    public int countSelected() {
        int count = 0;

        for (CodecItem item : codecItems) {
            if (item.isSelected()) {
                count++;
            }
        }

        return count;
    }

    @Override
    public int getItemCount() {
        return codecItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CodecViewHolder holder, int position) {
        CodecItem item = codecItems.get(position);

        holder.codecName.setText(item.getCodec().getNameResId());
        // INVISIBLE rather than GONE keeps the check mark's space in the layout, so toggling it
        // does not move the rest of the row.
        holder.checkFlag.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);

        // The item travels with the view so that the shared onClick can tell which row was tapped.
        // The adapter itself is the click listener for every row.
        holder.clickableArea.setTag(item);
        holder.clickableArea.setOnClickListener(this);
    }

    @NonNull
    @Override
    public CodecViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.audio_codec_list_item, parent, false);

        return new CodecViewHolder(itemView);
    }

    public void clearListener() {
        selectionListener = null;
    }

    /**
     * Finds the row with CodecItem.equals, which compares codec references, then stores the item
     * at that same index and asks RecyclerView to rebind that position. An item whose codec is not
     * in the list is ignored.
     */
    public void updateItem(CodecItem updatedItem) {
        int index = codecItems.indexOf(updatedItem);

        if (index != -1) {
            codecItems.remove(index);
            codecItems.add(index, updatedItem);
            notifyItemChanged(index);
        }
    }

    @Override
    public void onClick(View v) {
        int clickedId = v.getId();

        if (clickedId == R.id.codecClickableArea) {
            CodecItem item = (CodecItem) v.getTag();
            // The tag is the same object held in codecItems, so the new flag is already visible to
            // getSelectedCodecs before the row is redrawn.
            boolean newState = !item.isSelected();
            item.setSelected(newState);

            updateItem(item);

            // The listener is called after the flag has changed, so it can read the new state
            // through countSelected or getSelectedCodecs.
            selectionListener.onCodecSelected(item.getCodec());
        }
    }

    public interface CodecSelectionListener {
        void onCodecSelected(Codec codec);
    }

    static class CodecViewHolder extends RecyclerView.ViewHolder {
        SecureTextView codecName;
        View checkFlag;
        View clickableArea;

        CodecViewHolder(View itemView) {
            super(itemView);

            codecName = itemView.findViewById(R.id.codecName);
            checkFlag = itemView.findViewById(R.id.checkFlag);
            clickableArea = itemView.findViewById(R.id.codecClickableArea);
        }
    }

    /**
     * Pairs a codec with its selected flag. Equality and hash depend only on the codec, and
     * equality is reference identity, so two items wrapping the same Codec object are equal
     * whatever their flags.
     */
    private static class CodecItem {
        private Codec codec;
        private boolean selected;

        public CodecItem(Codec codec, boolean selected) {
            this.codec = codec;
            this.selected = selected;
        }

        public Codec getCodec() {
            return codec;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setCodec(Codec codec) {
            this.codec = codec;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            CodecItem codecItem = (CodecItem) o;
            return codec == codecItem.codec;
        }

        @Override
        public int hashCode() {
            return Objects.hash(codec);
        }
    }
}
