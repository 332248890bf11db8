/*
 * Shows the current member's groups in a two-column grid with a count, pull-to-refresh and actions
 * that open group chats, profiles or a delete dialog. The member id used throughout is the value
 * returned by AppPreferences.getCachedTimestamp. Groups load once on a worker through
 * LoadGroupsTask and are later reloaded through GroupRepository's async lookups. Event bus
 * callbacks reach handleUIEvent, which turns each event name into a numbered Message and passes it
 * straight to GroupsMessageHandler. The handler picks a Runnable by that number and posts it 50 ms
 * later on its own Looper. Most listeners live from attach to detach, while the two
 * conversation-creation events are registered only between onResume and onPause.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.AnimRes;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.tests.vcard.TaskExecutor;
import app.log.Logger;
import app.data.manager.ConversationManager;
import app.data.manager.GroupRepository;
import app.contacts.model2.ContactBean;
import app.contacts.model2.ContactGroup;
import app.contacts.model.ResultWrapper;
import app.contacts.adapter.GroupListAdapter;
import app.events.EventBus;
import app.events.UiEventListener;
import app.chat.member.event.MemberEvent;
import app.chat.request.CreateConversationRequest;
import app.chat.request.RemoveGroupRequest;
import b.a.a.a.a.f.enums.ConversationType;
import app.vcard.Pair2;
import app.common.util.AppPreferences;
import app.common.util.NetworkUtil;
import app.messaging.tasks.SyncManager;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.CTFABSubMenu;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.BaseRemoveAlertDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.RemoveAlertDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.TextFormatUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.util.ArrayList;

/**
 * The adapter calls back into the GroupActionListener methods below, and onClick for
 * View.OnClickListener has an empty body.
 */
