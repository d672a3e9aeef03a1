/*
 * Shows the books or courses of one store package in a grid and loads them from the server on a
 * background task. The package id is read from a static field of the package detail activity when
 * the fragment is constructed, and the ITEM_TYPE argument ("courses" or "eBooks") chooses both the
 * endpoint and how each JSON entry is read. The list lives in a static field shared by all
 * instances: a non-empty list skips the request, and the list is cleared when the view is
 * destroyed. Entries are parsed off the main thread and added to that list back on the main
 * thread.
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

import feed.BookListAdapter;

import util.AppUtils;

import network.HttpClient;
import network.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreBooksFragment extends Fragment {

    public static ArrayList<BookEntity> books = new ArrayList<>();
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public Activity activity;
    /**
     * Copied from the static field once, at construction; later changes to that field do not reach
     * this fragment.
     */
    String packageId = StorePackageDetailActivity.packageId;
    LoadBooksTask loadTask;
    private BookListAdapter adapter;
    private String itemType;

    public StoreBooksFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            if (args.containsKey("ITEM_TYPE")) {
                itemType = args.getString("ITEM_TYPE");

            }
        }

        adapter = new BookListAdapter(activity, books, itemType);
        recyclerView.setAdapter(adapter);

        // A request is made only when the shared list is empty; otherwise the entries are already
        // there, so the spinner is just hidden.
        if (books.size() == 0) {
            loadTask = new LoadBooksTask();
            loadTask.execute(packageId);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bookstore_books_fragment, container, false);

        recyclerView = view.findViewById(R.id.bs_books_gridview);
        progressBar = view.findViewById(R.id.bookstore_progress_bar);

        // The column count comes from an integer resource, so it can differ by screen
        // configuration.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.assessment_catagory_columns)));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Clearing the shared list makes the next view creation reload it, and cancel(true) keeps
        // onPostExecute from running once the views are gone.
        recyclerView = null;
        books.clear();
        if (loadTask != null)
            loadTask.cancel(true);
        super.onDestroyView();
    }

    private class LoadBooksTask extends AsyncTask<String, Void, String> {
        // Parsed on the worker thread; books, which the adapter shows, takes them in onPostExecute.
        private final ArrayList<BookEntity> loaded = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            String uri = null;
            // If the request throws, this default response stays in place and its status,
            // AppUtils.DEFAULT_RESPONSE_CODE, is what the check below sees.
            HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

            HashMap<String, String> queryParams = new HashMap<>();

            // Only "courses" and "eBooks", in any case, get a path: package id "p1" with "courses"
            // gives "/packages/p1/courses".
            if (itemType.equalsIgnoreCase("courses"))
                uri = "/packages/" + params[0] + "/courses";
            else if (itemType.equalsIgnoreCase("eBooks"))
                uri = "/packages/" + params[0] + "/books";

            try {
                response = HttpClient.get(uri, queryParams);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Only a 200 response is parsed; any other status leaves the loaded list empty.
            if (response.getStatusCode() == 200) {
                try {
                    JSONObject responseObject = new JSONObject(response.getBody());
                    JSONArray booksArray = responseObject.getJSONArray("data");
                    // A missing required key ends parsing at that entry, and entries added before
                    // it are kept.
                    for (int i = 0; i < booksArray.length(); i++) {
                        BookEntity book = new BookEntity();
                        JSONObject bookObject = booksArray.getJSONObject(i);
                        JSONObject resourceObject = bookObject.getJSONObject("galridex:resource");
                        book.setTitle(resourceObject.getString("galridex:title"));

                        // Courses take their id from the entry's "_id" and show the subject
                        // category as publisher; eBooks take their id from the resource's "id" and
                        // read authors and publisher. Either way the cover URL is the fixed base
                        // plus the type segment, the id and "/cover".
                        if (itemType.equalsIgnoreCase("courses")) {
                            book.setBookId(bookObject.getString("_id"));
                            book.setPublisher(resourceObject.optString("galridex:subject-category", ""));
                            String coverUrl = "https://api.example/readerapi/" + "courses/" + bookObject.getString("_id") + "/cover";
                            book.setThumbnailUrl(coverUrl);
                        } else if (itemType.equalsIgnoreCase("eBooks")) {
                            book.setBookId(resourceObject.getString("id"));
                            book.setAuthor(resourceObject.optString("galridex:authors", ""));
                            book.setPublisher(resourceObject.optString("galridex:publisher", ""));
                            String coverUrl = "https://api.example/readerapi/" + "books/" + resourceObject.getString("id") + "/cover";
                            book.setThumbnailUrl(coverUrl);
                        }
                        book.setPrice("0");
                        loaded.add(book);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The result is always null; onPostExecute reads the loaded list instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread: the spinner is hidden whether or not the load succeeded,
            // and the adapter is given the list only when it holds entries.
            progressBar.setVisibility(View.GONE);
            books.addAll(loaded);
            if (books != null && books.size() > 0)
                adapter.setBooks(books);
        }
    }


}
