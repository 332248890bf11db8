/*
 * Turns security status changes into queued button animations and keeps the launcher and shield
 * badges in step with one shared badge model. It listens to the provider chosen by
 * BisStatusProviderFactory and queues a sequence for each new status: an alpha change, a status
 * change or badge move, an optional pulse, then another alpha change. Each queue first cancels any
 * stale sequence. onActivityChanged must run for an activity before badge-moving actions have
 * views to act on, and it records whether the launch pad is in front. overrideBadgeModel, set from
 * action callbacks, decides which badge shows the real model.
 */
package com.solmetro.launcher.bissecurity;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solmetro.launcher.LaunchPadActivity;
import com.solmetro.launcher.bis.model.BisSecurityBadgeViewModel;
import com.solmetro.launcher.bis.model.SecurityStatus;
import com.solmetro.launcher.bis.view.BisSecurityBadgeView;
import com.solmetro.launcher.bis.view.BisShieldView;
import com.solmetro.launcher.button.ButtonAction;
import com.solmetro.launcher.button.ButtonActionExecutor;
import com.solmetro.launcher.button.ChangeButtonAlphaAction;
import com.solmetro.launcher.button.ChangeSecurityStatusAction;
import com.solmetro.launcher.button.LauncherButtonView;
import com.solmetro.launcher.button.PulseBadgeAction;
import com.solmetro.launcher.button.ShowBadgeOnAction;
import com.solmetro.launcher.util.Logger;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;

public class BisStatusManager implements BisStatusProvider.StatusListener {

    private final BisSecurityBadgeViewModel securityModel = new BisSecurityBadgeViewModel();
    private final BisStatusProvider statusSource;

    private final ButtonActionExecutor buttonManager;
    private final ActionFactory actionFactory;

    /**
     * When true, the launcher badge shows the static BisSecurityBadgeViewModel.instance and the
     * shield badge shows securityModel. It is only changed from ShowBadgeOnAction start callbacks.
     */
    private boolean overrideBadgeModel;
    /**
     * Set in enqueueShowBadgeIfNeeded from the latest activity, and read when later status
     * sequences are built.
     */
    private boolean launchPadActive;
    // Status of the last queued sequence; its pending actions still bring the model to it.
    @Nullable
    private SecurityStatus queuedStatus;

    @Nullable
    private BisSecurityBadgeView launcherBadgeView;
    @Nullable
    private BisSecurityBadgeView shieldBadgeView;

    /**
     * The listener is added before the initial status is queued, and nothing is queued when the
     * provider is disabled. For example, with the no-op provider, listeners are registered but no
     * actions run.
     */
    public BisStatusManager(@NonNull ButtonActionExecutor buttonManager, @NonNull ActionFactory actionFactory) {
        this.statusSource = BisStatusProviderFactory.create();
        this.buttonManager = buttonManager;
        this.actionFactory = actionFactory;

        statusSource.addListener(this);
        if (statusSource.isEnabled()) {
            enqueueStatusUpdate(statusSource.getStatus());
        }
    }

    private void enqueueShowBadgeIfNeeded(Activity activity, BisSecurityBadgeView launcherBadge, BisSecurityBadgeView shieldBadge) {
        Logger.logDebug("BisStatusManager", "LAUNCHER_LIB LBIS", "enqueueShowBadgeOnIfNeeded");
        // Pending badge-move actions from an earlier activity are cancelled first, so at most one
        // from this call remains queued.
        buttonManager.cancelMatching(new Predicate<ButtonAction>() {
            public boolean test(ButtonAction action) {
                return action instanceof ShowBadgeOnAction;
            }
        });
        final boolean isLaunchPad = activity instanceof LaunchPadActivity;
        launchPadActive = isLaunchPad;
        // Off the launch pad, the badge is moved only for HIGH or CRITICAL. On the launch pad, any
        // status except UNKNOWN moves it.
        boolean threatDetected = (securityModel.getSecurityStatus().equals(SecurityStatus.HIGH) || securityModel.getSecurityStatus().equals(SecurityStatus.CRITICAL));
        boolean displayBadgeOnShield = (isLaunchPad && securityModel.getSecurityStatus() != SecurityStatus.UNKNOWN);

        if (displayBadgeOnShield || threatDetected) {
            // The target badge and the override value are chosen from isLaunchPad as captured now,
            // not when the action starts.
            buttonManager.enqueue(
                    new ShowBadgeOnAction(securityModel, isLaunchPad ? shieldBadge : launcherBadge)
                            .onStart(new Runnable() {
                                @Override
                                public void run() {
                                    overrideBadgeModel = isLaunchPad;
                                }
                            })
            );
        }
    }

    /**
     * Use pre-fetched Launcher | Shield BIS badges to update their models.
     * (does not update button state (BIS status))
     *
     * @param launcherBadge launcher badge instance to use
     * @param shieldBadge   shield badge instance to use
     */
    private void updateViews(@Nullable BisSecurityBadgeView launcherBadge, @Nullable BisSecurityBadgeView shieldBadge) {
        Logger.logDebug("BisStatusManager", "LAUNCHER_LIB LBIS", "updateViews");

        // The launcher badge always gets a model, either the shared static one or the real one,
        // depending on the override.
        if (launcherBadge != null) {
            launcherBadge.setModel(overrideBadgeModel
                    ? BisSecurityBadgeViewModel.instance
                    : securityModel
            );
        }

        // The shield badge is only bound to the real model while the override is in effect.
        if (overrideBadgeModel && shieldBadge != null) {
            shieldBadge.setModel(securityModel);
        }
    }

    @Nullable
    private BisSecurityBadgeView findShieldBadge(Activity activity) {
        BisShieldView shieldView = BisShieldView.findIn(activity);
        if (shieldView != null) {
            return shieldView.getBisBadge();
        }
        return null;
    }

