/*
 * Shows blog RSS items in a vertical list, either from the BLOG_ITEM_LIST argument or, in
 * favourites mode (IS_FAV), loaded from RssRepository on a background task. The public static
 * needsRefresh flag, shared by all instances, makes a favourites list reload on onResume or when
 * it becomes visible. Each path clears the flag before loading, so one request causes one reload.
 * A tapped item either opens the membership sheet, when locked, or opens NewsDetailActivity,
 * adding session parameters to links on the organisation's own host.
 */
package app.billing;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mathongo.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.NewsDetailActivity;
import com.galridex.reader.entities.RSSItem;

import app.adapter.RssItemAdapter;

import app.utils.AnalyticsTracker;
import util.SessionUtility;

import data.RssRepository;

import app.dialogs.MembershipPlanSheet;

import java.util.ArrayList;

public class BlogItemsFragment extends Fragment implements RssItemAdapter.RssItemListener
{
    private ProgressBar             progressBar;

    private ProgressBar             footerProgressBar;

    private RecyclerView            itemsList;

    private RssItemAdapter          adapter;

    private LinearLayoutCompat      emptyLayout;

    private AppCompatTextView       emptyMessage;

    private ArrayList<RSSItem> items = new ArrayList<>();

    private boolean                 isFavorites = false;

    /**
     * Static and public, so any code can ask favourites lists to reload; it stays set until a
     * favourites fragment consumes it.
     */
    public static boolean           needsRefresh;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The argument list is shown at once; in favourites mode loadItems then replaces it.
            items = (ArrayList<RSSItem>)bundle.getSerializable("BLOG_ITEM_LIST");
            isFavorites = bundle.getBoolean("IS_FAV");
            adapter = new RssItemAdapter(getActivity(), items, this);
            itemsList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            itemsList.setAdapter(adapter);
        }

        if (isFavorites) {
            // Favourites always reload on creation rather than trusting the argument list.
            loadItems();
        } else {
            emptyLayout.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
            if (items.size() <= 0) {
                emptyMessage.setText(R.string.blogs_aren_t_available_yet);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View v = inflater.inflate(R.layout.rss_item_list, container, false);

        itemsList = v.findViewById(R.id.rss_item_list);
        emptyLayout = v.findViewById(R.id.ll_empty);
        emptyMessage = emptyLayout.findViewById(R.id.txt_error_message);
        footerProgressBar = v.findViewById(R.id.news_feed_footer_progress_bar);
        progressBar = v.findViewById(R.id.rss_progress_bar);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isFavorites && needsRefresh) {
            needsRefresh = false;
//			only load items when the progress bar isn't already visible
            if(progressBar.getVisibility() != View.VISIBLE){
                loadItems();
            }
        }
    }

    @Override
    public void openItem(final RSSItem item, boolean isLocked)
    {
        if (isLocked) {
            DialogFragment bottomSheetDialogFragment = MembershipPlanSheet.Companion.newInstance("blog", null);
            AnalyticsTracker.Companion.trackScreen("blog");
            if (getActivity() != null) {
                bottomSheetDialogFragment.show(getActivity().getSupportFragmentManager(), "membership_sheet_tag");
            }
        } else {
            String mURL = item.getLink();
            ApplicationLevel  appLevel = ApplicationLevel.getInstance();
            SessionUtility sessionUtility = SessionUtility.getInstance(ApplicationLevel.getInstance());
                if (sessionUtility.isLoggedIn() && sessionUtility.isSubscribed() && isOrgHost(mURL, sessionUtility.getBaseUrl())) {
                   mURL = mURL + (mURL.contains("?") ? "&" : "?") + "authToken=" + appLevel.getAuthToken() + "&" + "userId=" + appLevel.getUserId() + "&" + "orgId=" + appLevel.getOrgId() + "&mobile=" + "mobile";
                }
                Log.d("mURL", "handleAppLinks: " + item.getLink());
            // A copy of the item carries the changed URL into the detail screen; the list keeps the plain link.
            RSSItem opened = item.copy();
            opened.setLink(mURL);
            Intent itemIntent = new Intent(getActivity(), NewsDetailActivity.class);
            itemIntent.putExtra("ITEM", opened);
            itemIntent.putExtra("IS_FROM_BLOG", true);
            startActivity(itemIntent);
        }
    }


    private static boolean isOrgHost(String link, String baseUrl) {
        if (link == null || baseUrl == null || baseUrl.isEmpty())
            return false;
        String base = baseUrl.startsWith("http") ? baseUrl : "https://" + baseUrl;
        String linkHost = Uri.parse(link).getHost();
        String baseHost = Uri.parse(base).getHost();
        return linkHost != null && baseHost != null && linkHost.equalsIgnoreCase(baseHost);
    }

    @Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Covers pagers that report visibility through this hint rather than onResume.
		if (isVisibleToUser && isFavorites) {
			if (BlogItemsFragment.needsRefresh) {
				BlogItemsFragment.needsRefresh = false;
                loadItems();
            }
		}
	}

    public void loadItems()
    {
        // Uses the default serial executor, so the load runs after any other AsyncTask queued
        // there.
        final AsyncTask<Void,Void,String> task = new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... voids)
            {
                // A detached fragment has no context for the repository, so the task reports
                // "false".
                if (getActivity() == null)
                    return "false";

                // items is replaced on the background thread, and the adapter receives it in
                // onPostExecute on the main thread.
                items = RssRepository.getItems(BlogItemsFragment.this.getActivity());

                if (items.size() > 0)
                    return "true";

                return "no_data";
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                footerProgressBar.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String arg)
            {
                progressBar.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.GONE);

                if (items != null)
                    adapter.updateItems(items);
                // Only "no_data" shows the empty message and "true" hides it. "false" changes nothing
                // besides hiding the spinners.
                if (arg.equals("no_data"))
                {
                    emptyMessage.setText(R.string.blogs_aren_t_available_yet);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                else if (arg.equals("true"))
                    emptyLayout.setVisibility(View.GONE);
            }
        };
        // The three null arguments are ignored by doInBackground.
        task.execute(null,null,null);
    }
}
