package app.ui.toolbar.controller;

import android.view.View;

import app.ui.tabs.TabType;

/**
 * Toolbar of the main tab screen: its buttons, search field and edit (multi-select) bar.
 */
public interface ToolbarController {

    void attachView(View toolbar);

    void detachView();

    void setCurrentTab(TabType tab);

    boolean isSearching();

    void exitSearch();

    boolean isEditing();

    void beginEditing();

    void beginEditingItem(Object item);

    void closeEditing();

    void setCheckAllChecked(boolean checked);
}
