/*
 * Shows a paged grid of either affiliate links or affiliate codes, chosen by the IS_LINK argument
 * and optionally filtered by a SEARCH_QUERY title search. The fragment is the adapter's listener
 * and supplies the reload, skip, share and copy operations it declares. Every reload cancels the
 * running LoadAffiliatesTask and starts a new one. Its onPreExecute sets the skip offset,
 * doInBackground posts to the server and parses one page into the task's own list, and
 * onPostExecute appends that page to the shared links list on the main thread, or logs out or
 * shows an error. The links, skip and loadingMore fields are shared between the fragment and its
 * tasks.
 */
package app.billing;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mathongo.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.AffiliateLinksEntity;

import app.adapter.AffiliateLinksAdapter;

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

public class AffiliateLinksFragment extends Fragment implements AffiliateLinksAdapter.AffiliateListener
{    
    /**
     * True when the next load fetches a further page rather than the first one; onPreExecute reads
     * it to choose between advancing skip and resetting it, and onPostExecute sets it back to
     * false.
     */
    private boolean                         loadingMore ;

    /**
     * The same list object is handed to the adapter, so items appended here appear in the grid
     * after adapter.updateList().
     */
    private ArrayList<AffiliateLinksEntity> links= new ArrayList<>();

    private AffiliateLinksAdapter           adapter;

    private RecyclerView                    coursesList;

    private ProgressBar                     progressBar;

    private ProgressBar                     footerProgressBar;

    private TextView                        emptyText;

    private LoadAffiliatesTask              loadTask;

    /**
     * Offset sent as "skip": 0 for the first page, then 12, 24 and so on, one step per load-more.
     */
    private int                             skip;

    private SessionUtility                  prefs;
    
    private Context                         context;
    
    private String searchQuery = "";
    
    private boolean isLinkMode = true;
    
    private boolean isSearch = false;

    private ApplicationLevel appLevel;

    @Override
    public int getSkip()
    {
        return skip;
    }

    @Override
    public void reload(final boolean isAutoLoad)
    {
        loadingMore = isAutoLoad;
        // A cancelled AsyncTask never runs onPostExecute, so only the newest task updates the
        // views and adds its items to links.
        if (loadTask != null)
            loadTask.cancel(true);
        // THREAD_POOL_EXECUTOR lets the new task start without waiting behind any other AsyncTask
        // on the default serial executor.
        loadTask = new LoadAffiliatesTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void shareText(String text)
    {
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(sendIntent, appLevel.getString(R.string.share, "share")));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // getBoolean returns false when the key is absent, so a bundle without IS_LINK
            // switches to code mode, while a missing bundle keeps link mode.
            isLinkMode = bundle.getBoolean("IS_LINK");
            if (bundle.containsKey("SEARCH_QUERY")) {
                isSearch = true;
                searchQuery = bundle.getString("SEARCH_QUERY");
                // A search starts from an empty list so the results are not mixed with earlier
                // entries.
                links.clear();
            }
        }

        appLevel = ApplicationLevel.getInstance();
        if (getActivity() != null) {
            getActivity().setTitle(isLinkMode ? appLevel.getString(R.string.affiliatelinks, "affiliatelinks") : appLevel.getString(R.string.affiliatecodes, "affiliatecodes"));
        }
        prefs = SessionUtility.getInstance(getActivity());
        adapter = new AffiliateLinksAdapter(getActivity(), links, this, isLinkMode);
        // coursesList was found in onCreateView, which runs before onActivityCreated.
        coursesList.setAdapter(adapter);

        // When the fragment instance keeps its links across a view rebuild, the new adapter shows
        // them without fetching again.
        if (links.size() == 0)
            reload(false);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rv = inflater.inflate(R.layout.store_courses_fragment, container, false);

        coursesList = rv.findViewById(R.id.course_items_list);
        progressBar = rv.findViewById(R.id.course_progress_bar);
        footerProgressBar = rv.findViewById(R.id.course_footer_progress_bar);
        emptyText = rv.findViewById(R.id.no_data_text);

