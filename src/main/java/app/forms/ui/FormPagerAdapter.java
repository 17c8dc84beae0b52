/*
 * Holds the ordered fragments and titles shown by a ViewPager, and keeps the two lists in step so
 * that index i of each belongs to the same page. addFragment appends pages at the end.
 * insertFragment, replaceFragment and removeFragment work on the fixed indices 2 and 1, so insert
 * and replace need at least two pages and remove needs three. getItemPosition and getItemId let
 * the pager drop and rebuild fragments after those changes.
 */
package app.forms.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.c2s.quickconnectapp.fragments.IFragment;

import java.util.ArrayList;
import java.util.List;

public class FormPagerAdapter extends FragmentPagerAdapter {
    /**
     * Static, so it is shared by every instance. It is the slot that replaceFragment overwrites.
     */
    private static int replaceIndex = 1;
    /**
     * The slot where insertFragment adds a page and removeFragment removes one, so a remove undoes
     * the latest insert at that slot.
     */
    private static int insertIndex = 2;

    private FragmentManager fragmentManager;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    /**
     * While this is false, getPageTitle returns null for every page, although titles are still
     * stored.
     */
    public boolean titlesEnabled;

    public FormPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title = null;
        if(this.titlesEnabled) {
            title = this.titles.get(position);
        }
        return title;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // An IFragment with a positive page id keeps that id, and any other fragment falls back to
        // its position; a plain Fragment at index 3 gets id 3. FragmentPagerAdapter finds cached
        // fragments by this id, so a fragment replaced at index 1 is shown only if its id differs
        // from the old one.
        Fragment fragment = this.getItem(position);
        if(fragment instanceof IFragment)
        {
            IFragment iFragment = (IFragment)fragment;
            long id = iFragment.getPageId();
            if(id>0)
            {
                return id;
            }
        }
        return position;
    }

    /**
     * Pages no longer in the list are reported as gone so the pager rebuilds them; others report
     * their current index.
     */
    @Override
    public int getItemPosition(Object object) {
        int index = this.fragments.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    public void addFragment(Fragment fragment, String title) {
        // No notifyDataSetChanged here, so pages added after the pager is attached appear only
        // once something else notifies.
        this.fragments.add(fragment);
        this.titles.add(title);
    }

    public void insertFragment(Fragment fragment, String title) {
        this.fragments.add(FormPagerAdapter.insertIndex, fragment);
        this.titles.add(FormPagerAdapter.insertIndex, title);
        this.notifyDataSetChanged();
    }

    public void replaceFragment(Fragment fragment) {
        // The titles list is not touched, so the new page keeps the title of the page it replaced.
        this.fragments.set(FormPagerAdapter.replaceIndex, fragment);
        this.notifyDataSetChanged();
    }

    public void removeFragment() {
        Fragment f = this.fragments.remove(FormPagerAdapter.insertIndex);
        if(f!=null){
            // The fragment is also removed from the FragmentManager so that the pager cannot
            // reattach the cached instance.
            this.fragmentManager.beginTransaction().remove(f).commit();
        }
        this.titles.remove(FormPagerAdapter.insertIndex);
        this.notifyDataSetChanged();
    }
}
