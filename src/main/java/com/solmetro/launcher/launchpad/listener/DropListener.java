/*
 * Callback notified when a launchpad drag ends or moves an item.
 */
package com.solmetro.launcher.launchpad.listener;

public interface DropListener {

    void onDropped();
}
