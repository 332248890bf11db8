package app.contacts.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the contact, group, conversation and message list adapters. The list sync (syncList,
 * moveItem, removeAt) and the filter hooks (applyFilter, applyFilterWithContext) are those of
 * DiffListAdapter.
 */
public abstract class BaseContactAdapter<E, VH extends RecyclerView.ViewHolder> extends DiffListAdapter<E, VH> {
}
