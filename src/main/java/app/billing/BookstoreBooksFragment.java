/*
 * Shows a grid of assessments for one store package, fetching them once over HTTP and keeping them
 * in a static list. The package id is read from StorePackageDetailActivity at construction, and
 * onCreateView builds the grid. onActivityCreated binds an adapter to the shared list and starts
 * AssessmentLoadTask only when that list is empty. The task parses the response off the main
 * thread into its own list and appends it to the shared one in onPostExecute. onDestroyView clears
 * the list and cancels the task, so the next view loads again.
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

import app.adapter.AssessmentAdapter;
import network.HttpClient;
import network.HttpResponse;
import util.AppUtils;

import com.mathongo.courses.R;
import com.galridex.reader.activity.StorePackageDetailActivity;
import com.galridex.reader.entities.AssessmentEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookstoreBooksFragment extends Fragment {

    public Activity activity;
    public RecyclerView booksGrid;
    /**
     * Static, so every instance and the adapter share one list; it outlives the fragment until
     * onDestroyView clears it.
     */
    public static ArrayList<AssessmentEntity> assessments = new ArrayList<AssessmentEntity>();
    private AssessmentAdapter assessmentAdapter;
    public ProgressBar progressBar;
    String packageId;
    private AssessmentLoadTask loadTask;

    /**
     * Copies the static id at construction time, so a later change to
     * StorePackageDetailActivity.packageId does not reach this instance.
     */
    public BookstoreBooksFragment() {
        packageId = StorePackageDetailActivity.packageId;

    }

    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bookstore_books_fragment, container, false);
        booksGrid = v.findViewById(R.id.bs_books_gridview);
        progressBar = v.findViewById(R.id.bookstore_progress_bar);
        RecyclerView.LayoutManager layoutManager =
                new GridLayoutManager(getActivity(),
                        getResources().getInteger(R.integer.assessment_catagory_columns));
        booksGrid.setLayoutManager(layoutManager);
        return v;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        assessmentAdapter = new AssessmentAdapter(activity, assessments);
        booksGrid.setAdapter(assessmentAdapter);
        // A non-empty list means the data is already loaded, so the spinner is hidden without a
        // request.
        if (assessments.size() == 0) {
            loadTask = new AssessmentLoadTask();
            loadTask.execute(packageId);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private class AssessmentLoadTask extends AsyncTask<String, Void, String> {
        // Parsed on the worker thread; assessments, which the adapter shows, takes them in onPostExecute.
        private final ArrayList<AssessmentEntity> loaded = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            String pckId = params[0];
            // For id 42 the request goes to packages/42/assessments with no query arguments.
            String endpoint = "packages/" + pckId + "/assessments";
            HashMap<String, String> args = new HashMap<>();
            // If HttpClient.get throws, this placeholder stays in res and its default code decides
            // the status check below.
            HttpResponse res = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            try {
                res = HttpClient.get(endpoint, args);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (res.getStatusCode() == 200) {
                try {
                    JSONObject jsonObj = new JSONObject(res.getBody());
                    JSONArray assessmentsArr = jsonObj.getJSONArray("data");
                    // A JSONException on any element ends the loop: with three entries where the
                    // second lacks galridex:title, loaded keeps only the first.
                    for (int i = 0; i < assessmentsArr.length(); i++) {
                        AssessmentEntity assessment = new AssessmentEntity();
                        JSONObject assessObj = assessmentsArr.getJSONObject(i);
                        JSONObject galridexResource = assessObj.getJSONObject("galridex:resource");
                        // Only publisher, title and question count come from the response; the
                        // other fields get fixed defaults.
                        assessment.setAssessmentId("");
                        assessment.setAuthor("");
                        assessment.setPublisher(galridexResource.optString("galridex:publisher", ""));
                        assessment.setTitle(galridexResource.getString("galridex:title"));
                        assessment.setThumbnailUrl("");
                        assessment.setTotalQuestionCount(galridexResource.optString("galridex:totalQuestions", ""));
                        assessment.setDiscount("0");
                        assessment.setMrp("0");
                        loaded.add(assessment);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The result is always null; onPostExecute reads only loaded.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.setVisibility(View.GONE);
            // Appends rather than replaces, then hands the shared list to the adapter only when it
            // holds something. If the task is cancelled first, AsyncTask calls onCancelled instead
            // and this step is skipped.
            assessments.addAll(loaded);
            if (assessments != null && assessments.size() > 0) {
                assessmentAdapter.setData(assessments);
            }
        }
    }

    @Override
    public void onDestroyView() {
        booksGrid = null;
        // Clearing the static list makes the next onActivityCreated see it empty and fetch again.
        assessments.clear();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroyView();
    }
}
