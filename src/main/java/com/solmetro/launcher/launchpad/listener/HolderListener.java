/*
 * Callback receiving a RecyclerView view holder through onHolderChanged.
 */
package com.solmetro.launcher.launchpad.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface HolderListener {

    void onHolderChanged(RecyclerView.ViewHolder holder);
}
