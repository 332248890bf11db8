/*
 * Shows recent calls in a three-page pager (all, missed, active) with a search box and a
 * multi-select delete mode, and passes user actions on to the page fragments. Fragments register
 * as ActionListeners; performAction picks one listener by the current page index, while
 * dispatchAction sends to all of them, so listener order has to match page order. onDeleteCall
 * enters edit mode, and back, a cancelled removal or a confirmed removal leave it; every switch
 * locks or unlocks tabs and swiping and tells the current page's fragment. onCreate binds views
 * before it wires clicks, and it defers the first tab choice until the pager has been laid out.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.call;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.cache.store.MemberStore;
import app.calls.sip.CallSession;
import app.common.util.AppPreferences;
import app.contacts.adapter.CallPagerAdapter;
import app.contacts.model2.ContactBean;
import app.data.manager.CallRepository;
import app.data.manager.ResultCallback;
import app.data.manager.SyncTimestampStore;
import app.events.ActionController;
import app.events.ActionListener;
import app.events.EventBus;
import app.events.ListAction;
import app.log.Logger;
import app.messages.response.MessageDataFacade;
import app.messaging.tasks.SyncManager;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.component.ViewPagerWithSwipeStates;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureEditText;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.BaseRemoveAlertDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTAddStandardContactDialogForCalls;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.CTRecentCallLongPressDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.RemoveAlertDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.RecentCallsFragment;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.BadgeManager;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

public class CTRecentCallActivity extends BaseAnimatedActivity implements ActionController, RemoveAlertDialogFragment.RemoveAlertListener, CTRecentCallLongPressDialog.CallDeleteListener {

    public static final int DELAY_MS = 2000;
    public static final int RESULT_CODE_CHANGED = 1;
    public static final String RESULT_EXTRA_KEY = "recent_call_result_extra";
    /**
     * Intent extra with a member id; onCreate treats 0 or a missing extra as no switch.
     */
    public final static String MEMBER_ID_TO_SWITCH_EXTRA = "MEMBER_ID_TO_SWITCH";
    private ViewPagerWithSwipeStates viewPager;
    private CallPagerAdapter pagerAdapter;
    private SecureEditText searchEditText;
    /**
     * The views are added in the order all, missed, active; highlightTab treats a list index as a
     * pager position, so this order must match the pages.
     */
    private ArrayList<View> tabViews;
    /**
     * True while the multi-select delete controls are shown; back then leaves edit mode instead of
     * closing, and setCheckAllChecked only acts while it is set.
     */
    private boolean editMode = false;
    private View editModeButtonsContainer;
    private View normalModeButtonsContainer;
    private View checkAllButton;
    private CheckBox checkAllBox;
    private long memberIdToSwitch;
    /**
     * Created lazily by addActionListener and null until the first registration, which every
     * reader except currentTabFragment checks for; a listener's position is used as its page
     * index.
     */
    private ArrayList<ActionListener> listeners;

    // Opens the active tab if there are live calls, else the missed tab if there are missed calls, else all calls.
    private void selectInitialTab() {
        if (!CallSession.listLiveNamedCalls().isEmpty()) {
            viewPager.setCurrentItem(RecentCallsFragment.CallsTab.ACTIVE.ordinal(), false);
            highlightTab(RecentCallsFragment.CallsTab.ACTIVE.ordinal());
            return;
        }

        // The voicemail count arrives in a callback, so the missed or all tab may be chosen after
        // the screen is already visible; a null count is handled like zero.
        long cachedTimestamp = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());
        CallRepository.getInstance().fetchVoicemailCount(cachedTimestamp, new ResultCallback<Integer>() {
            @Override
            public void onResult(@Nullable Integer count) {
                if (count != null && count > 0) {
                    viewPager.setCurrentItem(RecentCallsFragment.CallsTab.MISSED.ordinal(), false);
                    highlightTab(RecentCallsFragment.CallsTab.MISSED.ordinal());
                } else {
                    viewPager.setCurrentItem(RecentCallsFragment.CallsTab.ALL.ordinal(), false);
                    highlightTab(RecentCallsFragment.CallsTab.ALL.ordinal());
                }
            }
        });
    }

    /**
     * Tells only the current page's fragment; the bundle always has EDIT_MODE_VALUE and has
     * ITEM_ID_TO_DELETE only when an id is given, e.g. onDeleteCall(42) sends true plus 42, while
     * back sends just false.
     */
    private void setEditMode(boolean isEditMode, @Nullable Long itemId) {
        editMode = isEditMode;
        // Tabs and swiping are locked while editing so the user stays on the page that received
        // the EDIT_MODE action.
        setTabsClickable(!editMode);
        updateEditButtons(editMode);
        viewPager.setSwipeEnabled(!editMode);
        Bundle bundle = new Bundle();
        if (itemId != null) {
            bundle.putLong("ITEM_ID_TO_DELETE", itemId);
        }
        bundle.putBoolean("EDIT_MODE_VALUE", isEditMode);
        performAction(viewPager.getCurrentItem(), ListAction.EDIT_MODE, bundle);
    }

    private void setTabsClickable(boolean clickable) {
        for (View tabView : tabViews) {
            tabView.setClickable(clickable);
        }
    }

    /**
     * Only page selection matters: it keeps the tab highlight in step with both swipes and the
     * setCurrentItem calls made by tab clicks.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int position) {
            highlightTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Must run after bindViews, because checkAllButton and tabViews are read here; every click
     * goes to onClick.
     */
    private void registerClickListeners() {
        findViewById(R.id.homeBtn).setOnClickListener(this);
        findViewById(R.id.closeBtn).setOnClickListener(this);
        findViewById(R.id.deleteButton).setOnClickListener(this);
        checkAllButton.setOnClickListener(this);
        for (View tabView : tabViews) {
            tabView.setOnClickListener(this);
        }
    }

    /**
     * Marks exactly one tab as selected; a position outside the list, e.g. 3 with three tabs,
     * clears them all.
     */
    private void highlightTab(int position) {
        for (int i = 0; i < tabViews.size(); i++) {
            if (i == position) {
                tabViews.get(i).setSelected(true);
            } else {
                tabViews.get(i).setSelected(false);
            }
        }
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every registered fragment gets the query, not only the visible one, so all tabs
            // filter by the same text.
            dispatchAction(ListAction.SEARCH_QUERY_CHANGED, s.toString());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_call);
        // When ensureLaunched fails, views stay unbound and no adapter, listeners or sync are set up.
        if (!ensureLaunched()) return;

        bindViews();
        pagerAdapter = new CallPagerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps every tab fragment alive at once, so broadcasts
        // reach all of them and switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(pageChangeListener);
        registerClickListeners();

        memberIdToSwitch = getIntent().getLongExtra(MEMBER_ID_TO_SWITCH_EXTRA, 0);
        // A nonzero id becomes the current member, is recorded with the own login email and domain
        // through putTriple, and is announced with EVENT_MEMBER_ID_SWITCHED.
        if (0 != memberIdToSwitch) {
            AppPreferences.setMemberId(memberIdToSwitch, CTRecentCallActivity.this);
            MessageDataFacade.getInstance().putTriple(AppUtils.getOwnLoginEmail(), AppUtils.getSignedInDomainUrl(this), MemberStore.getInstance().getGlobalIdById(memberIdToSwitch));
            EventBus.getInstance().dispatchEvent("EVENT_MEMBER_ID_SWITCHED", CommonUtils.buildRecordById(memberIdToSwitch));
        }

        searchEditText.addTextChangedListener(searchWatcher);

        // Posting waits until the pager is attached and laid out, so setCurrentItem acts on a
        // pager that already has its adapter pages.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                selectInitialTab();
            }
        });

        // Asks the sync manager to refresh call logs, with the cached timestamp as its reference
        // point.
        SyncManager.getInstance().syncModuleIfStale(AppPreferences.getCachedTimestamp(this), SyncTimestampStore.SyncCategory.CallLogs);
    }

    @Override
    protected void onStop() {
        super.onStop();
        long cachedTimestamp = AppPreferences.getCachedTimestamp(this);
        // The counts come back asynchronously; only a positive first element refreshes the badge
        // and sends the missed-count event, so null or 0 does nothing.
        CallRepository.getInstance().fetchCallCounts(cachedTimestamp, count -> {
            if (count != null && count[0] > 0) {
                BadgeManager.refreshBadgeCount();
                EventBus.getInstance().dispatchEvent("EVENT_MISSED_CALLS_COUNT_UPDATED", null);
            }
        });
    }

    private void bindViews() {
        viewPager = (ViewPagerWithSwipeStates) findViewById(R.id.callsViewPager);
        searchEditText = (SecureEditText) findViewById(R.id.searchEditText);
        tabViews = new ArrayList<View>();
        tabViews.add(findViewById(R.id.allCalls));
        tabViews.add(findViewById(R.id.missedCalls));
        tabViews.add(findViewById(R.id.activeCalls));
        normalModeButtonsContainer = findViewById(R.id.normalModeButtonsContainer);
        editModeButtonsContainer = findViewById(R.id.editModeButtonsContainer);
        checkAllButton = findViewById(R.id.buttonCheckAll);
        checkAllBox = (CheckBox) findViewById(R.id.checkBoxAll);
    }

    private void updateEditButtons(boolean editModeVisible) {
        if (editModeVisible) {
            editModeButtonsContainer.setVisibility(View.VISIBLE);
            normalModeButtonsContainer.setVisibility(View.GONE);
            // Clearing the box means each edit session starts with check-all unset.
            checkAllBox.setChecked(false);
        } else {
            editModeButtonsContainer.setVisibility(View.GONE);
            normalModeButtonsContainer.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    private RecentCallsFragment currentTabFragment() {

        int layoutNumber = viewPager.getCurrentItem();
        // The listener at the current page index is returned only if it is an attached
        // RecentCallsFragment, otherwise null; there is no null or size check, so the list must
        // already hold an entry for this page.
        ActionListener actionListener = listeners.get(layoutNumber);
        if (actionListener instanceof RecentCallsFragment) {
            RecentCallsFragment recentCallsFragment = (RecentCallsFragment) actionListener;
            if (recentCallsFragment.isAdded()) {
                return recentCallsFragment;
            }
        }
        return null;
    }

    @Override
    public void onRemoveCancelled(BaseRemoveAlertDialog.RemoveType removeType) {
        Logger.debug("GEN-12339", "Activity:setEditMode(FALSE)->onDialogNegativeClick()");
        // Cancelling the removal dialog leaves edit mode without passing an item id.
        setEditMode(false, null);
    }

    @Override
    public void onDeleteCall(long callId) {
        Logger.debug("GEN-12339", "Activity:setEditMode(TRUE)->onDialogDeleteCallClicked()");
        // A delete choice from the long-press dialog enters edit mode and hands the pressed call's
        // id to the current fragment as ITEM_ID_TO_DELETE.
        setEditMode(true, callId);
    }

    public void setCheckAllChecked(boolean checked) {
        // Lets a fragment mirror its selection on the box; outside edit mode the hidden box keeps
        // the state it was reset to.
        if (editMode) {
            checkAllBox.setChecked(checked);
        }
    }

    @Override
    public void addActionListener(ActionListener actionListener) {
        if (listeners == null) {
            listeners = new ArrayList<ActionListener>();
        }
        // A duplicate registration is ignored, so a fragment keeps the position, and therefore the
        // page index, it got first.
        if (!listeners.contains(actionListener)) {
            listeners.add(actionListener);
        }
    }

    @Override
    public void performAction(int index, ListAction type, Object extras) {
        // With no listeners or an index at or past the list size, the action is dropped without
        // notice.
        if (listeners != null && index < listeners.size()) {
            ActionListener actionListener = listeners.get(index);
            actionListener.onAction(type, extras);
        }
    }

    @Override
    public void onResponse(String s, Object o, Object o2) throws Exception {

    }

    @Override
    public void onRemoveConfirmed(BaseRemoveAlertDialog.RemoveType removeType, @Nullable Long itemId) {
        // Indexing values() by the current page relies on CallsTab order matching page order;
        // CLEAR goes to all listeners before REFRESH, and each gets the tab the removal happened
        // on.
        RecentCallsFragment.CallsTab tabType = RecentCallsFragment.CallsTab.values()[viewPager.getCurrentItem()];
        dispatchAction(ListAction.CLEAR, tabType);
        dispatchAction(ListAction.REFRESH, tabType);

        Logger.debug("GEN-12339", "Activity:setEditMode(FALSE)->onDialogPositiveClick()");
        setEditMode(false, null);
    }

    @Override
    public void dispatchAction(ListAction type, Object extras) {
        // Unlike performAction, this sends to every registered listener in registration order.
        if (listeners != null) {
            for (ActionListener actionListener : listeners) {
                actionListener.onAction(type, extras);
            }
        }
    }

    @Override
    public void removeActionListener(ActionListener actionListener) {
        // Removing a listener that was never added, or removing before any registration, changes
        // nothing.
        if (listeners != null && listeners.contains(actionListener)) {
            listeners.remove(actionListener);
        }
    }

    @Override
    public void onBackPressed() {
        // Outside edit mode back closes the screen with the vertical exit animation; inside edit
        // mode it only leaves edit mode.
        if (!editMode) {
            finishWithAnimation(0, R.anim.screen_vertical_disappear);
        } else {
            Logger.debug("GEN-12339", "Activity:setEditMode(FALSE)->OnBackPressed()");
            setEditMode(false, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homeBtn:
                Intent intent = ScreenIntents.dashboardClearTopIntent(this);
                // The screen is finished before the dashboard intent is started, with both in the
                // same click.
                finishWithAnimation(0, R.anim.screen_vertical_disappear);
                startActivity(intent);
                break;
            case R.id.closeBtn:
                onBackPressed();
                break;
            case R.id.allCalls:
                viewPager.setCurrentItem(RecentCallsFragment.CallsTab.ALL.ordinal());
                break;
            case R.id.missedCalls:
                viewPager.setCurrentItem(RecentCallsFragment.CallsTab.MISSED.ordinal());
                break;
            case R.id.activeCalls:
                viewPager.setCurrentItem(RecentCallsFragment.CallsTab.ACTIVE.ordinal());
                break;
            case R.id.deleteButton:
                RecentCallsFragment recentCallsFragment = currentTabFragment();
                if (recentCallsFragment != null) {
                    // The dialog's flag says whether more than one item is selected: 3 gives true,
                    // 1 gives false, and 0 shows a toast instead of the dialog.
                    if (recentCallsFragment.getSelectedItemsCountToDelete() > 0) {
                        RemoveAlertDialogFragment dialog = RemoveAlertDialogFragment.newInstance(BaseRemoveAlertDialog.RemoveType.RECENT_CALLS,
                                recentCallsFragment.getSelectedItemsCountToDelete() > 1);
                        CommonUtils.showDialogSafely(this, RemoveAlertDialogFragment.FRAGMENT_TAG, dialog);
                    } else {
                        Toast.makeText(this, R.string.removeConversationsNothingSelectedToast, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Without an attached fragment the selection count is unknown, so the dialog
                    // is shown with the plural flag set.
                    RemoveAlertDialogFragment dialog = RemoveAlertDialogFragment.newInstance(BaseRemoveAlertDialog.RemoveType.RECENT_CALLS,
                            true);
                    CommonUtils.showDialogSafely(this, RemoveAlertDialogFragment.FRAGMENT_TAG, dialog);
                }
                break;
            case R.id.buttonCheckAll:
                // The current page gets the opposite of the box's old state, and then the box is
                // flipped to match, e.g. unchecked sends true and checks it.
                if (checkAllBox.isChecked()) {
                    performAction(viewPager.getCurrentItem(), ListAction.CHECK_ALL_TO_DELETE, false);
                    checkAllBox.setChecked(false);
                } else {
                    performAction(viewPager.getCurrentItem(), ListAction.CHECK_ALL_TO_DELETE, true);
                    checkAllBox.setChecked(true);
                }

                break;

        }

    }

    /**
     * Removes the item only from the visible tab's fragment; nothing happens when that fragment is
     * missing or detached.
     */
    public void deleteItem(long id) {
        RecentCallsFragment recentCallsFragment = currentTabFragment();
        if (recentCallsFragment != null) {
            recentCallsFragment.removeItem(id);
        }
    }

    @Override
    public void onCall(long callId) {
        // Loads the call record asynchronously and places a call from it; a null result, as for an
        // unknown id, does nothing.
        CallRepository.getInstance().fetchCall(callId, call -> {
            if (call != null) {
                RecentCallsFragment.placeCallFromRecord(this, call);
            }
        });
    }

    @Override
    public void onAddContact(long callId) {
        CallRepository.getInstance().fetchCall(callId, call -> {
            // The first participant gives the member and standard ids, and both stay -1 when there
            // are none; the caller name becomes the dialog's display name.
            if (call == null) return;
            String displayName = call.getCallerName();
            ArrayList<ContactBean> contacts = call.getParticipants();
            long memberId = -1;
            long standardId = -1;
            if (contacts != null && !call.getParticipants().isEmpty()) {
                ContactBean contact = call.getParticipants().get(0);
                memberId = contact.getMemberId();
                standardId = contact.getStandardId();
            }
            CTAddStandardContactDialogForCalls specialAddStandardContactDialogForCalls = new CTAddStandardContactDialogForCalls().withArguments(memberId, standardId, displayName);
            CommonUtils.showDialogSafely(this, CTAddStandardContactDialogForCalls.TAG, specialAddStandardContactDialogForCalls);
        });
    }
}
