/*
 * Keeps the items of one app section in a new list, preserving input order. A null section returns
 * the input collection itself rather than a copy.
 */
package com.solmetro.launcher.launchpad.filter;

import com.solmetro.launcher.launchpad.model.SectionedItem;

import java.util.ArrayList;
import java.util.Collection;

public final class SectionFilter implements Filter<SectionedItem> {

    private final AppSection section;

    public SectionFilter(AppSection section) {
        this.section = section;
    }

    @Override
    public Collection<SectionedItem> filter(Collection<SectionedItem> input) {
        // null is for all sections, that's why return full input
        if (section == null) {
            return input;
        }
        Collection<SectionedItem> result = new ArrayList<>();
        for (SectionedItem item : input) {
            // Compared by identity, so items with a null section never match a non-null section.
            if (section == item.getSection()) {
                result.add(item);
            }
        }

        return result;
    }
}
