/*
 * Shows log entries in a RecyclerView; they are appended one at a time or in batches and removed
 * all at once with clearLogs. Each row is colored by the entry's LogLevel2 value, using colors
 * read once in the constructor, and shows the level name, tag, message and a two-line time.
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

import app.contacts.model2.LogEntry;
import app.contacts.model2.LogLevel2;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class LogListAdapter extends BaseContactAdapter<LogEntry, LogListAdapter.LogViewHolder> {
    @ColorInt private int redColor;
    @ColorInt private int blueColor;
    @ColorInt private int yellowColor;
    @ColorInt private int greenColor;
    /**
     * Backing list, in insertion order; its indexes are the adapter positions.
     */
    private ArrayList<LogEntry> logs;

    public static class LogViewHolder extends RecyclerView.ViewHolder {
        View itemContainer;
        SecureTextView levelText;
        SecureTextView tagText;
        SecureTextView messageText;
        SecureTextView timeText;

        LogViewHolder(@NonNull View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.logItemContainer);
            levelText = itemView.findViewById(R.id.logLevel);
            tagText = itemView.findViewById(R.id.logTag);
            messageText = itemView.findViewById(R.id.logText);
            timeText = itemView.findViewById(R.id.logTime);
        }
    }

    public LogListAdapter(Context context) {
        logs = new ArrayList<>();
        redColor = ContextCompat.getColor(context, R.color.otr_red);
        yellowColor = ContextCompat.getColor(context, R.color.otr_yellow);
        greenColor = ContextCompat.getColor(context, R.color.otr_green);
        blueColor = ContextCompat.getColor(context, R.color.holo_blue_light);
    }

    @NonNull
    @Override
    public LogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.log_list_item, parent, false);
        return new LogViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return logs.size();
    }

    /**
     * Synchronized on the adapter; the index is the old size, so the new row is announced as the
     * last one.
     */
    public synchronized void addLog(LogEntry logEntry) {
        int index = logs.size();
        logs.add(logEntry);
        notifyItemInserted(index);
    }

    /**
     * Not synchronized, so it does not exclude addLog; with 2 logs and 3 added, positions 2 to 4
     * are announced.
     */
    public void addLogs(ArrayList<LogEntry> logEntries) {
        int rangeStart = logs.isEmpty() ? 0 : logs.size();
        logs.addAll(logEntries);
        notifyItemRangeInserted(
                rangeStart,
                logEntries.size()
        );
    }

    private void bindLogEntry(LogViewHolder holder, LogEntry logEntry) {
        setLevelBackground(holder.itemContainer,logEntry.getLevel());
        // name() gives the enum constant's name, such as ERROR.
        holder.levelText.setText(logEntry.getLevel().name());
        holder.tagText.setText(logEntry.getTag());
        holder.messageText.setText(logEntry.getLog());
        // getDate is labelled GMT and getTime is labelled Local.
        holder.timeText.setText(logEntry.getDate() + " (GMT)\n" + logEntry.getTime() + " (Local)");
    }

    @Override
    public void onBindViewHolder(@NonNull LogViewHolder holder, int position) {
        bindLogEntry(holder, logs.get(position));
    }

    /**
     * Four levels map to four colors; a level with no case here sets no color.
     */
    private void setLevelBackground(View container, LogLevel2 level) {
        switch (level) {
            case INFO:
                container.setBackgroundColor(blueColor);
                break;
            case ERROR:
                container.setBackgroundColor(redColor);
                break;
            case DEBUG:
                container.setBackgroundColor(greenColor);
                break;
            case WARNING:
                container.setBackgroundColor(yellowColor);
                break;
        }
    }

    public void clearLogs() {
        // The count is taken before clearing, so the removal covers every old row: with 5 logs,
        // positions 0 to 4 are announced.
        int itemCount = getItemCount();
        logs.clear();
        notifyItemRangeRemoved(0, itemCount);
    }
}
