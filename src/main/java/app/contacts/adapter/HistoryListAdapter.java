/*
 * Shows conversation events in a RecyclerView, one row per event, in the order they were added.
 * Events are only ever appended through addEvents. Each bind fills the texts and colors the row by
 * the event type string, using four colors read once in the constructor.
 */
package app.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.model2.ConversationEvent;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class HistoryListAdapter extends BaseContactAdapter<ConversationEvent, HistoryListAdapter.HistoryViewHolder> {
    /**
     * Colors are resolved from resources once, so binding does no resource lookups.
     */
    @ColorInt private int redColor;
    @ColorInt private int blueColor;
    @ColorInt private int yellowColor;
    @ColorInt private int greenColor;
    private ArrayList<ConversationEvent> events;

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        View itemContainer;
        SecureTextView typeText;
        SecureTextView detailsText;
        SecureTextView timeText;

        HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.historyItemContainer);
            typeText = itemView.findViewById(R.id.eventType);
            detailsText = itemView.findViewById(R.id.eventDetails);
            timeText = itemView.findViewById(R.id.eventTime);
        }
    }

    public HistoryListAdapter(Context context) {
        events = new ArrayList<>();
        yellowColor = ContextCompat.getColor(context, R.color.otr_yellow);
        greenColor = ContextCompat.getColor(context, R.color.otr_green);
        blueColor = ContextCompat.getColor(context, R.color.holo_blue_light);
        redColor = ContextCompat.getColor(context, R.color.otr_red);
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.history_list_item, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    public void addEvents(ArrayList<ConversationEvent> logEntries) {
        // Both branches give the old size, so the range starts right after the last row: with 4
        // existing and 3 added, positions 4 to 6 are announced.
        int rangeStart = events.isEmpty() ? 0 : events.size();
        // No lock is taken here.
        events.addAll(logEntries);
        notifyItemRangeInserted(
                rangeStart,
                logEntries.size()
        );
    }

    private void bindEvent(HistoryViewHolder holder, ConversationEvent event) {
        setEventBackground(holder.itemContainer, event.getEventType());
        holder.typeText.setText(event.getEventType());
        holder.detailsText.setText(event.getEventDetails());
        // Two lines: getEventTimeText labelled GMT, then getEventDateText labelled Local.
        holder.timeText.setText(event.getEventTimeText() + " (GMT)\n" + event.getEventDateText() + " (Local)");
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        bindEvent(holder, events.get(position));
    }

    /**
     * Matching is on the exact type string, case included. A type not listed sets no color, and a
     * null type throws, as any String switch does.
     */
    private void setEventBackground(View container, String eventType) {
        switch (eventType) {
            case "LOGIN":
                container.setBackgroundColor(greenColor);
                break;
            case "LOGOUT":
                container.setBackgroundColor(blueColor);
                break;
            case "LOGIN FAILURE":
                container.setBackgroundColor(redColor);
                break;
            case "PUSH TOKEN REGISTRATION":
                container.setBackgroundColor(yellowColor);
                break;
            case "PUSH TOKEN UPDATE":
                container.setBackgroundColor(yellowColor);
                break;
            case "PUSH TOKEN UPDATE_FAILED":
                container.setBackgroundColor(redColor);
                break;
        }
    }
}
