/*
 * Bottom sheet that lets the user pick a MobileNumber from a paged list, optionally with a
 * previously assigned number pinned at the top. onViewCreated binds views, builds the adapter and
 * calls loadInitialData, which may first fetch the previous number and then loads page 1. Each
 * loadPage sends a request through TaskDispatcher. Results return as bus events, are posted to the
 * main thread and end in showMbns or handleLoadResult, both of which clear the loading flag. After
 * page 1 arrives, the scroll listener requests later pages, and the buttons report the outcome to
 * the host activity as MbnSelectionListener.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.a.a.a.a.f.requests.MbnListRequest;
import app.common.util.AppPreferences;
import app.common.util.NetworkUtil;
import app.log.Logger;
import app.data.manager.ContactManager;
import app.core.base.feature.data.manager.SyncManager;
import app.contacts.model2.MobileNumber;
import b.a.a.d.e.f.responses.MessageBundlesResponse;
import app.contacts.model3.MbnInfo2;
import app.contacts.adapter.MbnListAdapter;
import app.events.EventBus;
import app.events.UiEventListener;
import app.messaging.tasks.TaskDispatcher;

import com.dravenex.secureline.ui.view.dravenex.util.LinearLayoutManagerSafe;
import com.dravenex.sl2_bb.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

public class MbnListSelectorBottomDialog extends BottomSheetDialogFragment implements View.OnClickListener, UiEventListener {

    public static final String TAG = MbnListSelectorBottomDialog.class.getName();

    /**
     * Must be implemented by the host activity. onClick casts requireActivity() to it, and each
     * button calls one of its methods before dismissing.
     */
    public interface MbnSelectionListener {
        void onSelect(@NonNull MobileNumber mobileNumber);
        void onUnassign();
        void onCancel();
    }

    private static final String PREV_SELECTED_MBN_KEY = "PREV_SELECTED_MBN_ID_EXTRA";

    /**
     * True if a request for a page is already running.
     */
    private boolean loading;
    /**
     * Taken from the response; once true, the scroll listener stops asking for more pages.
     */
    private boolean lastPage;
    /**
     * Index of the last page shown. Pages start at 1, and the scroll listener requests page + 1.
     */
    private int page;
    private Button okButton;
    private Button cancelButton;
    private Button unassignButton;
    private View progressBar;
    private View emptyView;
    private RecyclerView recyclerView;
    /**
     * Layout manager of {@link #recyclerView}.
     */
    private LinearLayoutManagerSafe layoutManager;
    private MbnListAdapter adapter;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        /**
         * Number of items being visible on the screen without scrolling.
         */
        private Integer visibleItemCount;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (dy <= 0) return; // If user is scrolling up, no need to load more items

            // Put the initial value of visibleItemCount
            if (visibleItemCount == null) {
                // Measured once, on the first downward scroll, as last minus first visible
                // position, then reused. For example, positions 0 to 7 on screen give 7.
                visibleItemCount = layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition();
            }

            // If these conditions are met, the next "page" of items would be loaded
            boolean hasSpareItem = adapter.getItemCount() - 1 - layoutManager.findFirstVisibleItemPosition() < visibleItemCount + 1;

            // hasSpareItem is true when fewer than visibleItemCount + 1 items lie past the first
            // visible one. With 20 items and visibleItemCount 8, first visible 10 gives 9 (no
            // load) and 11 gives 8 (load). The loading and lastPage checks stop duplicate or
            // useless requests. Posting defers the load, which adds a footer row, until the scroll
            // callback ends.
            if (hasSpareItem && !loading && !lastPage) {
                // Post the load of the next page
                recyclerView.post(() -> loadPage(page + 1));
            }
        }
    };

    /**
     * Filled in onViewCreated from AppPreferences.getCachedTimestamp and sent as the user in every
     * page request and organization lookup.
     */
    private long userId;
    /**
     * Looked up by loadPage on first use, then kept for later pages.
     */
    private @Nullable Long organizationId;
    private @Nullable MobileNumber selectedMbn;
    /**
     * Set in onAttach only when newInstance received an id. It decides whether the unassign button
     * shows and whether a number is pinned.
     */
    private @Nullable Long previousMbnId;
    /**
     * Fetched by loadInitialData before page 1 when only the id is known. It is inserted at the
     * head of page 1 and preselected.
     */
    private @Nullable MobileNumber previousMbn;

    /**
     * Adds or removes this fragment as bus listener for both list events. It is called with true
     * in onAttach and false in onDetach, so events stop arriving after detach.
     */
    private void registerEventListeners(boolean addListener) {
        String[] events = new String[] {
                "EVENT_LIST_MBNS_SUCCESS",
                "EVENT_LIST_MBNS_FAILURE",
        };

        if (addListener) {
            EventBus.getInstance().addListeners(events, this);
        } else {
            EventBus.getInstance().removeListeners(events, this);
        }
    }

    /**
     * Without an id no arguments are set, so previousMbnId stays null and the unassign button is
     * hidden.
     */
    public static MbnListSelectorBottomDialog newInstance(@Nullable Long mbnId) {
        MbnListSelectorBottomDialog dialog = new MbnListSelectorBottomDialog();
        if (mbnId != null) {
            Bundle args = new Bundle();
            args.putLong(PREV_SELECTED_MBN_KEY, mbnId);
            dialog.setArguments(args);
        }
        return dialog;
    }

    private void onMbnsLoaded(@Nullable Object intent, boolean success) {
        // Events arriving after the fragment is removed, or carrying anything other than a
        // MessageBundlesResponse, are ignored.
        if (isAdded()) {

            if ( (intent instanceof MessageBundlesResponse)) {
                MessageBundlesResponse response = (MessageBundlesResponse) intent;
                if (success) {
                    showMbns(response.getBatch().getWrappedItems(), response.getBatch().isLastPage(), response.getBatch().getPageIndex());
                }
                else {
                    // A failure reports the page it was for, so handleLoadResult can show the
                    // empty state on page 1 or drop the footer on later pages.
                    handleLoadResult(response.getBundle().getPageIndex());
                    Toast.makeText(requireContext(), response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void showMbns(ArrayList<MobileNumber> mbnList, boolean isLastPage, int currentPage) {
        // Filter previous mbnId list items
        removePreviousMbn(mbnList);

        // The previous number is removed from every page and re-added only on page 1. It therefore
        // appears once at the top, even if a later page also returns it.
        if (currentPage == 1) {
            setButtonsEnabled(true);

            // Insert the previously selected mbnId, if any, as the first entry in the list.
            // This must occur only at the first page.
            addPreviousMbn(mbnList);

            // Checked after the pinned number is added, so the empty view shows only when page 1
            // is empty and no previous number exists.
            if (mbnList.isEmpty()) {
                showEmptyView();
            }

            // Request returned a successful result; the first page was loaded
            showProgress(false);

            // Start listening for scroll events
            recyclerView.addOnScrollListener(scrollListener);
        } else {
            // Stop loading
            setAdapterLoading(false);
        }

        // lastPage and page come from the response, not from what was requested.
        lastPage = isLastPage;
        page = currentPage;
        adapter.addItems(mbnList);

        if (currentPage == 1) {
            // The selection is restored only on page 1, after addItems, so the adapter already
            // holds the pinned item it selects.
            if (previousMbn != null) {
                this.selectedMbn = previousMbn;
                adapter.selectItem(this.selectedMbn);
            }
        }

        loading = false;
    }

    private void bindViews(@NonNull View rootView) {
        okButton = rootView.findViewById(R.id.ok);
        cancelButton = rootView.findViewById(R.id.cancel);
        unassignButton = rootView.findViewById(R.id.unassign);
        progressBar = rootView.findViewById(R.id.initializeProgressBar);
        emptyView = rootView.findViewById(R.id.noItemsToDisplayBackText);
        recyclerView = rootView.findViewById(R.id.mbnList);
    }

    /**
     * Throws if organizationId is unset; loadPage calls it only once the id is known.
     */
    private void requestMbnPage(int page) {
        if (organizationId == null) {
            throw new IllegalArgumentException("OrganizationId is NULL");
        }

        MbnListRequest request = new MbnListRequest(
                userId,
                organizationId,
                userId,
                MbnInfo2.MbnScope.None,
                null);
        request.setPageIndex(page);

        TaskDispatcher.getInstance().listMbns(requireContext(), request);
    }

    /**
     * result is the page number of the failed load. Page 1 means nothing is shown yet, so the
     * empty view replaces the progress bar; later pages just remove the footer. Either way loading
     * is reset so another attempt can start.
     */
    private void handleLoadResult(int result) {
        if (result == 1) {
            showEmptyView();
            showProgress(false);
        } else {
            setAdapterLoading(false);
        }

        loading = false;
    }

    private void setButtonsEnabled(boolean enabled) {
        okButton.setEnabled(enabled);
        unassignButton.setEnabled(enabled);
    }

    /**
     * Removes at most one entry whose id matches previousMbnId. Breaking right after remove stops
     * the for-each before it touches the modified list, which would otherwise throw
     * ConcurrentModificationException.
     */
    private void removePreviousMbn(@NonNull ArrayList<MobileNumber> mbnList) {
        if (previousMbnId != null || previousMbn != null) {
            for (MobileNumber mbn : mbnList) {
                if (mbn.getMbnId() == previousMbnId) {
                    mbnList.remove(mbn);
                    break;
                }
            }
        }
    }

    /**
     * Index 0 makes the previous number lead the list.
     */
    private void addPreviousMbn(@NonNull ArrayList<MobileNumber> mbnList) {
        if (previousMbn != null) {
            mbnList.add(0, previousMbn);
        }
    }

    private void setClickListeners() {
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        unassignButton.setOnClickListener(this);
    }

    /**
     * selectedMbn is what OK reports. It changes only through these adapter callbacks and the
     * page-1 preselection in showMbns.
     */
    private void setupList() {
        adapter = new MbnListAdapter(new MbnListAdapter.MbnSelectionListener() {
            @Override
            public void onItemDeselected(MobileNumber mbnId) {
                if (selectedMbn != null) {
                    adapter.deselectItem(selectedMbn);
                }
                selectedMbn = mbnId;
            }

            @Override
            public void onItemSelected(MobileNumber mbnId) {
                selectedMbn = null;
            }
        });
        layoutManager = new LinearLayoutManagerSafe(requireContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows the full-screen progress bar; later pages use the adapter footer instead.
     */
    private void loadFirstPage() {
        showProgress(true);
        page = 1;

        loadPage(1);
    }

    private void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Buttons stay disabled until page 1 arrives. If only the id of the previous number is known,
     * its MobileNumber is fetched first so it can be pinned. The callback stops if the dialog was
     * removed meanwhile.
     */
    private void loadInitialData() {
        setButtonsEnabled(false);
        showUnassignButton(previousMbnId != null );
        if (previousMbnId != null && previousMbn == null) {
            ContactManager.getInstance().fetchRoute(previousMbnId, mbn -> {
                if ( ! isAdded()) return;
                previousMbn = mbn;
                loadFirstPage();
            });
        } else {
            loadFirstPage();
        }
    }

    private void setAdapterLoading(boolean start) {
        if (start) {
            adapter.addFooter();
        } else {
            adapter.removeFooter();
        }
    }

    private void showUnassignButton(boolean show) {
        unassignButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Guards run in order: not attached, a request already running, no network. The no-network
     * case calls handleLoadResult, so the empty state or footer is updated and loading stays
     * false.
     */
    public void loadPage(int page) {
        if ( ! isAdded()) return;
        if (loading) return;
        if ( ! NetworkUtil.isNetworkAvailable(requireContext())) {
            Toast.makeText(requireContext(), R.string.noNetworkConnection, Toast.LENGTH_SHORT).show();
            handleLoadResult(page);
            return;
        }

        loading = true;
        // Page 1 uses the progress bar shown by loadFirstPage, so only later pages add a footer
        // row.
        if (page != 1) {
            setAdapterLoading(true);
        }

        if (organizationId != null) {
            requestMbnPage(page);
        } else {
            // With no organization id yet, it is read by member id first. A null result ends the
            // load the same way a failure does.
            SyncManager.getInstance().fetchOrganizationIdByMemberId(userId, groupId -> {
                if (groupId == null) {
                    Logger.debug(TAG, "Error getting OrgId from DB.");
                    handleLoadResult(page);
                    return;
                }
                organizationId = groupId;
                requestMbnPage(page);
            });
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        registerEventListeners(true);

        Bundle args = getArguments();
        if (args != null && args.containsKey(PREV_SELECTED_MBN_KEY)) {
            previousMbnId = args.getLong(PREV_SELECTED_MBN_KEY);
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        // OK with no selected number reports unassign instead of a selection. Each branch notifies
        // the host, then dismisses.
        switch (v.getId()) {
            case R.id.ok:
                if (selectedMbn != null) {
                    ((MbnSelectionListener) requireActivity()).onSelect(selectedMbn);
                } else {
                    ((MbnSelectionListener) requireActivity()).onUnassign();
                }
                this.dismiss();
                break;

            case R.id.cancel:
                ((MbnSelectionListener) requireActivity()).onCancel();
                this.dismiss();
                break;

            case R.id.unassign:
                ((MbnSelectionListener) requireActivity()).onUnassign();
                this.dismiss();
                break;

            default:
                // No more handlers
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.dialog_mbn_list_selector, null);
    }

    @Override
    public void onDetach() {
        registerEventListeners(false);
        // Removing the scroll listener here stops page loads from being posted for a detached
        // fragment.
        recyclerView.removeOnScrollListener(scrollListener);
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        setClickListeners();
        // Back presses and outside taps do not close the sheet, so it closes through its buttons.
        setCancelable(false);

        userId = AppPreferences.getCachedTimestamp(requireContext());
        setupList();
        loadInitialData();
    }

    @Override
    public void handleUIEvent(String type, Object data) {
        switch (type) {
            case "EVENT_LIST_MBNS_SUCCESS":
                // Bus events may arrive off the main thread, so handling is posted to the main
                // looper before any view is touched.
                new Handler(Looper.getMainLooper()).post(() -> onMbnsLoaded(data, true));
                break;
            case "EVENT_LIST_MBNS_FAILURE":
                new Handler(Looper.getMainLooper()).post(() -> onMbnsLoaded(data, false));
                break;
        }
    }
}
