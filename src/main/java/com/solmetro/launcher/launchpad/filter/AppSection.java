/*
 * Names the two groups a launchpad app can belong to.
 */
package com.solmetro.launcher.launchpad.filter;

public enum AppSection {
    SECTIONS,
    FAVORITES
}
