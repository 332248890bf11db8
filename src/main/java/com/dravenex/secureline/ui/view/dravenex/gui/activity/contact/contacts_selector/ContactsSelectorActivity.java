/*
 * Lets the user pick contacts for one of several purposes read from the launching Intent, such as
 * starting a chat, group or dispatch, changing group members or admins, or sharing a message.
 * onCreate binds the views, builds a ContactsSelectorPresenter from the Intent extras and starts
 * it, then creates two adapters: a vertical list of all contacts and a horizontal strip of
 * selected ones. It then sets visibility and hints for the purpose and asks the presenter to load
 * contacts. Selection changes, subject and group-name edits and search filtering all lead to
 * updateOkButton and updateCheckAll, which recompute the confirm button, title and select-all box
 * from the selected adapter. The presenter drives the rest through the View contract, reading
 * selections and text back and calling the toast, dialog, progress and navigation methods.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.contact.contacts_selector;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.a.a.a.a.f.enums.ConversationType;
import app.contacts.model2.ContactBean;
import app.contacts.model2.MobileNumber;
import app.contacts.adapter.ContactSelectAdapter;
import app.contacts.adapter.SelectedContactAdapter;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.MainScreenTabHolderActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTShareDialogActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.CTShareToContactActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.BaseRemoveAlertDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.MbnListSelectorBottomDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.RemoveAlertDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.RemoveMultiAlertDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.sl2_bb.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * Экран выбора контактов.
 *
 * При создании активити ей передаётся "цель" экрана, т.е. для чего он отображается.
 * В зависимости от цели меняются заголовок, видимость полей с темой сообщения и названием группы,
 * подсказка поля поиска и условия, при которых доступна кнопка подтверждения.
 */
