/*
 * Builds a tab bar with five fixed icon tabs. Each tab has a custom view holding an icon and a
 * badge. Each TabItem adds its own tab to this layout when constructed, so a tab's position in
 * tabItems matches its position in the bar. Every TabItem carries a selected flag that
 * setTabEnabled sets for disabled tabs. selectTab and updateTabState read that flag to show the
 * hover icon. Badges are addressed by the same index.
 */
package com.dravenex.secureline.ui.view.dravenex.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class CTTabLayout extends TabLayout {
    private String TAG = CTTabLayout.class.getSimpleName();
    private ArrayList<TabItem> tabItems;
    private int badgeMax = 3;

    public CTTabLayout(final Context context) {
        super(context);
        initTabs();
    }

    public CTTabLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initTabs();
    }

    public CTTabLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTabs();
    }

    /**
     * The add order fixes the indexes: 0 groups, 1 messages, 2 phone, 3 contacts, 4 settings. Only
     * groups and phone pass a separate hover icon; the others reuse their normal icon for hover.
     */
    private void initTabs() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        badgeMax = getContext().getResources().getInteger(R.integer.badge_max_lenght);
        this.tabItems = new ArrayList<TabItem>(5);

        this.tabItems.add(new TabItem(inflater, R.drawable.tab_groups, R.drawable.ct_groups_hvr,R.drawable.ct_groups_disabled,R.string.groups));
        this.tabItems.add(new TabItem(inflater, R.drawable.tab_messages, R.drawable.ct_messages_hvr, R.string.messages));
        this.tabItems.add(new TabItem(inflater, R.drawable.tab_phone, R.drawable.ct_phone_hvr,R.drawable.ct_phone_disabled,R.string.phone));
        this.tabItems.add(new TabItem(inflater, R.drawable.tab_contacts, R.drawable.ct_contacts_hvr, R.string.contacts));
        this.tabItems.add(new TabItem(inflater, R.drawable.tab_settings, R.drawable.ct_settings_hvr,R.string.settings));
    }

    /**
     * Indexes outside the list are ignored. A flagged tab shows its hover icon and an unflagged
     * tab shows its normal icon.
     */
    private void updateTabState(final int index, final boolean active){
        if(index < 0 || index >= this.tabItems.size()) return;
        TabItem tabItem = this.tabItems.get(index);
        tabItem.setSelected(active);
        tabItem.getIconView().setImageResource(tabItem.isSelected() ? tabItem.getHoverIconRes() : tabItem.getNormalIconRes());
    }

    /**
     * Child 0 of the TabLayout holds the tab views. Disabling sets the flag, so for example
     * setTabEnabled(2, false) disables the phone tab view and shows ct_phone_disabled.
     */
    public void setTabEnabled(final int index, final boolean enabled) {
        ViewGroup vg = (ViewGroup) this.getChildAt(0);
        if (vg != null) {
            ViewGroup vgTab;

            int numTabs = vg.getChildCount();

            for (int j = 0; j < numTabs; ++j) {
                vgTab = (ViewGroup) vg.getChildAt(j);
                if (j == index) {
                    vgTab.setEnabled(enabled);
                    updateTabState(index, !enabled);
                }
            }
        }
    }


    /**
     * tabIndex must be 0 to 4, or the list lookup throws.
     */
    public void setBadgeCharacter(final int tabIndex, char ch){
        this.tabItems.get(tabIndex).getBadge().setVisibility(View.VISIBLE);
        this.tabItems.get(tabIndex).getBadge().setText(String.valueOf(ch));
    }

    public void setBadgeCount(final int tabIndex, final int count) {
        // A count of zero or less uses GONE, so the badge takes no space. Positive counts are
        // shown in full, for example 1500 shows "1500".
        if (count <= 0) {
            this.tabItems.get(tabIndex).getBadge().setVisibility(View.GONE);
        } else {
            this.tabItems.get(tabIndex).getBadge().setVisibility(View.VISIBLE);
            final String countString = String.valueOf(count);
            this.tabItems.get(tabIndex).getBadge().setText(countString);
        }
    }

    /**
     * Changes icons only and does not select the TabLayout tab. The indexed tab gets its selected
     * icon and the rest get their normal icon. A flagged tab is then switched to its hover icon,
     * even when it is the indexed one.
     */
    public void selectTab(final int index) {


        for (int i = 0; i < this.tabItems.size(); i++) {
            TabItem tab = this.tabItems.get(i);
            if (i == index) {
                tab.getIconView().setImageResource(tab.getSelectedIconRes());
            } else {
                tab.getIconView().setImageResource(tab.getNormalIconRes());
            }

            if(tab.isSelected()){
                tab.getIconView().setImageResource(tab.getHoverIconRes());
            }
        }


    }

    /**
     * Non-static because its constructor calls newTab and addTab on the enclosing layout.
     */
    private class TabItem {
        private View tabView;
        private ImageView icon;
        private SecureTextView badge;
        private Tab tab;

        @DrawableRes private int normalIconRes;
        @DrawableRes private int selectedIconRes;
        @DrawableRes private int hoverIconRes;

        @StringRes private int titleRes;
        private boolean selected;

        public TabItem(final LayoutInflater inflater, @DrawableRes final int normalIconRes, @DrawableRes final int selectedIconRes, @StringRes final int titleRes) {
            this.tab = newTab();
            // Inflated with no parent, so the root's layout params from XML are not applied.
            this.tabView = inflater.inflate(R.layout.tab_icon_with_bages, null);
            this.icon = (ImageView) this.tabView.findViewById(R.id.tab_icon);

            this.badge = (SecureTextView) this.tabView.findViewById(R.id.badgeTextView);

            this.normalIconRes = normalIconRes;
            this.selectedIconRes = selectedIconRes;
            // Hover defaults to the normal icon; the five-argument constructor replaces it after
            // this one returns.
            this.hoverIconRes = normalIconRes;
            this.titleRes = titleRes;
            this.icon.setImageResource(normalIconRes);
            // The title resource is used only as the content description, so no title text is
            // shown.
            this.tab.setCustomView(tabView).setContentDescription(titleRes);
            addTab(tab);

            this.selected = false;
        }

        public TabItem(final LayoutInflater inflater, @DrawableRes final int normalIconRes, @DrawableRes final int selectedIconRes, @DrawableRes final int hoverIconRes, @StringRes final int titleRes) {
            this(inflater, normalIconRes, selectedIconRes, titleRes);
            this.hoverIconRes = hoverIconRes;
        }

        public SecureTextView getBadge() {
            return this.badge;
        }

        @StringRes
        public int getTitleRes() {
            return this.titleRes;
        }

        @DrawableRes
        public int getNormalIconRes() {
            return this.normalIconRes;
        }

        @DrawableRes
        public int getSelectedIconRes() {
            return this.selectedIconRes;
        }

        @DrawableRes
        public int getHoverIconRes() {
            return this.hoverIconRes;
        }

        public ImageView getIconView() {
            return this.icon;
        }

        public Tab getTab(){
            return this.tab;
        }

        public View getTabView() {
            return tabView;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setBadge(SecureTextView badge) {
            this.badge = badge;
        }

        public void setTitleRes(@StringRes int titleRes) {
            this.titleRes = titleRes;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setNormalIconRes(@DrawableRes int normalIconRes) {
            this.normalIconRes = normalIconRes;
        }

        public void setSelectedIconRes(@DrawableRes int selectedIconRes) {
            this.selectedIconRes = selectedIconRes;
        }

        public void setHoverIconRes(@DrawableRes int hoverIconRes) {
            this.hoverIconRes = hoverIconRes;
        }

        public void setIconView(ImageView icon) {
            this.icon = icon;
        }

        public void setTab(Tab tab) {
            this.tab = tab;
        }

        public void setTabView(View tabView) {
            this.tabView = tabView;
        }
    }
}
