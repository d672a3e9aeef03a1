package app.adapter;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mathongo.courses.R;

/**
 * The public forum's feeds, one page per tab title (All, Mine, Trending). Without titles (forum
 * tabs off) there is one page, the whole forum. Each page is a FeedPage showing its feed's name.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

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
        FeedPage page = new FeedPage();
        Bundle args = new Bundle();
        args.putString("FEED_TYPE", titles == null ? null : titles[position]);
        page.setArguments(args);
        return page;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles == null ? null : titles[position];
    }

    /** One feed of the forum, in its plainest form: the feed's name. */
    public static class FeedPage extends Fragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(inflater.getContext());
            String feed = requireArguments().getString("FEED_TYPE");
            view.setText(feed == null ? getString(R.string.publicforum) : feed);
            view.setGravity(Gravity.CENTER);
            return view;
        }
    }
}
