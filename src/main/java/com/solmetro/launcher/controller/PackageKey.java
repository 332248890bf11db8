package com.solmetro.launcher.controller;

import java.util.Objects;

/** A package name together with a launch item kind. */
public class PackageKey {
    private final String packageName;
    private final int kind;

    public PackageKey(String packageName, int kind) {
        this.packageName = packageName;
        this.kind = kind;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PackageKey)) return false;
        PackageKey other = (PackageKey) o;
        return kind == other.kind && Objects.equals(packageName, other.packageName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, kind);
    }
}
