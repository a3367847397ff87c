/*
 * Supplies a fixed list of fragments and their tab titles to a pager, matching the two lists by
 * position.
 */
package ddt.best.icon.pack.fragment.adapters;

import android.app.Fragment;
import android.app.FragmentManager;

import java.util.List;

public final class IconPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {

    FragmentManager fragmentManager;
    private List<Fragment> fragments;
    List<String> titles;

    public IconPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles)
    {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {

        // Returns null for a null or empty list. getCount then reports zero, so no page is
        // requested.
        return fragments != null && fragments.size() > 0 ? fragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return fragments != null && fragments.size() > 0 ? fragments.size(): 0;
    }

    @Override
    public CharSequence getPageTitle(int position){
        // Titles are read by the same index as fragments, so titles needs at least as many
        // entries.
        return titles.get(position);
    }


}
