/*
 * Declares a filter returning the items of a collection it keeps.
 */
package com.solmetro.launcher.launchpad.filter;

import java.util.Collection;

public interface Filter<T> {

    Collection<T> filter(Collection<T> items);
}
