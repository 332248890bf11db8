package com.dravenex.secureline.ui.view.dravenex.util;

import java.util.ArrayList;
import java.util.List;

/**
 * One-way differences of two lists, compared with equals and kept in list order.
 */
public class ListDifference<T> {

    /** The elements of second that first does not contain. */
    public List<T> secondMinusFirst(List<T> first, List<T> second) {
        return firstMinusSecond(second, first);
    }

    /** The elements of first that second does not contain. */
    public List<T> firstMinusSecond(List<T> first, List<T> second) {
        List<T> result = new ArrayList<>();
        for (T item : first) {
            if (!second.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