        // The column count comes from a resource integer, so it can differ by screen
        // configuration.
        coursesList.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.store_courses_columns_count_list)));

        return rv;
    }

    @Override
    public void copyToClipboard(String text)
    {
        // Uses the host activity's system clipboard; the Toast confirms the copy.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clip = ClipData.newPlainText("Copied", text);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(getActivity(), appLevel.getString(R.string.copied_to_clipboard, "copied_to_clipboard"), Toast.LENGTH_SHORT).show();
    }

    public class LoadAffiliatesTask extends AsyncTask<Void, String, String>
    {
        /**
         * Per-task buffer; a cancelled task never runs onPostExecute, so its parsed items never
         * reach links.
         */
        private final ArrayList<AffiliateLinksEntity> page = new ArrayList<>();

        @Override
        protected String doInBackground(Void... voids)
        {
            // If the post throws, this placeholder with an empty body is what the checks below
            // see.
            HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

            Map<String, String> params = new HashMap<>();
            // Page size 12 must match the step that onPreExecute adds to skip.
            params.put("limit", 12 + "");
            params.put("skip", "" + skip);
            params.put("sortBy", "createdDate");
            params.put("sortDir", "-1");
            if (isSearch) {
                try {
                    JSONObject searhJSON = new JSONObject();
                    // The search is sent as a JSON object that maps the resource title field to
                    // the query text.
                    searhJSON.put("galridex:resource.galridex:title", searchQuery);
                    params.put("queries", searhJSON.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String path = isLinkMode ? "users/affiliatelinks/get" : "users/affiliatecodes/get";
            try
            {
                response = HttpClient.post(path, params);
            } catch (IllegalStateException | IOException e)
            {
                e.printStackTrace();
            }

            // This exact body signals an expired session; the sentinel makes onPostExecute log the
            // user out.
            if (response.getBody().equals("Auth token do not match")) {
                return "Auth token do not match";
            }

            // The referral code is appended to every link built in link mode.
            String referCode = prefs.getPreference("referCode");

            if (response.getStatusCode() == 200)
            {
                try
                {
                    JSONObject body = new JSONObject(response.getBody());
                    JSONArray items = body.getJSONArray("data");

                    AffiliateLinksEntity item ;
                    // Items are collected here and appended to the list the adapter holds in
                    // onPostExecute, on the main thread.
                    for (byte i = 0; i < items.length(); i++)
                    {
                        if (isLinkMode) {
                            String baseUrl = prefs.getBaseUrl();
                            item = buildAffiliateEntity(items.getJSONObject(i), baseUrl, referCode);
                            page.add(item);
                        } else {
                            item = parseAffiliateCode(items.getJSONObject(i));
                            page.add(item);
                        }

                    }

                    // "true" is also returned for an empty data array; onPostExecute then decides
                    // whether to show the empty message.
                    return "true";
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    return "false";
                }
            } else
            {
                return "false";
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            emptyText.setVisibility(View.GONE);
            // onPreExecute runs on the main thread before doInBackground reads skip. For example,
            // with skip at 12, a load-more sends 24, and a plain reload sends 0.
            if (loadingMore)
            {
                skip = skip + 12;
                progressBar.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
            } else
            {
                skip = 0;
                progressBar.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(final String arg)
        {
            // Skips all view work once the fragment is detached, since its views and activity may
            // be gone.
            if (isAdded() && getActivity() != null ) {
                footerProgressBar.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                loadingMore = false;

                if (arg.equals("Auth token do not match")) {
                    cancel(true);
                    AppUtils.logout(context);
                    // Logging out also closes the host activity.
                    getActivity().finish();
                } else if (arg.equalsIgnoreCase("true")) {
                    links.addAll(page);
                    adapter.updateList();
                    // The empty message appears only when the whole list is empty, not when a
                    // later page comes back with no items.
                    if (adapter.getItemCount() == 0) {
                        emptyText.setText(appLevel.getString(R.string.no_data_found, "no_data_found"));
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    Toast.makeText(getActivity(), appLevel.getString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                }

                // Clears the adapter's static refreshing flag after every finished load, whether
                // it succeeded or failed.
                if (AffiliateLinksAdapter.refreshing) {
                    AffiliateLinksAdapter.refreshing = false;
                }
            }

        }
    }

    /**
     * In code mode the link field holds the code itself, and the course id comes from contentId,
     * else _id, else "". Ids may form a comma list: the whole string becomes the course id, and
     * only the first id is used for the thumbnail. The title is "All courses" for an empty id,
     * otherwise the course titles joined by ", ". For example, titles A and B build ", A, B", and
     * substring(2) turns it into "A, B". An empty course array makes getJSONObject(0) throw, and
     * that exception reaches doInBackground, which returns "false".
     */
    private AffiliateLinksEntity parseAffiliateCode(JSONObject json) throws JSONException {
        AffiliateLinksEntity item = new AffiliateLinksEntity();
        item.setLink(json.getString("code"));

        String pid = json.has("contentId") ? json.getString("contentId") : json.optString("_id", "");

        item.setCourseId(pid);

        if (pid.contains(",")) {
            pid = pid.split(",")[0];
        }
        item.setThumbnailUrl("https://courses-server.example/readerapi/courses/" + pid + "/cover?v=99");

        String title = "";

        if (pid.isEmpty()) {
            title = "All courses";
        } else {
            // without course details the title stays unset
            if (!json.has("course") || !(json.get("course") instanceof JSONArray)) {
                return item;
            }
            JSONArray courseJsonArray = json.getJSONArray("course");
            if (courseJsonArray.length() > 1) {
                for (byte i = 0; i < courseJsonArray.length(); i++) {
                    JSONObject course = courseJsonArray.getJSONObject(i);

                    title = title + ", " + course.getJSONObject("galridex:resource").getString("galridex:title");
                }
                title = title.substring(2);
            } else {
                JSONObject course = courseJsonArray.getJSONObject(0);
                title = course.getJSONObject("galridex:resource").getString("galridex:title");
            }
        }
        item.setTitle(title);

        return item;
    }

    private AffiliateLinksEntity buildAffiliateEntity(JSONObject json, String url, String referCode) throws JSONException {
        AffiliateLinksEntity item = new AffiliateLinksEntity();
        item.setCourseId(json.getString("_id"));
        item.setTitle(json.getJSONObject("galridex:resource").getString("galridex:title"));
        String scheme = url.startsWith("http") ? "" : "https://";
        String origin = scheme + url;
        item.setLink(origin + "/s/store/courses/description/" + item.getCourseId() + "--" + json.getJSONObject("galridex:resource").getString("galridex:courseUrl") + "?affCode=" + referCode);
        item.setThumbnailUrl("https://courses-server.example/readerapi/courses/" + json.getString("_id") + "/cover?v=99");
        return item;
    }
}
