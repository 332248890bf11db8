/*
 * Runs the launch pad screen: an apps grid and a favorites strip, both fed from the shared
 * LauncherController section view, plus a search overlay, tab entries and a security status
 * shield. onCreate wires these in a fixed order: auth check, model, tabs, menus, search views,
 * quick-action restore, search controller, then both sections and the shield. The drag mode
 * (NORMAL, REORDERING, MOVE_OUTSIDE) lives in movementMode and is pushed to both adapters
 * together. A drop or a state save stores the combined apps-then-favorites ordering locally, and
 * leaving drag mode also submits it. The activity finishes itself when authorization is lost, on
 * back or the launcher button, and when the user leaves unless the security screen is opening.
 */
package com.solmetro.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.solmetro.gd.GDAndroid;
import com.solmetro.launcher.bis.model.SecurityStatus;
import com.solmetro.launcher.bis.security_screen.view.SecurityStatusActivity;
import com.solmetro.launcher.bis.view.BisShieldView;
import com.solmetro.launcher.bissecurity.BisStatusProvider;
import com.solmetro.launcher.bissecurity.BisStatusProviderFactory;
import com.solmetro.launcher.button.LauncherButtonView;
import com.solmetro.launcher.controller.Launchable;
import com.solmetro.launcher.controller.LauncherController;
import com.solmetro.launcher.data.SectionSource;
import com.solmetro.launcher.icons.CustomizationManager;
import com.solmetro.launcher.icons.IconCustomizationService;
import com.solmetro.launcher.launchpad.DragMode;
import com.solmetro.launcher.launchpad.adapter.LaunchpadAppsAdapter;
import com.solmetro.launcher.launchpad.adapter.SearchResultsAdapter;
import com.solmetro.launcher.launchpad.listener.DropListener;
import com.solmetro.launcher.launchpad.listener.HolderListener;
import com.solmetro.launcher.launchpad.listener.SectionDragListener;
import com.solmetro.launcher.launchpad.listener.SectionListener;
import com.solmetro.launcher.launchpad.filter.AppSection;
import com.solmetro.launcher.launchpad.filter.SectionFilter;
import com.solmetro.launcher.launchpad.layout.GridMetrics;
import com.solmetro.launcher.launchpad.model.SectionedItem;
import com.solmetro.launcher.launchpad.drag.ReorderCallback;
import com.solmetro.launcher.ui.fragments.NewTabFragment;
import com.solmetro.launcher.ui.fragments.ProfileFragment;
import com.solmetro.launcher.util.DeviceUtils;
import com.solmetro.launcher.util.EventBus;
import com.solmetro.launcher.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own click listener for the launcher button and tabs, as the section listener that
 * swaps empty placeholders with lists, and as the drop listener that saves ordering.
 */
public class LaunchPadActivity extends AppCompatActivity implements View.OnClickListener, SectionListener, DropListener {

    /**
     * Filled by the tab section's init during onCreate. It may stay empty on phones when there are
     * no sections, since NewTabSection adds its entry only when visible.
     */
    private final LinkedList<TabEntry> tabs = new LinkedList<>();
    private ViewGroup launcherView, launcherParentView;
    private ViewGroup searchBar;
    private View searchDimView, searchButton, settingsTab, createNewView;
    private EditText searchEditText;
    private ImageButton clearSearchButton;
    private RecyclerView searchResultsRecycler;

    /**
     * Apps section
     */
    private RecyclerView appsRecycler, favoritesRecycler;
    private TextView emptyAppsText, emptyFavoritesText;

    /**
     * Process-wide controller assigned in initModel. It must be set before the tab section's init,
     * which reads the section count, and before any section, search or menu setup.
     */
    private LauncherController dataManager;

    /**
     * restoring and wasPaused stop TabEntry.setSelected from treating a programmatic reselect as a
     * tap that closes the tab. launchingSecurityScreen keeps onStop and onUserLeaveHint from
     * treating the security screen launch as leaving.
     */
    private boolean restoring, wasPaused, launchingSecurityScreen;
    private View dragModeTopView, profileContainer, quickActionsContainer, dragModeTopViewLandscape;
    /**
     * Found in setupTabs rather than bindViews, so it is set before setupViews can call
     * showDragModeTop or showNormalLayout.
     */
    private LauncherButtonView launcherButton;
    private SearchController searchController;
    private SearchResultsAdapter searchResultsAdapter;

    private LaunchpadAppsAdapter appsAdapter, favoritesAdapter;
    /**
     * Holds "APPS" or "NEW" in this code. It is not restored from the bundle; only the
     * quick-actions flag derived from it is saved.
     */
    private String currentTab;

    /**
     * Restored from the saved bundle in onCreate before setupViews, so the adapters and drag-mode
     * bars are created in the restored mode.
     */
    private DragMode movementMode = DragMode.NORMAL;

    /**
     * Picks the exit animation in finish: true for back or the launcher button, false when leaving
     * through onUserLeaveHint.
     */
    private boolean finishRequested;

    /**
     * True while a search reveal runs. Animated show and hide calls return early while it is set,
     * so overlapping reveals are dropped rather than queued.
     */
    private boolean transitioning;

    private BisShieldController bisShieldController;

