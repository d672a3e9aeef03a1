/*
 * Lists the videos of the current store package in a grid and passes a tapped video to the
 * inherited onBookSelected. The package id comes from StorePackageDetailActivity's static field
 * when the fragment is built, and the country comes from the session. Videos live in a static list
 * shared by every instance. onActivityCreated starts a VideoLoadTask only when that list is empty,
 * and the task adds to it on the main thread. onDestroyView empties the list and cancels the task,
 * so the next view loads the videos again.
 */
package app.billing;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mathongo.courses.R;
import com.galridex.reader.activity.StorePackageDetailActivity;
import com.galridex.reader.entities.BookEntity;

import app.adapter.BookAdapter;

import util.AppUtils;
import util.SessionUtility;

import network.HttpClient;
import network.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageVideosFragment extends StoreVideosFragment implements BookAdapter.BookClickListener {

    private RecyclerView videosRecyclerView;
    public Activity activity;
    private BookAdapter adapter;
    public static ArrayList<BookEntity> videos = new ArrayList<>();
    public ProgressBar progressBar;
    /**
     * Read when the fragment is constructed, so a later change to the static packageId does not
     * reach this instance.
     */
    String packageId = StorePackageDetailActivity.packageId;

    VideoLoadTask loadTask;
    private SessionUtility session;
    /**
     * Stays null when the session has no country, and then the request carries no country
     * parameter.
     */
    private String country;

    public PackageVideosFragment() {
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        session = SessionUtility.getInstance(activity);
        if (session.hasCountry()) {
            country = session.getCountry();
        }

        adapter = new BookAdapter(activity, videos, this);
        videosRecyclerView.setAdapter(adapter);
        // A non-empty shared list means the videos are already loaded, so they are shown without a
        // request and the spinner is hidden.
        if (videos.size() == 0) {
            loadTask = new VideoLoadTask();
            loadTask.execute(packageId);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_videos_grid_layout, container, false);

        videosRecyclerView = view.findViewById(app.resources.ViewIds.videos_gridview);
        progressBar = view.findViewById(app.resources.ViewIds.video_progress_bar);

        // The column count comes from the video_columns_count_extra integer resource.
        videosRecyclerView
                .setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.video_columns_count_extra)));

        return view;
    }

    private class VideoLoadTask extends AsyncTask<String, Void, String> {
        private final ArrayList<BookEntity> loaded = new ArrayList<>();

        @Override protected String doInBackground(String... params) {
            HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            Map<String, String> queryMap = new HashMap<>();

            if (country != null) {
                queryMap.put("country", country);
            }

            try {
                // The path is built from the id passed to execute; for example, package 42 gives
                // /packages/42/videos.
                response = HttpClient.get("/packages/" + params[0] + "/videos", queryMap);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Any status other than 200 leaves the list unchanged. That includes the response
            // built above, which keeps AppUtils.DEFAULT_RESPONSE_CODE when the request throws.
            if (response.getStatusCode() == 200) {
                try {
                    JSONObject lVideoObject = new JSONObject(response.getBody());
                    // A missing data array ends parsing before any item is added, and a bad entry
                    // stops the loop but keeps the entries parsed before it.
                    JSONArray lVideoArray = lVideoObject.getJSONArray("data");
                    for (int i = 0; i < lVideoArray.length(); i++) {
                        JSONObject videoObject = lVideoArray.getJSONObject(i);
                        BookEntity video = AppUtils.parseBookEntity(videoObject, "videos", country);
                        // Items are parsed here, on the worker thread. onPostExecute adds them to
                        // the static list that the adapter was built with and passes it to updateItems.
                        loaded.add(video);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Runs on the main thread only for a task that was not cancelled, so cancelling in
         * onDestroyView keeps items from being added after the list is cleared.
         */
        @Override protected void onPostExecute(String aBools) {
            super.onPostExecute(aBools);
            progressBar.setVisibility(View.GONE);
            videos.addAll(loaded);
            if (videos != null && videos.size() > 0) {
                adapter.updateItems(videos);
            }
        }
    }

    @Override public void onDestroyView() {
        videosRecyclerView = null;
        // Clearing the shared list makes the next onActivityCreated fetch the videos again.
        videos.clear();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroyView();
    }

    /**
     * Video taps from BookAdapter go down the same onBookSelected path that books use.
     */
    @Override public void onVideoSelected(BookEntity videoEntity) {
        onBookSelected(videoEntity);
    }
}