    private boolean isLaunchPadActive() {
        return launchPadActive;
    }

    /**
     * Any status except NONE counts, including UNKNOWN and LOW, so those also get a pulse.
     */
    public static boolean hasThreat(@NonNull SecurityStatus status) {
        return status != SecurityStatus.NONE;
    }

    @Nullable
    private BisSecurityBadgeView findLauncherBadge(Activity activity) {
        LauncherButtonView launcherView = LauncherButtonView.findIn(activity);
        if (launcherView == null) {
            return null;
        }
        return launcherView.getBisBadge();
    }

    /**
     * Returns the last queued or running status-change action, and enqueueStatusUpdate uses it to
     * tell whether a status change is still pending.
     */
    @Nullable
    private ChangeSecurityStatusAction findBadgeAction() {
        return (ChangeSecurityStatusAction) buttonManager.findLast(new Predicate<ButtonAction>() {
            public boolean test(ButtonAction action) {
                return action instanceof ChangeSecurityStatusAction;
            }
        });
    }

    private void enqueueStatusUpdate(@NonNull SecurityStatus status) {
        Logger.logDebug("BisStatusManager", "LAUNCHER_LIB LBIS", "enqueueUpdateSecurityStatusAction new status:" + status);

        final SecurityStatus current = securityModel.getSecurityStatus();
        Logger.logDebug("BisStatusManager", "LAUNCHER_LIB LBIS", "enqueueUpdateSecurityStatusAction current status:" + current);

        final ButtonAction currentAction = buttonManager.getCurrentAction();
        // Skips queuing while an action is running and the status is unchanged, both shown and
        // last queued.
        if (current.equals(status) && status.equals(queuedStatus) && currentAction != null) {
            return;
        }
        // When nothing is running, no status change is pending and the model already shows the
        // status, there is nothing to animate. For example, LOW arrives while the model is LOW and
        // the queue is idle.
        if (currentAction == null && findBadgeAction() == null && current.equals(status)) {
            return;
        }

        // Every queued action, including unrelated ones, is cancelled before the new sequence is
        // queued. queuedStatus is recorded so a repeated identical status can be skipped.
        buttonManager.cancelAll();
        queuedStatus = status;
        buttonManager.enqueueAll(createStatusActions(status));
    }

    private Collection<? extends ButtonAction> createStatusActions(final SecurityStatus status) {
        Logger.logDebug("BisStatusManager", "LAUNCHER_LIB LBIS", "createUpdateSecurityStatusActions status:" + status);

        // Example: HIGH on the launch pad without the override gives OPAQUE, ChangeSecurityStatus,
        // ShowBadgeOn to the shield, Pulse and DEFAULT, five actions in all.
        final List<ButtonAction> actions = new LinkedList<>();
        actions.add(actionFactory.createAction(ChangeButtonAlphaAction.AlphaLevel.OPAQUE));

        if (overrideBadgeModel && !isLaunchPadActive()) {
            // Badge model is overridden outside the launch pad:
            // update the security status in Launcher's model, then remove override.
            actions.add(
                    new ShowBadgeOnAction(securityModel, launcherBadgeView)
                            .onStart(new Runnable() {
                                @Override
                                public void run() {
                                    overrideBadgeModel = false;
                                    securityModel.setSecurityStatus(status);
                                }
                            })
            );
        } else {
            // update Launcher Badge directly (otherwise)
            actions.add(new ChangeSecurityStatusAction(securityModel, status));

            // Launch pad is active and the status is known: show the badge on the shield.
            if (isLaunchPadActive() && status != SecurityStatus.UNKNOWN && status != SecurityStatus.NONE) {
                actions.add(new ShowBadgeOnAction(securityModel, shieldBadgeView)
                        .onStart(new Runnable() {
                            @Override
                            public void run() {
                                overrideBadgeModel = isLaunchPadActive();
                            }
                        })
                );
            }
        }

        // The pulse follows the status or badge change, so it animates the badge that now holds
        // the new status.
        if (hasThreat(status)) {
            actions.add(new PulseBadgeAction(securityModel));
        }

        actions.add(actionFactory.createAction(ChangeButtonAlphaAction.AlphaLevel.DEFAULT));

        return actions;
    }

    @NonNull
    public BisStatusProvider getStatusSource() {
        return statusSource;
    }

    /**
     * Does nothing while the provider is disabled. Otherwise it refreshes the badge views that
     * later sequences capture, rebinds their models and queues a badge move if one is needed.
     */
    public void onActivityChanged(@NonNull Activity activity) {
        Logger.logDebug("BisStatusManager", "LAUNCHER_LIB LBIS", "onActivityChanged activity:" + activity);

        if (!statusSource.isEnabled()) {
            return;
        }
        launcherBadgeView = findLauncherBadge(activity);
        shieldBadgeView = findShieldBadge(activity);
        updateViews(launcherBadgeView, shieldBadgeView);
        enqueueShowBadgeIfNeeded(activity, launcherBadgeView, shieldBadgeView);
    }

    /**
     * Called synchronously from the provider's notifyListeners for every status, including
     * repeats. Repeats are filtered in enqueueStatusUpdate.
     */
    @Override
    public void onStatusChanged(@NonNull SecurityStatus status) {
        Logger.logDebug("BisStatusManager", "LAUNCHER_LIB LBIS", "onSecurityStatusUpdated status:" + status);

        enqueueStatusUpdate(status);
    }

    /**
     * Supplies the alpha-change actions that open and close each status sequence.
     */
    public interface ActionFactory {
        ButtonAction createAction(ChangeButtonAlphaAction.AlphaLevel alphaLevel);
    }

}
