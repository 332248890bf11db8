/*
 * Supplies a no-op onComplete, so a subclass overrides it only when needed.
 */
package app.listener;

import com.dravenex.secureline.core.api.interfaces.CompletionListener;

public abstract class EmptyCallbackAdapter implements CompletionListener {
    @Override
    public void onComplete() {
        // no handling
    }
}
