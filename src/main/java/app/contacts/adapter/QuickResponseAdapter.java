/*
 * Shows a growing list of MemberMessage texts and reports which one the user taps. Items are only
 * ever appended through addItems. Each bound row stores its message as the container's tag, and
 * the adapter, acting as the shared click listener, reads that tag back and passes it to the
 * listener given at construction.
 */
package app.contacts.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.contacts.model2.MemberMessage;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class QuickResponseAdapter extends RecyclerView.Adapter<QuickResponseAdapter.QuickResponseViewHolder> implements View.OnClickListener {

    public interface OnQuickResponseSelectedListener {
        void onQuickResponseSelected(MemberMessage item);
    }

    public static class QuickResponseViewHolder extends RecyclerView.ViewHolder {

        public SecureTextView messageText;

        public View container;

        public QuickResponseViewHolder(View view) {
            super(view);
            messageText = (SecureTextView) view.findViewById(R.id.messageText);
            // The container id comes from a different R class than the message text id; onClick
            // matches against that same id.
            container = view.findViewById(com.solmetro.gd.R.id.container);
        }
    }

    private ArrayList<MemberMessage> items;

    private OnQuickResponseSelectedListener listener;

    public QuickResponseAdapter(OnQuickResponseSelectedListener listener) {
        this.listener = listener;
        this.items = new ArrayList<MemberMessage>();
    }

    @Override
    public void onBindViewHolder(QuickResponseViewHolder holder, int position) {
        MemberMessage message = items.get(position);
        holder.messageText.setText(message.getMessageText());

        // Tag and listener are set on every bind so a recycled row reports the message it
        // currently shows.
        holder.container.setTag(message);
        holder.container.setOnClickListener(this);
    }

    @Override
    public QuickResponseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.quick_response_list_item, parent, false);
        return new QuickResponseViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItems(ArrayList<MemberMessage> messages) {
        // New messages go after existing rows: with 4 items and 2 new ones, an insert at position
        // 4 with count 2 is notified.
        int start = items.size();
        items.addAll(messages);
        notifyItemRangeInserted(start, messages.size());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == com.solmetro.gd.R.id.container) {
            // The tag is cast straight to MemberMessage; it is always set in onBindViewHolder
            // before a click can arrive.
            listener.onQuickResponseSelected((MemberMessage) view.getTag());
        }
    }

}
