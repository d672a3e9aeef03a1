/*
 * Hosts the forum's tabbed pager. onAttach stores the activity and the ApplicationLevel instance.
 * onCreateView binds the pager and the tab bar, and fills three localized titles only when session
 * settings enable forum tabs. onActivityCreated then sets the screen title, attaches a
 * TabPagerAdapter and gives each tab a custom icon view. The tab bar is hidden when there is at
 * most one tab or when the host is a MessageActivity.
 */
package app.billing;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.community.activities.MessageActivity;
import com.google.android.material.tabs.TabLayout;
import com.mathongo.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.customviews.UnScrollableViewPager;

import app.adapter.TabPagerAdapter;

import util.SessionUtility;

public class PublicForumFragment extends Fragment {

    /**
     * Icons indexed like tabTitles: all, mine, trending.
     */
    private final int[] tabIcons = {R.drawable.ic_all, R.drawable.ic_my_feed, R.drawable.ic_trending};

    private UnScrollableViewPager viewPager;
    private TabLayout tabLayout;
    private String[] tabTitles;
    private Activity activity;
    ApplicationLevel appConfig;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            getActivity().setTitle(appConfig.getLocalizedString(R.string.publicforum, "publicforum"));
        }


        // tabTitles stays null when session settings disable forum tabs, and it is passed to the
        // adapter as it is.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), tabTitles));

        tabLayout.setupWithViewPager(viewPager);

        // With the limit equal to the tab count, every page stays alive, so switching tabs does
        // not rebuild child fragments.
        viewPager.setOffscreenPageLimit(tabLayout.getTabCount());


        if (tabLayout.getTabCount() > 1) {
            // Each tab gets an inflated TextView with its title and a left icon; the loop relies
            // on at most three tabs, the length of tabIcons.
            for (byte i = 0; i < tabLayout.getTabCount(); i++) {
                TextView tabTextView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, null);
                tabTextView.setText(tabTitles[i]);
                tabTextView.setCompoundDrawablesWithIntrinsicBounds(tabIcons[i], 0, 0, 0);
                tabLayout.getTabAt(i).setCustomView(tabTextView);
            }
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        if (getActivity() instanceof MessageActivity) {
            tabLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // appConfig must be set before onCreateView, which reads localized titles from it.
        appConfig = ApplicationLevel.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_discussions_feed, container, false);
        viewPager = view.findViewById(R.id.store_home_viewpager);
        tabLayout = view.findViewById(R.id.tabs);

        if (SessionUtility.getInstance(activity).isForumTabsEnabled()) {
            tabTitles = new String[]{appConfig.getLocalizedString(R.string.all, "all"), appConfig.getLocalizedString(R.string.mine, "mine"), appConfig.getLocalizedString(R.string.trending, "trending")};
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
