/*
 * Shows an event history list that is filled asynchronously. On each resume, a task handed to
 * TaskExecutor fetches the event logs from PushDeviceManager. It then posts back through a Handler
 * to build a fresh HistoryListAdapter and fill the RecyclerView. onCreate must run first, because
 * it binds the views and creates the handler that the task posts to. The back button and system
 * back both close the screen with a vertical exit animation.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.log;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.manager.PushDeviceManager;
import app.contacts.adapter.HistoryListAdapter;
import app.tests.vcard.TaskExecutor;

import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class CTHistoryActivity extends BaseAnimatedActivity {
    private ImageButton backButton;
    private RecyclerView historyList;
    private HistoryListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private Handler handler;
    
    private void bindViews() {
        backButton = findViewById(R.id.backButton);
        historyList = findViewById(R.id.historyList);
    }
    
    private void setupList() {
        adapter = new HistoryListAdapter(this);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // Stacking from the end fills the list from the bottom, so the last entries are in view
        // when it first shows.
        layoutManager.setStackFromEnd(true);
        historyList.setLayoutManager(layoutManager);
        historyList.setAdapter(adapter);
    }
    
    private void setListeners() {
        backButton.setOnClickListener(this);
    }
    
    @Override
    public void onBackPressed() {
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton:
                onBackPressed();
                break;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ct_history);
        
        bindViews();
        setListeners();
        setupList();
        
        // Created on the thread running onCreate, so runnables posted to it change the views on
        // that same thread.
        handler = new Handler();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the list is fetched again each time the screen returns to the
        // foreground.
        TaskExecutor.getInstance().execute(new LoadHistoryTask());
    }
    
    @Override
    public void onResponse(String s, Object o, Object o1) throws Exception {}
    
    private class LoadHistoryTask implements Runnable {
        @Override
        public void run() {
            final ArrayList devices = PushDeviceManager.getInstance().getEventLogs();
            
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A new adapter replaces the old one instead of being cleared, so each load
                    // shows only the latest fetch and no rows from an earlier load remain.
                    adapter = new HistoryListAdapter(CTHistoryActivity.this);
                    historyList.setAdapter(adapter);
                    adapter.addEvents(devices);
                }
            });
        }
    }
}
