/*
 * Gives the main screen's ViewPager one fragment per tab, mapping each page index to a TabPosition
 * constant by declaration order. FragmentStatePagerAdapter decides when getItem is called, and
 * each call builds a new fragment instance.
 */
package com.dravenex.secureline.ui.view.dravenex.component;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.dravenex.secureline.ui.view.dravenex.gui.activity.MainScreenTabHolderActivity;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.ConversationsFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.ContactListFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.DialpadFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.GroupsListFragment;
import com.dravenex.secureline.ui.view.dravenex.gui.fragment.SettingsFragment;

/**
 * A dumb utility that acts as an intermediary between {@link MainScreenTabHolderActivity} and {@link androidx.viewpager.widget.ViewPager}
 */
public class MainScreenPagerAdapter extends FragmentStatePagerAdapter
{
    public MainScreenPagerAdapter( FragmentManager fm )
    {
        super( fm );
    }

    @Override
    public int getCount()
    {
        // The last TabPosition constant gets no page, so indexes run from 0 to the constant count
        // minus two.
        return MainScreenTabHolderActivity.TabPosition.values().length - 1;
    }

    @Override
    public Fragment getItem( int position )
    {
        // The position is used as the enum ordinal, so reordering TabPosition reorders the pages;
        // an index beyond the array throws ArrayIndexOutOfBoundsException.
        MainScreenTabHolderActivity.TabPosition tab = MainScreenTabHolderActivity.TabPosition.values()[position];

        switch ( tab )
        {
            case CT_GROUPS:
                return new GroupsListFragment();
            case CT_MESSAGES:
                return new ConversationsFragment();
            case CT_CALLS:
                return new DialpadFragment();
            case CT_CONTACTS:
                return new ContactListFragment();
            case CT_OPTIONS:
                return new SettingsFragment();
            default:
                // Reached for any constant that has no case above.
                return null;
        }
    }
}
