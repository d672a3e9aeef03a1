/*
 * Shows a grid of videos passed in through the fragment arguments and opens the one tapped.
 * onCreateView inflates the grid and stores getArguments(). onActivityCreated, which runs after
 * it, reads the list and labels from that bundle and binds a BookAdapter that reports taps back to
 * onBookSelected. YouTube links open in a web view activity, and any other link opens in the
 * ExoPlayer activity.
 */
package app.billing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BookAdapter;

import com.mathongo.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.ExoPlayerActivity;
import com.galridex.reader.activity.SecondaryWebViewActivity;
import com.galridex.reader.entities.BookEntity;

import java.util.ArrayList;

public class StoreVideosFragment  extends Fragment implements BookAdapter.BookClickListener {
    private Activity activity;
    private ArrayList<BookEntity> books;
    private BookAdapter bookAdapter;
    private RecyclerView booksGrid;
    private ProgressBar progressBar;
    private Bundle activityBundle;
    private String queryData, itemLevel, itemType;

    /**
     * These defaults survive only when the arguments carry no ITEM_LIST; otherwise each label
     * takes whatever getString returns.
     */
    public StoreVideosFragment ()  {
        books = new ArrayList<>();
        queryData = "";
        itemLevel = "";
        itemType = "";
    }

    @Override
    public void onBookSelected(BookEntity book) {
        // A plain substring test: any URL containing youtube.com, in host or path, goes to the web
        // view.
        if(book.getVideoUrl().contains("youtube.com")) {
            Intent intent = new Intent(activity,SecondaryWebViewActivity.class);
            intent.putExtra("url_extra",book.getVideoUrl());
            intent.putExtra("video_id",book.getBookId());
            intent.putExtra("video_title",book.getTitle());
            intent.putExtra("video_type",book.getBookType());
            startActivity(intent);
        } else {
            ApplicationLevel appLevelObjt=ApplicationLevel.getInstance();
            // The player URI is the video URL with auth token, user id, org id and mobile=mobile
            // appended as query parameters, as in url?authToken=T&userId=U&orgId=O&mobile=mobile.
            startActivity(new Intent(activity, ExoPlayerActivity.class)
                    .setData(Uri.parse(book.getVideoUrl()+"?authToken="+appLevelObjt.getAuthToken()+"&userId="+appLevelObjt.getUserId()+"&orgId="+appLevelObjt.getOrgId()+"&mobile=mobile"))
                    .putExtra("ITEM_ID",book.getBookId())
                    .putExtra("ITEM_TITLE", book.getTitle())
                    .putExtra("ITEM_TYPE", book.getBookType())
                    .putExtra("INDEX","")
                    .setAction("com.google.android.exoplayer.demo.action.VIEW"));
        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Without ITEM_LIST no adapter is set and the grid stays empty; the label fields keep
        // their defaults.
        if(activityBundle!=null && activityBundle.containsKey("ITEM_LIST")){
            // The list object from the bundle replaces the one built in the constructor.
            books = (ArrayList<BookEntity>)activityBundle.getSerializable("ITEM_LIST");
            itemType = activityBundle.getString("ITEM_TYPE");
            // The key is read as OUERY_DATA, so the caller must store it under that exact
            // spelling.
            queryData = activityBundle.getString("OUERY_DATA");
            itemLevel = activityBundle.getString("ITEM_LEVEL");
            bookAdapter = new BookAdapter(activity, books, this);
            booksGrid.setAdapter(bookAdapter);
        }
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The instance survives configuration changes, so its fields persist across activity
        // re-creation while the view is rebuilt.
        setRetainInstance(true);

    }

    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.store_videos_grid_layout, container, false);
        booksGrid = v.findViewById(R.id.videos_gridview);
        progressBar = v.findViewById(R.id.video_progress_bar);
        // Hidden at once, since this fragment loads nothing and only shows the list it was given.
        progressBar.setVisibility(View.GONE);

        booksGrid.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.video_columns_count_extra)));
        activityBundle = getArguments();
        return v;
    }
}
