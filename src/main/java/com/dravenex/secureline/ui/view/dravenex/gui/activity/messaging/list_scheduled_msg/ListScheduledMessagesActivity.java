/*
 * Screen listing scheduled messages: onCreate binds views and the list adapter, then creates the
 * presenter, starts it and asks it to load messages and the next page. The presenter reports back
 * through the DetailsView methods, and those marked @WorkerThread post their work to the UI thread
 * before touching views. Actions from list rows, the long-press menu, the delete confirmation and
 * the disclaimer dialog arrive through the implemented listener interfaces and are forwarded to
 * the presenter or turned into navigation intents. A status filter chosen in a popup goes to the
 * presenter, which passes it back with results to pick count and empty-state texts.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging.list_scheduled_msg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.log.Logger;
import app.data.model.schedule.ScheduledMessage;
import app.data.model.schedule.ScheduledMessage.ScheduledMessageStatus;

import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.BaseRemoveAlertDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.RemoveAlertDialogFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.scheduled_msg.ScheduledMessageDisclaimerBottomDialog;
import com.dravenex.secureline.ui.view.dravenex.gui.dialog.scheduled_msg.ScheduledMessageListLongPressDialog;
import com.dravenex.secureline.ui.view.dravenex.util.CommonUtils;
import com.dravenex.secureline.ui.view.dravenex.util.LinearLayoutManagerSafe;
import com.dravenex.sl2_bb.R;

import java.util.List;

public class ListScheduledMessagesActivity extends BaseAnimatedActivity implements
    ScheduledMessageListContract.DetailsView,
    ScheduledMessageListAdapter.ItemActionListener,
    ScheduledMessageListLongPressDialog.ActionListener,
    RemoveAlertDialogFragment.RemoveAlertListener,
    ScheduledMessageDisclaimerBottomDialog.DisclaimerListener {
  /**
   * Assigned in onCreate after the adapter exists, because presenter callbacks such as
   * showMessages write to the adapter; onDestroy checks it for null.
   */
  ScheduledMessageListContract.DetailsPresenter presenter;
  private RecyclerView recyclerView;
  private ImageView syncProgress;
  private View syncButton;
  private View loadingFromDbProgress;
  private ScheduledMessageListAdapter adapter;
  private View backButton;
  private FrameLayout filterButton;
  private SecureTextView messagesQuantityText;
  private SecureTextView emptyStateText;
  private View emptyStateContainer;
  private SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Non-null only while a filter popup exists; its dismiss listener or onPause sets it back to
   * null.
   */
  @Nullable private PopupWindow filterPopupWindow;

  /**
   * Builds a fresh popup on each call rather than reusing one, anchored as a drop-down under the
   * filter button.
   */
  private void showFilterPopup(View target) {
    LayoutInflater inflater = getLayoutInflater();
    @SuppressLint("InflateParams")
    View popupView =
        inflater.inflate(R.layout.scheduled_msgs_filter_popup_window, null);

    // The old popup is dismissed before the field is replaced, so at most one filter popup is on
    // screen.
    if (filterPopupWindow != null && filterPopupWindow.isShowing()) {
      filterPopupWindow.dismiss();
    }

    filterPopupWindow =
        new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    // A background drawable together with outside-touchable lets a tap outside the popup close it.
    filterPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    filterPopupWindow.setOutsideTouchable(true);

    filterPopupWindow.setOnDismissListener(() -> filterPopupWindow = null);

    // Each option passes its status to the presenter and then closes the popup; a null filter
    // stands for all statuses.
    popupView.findViewById(R.id.all).setOnClickListener(v -> {
      presenter.setStatusFilter(null);
      filterPopupWindow.dismiss();
    });

    popupView.findViewById(R.id.active).setOnClickListener(v -> {
      presenter.setStatusFilter(ScheduledMessageStatus.Active);
      filterPopupWindow.dismiss();
    });

    popupView.findViewById(R.id.inActive).setOnClickListener(v -> {
      presenter.setStatusFilter(ScheduledMessageStatus.InActive);
      filterPopupWindow.dismiss();
    });

    popupView.findViewById(R.id.processed).setOnClickListener(v -> {
      presenter.setStatusFilter(ScheduledMessageStatus.Processed);
      filterPopupWindow.dismiss();
    });

    filterPopupWindow.showAsDropDown(target);
  }

  private void setClickListeners() {
    filterButton.setOnClickListener(this);
    backButton.setOnClickListener(this);
    syncButton.setOnClickListener(this);
  }

  /**
   * Starts from the all-messages text and swaps it per filter; for example, size 3 with Active
   * formats textActiveScheduledMessage with 3. A null filter or None has no case here, so the
   * all-messages text stays.
   */
  private void updateCountText(int size, @Nullable ScheduledMessageStatus filter) {
    var text = getString(R.string.textAllScheduledMessage, size);
    if (filter != null) {
      switch (filter) {
        case Active ->
            text = getString(R.string.textActiveScheduledMessage, size);
        case InActive ->
            text = getString(R.string.textInActiveScheduledMessage, size);
        case Processed ->
            text = getString(R.string.textProcessedScheduledMessage, size);
      }
    }
    messagesQuantityText.setText(text);
  }

  /**
   * Only when the list is empty does it choose a message; for a non-empty list it just hides the
   * container.
   */
  private void updateEmptyState(boolean isEmpty, @Nullable ScheduledMessageStatus filter) {
    if (isEmpty) {
      if (filter == null) {
        emptyStateText.setText(R.string.youHaveNoScheduledMessages);
      } else {
        switch (filter) {
          case Active -> emptyStateText.setText(R.string.youHaveNoActiveScheduledMessages);
          case InActive -> emptyStateText.setText(R.string.youHaveNoInActiveScheduledMessages);
          case Processed -> emptyStateText.setText(R.string.youHaveNoProcessedScheduledMessages);
          // None gets the same text as no filter at all.
          case None -> emptyStateText.setText(R.string.youHaveNoScheduledMessages);
        }
      }
      emptyStateContainer.setVisibility(View.VISIBLE);
    } else {
      emptyStateContainer.setVisibility(View.GONE);
    }
  }

  private void bindViews() {
    emptyStateContainer = findViewById(R.id.noScheduledMessagesYetContainer);
    emptyStateText = findViewById(R.id.noScheduledMessagesYetText);
    recyclerView = findViewById(R.id.scheduledMessagesList);
    syncProgress = findViewById(R.id.syncProgress);
    syncButton = findViewById(R.id.syncButton);
    loadingFromDbProgress = findViewById(R.id.loadingFromDbProgress);
    messagesQuantityText =
        findViewById(R.id.scheduledMessagesQuantity);
    filterButton = findViewById(R.id.buttonFilter);
    backButton = findViewById(R.id.backButton);
    swipeRefreshLayout = findViewById(R.id.swipeToRefresh);
  }

  @Override
  public void onBackPressed() {
    closeScreen();
  }

  private void closeScreen() {
    finishWithAnimation(0, R.anim.screen_vertical_disappear);
  }

  /**
   * Vertical, non-reversed layout; the adapter receives this activity as its ItemActionListener
   * for clicks, long clicks and similar row actions.
   */
  private void setupRecyclerView() {
    var layoutManager =
        new LinearLayoutManagerSafe(this, RecyclerView.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);
    adapter = new ScheduledMessageListAdapter(this);
    recyclerView.setAdapter(adapter);
  }

  /**
   * Pull-to-refresh requests the next page; the spinner is turned off in updateSyncIndicator once
   * syncing stops.
   */
  private void setupSwipeRefresh() {
    swipeRefreshLayout.setColorSchemeResources(R.color.mainBlueColor);
    swipeRefreshLayout.setOnRefreshListener(
        () -> presenter.loadNextPage());
  }

  @Override
  public void showMessages(@NonNull List<ScheduledMessage> messages,
                           @Nullable ScheduledMessageStatus filter) {
    // The empty state and count are read back from the adapter after setItems, so both reflect
    // what the list now holds.
    adapter.setItems(messages);
    updateEmptyState(adapter.getItemCount() <= 0, filter);
    updateCountText(adapter.getItemCount(), filter);
  }

  @Override
  public void onDisable(long scheduledMessageId) {
    presenter.markInactive(scheduledMessageId);
  }

  @Override
  public void showDisclaimer() {
    ScheduledMessageDisclaimerBottomDialog dialog =
        ScheduledMessageDisclaimerBottomDialog.newInstance();
    CommonUtils.showDialogSafely(this, ScheduledMessageDisclaimerBottomDialog.TAG,
        dialog);
  }

  @Override
  public void onResponse(String requestTag, Object responseStatus, Object response) throws Exception {
  }

  @Override
  public void onRemoveConfirmed(BaseRemoveAlertDialog.RemoveType type, @Nullable Long itemId) {
    // Deletion proceeds only for the scheduled-message remove type and when the dialog carried an
    // id.
    if (type == BaseRemoveAlertDialog.RemoveType.DELETE_SCHEDULED_MESSAGE && itemId != null) {
      presenter.deleteMessage(itemId);
    }
  }

  @Override
  public void onRemoveCancelled(BaseRemoveAlertDialog.RemoveType type) {
  }

  @Override
  public void onDelete(long scheduledMessageId) {
    // Deletion is not done here: the id is handed to the confirmation dialog and comes back
    // through onRemoveConfirmed.
    RemoveAlertDialogFragment dialog =
        RemoveAlertDialogFragment.newInstance(BaseRemoveAlertDialog.RemoveType.DELETE_SCHEDULED_MESSAGE,
            scheduledMessageId, false);
    CommonUtils.showDialogSafely(this, RemoveAlertDialogFragment.TAG,
        dialog);
  }

  @Override
  @WorkerThread
  public void updateItemStatus(long messageId, ScheduledMessageStatus status) {
    runOnUiThread(() -> adapter.updateItemStatus(messageId, status));
  }

  @Override
  public void onEnable(long scheduledMessageId) {
    presenter.markActive(scheduledMessageId);

  }

  @Override
  @WorkerThread
  public void showToastFromBackground(String message) {
    runOnUiThread(() -> showToast(message));
  }

  @Override
  public void onItemLongClick(ScheduledMessage scheduledMessage) {
    // The presenter builds the menu configuration for the pressed message, and the resulting menu
    // choices return through onEdit, onClone, onEnable, onDisable and onDelete.
    ScheduledMessageListLongPressDialog dialog =
        ScheduledMessageListLongPressDialog.newInstance(
            presenter.buildLongPressDialogData(scheduledMessage));
    CommonUtils.showDialogSafely(this, ScheduledMessageListLongPressDialog.TAG,
        dialog);
  }

  @Override
  public void onEdit(long scheduledMessageId) {
    var intent = ScreenIntents.scheduledMessageIntent(this, scheduledMessageId);
    startActivity(intent);
    overridePendingTransition(R.anim.screen_vertical_appear, 0);
  }

  @Override
  @WorkerThread
  public void showSyncProgress(boolean isSyncing) {
    runOnUiThread(() -> updateSyncIndicator(isSyncing));
  }

  @Override
  @WorkerThread
  public void setLoadingFromDbVisible(boolean isLoadingFromDb) {
    // the presenter reloads from its event handlers, on the dispatching thread
    runOnUiThread(() -> loadingFromDbProgress.setVisibility(isLoadingFromDb ? View.VISIBLE : View.GONE));
  }

  @Override
  @WorkerThread
  public void removeMessageItem(long scheduledMessageId,
                                @Nullable ScheduledMessageStatus filter) {
    // After removing the row, the empty state and count are recomputed from the adapter with the
    // filter the presenter passed in.
    runOnUiThread(() -> {
      adapter.removeItem(scheduledMessageId);
      updateEmptyState(adapter.getItemCount() <= 0, filter);
      updateCountText(adapter.getItemCount(), filter);
    });
  }

  @Override
  public void showNoNetworkError() {
    Toast.makeText(this, R.string.noNetworkConnection, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onClone(long scheduledMessageId) {
    Intent intent =
        ScreenIntents.addUpdateScheduledMessageIntent(this, scheduledMessageId, true);
    startActivity(intent);
    overridePendingTransition(R.anim.screen_vertical_appear, 0);
  }

  @Override
  public void showToast(String message) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onConfirm(boolean fromRetry) {
    // The flag from the disclaimer dialog is forwarded so the presenter can tell a retry from a
    // first confirmation.
    presenter.onRefreshRequested(fromRetry);
  }

  @Override
  public void onCancel() {
    // Declining the disclaimer closes the whole screen, using the same exit animation as
    // closeScreen.
    finish();
    overridePendingTransition(0, R.anim.screen_vertical_disappear);
  }

  @Override
  public void onItemClick(ScheduledMessage scheduledMessage) {
    var intent = ScreenIntents.scheduledMessageIntent(this, scheduledMessage.getId());
    startActivity(intent);
    overridePendingTransition(R.anim.screen_vertical_appear, 0);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.backButton -> closeScreen();
      case R.id.buttonFilter -> showFilterPopup(v);
      // A null id asks for the scheduled-message screen without an existing message.
      case R.id.fab -> {
        var intent = ScreenIntents.scheduledMessageIntent(this, null);
        startActivity(intent);
        overridePendingTransition(R.anim.screen_vertical_appear, 0);
      }
      case R.id.syncButton -> {
        presenter.loadNextPage();
      }
      default -> {
      }

    }
  }

  @Override
  public boolean isValid() {
    // False once the activity is finishing.
    return !isFinishing();
  }

  @Override
  public void updateSyncIndicator(boolean isSyncing) {
    // The syncProgress image must hold an Animatable drawable, or this cast throws.
    var syncProgressDrawable = (Animatable) syncProgress.getDrawable();
    if (isSyncing) {
      syncProgressDrawable.start();
    } else if (syncProgressDrawable.isRunning()) {
      syncProgressDrawable.stop();
    }
    // Ends a pull-to-refresh spinner when the sync finishes, since setupSwipeRefresh only starts
    // the load.
    if (!isSyncing && swipeRefreshLayout.isRefreshing()) {
      swipeRefreshLayout.setRefreshing(false);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_scheduled_messages);

    // Views must be bound before listeners, the adapter and swipe refresh are set up on them.
    bindViews();
    setClickListeners();
    setupRecyclerView();
    setupSwipeRefresh();
    setupFab();

    presenter = new ScheduledMessageListPresenter(this);
    presenter.start();

    // The presenter is started before any load, and the local load is requested ahead of the
    // next-page load.
    presenter.loadMessages(true);
    presenter.loadNextPage();
  }

  @Override
  protected void onDestroy() {
    if (presenter != null) {
      presenter.stop();
    }
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();

    // The dismiss listener is detached first so this dismiss does not run it; the field is nulled
    // either way.
    if (filterPopupWindow != null && filterPopupWindow.isShowing()) {
      filterPopupWindow.setOnDismissListener(null);
      filterPopupWindow.dismiss();
    }
    filterPopupWindow = null;
  }

  protected void setupFab() {
    ImageView fabImageView = null;
    try {
      fabImageView = findViewById(R.id.fab_icon);

      // If the layout lacks the FAB, findViewById returns null and this call throws, which the
      // catch below logs.
      findViewById(R.id.fab).setOnClickListener(this);

    } catch (Exception e) {
      // the layout may not include the FAB views, so just skip this code
      Logger.errorWithException(ListScheduledMessagesActivity.class.getName(),
          "FAB layout not found", e);
    }

    // The icon is set only if its view was found before any failure.
    if (fabImageView != null) {
      fabImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.edit_white_toolbar_icon));
    }
  }
}
