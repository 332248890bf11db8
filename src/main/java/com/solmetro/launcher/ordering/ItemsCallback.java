/*
 * Hands a list of items to a consumer, which in this code sorts it in place.
 */
package com.solmetro.launcher.ordering;

import java.util.List;

public interface ItemsCallback<T> {
    void accept(List<T> items);
}
