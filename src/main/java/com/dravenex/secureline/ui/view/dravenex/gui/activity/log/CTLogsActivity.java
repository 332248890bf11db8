/*
 * Shows a log list filtered by a section, read from the launch intent, and by a level picked from
 * a popup, and keeps the list live as entries arrive. A load asks MemberRepository for the
 * filtered entries asynchronously. While it runs, the screen is unsubscribed from the log-added
 * event; the callback fills LogListAdapter and then subscribes again. Each added entry that passes
 * both filters is posted through the handler and appended, and the list scrolls with it only when
 * the user was already at the bottom. Clearing asks the repository to delete with the current
 * filters and empties the adapter.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.log;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.manager.MemberRepository;
import app.data.manager.ResultCallback;
import app.contacts.model2.LogEntry;
import app.contacts.model2.LogLevel2;
import app.contacts.model2.LogSection;
import app.contacts.adapter.LogListAdapter;
import app.events.UiEventListener;
import app.events.EventBus;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class CTLogsActivity extends BaseAnimatedActivity implements UiEventListener {
    public static final String TAG = CTLogsActivity.class.getSimpleName();
    public static final String EXTRA_LOG_SECTION = "LOG_SECTION_EXTRA";
    /**
     * Equals 2 * 1000 = 2000, passed unchanged to getFilteredLogsAsync, which decides how it is
     * used.
     */
    private static final int LOAD_DELAY_MS = 2 * 1000;
    
    private SecureTextView titleView;
    private ImageButton clearButton;
    private ImageButton backButton;
    private RecyclerView logsList;
    private LinearLayoutManager layoutManager;
    private LogListAdapter logsAdapter;
    private ImageView scrollToOldestButton;
    private ImageView scrollToNewestButton;
    private ImageButton filterButton;
    private ProgressBar progressBar;
    private PopupWindow filterPopup;
    private Handler handler;
    /**
     * Null means no level filter: updateTitle then shows the "all" label and handleUIEvent lets
     * any level through.
     */
    private LogLevel2 levelFilter;
    /**
     * Null lets entries of any section pass handleUIEvent; the value is also passed as is to the
     * repository and to getLabelRes.
     */
    private LogSection sectionFilter;
    
    private void bindViews() {
        clearButton = findViewById(R.id.clearButton);
        backButton = findViewById(R.id.backButton);
        logsList = findViewById(R.id.logsList);
        scrollToOldestButton = findViewById(R.id.scrollToOldest);
        scrollToNewestButton = findViewById(R.id.scrollToNewest);
        progressBar = findViewById(R.id.initializeProgressBar);
        filterButton = findViewById(R.id.filterButton);
        titleView = findViewById(R.id.activityTitle);
    }
    
    private void setupList() {
        logsAdapter = new LogListAdapter(this);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // As in other list screens here, items fill from the bottom so the newest entries are in
        // view after a load.
        layoutManager.setStackFromEnd(true);
        logsList.setLayoutManager(layoutManager);
        logsList.setAdapter(logsAdapter);
    }
    
    private void showFilterPopup(View anchor) {
        View popupView = getLayoutInflater().inflate(R.layout.logs_filter_popup_window, null);
        
        // create the popup window
        filterPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        
        // make window outside clickable
        filterPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        filterPopup.setOutsideTouchable(true);
        
        // assign listeners
        popupView.findViewById(R.id.allLevel).setOnClickListener(this);
        popupView.findViewById(R.id.infoLevel).setOnClickListener(this);
        // The debug row is hidden and gets no listener, so the popup offers only all, info,
        // warning and error, although onClick also has a debug branch.
        popupView.findViewById(R.id.debugLevel).setVisibility(View.GONE);
        popupView.findViewById(R.id.warningLevel).setOnClickListener(this);
        popupView.findViewById(R.id.errorLevel).setOnClickListener(this);
        
        // show the popup window
        filterPopup.showAsDropDown(anchor);
    }
    
    private void loadLogs() {
        // Live events are switched off first so entries arriving during the reload do not touch
        // the list while the callback is replacing its contents.
        unsubscribeEvents();
        progressBar.setVisibility(View.VISIBLE);
        
        MemberRepository.getInstance().getFilteredLogsAsync(true, levelFilter, sectionFilter, LOAD_DELAY_MS, new ResultCallback<ArrayList<LogEntry>>() {
            @Override
            public void onResult(@Nullable ArrayList<LogEntry> result) {
                // A null result leaves the current rows in place; a non-null one replaces them
                // completely, in the order the repository returns them.
                if (result != null && logsAdapter != null) {
                    logsAdapter.clearLogs();
                    logsAdapter.addLogs(result);
                }
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                // Subscribes again only while the screen is alive: onDestroy has already
                // unsubscribed, and subscribing after that would leave the bus holding a destroyed
                // activity.
                if (!CTLogsActivity.this.isDestroyed()) subscribeEvents();
            }
        });
    }
    
    private void scrollToNewest() {
        // With n items the newest is at position n - 1, so 5 items scroll to 4; an empty list is
        // skipped so position -1 is never requested.
        if (logsAdapter.getItemCount() > 0) logsList.scrollToPosition(logsAdapter.getItemCount() - 1);
    }
    
    private void scrollToOldest() {
        // The empty check keeps this from scrolling when there is nothing to show.
        if (logsAdapter.getItemCount() > 0) logsList.scrollToPosition(0);
    }
    
    private void setListeners() {
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        scrollToOldestButton.setOnClickListener(this);
        scrollToNewestButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
    }
    
    private void updateTitle() {
        String level = "";
        
        // The title becomes the section label followed by the level in brackets; a null level uses
        // the "all" label, so an unfiltered screen reads section label + " (" + all label + ")".
        if (levelFilter == null) {
            level = getString(R.string.logsFilterAll);
        } else
            switch (levelFilter) {
                case DEBUG:
                    level = getString(R.string.logsFilterDebug);
                    break;
                case INFO:
                    level = getString(R.string.logsFilterInfo);
                    break;
                case WARNING:
                    level = getString(R.string.logsFilterWarning);
                    break;
                case ERROR:
                    level = getString(R.string.logsFilterError);
                    break;
            }
        
        titleView.setText(getString(LogSection.getLabelRes(sectionFilter)) + " (" + level + ")");
    }
    
    private void subscribeEvents() {
        // The same single event name appears in unsubscribeEvents and handleUIEvent, so all three
        // places must change together.
        EventBus.getInstance().addListeners(new String[]{
                "EVENT_LOG_ITEM_ADDED"
        }, this);
    }
    
    private void unsubscribeEvents() {
        EventBus.getInstance().removeListeners(new String[]{
                "EVENT_LOG_ITEM_ADDED"
        }, this);
    }
    
    private void applyLevelFilter(@Nullable LogLevel2 level) {
        // The popup is closed before the new level is applied; the level then drives both the
        // title and a full reload.
        if (filterPopup != null) filterPopup.dismiss();
        
        levelFilter = level;
        updateTitle();
        loadLogs();
    }
    
    public void clearLogs() {
        // Listening is paused so an entry arriving during the delete is not appended and then
        // cleared, and it resumes afterwards; deleteLogs receives the current level and section
        // filters.
        unsubscribeEvents();
        MemberRepository.getInstance().deleteLogs(levelFilter, sectionFilter);
        logsAdapter.clearLogs();
        subscribeEvents();
    }
    
    @Override
    public void onBackPressed() {
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                onBackPressed();
                break;
            case R.id.clearButton:
                clearLogs();
                break;
            case R.id.scrollToOldest:
                scrollToOldest();
                break;
            case R.id.scrollToNewest:
                scrollToNewest();
                break;
            case R.id.filterButton:
                showFilterPopup(filterButton);
                break;
            case R.id.allLevel:
                applyLevelFilter(null);
                break;
            case R.id.debugLevel:
                applyLevelFilter(LogLevel2.DEBUG);
                break;
            case R.id.infoLevel:
                applyLevelFilter(LogLevel2.INFO);
                break;
            case R.id.warningLevel:
                applyLevelFilter(LogLevel2.WARNING);
                break;
            case R.id.errorLevel:
                applyLevelFilter(LogLevel2.ERROR);
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ct_logs);
        
        bindViews();
        setListeners();
        setupList();
        // When the extra is missing, -1 is passed to fromIndex, and that method decides what
        // section, if any, results.
        sectionFilter = LogSection.fromIndex(getIntent().getIntExtra(EXTRA_LOG_SECTION, -1));
        levelFilter = null;
        // updateTitle needs titleView bound and sectionFilter set, so it must follow both.
        updateTitle();
        // The handler must exist before loadLogs, because the load's callback subscribes to events
        // and handleUIEvent posts through this handler.
        handler = new Handler();
        loadLogs();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops the bus from calling into the destroyed screen, and a popup still
        // showing is dismissed with it.
        unsubscribeEvents();
        if (filterPopup != null) filterPopup.dismiss();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    public void handleUIEvent(String eventId, Object eventData) {
        switch (eventId) {
            case "EVENT_LOG_ITEM_ADDED":
                // Event data that is not a LogEntry is ignored.
                if (!(eventData instanceof LogEntry)) break;
                
                final LogEntry logEntry = (LogEntry) eventData;
                boolean levelFilterSatisfied = true;
                boolean sectionFilterSatisfied = true;
                
                // A null filter lets every value pass, while a set filter needs an equal value;
                // for example, levelFilter WARNING rejects an INFO entry.
                if (levelFilter != null) levelFilterSatisfied = levelFilter.equals(logEntry.getLevel());
                if (sectionFilter != null) sectionFilterSatisfied = sectionFilter.equals(logEntry.getSection());
                
                if (levelFilterSatisfied && sectionFilterSatisfied) {
                    // Whatever thread delivers the event, the adapter and scroll changes run on
                    // the handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // always add the new item, but keep following the newest
                            // entry only when the last item is visible
                            if (layoutManager.findLastVisibleItemPosition() ==
                                    logsAdapter.getItemCount() - 1) {
                                // On an empty list both sides are -1 (RecyclerView.NO_POSITION and
                                // 0 - 1), so the first entry is followed too; with 10 items and
                                // item 9 visible, the 11th is added and scrolled to.
                                logsAdapter.addLog(logEntry);
                                logsList.scrollToPosition(logsAdapter.getItemCount() - 1);
                            } else {
                                logsAdapter.addLog(logEntry);
                            }
                        }
                    });
                }
                
                break;
        }
    }
    
    @Override
    public void onResponse(String s, Object o, Object o1) throws Exception {
    
    }
}
