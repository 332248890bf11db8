/*
 * Base for one step run by ButtonActionExecutor: subclasses implement perform and call
 * notifyComplete when finished, while callers hook in through onStart and onComplete. Callbacks
 * run in registration order, and the lists are never cleared, so every call to notifyStart or
 * notifyComplete runs all of them again.
 */
package com.solmetro.launcher.button;

import androidx.annotation.NonNull;

import java.util.LinkedList;
import java.util.List;

public abstract class ButtonAction {

    @NonNull
    private List<Runnable> startCallbacks = new LinkedList<>();

    @NonNull
    private List<Runnable> completeCallbacks = new LinkedList<>();

    public abstract void perform();

    public ButtonAction onComplete(@NonNull final Runnable action) {
        completeCallbacks.add(action);
        return this;
    }

    public ButtonAction onStart(@NonNull final Runnable action) {
        startCallbacks.add(action);
        return this;
    }

    public void notifyStart() {
        for (Runnable r: startCallbacks) {
            r.run();
        }
    }

    void notifyComplete() {
        for (Runnable r: completeCallbacks) {
            r.run();
        }
    }
}
