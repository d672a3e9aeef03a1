/*
 * Hosts the library's tabbed pager by linking the activity's shared TabLayout to this fragment's
 * ViewPager. The ViewPager is filled by a LibraryPagerAdapter built from the TAB_TITLE argument,
 * and SUB_TAB_TITLE and SEARCH_QUERY choose the starting page. On activity creation it asks for
 * write-storage permission through a dialog when that permission is missing. When the network is
 * up, it also posts any stored offline session to the server in the background. Three static flags
 * are shared through the class, kept in the saved instance state and partly reset when the view is
 * destroyed.
 */
package app.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mathongo.courses.R;

import adapter.LibraryPagerAdapter;

import util.AppUtils;
import util.SessionUtility;

import network.HttpClient;
import network.HttpResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import navigation.LoginSource;

public class LibraryFragment extends Fragment {
    private Activity activity;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Static, so every instance and any other class read and write the same values;
     * onActivityCreated restores them from savedInstanceState.
     */
    public static boolean downloadingFlag;
    public static boolean allBooksFlag;
    public static boolean downloadingBook;
    /**
     * Defaults to the LIBRARY login source name, which selects the three-page setup below unless
     * TAB_TITLE replaces it.
     */
    private String tabTitle = LoginSource.LIBRARY.name();
    private String subTabTitle = "";

    public LibraryFragment() {
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.library_fragment, container, false);

        viewPager = view.findViewById(app.resources.ViewIds.organizationLibraryViewPager);
        // The tabs belong to the activity's layout, not this fragment's, so they are found through
        // the activity stored in onAttach.
        tabLayout = activity.findViewById(app.resources.ViewIds.tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        return view;
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only a recreated fragment restores the flags; on a fresh start they keep whatever static
        // values they already hold.
        if (savedInstanceState != null) {
            downloadingFlag = savedInstanceState.getBoolean("downloading_flag");
            allBooksFlag = savedInstanceState.getBoolean("all_book_flag");
            downloadingBook = savedInstanceState.getBoolean("download_book_flag");
        }
        // The dialog is not cancelable, so back and outside taps do nothing; Allow asks the system
        // for the permission with request code 1, and Cancel only closes the dialog.
        String[] permissions = { "android.permission.WRITE_EXTERNAL_STORAGE" };
        if (activity != null && !AppUtils.hasPermissions(getActivity(), permissions)) {
            new AlertDialog.Builder(activity).setMessage("You don't have storage permission. Please allow these permissions to "
                    + "view book images, download eBooks and have a seamless experience.").setCancelable(false)
                    .setPositiveButton("Allow", (dialog, which) -> onPermissionAllowed(permissions, dialog, which))
                    .setNegativeButton("Cancel", (dialog, which) -> onPermissionCancelled(dialog, which)).show();
        }

        String searchQuery = "";
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            tabTitle = bundle.getString("TAB_TITLE");
            subTabTitle = bundle.getString("SUB_TAB_TITLE");
            searchQuery = bundle.getString("SEARCH_QUERY");
        }
        activity.setTitle(tabTitle);

        LibraryPagerAdapter libraryPagerAdapter = new LibraryPagerAdapter(getChildFragmentManager(), tabTitle, searchQuery);
        viewPager.setAdapter(libraryPagerAdapter);
        // In library mode up to three neighbouring pages are kept alive, and page index 2 opens
        // directly for the "All eBooks" sub-tab or any non-empty search; other titles keep two
        // off-screen pages and start at page 0.
        if (tabTitle.equals(LoginSource.LIBRARY.name())) {
            viewPager.setOffscreenPageLimit(3);
            if (subTabTitle.equals("All eBooks") || searchQuery.length() > 0) {
                viewPager.setCurrentItem(2);
            }
        } else {
            viewPager.setOffscreenPageLimit(2);
        }

        // Runs after setAdapter, so the tabs are built from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);

        //if offline session exists sync it with server
        if (AppUtils.isNetworkAvailable(activity)) {
            String offlineSession = SessionUtility.getInstance(activity).getOfflineSession();
            if (!offlineSession.isEmpty()) {
                syncSession(offlineSession);
            }
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Preserve the flags across configuration changes
        outState.putBoolean("downloading_flag", downloadingFlag);
        outState.putBoolean("all_book_flag", allBooksFlag);
        outState.putBoolean("download_book_flag", downloadingBook);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // downloadingFlag is left as it is, while the other two flags are reset when the view
        // goes.
        downloadingBook = false;
        allBooksFlag = false;
    }

    /**
     * Posts the stored session as a "data" field on a background thread; the saved session is
     * cleared only after a 200 reply, so a failure or exception keeps it for a later call.
     */
    private void syncSession(final String data) {
        new AsyncTask<Void, Void, Void>() {
            @Override protected Void doInBackground(Void... params) {
                Map<String, String> queryMap = new HashMap<>();
                queryMap.put("data", data);
                try {
                    HttpResponse response = HttpClient.post("users/readSession/offline/sync", queryMap);

                    if (response != null && response.getStatusCode() == 200) {
                        SessionUtility.getInstance(activity).clearOfflineSession(); //Remove the old saved session
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.execute(null, null, null);
    }

    private void onPermissionAllowed(String[] permissions, DialogInterface dialog, int which) {
        dialog.dismiss();
        ActivityCompat.requestPermissions(getActivity(), permissions, 1);
    }

    private static void onPermissionCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
