// Stands in for the container SDK's ICC foreground option enum.
package com.solmetro.gd.icc;

public enum GDICCForegroundOptions {
    PreferMeInForeground,
    PreferPeerInForeground
}
