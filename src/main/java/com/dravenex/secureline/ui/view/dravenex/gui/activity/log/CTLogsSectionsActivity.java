/*
 * Lists the log sections as tappable rows and opens the filtered log screen for the row tapped.
 * The first row stands for no section, and then there is one row per LogSection value. Every row
 * carries its section as its view tag, so one click handler can tell the rows apart even though
 * they share a single id.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.log;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.contacts.model2.LogSection;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.sl2_bb.R;

public class CTLogsSectionsActivity extends BaseAnimatedActivity {
    public static final String TAG = CTLogsSectionsActivity.class.getSimpleName();
    private LinearLayout sectionsContainer;
    private ImageButton backButton;
    
    private void bindViews() {
        sectionsContainer = findViewById(R.id.sectionsContainer);
        backButton = findViewById(R.id.backButton);
    }
    
    private void addSectionItem(LayoutInflater inflater, @Nullable LogSection section) {
        // Each row is inflated without a parent and then added to sectionsContainer by hand.
        View sectionView = inflater.inflate(R.layout.logs_section_item, null);
        View sectionItemView = sectionView.findViewById(R.id.sectionItem);
        SecureTextView titleView = sectionView.findViewById(R.id.sectionName);
        
        titleView.setText(LogSection.getLabelRes(section));
        // openSection reads this tag back; null marks the row that applies no section filter.
        sectionItemView.setTag(section);
        sectionItemView.setOnClickListener(this);
        sectionItemView.setClickable(true);
        sectionsContainer.addView(sectionView);
    }
    
    private void loadSections() {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Clearing first lets this method run again without leaving duplicate rows.
        sectionsContainer.removeAllViews();
        // The null row comes first, followed by the values in enum declaration order.
        addSectionItem(inflater, null);
        LogSection[] sections = LogSection.values();
        
        for (LogSection s : sections) {
            addSectionItem(inflater, s);
        }
    }
    
    private void openSection(View view) {
        LogSection section = null;
        // A null tag leaves section null, and it is passed as null to ScreenIntents.logsIntent.
        if (view.getTag() != null) section = (LogSection) view.getTag();
        startActivity(ScreenIntents.logsIntent(this, section));
        // The entering animation plays here and pairs with the vertical exit that the logs screen
        // uses in onBackPressed.
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }
    
    private void setListeners() {
        backButton.setOnClickListener(this);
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
            // Every section row shares this id, and openSection takes the section from the clicked
            // view's tag.
            case R.id.sectionItem:
                openSection(v);
                break;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ct_logs_sections);
        
        bindViews();
        setListeners();
        loadSections();
    }
    
    @Override
    public void onResponse(String s, Object o, Object o1) throws Exception {
    
    }
}
