/*
 * Shows a grid of emoji bitmaps and reports a tapped one to the listener given at construction.
 * Each bound image carries its EmojiImage as the view tag, and the shared click handler reads that
 * tag back. setEmoticons replaces the whole list.
 */
package app.contacts.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravenex.secureline.ui.view.dravenex.util.emoji.EmojiImage;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class EmoticonAdapter extends RecyclerView.Adapter<EmoticonAdapter.EmoticonViewHolder>
        implements View.OnClickListener {

    protected static class EmoticonViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public EmoticonViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.emoticonItem);
        }
    }

    private EmoticonListener listener;
    private ArrayList<EmojiImage> emoticons = new ArrayList<>();

    public EmoticonAdapter(@NonNull EmoticonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(EmoticonViewHolder holder, int i) {
        EmojiImage image = emoticons.get(i);
        holder.image.setImageBitmap(image.getBitmap());
        // The tag lets onClick recover the exact item without looking up its position.
        holder.image.setTag(image);
        holder.image.setOnClickListener(this);
    }

    @Override
    public EmoticonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.emoticon_grid_item, parent, false);
        return new EmoticonViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return emoticons.size();
    }

    public void setEmoticons(ArrayList<EmojiImage> emoticons) {
        // A non-empty list is cleared with a full refresh first, so the range insert always starts
        // from zero items. For example, 10 old and 6 new items give a refresh down to 0 rows, then
        // an insert of 6 at position 0.
        if (this.emoticons.size() > 0) {
            this.emoticons.clear();
            notifyDataSetChanged();
        }

        this.emoticons.addAll(emoticons);
        notifyItemRangeInserted(0, emoticons.size());
    }

    @Override
    public void onClick(View view) {
        // Only image views bound here have this id and an EmojiImage tag, so the cast depends on
        // onBindViewHolder having run for the view.
        if (view.getId() == R.id.emoticonItem) {
            listener.onEmoticonSelected((EmojiImage) view.getTag());
        }
    }

    public interface EmoticonListener {
        void onEmoticonSelected(EmojiImage emoticon);
    }
}