    /**
     * Reverse of showDragModeTop: restores the profile row, quick actions and launcher button, and
     * hides both drag-mode bars. The three extra controls are touched only on tablets, matching
     * what showDragModeTop hid.
     */
    private void showNormalLayout() {
        dragModeTopView.setVisibility(View.GONE);
        profileContainer.setVisibility(View.VISIBLE);
        quickActionsContainer.setVisibility(View.VISIBLE);
        dragModeTopViewLandscape.setVisibility(View.GONE);
        launcherButton.setVisibility(View.VISIBLE);
        if (DeviceUtils.isTablet(this)) {
            createNewView.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            findViewById(R.id.overflowButton).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Icon and enabled state change together, so with an empty query the button looks inactive and
     * also ignores taps.
     */
    private void updateClearButton(boolean isEnabled) {
        clearSearchButton.setImageDrawable(getResources().getDrawable(isEnabled ? R.drawable.ic_clear_24px : R.drawable.ic_clear_inactive_24px));
        clearSearchButton.setEnabled(isEnabled);
    }

    /**
     * The popup is rebuilt on every tap, so the restore-order entry reflects the current state and
     * appears only while a custom ordering is in use.
     */
    private void setupDragModeMenu() {
        findViewById(R.id.dragModeMenuButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The theme wrapper applies the launch pad popup style, and the menu is anchored
                // to a separate origin view instead of the tapped button.
                Context wrapper = new ContextThemeWrapper(v.getContext(), R.style.LaunchpadPopUpStyle);
                PopupMenu popup = new PopupMenu(wrapper,findViewById(R.id.popupMenuOriginPoint));
                popup.inflate(R.menu.drag_mode_menu);
                boolean isDefaultOrder = dataManager.getSectionModel().isUsingDefaultOrdering();
                popup.getMenu().findItem(R.id.restore_order).setVisible(!isDefaultOrder);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if(item.getItemId() == R.id.restore_order) {
                            dataManager.getSectionModel().clearCustomOrdering();
                        } else if (item.getItemId() == R.id.reload) {
                            dataManager.requestPolicies(true);
                        }
                        return false;
                    }
                });
                popup.show();
            }
        });
    }

    /**
     * Saves apps items first, then favorites, as one list; for example apps [A, B] and favorites
     * [C] give [A, B, C]. Drops and state saves pass false and only store locally. Finishing drag
     * mode passes true, which also hands the list to submitOrderingIfChanged.
     */
    private void saveDragOrder(boolean updateFavorites) {
        List<SectionedItem> newItems = new ArrayList<>();
        newItems.addAll(appsAdapter.getItems());
        newItems.addAll(favoritesAdapter.getItems());
        dataManager.getSectionModel().saveLocalOrdering(newItems);
        if (updateFavorites) {
            dataManager.getSectionModel().submitOrderingIfChanged(newItems);
        }
    }

    /**
     * Both entries enter a drag mode. Reordering only shows the drag top bar, while edit favorites
     * also forces the favorites strip visible even when empty. Each then pushes the mode to the
     * adapters and sets the bar title.
     */
    private void setupOverflowMenu() {
        findViewById(R.id.overflowButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context wrapper = new ContextThemeWrapper(v.getContext(), R.style.LaunchpadPopUpStyle);
                PopupMenu popup = new PopupMenu(wrapper, findViewById(R.id.overflowButton));
                popup.inflate(R.menu.movement_mode_menu);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.enableReordering) {
                            showDragModeTop();
                            setMovementMode(DragMode.REORDERING);
                            updateDragTitle(DragMode.REORDERING);
                            return false;
                        } else if (item.getItemId() == R.id.enableEditFavorites) {
                            switchToEditFavorites();
                            setMovementMode(DragMode.MOVE_OUTSIDE);
                            updateDragTitle(DragMode.MOVE_OUTSIDE);
                            return false;
                        }
                        return false;
                    }
                });
                popup.show();
            }
        });
    }

    /**
     * Column count comes from GridMetrics. The adapter gets its drag mode and AppSection.SECTIONS
     * filter before it is attached to the recycler.
     */
    private void setupAppsSection() {
        int columnCount = GridMetrics.getColumnCount(this);

        appsRecycler.setLayoutManager(new GridLayoutManager(this, columnCount));

        final SectionSource sectionView = dataManager.getSectionView();
        final AppsSection appsSection = new AppsSection(this, this, this, sectionView);
        appsAdapter = new LaunchpadAppsAdapter(this, sectionView, appsSection);
        appsAdapter.setDragMode(movementMode);
        appsAdapter.setFilter(new SectionFilter(AppSection.SECTIONS));
        appsRecycler.setAdapter(appsAdapter);

        // ReorderCallback handles moves. Drags start only when the adapter reports a holder
        // through the reorder listener, which calls startDrag on this helper.
        final ItemTouchHelper.Callback callback = new ReorderCallback(appsAdapter, this);
        final ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(appsRecycler);
        appsAdapter.setReorderListener(new HolderListener() {
            @Override
            public void onHolderChanged(RecyclerView.ViewHolder dragging) {
                touchHelper.startDrag(dragging);
            }
        });
        appsAdapter.setClickListener(itemClickListener);
        // The second argument goes straight to setSectionsEmpty, so true shows the empty
        // placeholder and hides the grid.
        appsAdapter.setModeListener(new LaunchpadAppsAdapter.ModeListener() {
            @Override
            public void onModeChanged(DragMode movementMode, boolean changed) {
                setSectionsEmpty(changed);
            }
        });
        // The placeholder and the grid share one listener, so drops are received whichever of the
        // two is visible.
        emptyAppsText.setOnDragListener(appsSection);
        appsRecycler.setOnDragListener(appsSection);

        setSectionsEmpty(appsAdapter.getItems().isEmpty());
    }

    /**
     * Uses the same section view as the apps grid, narrowed by the AppSection.FAVORITES filter.
     * The same listener covers the placeholder, the recycler and the whole container, so a drop
     * anywhere in the strip reaches it.
     */
    private void setupFavoritesSection() {
        int maxFavorites = getResources().getInteger(R.integer.favorites_count);

        final FavoritesSection favoritesSection = new FavoritesSection(this, this, this, maxFavorites);
        favoritesAdapter = new LaunchpadAppsAdapter(this, dataManager.getSectionView(), favoritesSection);
        favoritesAdapter.setFilter(new SectionFilter(AppSection.FAVORITES));
        favoritesAdapter.setDragMode(movementMode);
        favoritesRecycler.setAdapter(favoritesAdapter);
        emptyFavoritesText.setOnDragListener(favoritesSection);
        favoritesRecycler.setOnDragListener(favoritesSection);
        findViewById(R.id.favoritesContainer).setOnDragListener(favoritesSection);

        final ItemTouchHelper.Callback callback = new ReorderCallback(favoritesAdapter, this);
        final ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(favoritesRecycler);
        favoritesAdapter.setReorderListener(new HolderListener() {
            @Override
            public void onHolderChanged(RecyclerView.ViewHolder dragging) {
                touchHelper.startDrag(dragging);
            }
        });
        favoritesAdapter.setClickListener(itemClickListener);
        // The activity field is qualified because the parameter shadows it. The strip stays
        // visible when it has items, or when empty only in MOVE_OUTSIDE mode. For example, empty
        // in NORMAL hides it, but empty while editing favorites shows the placeholder as a drop
        // target.
        favoritesAdapter.setModeListener(new LaunchpadAppsAdapter.ModeListener() {
            @Override
            public void onModeChanged(DragMode movementMode, boolean changed) {
                setFavoritesEmpty(changed);
                boolean showFavorites = !changed || LaunchPadActivity.this.movementMode == DragMode.MOVE_OUTSIDE;
                setFavoritesVisible(showFavorites);
            }
        });
        // Initial state: an empty favorites list hides the whole strip.
        setFavoritesVisible(!favoritesAdapter.getItems().isEmpty());
        setFavoritesEmpty(favoritesAdapter.getItems().isEmpty());
        // The version check short-circuits, so isInMultiWindowMode, available from API 24, is
        // never called on older releases.
        setupFavoritesLayout(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode());
    }

    /**
     * The search listeners read searchController and searchResultsAdapter only when they fire, so
     * they can be bound before onCreate creates those objects, provided no event arrives first.
     */
    private void bindViews() {
        searchBar = findViewById(R.id.searchBar);
        searchButton = findViewById(R.id.searchButton);
        searchButton.setContentDescription(getString(R.string.search_button_description));
        launcherParentView = findViewById(R.id.launcherParentView);
        launcherView = findViewById(R.id.launcherView);
        searchResultsRecycler = findViewById(R.id.searchResultsRecyclerView);
        searchDimView = findViewById(R.id.searchDimView);
        searchEditText = findViewById(R.id.searchEditText);
        clearSearchButton = findViewById(R.id.clearSearchQueryButton);

        setupSearchListeners();
    }

    private void setupSearchListeners() {
        searchDimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchController.hideSearch();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sources are refreshed from the controller right before showing, so results use
                // the current items instead of those captured in onCreate.
                searchResultsAdapter.updateSources(dataManager.getLaunchAdapter().getItems(), dataManager.getSectionHolder().getItems());
                searchController.showSearch(true);
            }
        });
        findViewById(R.id.searchCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchController.hideSearch();
            }
        });
        findViewById(R.id.clearSearchQueryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which collapses the results and disables
                // this button.
                searchEditText.setText("");
            }
        });
        searchEditText.addTextChangedListener(searchTextWatcher);
    }

    private final TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // The query is lowercased with the default locale before filtering. A non-empty query
        // grows the results list to wrap its content. An empty one collapses it to zero height
        // without touching the layout margin; for example, deleting "ma" down to "" collapses the
        // list and disables clear.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String query = s.toString().toLowerCase(Locale.getDefault());
            searchResultsAdapter.applyQuery(query);
            boolean isEmpty = TextUtils.isEmpty(query);
            if (isEmpty) {
                searchController.animateBoundsOut(false);
            } else {
                searchController.updateResultsHeight();
            }
            updateClearButton(!isEmpty);
        }
    };

    /**
     * Tablet variant: the shield is the launchpad_tab_bis tab view.
     */
    private class BisTabController extends BisShieldController {

        BisTabController(@NonNull BisStatusProvider bisManager, View.OnClickListener onClickListener) {
            super(bisManager, onClickListener);
        }

        @Override
        protected View shieldView() {
            return findViewById(R.id.launchpad_tab_bis);
        }
    }

    /**
     * Phone variant: the shield view is located through BisShieldView.findIn.
     */
    private class BisShieldViewController extends BisShieldController {

        BisShieldViewController(@NonNull BisStatusProvider bisManager, View.OnClickListener onClickListener) {
            super(bisManager, onClickListener);
        }

        @Override
        protected View shieldView() {
            return BisShieldView.findIn(LaunchPadActivity.this);
        }
    }

    /**
     * The constructor binds the click, sets the accessibility description and registers for status
     * changes. It calls shieldView, so subclass implementations must not depend on their own
     * fields. unregister, called from onDestroy, removes the listener again; visibility is set
     * separately by updateShield.
     */
    private abstract class BisShieldController implements BisStatusProvider.StatusListener {

        @NonNull
        private BisStatusProvider bisManager;

        BisShieldController(@NonNull BisStatusProvider bisManager, View.OnClickListener clickListener) {
            this.bisManager = bisManager;

            bindClick(clickListener);
            initShield();
        }

        private CharSequence describeStatus(@NonNull SecurityStatus newStatus) {
            return getString(R.string.accessibility_launcher_bis_status_shield_content_description, newStatus.getLabel());
        }

        private void initShield() {
            shieldView().setContentDescription(describeStatus(bisManager.getStatus()));
            bisManager.addListener(this);
        }

        void unregister() {
            bisManager.removeListener(this);
        }

        void bindClick(View.OnClickListener clickListener) {
            shieldView().setOnClickListener(clickListener);
        }

        @NonNull
        BisStatusProvider getBisManager() {
            return bisManager;
        }

        /**
         * Shown only when the provider is enabled and the status is neither NONE nor UNKNOWN. For
         * example, enabled with UNKNOWN status gives GONE.
         */
        public void updateShield() {
            boolean showShield = getBisManager().isEnabled() &&
                                 getBisManager().getStatus() != SecurityStatus.NONE &&
                                 getBisManager().getStatus() != SecurityStatus.UNKNOWN;
            Logger.logDebug(this, "LAUNCHER_LIB LBIS", "show shield:" + showShield);
            shieldView().setVisibility(showShield ? View.VISIBLE : View.GONE);
        }

        protected abstract View shieldView();

        /**
         * The description is refreshed before visibility, so a shield that becomes visible already
         * carries the new status label.
         */
        @Override
        public void onStatusChanged(@NonNull SecurityStatus newStatus) {
            shieldView().setContentDescription(describeStatus(newStatus));
            updateShield();
        }
    }

    /**
     * Tracks whether search is shown, for saving in onSaveInstanceState. Showing and hiding each
     * run a circular reveal on the search bar, plus margin and results-height transitions.
     */
    private class SearchController {

        private boolean searching;

        private void showSearch(boolean animated) {
            animateSearchIn(animated);
        }

        /**
         * Phones only. ChangeBounds begins before the layout params change, so the new top margin
         * animates. With top true the margin becomes launchpad_layout_padding_bottom, otherwise
         * launchpad_layout_padding_top; the other three margins are set to zero.
         */
        private void animateLayoutPadding(boolean top, long startDelay) {
            if (DeviceUtils.isTablet(LaunchPadActivity.this)) {
                return;
            }
            ChangeBounds changeBounds = new ChangeBounds();
            changeBounds.setInterpolator(new FastOutSlowInInterpolator());
            changeBounds.setStartDelay(startDelay);
            TransitionManager.beginDelayedTransition(launcherParentView, changeBounds);
            int paddingTop = (int) getResources().getDimension(R.dimen.launchpad_layout_padding_top);
            int paddingBottom = (int) getResources().getDimension(R.dimen.launchpad_layout_padding_bottom);
            int padding = top ? paddingBottom : paddingTop;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) launcherView.getLayoutParams();
            lp.setMargins(0, padding, 0, 0);
            launcherView.setLayoutParams(lp);
        }

        private void hideSearch() {
            animateSearchOut();
        }

        /**
         * A non-animated call, used when restoring state, skips both the transitioning guard and
         * the reveal. Focus and keyboard are requested only when an animated reveal ends, so a
         * restored search does not open the keyboard. onSearchShown runs immediately in both
         * cases, not after the animation.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        private void animateSearchIn(boolean animated) {
            if (animated && transitioning) {
                return;
            }
            searchBar.setVisibility(View.VISIBLE);
            findViewById(R.id.launchpadButtonContainer).setVisibility(View.GONE);
            if(animated) {
                Animator animator = createRevealAnimator(true);
                animator.setDuration(350);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        transitioning = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        searchEditText.requestFocus();
                        DeviceUtils.showKeyboard(LaunchPadActivity.this);
                        transitioning = false;
                    }
                });
                animator.start();
            }
            onSearchShown();
        }

        /**
         * The bar stays visible while the reveal shrinks over 300 ms after a 100 ms delay, and is
         * set INVISIBLE only at the end. onSearchHidden runs at once, so the query is cleared
         * while the bar is still animating.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        private void animateSearchOut() {
            if (transitioning) {
                return;
            }
            final Animator animator = createRevealAnimator(false);
            animator.setDuration(300);
            animator.setStartDelay(100);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    transitioning = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    searchBar.setVisibility(View.INVISIBLE);
                    DeviceUtils.hideKeyboard(LaunchPadActivity.this, searchEditText);
                    transitioning = false;
                }
            });
            animator.start();
            onSearchHidden();
        }

        /**
         * Collapses the results to zero height with a ChangeBounds transition rooted at the search
         * bar. When paddings is true, the margin is animated back with the top-padding value once
         * the collapse ends, after a further 100 ms delay.
         */
        private void animateBoundsOut(final boolean paddings) {
            Transition transition = new ChangeBounds();
            transition.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(@NonNull Transition transition) {

                }

                @Override
                public void onTransitionEnd(@NonNull Transition transition) {
                    if (paddings) {
                        animateLayoutPadding(false, 100);
                    }
                }

                @Override
                public void onTransitionCancel(@NonNull Transition transition) {

                }

                @Override
                public void onTransitionPause(@NonNull Transition transition) {

                }

                @Override
                public void onTransitionResume(@NonNull Transition transition) {

                }
            });
            transition.setInterpolator(new FastOutSlowInInterpolator());

            TransitionManager.beginDelayedTransition(searchBar, transition);
            setResultsHeight(false);
        }

        private void updateResultsHeight() {
            Transition transition = new ChangeBounds();
            transition.setInterpolator(new FastOutSlowInInterpolator());
            TransitionManager.beginDelayedTransition(searchBar, transition);
            setResultsHeight(true);
        }

        /**
         * The flag selects the height: true gives WRAP_CONTENT, false gives 0. The callers add the
         * transition that animates the change.
         */
        private void setResultsHeight(boolean animate) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) searchResultsRecycler.getLayoutParams();
            lp.height = animate ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            searchResultsRecycler.setLayoutParams(lp);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        private Animator createRevealAnimator(boolean show) {
            // The radius is 1.5 times the bar width; for example, a 1000 px bar gives 1500. On
            // wide layouts, a 120 px button puts the origin at x = 880; otherwise x = 500. In both
            // cases y is half the edit text height.
            float radius = searchBar.getWidth() * 1.5f;
            float startRadius = show ? 0f : radius;
            float endRadius = show ? radius : 0f;
            // On wide layouts the reveal starts at the search button, otherwise at the center of the bar
            int posX = searchBar.getWidth() - searchButton.getWidth();
            int posY = searchEditText.getHeight() / 2;
            if (!DeviceUtils.isWideLayout(LaunchPadActivity.this)) {
                posX = searchBar.getWidth() / 2;
                posY = searchEditText.getHeight() / 2;
            }
            return ViewAnimationUtils.createCircularReveal(searchBar, posX, posY, startRadius, endRadius);
        }

        /**
         * The margin change waits 100 ms. The dim view becomes visible and, through its click
         * listener, closes search when tapped.
         */
        private void onSearchShown() {
            animateLayoutPadding(true, 100);
            searchDimView.setVisibility(View.VISIBLE);
            searching = true;
        }

        /**
         * Restores the button container that animateSearchIn hid. Clearing the text also triggers
         * onTextChanged with an empty query.
         */
        private void onSearchHidden() {
            animateBoundsOut(true);
            DeviceUtils.hideKeyboard(LaunchPadActivity.this, searchEditText);
            searchEditText.setText("");
            searchDimView.setVisibility(View.GONE);
            findViewById(R.id.launchpadButtonContainer).setVisibility(View.VISIBLE);
            searching = false;
        }

        boolean isSearching() {
            return searching;
        }
    }

    /**
     * Subscribed in onCreate and unsubscribed in onDestroy. Only a false value acts, by finishing
     * the activity.
     */
    private final EventBus.EventHandler<Boolean> gdAuthListener = new EventBus.EventHandler<Boolean>() {
        @Override
        public void onEvent(Boolean isAuthorized) {
            onAuthStateChanged(isAuthorized);
        }

        public void onAuthStateChanged(Boolean isAuthorized) {
            if (!isAuthorized) {
                LaunchPadActivity.this.finish();
            }
        }
    };

    private void initGd() {
        GDAndroid.getInstance().activityInit(this);
    }

    private void initModel() {
        dataManager = LauncherController.getInstance();
    }

    /**
     * Tablets always show the details area, while phones show the landing section when the current
     * tab is APPS. Selection is applied while restoring can still be true, so a restored tab is
     * reactivated instead of closed, and both flags are cleared afterwards. When a customization
     * icon cannot be loaded, the error is logged and the button keeps its default image.
     */
    private void setupTabs() {
        if (DeviceUtils.isTablet(LaunchPadActivity.this)) {
            findViewById(R.id.section_details).setVisibility(View.VISIBLE);
        } else {
            if (currentTab.equals("APPS")) {
                showLandingSection();
            }
        }

        for (TabEntry tab : tabs) {
            tab.setSelected(tab.tabName.equals(currentTab));
        }

        restoring = false;
        wasPaused = false;

        launcherButton = LauncherButtonView.findIn(this);

        if (CustomizationManager.getInstance().isCustomizationEnabled()) {
            DeviceUtils.Density density = DeviceUtils.getDensity(LaunchPadActivity.this);
            Drawable icon = CustomizationManager.getInstance().getDrawable(density, IconCustomizationService.IconState.ACTIVE);
            if (icon != null) {
                launcherButton.setButtonImageDrawable(icon);
            } else {
                Logger.logError(this, "Customization Service", "Failed to apply customization : load icon for " + density + " failed");
            }
        }

        launcherButton.setOnClickListener(this);
    }

    /**
     * Runs from onResume, so the button helper is rebound to this activity each time it returns to
     * the foreground.
     */
    private void registerListener() {
        LauncherButtonManager.getButtonHelper().bindActivity(this);
    }

    private void showLandingSection() {
        findViewById(R.id.section_landing).setVisibility(View.VISIBLE);
        findViewById(R.id.section_details).setVisibility(View.INVISIBLE);
    }

    /**
     * Shown without animation, so no reveal is built from views that are not measured yet during
     * onCreate.
     */
    private void restoreSearchMode(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getBoolean("SEARCH_MODE_KEY")) {
            searchController.showSearch(false);
        }
    }

    private void showDetailsFragment(Fragment fragment, int id) {
        findViewById(R.id.section_landing).setVisibility(View.INVISIBLE);
        findViewById(R.id.section_details).setVisibility(View.VISIBLE);
        replaceFragment(fragment, id);
    }

    /**
     * MOVE_OUTSIDE gets the edit-favorites title; any other mode gets the generic drag-mode title.
     */
    private void updateDragTitle(DragMode mode) {
        TextView titleTv = findViewById(R.id.dragViewTitleTextView);
        titleTv.setText(mode == DragMode.MOVE_OUTSIDE ? R.string.menu_edit_favorites : R.string.drag_mode_top_view_title);
    }

    /**
     * The apps section is set up before favorites. Both must exist before the finish button or
     * setMovementMode is used, because those touch both adapters.
     */
    private void setupViews() {
        appsRecycler = findViewById(R.id.appsRecyclerView);
        favoritesRecycler = findViewById(R.id.favoritesRecyclerView);
        emptyAppsText = findViewById(R.id.tvSectionsEmpty);
        emptyFavoritesText = findViewById(R.id.tvEmptyFavorites);

        setupAppsSection();
        setupFavoritesSection();

        // Leaving drag mode resets both adapters, hides an empty favorites strip, restores the
        // normal chrome, then saves and submits the combined ordering.
        findViewById(R.id.finishDragModeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMovementMode(DragMode.NORMAL);
                setFavoritesVisible(!favoritesAdapter.getItems().isEmpty());
                showNormalLayout();
                saveDragOrder(true);
            }
        });

        // Re-shows the drag bars for a restored mode. The adapters already received movementMode
        // in the setup methods.
        if (movementMode == DragMode.REORDERING) {
            showDragModeTop();
        } else if (movementMode == DragMode.MOVE_OUTSIDE) {
            switchToEditFavorites();
        }
    }

    /**
     * Phones only. It reopens the NEW fragment and marks its tab view activated directly, which
     * sets currentTab to "NEW" after setupTabs has already run with "APPS".
     */
    private void restoreQuickActions(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getBoolean("QUICK_ACTIONS_MODE_KEY")) {
            if (!DeviceUtils.isTablet(this)) {
                Fragment fragment = new NewTabFragment();
                showDetailsFragment(fragment, R.id.section_details);
                currentTab = "NEW";
                findViewById(R.id.launchpad_tab_new).setActivated(true);
            }
        }
    }

    /**
     * Null items are ignored, and launching happens only in NORMAL mode, so taps during either
     * drag mode do nothing.
     */
    private final LaunchpadAppsAdapter.ClickListener itemClickListener = new LaunchpadAppsAdapter.ClickListener() {
        @Override
        public void onItemClick(Launchable launchable) {
            if(launchable != null) {
                if(movementMode == DragMode.NORMAL) {
                    launchable.launch(LaunchPadActivity.this);
                }
            }
        }
    };

    /**
     * Compares instances, not classes. Most callers pass new fragments, so the check only skips a
     * TabEntry re-adding the same fragment it already shows.
     */
    private void replaceFragment(Fragment fragment, int containerId) {
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(containerId) != fragment) {
            fm.beginTransaction().replace(containerId, fragment).commit();
        }
    }

    /**
     * Keeps the field and both adapters in step. Both adapters must already exist, so it cannot
     * run before setupViews.
     */
    private void setMovementMode(DragMode movementMode) {
        this.movementMode = movementMode;
        appsAdapter.setDragMode(movementMode);
        favoritesAdapter.setDragMode(movementMode);
    }

    /**
     * On tablets the create-new view becomes INVISIBLE rather than GONE, so it keeps its space
     * while the other two controls collapse.
     */
    private void showDragModeTop() {
        dragModeTopView.setVisibility(View.VISIBLE);
        profileContainer.setVisibility(View.GONE);
        quickActionsContainer.setVisibility(View.GONE);
        dragModeTopViewLandscape.setVisibility(View.VISIBLE);
        launcherButton.setVisibility(View.GONE);
        if (DeviceUtils.isTablet(this)) {
            createNewView.setVisibility(View.INVISIBLE);
            searchButton.setVisibility(View.GONE);
            findViewById(R.id.overflowButton).setVisibility(View.GONE);
        }
    }

    /**
     * The favorites count comes from the section view through the favorites filter, not from the
     * adapter, and is recomputed only at setup and on multi-window changes. With favorites_count
     * 4, six favorites or multi-window give a horizontal list whose items are one grid-item height
     * wide. Three favorites give a 4-column grid that cannot scroll vertically, with MATCH_PARENT
     * item width.
     */
    private void setupFavoritesLayout(boolean useColumnLayout) {
        final Resources resources = getResources();
        final int maxFavorites = resources.getInteger(R.integer.favorites_count);
        final boolean hasSectionScroll = new SectionFilter(AppSection.FAVORITES).filter(dataManager.getSectionView().getItems()).size() > maxFavorites;
        final boolean useLinearLayout = hasSectionScroll || useColumnLayout;

        final RecyclerView.LayoutManager lm;
        if (useLinearLayout) {
            lm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        } else {
            lm = new GridLayoutManager(this, maxFavorites) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
        }
        favoritesRecycler.setLayoutManager(lm);

        final int favsHeight = useLinearLayout ? resources.getDimensionPixelSize(R.dimen.launchpad_apps_grid_item_height) : ViewGroup.LayoutParams.MATCH_PARENT;
        favoritesAdapter.setItemWidth(favsHeight);
    }

    /**
     * A requested finish slides out with the dock exit animation. Otherwise, above API 27, the
     * transition is disabled; on older releases the default stays.
     */
    @Override
    public void finish() {
        super.finish();
        if (finishRequested) {
            overridePendingTransition(0, R.anim.dock_bottom_exit);
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * The favorites strip is shown even when empty, so its placeholder can accept drops while
     * favorites are being edited.
     */
    private void switchToEditFavorites() {
        showDragModeTop();
        setFavoritesEmpty(favoritesAdapter.getItems().isEmpty());
        setFavoritesVisible(true);
    }

    /**
     * The divider follows the container, so no stray divider remains when the strip is hidden.
     */
    private void setFavoritesVisible(boolean visible) {
        findViewById(R.id.favoritesContainer).setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.favoritesTopDivider).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the order locally only; submission waits until drag mode is finished.
     */
    @Override
    public void onDropped() {
        saveDragOrder(false);
    }

    /**
     * The placeholder and the list are mutually exclusive; exactly one of the two is visible.
     */
    @Override
    public void setFavoritesEmpty(boolean empty) {
        emptyFavoritesText.setVisibility(empty ? View.VISIBLE : View.GONE);
        favoritesRecycler.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setSectionsEmpty(boolean empty) {
        emptyAppsText.setVisibility(empty ? View.VISIBLE : View.GONE);
        appsRecycler.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * Does not call the superclass; it finishes directly so the dock exit animation is used.
     */
    @Override
    public void onBackPressed() {
        finishRequested = true;
        finish();
    }

    /**
     * The launcher button sets finishRequested and falls through to finish. Settings sets result
     * 100, notifies the hosting app, then finishes without the dock animation. Any other view is
     * treated as a tab and returns without finishing.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.launchpadButton) {
            finishRequested = true;
        } else if (viewId == R.id.launchpad_tab_settings) {
            setResult(100);
            HostingApp.getInstance().notifyReady();
        } else {
            if (viewId == R.id.launchpad_tab_new) {
                // The drawable state is read before the selection loop changes it. An activated
                // tab gets the tab_new description, otherwise tab_close, and a touch-exploration
                // end event is then sent from the view.
                boolean isActivated = false;
                for (int state : v.getDrawableState()) {
                    if (state == android.R.attr.state_activated) {
                        isActivated = true;
                    }
                }
                String label = isActivated ? v.getResources().getString(R.string.accessibility_launchpad_tab_new) : v.getResources().getString(R.string.accessibility_launchpad_tab_close);
                v.setContentDescription(label);
                v.sendAccessibilityEvent(AccessibilityEvent.TYPE_TOUCH_EXPLORATION_GESTURE_END);
            }
            // Tabs are matched by view id, so a tab that changes currentTab during the loop does
            // not affect how the remaining tabs are matched.
            for (TabEntry tab : tabs) {
                tab.setSelected(tab.viewId == viewId);
            }
            return;
        }
        finish();
    }

    /**
     * The fragment is null for the APPS entry, which never shows a details fragment.
     */
    private class TabEntry {

        final View view;
        final int viewId;

        private final Fragment fragment;
        private final String tabName;

        private TabEntry(Fragment fragment, String tabName, View view ) {
            this.fragment = fragment;
            this.tabName = tabName;
            this.view = view;
            this.viewId = view.getId();
        }

        /**
         * Select or deselect tab item.
         *
         * @param selected if true selects, deselects otherwise
         */
        void setSelected(boolean selected)
        {
            // On phones, a user tap on the already-current tab (not during restore or after a
            // pause) deactivates it and returns to the landing section. For example, with NEW open
            // a tap switches currentTab to "APPS", and a second tap reopens NEW with its stored
            // fragment. On tablets selection only toggles the activated state and currentTab.
            if (selected) {
                if (tabName.equals(currentTab) && !DeviceUtils.isTablet(LaunchPadActivity.this) && !restoring && !wasPaused) {
                    // If the current tab is clicked show apps section.
                    view.setActivated(false);
                    showLandingSection();
                    currentTab = "APPS";
                } else {
                    view.setActivated(true);
                    if (! DeviceUtils.isTablet(LaunchPadActivity.this) && tabName == "NEW") {
                        showDetailsFragment(fragment, R.id.section_details);
                    }
                    currentTab = tabName;
                }
            } else {
                view.setActivated(false);
            }
        }
    }

    /**
     * Phone tab: the NEW entry is registered only when visible, so with no sections it never
     * appears in tabs.
     */
    private class NewTabSection extends TabSectionBase {
        @Override
        protected void setTabVisible(boolean visible) {
            View tabNew = findViewById(R.id.launchpad_tab_new);
            if (visible) {
                tabNew.setVisibility(View.VISIBLE);
                tabNew.setOnClickListener(LaunchPadActivity.this);

                tabs.add(new TabEntry(createFragment(), "NEW", tabNew));
            } else {
                tabNew.setVisibility(View.INVISIBLE);
                tabNew.setOnClickListener(null);
            }
        }
    }

    /**
     * Tablet variant: the fragment is placed directly in the create_new container, and the APPS
     * tab is registered whether or not that container is visible.
     */
    private class AppsTabSection extends TabSectionBase {
        @Override
        protected void setTabVisible(boolean visible) {
            View createNewLayout = findViewById(R.id.create_new);

            if (visible) {
                createNewLayout.setVisibility(View.VISIBLE);
                replaceFragment(createFragment(), R.id.create_new);
            } else {
                createNewLayout.setVisibility(View.INVISIBLE);
            }

            View tabApps = findViewById(R.id.launchpad_tab_apps_layout);
            tabApps.setOnClickListener(LaunchPadActivity.this);

            tabs.add(new TabEntry(null, "APPS", tabApps));
        }
    }

    private abstract class TabSectionBase {
        protected abstract void setTabVisible(boolean visible);

        /**
         * Visibility depends only on whether the controller reports any sections.
         */
        public void init() {
            setTabVisible(dataManager.getSectionCount() != 0);
        }

        Fragment createFragment() {
            return new NewTabFragment();
        }
    }

    /**
     * An unauthorized start finishes before setContentView and skips all setup. onDestroy still
     * runs and finds bisShieldController null, so it must check for null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!HostingApp.getInstance().isAuthorized()) {
            finish();
            return;
        }
        setContentView(R.layout.launchpad_activity);

        initGd();
        initModel();

        // Announces the launcher opening and starts listening for authorization changes, which
        // finish the activity when authorization is lost.
        EventBus.post(new EventBus.Event("launcher_opened"));
        EventBus.subscribe(gdAuthListener, Boolean.class, "gd_authorized_state_changed");

        restoring = savedInstanceState != null;
        if (restoring) {
            movementMode = (DragMode) savedInstanceState.getSerializable("MOVEMENT_MODE_EXTRA_KEY");
        }
        // currentTab is not restored from the bundle, so each new instance starts on APPS;
        // restoreQuickActions later switches to NEW when the saved flag asks for it.
        if (currentTab == null) {
            currentTab = "APPS";
        }

        replaceFragment(new ProfileFragment(), R.id.profile_row);

        settingsTab = findViewById(R.id.launchpad_tab_settings);
        settingsTab.setOnClickListener(LaunchPadActivity.this);

        TabSectionBase createNewSection = DeviceUtils.isTablet(LaunchPadActivity.this) ?
                new AppsTabSection() :
                new NewTabSection();

        dragModeTopView = findViewById(R.id.dragModeTopView);
        profileContainer = findViewById(R.id.profileContainer);
        quickActionsContainer = findViewById(R.id.quickActionsContainer);
        dragModeTopViewLandscape = findViewById(R.id.dragModeTopViewLandscape);
        createNewView = findViewById(R.id.create_new);

        // Runs before setupTabs, so the tabs list is filled before setupTabs iterates it.
        createNewSection.init();
        setupTabs();
        setupDragModeMenu();
        bindViews();
        setupOverflowMenu();
        restoreQuickActions(savedInstanceState);
        // Created after bindViews but before restoreSearchMode, which needs it to reshow search.
        searchController = new SearchController();
        searchResultsAdapter = new SearchResultsAdapter(this, dataManager.getLaunchAdapter().getItems(), dataManager.getSectionHolder().getItems());

        searchResultsRecycler.setLayoutManager(new LinearLayoutManager(this));
        searchResultsRecycler.setAdapter(searchResultsAdapter);
        searchResultsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting to drag the results list hides the keyboard.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    DeviceUtils.hideKeyboard(LaunchPadActivity.this, searchEditText);
                }
            }
        });
        restoreSearchMode(savedInstanceState);
        setupViews();

        BisStatusProvider bisStatusProvider = BisStatusProviderFactory.create();
        View.OnClickListener bisClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before launching, so onStop and onUserLeaveHint do not treat the security
                // screen as leaving the launch pad; onStart clears it again.
                launchingSecurityScreen = true;
                SecurityStatusActivity.launch(LaunchPadActivity.this);
            }
        };
        bisShieldController = DeviceUtils.isTablet(this)
                              ? new BisTabController(bisStatusProvider, bisClickListener)
                              : new BisShieldViewController(bisStatusProvider, bisClickListener);
        // The constructor sets only the description and listener, so this call sets the initial
        // visibility.
        bisShieldController.updateShield();
    }

    @Override
    protected void onDestroy() {
        EventBus.unsubscribe(gdAuthListener);
        if (bisShieldController != null) {
            bisShieldController.unregister();
        }
        super.onDestroy();
    }

    /**
     * Rebuilds the favorites layout manager: entering multi-window switches to the horizontal
     * list, and leaving it recomputes whether the grid fits.
     */
    @Override
    public void onMultiWindowModeChanged(boolean multiWindow) {
        super.onMultiWindowModeChanged(multiWindow);
        setupFavoritesLayout(multiWindow);
    }

    @Override
    public void onPause() {
        super.onPause();
        wasPaused = true;
    }

    /**
     * After a pause, selection is reapplied while wasPaused is still true, so the current tab
     * stays active instead of toggling closed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerListener();
        // Reapply the tab selection after the activity was paused.
        if (wasPaused) {
            for (TabEntry tab : tabs) {
                tab.setSelected(tab.tabName.equals(currentTab));
            }
        }
        wasPaused = false;
    }

    /**
     * Stores the order locally without submitting it. The three keys are read back by
     * restoreSearchMode, restoreQuickActions and onCreate.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        saveDragOrder(false);
        if (searchController != null) {
            outState.putBoolean("SEARCH_MODE_KEY", searchController.isSearching());
        }
        outState.putBoolean("QUICK_ACTIONS_MODE_KEY", "NEW".equals(currentTab));
        outState.putSerializable("MOVEMENT_MODE_EXTRA_KEY", movementMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Returning from the security screen clears the flag, so later stops and leave hints
        // behave normally again.
        launchingSecurityScreen = false;
        EventBus.publish(true, "launchpad_activity_visibility_change");
    }

    @Override
    protected void onStop() {
        // While the security screen is opening, no "not visible" event is published, so
        // subscribers keep treating the launch pad as shown.
        if (!launchingSecurityScreen) {
            EventBus.publish(false, "launchpad_activity_visibility_change");
        }
        super.onStop();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving for another app finishes the launch pad without the dock exit animation, unless
        // the security screen is being opened.
        if (!launchingSecurityScreen) {
            finishRequested = false;
            finish();
        }
    }

    /**
     * An inner class, so each instance is tied to this activity and reads its recyclers directly.
     * Subclasses differ only in getMaxFavorites. The id lists name every view that receives drops
     * for the apps area and for the favorites area.
     */
    abstract class SectionAdapterBase extends SectionDragListener {

        SectionAdapterBase(SectionListener listener, DropListener dropListener) {
            super(listener, dropListener);
        }

        @Override
        public List<Integer> getSectionIds() {
            return Arrays.asList(R.id.tvSectionsEmpty, R.id.appsRecyclerView);
        }

        @Override
        public List<Integer> getFavoriteIds() {
            return Arrays.asList(R.id.tvEmptyFavorites, R.id.favoritesRecyclerView, R.id.favoritesContainer);
        }

        @Override
        public RecyclerView getSectionsView() {
            return appsRecycler;
        }

        @Override
        public RecyclerView getFavoritesView() {
            return favoritesRecycler;
        }

    }

}
