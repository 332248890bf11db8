/*
 * Runs ButtonActions one at a time, in FIFO order, on the Handler of the thread that created the
 * executor. enqueue and enqueueAll append actions and then try to start work. executePending
 * starts the next action that every guard allows, but only when the ActionReadinessChecker reports
 * ready and nothing is running. A started action's perform is posted rather than called inline,
 * and its completion posts a task that clears currentAction and starts the next action, so each
 * step begins on a fresh handler turn. Guards, findLast and the cancel methods see only pending
 * entries, so a running action is never cancelled here.
 */
package com.solmetro.launcher.button;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solmetro.launcher.button.ActionGuards.ActionGuard;
import com.solmetro.launcher.util.Logger;

import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.function.Predicate;

public class ButtonActionExecutor {
    private final Handler handler = new Handler();
    private final Deque<ButtonAction> queue = new LinkedList<>();
    /**
     * An action starts only if every guard allows it; since this is a set, adding the same guard
     * twice has no extra effect.
     */
    private final Set<ActionGuard> guards = new HashSet<>();
    /**
     * Non-null from the moment an action starts until the posted task in onCurrentCompleted clears
     * it; while it is set, executePending returns at once.
     */
    @Nullable
    private ButtonAction currentAction;
    @NonNull
    private final ActionReadinessChecker checker;

    ButtonActionExecutor(@NonNull ActionReadinessChecker checker) {
        this.checker = checker;
    }

    /**
     * With no guards this returns true; a single refusal is enough to reject the action.
     */
    private boolean canRun(ButtonAction action) {
        for(ActionGuard guard: guards) {
            if (!guard.allows(action)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Posting the reset defers the next action until the completing action's own callbacks have
     * all returned.
     */
    private void onCurrentCompleted() {
        Logger.log("LauncherButtonActionsExecutor","LAUNCHER_LIB LBIS", "onActionCompleted");
        handler.post(new Runnable() {
            @Override
            public void run() {
                currentAction = null;
                executePending();
            }
        });
    }

    public interface ActionReadinessChecker {
        boolean isReady();
    }

    /**
     * Scans pending actions newest first and returns the first match, or null; the running action
     * is no longer in the queue, so it is never returned.
     */
    public ButtonAction findLast(Predicate<ButtonAction> predicate) {
        for(Iterator<ButtonAction> it = queue.descendingIterator(); it.hasNext();) {
            ButtonAction action = it.next();
            if (predicate.test(action)) {
                return action;
            }
        }
        return null;
    }

    /**
     * When the checker reports not ready or an action is running, this has no effect and the queue
     * keeps its entries for a later call, such as the one the presenter makes after attaching a
     * view.
     */
    void executePending() {
        Logger.log("LauncherButtonActionsExecutor","LAUNCHER_LIB LBIS","executePendingActions");
        if (!checker.isReady() ) {
            return;
        }

        if(currentAction != null) {
            return;
        }

        // Actions rejected by a guard are dropped until one gets started.
        do {
            // Example: with queue [A, B] and a guard that refuses A, A is polled and discarded,
            // then B is started and the loop ends; if every entry is refused, the queue empties
            // and the method returns with nothing running.
            ButtonAction action = queue.poll();
            if(action == null) {
                return;
            }

            if (canRun(action)) {
                action.notifyStart();
                // Set before perform is posted, so any enqueue made in the meantime only adds to
                // the queue.
                currentAction = action;
                action.onComplete(new Runnable() {
                              @Override
                              public void run() {
                                  onCurrentCompleted();
                              }
                          });
                // Posting defers perform, so enqueue returns before the action's animation starts.
                handler.post(new Runnable() {
                              @Override
                              public void run() {
                                  action.perform();
                              }
                          });
            }
        } while (currentAction == null);
    }

    public void addGuard(ActionGuard guard) {
        guards.add(guard);
    }

    public void enqueue(ButtonAction action) {
        Logger.log("LauncherButtonActionsExecutor","LAUNCHER_LIB LBIS",
                "enqueue action:" + action);
        queue.add(action);
        executePending();
    }

    public void enqueueAll(Collection<? extends ButtonAction> actions) {
        Logger.log("LauncherButtonActionsExecutor","LAUNCHER_LIB LBIS",  "enqueueAll");
        queue.addAll(actions);
        executePending();
    }

    @Nullable
    public ButtonAction getCurrentAction() {
        return currentAction;
    }

    public void removeGuard(ActionGuard guard) {
        guards.remove(guard);
    }

    /**
     * Removes only pending matches; an action that is already running is left to finish.
     */
    public void cancelMatching(Predicate<ButtonAction> predicate) {
        Logger.log("LauncherButtonActionsExecutor","LAUNCHER_LIB LBIS",  "cancelAllPending");

        for (Iterator<ButtonAction> it = queue.iterator(); it.hasNext(); ) {
            if (predicate.test(it.next())) {
                it.remove();
            }
        }
    }

    public void cancelAll() {
        Logger.log("LauncherButtonActionsExecutor","LAUNCHER_LIB LBIS", "cancelAllPending clear");
        queue.clear();
    }
}
