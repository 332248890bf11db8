/*
 * Coordinates the launcher button for the current activity, owning the button's view model, a
 * ButtonActionExecutor, and a BisStatusManager that shares that executor. bindActivity attaches
 * the activity's LauncherButtonView, which makes the executor ready. It then installs or removes
 * the opaque guard and queues an alpha change depending on whether the activity is a
 * LaunchPadActivity, and finally hands the activity to the status manager. The view model's status
 * follows the BisStatusProvider from construction onward.
 */
package com.solmetro.launcher.button;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solmetro.launcher.LaunchPadActivity;
import com.solmetro.launcher.bis.model.SecurityStatus;
import com.solmetro.launcher.bissecurity.BisStatusManager;
import com.solmetro.launcher.bissecurity.BisStatusProvider;
import com.solmetro.launcher.button.ActionGuards.ActionGuard;
import com.solmetro.launcher.button.ActionGuards.OpaqueActionGuard;

import java.util.function.Predicate;

public class LauncherButtonPresenter implements
        BisStatusManager.ActionFactory,
        ButtonActionExecutor.ActionReadinessChecker {
    /**
     * Static, so every presenter adds and removes the same guard instance, and the executor's set
     * holds it at most once.
     */
    private static final ActionGuard opaqueGuard = new OpaqueActionGuard(ChangeButtonAlphaAction.AlphaLevel.OPAQUE);
    private final ButtonActionExecutor executor = new ButtonActionExecutor(this);
    private final LauncherButtonViewModel viewModel = new LauncherButtonViewModel();
    @Nullable
    private LauncherButtonView buttonView;
    /**
     * Receives the executor and this presenter as its queue and action factory; all field
     * initializers run before the constructor body, so bindStatus can use it.
     */
    private final BisStatusManager statusBinder = new BisStatusManager(executor, this);

    public LauncherButtonPresenter() {
        bindStatus();
    }

    private void attachView(@Nullable LauncherButtonView view) {
        // Rebinding the same view does nothing; a null view detaches, which makes isReady false
        // and pauses the executor.
        if (buttonView == view) {
            return;
        }
        buttonView = view;

        if (view != null) {
            view.setModel(viewModel);
            executor.executePending();
        }
    }

    /**
     * Example: if the newest pending alpha action targets OPAQUE, a request for OPAQUE adds
     * nothing while a request for DEFAULT is enqueued; with no alpha action pending, the request
     * is always enqueued and completes at once if the button already has that level.
     */
    private void updateAlphaAction(final boolean doOpaque) {
        final ChangeButtonAlphaAction.AlphaLevel targetAlpha =
                doOpaque ? ChangeButtonAlphaAction.AlphaLevel.OPAQUE : ChangeButtonAlphaAction.AlphaLevel.DEFAULT;

        final ChangeButtonAlphaAction lastAlpha = (ChangeButtonAlphaAction)
                executor.findLast(new Predicate<ButtonAction>() {
                    @Override
                    public boolean test(final ButtonAction action) {
                        return action instanceof ChangeButtonAlphaAction;
                    }
                });

        if (lastAlpha == null || lastAlpha.getTargetAlpha().equals(targetAlpha) == false) {
            executor.enqueue(new ChangeButtonAlphaAction(viewModel, targetAlpha));
        }
    }

    @Override
    public ButtonAction createAction(final ChangeButtonAlphaAction.AlphaLevel level) {
        return new ChangeButtonAlphaAction(viewModel, level);
    }


    /**
     * Seeds the model with the provider's current status before listening, so the button reflects
     * a status that was set before this presenter existed.
     */
    private void bindStatus() {
        final BisStatusProvider provider = statusBinder.getStatusSource();
        viewModel.setStatus(provider.getStatus());
        provider.addListener(new BisStatusProvider.StatusListener() {
            @Override
            public void onStatusChanged(@NonNull final SecurityStatus status) {
                viewModel.setStatus(status);
            }
        });
    }

    private void updateGuard(final boolean launchPadEnabled) {
        if (launchPadEnabled) {
            executor.addGuard(opaqueGuard);
        } else {
            executor.removeGuard(opaqueGuard);
        }

    }

    @Override
    public boolean isReady() {
        return buttonView != null;
    }

    public void bindActivity(Activity activity) {
        final LauncherButtonView newView = LauncherButtonView.findIn(activity);
        // Activities whose launcher button is hidden are ignored.
        if (newView != null && newView.getVisibility() != View.VISIBLE) {
            return;
        }
        attachView(newView);
        // The guard and the alpha request are applied even when the activity has no button and the
        // executor is paused; the queued alpha action runs once a later attachView calls
        // executePending.
        final boolean opaqueMode = activity instanceof LaunchPadActivity;
        updateGuard(opaqueMode);
        updateAlphaAction(opaqueMode);
        statusBinder.onActivityChanged(activity);
    }
}
