/*
 * Shows a paged grid of store items of one type: courses by default, or the type in the ITEM_TYPE
 * argument when present. onAttach gets the application-level instance, and onCreateView binds
 * views and sets a grid layout manager. onActivityCreated then reads arguments and session, builds
 * the adapter and loads the first page if the list is empty. Each CoursesLoadTask fetches 12 items
 * at offset skipCount, parses them into BookEntity objects and appends them to the adapter.
 * loadCourses and getSkipCount implement the listener handed to the adapter, and they share
 * skipCount and loadingMore with the task's onPreExecute, which moves the offset.
 */
package app.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.StoreBookListAdapter;

import com.mathongo.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;

import util.AppUtils;
import util.SessionUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.HttpClient;
import network.HttpResponse;

public class CoursesFragment extends Fragment implements StoreBookListAdapter.BookClickListener {

    /**
     * Sent as the type query parameter; it also picks the empty-state text, where only "courses"
     * (any case) gets the course-specific message.
     */
    public String itemType = "courses";
    private ApplicationLevel appLevel;
    private RecyclerView coursesList;
    private ProgressBar progressBar, footerProgressBar;
    private TextView emptyText;
    private StoreBookListAdapter bookAdapter;
    private final ArrayList<BookEntity> books = new ArrayList<BookEntity>();
    private SessionUtility userSession;
    public CoursesLoadTask loadTask;
	/**
	 * Null unless the session has a country; while null, the country parameter is left out of the
	 * request.
	 */
	private String countryCode;

    /**
     * no of items skipped
     */
    private int skipCount = 0;

	/**
	 * Loads one page of store items of the current item type.
	 */
    public class CoursesLoadTask extends AsyncTask<Void, String, ArrayList<BookEntity>> {

        @Override
        protected ArrayList<BookEntity> doInBackground(Void... params) {
            HttpResponse httpResponse = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

            Map<String, String> queryParams = new HashMap<>();
            queryParams.put("type", itemType);
            // Page size 12 must match the step used for skipCount in onPreExecute and loadCourses.
            queryParams.put("limit", "12");
            queryParams.put("skip", skipCount + "");
            queryParams.put("isVerticalFilters", "true");
            queryParams.put("queryData", new JSONObject().toString());
            queryParams.put("categoryLevel", 1 + "");
            queryParams.put("apiVersion", "6");
			if (countryCode != null) {
				queryParams.put("country", countryCode);
			}

            try {
                // If this throws, the placeholder response stays and an empty list is returned.
                httpResponse = HttpClient.get("bs/organizations/" + ApplicationLevel.getInstance().getOrganizationId() + "/subFilters/v3", queryParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            ArrayList<BookEntity> entityList = new ArrayList<>();
            if (httpResponse.getStatusCode() == 200) {
                try {
                    JSONObject respObj = new JSONObject(httpResponse.getBody());
                    // Items are read from the data array under sub-home; a parse error keeps the
                    // entities added so far and returns them.
                    JSONArray dataArray = respObj.getJSONObject("sub-home").getJSONArray("data");
                    for (byte i = 0; i < dataArray.length(); i++) {
                        JSONObject dataObject = dataArray.getJSONObject(i);
                        entityList.add(AppUtils.parseBookEntity(userSession, dataObject, countryCode, userSession.getPricingConfig()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return entityList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyText.setVisibility(View.GONE);
            if (loadingMore) {
                skipCount += 12;
                progressBar.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
            } else {
                skipCount = 0;
                progressBar.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<BookEntity> result) {
            // Drops the result if the fragment is no longer added to its activity, since its views
            // may be gone.
            if (!isAdded() || getActivity() == null) {
                return;
            }
            footerProgressBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            loadingMore = false;
            if (result != null) {
                // Pages are appended. The empty message appears only when the adapter holds no
                // items at all after this page, not when a later page comes back empty.
                bookAdapter.addItems(result);
                if (bookAdapter.getItemCount() == 0) {
                    if (itemType.equalsIgnoreCase("courses")) {
                        emptyText.setText(appLevel.getLocalizedString(R.string.no_course_found, "no_course_found"));
                    } else {
                        emptyText.setText(appLevel.getLocalizedString(R.string.no_data_found, "no_data_found"));
                    }
                    emptyText.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(getActivity(), appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
            if (StoreBookListAdapter.refreshRequired) {
                StoreBookListAdapter.refreshRequired = false;
            }
        }
    }

    @Override
    public void onBookClicked(final BookEntity model) {
        // Opens the detail screen chosen by AppUtils, passing the item's web URL id and product
        // type.
        Intent i = AppUtils.getCourseDetailIntent(getActivity());
        i.putExtra("COURSE_WEB_URL", model.getWebUrlId());
        i.putExtra("ITEM_TYPE", model.getProductType());
        startActivity(i);
    }

    @Override
    public int getSkipCount() {
        return skipCount;
    }

    private boolean loadingMore = false;


    @Override
    public void loadCourses(boolean isLoadMore) {
        // The new task's onPreExecute reads this flag to choose between advancing and resetting
        // skipCount.
        this.loadingMore = isLoadMore;
        if (this.loadTask != null) {
            // A page that has not arrived yet is lost with its task: step back so this load fetches it.
            if (isLoadMore && this.loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                // E.g. a load-more at offset 12 is still running when another arrives: skipCount
                // drops to 0 here, then the new task's onPreExecute raises it back to 12.
                skipCount -= 12;
            }
            // Cancelling stops the old task's onPostExecute, so its page is never added.
            this.loadTask.cancel(true);
        }
        this.loadTask = new CoursesLoadTask();
        this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            getActivity().setTitle(appLevel.getLocalizedString(R.string.store, "store"));
        }

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("ITEM_TYPE")) {
                this.itemType = args.getString("ITEM_TYPE");
            }
        }

        userSession = SessionUtility.getInstance(getActivity());
        if (userSession.hasCountry()) {
            countryCode = userSession.getCountry();
        }
        String currencySymbol = userSession.getCurrencySymbol();
        // Falls back to the app's currency_symbol resource when the session has no symbol.
        if (currencySymbol.isEmpty()) {
            currencySymbol = getResources().getString(R.string.currency_symbol);
        }
        bookAdapter = new StoreBookListAdapter(getActivity(), books, currencySymbol, false, this);

        coursesList.setAdapter(bookAdapter);

        if (books.size() == 0) {
            loadCourses(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appLevel = ApplicationLevel.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.store_courses_fragment, container, false);
        coursesList = root.findViewById(R.id.course_items_list);
        progressBar = root.findViewById(R.id.course_progress_bar);
        footerProgressBar = root.findViewById(R.id.course_footer_progress_bar);
        emptyText = root.findViewById(R.id.no_data_text);
        coursesList.setLayoutManager(
                new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.store_courses_columns_count_list))
        );
        return root;
    }
}