public class GroupsListFragment extends FabProgressFragment implements GroupListAdapter.GroupActionListener,
        View.OnClickListener,  UiEventListener {

    private static final String TAG = GroupsListFragment.class.getSimpleName();

    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    /**
     * These codes are compared with msg.arg1 in GroupsMessageHandler, but handleUIEvent writes
     * plain numbers, so routing follows the value and not the constant's name:
     * EVENT_CONVERSATION_CREATED gets 5, equal to MSG_CONVERSATION_CREATED_FAILURE, and so runs
     * ChatOpenRunnable.
     */
    private static final int MSG_GROUP_ADDING_COMPLETED          = 1;
    private static final int MSG_GROUP_DELETED_FROM_SERVER       = 2;
    private static final int MSG_SEARCH_QUERY_CHANGED            = 3;
    private static final int MSG_CONVERSATION_CREATED            = 4;
    private static final int MSG_CONVERSATION_CREATED_FAILURE    = 5;
    private static final int MSG_GROUP_DETAILS_UPDATED           = 6;
    private static final int MSG_GROUP_CONTACT_DELETE            = 7;
    private static final int MSG_GROUP_CONTACT_ADDED             = 8;
    private static final int MSG_CONTACT_AVATAR_UPDATED          = 9;
    private static final int MSG_GROUP_CONTACT_LIST_RECEIVED     = 10;
    private static final int MSG_GROUP_LIST_PULL_DOWN_SYNC       = 11;
    private static final int MSG_GROUP_DELETE                    = 12;

    private RecyclerView recyclerView;
    private GroupListAdapter adapter;
    private View rootView;

    /**
     * Set false right after a full load is queued, so the next onResume skips its own reload;
     * onResume sets it true at its end, so each later resume reloads.
     */
    private boolean needsReload;
    /**
     * True while a pull-down sync started here is running, so a second pull does not start another
     * sync; only setRefreshing writes it.
     */
    private boolean refreshInProgress;
    private SecureTextView groupCountView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressDialog progressDialog;
    /**
     * Built with Handler's no-argument constructor, so it is bound to the Looper of the thread
     * that creates the fragment; every delayed Runnable and the LoadGroupsTask result run there.
     */
    private GroupsMessageHandler messageHandler = new GroupsMessageHandler();

    /**
     * Checks the network first and returns with a message before any dialog appears. A non-null
     * name is made unique against this member's existing subjects, while a null name is sent as
     * null. The progress dialog stays up until dismissProgress runs, which ChatOpenRunnable,
     * ErrorToastRunnable and onDetach do.
     */
    private void createGroup(ArrayList<ContactBean> membersCollection, @Nullable String groupName) {
        if(!NetworkUtil.isNetworkAvailable(getActivity())){
            NetworkUtil.showNoNetworkMessage(getActivity());
            return;
        }

        showProgress();

        long memberId = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());

        groupName = (groupName != null ? TextFormatUtils.makeUniqueName(groupName, ConversationManager.getInstance().getSubjects(groupName, memberId)) : groupName);

        CreateConversationRequest groupRequest = new CreateConversationRequest();

        groupRequest.setMemberId(memberId);
        groupRequest.setSubject(groupName);
        groupRequest.setConversationType(ConversationType.Group);
        groupRequest.setParticipants(membersCollection);
        TaskDispatcher.getInstance().startConversation(getActivity(), groupRequest);
    }

    /**
     * The same group id opens either a group chat or a dispatch screen, chosen by convType.
     */
    private void openGroupChat(long groupId, ConversationType convType) {
        Intent intent = ScreenIntents.newGroupSelectorIntent(getActivity(), groupId, convType);
        startActivity(intent);
    }

    private void dismissProgress() {
        // progressDialog is null until showProgress has run once.
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }

    /**
     * Appends through addGroups rather than replacing through updateGroups, then recounts; runs on
     * the handler's Looper after LoadGroupsTask.
     */
    private void showGroups(ArrayList<ContactGroup> groups) {
        adapter.addGroups(groups);
        updateGroupCount();
    }

    /**
     * Blocks on the repository, so it must stay off the main thread; LoadGroupsTask calls it from
     * TaskExecutor.
     */
    @WorkerThread
    private ArrayList<ContactGroup> loadGroups() {
        long memberId = AppPreferences.getCachedTimestamp(getActivity());
        ArrayList<ContactGroup> groups = GroupRepository.getInstance().getMemberGroups(memberId);
        // Appends an empty ContactGroup as a trailing item; updateGroupCount subtracts one from
        // the item count to leave it out.
        groups.add(new ContactGroup());
        return groups;
    }

    /**
     * The message goes into a one-entry Bundle under EXTRA_MESSAGE as the fragment's arguments.
     */
    public static final GroupsListFragment newInstance(String message) {
        GroupsListFragment f = new GroupsListFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString(EXTRA_MESSAGE, message);
        f.setArguments(bundle);
        return f;
    }

    private void openChatActivity(long chatId) {
        // Runs from a handler-posted Runnable, so the fragment may already be detached and
        // getActivity unusable.
        if (isAdded()) {
            Intent intent = ScreenIntents.conversationIntent(getActivity(), chatId, true, 0);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Only the false case touches the view: the layout starts its own spinner when the user pulls,
     * so true merely records that a sync is running. A null layout, as after a failed
     * ensureSecureLaunch, is skipped.
     */
    private void setRefreshing(boolean refreshing) {
        refreshInProgress = refreshing;

        if (!refreshing && swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void setupSwipeRefresh()
    {

        swipeRefreshLayout = rootView.findViewById(R.id.swipeToRefreshGroupsList);
        swipeRefreshLayout.setColorSchemeResources(R.color.mainBlueColor);

        // A pull during a running sync leaves the spinner on and starts nothing new; flag and
        // spinner are cleared once EVENT_GROUP_LIST_PULL_DOWN_SYNC_FINISHED reaches
        // PullDownSyncRunnable.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // do pull down to refresh
            boolean isOnline = NetworkUtil.isOnline(getActivity());
            if (isOnline) {
                if (!refreshInProgress) {
                    setRefreshing(true);
                    long memberId = AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext());
                    // do sync
                    SyncManager.getInstance().syncGroupsFull(memberId);
                }

            } else {
                NetworkUtil.showNoNetworkMessage(getActivity());
                // Offline pulls are cancelled at once: the flag is assigned false and the same
                // false stops the spinner.
                setRefreshing(refreshInProgress = false);
            }
        });
    }

    private void showProgress() {
        if (isAdded()){
            // No dialog is built for a finishing activity.
            if (getActivity() != null && getActivity().isFinishing()){
                return;
            }

            // Each call builds a new dialog and overwrites the field, so dismissProgress reaches
            // only the latest one.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getActivity().getString(R.string.createNewChatProgress));
            progressDialog.show();
        }
    }

    /**
     * The transition is set before finish here, the reverse of the order in closeActivity.
     */
    private void finishWithTransition(){
        getActivity().overridePendingTransition(R.anim.screen_vertical_appear, 0);
        getActivity().finish();
    }

    private void updateGroupCount(){
        if(isAdded()){
            // Example: three groups loaded by loadGroups plus its placeholder give 4 items, shown
            // as 3.
            groupCountView.setText(getActivity().getString(R.string.textAllGroups, adapter.getItemCount() - 1));
        }
    }

    // ***************************************** Handler ***********************************************
    public class GroupsMessageHandler extends Handler {

        /**
         * handleUIEvent calls this directly, so the branch choice runs on the event's thread and
         * each branch only posts work 50 ms later to this Looper. Wrapping a Runnable in new
         * Thread never starts a thread: Handler calls the Thread's run(), which runs the wrapped
         * Runnable on the Looper thread.
         */
        @Override
        public void handleMessage(Message msg) {

            // Value 1 comes from EVENT_GROUP_DELETE and removes the adapter's selected group.
            if (msg.arg1 == MSG_GROUP_ADDING_COMPLETED) {
                postDelayed(new Thread(new ChatCreateRunnable(msg.obj)), 50);

            } else if (msg.arg1 == MSG_CONVERSATION_CREATED) {
                // Value 4 comes from EVENT_GROUP_ADDING_COMPLETED or EVENT_CONTACT_LIST_UPDATED
                // and reloads the whole list.
                postDelayed(new Thread(new ReloadGroupsRunnable(msg.obj)), 50);

            } else if (msg.arg1 == MSG_GROUP_DELETED_FROM_SERVER) {
                // Value 2 comes from EVENT_GROUP_DELETED_FROM_SERVER.
                postDelayed(new Thread(new GroupDeletedRunnable(msg.obj)), 50);

            } else if (msg.arg1 == MSG_SEARCH_QUERY_CHANGED) {
                // filter & scroll to top
                postDelayed(new Thread(new ScrollToGroupRunnable(msg.obj)), 50);

            } else if (msg.arg1 == MSG_CONVERSATION_CREATED_FAILURE) {
                // Value 5 comes from EVENT_CONVERSATION_CREATED; handleUIEvent never sets arg2, so
                // the extra passed here is 0.
                postDelayed(new Thread(new ChatOpenRunnable(msg.obj, msg.arg2)), 50);

            } else if (msg.arg1 == MSG_GROUP_DETAILS_UPDATED) {
                // Value 6 comes from EVENT_CONVERSATION_CREATED_FAILURE, and obj becomes the toast
                // text.
                postDelayed(new Thread(new ErrorToastRunnable(msg.obj)), 50);

            } else if(msg.arg1 == MSG_GROUP_CONTACT_DELETE){
                // Values 7, 8 and 9 (details updated, contact deleted from server, contact added)
                // all trigger the same full reload with a recount.
                postDelayed(new Thread(new GroupDetailsRefresher(msg.obj)), 50);

            } else if(msg.arg1 == MSG_GROUP_CONTACT_ADDED){
                postDelayed(new Thread(new GroupDetailsRefresher(msg.obj)), 50);

            } else if(msg.arg1 == MSG_CONTACT_AVATAR_UPDATED){
                postDelayed(new Thread(new GroupDetailsRefresher(msg.obj)), 50);

            } else if(msg.arg1 == MSG_GROUP_CONTACT_LIST_RECEIVED){
                // Value 10 comes from EVENT_CONTACT_AVATAR_UPDATED.
                postDelayed(new Thread(new ContactListUpdater(msg.obj)), 50);

            } else if(msg.arg1 == MSG_GROUP_LIST_PULL_DOWN_SYNC){
                // Value 11 comes from EVENT_GROUP_CONTACT_LIST_RECEIVED.
                postDelayed(new Thread(new ContactDetailsUpdater(msg.obj)), 50);

            } else if(msg.arg1 == MSG_GROUP_DELETE) {
                // Value 12 comes from EVENT_GROUP_LIST_PULL_DOWN_SYNC_FINISHED.
                postDelayed(new Thread(new PullDownSyncRunnable(msg.obj)), 50);

            } else {
                // handleUIEvent only forwards values 1 to 12, so this is reached only by other
                // callers.
                Logger.debug(TAG, "Unknown message type in handler:  " + msg.arg1);
            }

            super.handleMessage(msg);
        }
    }
    // ***************************************** Runnables ***********************************************

    private class LoadGroupsTask implements Runnable {

        @WorkerThread
        @Override
        public void run() {
            // Runs on TaskExecutor's thread, so the blocking load stays off the Looper.
            final ArrayList<ContactGroup> actualGroups = loadGroups();
            // The result goes back to the handler's Looper after 250 ms, where the groups are
            // shown and the progress bar set visible in onCreateView is hidden.
            messageHandler.postDelayed(() -> {
                showGroups(actualGroups);
                setProgressVisible(false);
            }, 250);
        }
    }

    class ChatCreateRunnable implements Runnable {

        Object obj;

        ChatCreateRunnable(Object obj){
            this.obj = obj;
        }

        @Override
        public void run() {
            // Removes the currently selected group
            RemoveGroupRequest request = new RemoveGroupRequest();
            // Without a selected group in the adapter no request is sent.
            if (adapter.getSelectedGroup() != null){
                request.setGroupId((int)adapter.getSelectedGroup().getGroupId());
            } else {
                return;
            }

            // The dispatcher needs the activity, so the request is dropped once the fragment is
            // detached.
            if(isAdded()){
                TaskDispatcher.getInstance().removeGroup(getActivity(),request);
            }
        }
    }

    class PullDownSyncRunnable implements Runnable {

        Object obj;

        PullDownSyncRunnable(Object obj){
            this.obj = obj;
        }

        @Override
        public void run() {
            Logger.debug(TAG, "groups pull down sync finished");

            if (isAdded()){

                // The flag is cleared only while the spinner is still showing.
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                    setRefreshing(false);
                }

                // Only a Boolean false counts as a failed sync and shows a toast; true, null or
                // other types show nothing.
                if(obj instanceof Boolean){

                    if (!((Boolean)obj)) {
                        Toast.makeText(getActivity(), R.string.pullDownFailedSyncGroups, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    class ChatOpenRunnable implements Runnable {
        Object obj;
        Object extra;

        ChatOpenRunnable(Object obj, Object extra){
            this.obj = obj;
            this.extra = extra;
        }

        @Override
        public void run() {
            Logger.debug(TAG, "run chat activity");

            // obj must be a Long, because any other type makes the cast throw. -1 means the
            // conversation was not created: the progress dialog closes and a toast shows.
            if(((Long)obj) != -1) {
                openChatActivity((long) obj);
                dismissProgress();

            } else {
                dismissProgress();
                if (isAdded()){
                    Toast.makeText(getActivity(), getString(R.string.groupWasntCreated), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    class ErrorToastRunnable implements Runnable {
        Object obj;

        ErrorToastRunnable(Object obj){
            this.obj = obj;
        }

        @Override
        public void run() {
            // The dialog closes even if the fragment is detached; only the toast needs isAdded.
            // obj must be a String or the cast throws.
            dismissProgress();
            if (isAdded()){
                Toast.makeText(getActivity(), (String)obj, Toast.LENGTH_SHORT).show();
            }
        }
    }

    class GroupDeletedRunnable implements Runnable {
        Object obj;

        GroupDeletedRunnable(Object obj){
            this.obj = obj;
        }

        @Override
        public void run() {

            // A Long removes just that group from the adapter; null reloads the whole list
            // asynchronously; any other type leaves the list as it is.
            if (obj instanceof Long){
                adapter.removeGroupById((Long)obj);

            } else if (obj == null){
                long memberId = AppPreferences.getCachedTimestamp(getActivity());
                GroupRepository.getInstance().getMemberGroupsAsync(memberId, groups -> {
                    // The update is skipped while the adapter or count view is not set.
                    if (adapter != null && groupCountView != null) {
                        adapter.updateGroups(groups);
                    }
                });
            }

            // Runs before the async callback, so in the null case it counts the list as it stood
            // before the reload.
            updateGroupCount();
        }
    }

    class ReloadGroupsRunnable implements Runnable {
        Object obj;

        ReloadGroupsRunnable(Object obj){
            this.obj = obj;
        }

        @Override
        public void run() {

            // The reload reads the member id through getActivity, so it runs only while attached.
            if(isAdded()) {
                long memberId = AppPreferences.getCachedTimestamp(getActivity());
                GroupRepository.getInstance().getMemberGroupsAsync(memberId, groups -> {
                    if (adapter != null && groupCountView != null) {
                        adapter.updateGroups(groups);
                        updateGroupCount();
                    }
                });
            }
        }
    }

    class ScrollToGroupRunnable implements Runnable {
        Object obj;

        ScrollToGroupRunnable(Object obj){
            this.obj = obj;
        }

        @Override
        public void run() {
            // obj must be a String; after filtering, the list scrolls to the first row so the
            // matches start at the top.
            adapter.applyFilter((String) obj);
            recyclerView.scrollToPosition(0);
        }
    }

    class ContactDetailsUpdater implements Runnable {
        Object obj;

        ContactDetailsUpdater(Object obj){
            this.obj = obj;
        }

        @Override
        public void run() {
            Logger.debug(TAG, "update group list of contacts details");
            if (isAdded()){

                // Only a Pair2 of Long and Boolean is inspected; when the Boolean is true, cached
                // avatars for that Long id are evicted so the reload redraws them. Any other obj
                // still leads to the reload below.
                if (obj instanceof Pair2 && ((Pair2) obj).first instanceof Long
                        && ((Pair2) obj).second instanceof Boolean) {

                    if (((Boolean) ((Pair2) obj).second)) {
                        AvatarManager.getInstance().evictMemberAvatars((Long) ((Pair2) obj).first);
                    }
                }

                long memberId = AppPreferences.getCachedTimestamp(getActivity());
                GroupRepository.getInstance().getMemberGroupsAsync(memberId, groups -> {
                    if (adapter != null && groupCountView != null) {
                        adapter.updateGroups(groups);
                        updateGroupCount();
                    }
                });
            }
        }
    }

    class ContactListUpdater implements Runnable {
        Object obj;

        ContactListUpdater(Object obj){
            this.obj = obj;
        }

        @Override
        public void run() {

            if (obj instanceof ResultWrapper) {

                ResultWrapper osr = (ResultWrapper) obj;

                // Acts only when the result's media id equals the value used as member id here;
                // then only the group ids found for its timestamp are refreshed in the adapter,
                // with no full reload.
                if (isAdded() && osr.getMediaId() == AppPreferences.getCachedTimestamp(getActivity())) {
                    GroupRepository.getInstance().fetchGroupIds(osr.getTimestamp(), groupIds -> {
                        // A null id list or a detached fragment leaves the adapter unchanged.
                        if (groupIds != null && isAdded()) {
                            adapter.notifyGroupsChanged(groupIds);
                        }
                    });
                }
            }
        }
    }


    class GroupDetailsRefresher implements Runnable {
        Object obj;
        Object extra;

        GroupDetailsRefresher(Object obj){
            this.obj = obj;
        }

        @Override
        public void run() {
            Logger.debug(TAG, "update group details");

            if(isAdded()) {

                // The member id is read through getActivity, hence the isAdded guard above.
                long memberId = AppPreferences.getCachedTimestamp(getActivity());

                GroupRepository.getInstance().getMemberGroupsAsync(memberId, groups -> {
                    if (adapter != null && groupCountView != null) {
                        adapter.updateGroups(groups);
                        updateGroupCount();
                    }
                });
            }
        }
    }
    // ============================================================================================


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // called when fragment figures out how to draw its view.
        rootView = inflater.inflate(R.layout.groups_list_fragment, container, false);
        // These lookups must come before any Runnable or callback that touches recyclerView or
        // groupCountView.
        recyclerView = rootView.findViewById(R.id.groupsListRecyclerView);
        groupCountView = rootView.findViewById(R.id.groupQuantity);

        // Two groups per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new GroupListAdapter(getActivity(), this);
        // Passes the avatar size dimension, in pixels truncated to int, to setSelectedPosition.
        adapter.setSelectedPosition((int) getResources().getDimension(R.dimen.userAvatarSize));
        recyclerView.setAdapter(adapter);

        // Attach subMenu to fab
        setupFab(rootView, R.drawable.ct_groups, CTFABSubMenu.SubMenuType.GROUPS);
        // Set progress bar
        bindProgressBar(rootView);
        //load in a separate task
        setProgressVisible(true);

        // If ensureSecureLaunch fails, the view is returned with the progress bar still showing
        // and with no load and no pull-to-refresh, so swipeRefreshLayout stays null.
        if (!ensureSecureLaunch()){
            return rootView;
        }

        // The first load runs on a worker; needsReload false keeps the coming onResume from
        // loading again.
        TaskExecutor.getInstance().execute(new LoadGroupsTask());
        needsReload = false;

        setupSwipeRefresh();

        return rootView;
    }

    /**********************************************************************************************/
    /* GROUP INTERFACE METHODS IMPLEMENTATION                                                   */
    /**********************************************************************************************/
    @Override
    public void onCreateGroupClick() {
        // 201 serves both as the selector's purpose and as the request code for the result.
        Intent intent = ScreenIntents.contactsSelectorByPurposeIntent(getActivity(), 201);
        startActivityForResult(intent, 201);
        getActivity().overridePendingTransition(R.anim.screen_vertical_appear, 0);
    }

    @Override
    public void onGroupDetails(@Nullable ContactGroup group) {
        // The group is ignored; the hosting activity closes with the vertical transition.
        finishWithTransition();
    }

    @Override
    public void onGroupMessage(@Nullable ContactGroup group) {
        if (group != null){
            openGroupChat(group.getGroupId(), ConversationType.Group);
        }
    }

    @Override
    public void onGroupDispatch(@Nullable ContactGroup group) {
        if (group != null){
            openGroupChat(group.getGroupId(), ConversationType.Dispatch);
        }
    }

    @Override
    public void onGroupClick(@Nullable ContactGroup group) {
        if (group != null){
            Intent intent = ScreenIntents.groupProfileIntent(getActivity(), group.getGroupId());
            startActivity(intent);
        }
    }

    @Override
    public void onGroupEdit(@Nullable ContactGroup group) {
        if (group != null){
            Intent intent = ScreenIntents.groupProfileIntent(getActivity(), group.getGroupId());
            startActivity(intent);
        }
    }

    @Override
    public void onGroupDelete(@Nullable ContactGroup group) {
        // The network is checked before the confirmation dialog, so nothing is shown offline.
        if (!NetworkUtil.isNetworkAvailable(getActivity())){
            NetworkUtil.showNoNetworkMessage(getActivity());
            return;
        }

        //show popup fragment
        RemoveAlertDialogFragment removeGroupsDialog = RemoveAlertDialogFragment.newInstance(BaseRemoveAlertDialog.RemoveType.GROUPS, false);

        // The dialog is shown under RemoveAlertDialogFragment.DIALOG_TAG.
        CommonUtils.showDialogSafely(getActivity(), RemoveAlertDialogFragment.DIALOG_TAG, removeGroupsDialog);
    }

    /**********************************************************************************************/

    protected void closeActivity(@AnimRes int enter, @AnimRes int exitFrom) {
        // Skipped when detached, since getActivity is used for both calls.
        if (isAdded()){
            getActivity().finish();
            getActivity().overridePendingTransition(enter, exitFrom);
        }
    }

    @Override
    public void onDetach() {
        // Removes every listener added in onAttachContext plus the two added in onResume, then
        // closes any progress dialog and clears the refresh state.
        super.onDetach();
        EventBus.getInstance().removeListener("EVENT_GROUP_DELETE", this);
        EventBus.getInstance().removeListener("EVENT_GROUP_ADDING_COMPLETED", this);
        EventBus.getInstance().removeListener("EVENT_GROUP_DELETED_FROM_SERVER", this);
        EventBus.getInstance().removeListener("EVENT_SEARCH_QUERY_CHANGED", this);
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_CREATED", this);
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_CREATED_FAILURE", this);
        EventBus.getInstance().removeListener("EVENT_GROUP_DETAILS_UPDATED", this);
        EventBus.getInstance().removeListener("EVENT_GROUP_CONTACT_DELETE_FROM_SERVER", this);
        EventBus.getInstance().removeListener("EVENT_GROUP_CONTACT_ADDED", this);
        EventBus.getInstance().removeListener("EVENT_CONTACT_AVATAR_UPDATED", this);
        EventBus.getInstance().removeListener("EVENT_GROUP_CONTACT_LIST_RECEIVED", this);
        EventBus.getInstance().removeListener("EVENT_GROUP_LIST_PULL_DOWN_SYNC_FINISHED", this);
        EventBus.getInstance().removeListener("EVENT_CONTACT_LIST_UPDATED", this);
        dismissProgress();
        setRefreshing(false);
    }

    @Override
    protected void onAttachContext(Context context) {
        // Listeners added here stay until onDetach, so list events that arrive while paused still
        // update the list; the conversation events are left to onResume.
        super.onAttachContext(context);
        EventBus.getInstance().addListener("EVENT_GROUP_DELETE", this);
        EventBus.getInstance().addListener("EVENT_GROUP_ADDING_COMPLETED", this);
        EventBus.getInstance().addListener("EVENT_GROUP_DELETED_FROM_SERVER", this);
        EventBus.getInstance().addListener("EVENT_SEARCH_QUERY_CHANGED", this);
        EventBus.getInstance().addListener("EVENT_GROUP_DETAILS_UPDATED", this);
        EventBus.getInstance().addListener("EVENT_GROUP_CONTACT_DELETE_FROM_SERVER", this);
        EventBus.getInstance().addListener("EVENT_GROUP_CONTACT_ADDED", this);
        EventBus.getInstance().addListener("EVENT_CONTACT_AVATAR_UPDATED", this);
        EventBus.getInstance().addListener("EVENT_GROUP_CONTACT_LIST_RECEIVED", this);
        EventBus.getInstance().addListener("EVENT_GROUP_LIST_PULL_DOWN_SYNC_FINISHED", this);
        // a synced group's members show once the contacts its sync adds for them are stored
        EventBus.getInstance().addListener("EVENT_CONTACT_LIST_UPDATED", this);
    }

    @Override
    public void onPause() {
        // While paused, conversation-created and failure events reach no Runnable here.
        super.onPause();
        // unregister event bus listener
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_CREATED", this);
        EventBus.getInstance().removeListener("EVENT_CONVERSATION_CREATED_FAILURE", this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // register event bus listener
        EventBus.getInstance().addListener("EVENT_CONVERSATION_CREATED", this);

        EventBus.getInstance().addListener("EVENT_CONVERSATION_CREATED_FAILURE", this);
        // False on the first resume after a load was queued in onCreateView or on a member change;
        // each later resume reloads and scrolls back to the top.
        if (needsReload) {
            long memberId = AppPreferences.getCachedTimestamp(getActivity());
            GroupRepository.getInstance().getMemberGroupsAsync(memberId, groups -> {
                if (adapter != null && recyclerView != null) {
                    adapter.updateGroups(groups);
                    recyclerView.scrollToPosition(0);
                }
            });
        }

        needsReload = true;
    }

    @Override
    public void onClick(View v) {

    }
    
    @Override
    public void handleUIEvent(String eventName,final Object obj) {
        // arg1 stays 0 for any name not listed below, and 0 is filtered out before dispatch.
        Message msg = new Message();
        msg.arg1 = 0;

        switch (eventName) {
            case "EVENT_GROUP_DELETE":
                msg.arg1 = 1;
                msg.obj = obj;
                break;

            case "EVENT_CONVERSATION_CREATED_FAILURE":
                msg.arg1 = 6;
                msg.obj = obj;
                break;

            case "EVENT_CONVERSATION_CREATED":
                msg.arg1 = 5;
                msg.obj = obj;
                break;

            case "EVENT_GROUP_DELETED_FROM_SERVER":
                msg.arg1 = 2;
                msg.obj = obj;
                break;

            case "EVENT_SEARCH_QUERY_CHANGED":
                msg.arg1 = 3;
                msg.obj = obj;
                break;

            // Both events share value 4 and so lead to the same full reload.
            case "EVENT_CONTACT_LIST_UPDATED":
            case "EVENT_GROUP_ADDING_COMPLETED":
                msg.arg1 = 4;
                msg.obj = obj;
                break;

            case "EVENT_GROUP_DETAILS_UPDATED":
                msg.arg1 = 7;
                msg.obj = obj;
                break;

            case "EVENT_GROUP_CONTACT_DELETE_FROM_SERVER":
                msg.arg1 = 8;
                msg.obj = obj;
                break;

            case "EVENT_CONTACT_AVATAR_UPDATED":
                msg.arg1 = 10;
                msg.obj = obj;
                break;

            case "EVENT_GROUP_CONTACT_ADDED":
                msg.arg1 = 9;
                msg.obj = obj;
                break;

            case "EVENT_GROUP_CONTACT_LIST_RECEIVED":
                msg.arg1 = 11;
                msg.obj = obj;
                break;

            case "EVENT_GROUP_LIST_PULL_DOWN_SYNC_FINISHED":
                msg.arg1 = 12;
                msg.obj = obj;
                break;
        }

        if (msg.arg1 > 0){
            // Called directly rather than sent, so the switch in handleMessage runs synchronously
            // on the caller's thread and only the chosen Runnable is deferred.
            messageHandler.handleMessage(msg);
        }
    }

    @Override
    public void handle(MemberEvent me) {

        // Only MEMBER_ID_CHANGED is handled: the adapter is cleared, a fresh load is queued and
        // needsReload is set false so the next resume does not repeat it.
        switch (me){

            case MEMBER_ID_CHANGED:
                if (adapter != null){
                    adapter.reset();
                }
                TaskExecutor.getInstance().execute(new LoadGroupsTask());
                needsReload = false;
                break;
        }
    }
}
