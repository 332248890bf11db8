/*
 * Lets the user search server members by name, pick several, and add them as contacts, ending with
 * RESULT_OK or RESULT_CANCELED. Typing is debounced into applySearch, which clears the list and
 * asks TaskDispatcher for page 1 of matching members. Results come back as EventBus events, which
 * handleUIEvent turns into Message codes and which small Runnable tasks then apply on the
 * handler's looper. Pages are appended, and the next page is requested until the last one arrives;
 * any page whose request name differs from currentSearchText is dropped. contactAdapter and
 * checkedAdapter are kept in step: each selection change in one is mirrored in the other and
 * followed by updateOkButton.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.contact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.data.manager.ContactManager;
import app.member.model.MemberInfo;
import app.member.model.MembersResponse;
import app.member.model.StatusDetails;
import app.contacts.adapter.CheckedContactAdapter;
import app.contacts.adapter.ContactListAdapter3;
import app.events.EventBus;
import app.events.UiEventListener;
import app.messaging.tasks.TaskDispatcher;
import app.chat.request.AddContactsRequest;
import app.chat.request.ListMembersRequest;
import app.common.util.AppPreferences;

import com.dravenex.secureline.ui.view.dravenex.component.DebouncedTextWatcher;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.LinearLayoutManagerSafe;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class CTAddMembersToContactListActivity extends BaseAnimatedActivity implements UiEventListener {
    public static final String TAG = CTAddMembersToContactListActivity.class.getSimpleName();
    public static final int ADD_MEMBERS_REQUEST_CODE = 444;

    /**
     * Values placed in Message.arg1 by handleUIEvent and read by MessageHandler; 0 marks an event
     * name with no mapping, and such a message is never sent.
     */
    private static final int MSG_MEMBER_LIST = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_CONTACT_ADDED = 3;
    private static final int MSG_CONTACT_ADD_FAILED = 4;
    private static final int MSG_REMOVE_MEMBER = 5;

    private FrameLayout okButtonLayout;
    private FrameLayout contactsNotFoundView;
    private SecureTextView okButtonText;
    private SecureTextView titleText;
    private SecureEditText searchField;
    private View progressWheel;
    private RecyclerView contactList;
    private RecyclerView checkedContactList;
    private ContactListAdapter3 contactAdapter;
    private CheckedContactAdapter checkedAdapter;
    private View checkAllButton;
    private CheckBox checkAllBox;
    ProgressDialog progressDialog;
    private FrameLayout searchServerButton;
    private FrameLayout cleanSearchButton;
    /**
     * Last trimmed query handed to applySearch, starting as "". The debounced watcher skips
     * repeats of it, and MemberListResultTask drops pages whose request name differs from it.
     */
    private String currentSearchText;

    /**
     * Created with the no-argument Handler constructor while the activity is constructed, so its
     * messages are handled on that thread's looper; bus results reach the views only through it.
     */
    private MessageHandler handler = new MessageHandler();


    @Override
    public void onBackPressed() {
        finishWithAnimation(Activity.RESULT_CANCELED, R.anim.screen_vertical_disappear);
    }

    /**
     * Closes the dialog shown by the OK button, then ends the screen with RESULT_OK on success or
     * RESULT_CANCELED otherwise.
     */
    private void finishWithResult(boolean success) {
        progressDialog.dismiss();
        setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout. The label shows the
     * checked count, and the check-all box is recomputed from the new selection.
     */
    private void updateOkButton() {
        if (checkedAdapter.getItemCount() > 0) {
            okButtonLayout.setVisibility(View.VISIBLE);
        } else {
            okButtonLayout.setVisibility(View.INVISIBLE);
        }
        okButtonText.setText(getString(R.string.textOkWithNumber, checkedAdapter.getItemCount()));
        updateCheckAllState();
    }

    /**
     * Must run before every other setup step, since each of them uses these fields. The title view
     * is looked up with an id from a different R class than the rest.
     */
    private void bindViews() {
        okButtonLayout = (FrameLayout) findViewById(R.id.buttonOk);
        okButtonText = (SecureTextView) findViewById(R.id.textInButtonOk);
        titleText = (SecureTextView) findViewById(com.solmetro.gd.R.id.title);
        searchField = (SecureEditText) findViewById(R.id.searchField);
        contactList = (RecyclerView) findViewById(R.id.contactList);
        checkedContactList = (RecyclerView) findViewById(R.id.checkedContactList);
        searchServerButton = (FrameLayout) findViewById(R.id.buttonSearchServer);
        cleanSearchButton = (FrameLayout) findViewById(R.id.buttonCleanSearch);
        contactsNotFoundView = (FrameLayout) findViewById(R.id.contactsNotFound);
        progressWheel = findViewById(R.id.progressWheel);
        checkAllButton = findViewById(R.id.buttonCheckAll);
        checkAllBox = (CheckBox) findViewById(R.id.checkBoxAll);
    }

    /**
     * The box is ticked only when every listed member is also checked. With an empty checked list
     * it is cleared at once; with checked members but no listed ones, containsAll of an empty list
     * returns true and the box is ticked.
     */
    private void updateCheckAllState() {
        if (checkedAdapter.getItemCount() == 0) {
            checkAllBox.setChecked(false);
            return;
        }

        checkAllBox.setChecked(checkedAdapter.getItems().containsAll(contactAdapter.getItems()));
    }

    /**
     * Filters the rows already listed and records the query. Non-empty text then clears the list
     * and starts a server search for page 1. Empty text clears the list without a request and
     * unticks check-all, while checked members stay in checkedAdapter.
     */
    private void applySearch(String text) {
        contactAdapter.applyFilter(text);
        currentSearchText = text;

        if (text.length() > 0) {
            progressWheel.setVisibility(View.VISIBLE);
            startSearch(text);
        } else {
            contactAdapter.clearItems();
            checkAllBox.setChecked(false);
        }
    }

    private void applyLabels() {
        titleText.setText(R.string.textAddMembers);
        searchField.setHint(R.string.textFilterByName);
    }

    /**
     * Horizontal strip of chosen members. Tapping one there unselects it in the main list and
     * removes it here, so both adapters keep the same members.
     */
    private void setupCheckedList() {
        LinearLayoutManagerSafe layoutManager = new LinearLayoutManagerSafe(this,
                LinearLayoutManagerSafe.HORIZONTAL, false);
        checkedContactList.setLayoutManager(layoutManager);
        checkedAdapter = new CheckedContactAdapter(this, new CheckedContactAdapter.CheckedContactListener() {
            @Override
            public void onContactClicked(MemberInfo contact) {
                contactAdapter.deselect(contact);
                checkedAdapter.removeItem(contact);
                updateOkButton();
            }
        });

        checkedContactList.setAdapter(checkedAdapter);
    }

    /**
     * Starts empty; rows arrive only through MemberListResultTask. Selecting or unselecting a row
     * adds or removes that member in checkedAdapter, and updateOkButton then redraws the label
     * with the new count.
     */
    private void setupContactList() {
        LinearLayoutManagerSafe layoutManager = new LinearLayoutManagerSafe(this,
                LinearLayoutManagerSafe.VERTICAL, false);
        contactList.setLayoutManager(layoutManager);

        contactAdapter = new ContactListAdapter3(this, new ArrayList<MemberInfo>(),
                new ContactListAdapter3.SelectionListener() {
                    @Override
                    public void onItemSelected(MemberInfo member) {
                        okButtonText.setText(getString(R.string.textOkWithNumber, checkedAdapter.getItemCount()));
                        checkedAdapter.addItem(member);
                        updateOkButton();
                    }

                    @Override
                    public void onItemDeselected(MemberInfo member) {
                        okButtonText.setText(getString(R.string.textOkWithNumber, checkedAdapter.getItemCount()));
                        checkedAdapter.removeItem(member);
                        updateOkButton();
                    }
                });

        contactList.setAdapter(contactAdapter);
    }

    /**
     * Sends only the member ids, in the order checkedAdapter returns them. A request that is taken
     * ends in EVENT_ADD_MEMBER_CONTACT or its failure event, and either one closes the screen.
     */
    private void submitAddMembers(ArrayList<MemberInfo> members) {
        AddContactsRequest request = new AddContactsRequest();

        ArrayList<Long> memberIds = new ArrayList<>();
        for (MemberInfo member : members) {
            memberIds.add(member.getMemberId());
        }

        request.setMemberIds(memberIds);

        // If the dispatcher does not take the request, no result event will close the dialog, so it
        // is closed here.
        if (!checkSyncResult(TaskDispatcher.getInstance().getAllContactsFromServer(this, request))) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds the page-1 request: active members matching name, leaving out existing contacts and
     * the user, sorted by the stored preference. The member id field is filled from
     * AppPreferences.getCachedTimestamp. The response carries a ListMembersRequest in its extra
     * data, and MemberListResultTask uses its name and page index.
     */
    private void loadMemberList(String name) {
        ListMembersRequest request = new ListMembersRequest();
        request.setMemberId(
                AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext())
        );
        request.setExcludeContactMembers(true);
        request.setExcludeSelf(true);
        request.setName(name);
        request.setPageIndex(1);
        request.setStatus(ListMembersRequest.ContactStatus.Active);
        request.setSortByFromPreferences(this);

        // When the request is not taken, no result event will hide the wheel that applySearch
        // showed, so it is hidden here.
        if (!checkSyncResult(TaskDispatcher.getInstance().getContactsFromServer(this, request))) {
            progressWheel.setVisibility(View.GONE);
        }
    }

    /**
     * Old rows are cleared before the request, so pages of the new query are not appended after
     * rows of the previous one.
     */
    private void startSearch(String query) {
        contactAdapter.clearItems();
        loadMemberList(query);
        searchServerButton.setVisibility(View.GONE);
    }

    private void setClickListeners() {
        okButtonLayout.setOnClickListener(this);
        searchServerButton.setOnClickListener(this);
        cleanSearchButton.setOnClickListener(this);
        checkAllButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonCheckAll:
                // The new state is the inverse of the box, e.g. unticked becomes ticked. It is
                // applied to every listed row and mirrored into checkedAdapter, and updateOkButton
                // then recomputes the box from the actual sets.
                boolean checked = !checkAllBox.isChecked();
                checkAllBox.setChecked(checked);
                contactAdapter.setAllChecked(checked);
                checkedAdapter.setChecked(contactAdapter.getItems(), checked);
                updateOkButton();
                break;
            case R.id.buttonCleanSearch:
                // Clearing the field goes through the debounced watcher, which calls
                // applySearch("") unless the search is already empty.
                searchField.setText("");
                cleanSearchButton.setVisibility(View.GONE);
                break;
            case R.id.buttonOk:
                // The dialog cannot be cancelled, so it stays until an add result or failure event
                // arrives, or the request is not taken.
                progressDialog.show();
                submitAddMembers(checkedAdapter.getItems());
                break;
        }
    }

    /**
     * Not cancellable, so the user cannot dismiss the dialog while an add request is in flight.
     */
    private void setupProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));
    }

    /**
     * A size of zero shows the not-found view in place of the list.
     */
    private void updateListVisibility(int size) {
        if (size > 0) {
            contactList.setVisibility(View.VISIBLE);
            contactsNotFoundView.setVisibility(View.GONE);
        } else {
            contactList.setVisibility(View.GONE);
            contactsNotFoundView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contacts_from_server);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        currentSearchText = "";

        bindViews();
        setClickListeners();
        setupCheckedList();
        applyLabels();
        setupProgressDialog();

        setupContactList();
        searchField.addTextChangedListener(searchTextWatcher);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Receives the text only after typing pauses. The text is trimmed, e.g. " ann " becomes "ann",
     * and a value equal to currentSearchText is ignored, so adding spaces does not restart the
     * search.
     */
    private DebouncedTextWatcher searchTextWatcher = new DebouncedTextWatcher() {
        @Override
        public void onTextDelayed(String str) {
            String search = str.trim();

            if (currentSearchText.equals(search)) {
                return;
            }

            if (search.length() > 0) {
                cleanSearchButton.setVisibility(View.VISIBLE);
            } else {
                cleanSearchButton.setVisibility(View.GONE);
            }

            applySearch(search);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unhooks the watcher from the field so no more text changes reach applySearch, then calls
        // detach on it.
        searchField.removeTextChangedListener(searchTextWatcher);
        searchTextWatcher.detach();
    }

    @Override
    protected void onStart() {
        // The four event names are registered here and removed in onStop, so this screen listens
        // only between onStart and onStop.
        super.onStart();
        EventBus.getInstance().addListener("EVENT_MEMBER_LIST", this);
        EventBus.getInstance().addListener("EVENT_MEMBER_LIST_FAILURE", this);
        EventBus.getInstance().addListener("EVENT_ADD_MEMBER_CONTACT", this);
        EventBus.getInstance().addListener("EVENT_ADD_MEMBER_CONTACT_FAILURE", this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getInstance().removeListener("EVENT_MEMBER_LIST", this);
        EventBus.getInstance().removeListener("EVENT_MEMBER_LIST_FAILURE", this);
        EventBus.getInstance().removeListener("EVENT_ADD_MEMBER_CONTACT", this);
        EventBus.getInstance().removeListener("EVENT_ADD_MEMBER_CONTACT_FAILURE", this);
    }

    /**
     * List and error results are deferred by 50 ms through postDelayed. The Thread objects only
     * serve as Runnables there, so their run executes on this handler's looper, not on a new
     * thread.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.arg1) {
                case MSG_MEMBER_LIST:
                    postDelayed(new Thread(new MemberListResultTask(message.obj)), 50);
                    break;
                case MSG_ERROR:
                    postDelayed(new Thread(new ErrorToastTask(message.obj)), 50);
                    break;
                case MSG_CONTACT_ADDED:
                    // The screen result is set and the dialog closed first. The update task runs
                    // 50 ms later, clears the hidden flag for the added ids and dispatches
                    // EVENT_CONTACT_LIST_UPDATED.
                    finishWithResult(true);
                    postDelayed(new Thread(new ContactListUpdatedTask(message.obj)), 50);
                    break;
                case MSG_CONTACT_ADD_FAILED:
                    finishWithResult(false);
                    break;
                case MSG_REMOVE_MEMBER:
                    // obj must be a Long member id here; refreshItem is given that id.
                    contactAdapter.refreshItem((Long) message.obj);
                    break;
            }
            super.handleMessage(message);
        }
    }

    @Override
    public void handleUIEvent(String eventType, Object result) {
        Message message;

        message = handler.obtainMessage();
        message.arg1 = 0;

        switch (eventType) {
            case "EVENT_MEMBER_LIST":
                message.arg1 = MSG_MEMBER_LIST;
                message.obj = result;
                break;
            case "EVENT_MEMBER_LIST_FAILURE":
                message.arg1 = MSG_ERROR;
                message.obj = result;
                break;
            case "EVENT_ADD_MEMBER_CONTACT":
                message.arg1 = MSG_CONTACT_ADDED;
                message.obj = result;
                break;
            case "EVENT_ADD_MEMBER_CONTACT_FAILURE":
                message.arg1 = MSG_CONTACT_ADD_FAILED;
                message.obj = result;
                break;
        }

        if (message.arg1 > 0) {
            handler.sendMessage(message);
        }

    }

    @Override
    public void onResponse(String eventType, Object message, final Object errorDetails) throws Exception {

    }

    /**
     * Expects a StatusDetails payload. Each added id gets setStandardContactHidden(id, false)
     * before the update event is dispatched, so listeners run after the flags are cleared.
     */
    private class ContactListUpdatedTask implements Runnable {
        Object payload;

        ContactListUpdatedTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            StatusDetails details = (StatusDetails) payload;
            for (Long id : details.getItemIds()) {
                ContactManager.getInstance().setStandardContactHidden(id, false);
            }

            EventBus.getInstance().dispatchEvent("EVENT_CONTACT_LIST_UPDATED", payload);
            progressDialog.dismiss();
            finish();
        }
    }

    /**
     * Hides the search wheel, then shows the payload if it is a non-empty string. Otherwise,
     * including for null or a non-string payload, it shows the generic try-again message.
     */
    class ErrorToastTask implements Runnable {
        Object payload;

        ErrorToastTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            progressWheel.setVisibility(View.GONE);
            if(payload instanceof String && !((String)payload).isEmpty())
                Toast.makeText(CTAddMembersToContactListActivity.this, (String) payload, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(CTAddMembersToContactListActivity.this, R.string.errorOccurredTryAgain, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Example: the user types "ann" and then "anna". A page for "ann" that arrives afterwards has
     * a request name unequal to currentSearchText, so it is dropped whole and no further page is
     * requested for it.
     */
    private class MemberListResultTask implements Runnable {
        Object payload;

        MemberListResultTask(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            MembersResponse response = (MembersResponse) payload;
            ArrayList<MemberInfo> members = response.getMemberPage().getItems();

            // Results for an outdated search text are discarded
            if (currentSearchText.equals(response.getExtraData().getName())) {
                
                if (members != null && members.size() > 0) {
                    // Each page is sorted on its own and appended after earlier pages, together
                    // with the current checked members.
                    members = CommonUtils.sortMembers(members);
                    contactAdapter.appendItems(members, checkedAdapter.getItems());

                    contactList.setVisibility(View.VISIBLE);
                    contactsNotFoundView.setVisibility(View.GONE);
                } else {
                    // An empty page shows the not-found view, even when earlier pages added rows.
                    contactsNotFoundView.setVisibility(View.VISIBLE);
                    contactList.setVisibility(View.GONE);
                }

                if (response.getMemberPage().isLastPage()) {
                    progressWheel.setVisibility(View.GONE);
                } else {
                    // Request the next page of the same search
                    ListMembersRequest lastRequest = response.getExtraData();
                    // The same request object goes out again with its index raised, e.g. page 1
                    // not last leads to page 2. The wheel stays up until a page reports
                    // isLastPage.
                    lastRequest.setPageIndex(lastRequest.getPageIndex() + 1);

                    TaskDispatcher.getInstance()
                            .getContactsFromServer(CTAddMembersToContactListActivity.this, lastRequest);
                }
                // Recomputed because newly appended rows that are not checked untick the box.
                updateCheckAllState();
            }
        }
    }

}
