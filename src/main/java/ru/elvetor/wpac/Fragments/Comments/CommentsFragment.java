package ru.elvetor.wpac.Fragments.Comments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.elvetor.wpac.R;

/**
 * The comments screen: a tab a status (all, pending, approved), each a CommentsPageFragment.
 */
public class CommentsFragment extends Fragment {
    private ViewPager viewPager;
    private CommentsFragmentPagerAdapter commentsFragmentPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comments, container, false);

        viewPager = view.findViewById(R.id.viewPager);
        commentsFragmentPagerAdapter = new CommentsFragmentPagerAdapter(getChildFragmentManager(), getContext());
        viewPager.setAdapter(commentsFragmentPagerAdapter);
        // refreshOtherPages reloads every other tab, so every tab keeps its view.
        viewPager.setOffscreenPageLimit(commentsFragmentPagerAdapter.getCount() - 1);

        TabLayout tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    /**
     * Reloads every tab but the one shown, after a comment in it changed status.
     */
    public void refreshOtherPages() {
        commentsFragmentPagerAdapter.refreshOtherPages(viewPager.getCurrentItem());
    }
}
