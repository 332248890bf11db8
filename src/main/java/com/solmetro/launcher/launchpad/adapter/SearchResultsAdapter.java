/*
 * Presents prefix search results over copied app and quick action lists as one flat list.
 * applyQuery lowercases the query, refills the two matched lists and then refreshes. getItemCount,
 * getItemViewType, getEntryAt and onBindViewHolder all map positions the same way: an apps header
 * and its matches, then a quick actions header and its matches. Each section appears only when it
 * has matches. Clicking an item row launches that entry with the context as the activity.
 */
package com.solmetro.launcher.launchpad.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solmetro.gd.widget.GDTextView;
import com.solmetro.launcher.R;
import com.solmetro.launcher.LaunchPadActivity;
import com.solmetro.launcher.controller.LaunchItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Filled only by applyQuery; both matched lists stay empty until a non-empty query.
     */
    private final List<LaunchItem> matchedApps = new ArrayList<>();
    private final List<LaunchItem> matchedQuickActions = new ArrayList<>();
    private Context context;
    private List<LaunchItem> apps;
    private List<LaunchItem> quickActions;

    public SearchResultsAdapter(Context context, List<LaunchItem> apps, List<LaunchItem> quickActions) {
        this.context = context;

        setSources(apps, quickActions);
    }

    /**
     * Maps a flat position to an item, or to null for a header. With 2 app and 3 quick action
     * matches, positions run: 0 header, 1–2 apps, 3 header, 4–6 quick actions. Position 4 becomes
     * 3, then 1 after the apps, which is quick action 0.
     */
    private LaunchItem getEntryAt(int position) {
        if (matchedApps.size() > 0) {
            if (position == 0) {
                return null; // apps header
            }

            --position;

            if (position < matchedApps.size()) {
                return matchedApps.get(position);
            }

            position -= matchedApps.size();
        }

        // Reached with no app matches or past the app section, so 0 here is the quick actions
        // header.
        if (position == 0) {
            return null; // quick actions header
        }

        return matchedQuickActions.get(position - 1);
    }

    /**
     * Keeps source items whose title, lowercased in the default locale, starts with the token. An
     * empty token leaves target empty, so a blank query shows nothing.
     */
    private void filterInto(List<LaunchItem> source, List<LaunchItem> target, String token) {
        target.clear();

        if (TextUtils.isEmpty(token)) {
            return;
        }

        for (LaunchItem item : source) {
            if (item.getTitle().toLowerCase(Locale.getDefault()).startsWith(token)) {
                target.add(item);
            }
        }
    }

    private void launchEntry(int position) {
        LaunchItem entry = getEntryAt(position);

        if (entry != null) {
            // The context must be a LaunchPadActivity, or this cast throws ClassCastException.
            entry.launch((LaunchPadActivity) context);
        }
    }

    private void setSources(List<LaunchItem> apps, List<LaunchItem> quickActions) {
        // Copies, so later changes to the caller's lists do not show in results.
        this.apps = new ArrayList<>(apps);
        this.quickActions = new ArrayList<>(quickActions);
    }

    @Override
    public int getItemCount() {
        // Each non-empty section counts one header plus its matches; e.g. 2 app and 3 quick action
        // matches give 3 + 4 = 7, and no matches give 0.
        int count = 0;

        if (matchedApps.size() > 0) {
            count += 1 + matchedApps.size();
        }

        if (matchedQuickActions.size() > 0) {
            count += 1 + matchedQuickActions.size();
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (matchedApps.size() > 0) {
            if (position == 0) {
                return 0;
            }

            --position;

            if (position < matchedApps.size()) {
                return 1;
            }

            position -= matchedApps.size();
        }

        if (position == 0) {
            return 0;
        }

        return 1;
    }

    public void applyQuery(String query) {
        // query must not be null. It is lowercased in the default locale, as the titles it is
        // compared to are.
        String token = query.toLowerCase(Locale.getDefault());

        filterInto(apps, matchedApps, token);
        filterInto(quickActions, matchedQuickActions, token);

        notifyDataSetChanged();
    }

    public void updateSources(List<LaunchItem> apps, List<LaunchItem> quickActions) {
        // New sources are not searched until the next applyQuery; the matched lists still hold
        // results from the old sources.
        setSources(apps, quickActions);
        notifyDataSetChanged();
    }

    public class SearchItemViewHolder extends RecyclerView.ViewHolder {
        GDTextView nameText;
        ImageView iconView;
        View contentView;

        SearchItemViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.appSearchItemContent);
            nameText = itemView.findViewById(R.id.appText);
            iconView = itemView.findViewById(R.id.appImage);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();

                    if (position != RecyclerView.NO_POSITION) {
                        launchEntry(position);
                    }
                }
            });
        }

        /**
         * Uses the placeholder when the item has no icon and sets a mutated copy, so this row's
         * drawable state is its own.
         */
        void bindItem(LaunchItem item) {
            // Load custom icon or use default one
            Drawable icon = item.getIcon();

            if (icon == null) {
                icon = ContextCompat.getDrawable(context, R.drawable.launcher_webapp_placeholder);
            }

            iconView.setImageDrawable(icon.getConstantState().newDrawable().mutate());

            nameText.setText(item.getTitle());
        }
    }

    public class SearchHeaderViewHolder extends RecyclerView.ViewHolder {
        GDTextView titleText;

        SearchHeaderViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.searchHeaderText);
        }

        void setTitle(String title) {
            titleText.setText(title);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                ((SearchHeaderViewHolder) holder).setTitle(
                        (position == 0 && matchedApps.size() > 0
                                ? context.getString(R.string.launcher_search_apps_header)
                                : context.getString(R.string.launcher_search_quick_actions_header))
                );
                break;
            case 1:
                SearchItemViewHolder itemViewHolder = ((SearchItemViewHolder) holder);
                itemViewHolder.bindItem(getEntryAt(position));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.search_listview_header, parent, false);

                return new SearchHeaderViewHolder(headerView);
            case 1:
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.search_listview_item, parent, false);

                return new SearchItemViewHolder(itemView);
        }

        // getItemViewType only produces types 0 and 1, so this line is reached only for other view
        // types.
        return null;
    }
}
