/*
 * Base for sources that supply their items and push changes to registered listeners. Listeners are
 * kept in insertion order in a LinkedHashSet, so a listener added twice is registered once.
 * notifyListeners calls each listener synchronously on the caller's thread.
 */
package com.solmetro.launcher.controller;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class ListenableSource<T> {

    Set<Listener<T>> listeners = new LinkedHashSet<Listener<T>>();

    public interface Listener<T> {
        public void onChanged(Collection<T> items);
    }

    public abstract Collection<T> fetchItems();

    protected void notifyListeners(Collection<T> items) {
        for (Listener<T> listener : listeners) {
            listener.onChanged(items);
        }
    }

    public void removeListener(Listener<T> listener) {
        listeners.remove(listener);
    }

    public void addListener(Listener<T> listener) {
        listeners.add(listener);
    }
}
