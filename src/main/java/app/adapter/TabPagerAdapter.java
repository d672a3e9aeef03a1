package app.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.billing.CourseDiscussionFragment;

/**
 * The public forum's feeds, one page per tab title, in the order All, Mine, Trending. Without
 * titles (forum tabs off) there is one page, All. Each page is the organisation's discussion feed
 * of that type (CourseDiscussionFragment with FEED_TYPE).
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private static final String[] FEEDS = {"All", "Mine", "Trending"};
    private final String[] titles;

    public TabPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles == null ? 1 : titles.length;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        CourseDiscussionFragment page = new CourseDiscussionFragment();
        Bundle args = new Bundle();
        args.putString("FEED_TYPE", FEEDS[position]);
        page.setArguments(args);
        return page;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles == null ? null : titles[position];
    }
}
