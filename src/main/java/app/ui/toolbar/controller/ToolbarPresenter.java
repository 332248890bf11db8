package app.ui.toolbar.controller;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import app.events.EventBus;
import app.ui.tabs.TabType;

import com.dravenex.sl2_bb.R;

/**
 * Turns the main toolbar's buttons into the EventBus events the tab screen and its fragments
 * listen to, and keeps the toolbar's search and edit state.
 */
public class ToolbarPresenter implements ToolbarController {

    private View toolbar;
    private View actionsBar;
    private View searchBar;
    private View editBar;
    private EditText searchField;
    private CheckBox checkAll;
    private TabType currentTab = TabType.GROUPS;
    private boolean searching;
    private boolean editing;

    private final TextWatcher queryWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (searching) {
                EventBus.getInstance().dispatchEvent("EVENT_SEARCH_QUERY_CHANGED", s.toString());
            }
        }
    };

    @Override
    public void attachView(View toolbar) {
        this.toolbar = toolbar;
        actionsBar = toolbar.findViewById(R.id.toolbarActions);
        searchBar = toolbar.findViewById(R.id.toolbarSearch);
        editBar = toolbar.findViewById(R.id.toolbarEdit);
        searchField = toolbar.findViewById(R.id.searchField);
        checkAll = toolbar.findViewById(R.id.editCheckAll);
        searchField.addTextChangedListener(queryWatcher);
        onClick(R.id.homeButton, v -> EventBus.getInstance().dispatchEvent("EVENT_HOME", v));
        onClick(R.id.domainTitle, v -> EventBus.getInstance().dispatchEvent("EVENT_SWITCH_USER", v));
        onClick(R.id.chatsButton, v -> EventBus.getInstance().dispatchEvent("EVENT_OPEN_CHATS_LIST", v));
        onClick(R.id.writeMessageButton, v -> EventBus.getInstance().dispatchEvent("EVENT_WRITE_MESSAGE", v));
        onClick(R.id.addButton, v -> EventBus.getInstance().dispatchEvent("EVENT_ADD", v));
        onClick(R.id.settingsButton, v -> EventBus.getInstance().dispatchEvent("EVENT_SETTINGS", v));
        onClick(R.id.searchButton, v -> openSearch());
        onClick(R.id.searchCloseButton, v -> exitSearch());
        onClick(R.id.editDeleteButton, v -> EventBus.getInstance().dispatchEvent("EVENT_EDIT_ITEMS_TAB_HOLDER_DELETE", currentTab));
        onClick(R.id.editCloseButton, v -> closeEditing());
        checkAll.setOnClickListener(v -> EventBus.getInstance().dispatchEvent("EVENT_EDIT_ITEMS_TAB_HOLDER_PICK_ALL", checkAll.isChecked()));
        showBar(editing ? editBar : searching ? searchBar : actionsBar);
        setCurrentTab(currentTab);
    }

    @Override
    public void detachView() {
        if (searchField != null) {
            searchField.removeTextChangedListener(queryWatcher);
        }
        toolbar = null;
    }

    /**
     * Writing a message belongs to the chats tab, adding to the groups and contacts tabs.
     */
    @Override
    public void setCurrentTab(TabType tab) {
        currentTab = tab;
        if (toolbar == null) {
            return;
        }
        toolbar.findViewById(R.id.chatsButton).setVisibility(tab == TabType.MESSAGES ? View.GONE : View.VISIBLE);
        toolbar.findViewById(R.id.writeMessageButton).setVisibility(tab == TabType.MESSAGES ? View.VISIBLE : View.GONE);
        toolbar.findViewById(R.id.addButton).setVisibility(tab == TabType.GROUPS || tab == TabType.CONTACTS ? View.VISIBLE : View.GONE);
        toolbar.findViewById(R.id.searchButton).setVisibility(tab == TabType.OPTIONS ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean isSearching() {
        return searching;
    }

    private void openSearch() {
        searching = true;
        searchField.setText("");
        showBar(searchBar);
        EventBus.getInstance().dispatchEvent("EVENT_SEARCH_OPENED", currentTab);
    }

    @Override
    public void exitSearch() {
        if (!searching) {
            return;
        }
        searchField.setText("");
        searching = false;
        showBar(actionsBar);
        EventBus.getInstance().dispatchEvent("EVENT_SEARCH_CLOSED", currentTab);
    }

    @Override
    public boolean isEditing() {
        return editing;
    }

    @Override
    public void beginEditing() {
        beginEditingItem(null);
    }

    /**
     * The item the edit mode was started on is handed on to the tab fragments, which select it.
     */
    @Override
    public void beginEditingItem(Object item) {
        editing = true;
        checkAll.setChecked(false);
        showBar(editBar);
        EventBus.getInstance().dispatchEvent("EVENT_EDIT_ITEMS_TAB_HOLDER_STARTED", item);
    }

    @Override
    public void closeEditing() {
        if (!editing) {
            return;
        }
        editing = false;
        showBar(searching ? searchBar : actionsBar);
        EventBus.getInstance().dispatchEvent("EVENT_EDIT_ITEMS_TAB_HOLDER_CLOSED", currentTab);
    }

    @Override
    public void setCheckAllChecked(boolean checked) {
        checkAll.setChecked(checked);
    }

    private void onClick(int id, View.OnClickListener listener) {
        toolbar.findViewById(id).setOnClickListener(listener);
    }

    private void showBar(View bar) {
        actionsBar.setVisibility(bar == actionsBar ? View.VISIBLE : View.GONE);
        searchBar.setVisibility(bar == searchBar ? View.VISIBLE : View.GONE);
        editBar.setVisibility(bar == editBar ? View.VISIBLE : View.GONE);
    }
}
