/*
 * Shows a list of courses in a RecyclerView and handles the actions on each course row. Each row
 * shows the course title, publisher, validity, a live chip, a membership badge, a thumbnail, and
 * either a package count or a progress bar. The row's icon opens a popup menu whose items depend
 * on which of three modes the constructor chose: main list, archive list or unarchive list. Menu
 * choices go to a CourseActionListener or to a delete confirmation. Importing a course from a
 * storage folder and removing a course from the device run as AsyncTasks that call the server and
 * update stored preferences. They then rewrite the entry's download status ("download",
 * "downloading" or "remove") and refresh the list, and the shared progressDialog field is built in
 * onPreExecute and cleared in onPostExecute.
 */
package app.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.chip.Chip;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.mathongo.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;

import app.billing.CourseSyncState;
import ei.AppConstants;
import util.AppUtils;
import util.SessionUtility;

import app.storage.DocumentFileWrapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import network.HttpClient;
import network.HttpResponse;

/**
 * Uses one view type, CourseViewHolder, and keys every row action on the BookEntity's book id and
 * download status string.
 */
public class CourseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept by reference: updateStatus changes its entries in place, and
     * setBooks swaps in a new list.
     */
    private ArrayList<BookEntity> bookEntities;
    private final ApplicationLevel applicationLevel;
    private final Context context;

    private final SessionUtility preferences;
    private final RequestManager requestManager;
    private final CourseActionListener listener;
    /**
     * archiveView and unarchiveView are both false in main-list mode; the four-argument
     * constructor sets exactly one of them.
     */
    private boolean archiveView = false;
    private boolean unarchiveView = false;
    /**
     * Shared by the import and remove tasks: whichever task starts first builds it, and each
     * task's onPostExecute dismisses it and sets it back to null.
     */
    private ProgressDialog progressDialog;

    /**
     * Only the three-argument constructor reads this from preferences, so archive and unarchive
     * lists keep the default of true.
     */
    private boolean archiveSupported = true;
    /**
     * Filled in at construction and later inserted into the download-limit alert text.
     */
    private String supportEmailBcc;
    /**
     * The text of the live chip; each constructor picks a different string resource.
     */
    private final String liveLabel;

    /**
     * Main-list mode: both view flags stay false, and the archive flag comes from stored
     * preferences.
     */
    public CourseListAdapter(CourseActionListener listener, Context context, ArrayList<BookEntity> bookEntities) {
        this.bookEntities = bookEntities;
        this.listener = listener;
        this.context = context;
        preferences = SessionUtility.getInstance(context);
        requestManager = com.bumptech.glide.Glide.with(context);
        applicationLevel = ApplicationLevel.getInstance();
        archiveSupported = preferences.getBoolean("archiveCourseSupport", true);

        supportEmailBcc = preferences.getString("supportEmailBCC");
        // An empty stored BCC address falls back to the app's support email constant.
        if (supportEmailBcc.length() == 0) {
            supportEmailBcc = AppConstants.SUPPORT_EMAIL;
        }

        liveLabel = applicationLevel.getString(R.string.live, "live");
    }

    // unarchive selects the unarchive list, otherwise the archive list is shown
    public CourseListAdapter(CourseActionListener listener, Context context, ArrayList<BookEntity> bookEntities, boolean unarchive) {
        this.bookEntities = bookEntities;
        this.listener = listener;
        this.context = context;
        // Exactly one mode flag is set here, so the main-list branches in showOverflowMenu never
        // run for this instance.
        if (unarchive) {
            unarchiveView = true;
        } else {
            archiveView = true;
        }
        preferences = SessionUtility.getInstance(context);
        requestManager = com.bumptech.glide.Glide.with(context);
        applicationLevel = ApplicationLevel.getInstance();

        supportEmailBcc = preferences.getString("supportEmailBCC");
        if (supportEmailBcc.length() == 0) {
            supportEmailBcc = AppConstants.SUPPORT_EMAIL;
        }

        // Archive and unarchive lists label the live chip with live_now instead of live.
        liveLabel = applicationLevel.getString(R.string.live_now, "live_now");
    }

    /**
     * Callbacks for row actions; the position passed in is the row position that bind stored as
     * the icon's tag.
     */
    public interface CourseActionListener {
        void onOpen(BookEntity book);

        void onImport(BookEntity book);

        void onUnarchive(String bookId, int position);

        void onDownloadCertificate(String bookId, int position);

        void onRemoveItem(String bookId, int position);
    }

    /**
     * Holds one row's views; bind fills them from a BookEntity and sets the row's click handlers.
     */
    private class CourseViewHolder extends RecyclerView.ViewHolder {
        TextView archiveTitle, authorText, validityText, genericText;
        ImageView thumbnail, archiveIcon, validityIcon;
        private final Chip genericChip;
        LinearLayoutCompat validityLayout;
        private final LinearProgressIndicator progressBar;

        private final LinearLayoutCompat membershipLayout;

        public CourseViewHolder(View itemView) {
            super(itemView);
            archiveTitle = itemView.findViewById(R.id.course_item_title);
            authorText = itemView.findViewById(R.id.course_item_author);
            validityText = itemView.findViewById(R.id.txt_validity);
            validityLayout = itemView.findViewById(R.id.validity_container);
            genericText = itemView.findViewById(R.id.txt_generic);
            archiveIcon = itemView.findViewById(R.id.archive_course_icon);
            validityIcon = itemView.findViewById(R.id.validity_icon);
            genericChip = itemView.findViewById(R.id.generic_chip);
            thumbnail = itemView.findViewById(R.id.course_item_thumbnail);
            progressBar = itemView.findViewById(R.id.course_progress_bar);
            membershipLayout = itemView.findViewById(R.id.membership_layout);
        }

        /**
         * A tap anywhere on the row opens the course through the listener.
         */
        private void onItemClick(BookEntity book, View view) {
            listener.onOpen(book);
        }

        /**
         * Checks the certificate item first in every mode. In unarchive mode any other item means
         * unarchive. Otherwise menu_remove_item goes to onRemoveItem and any other item opens the
         * delete confirmation.
         */
        private boolean handleMenuItem(BookEntity book, int bookPosition, MenuItem item) {
            if (item.getItemId() == R.id.download_certificate) {
                listener.onDownloadCertificate(book.getBookId(), bookPosition);
            } else {
                if (unarchiveView) {
                    listener.onUnarchive(book.getBookId(), bookPosition);
                } else {
                    if (item.getItemId() == R.id.menu_remove_item) {
                        listener.onRemoveItem(book.getBookId(), bookPosition);
                    } else {
                        showDeleteDialog(book);
                    }
                }
            }
            return false;
        }

        /**
         * Builds the menu for the current mode and fills in its titles and visibility. It disables
         * the icon while the menu is being built and enables it again once the menu is shown.
         */
        private void showOverflowMenu(BookEntity book, View anchor) {
            archiveIcon.setEnabled(false);

            // bind stores the row position as the tag, so a menu choice reports the position from
            // the last bind of this row.
            int position = (int) anchor.getTag();
            PopupMenu popupMenu = new PopupMenu(context, anchor);

            MenuInflater inflater = popupMenu.getMenuInflater();

            // Archive mode: the archive/unarchive item is hidden, and the certificate item appears
            // only for courses that have a certificate.
            if (archiveView) {
                inflater.inflate(R.menu.overflow_menu_archive, popupMenu.getMenu());

                popupMenu.getMenu().findItem(R.id.download_certificate).setVisible(book.isCertificate());
                popupMenu.getMenu().findItem(R.id.menu_remove_item).setVisible(false);
                popupMenu.getMenu().findItem(R.id.menu_remove_course).setTitle(applicationLevel.getString(R.string.delete_course_label, "delete_course_label"));
                popupMenu.getMenu().findItem(R.id.download_certificate).setTitle(applicationLevel.getString(R.string.download_certificate, "download_certificate"));

                // Package courses never get the delete-from-device item in any mode.
                if (AppUtils.isPackageType(book.getCourseType())) {
                    popupMenu.getMenu().findItem(R.id.menu_remove_course).setVisible(false);
                } else {
                    // Status "remove" marks a course that is on the device, because markRemoved
                    // sets it after a successful import. Only such courses can be deleted.
                    popupMenu.getMenu().findItem(R.id.menu_remove_course).setVisible(book.getDonloadStatus().equalsIgnoreCase("remove"));
                }
            } else if (unarchiveView) {
                // Unarchive mode hides the delete item and relabels menu_remove_item as "unhide",
                // which handleMenuItem sends to onUnarchive.
                inflater.inflate(R.menu.overflow_menu_unarchive, popupMenu.getMenu());

                popupMenu.getMenu().findItem(R.id.menu_remove_course).setVisible(false);
                popupMenu.getMenu().findItem(R.id.menu_remove_item).setTitle(applicationLevel.getString(R.string.unhide, "unhide"));
                popupMenu.getMenu().findItem(R.id.download_certificate).setTitle(applicationLevel.getString(R.string.download_certificate, "download_certificate"));
                popupMenu.getMenu().findItem(R.id.download_certificate).setVisible(book.isCertificate());
            } else {
                // Main mode reuses the archive menu layout but labels menu_remove_item as "add to
                // archive".
                inflater.inflate(R.menu.overflow_menu_archive, popupMenu.getMenu());

                popupMenu.getMenu().findItem(R.id.download_certificate).setVisible(book.isCertificate());
                popupMenu.getMenu().findItem(R.id.menu_remove_item).setTitle(applicationLevel.getString(R.string.add_to_archive, "add_to_archive"));
                popupMenu.getMenu().findItem(R.id.menu_remove_course).setTitle(applicationLevel.getString(R.string.delete_course_label, "delete_course_label"));
                popupMenu.getMenu().findItem(R.id.download_certificate).setTitle(applicationLevel.getString(R.string.download_certificate, "download_certificate"));

                if (AppUtils.isPackageType(book.getCourseType())) {
                    popupMenu.getMenu().findItem(R.id.menu_remove_course).setVisible(false);
                } else {
                    if (book.getDonloadStatus().equalsIgnoreCase("remove")) {
                        popupMenu.getMenu().findItem(R.id.menu_remove_course).setVisible(true);
                        // When archiving is turned off, the archive item is hidden only for
                        // downloaded courses. A course that is not downloaded still shows it.
                        if (!archiveSupported) {
                            popupMenu.getMenu().findItem(R.id.menu_remove_item).setVisible(false);
                        }
                    } else {
                        popupMenu.getMenu().findItem(R.id.menu_remove_course).setVisible(false);
                    }
                }
            }

            popupMenu.show();
            archiveIcon.setEnabled(true);
            // The lambda captures this call's book and position, so the handler set on each
            // opening of the menu belongs to that row.
            popupMenu.setOnMenuItemClickListener(item -> handleMenuItem(book, position, item));
        }

        /**
         * Fills the row in stages, and later stages override earlier ones. The status-based block
         * at the end can replace the genericText icon and archive icon visibility set above.
         */
        public void bind(BookEntity book, int position) {
            archiveTitle.setText(book.getTitle());
            // An empty publisher hides the author line; otherwise it reads "by " plus the
            // publisher.
            if (book.getPublisher().isEmpty()) {
                authorText.setVisibility(View.GONE);
            } else {
                authorText.setText("by " + book.getPublisher());
                authorText.setVisibility(View.VISIBLE);
            }
            validityText.setText(book.getSubject());
            // The validity row needs both a non-empty subject and the show-validity flag.
            if (book.getSubject().isEmpty() || !book.isShowValidity()) {
                validityLayout.setVisibility(View.GONE);
            } else {
                validityLayout.setVisibility(View.VISIBLE);
                validityIcon.setImageResource(R.drawable.ic_clock_outline);
            }

            // The archive icon is hidden in archive mode unless the course has a certificate. The
            // "remove" branch further down can make it visible again.
            if (!archiveView || book.isCertificate()) {
                archiveIcon.setVisibility(View.VISIBLE);
            } else {
                archiveIcon.setVisibility(View.INVISIBLE);
            }

            // showOverflowMenu reads this tag back as the row position.
            archiveIcon.setTag(position);

            // Expired courses swap the clock for the expired icon and never show the live chip,
            // even when live counts are above zero.
            if (book.isExpired()) {
                validityIcon.setImageResource(R.drawable.ic_expired);
                genericChip.setVisibility(View.GONE);
            } else {
                // One live test or one live class is enough to show the chip; for example, counts
                // of 0 and 2 show it.
                if (book.getLiveTestCount() > 0 || book.getLiveClassCount() > 0) {
                    genericChip.setText(liveLabel);
                    genericChip.setVisibility(View.VISIBLE);
                } else {
                    genericChip.setVisibility(View.GONE);
                }
                validityIcon.setImageResource(R.drawable.ic_clock_outline);
            }

            // The badge needs a membership-eligible course plus either an active membership or a
            // subscription.
            if ((book.isAvailableForMembership() && preferences.hasActiveMembership())
                    || (book.isAvailableForMembership() && preferences.hasSubscription())) {
                membershipLayout.setVisibility(View.VISIBLE);
            } else {
                membershipLayout.setVisibility(View.GONE);
            }

            AppUtils.loadThumbnail(thumbnail, book.getThumbnailUrl());

            // Package courses show their course count next to a package icon, or empty text when
            // the count is 0, and hide the progress bar. Other courses show the progress bar
            // instead.
            if (book.getCourseType().equalsIgnoreCase("package")) {
                if (book.getCoursesCountPackage() > 0) {
                    genericText.setText(String.valueOf(book.getCoursesCountPackage()));
                } else {
                    genericText.setText("");
                }

                genericText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_package_item, 0, 0, 0);
                genericText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setProgress(book.getCourseProgress());
                progressBar.setVisibility(View.VISIBLE);
                genericText.setVisibility(View.GONE);
            }

            // Unarchive lists and package courses only hide the icon when archiving is off. For
            // other courses the download status picks the genericText icon, and any status other
            // than the three checked leaves the row as set above.
            if (unarchiveView || AppUtils.isPackageType(book.getCourseType())) {
                if (!archiveSupported) {
                    archiveIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                // "download" and "downloading" both show the import icon, so a running import
                // looks the same as a course that can be imported.
                if (book.getDonloadStatus().equalsIgnoreCase("download") || book.getDonloadStatus().equalsIgnoreCase("downloading")) {
                    genericText.setText("");
                    genericText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_import_course, 0, 0, 0);
                    genericText.setVisibility(View.VISIBLE);

                    if (!archiveSupported) {
                        archiveIcon.setVisibility(View.INVISIBLE);
                    }
                } else if (book.getDonloadStatus().equalsIgnoreCase("remove")) {
                    genericText.setText("");
                    genericText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_remove_course, 0, 0, 0);
                    genericText.setVisibility(View.VISIBLE);

                    // A downloaded course always shows its icon so that the delete item can be
                    // reached, even in archive mode without a certificate.
                    archiveIcon.setVisibility(View.VISIBLE);
                }
            }

            // Both listeners are replaced on every bind so that they capture the book currently
            // bound to this recycled view.
            itemView.setOnClickListener(view -> onItemClick(book, view));
            archiveIcon.setOnClickListener(view -> showOverflowMenu(book, view));
        }
    }

    // Returns the downloaded courses as JSON, "false" on a failed request and "" when offline.
    private String syncDownloadedCourses(String courseId) {
        // Left as "" when the report call succeeds but the post fails while offline, or when the
        // downloaded-courses JSON cannot be parsed.
        String responseText = "";
        // This default response lets the status checks below run even if a request throws and the
        // variable is never reassigned.
        HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
        Map<String, String> params = new HashMap<>();

        try {
            // A report fetch that does not return 200 ends the sync with "false", and the download
            // is never reported.
            response = HttpClient.get("courses/" + courseId + "/report/get", params);
        } catch (IllegalStateException | IOException e1) {
            e1.printStackTrace();
        }

        if (response.getStatusCode() == 200) {
            //cache course report
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("course_id", courseId);
                jsonObject.put("report", new JSONObject(response.getBody()));
                preferences.saveCourseReport(courseId, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The same map is reused: it was empty for the GET and now carries the device id and
            // model for the POST.
            params.put("deviceId", AppUtils.getDeviceId(context));
            params.put("model", applicationLevel.getDeviceModel());
            try {
                response = HttpClient.post("/offline/courses/" + courseId + "/downloaded", params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            if (response.getStatusCode() == 200) {
                try {
                    responseText = new JSONObject(response.getBody()).getJSONArray("downloadedCourses").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return responseText;
            } else {
                // A failed post is retried once, and only if the network is reported as available.
                // The result is the course list, "false", or "" when offline.
                if (AppUtils.isNetworkAvailable(context)) {
                    try {
                        response = HttpClient.post("/offline/courses/" + courseId + "/downloaded", params);
                    } catch (IllegalStateException | IOException e) {
                        e.printStackTrace();
                    }

                    if (response.getStatusCode() == 200) {
                        try {
                            responseText = new JSONObject(response.getBody()).getJSONArray("downloadedCourses").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        responseText = "false";
                    }

                    return responseText;
                } else {
                    return responseText;
                }
            }
        } else {
            return "false";
        }
    }

    /**
     * Checks the chosen folder for a file whose name contains the course id, then syncs with the
     * server. The background result is "no_data", "false", "" or a JSON array string.
     */
    private void importSdcardCourse(String courseId, Uri uri) {
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                DocumentFileWrapper documentFile = DocumentFileWrapper.fromUri(context, uri);
                DocumentFileWrapper[] files = documentFile.listFiles();
                boolean hasCourseFiles = false;


                // A null listing is treated like a folder without course files, so the result is
                // "no_data".
                if (files != null) {
                    for (DocumentFileWrapper file : files) {
                        // This is a substring test, so course id "12" also matches a file named
                        // "course_123".
                        if (file.getName().contains(courseId)) {
                            hasCourseFiles = true;
                            break;
                        }
                    }
                }
                if (hasCourseFiles) {
                    return syncDownloadedCourses(courseId);
                } else {
                    return "no_data";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The dialog is cleared so that the next task builds a new one.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (result.equals("no_data")) {
                    // resetDownload receives "sdcard" as the type, and for that type
                    // deleteLocalCourseFiles returns at once without deleting anything. The effect
                    // is to put the status back to "download".
                    resetDownload(courseId, "sdcard");
                    AppUtils.showAlertDialog(context, applicationLevel.getString(R.string.import_course_error, "import_course_error"), applicationLevel.getString(R.string.import_path_error, "import_path_error"));
                } else {
                    // An empty result counts as a failure, the same as "false".
                    if (result.equals("false") || result.length() <= 0) {
                        resetDownload(courseId, "sdcard");
                        String errorMsg = applicationLevel.getString(R.string.somethingwentwrong, "somethingwentwrong");
                        AppUtils.showAlertDialog(context, applicationLevel.getString(R.string.import_course_error, "import_course_error"), errorMsg);
                    } else {
                        // Success records the course as downloaded, stores the server's list, and
                        // sets the status to "remove" so the row shows the remove icon.
                        preferences.addDownloadedCourse(courseId);
                        preferences.saveDownloadedCourses(result);
                        markRemoved(courseId);
                        AppUtils.showAlertDialog(context, applicationLevel.getString(R.string.import_successful, "import_successful"), applicationLevel.getString(R.string.course_import_success_msg, "course_import_success_msg"));
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // An existing dialog is reused as it is. A new one is a horizontal bar that starts
                // at 0 of 100.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setMax(100);
                    progressDialog.setProgress(0);
                    progressDialog.setMessage(applicationLevel.getString(R.string.processing, "processing"));
                }

                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Closes the prompt before handing the book to the listener's import callback.
     */
    private void confirmImport(BookEntity book, DialogInterface dialog, int which) {
        dialog.dismiss();
        forwardImport(book);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    /**
     * Starts the removal task, which shows its own progress dialog.
     */
    private void confirmDelete(BookEntity book, DialogInterface dialog, int which) {
        removeCourseFromDevice(book.getBookId(), book.getCourseType());
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Because the dialog cannot be cancelled, only the import or cancel button closes it.
     */
    public void showImportSdcardDialog(BookEntity book) {
        new AlertDialog.Builder(context)
                .setMessage(applicationLevel.getString(R.string.import_sdcard_course_msg, "import_sdcard_course_msg"))
                .setCancelable(false)
                .setPositiveButton(applicationLevel.getString(R.string.import_course, "import_course"), (dialog, which) -> confirmImport(book, dialog, which))
                .setNegativeButton(applicationLevel.getString(R.string.cancel, "cancel"), (dialog, which) -> dismissDialog(dialog, which)).show();
    }

    private static void acknowledgeDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Status "download" marks the course as importable again. It is used after the course has been
     * removed from the device.
     */
    private void markDownloaded(String bookId) {
        updateStatus(bookId, "download");
        notifyDataSetChanged();
    }

    /**
     * Also clears the shared sync-in-progress flag before marking the course as present on the
     * device.
     */
    private void markRemoved(String bookId) {
        CourseSyncState.syncInProgress = false;
        updateStatus(bookId, "remove");
        notifyDataSetChanged();
    }

    /**
     * Deletes any local files, clears the sync flag, and returns the course to the importable
     * state.
     */
    private void resetDownload(String bookId, String courseType) {
        deleteLocalCourseFiles(bookId, courseType);
        CourseSyncState.syncInProgress = false;
        updateStatus(bookId, "download");
        notifyDataSetChanged();
    }

    /**
     * Deletion requires a network connection, since the removal is posted to the server; offline,
     * only a toast is shown.
     */
    private void showDeleteDialog(BookEntity book) {
        if (AppUtils.isNetworkAvailable(context)) {
            new AlertDialog.Builder(context)
                    .setTitle(applicationLevel.getString(R.string.delete_course_label, "delete_course_label"))
                    .setMessage(applicationLevel.getString(R.string.delete_course_alert, "delete_course_alert"))
                    .setCancelable(true)
                    .setNeutralButton(applicationLevel.getString(R.string.ok, "ok"), (dialog, which) -> confirmDelete(book, dialog, which))
                    .setNegativeButton(applicationLevel.getString(R.string.cancel, "cancel"), (dialog, which) -> cancelDialog(dialog, which)).show();
        } else {
            Toast.makeText(context, applicationLevel.getString(R.string.delete_course_network_alert, "delete_course_network_alert"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Changes only the first entry with a matching id and does nothing if no id matches. Callers
     * must refresh the list themselves.
     */
    private void updateStatus(String bookId, String status) {
        for (BookEntity b : bookEntities) {
            if (b.getBookId().equals(bookId)) {
                b.setDonloadStatus(status.trim());
                break;
            }
        }
    }

    private void forwardImport(BookEntity book) {
        listener.onImport(book);
    }

    /**
     * Posts the removal and, on a 200 response, deletes the local files. If the first post fails
     * it retries once when the network is available; while offline the result is "", which counts
     * as failure.
     */
    private void removeCourseFromDevice(String bookId, String courseType) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                // Removal identifies both the device and the student user.
                Map<String, String> accParams = new HashMap<>();
                accParams.put("deviceId", AppUtils.getDeviceId(context));
                accParams.put("studentUserId", applicationLevel.getStudentUserId());

                try {
                    response = HttpClient.post("/offline/courses/" + bookId + "/remove", accParams);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (response.getStatusCode() == 200) {
                    try {
                        result = new JSONObject(response.getBody()).getJSONArray("downloadedCourses").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The server's course list is passed on only if the local removal also
                    // succeeds; otherwise the result is "false".
                    boolean removed = isRemoved(bookId, courseType);

                    return removed ? result : "false";
                } else {
                    if (AppUtils.isNetworkAvailable(context)) {
                        try {
                            response = HttpClient.post("/offline/courses/" + bookId + "/remove", accParams);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (response.getStatusCode() == 200) {
                            try {
                                result = new JSONObject(response.getBody()).getJSONArray("downloadedCourses").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            boolean removed = isRemoved(bookId, courseType);

                            return removed ? result : "false";
                        } else {
                            return "false";
                        }
                    } else {
                        return result;
                    }
                }
            }

            // Courses of type "sdcard" count as removed without touching any files. For other
            // types the result depends on whether the course folder existed.
            private boolean isRemoved(String bookId, String courseType) {
                if (courseType.equalsIgnoreCase("sdcard")) {
                    return true;
                }

                if (deleteLocalCourseFiles(bookId, courseType)) {
                    return true;
                }

                return false;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);


                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // On failure only a toast is shown, and the stored lists and row status stay
                // unchanged.
                if (result.equals("false") || result.length() <= 0) {
                    String errorMsg = applicationLevel.getString(R.string.somethingwentwrong, "somethingwentwrong");
                    Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                } else {
                    // Success updates the stored lists and sets the status back to "download", so
                    // the row shows the import icon again.
                    preferences.removeDownloadedCourse(bookId);
                    preferences.saveDownloadedCourses(result);
                    markDownloaded(bookId);
                    Toast.makeText(context, applicationLevel.getString(R.string.course_removed_from_device, "course_removed_from_device"), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Unlike the import dialog, this one is an indeterminate spinner.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(applicationLevel.getString(R.string.removing_course_from_device, "removing_course_from_device"));
                }

                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Builds the path base/studentUserId/bookId; for example, base "b", user "7" and book "42"
     * give "b/7/42". Returns false when no base path is stored or the folder is missing.
     */
    private boolean deleteLocalCourseFiles(String bookId, String courseType) {
        if (courseType.equalsIgnoreCase("sdcard")) {
            return true;
        }

        String path = preferences.getBasePath("");
        if (path.length() > 0) {
            String locationPath = path + "/" + ApplicationLevel.getInstance().getStudentUserId() + "/" + bookId;
            File fileDir = new File(locationPath);
            // The result reflects whether the directory existed, not the value returned by
            // deleteRecursively().
            if (fileDir.exists()) {
                kotlin.io.FilesKt.deleteRecursively(fileDir); // the course folder holds its files
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean canDownloadCourse(String bookId) {
        // Integer.parseInt throws NumberFormatException if the stored limit is empty or not a
        // number.
        int downloadsPerCourse = Integer.parseInt(preferences.getString("downloadsPerCourse"));

        // With a limit of 3, a count of 2 returns true at once. A count of 3 leaves the decision
        // to preferences.canDownloadMore for this device.
        if (preferences.getDownloadCount(bookId) < downloadsPerCourse) {
            return true;
        } else {
            return preferences.canDownloadMore(bookId, AppUtils.getDeviceId(context));
        }
    }

    public boolean isCourseAllowed(String bookId) {
        // Splits the stored list on commas and drops the spaces around them, so "a, b ,c" gives a,
        // b and c. The id must then match one entry exactly.
        List<String> allowedCourses = Arrays.asList(preferences.getAllowedCourses().split("\\s*,\\s*"));
        return allowedCourses.contains(bookId);
    }

    /**
     * Opens the first entry with a matching id; an unknown id does nothing.
     */
    public void openBook(String bookId) {
        for (int i = 0; i < bookEntities.size(); i++) {
            if (bookEntities.get(i).getBookId().equals(bookId)) {
                listener.onOpen(bookEntities.get(i));
                break;
            }
        }
    }

    /**
     * The status is set to "downloading" and the list refreshed before the path is saved and the
     * task starts, so the row changes state at once.
     */
    public void startImport(Uri uri, String bookId) {
        updateStatus(bookId, "downloading");
        notifyDataSetChanged();
        preferences.saveImportPath(uri.toString(), "sdcard");
        importSdcardCourse(bookId, uri);
    }

    public void showActivationAlert() {
        new AlertDialog.Builder(context)
                .setMessage(applicationLevel.getString(R.string.show_course_activation_alert_message, "show_course_activation_alert_message"))
                .setCancelable(false)
                .setPositiveButton(applicationLevel.getString(R.string.ok, "ok"), (dialog, which) -> acknowledgeDialog(dialog, which)).show();
    }

    public void showDownloadNotAllowedAlert() {
        // The message is filled with the stored per-course download limit and the support BCC
        // address.
        AppUtils.showAlertDialog(context, applicationLevel.getString(R.string.download_error, "download_error"), applicationLevel.getFormattedString(R.string.course_not_downloadable_alert, "course_not_downloadable_alert", preferences.getString("downloadsPerCourse"), supportEmailBcc));
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void setBooks(ArrayList<BookEntity> books) {
        bookEntities = books;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return bookEntities != null ? bookEntities.size() : -1;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes whenever rows move.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rvHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CourseViewHolder.
        CourseViewHolder holder = ((CourseViewHolder) rvHolder);
        BookEntity feed = bookEntities.get(position);
        holder.bind(feed, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = inflater.inflate(R.layout.my_course_item_new, parent, false);
        return new CourseViewHolder(view);
    }
}