public class ContactsSelectorActivity extends BaseAnimatedActivity implements
        ContactsSelectorContract.View, RemoveMultiAlertDialogFragment.RemoveMultiAlertListener
        , MbnListSelectorBottomDialog.MbnSelectionListener {

    /**
     * Limits purpose ints to the listed constants. With SOURCE retention this is only a lint and
     * compile-time check, so any int can still arrive at run time, including the -1 default of
     * getScreenPurpose, and each switch sends it to its default branch.
     */
    @IntDef ({    NEW_MESSAGE
                    , NEW_GROUP
                    , NEW_DISPATCH
                    , ADD_CONTACTS_TO_GROUP
                    , REMOVE_PARTICIPANTS_FROM_GROUP
                    , ADD_CONTACTS_TO_DISPATCH
                    , ADD_CONTACTS_TO_DISPATCH_TO_GROUP
                    , NEW_GROUP_CONVERSATION
                    , ADD_ADMINS_TO_GROUP
                    , SHARE_MESSAGE
                    , SHARE_MESSAGE_TO_CONTACT
            })
    @Retention (RetentionPolicy.SOURCE)
    public @interface ScreenPurpose {}

    // Возможные значения экрана, для которого отображается активитик выбора участников

    /**
     * Создать новый чат
     */
    public static final int NEW_MESSAGE = 200;
    /**
     * Создать новую группу
     */
    public static final int NEW_GROUP = 201;
    /**
     * Создать новый диспатч
     */
    public static final int NEW_DISPATCH = 202;
    /**
     * This class gives purposes 203, 205 and 206 the same hint, title, progress text and confirm
     * rule, so any difference between them comes from the presenter. Purpose 204 shares the hint
     * and confirm rule but has its own title and progress text.
     */
    public static final int ADD_CONTACTS_TO_GROUP = 203;
    public static final int REMOVE_PARTICIPANTS_FROM_GROUP = 204;
    public static final int ADD_CONTACTS_TO_DISPATCH = 205;
    public static final int ADD_CONTACTS_TO_DISPATCH_TO_GROUP = 206;
    /**
     * Создать новый групповой чат с типом из {@link #NEW_GROUP_CONVERSATION_TYPE_EXTRA}
     */
    public static final int NEW_GROUP_CONVERSATION = 207;
    /**
     * Добавить администраторов группы
     */
    public static final int ADD_ADMINS_TO_GROUP = 208;
    /**
     * Share message
     */
    public static final int SHARE_MESSAGE = 209;
    /**
     * Share message to contact
     */
    public static final int SHARE_MESSAGE_TO_CONTACT = 210;

    /**
     * Intent extra keys the caller fills. The getters below read them, defaulting to -1 for the
     * numeric ones and to null for the text and the parcel.
     */
    public static final String SCREEN_PURPOSE_EXTRA = "SCREEN_PURPOSE_EXTRA";
    public static final String ENTITY_ID_EXTRA = "ENTITY_ID_EXTRA";
    public static final String NEW_GROUP_CONVERSATION_TYPE_EXTRA = "NEW_GROUP_CONVERSATION_TYPE_EXTRA";
    public static final String SHARE_TEXT_EXTRA = "SHARE_TEXT_EXTRA";
    public static final String SHARE_PARCEL_EXTRA = "SHARE_PARCEL_EXTRA";


    private final String className = ContactsSelectorActivity.class.getName();

    //Header
    protected SecureTextView titleText;
    //Bottom app bar
    private FrameLayout okButton;
    private SecureTextView okButtonText;
    // Search UI
    private SecureEditText searchField;
    private RecyclerView contactList;
    private RecyclerView selectedList;
    //Subject UI
    private LinearLayout subjectContainer;
    private SecureEditText subjectField;
    private ImageView subjectIcon;
    private SecureTextView subjectLengthText;

    // Group name UI
    private LinearLayout groupNameContainer;
    private SecureEditText groupNameField;
    private SecureTextView groupNameLengthText;

    private View shareDescriptionContainer;

    // Список выбранных участников
    private SelectedContactAdapter selectedAdapter;
    // Список контактов для выбора участников
    private ContactSelectAdapter contactAdapter;

    /**
     * Created in onCreate and used by nearly every update method, so none of them may run before
     * onCreate has assigned it.
     */
    private ContactsSelectorContract.Presenter presenter;

    private View loadingProgress;

    private View checkAllButton;
    private CheckBox checkAllBox;

    private long getEntityId() {
        return getIntent().getLongExtra(ENTITY_ID_EXTRA, -1);
    }

    private int getNewGroupConversationType() {
        return getIntent().getIntExtra(NEW_GROUP_CONVERSATION_TYPE_EXTRA, -1);
    }

    /**
     * Причина открытия текущего активити.
     *
     * @return Текущая причина открытия, одно из значений {@link ScreenPurpose}
     */
    @ScreenPurpose
    private int getScreenPurpose() {
        return getIntent().getIntExtra(SCREEN_PURPOSE_EXTRA, -1);
    }

    @Nullable
    private String getShareText() {
        return getIntent().getStringExtra(SHARE_TEXT_EXTRA);
    }

    @Nullable
    private CTShareDialogActivity.ShareParcel getShareParcel() {
        // The cast succeeds on null, so a missing extra gives null. Any other Serializable stored
        // under this key would throw ClassCastException here.
        return (CTShareDialogActivity.ShareParcel) getIntent().getSerializableExtra(ContactsSelectorActivity.SHARE_PARCEL_EXTRA);
    }

    private void setupSelectedList() {
        // Список выбранных участников отображается горизонтально
        LinearLayoutManager selectManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        selectedList.setLayoutManager(selectManager);
        // Runs when the selected strip reports a contact. The contact is unticked in the main list
        // and removed from the strip first, so the button and select-all box are recomputed from a
        // strip that already matches the list.
        selectedAdapter = new SelectedContactAdapter(this, contact -> {
            contactAdapter.deselectContact(contact);
            selectedAdapter.removeItem(contact);
            updateOkButton();
            updateCheckAll();
        });
        selectedList.setAdapter(selectedAdapter);
    }

    /**
     * Each call builds a new layout manager and a new contactAdapter over the given list.
     * selectedAdapter is not touched here, so the strip keeps its contents when the presenter
     * rebuilds the list.
     */
    private void setupContactList(@NonNull ArrayList<ContactBean> allContacts) {
        LinearLayoutManager contactsManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        contactList.setLayoutManager(contactsManager);
        contactAdapter = new ContactSelectAdapter(this, allContacts, new ContactSelectAdapter.ContactSelectionListener() {
            @Override
            public void onSelected(ContactBean contact) {
                // This count is read before the contact is added. updateOkButton below rewrites
                // the same text with the count after the change.
                okButtonText.setText(getString(R.string.textOkWithNumber, selectedAdapter.getItemCount()));

                // При одиночном выборе ранее выбранный контакт заменяется новым
                if (presenter.isSingleSelection() && selectedAdapter.getItemCount() > 0) {
                    // Reads index 0 because in single-selection mode the strip holds at most one
                    // contact. That contact is unticked and removed before the new one is added,
                    // so the list and the strip each end with one.
                    ContactBean theOnlyContact = selectedAdapter.getItems().get(0);
                    contactAdapter.deselectContact(theOnlyContact);
                    selectedAdapter.removeItem(theOnlyContact);
                }
                selectedAdapter.addItem(contact);
                updateOkButton();
                updateCheckAll();
            }

            @Override
            public void onDeselected(ContactBean contact) {
                okButtonText.setText(getString(R.string.textOkWithNumber, selectedAdapter.getItemCount()));
                selectedAdapter.removeItem(contact);
                updateOkButton();
                updateCheckAll();
            }
        });
        contactList.setAdapter(contactAdapter);
    }

    /**
     * Hides the soft keyboard at start and writes zero into both length counters. The three text
     * watchers are attached only after both adapters exist, because the search watcher feeds
     * contactAdapter.
     */
    private void setupInitialState() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        updateSubjectLength(0);
        updateGroupNameLength(0);

        setupSelectedList();
        // на момент запуска активити список контактов пуст
        setupContactList(new ArrayList<>());

        searchField.addTextChangedListener(searchWatcher);
        subjectField.addTextChangedListener(subjectWatcher);
        groupNameField.addTextChangedListener(groupNameWatcher);
    }

    private void setupListeners() {
        okButton.setOnClickListener(this);
        searchField.setOnEditorActionListener((v, actionId, event) -> {
            // Returns true for IME_ACTION_DONE to consume the action after hiding the keyboard.
            // Any other action returns false and keeps its default handling.
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                CommonUtils.hideKeyboard(v.getContext());
                return true;
            }
            return false;
        });
        // Both buttons share onClick, which tells them apart by view id.
        checkAllButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contacts);
        bindViews();

        // The presenter must exist before configureForPurpose and updateTitle, because both read
        // the purpose and conversation type from it. bindViews runs earlier so the view fields are
        // set before any presenter call can reach them.
        presenter = new ContactsSelectorPresenter(this, getScreenPurpose(), getEntityId()
                , getNewGroupConversationType(), getShareText(), getShareParcel());
        presenter.start();

        setupInitialState();

        setupListeners();

        // Layout and title follow the presenter's purpose, which is the same value updateOkButton
        // and updateCheckAll read later.
        configureForPurpose(presenter.getScreenPurpose());
        // The title starts with zero contacts selected, which for NEW_MESSAGE gives the
        // single-chat title.
        updateTitle(0);
        // Loading is requested last, after both adapters and all listeners are in place.
        presenter.loadContacts();
    }

    /**
     * Each case sets only the views that purpose needs. NEW_MESSAGE leaves the subject container
     * as the layout has it, and updateOkButton later shows or hides it by selected count.
     */
    protected void configureForPurpose(int purpose) {
        switch (purpose) {
            case NEW_MESSAGE:
                groupNameContainer.setVisibility(GONE);
                searchField.setHint(R.string.search);
                break;
            case NEW_GROUP:
                groupNameContainer.setVisibility(VISIBLE);
                subjectContainer.setVisibility(GONE);
                searchField.setHint(R.string.textAddGroupMembers);
                break;
            case NEW_DISPATCH:
                groupNameContainer.setVisibility(GONE);
                subjectContainer.setVisibility(VISIBLE);
                subjectIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.msg_broadcast));
                searchField.setHint(R.string.search);
                break;
            case ADD_CONTACTS_TO_GROUP:
            case ADD_CONTACTS_TO_DISPATCH:
            case ADD_CONTACTS_TO_DISPATCH_TO_GROUP:
            case REMOVE_PARTICIPANTS_FROM_GROUP:
                groupNameContainer.setVisibility(GONE);
                subjectContainer.setVisibility(GONE);
                searchField.setHint(R.string.textChooseContactsToAddToGroup);
                break;
            case NEW_GROUP_CONVERSATION:
                groupNameContainer.setVisibility(GONE);
                subjectContainer.setVisibility(VISIBLE);
                // Shows the broadcast icon only for the Dispatch conversation type. Other types
                // keep the layout's icon.
                if (presenter.getConversationType() == ConversationType.Dispatch.ordinal()) {
                    subjectIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.msg_broadcast));
                }
                searchField.setHint(R.string.search);
                break;
            case ADD_ADMINS_TO_GROUP:
                groupNameContainer.setVisibility(GONE);
                subjectContainer.setVisibility(GONE);
                searchField.setHint(R.string.search);
                break;
            case SHARE_MESSAGE:
                groupNameContainer.setVisibility(GONE);
                subjectContainer.setVisibility(GONE);
                // INVISIBLE hides the select-all button but keeps its space in the layout, unlike
                // GONE.
                checkAllButton.setVisibility(INVISIBLE);
                searchField.setHint(R.string.search);
                break;
            case SHARE_MESSAGE_TO_CONTACT:
                groupNameContainer.setVisibility(GONE);
                subjectContainer.setVisibility(VISIBLE);
                if (presenter.getConversationType() == ConversationType.Dispatch.ordinal()) {
                    subjectIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.msg_broadcast));
                }
                searchField.setHint(R.string.search);
                shareDescriptionContainer.setVisibility(VISIBLE);
                // Fills the description view from the share parcel. This case then runs into
                // default, which only breaks.
                CTShareToContactActivity.bindDescription(this, shareDescriptionContainer, presenter.getShareParcel(), false);
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the watchers and closes any open progress dialog before super.onDestroy, so no
        // dialog window outlives the activity. presenter.stop pairs with presenter.start in
        // onCreate.
        searchField.removeTextChangedListener(searchWatcher);
        subjectField.removeTextChangedListener(subjectWatcher);
        groupNameField.removeTextChangedListener(groupNameWatcher);
        dismissProgress();
        presenter.stop();
        super.onDestroy();
    }

    //Update UI functions (set content, hiding/showing elements)
    //Настройка UI в зависимости от цели
    private void updateTitle(int amount) {
        // amount is the selected count and matters only for NEW_MESSAGE: 0 or 1 gives newMessage,
        // and 2 or more gives newGroupMessage (amount 3 gives newGroupMessage). Unknown purposes
        // fall back to newMessage.
        @ScreenPurpose
        int screenPurpose = presenter.getScreenPurpose();
        int conversationType = presenter.getConversationType();
        int stringId;
        switch (screenPurpose) {
            case NEW_MESSAGE:
                stringId = (amount == 0 || amount == 1) ? R.string.newMessage : R.string.newGroupMessage;
                break;
            case NEW_GROUP:
                stringId = R.string.textNewGroup;
                break;
            case NEW_DISPATCH:
                stringId = R.string.newDispatchMessage;
                break;
            case ADD_CONTACTS_TO_GROUP:
            case ADD_CONTACTS_TO_DISPATCH:
            case ADD_CONTACTS_TO_DISPATCH_TO_GROUP:
                stringId = R.string.textAddContactsToGroup;
                break;
            case REMOVE_PARTICIPANTS_FROM_GROUP:
                stringId = R.string.textRemoveContactsFromGroup;
                break;
            case NEW_GROUP_CONVERSATION:
                // Compares the conversation type int with ConversationType.Dispatch.ordinal(), so
                // the presenter's value must follow the enum's declaration order.
                stringId = conversationType == ConversationType.Dispatch.ordinal()
                        ? R.string.newDispatchMessage : R.string.newGroupMessage;
                break;
            case ADD_ADMINS_TO_GROUP:
                stringId = R.string.addAdmins;
                break;
            case SHARE_MESSAGE_TO_CONTACT:
                stringId = conversationType == ConversationType.Dispatch.ordinal()
                        ? R.string.shareToDispatch : R.string.shareToGroup;
                break;
            case SHARE_MESSAGE:
                stringId = R.string.shareOptionHeader;
                break;
            default:
                stringId = R.string.newMessage;
        }
        titleText.setText(stringId);
    }

    /**
     * Recomputes the OK label and clickability from the strip's count and the trimmed field text.
     * It runs after every selection change and every edit of the subject or group name.
     */
    private void updateOkButton() {
        int amount = selectedAdapter.getItemCount();
        okButtonText.setText(getString(R.string.textOkWithNumber, amount));
        @ScreenPurpose int screenPurpose = presenter.getScreenPurpose();
        boolean clickable;
        switch (screenPurpose) {
            case NEW_MESSAGE:
                if (amount > 0) {
                    // One recipient hides the subject and two or more show it. At zero, neither
                    // the subject visibility nor the title is changed.
                    if (amount == 1) {
                        subjectContainer.setVisibility(GONE);
                    } else {
                        subjectContainer.setVisibility(VISIBLE);
                    }
                    updateTitle(amount);
                }
                // переход к проверке SHARE_MESSAGE: один контакт, либо несколько с темой
            case SHARE_MESSAGE:
                // && binds tighter than ||, so one contact is always enough and two or more need a
                // non-blank subject. For example, 3 contacts with subject "  " trims to length 0
                // and gives false, and 0 contacts gives false.
                clickable = amount == 1 || amount > 1 && subjectField.getText().toString().trim().length() > 0;
                break;
            case NEW_GROUP:
                // A new group needs two or more members and a non-blank name. One member with a
                // name stays disabled.
                clickable = amount > 1 && groupNameField.getText().toString().trim().length() > 0;
                break;
            case SHARE_MESSAGE_TO_CONTACT:
            case NEW_DISPATCH:
            case NEW_GROUP_CONVERSATION:
                // These purposes need at least two contacts plus a non-blank subject, so a single
                // contact never enables the button.
                boolean isTwoPlusAmount = amount > 1;
                clickable = isTwoPlusAmount && subjectField.getText().toString().trim().length() > 0;
                break;
            case ADD_CONTACTS_TO_DISPATCH:
            case ADD_CONTACTS_TO_DISPATCH_TO_GROUP:
            case ADD_CONTACTS_TO_GROUP:
            case REMOVE_PARTICIPANTS_FROM_GROUP:
                // Editing purposes need at least one selected contact and check no text field.
                clickable = amount > 0;
                break;
            case ADD_ADMINS_TO_GROUP:
                // Admin editing can be confirmed even with nothing selected.
                clickable = true;
                break;
            default:
                clickable = false;
                break;
        }
        setOkButtonEnabled(clickable);
    }

    /**
     * Only clickability and text colour change: full white when enabled, half-transparent white
     * when not.
     */
    private void setOkButtonEnabled(boolean isEnabled) {
        okButton.setClickable(isEnabled);
        int textColorId;
        if (isEnabled) {
            textColorId = R.color.white;
        } else {
            textColorId = R.color.white_transp_50;
        }
        int textColor = ResourcesCompat.getColor(getResources(), textColorId, null);
        okButtonText.setTextColor(textColor);
    }

    /**
     * Must run right after setContentView, because every view field stays null until it is
     * assigned here.
     */
    private void bindViews() {
        groupNameContainer = findViewById(R.id.containerGroupName);
        groupNameField = findViewById(R.id.groupName);
        okButton = findViewById(R.id.buttonOk);
        okButtonText = findViewById(R.id.textInButtonOk);
        titleText = findViewById(com.solmetro.gd.R.id.title);

        searchField = findViewById(R.id.searchField);

        contactList = findViewById(R.id.contactList);
        selectedList = findViewById(R.id.checkedContactList);

        subjectContainer = findViewById(R.id.containerSubjectField);
        subjectField = findViewById(R.id.subjectField);
        subjectLengthText = findViewById(R.id.subjectLength);
        groupNameLengthText = findViewById(R.id.groupNameLength);
        subjectIcon = findViewById(R.id.subjectFieldIcon);

        shareDescriptionContainer = findViewById(R.id.shareDescriptionContainer);

        loadingProgress = findViewById(R.id.loadingProgress);

        checkAllButton = findViewById(R.id.buttonCheckAll);
        checkAllBox = findViewById(R.id.checkBoxAll);
    }

    private void updateSubjectLength(int amount){
        // Both counters use the same subjectLength format with a character count.
        subjectLengthText.setText(getString(R.string.subjectLength, amount));
    }

    private void updateGroupNameLength(int amount) {
        groupNameLengthText.setText(getString(R.string.subjectLength, amount));
    }

    @Override
    @NonNull
    public ArrayList<ContactBean> getSelectedContacts() {
        return selectedAdapter.getItems();
    }

    @Override
    @NonNull
    public ArrayList<ContactBean> getAllContacts() {
        return contactAdapter.getAllContacts();
    }

    @Override
    public void setupContactListFromSelection(@NonNull ArrayList<ContactBean> contacts) {
        setupContactList(contacts);
    }

    @Override
    public void updateSelectedContacts(@NonNull ArrayList<ContactBean> contacts) {
        // Lets the presenter replace the whole selection, then brings the button and select-all
        // box in line with it.
        selectedAdapter.setItems(contacts);
        updateOkButton();
        updateCheckAll();
    }

    @Override
    public void setSelectAllState(boolean active) {
    }

    @Override
    @NonNull
    public String getMessageText() {
        // Trimmed, so the presenter applies the same blank rule as updateOkButton. The on-screen
        // counter shows the untrimmed length.
        return subjectField.getText().toString().trim();
    }

    @Override
    @NonNull
    public String getGroupName() {
        return groupNameField.getText().toString().trim();
    }

    @Override
    public void onClick(View view) {
        @IdRes
        int viewId = view.getId();
        switch (viewId) {
            case R.id.buttonOk:
                presenter.onConfirm();
                break;
            case R.id.buttonCheckAll:
                // The box is flipped from its current state, and selectAll with that state returns
                // the list that becomes the strip's contents. updateCheckAll is not called here
                // because the box was just set directly.
                boolean checked = !checkAllBox.isChecked();
                checkAllBox.setChecked(checked);
                ArrayList<ContactBean> copy = contactAdapter.selectAll(checked);
                selectedAdapter.setItems(copy);
                updateOkButton();
                break;
        }
    }

    @Override
    public void openConversationScreen(long entityId, boolean isGroup) {
        startActivity(ScreenIntents.conversationIntent(this, entityId, isGroup, 0));
    }

    @Override
    public void finishScreen() {
        finishWithAnimation(0, R.anim.screen_vertical_disappear);
    }

    @Override
    public void showNoNetworkToast() {
        Toast.makeText(this, R.string.noNetworkConnection, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError(@Nullable String errorMsg) {
        // A null message falls back to the generic server-error text, so the toast always has
        // something to show.
        if (errorMsg == null) {
            errorMsg = getString(R.string.unknownServerErrorErrMsg);
        }
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showGroupExistsToast(String entityName) {
        Toast.makeText(this, getString(R.string.groupWithNameIsAlreadyExists, entityName), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showChatCreatedToast() {
        Toast.makeText(this, R.string.chatCreatedSuccessfully, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showGroupCreatedToast() {
        Toast.makeText(this, R.string.groupCreatedSuccessfully, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showGroupNotCreatedToast() {
        Toast.makeText(this, R.string.groupWasntCreated, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showAddGroupFailedToast() {
        Toast.makeText(this, R.string.addGroupToServerFailed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void openGroupsTab(long entityId) {
        // Builds the main-screen intent on the groups tab with the application context and the
        // given entity id.
        Intent intent = ScreenIntents.mainScreenIntent(getApplicationContext(), MainScreenTabHolderActivity.TabPosition.CT_GROUPS, entityId);
        startActivity(intent);
    }

    @Override
    public void showConversation(long entityId, @NonNull String entityName) {
        Intent intent = ScreenIntents.conversationWithSharedTextIntent(this, entityId, true, false, 0, entityName);
        startActivity(intent);
    }

    @Override
    public void showContactsNotSelectedToast() {
        Toast.makeText(this, getString(R.string.contactsNotSelectedToastText), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showContactNotAddedToast() {
        Toast.makeText(this, R.string.contactWasntAdded, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showSubjectEmptyToast() {
        Toast.makeText(this, R.string.chatSubjectEmptyToastText, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showGroupNameEmptyToast() {
        Toast.makeText(this, R.string.chatGroupNameEmptyToastText, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isValid() {
        // Returns false once the activity is finishing, so callers can skip UI work on a screen
        // that is closing.
        return !isFinishing();
    }

    /**
     * Holds at most one dialog. showProgress replaces it and dismissProgress closes it if it is
     * showing.
     */
    ProgressDialog progressDialog;

    @Override
    public void showProgress(int screenPurpose) {
        // Closes any earlier dialog first, and creates none while finishing, so no new window is
        // attached to an activity that is going away.
        dismissProgress();
        if (isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the back key cannot close it. Only dismissProgress closes it, and
        // onDestroy calls that too.
        progressDialog.setCancelable(false);

        switch (screenPurpose) {
            case NEW_MESSAGE:
            case NEW_DISPATCH:
            case NEW_GROUP_CONVERSATION:
            case SHARE_MESSAGE_TO_CONTACT:
            case SHARE_MESSAGE:
                progressDialog.setMessage(getString(R.string.createNewChatProgress));
                break;
            case NEW_GROUP:
                progressDialog.setMessage(getString(R.string.createNewGroupProgress));
                break;
            case ADD_CONTACTS_TO_DISPATCH_TO_GROUP:
            case ADD_CONTACTS_TO_DISPATCH:
            case ADD_CONTACTS_TO_GROUP:
                progressDialog.setMessage(getString(R.string.addParticipantsProgress));
                break;
            case ADD_ADMINS_TO_GROUP:
                progressDialog.setMessage(getString(R.string.updatingAdminsProgress));
                break;
            case REMOVE_PARTICIPANTS_FROM_GROUP:
                progressDialog.setMessage(getString(R.string.removingParticipantsProgress));
                break;
            // An unknown purpose still shows the dialog, but with no message.
            default:
                break;
        }
        progressDialog.show();
    }

    @Override
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showRemoveLastContactDialog() {
        // Asks for confirmation in a dialog fragment. The answer comes back to
        // onRemoveMultiConfirmed with GROUP_LAST_CONTACT.
        RemoveMultiAlertDialogFragment fragment = RemoveMultiAlertDialogFragment
                .newInstance(BaseRemoveAlertDialog.RemoveType.GROUP_LAST_CONTACT);
        CommonUtils.showDialogSafely(this, RemoveAlertDialogFragment.TAG
                , fragment
        );
    }

    @Override
    public void onRemoveMultiConfirmed(BaseRemoveAlertDialog.RemoveType type
            , @Nullable long[] customData) {
        // Maps the dialog's remove type back to a presenter call. customData carries the ids built
        // by showRemoveContactsDialog for GROUP_CONTACT, and any other type does nothing.
        switch (type) {
            case GROUP_LAST_CONTACT:
                presenter.removeLastContact();
                break;
            case GROUP_CONTACT:
                presenter.removeContacts(customData);
                break;
        }
    }

    @Override
    public void onDialogResult(@Nullable String jsonData) {
    }

    @Override
    public void hideLoading() {
        loadingProgress.setVisibility(GONE);
    }

    @Override
    public void showConversationDeletedToast() {
        Toast.makeText(this, R.string.conversationDeletedNeedReopen, Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getAllCount() {
        return contactAdapter.getAllCount();
    }

    @Override
    public void showRemoveContactsDialog(@NonNull ArrayList<Long> removed) {
        RemoveMultiAlertDialogFragment fragment = RemoveMultiAlertDialogFragment
                .newInstanceForIds(BaseRemoveAlertDialog.RemoveType.GROUP_CONTACT, removed);
        CommonUtils.showDialogSafely(this, RemoveAlertDialogFragment.TAG, fragment);
    }

    @Override
    public void showToast(int stringId) {
        Toast.makeText(this, stringId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Обновляет счётчик длины темы сообщения и состояние кнопки подтверждения
     */
    TextWatcher subjectWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Counts raw characters including spaces, while the button rule trims them first.
            updateSubjectLength(s.toString().length());
            updateOkButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    /**
     * Mirrors subjectWatcher for the group-name field. It updates that field's counter and
     * rechecks the button, since NEW_GROUP needs a non-blank name.
     */
    TextWatcher groupNameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateGroupNameLength(s.toString().length());
            updateOkButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void updateCheckAll() {
        int purpose = presenter.getScreenPurpose();
        // For group conversations the box means "every contact currently visible after filtering
        // is selected", so the check uses the visible copy rather than the total.
        if (purpose == NEW_GROUP_CONVERSATION) {
            //1. Список видимых контактов
            ArrayList<ContactBean> allContacts = contactAdapter.getVisibleCopy();
            //2. Список выбранных контактов
            ArrayList<ContactBean> selectedContacts = selectedAdapter.getItems();
            //3. Если выбранные контакты включают всех в текущем списке, значит "проверены" все"
            for(ContactBean contact : selectedContacts){
                // Matches by getRowId and removes one visible entry per selected contact. The
                // break right after the removal stops the for-each loop from continuing over the
                // list it just changed.
                for (ContactBean toCheck : allContacts) {
                    if(contact.getRowId() == toCheck.getRowId()) {
                        allContacts.remove(toCheck);
                        break;
                    }
                }
            }
            // An empty remainder means every visible contact is selected. For example, 3 visible
            // with 2 of them selected leaves 1, so the box is unchecked; an empty visible list,
            // such as after a filter that matches nothing, gives checked.
            boolean allChecked = allContacts.size() == 0;
            checkAllBox.setChecked(allChecked);
        } else {
            // Other purposes compare counts only, ignoring the search filter: 5 selected out of 5
            // total checks the box.
            checkAllBox.setChecked(selectedAdapter.getItemCount() == contactAdapter.getAllCount());
        }

    }

    /**
     * Фильтрует список контактов по тексту поиска
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The null check skips text events that arrive before any adapter exists. Otherwise
            // each edit refilters the list and rechecks the box.
            if (contactAdapter != null) {
                contactAdapter.applyFilter(s.toString());
                updateCheckAll();
            }
        }
    };

    @Override
    public void onMbnChanged(@Nullable MobileNumber mbn) {
    }

    @Override
    public void onSelect(@NonNull MobileNumber mbnInfo) {
        // Passes the chosen number to the presenter, just as onUnassign forwards to unassignMbn.
        presenter.onMbnSelected(mbnInfo);
    }

    @Override
    public boolean isScreenActive() {
        return super.isScreenActive();
    }

    @Override
    public void onRemoveCancelled(BaseRemoveAlertDialog.RemoveType type) {
    }

    @Override
    public void onResponse(String responseKey, Object object, Object tag) throws Exception {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onUnassign() {
        presenter.unassignMbn();
    }

    @Override
    public BaseAnimatedActivity getActivity() {
        return this;
    }
}
