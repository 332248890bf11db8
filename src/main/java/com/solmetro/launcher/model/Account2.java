package com.solmetro.launcher.model;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * One entry of a stored launcher ordering: an app (by id, marked section and favorite or not) or
 * a named group of entries.
 */
public class Account2 {

    public enum AppEntryType {
        Application,
        Group
    }

    public final AppEntryType type;
    public final String name;
    public final boolean isSection;
    public final String appId;
    public final List<Account2> items;
    public final boolean isFavorite;

    public Account2(AppEntryType type, String name, boolean isSection, String appId, List<Account2> items, boolean isFavorite) {
        this.type = type;
        this.name = name;
        this.isSection = isSection;
        this.appId = appId;
        this.items = items == null ? Collections.<Account2>emptyList() : items;
        this.isFavorite = isFavorite;
    }

    public Account2(AppEntryType type, String name, boolean isSection, String appId, List<Account2> items) {
        this(type, name, isSection, appId, items, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Account2)) return false;
        Account2 other = (Account2) o;
        return type == other.type && isSection == other.isSection && isFavorite == other.isFavorite
                && Objects.equals(name, other.name) && Objects.equals(appId, other.appId) && items.equals(other.items);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, name, isSection, appId, items, isFavorite);
    }
}
