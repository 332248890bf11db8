/*
 * Supplies one RecentCallsFragment page per RecentCallsFragment.CallsTab constant, in declaration
 * order: the page count is the number of constants, and position n creates a fragment for the n-th
 * constant.
 */
package app.contacts.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.dravenex.secureline.ui.view.dravenex.gui.fragment.RecentCallsFragment;

public class CallPagerAdapter extends FragmentStatePagerAdapter {

    public CallPagerAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override
    public int getCount() {
        return RecentCallsFragment.CallsTab.values().length;
    }

    @Override
    public Fragment getItem(int position) {
        return RecentCallsFragment.newInstance(RecentCallsFragment.CallsTab.values()[position]);
    }

}
