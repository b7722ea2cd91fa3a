package ru.elvetor.wpac.Fragments.Comments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;

import ru.elvetor.wpac.R;

/**
 * Three tabs: all, pending and approved comments. This position order must match the status
 * mapping in CommentsPageFragment.getComments.
 */
public class CommentsFragmentPagerAdapter extends FragmentStatePagerAdapter {
    final int PAGE_COUNT = 3;
    private String tabTitles[];
    private Context context;
    private HashMap<Integer, Fragment> fragmentHashMap;

    public CommentsFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        fragmentHashMap = new HashMap<>();
        this.context = context;
        tabTitles = new String[]{context.getString(R.string.all),
                context.getString(R.string.pending_adj),
                context.getString(R.string.approved_adj)};
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the fragment the pager shows for this position. Repeated calls, including those
        // from refreshOtherPages, therefore get one instance per position.
        if (fragmentHashMap.get(position) != null) {
            return fragmentHashMap.get(position);
        }
        Fragment commentsPageFragment = CommentsPageFragment.newInstance(position);
        fragmentHashMap.put(position, commentsPageFragment);
        return commentsPageFragment;
    }

    /**
     * Records the fragment the pager shows, which after a restore is the restored one and not one
     * made by getItem.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentHashMap.put(position, fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    /**
     * Refreshes every tab except currentPage. For example, with currentPage 1, tabs 0 and 2
     * reload.
     */
    public void refreshOtherPages(int currentPage) {
        for (int i = 0; i < PAGE_COUNT; i++) {
            if (i != currentPage) {
                ((CommentsPageFragment) getItem(i)).refreshData();
            }
        }
    }


}
