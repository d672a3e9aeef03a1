/*
 * Binds a list of books to RecyclerView rows and runs each book's offline lifecycle. The row's
 * download button either queues the book's .spk archive with the system DownloadManager or, after
 * confirmation, asks the server to remove the book and deletes its local copy. The download in
 * flight is tracked in fields and also as a JSON record in SessionUtility, which
 * restorePendingDownload reads back into the pending* fields. Completion broadcasts,
 * refreshDownloadStatus and refreshPendingState read the DownloadManager status and route to
 * handleDownloadSuccess or handleDownloadFailure. On success the archive is unpacked, reported to
 * the server and stored in BookDatabase, and the row flips to "Remove". Static flags on
 * LibraryFragment and isPageLoaded are shared with the fragments; they block a second download and
 * gate paging.
 */
package app.adapter;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.mathongo.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;

import ei.AppLogger;
import ei.AppConstants;
import util.AppUtils;
import util.SessionUtility;
import ei.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jh.BookDatabase;

import app.billing.LibraryFragment;
import app.billing.MyBooksFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.HttpClient;
import network.HttpResponse;


/**
 * Every row is a BookViewHolder, so onBindViewHolder casts each holder to it without checking the
 * view type.
 */
public class MyBookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row data, and the same list object the caller passed in; button tags hold positions in it,
     * so inserting or removing entries shifts which book a tag points to until the rows are bound
     * again.
     */
    private ArrayList<BookEntity> bookList;
    private Context context;
    private BroadcastReceiver downloadCompleteReceiver;
    private BroadcastReceiver notificationClickReceiver;
    private DownloadManager downloadManager;
    /**
     * Read once in the constructor; it lets fixed-layout books open online even after the per-book
     * download limit is reached.
     */
    private boolean readOnlineAllowed = true;
    private String supportEmail = "";
    /**
     * Id of the book this instance queued; the completion receiver reports against this id, not
     * against pendingBookId.
     */
    private String downloadingBookId;
    private RequestManager imageLoader;
    private ApplicationLevel applicationLevel;
    /**
     * Shared by the removal task and the post-download task; each creates it only when null and
     * sets it back to null after dismissing it.
     */
    ProgressDialog progressDialog;
    /**
     * pendingBookId and pendingDownloadId are filled from the persisted record by
     * restorePendingDownload; "" and -1 mean there is nothing pending.
     */
    String pendingBookId = "";
    long pendingDownloadId = -1;
    /**
     * Book JSON waiting to be written to BookDatabase once the server confirms the download;
     * cleared after a successful write or by resetPendingDownload.
     */
    private String pendingBookJson = "";
    /**
     * Duplicate guard for handleDownloadSuccess: a second call in a row with the same id is
     * skipped and clears this field, so a third call would run again.
     */
    private String lastSuccessBookId = "";
    private String downloadUrl = "";
    /**
     * DownloadManager id returned by this instance's own enqueue; while it is -1, both receivers
     * fall back to refreshPendingState instead of matching broadcast ids.
     */
    private long activeDownloadId = -1;
    /**
     * Set true by requestMoreBooks; while true, bind stops asking for pages and setBookList does
     * not call refreshDownloadStatus.
     */
    public static boolean isPageLoaded = false;
    private SessionUtility prefs;
    /**
     * Host fragment; its selectedTab string decides paging, list replacement and what happens to a
     * row after removal.
     */
    private MyBooksFragment libraryFragment;

    private final BookSelectListener listener;

    /**
     * Settings are read here only once, so later changes to readOnlineOnApp or supportEmailBCC in
     * prefs are not seen by this instance.
     */
    public MyBookListAdapter(Context context, ArrayList<BookEntity> bookList, MyBooksFragment fragment, BookSelectListener listener) {
        this.bookList = bookList;
        this.context = context;
        this.libraryFragment = fragment;
        this.listener = listener;

        prefs = SessionUtility.getInstance(context);
        readOnlineAllowed = prefs.getBooleanValue("readOnlineOnApp");
        supportEmail = prefs.getStringValue("supportEmailBCC");
        // An empty stored address falls back to AppConstants.SUPPORT_EMAIL, which is appended to
        // the device-limit messages.
        if (supportEmail.length() == 0)
            supportEmail = AppConstants.SUPPORT_EMAIL;

        // One Glide RequestManager tied to this context is reused for every thumbnail load in
        // bind.
        imageLoader = Glide.with(context);

        applicationLevel = ApplicationLevel.getInstance();

        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

    }

    @Override
    public int getItemCount() {
        return bookList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable when books are inserted or removed.
        return position;
    }

    /**
     * Called from updateServerDownloadStatus on a worker thread after the server confirms a
     * download. It skips books already in the stored JSON. Otherwise it takes pendingBookJson, or
     * finds the book's JSON in bookList when that field is empty, and appends it through
     * addBookToDb.
     */
    private void addBookToOfflineList(String selectedItemExist) {
        AppLogger.debug("MyBookListAdapter", "Within addBookJsonToOfflineBookList ");

        // Prevents a second entry for the same book when the success path runs twice.
        if (isBookInOfflineDb(selectedItemExist))
            return;

        // get book json object from book list
        if (pendingBookJson.equals("")) {
            Iterator<BookEntity> itr = bookList.iterator();
            while (itr.hasNext()) {
                BookEntity i = itr.next();
                if (i.getBookIdExist().equals(selectedItemExist)) {
                    pendingBookJson = i.getBookJsonObject();
                    break;
                }
            }
        }

        // When no JSON is found (the book is not in the list and nothing is pending), nothing is
        // stored and no message is shown.
        if (pendingBookJson.length() > 0) {
            // add book json to db
            if (addBookToDb(pendingBookJson) >= 0 || addBookToDb(pendingBookJson) >= 0) {
                pendingBookJson = "";
            } else {
                // This runs on the download report's worker thread: the toast and the removal task go to the main thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast.makeText(context, context.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
                    // Rolls the download back: removeBookFromDevice tells the server and deletes
                    // the local files, so the book is not left on disk without a database entry.
                    removeBookFromDevice(selectedItemExist);
                });
            }
        }

    }

    /**
     * Reads the user's whole stored document, shaped as {"data":[...]}, appends the parsed book
     * and saves the full document again. Example: stored {"data":[A]} plus B gives {"data":[A,B]}.
     * It does not check for duplicates; addBookToOfflineList does. It returns saveBooksJson's
     * result, or -1 when either the stored text or bookJson is not valid JSON.
     */
    public long addBookToDb(String bookJson) {
        AppLogger.debug("MyBookListAdapter", "Within addBookJsonToDb ");
        JSONObject jsonFinal = new JSONObject();
        JSONArray temp;
        String booksJson = BookDatabase.getBooksJson(applicationLevel.getUserId(), context).trim();
        try {
            if (booksJson != null && booksJson.length() > 0) {
                JSONObject booksArrayJson = new JSONObject(booksJson);
                JSONArray jsonArray = booksArrayJson.getJSONArray("data");
                temp = jsonArray;
            } else {
                temp = new JSONArray();
            }


            temp.put(new JSONObject(bookJson));
            jsonFinal.put("data", temp);

            return BookDatabase.saveBooksJson(applicationLevel.getUserId(), context, jsonFinal.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * Returns true at once when the shared flag is set. Otherwise it loads the persisted download
     * and, when that download failed or is stalled on a storage error, deletes its file and clears
     * the record before returning the flag.
     */
    private boolean isDownloadInProgress() {
        if (LibraryFragment.downloadingFlag)
            return LibraryFragment.downloadingFlag;

        // The persisted record is only read when the in-memory fields are empty; values set by
        // this instance take precedence.
        if (pendingDownloadId == -1 || pendingBookId.equals("")) {
            restorePendingDownload();
        }


        if (pendingDownloadId > 0 && pendingBookId.length() > 0) {
            int dStatus = getDownloadStatus(pendingDownloadId);
            // FAILED always counts as failed. PENDING or RUNNING counts only when
            // getDownloadErrorReason finds one of its four storage reasons; other reasons leave
            // the download alone.
            if (dStatus == DownloadManager.STATUS_FAILED ||
                    ((dStatus == DownloadManager.STATUS_PENDING || dStatus == DownloadManager.STATUS_RUNNING) &&
                            getDownloadErrorReason(pendingDownloadId).equals("error"))) {
                LibraryFragment.downloadingFlag = false;
                deleteBookFile(pendingBookId);
                prefs.setDownloadingBook("");
                pendingDownloadId = -1;
                pendingBookId = "";
            }

        }

        return LibraryFragment.downloadingFlag;
    }

    /**
     * Uses a text search rather than parsing. Example: for id 42 it looks for "42" with its
     * quotes, so any JSON string value equal to the id matches, not only the id field.
     */
    private boolean isBookInOfflineDb(String selectedItemExist) {
        boolean isBookExist = false;
        String booksJson = BookDatabase.getBooksJson(applicationLevel.getUserId(), context).trim();

        // the book is stored when its id appears, as a whole JSON string, in the stored books json
        if (booksJson.length() > 0 && booksJson.contains("\"" + selectedItemExist + "\""))
            isBookExist = true;

        return isBookExist;
    }

    /**
     * Returns -1 for the -1 id and 0 when DownloadManager has no row for the id. 0 matches none of
     * the STATUS_ constants, so callers fall through every status branch.
     */
    public int getDownloadStatus(long downloadId) {
        if (downloadId == -1)
            return -1;

        Cursor c = null;
        int status = 0;
        try {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                status = c.getInt(c
                        .getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            // The cursor is closed in finally, so it is released even if reading the column
            // throws.
            if (c != null) {
                c.close();
            }
        }

        return status;
    }

    /**
     * Example: with 20 books, position 19 is the last item and triggers paging in bind.
     */
    private boolean isLastItem(int position) {
        return bookList.size() - 1 == position;
    }

    /**
     * Removes a book through an AsyncTask: onPreExecute shows a blocking spinner, doInBackground
     * calls the server and deletes local data, and onPostExecute updates prefs and the list. The
     * result string is the server's downloadedBooks array text on success, "false" when local
     * deletion failed or the retry got a non-200 status, and "" when there was no network for a
     * retry.
     */
    private void removeBookFromDevice(final String selectedItemExist) {

        new AsyncTask<Void, Void, String>() {

            // Removes the entry from the stored books JSON first, then deletes the .spk file or
            // the unpacked folder. When neither exists on disk, it falls back to entries stored
            // per chapter in BookDatabase and uses the table of contents to find them. It returns
            // false when there is no TOC or the TOC is malformed.
            private boolean removeBookData(String selectedItemExist) {
                removeBookFromDb(selectedItemExist);
                if (deleteBookFile(selectedItemExist)) {
                    AppLogger.debug("REMOVE_BOOK_CALL", "doInBackground status 200 within removeBookData(bookId) book found and deleted on file system");
                    return true;
                } else {
                    String tocJson = BookDatabase.getTocJson(selectedItemExist, context);
                    if (tocJson.length() > 0) {
                        AppLogger.debug("REMOVE_BOOK_CALL", "doInBackground status 200 within removeBookData(bookId) old download code deleting file from database");
                        JSONObject objJson = null;
                        JSONArray htmlChapters;
                        try {
                            objJson = new JSONObject(tocJson);
                            htmlChapters = objJson.getJSONArray("chapterIds");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return false;
                        }

                        // Keys are the book id plus a suffix; for id 42 these are "42_toc" and
                        // "42_css".
                        BookDatabase.deleteEntry(selectedItemExist + "_toc", context);
                        BookDatabase.deleteEntry(selectedItemExist + "_css", context);

                        // A malformed chapter entry returns false after the toc, css and earlier
                        // chapter entries are already deleted.
                        for (int i = 0; i < htmlChapters.length(); i++) {
                            String chapterId = "";
                            try {
                                chapterId = htmlChapters.getString(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return false;
                            }

                            BookDatabase.deleteEntry(chapterId, context);
                        }

                        return true;
                    }

                    return false;
                }
            }

            @Override
            protected String doInBackground(Void... params) {

                // Starts from the default code so response is never null when post throws; the
                // status check below then sees that default code.
                HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                Map<String, String> bodyParams;
                bodyParams = new HashMap<>();
                bodyParams.put("deviceId", AppUtils.getDeviceId(context));

                String downloadedBookList = "";

                try {
                    AppLogger.debug("REMOVE_BOOK_CALL", "doInBackground remove call 1");
                    response = HttpClient.post("/offline/bookId/" + selectedItemExist + "/remove", bodyParams);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Local data is only deleted after the server accepts the removal, so a failed
                // call leaves the book usable on the device.
                if (response.getStatusCode() == 200) {
                    AppLogger.debug("REMOVE_BOOK_CALL", "doInBackground status 200 ");
                    try {
                        JSONObject resObj = new JSONObject(response.getBody());
                        JSONArray downloadedBooks = resObj.getJSONArray("downloadedBooks");
                        downloadedBookList = downloadedBooks.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (removeBookData(selectedItemExist)) {
                        AppLogger.debug("REMOVE_BOOK_CALL", "doInBackground status 200 removeBookData(bookId) returned true");
                        return downloadedBookList;
                    } else {
                        AppLogger.debug("REMOVE_BOOK_CALL", "doInBackground status 200 removeBookData(bookId) returned false ");
                        return "false";
                    }
                } else {
                    // retry the call if internet is there.
                    if (AppUtils.isNetworkAvailable(context)) {
                        try {
                            response = HttpClient.post("/offline/bookId/" + selectedItemExist + "/remove", bodyParams);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (response.getStatusCode() == 200) {
                            try {
                                JSONObject resObj = new JSONObject(response.getBody());
                                JSONArray downloadedBooks = resObj.getJSONArray("downloadedBooks");
                                downloadedBookList = downloadedBooks.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (removeBookData(selectedItemExist)) {
                                return downloadedBookList;
                            } else {
                                return "false";
                            }
                        }

                        // The retry also failed, so the device copy is kept and the error message
                        // is shown.
                        return "false";
                    }

                    return "";
                }
            }

            @Override
            protected void onPostExecute(String downloadedBookList) {
                super.onPostExecute(downloadedBookList);

                String msg;
                // The dialog is set back to null so the next task builds a fresh one rather than
                // reusing a dismissed instance.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // "false" and an empty string are both failures; only a non-empty list text counts
                // as removed.
                if (downloadedBookList.equals("false") || downloadedBookList.length() <= 0) {
                    msg = context.getResources().getString(R.string.somethingwentwrong);
                } else {
                    msg = "Book removed from the device.";
                    prefs.removeDownloadedBook(selectedItemExist);
                    prefs.setDownloadedBookList(downloadedBookList);
                    checkIncompleteDownload(selectedItemExist);
                }

                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                AppLogger.debug("delete book Task", "Task onPreExecute ");


                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage("Removing book from device... ");

                }
                if (!progressDialog.isShowing())
                    progressDialog.show();
            }

        }.execute(null, null, null);

    }

    /**
     * Builds paths from the saved base folder, the user id and the book id. Example: base B, user
     * 7, book 42 gives B/7/42.spk, or the folder B/7/42 once unpacked. The archive is tried first,
     * then the folder. The result says something was found; the delete results are not checked.
     */
    private boolean deleteBookFile(String selectedItemExist) {

        String bookPath = "";

        // When no base path has been saved, nothing is looked up and the method returns false.
        String downloadPath = prefs.getDownloadPath("");
        if (downloadPath.length() > 0) {
            bookPath = downloadPath + "/" + ApplicationLevel.getInstance().getUserId() + "/" + selectedItemExist + ".spk";
            File spkFile = new File(bookPath);

            if (spkFile.exists()) {
                spkFile.delete();
                return true;
            } else {
                bookPath = downloadPath + "/" + ApplicationLevel.getInstance().getUserId() + "/" + selectedItemExist;
                File file = new File(bookPath);
                if (file.exists()) {
                    // The unpacked book is a directory tree, so a plain File.delete would fail on
                    // it while it still has children.
                    kotlin.io.FilesKt.deleteRecursively(file); // the unpacked book is a folder of chapters
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * The list object is shared with the caller, so clearing it here also empties the caller's
     * list.
     */
    public void clearBooks() {
        if (bookList != null) {
            bookList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Converts the row's local URI into a file system path; returns "" for the -1 id or when
     * DownloadManager has no row for it.
     */
    public String getDownloadedFilePath(long lastDownload) {
        if (lastDownload == -1)
            return "";

        Cursor c = null;
        String path = "";
        try {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(lastDownload);
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                String filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                path = Uri.parse(filePath).getPath();
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }


        return path;
    }

    /**
     * Logs the name of one of four storage-related reason codes and returns "error" for them. Any
     * other reason, and a missing row, returns "".
     */
    private String getDownloadErrorReason(long downloadId) {
        Cursor cursor = null;
        try {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            cursor = downloadManager.query(query);

            if (cursor != null && cursor.moveToFirst()) {
                int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                String sReason;
                switch (reason) {
                    case DownloadManager.ERROR_CANNOT_RESUME:
                        sReason = "ERROR_CANNOT_RESUME";
                        break;
                    case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                        sReason = "ERROR_DEVICE_NOT_FOUND";
                        break;
                    case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                        sReason = "ERROR_FILE_ALREADY_EXISTS";
                        break;
                    case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                        sReason = "ERROR_INSUFFICIENT_SPACE";
                        break;
                    default:
                        return "";
                }

                AppLogger.error("DOWNLOAD_ERROR", sReason);

                return "error";
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return "";
    }

    /**
     * The stored value is a comma-separated id list and whitespace around commas is ignored.
     * Example: "12, 42,7" gives 12, 42 and 7. Matching is exact, so "4" does not match "42".
     */
    public boolean isBookDownloaded(String bookIdExist) {
        List<String> bookStatusList = new ArrayList<String>();
        AppLogger.debug("Reflowreader prefs.getDownloadedBookList()", prefs.getDownloadedBookList());
        String downloadedBooks = prefs.getDownloadedBookList();
        bookStatusList = Arrays.asList(downloadedBooks.split("\\s*,\\s*"));

        if (bookStatusList.contains(bookIdExist))
            return true;
        return false;
    }

    /**
     * Reads the record written by savePendingDownload. download_id is stored as a string and
     * parsed back to a long. If the JSON is malformed, fields assigned before the failing key keep
     * their new values. An empty record only clears the shared downloading flag; the fields keep
     * whatever they held.
     */
    private void restorePendingDownload() {
        String downloadingBookJson = prefs.getDownloadingBook();

        if (downloadingBookJson.length() > 0) {
            JSONObject downloadingObj = null;
            try {
                downloadingObj = new JSONObject(downloadingBookJson);
                pendingDownloadId = Long.parseLong(downloadingObj.getString("download_id"));
                pendingBookId = downloadingObj.getString("book_id_exist");
                pendingBookJson = downloadingObj.getString("book_json");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LibraryFragment.downloadingFlag = false;
        }
    }

    /**
     * Sets pendingBookJson before enqueueing so savePendingDownload persists this book's JSON
     * instead of searching the list. The network is checked again because this method is public
     * and may be called without the button's check.
     */
    public void startDownload(BookEntity bookEntity) {
        LibraryFragment.allBooksFlag = true;

        if (AppUtils.isNetworkAvailable(context)) {
            pendingBookJson = bookEntity.getBookJsonObject();
            AppLogger.debug("MyBookListAdapter", "onDownLoadStart");
            enqueueDownload(bookEntity);
        } else {
            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Invoked when a whole row is tapped, separately from the Read and Download buttons.
     */
    public interface BookSelectListener {
        void onBookSelected(BookEntity book);
    }

    /**
     * A book is allowed while its download count is below the downloadsPerBook setting, or when
     * this device is already counted. Example: limit 2, count 2, device not recorded gives false.
     */
    private boolean isDownloadAllowed(String bookIdExist) {
        int allowedDownloadLimit = Integer.parseInt(prefs.getStringValue("downloadsPerBook"));

        if (prefs.getBookDownloadCount(bookIdExist) < allowedDownloadLimit)
            return true;

        if (prefs.isBookDownloadedOnDevice(bookIdExist, AppUtils.getDeviceId(context)))
            return true;

        return false;
    }

    /**
     * A book missing from bookList is not a PDF here, so updateServerDownloadStatus would try to
     * unpack its file as an archive.
     */
    private boolean isPdfBook(String bookIdExist) {
        Iterator<BookEntity> itr = bookList.iterator();
        while (itr.hasNext()) {
            BookEntity i = itr.next();
            if (i.getBookIdExist().equals(bookIdExist) && i.getBookType().equalsIgnoreCase("pdf"))
                return true;
        }

        return false;
    }

    /**
     * Holds the row views. bind attaches fresh listeners on every bind, because each closure
     * captures that row's entity and position.
     */
    private class BookViewHolder extends RecyclerView.ViewHolder {
        Button downloadButton, readButton;
        TextView titleView;
        TextView authorView;
        ImageView thumbnailView;

        BookViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.library_book_title);
            thumbnailView = itemView.findViewById(R.id.library_book_thumbnail);
            authorView = itemView.findViewById(R.id.library_book_author);
            readButton = itemView.findViewById(R.id.library_button_read);
            downloadButton = itemView.findViewById(R.id.library_button_download);
        }

        /**
         * Chooses how to open the book by type: "fixed", "pdf", or anything else (reflowable). A
         * downloaded copy opens offline; otherwise each type has its own online and limit rules.
         */
        private void onReadClicked(View view) {

            // The tag holds the adapter position stored by bind; the bounds check covers a list
            // that shrank since then.
            final Integer bookId = (Integer) view.getTag();

            if (bookId < 0 || bookId >= bookList.size())
                return;

            if (bookList.get(bookId).getBookType().equalsIgnoreCase("fixed")) {
                if (isBookDownloaded(bookList.get(bookId).getBookIdExist())) {
                    libraryFragment.openFixedBook(bookList.get(bookId), true);
                } else if (isDownloadAllowed(bookList.get(bookId).getBookIdExist()) || readOnlineAllowed) {
                    if (AppUtils.isNetworkAvailable(context)) {
                        libraryFragment.openFixedBook(bookList.get(bookId), false);
                    } else {
                        AppUtils.showAlertDialog(context, "Error", "No internet connection.This book is not yet downloaded. Please connect to internet to read the book.");
                    }
                } else {
                    AppUtils.showAlertDialog(context, "", "You can read the book on one device. Please remove the book from another device to read here. If you have any doubt, write to us on: " + supportEmail);
                }
            } else if (bookList.get(bookId).getBookType().equalsIgnoreCase("pdf")) {
                if (isBookDownloaded(bookList.get(bookId).getBookIdExist())) {
                    libraryFragment.openPdfBook(bookList.get(bookId));
                } else if (!isDownloadAllowed(bookList.get(bookId).getBookIdExist())) {
                    AppUtils.showAlertDialog(context, "", "You can read the book on one device. Please remove the book from another device to read here. If you have any doubt, write to us on: " + supportEmail);
                }
            } else {
                if (isBookDownloaded(bookList.get(bookId).getBookIdExist())) {
                    AppLogger.debug("Reflowreader", "Read Reflow book offline");
                    libraryFragment.openReflowBook(bookList.get(bookId), true);
                } else if (AppUtils.isNetworkAvailable(context)) {
                    AppLogger.debug("Reflowreader", "Read Reflow book onLine");
                    libraryFragment.openReflowBook(bookList.get(bookId), false);
                } else {
                    AppUtils.showAlertDialog(context, "Error", "No internet connection.This book is not yet downloaded. Please connect to internet to read the book.");
                }
            }
        }

        /**
         * The row's download status text drives both the button label and the click handler, which
         * branches on the label. "Download" starts a download, "Remove" offers removal, and
         * "Downloading" matches neither branch.
         */
        public void bind(final BookEntity entity, final int position, final BookSelectListener listener) {
            // Paging starts only on the All eBooks tab, when the last row binds and no page
            // request is outstanding.
            if (libraryFragment.selectedTab.equalsIgnoreCase("All eBooks") && isLastItem(position) && !isPageLoaded)
                requestMoreBooks();

            titleView.setText(entity.getTitle());

            // The placeholder is set before the Glide load so a recycled row does not show the
            // previous cover while the new one loads.
            thumbnailView.setImageResource(R.drawable.book_background);

            if (entity.getAuthor() != null && entity.getAuthor() != "{}" && entity.getAuthor().length() > 0) {
                authorView.setText(entity.getAuthor());
            }

            readButton.setTag(position);
            downloadButton.setTag(position);

            downloadButton.setText(entity.getDonloadStatus());
            if (entity.getDonloadStatus().equals("Remove"))
                downloadButton.setAlpha(0.75f); // make remove button visually disable
            else
                downloadButton.setAlpha(0.99f);

            // Fixed-layout and PDF books hide Read until they are downloaded; reflowable books
            // always show it because they can be read online.
            if ((entity.getBookType().equalsIgnoreCase("fixed") || entity.getBookType().equalsIgnoreCase("pdf")) && !entity.getDonloadStatus().equals("Remove"))
                readButton.setVisibility(View.GONE);
            else
                readButton.setVisibility(View.VISIBLE);

            imageLoader.load(entity.getThumbnailUrl())
                    .error(R.drawable.book_background)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(thumbnailView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBookSelected(entity);
                }
            });

            readButton.setOnClickListener((view)->onReadClicked(view));


            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position comes from the tag set in bind, not from the entity captured by
                    // this closure.
                    final int bookId = (Integer) view.getTag();
                    // Only one download at a time: this check runs before both the download and
                    // the remove branches.
                    if (isDownloadInProgress()) {
                        Toast.makeText(context, context.getString(R.string.download_in_progress_alert), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (downloadButton.getText().equals("Download")) {
                        if (!isDownloadAllowed(bookList.get(bookId).getBookIdExist())) {
                            // The limit is parsed again from prefs so the message shows the
                            // current downloadsPerBook value.
                            String warningMsg = " You have exceeded device limit for this book. You can download this book on " + Integer.parseInt(prefs.getStringValue("downloadsPerBook")) + " device only. If you have any doubt, write to us on: " + supportEmail;
                            AppUtils.showAlertDialog(context, "Download failed", warningMsg);
                            return;
                        } else {
                            if (AppUtils.isNetworkAvailable(context)) {
                                // The entity's status is updated along with the button, so a later
                                // rebind keeps showing "Downloading".
                                downloadButton.setPressed(true);
                                downloadButton.setText("Downloading");
                                bookList.get(bookId).setDonloadStatus("Downloading");
                                AppLogger.debug("MyBookListAdapter", "onDownLoadButtonclicked");
                                startDownload(bookList.get(bookId));
                            } else {
                                Toast.makeText(context, "No internet connection.", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else if (downloadButton.getText().equals("Remove")) {
                        // Removal needs the network because the server must accept it before local
                        // data is deleted.
                        if (AppUtils.isNetworkAvailable(context)) {
                            new AlertDialog.Builder(context)
                                    .setTitle("Delete Book")
                                    .setMessage("Do you really want to remove this eBook from this device ?")
                                    .setCancelable(true)
                                    .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Guards against the list being emptied while the
                                            // dialog was open; bookId is still the position
                                            // captured at click time.
                                            if (bookList != null && bookList.size() > 0)
                                                removeBookFromDevice(bookList.get(bookId).getBookIdExist());
                                        }
                                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();

                        } else {
                            Toast.makeText(context, "No internet connection. You need internet connection to remove book from the device.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
    }


    /**
     * Updates the list after a removal according to the tab: the Downloaded tab drops the row,
     * while Recent and All eBooks reset it to "Download". Other tab names only reset the pending
     * fields and refresh. The persisted download record is not cleared here.
     */
    private void checkIncompleteDownload(String selectedItemExist) {
        AppLogger.debug("MyBookListAdapter", "Within onCheckIncompleted " + libraryFragment.selectedTab);

        if (libraryFragment.selectedTab.equals("Downloaded")) {
            LibraryFragment.allBooksFlag = true;
            removeFromList(selectedItemExist);
        } else if (libraryFragment.selectedTab.equals("Recent")) {
            LibraryFragment.downloadingBook = true;
            LibraryFragment.allBooksFlag = true;
            setListItemStatus(selectedItemExist, "Download");
        } else if (libraryFragment.selectedTab.equals("All eBooks")) {
            LibraryFragment.downloadingBook = true;
            setListItemStatus(selectedItemExist, "Download");
        }

        resetPendingDownload();
        notifyDataSetChanged();

        // When the last book leaves the Downloaded tab, the fragment shows its empty state.
        if (libraryFragment.selectedTab.equals("Downloaded") && bookList.size() == 0)
            libraryFragment.showEmptyView();


    }

    /**
     * Unpacks an .spk archive into a folder with the same path minus the extension. Example:
     * …/7/42.spk unpacks into …/7/42, the folder deleteBookFile looks for. Paths without the .spk
     * ending are ignored. A failing entry is logged and skipped, and the archive is deleted
     * afterwards in any case.
     */
    private void extractBookFile(String filePath) throws IOException {
        if (!filePath.endsWith(".spk"))
            return;

        File spkFile = new File(filePath);
        ZipFile zipFile = new ZipFile(spkFile);
        String tempPath = filePath;
        tempPath = tempPath.replace(".spk", "");
        File destDir = new File(tempPath);
        Enumeration<? extends ZipEntry> enumEntries = zipFile.entries();
        while (enumEntries.hasMoreElements()) {
            ZipEntry zipEntry = enumEntries.nextElement();
            try {
                ZipUtils.unzipEntry(zipFile, zipEntry, destDir, tempPath);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        spkFile.delete();
    }


    /**
     * Queues the book with DownloadManager, marks the shared flag and persists the download
     * record. The file lands in the app's external files directory under
     * Download/<userId>/<bookId>.spk; handleDownloadSuccess later strips the last two path
     * segments to get the base folder.
     */
    private void enqueueDownload(BookEntity book) {
        downloadingBookId = book.getBookIdExist();
        // A trailing slash on BASE_URL is removed so the path joins with a single slash; identity
        // values travel as query parameters because DownloadManager makes the request itself.
        String url = AppConstants.BASE_URL.replaceAll("/$", "") + "/offline/book/" + downloadingBookId + "/download?deviceId=" + AppUtils.getDeviceId(context) + "&orgId=" + applicationLevel.getOrgId() + "&userId=" + applicationLevel.getUserId() + "&authToken=" + applicationLevel.getAuthToken();
        downloadUrl = url;
        Uri resource = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(resource);
        String folderPath = Environment.DIRECTORY_DOWNLOADS + "/" + applicationLevel.getUserId().trim();
        request.setDescription("").setTitle(book.getTitle());

        // Both Wi-Fi and mobile data are allowed, so the download is not held back waiting for
        // Wi-Fi.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(false);

        File bookFile = new File(folderPath + "/" + downloadingBookId + ".spk");
        if (bookFile.exists())
            bookFile.delete();

        request.setDestinationInExternalFilesDir(context, folderPath, downloadingBookId + ".spk");
        // Only this instance knows activeDownloadId; savePendingDownload persists it so another
        // instance can track the download through restorePendingDownload.
        activeDownloadId = downloadManager.enqueue(request);
        LibraryFragment.downloadingFlag = true;
        AppLogger.debug("MyBookListAdapter", "mDownloadManager Starting download Id>>" + activeDownloadId);
        Toast.makeText(context, "Starting download...", Toast.LENGTH_SHORT).show();
        AppLogger.debug("MyBookListAdapter", "savePendingDownloadId>>");
        savePendingDownload(downloadingBookId, activeDownloadId);
    }


    /**
     * Undoes a failed download: removes the stored JSON, deletes any file or folder and resets the
     * row. The pending fields and the prefs record are left for callers to clear.
     */
    public void handleDownloadFailure(String selectedItemExist) {
        AppLogger.debug("MyBookListAdapter", "within onDownloadFailed >> removeBookJsonFromDb" + libraryFragment.selectedTab);
        removeBookFromDb(selectedItemExist);
        AppLogger.debug("MyBookListAdapter", "within onDownloadFailed >> deleteBookOnFileSystem" + libraryFragment.selectedTab);
        deleteBookFile(selectedItemExist);
        AppLogger.debug("MyBookListAdapter", "within onDownloadFailed >> updateBookDownloadStatusInListItem" + libraryFragment.selectedTab);
        setListItemStatus(selectedItemExist, "Download");
        notifyDataSetChanged();
    }

    /**
     * Both the completion receiver and refreshDownloadStatus can report the same finished
     * download, so a second call in a row for the same id is skipped.
     */
    public void handleDownloadSuccess(String selectedItemExist, String filePath) {
        if (lastSuccessBookId.equals(selectedItemExist)) {
            lastSuccessBookId = "";
            return;
        } else {
            lastSuccessBookId = selectedItemExist;
        }
        // Strips the file name and then the user folder. Example: …/Download/7/42.spk gives
        // …/Download, which is saved for later path building.
        String downloadPath = filePath.substring(0, filePath.lastIndexOf('/'));
        downloadPath = downloadPath.substring(0, downloadPath.lastIndexOf('/'));

        prefs.saveOfflineParams(downloadPath, "");


        AppLogger.debug("MyBookListAdapter", "within onDownloadSuccess, init updateBookDowloadStatusInBackground" + libraryFragment.selectedTab);
        updateServerDownloadStatus(selectedItemExist, filePath);

    }

    /**
     * Marks the book as downloaded in the list and clears the in-memory pending fields; the prefs
     * record is cleared by the callers.
     */
    public void handleDownloadCompleted(String selectedItemExist) {
        AppLogger.debug("MyBookListAdapter", "Within onDownloadcompleted " + libraryFragment.selectedTab);

        LibraryFragment.downloadingBook = true;
        setListItemStatus(selectedItemExist, "Remove");
        resetPendingDownload();
        notifyDataSetChanged();
    }


    /**
     * Persists the current download as JSON, for example
     * {"book_id_exist":"42","download_id":"17","book_json":"…"}. The id is stored as a string,
     * which restorePendingDownload parses back. The book JSON is looked up in the list when
     * pendingBookJson is empty.
     */
    private void savePendingDownload(String bookId, long id) {
        JSONObject downloadingBook = new JSONObject();
        try {
            downloadingBook.put("book_id_exist", bookId);
            downloadingBook.put("download_id", id + "");

            if (pendingBookJson.equals("")) {
                Iterator<BookEntity> itr = bookList.iterator();
                while (itr.hasNext()) {
                    BookEntity i = itr.next();
                    if (i.getBookIdExist().equals(bookId)) {
                        pendingBookJson = i.getBookJsonObject();
                        break;
                    }
                }
            }


            downloadingBook.put("book_json", pendingBookJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs.setDownloadingBook(downloadingBook.toString());
    }

    /**
     * Removes only the first matching book; the caller refreshes the view.
     */
    private void removeFromList(String selectedItemExist) {

        for (int i = 0; i < bookList.size(); i++) {
            if (bookList.get(i).getBookIdExist().equals(selectedItemExist)) {
                bookList.remove(i);
                break;
            }
        }
    }

    /**
     * Asks for another page only when the list holds at least offset plus one page, meaning the
     * last page came back full. Example: offset 20 and PAGE_SIZE 20 need 40 books; with 35 no
     * request is made.
     */
    private void requestMoreBooks() {
        int maxBooksToShow = (libraryFragment.getPageOffset() + MyBooksFragment.PAGE_SIZE);
        if (bookList.size() < maxBooksToShow) return; // No more books to fetch


        // Request additional books from the fragment
        isPageLoaded = true;
        libraryFragment.loadMoreBooks(true);
    }

    /**
     * Overwrites every row's status from the given ids and does not notify the view; callers must
     * refresh it.
     */
    public void updateDownloadStatuses(List<String> downloadedBooks) {
        for (BookEntity book : bookList) {
            if(downloadedBooks.contains(book.getBookIdExist()))
                book.setDonloadStatus("Remove");
            else
                book.setDonloadStatus("Download");

        }
    }

    /**
     * Updates only the first book with the id; the status is trimmed because bind compares it with
     * exact strings.
     */
    private void setListItemStatus(String id, String status) {
        AppLogger.debug("MyBookListAdapter", "Within updateBookDownloadStatusInListItem" + status);

        for (BookEntity book : bookList) {
            if (book.getBookIdExist().equals(id)) {
                book.setDonloadStatus(status.trim());
                break;
            }
        }
    }

    /**
     * Clears only the in-memory fields; the prefs record is cleared separately with
     * setDownloadingBook("").
     */
    private void resetPendingDownload() {
        pendingBookId = "";
        pendingDownloadId = -1;
        downloadingBookId = "";
        pendingBookJson = "";
    }

    /**
     * After a download finishes: the background step unpacks non-PDF books, then reports the
     * download to the server with the device id and model. On a 200 response it stores the book
     * JSON and returns the server's downloadedBooks list, with one retry when a network exists.
     * onPostExecute treats "false" or "" as failure and undoes the download; anything else marks
     * the book downloaded.
     */
    private void updateServerDownloadStatus(final String selectedItemExist, final String filePath) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                try {
                    // Unpacking runs before the server call, so an unpacking error is only logged
                    // and the server is still told the book was downloaded.
                    if (!isPdfBook(selectedItemExist))
                        extractBookFile(filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String downloadedBookList = "";
                HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                Map<String, String> bodyParams;

                //Prepare request parameters

                bodyParams = new HashMap<>();
                bodyParams.put("deviceId", AppUtils.getDeviceId(context));
                bodyParams.put("model", applicationLevel.getDeviceModel());

                try {
                    response = HttpClient.post("/offline/bookId/" + selectedItemExist + "/downloaded", bodyParams);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (response.getStatusCode() == 200) {
                    AppLogger.debug("MyBookListAdapter", "updateBookDowloadStatusInBackground response 200" + libraryFragment.selectedTab);
                    try {
                        JSONObject resObj = new JSONObject(response.getBody());
                        JSONArray downloadedBooks = resObj.getJSONArray("downloadedBooks");
                        downloadedBookList = downloadedBooks.toString();
                        // Stored inside the try, so a response without downloadedBooks skips the
                        // database write and returns "", which leads to the failure path.
                        addBookToOfflineList(selectedItemExist);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return downloadedBookList;
                } else {
                    // retry the call if internet is there.
                    if (AppUtils.isNetworkAvailable(context)) {
                        AppLogger.debug("MyBookListAdapter", "Retry updateBookDowloadStatusInBackground" + libraryFragment.selectedTab);
                        try {
                            response = HttpClient.post("/offline/bookId/" + selectedItemExist + "/downloaded", bodyParams);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (response.getStatusCode() == 200) {
                            AppLogger.debug("MyBookListAdapter", "Retry updateBookDowloadStatusInBackground response 200");
                            try {
                                JSONObject resObj = new JSONObject(response.getBody());
                                JSONArray downloadedBooks = resObj.getJSONArray("downloadedBooks");
                                downloadedBookList = downloadedBooks.toString();
                                addBookToOfflineList(selectedItemExist);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            return "false";
                        }
                    }

                    // With no network for a retry, the list is still "" and onPostExecute treats
                    // it as failure.
                    return downloadedBookList;
                }
            }

            @Override
            protected void onPostExecute(String downloadedBookList) {
                super.onPostExecute(downloadedBookList);
                // Once the fragment is detached, no dialogs or list updates are attempted, and
                // lastSuccessBookId is also left as it is.
                if (!libraryFragment.isAdded()) return;
                // Dismiss the progress dialog
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                String msg;

                if (downloadedBookList.equals("false") || downloadedBookList.length() <= 0) {
                    AppLogger.debug("MyBookListAdapter", "updateBookDowloadStatusInBackground onPostExecute Failure");
                    msg = context.getResources().getString(R.string.somethingwentwrong);
                    handleDownloadFailure(selectedItemExist);
                    AppUtils.showAlertDialog(context, "Download Error", msg);
                } else {
                    AppLogger.debug("MyBookListAdapter", "updateBookDowloadStatusInBackground onPostExecute success");
                    prefs.addDownloadedBook(selectedItemExist);
                    prefs.setDownloadedBookList(downloadedBookList);
                    handleDownloadCompleted(selectedItemExist);
                }

                // Cleared so a later download of the same book is not mistaken for a duplicate
                // success report.
                lastSuccessBookId = "";
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage("Processing... ");
                }
                if (!progressDialog.isShowing())
                    progressDialog.show();
            }

        }.execute(null, null, null);
    }

    /**
     * Resumes tracking from the persisted record. A successful download goes through the full
     * success path with its file path, a failed one is undone, and a queued or running one shows
     * "Downloading". Paused downloads and ids with no row only refresh the view.
     */
    public void refreshDownloadStatus() {
        AppLogger.debug("MyBookListAdapter", "within refreshList " + libraryFragment.selectedTab);

        restorePendingDownload();
        int dStatus = getDownloadStatus(pendingDownloadId);
        if (dStatus == DownloadManager.STATUS_SUCCESSFUL) {
            AppLogger.debug("MyBookListAdapter", "within refreshList STATUS_SUCCESSFUL" + libraryFragment.selectedTab);
            LibraryFragment.downloadingFlag = false;
            String filePath = getDownloadedFilePath(pendingDownloadId);
            handleDownloadSuccess(pendingBookId, filePath);
            prefs.setDownloadingBook("");
            // Returns without notifying; the success task refreshes the list later through
            // handleDownloadCompleted or handleDownloadFailure.
            return;
        } else if (dStatus == DownloadManager.STATUS_FAILED) {
            AppLogger.debug("MyBookListAdapter", "within refreshList STATUS_FAILED" + libraryFragment.selectedTab);
            LibraryFragment.downloadingFlag = false;
            handleDownloadFailure(pendingBookId);
            resetPendingDownload();
            prefs.setDownloadingBook("");
        } else if (dStatus == DownloadManager.STATUS_RUNNING || dStatus == DownloadManager.STATUS_PENDING) {
            AppLogger.debug("MyBookListAdapter", "within refreshList STATUS_RUNNING || STATUS_PENDING");
            LibraryFragment.downloadingFlag = true;
            setListItemStatus(pendingBookId, "Downloading");
        }
        notifyDataSetChanged();
    }

    /**
     * Lighter variant used by the receivers when this instance did not queue the download. On
     * success it only marks the row downloaded, without unpacking or reporting to the server. On
     * failure it resets the row and clears the record without deleting files.
     */
    private void refreshPendingState() {
        AppLogger.debug("MyBookListAdapter", "within refreshList2");
        restorePendingDownload();

        int dStatus = getDownloadStatus(pendingDownloadId);
        if (dStatus == DownloadManager.STATUS_SUCCESSFUL) {
            AppLogger.debug("MyBookListAdapter", "within refreshList2 STATUS_SUCCESSFUL & starting onDownloadcompleted(), pendingBookId" + pendingBookId);
            LibraryFragment.downloadingFlag = false;
            handleDownloadCompleted(pendingBookId);
            return;
        } else if (dStatus == DownloadManager.STATUS_FAILED) {
            AppLogger.debug("MyBookListAdapter", "within refreshList2 STATUS_FAILED " + libraryFragment.selectedTab);
            LibraryFragment.downloadingFlag = false;
            setListItemStatus(pendingBookId, "Download");
            prefs.setDownloadingBook("");
        } else if (dStatus == DownloadManager.STATUS_RUNNING || dStatus == DownloadManager.STATUS_PENDING) {
            AppLogger.debug("MyBookListAdapter", "within refreshList2 STATUS_RUNNING || STATUS_PENDING " + libraryFragment.selectedTab);
            LibraryFragment.downloadingFlag = true;
            setListItemStatus(pendingBookId, "Downloading");
        }
        notifyDataSetChanged();

    }

    /**
     * Only the All eBooks tab pages, so pages sent while another tab is selected are dropped.
     */
    public void appendBooks(ArrayList<BookEntity> newBooks) {
        if (libraryFragment.selectedTab.equalsIgnoreCase("All eBooks")) {
            this.bookList.addAll(newBooks);
            notifyDataSetChanged();
        }
    }

    /**
     * Registers two receivers on the context: notification clicks and download completion. Each
     * call creates new receiver objects, so calls must pair with unregisterDownloadReceivers.
     */
    public void registerDownloadReceivers() {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        notificationClickReceiver = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
                // Only an instance that did not queue the download reloads the persisted state on
                // a notification click.
                if (activeDownloadId == -1) {
                    refreshPendingState();
                }
            }
        };
        context.registerReceiver(notificationClickReceiver, filter);

        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadCompleteReceiver =
                new android.content.BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                        // Without an id of its own, any completion broadcast triggers a refresh
                        // from prefs; with one, broadcasts for other ids are ignored.
                        if (activeDownloadId == -1) {
                            AppLogger.debug("MyBookListAdapter", "within mDownloadCompleteReciever -1" + libraryFragment.selectedTab);
                            LibraryFragment.downloadingBook = true;
                            refreshPendingState();
                        } else if (activeDownloadId == referenceId) {
                            AppLogger.debug("MyBookListAdapter", "within mDownloadCompleteReciever" + libraryFragment.selectedTab);
                            LibraryFragment.downloadingFlag = false;
                            DownloadManager.Query query = new DownloadManager.Query();
                            query.setFilterById(referenceId);
                            Cursor c = downloadManager.query(query);
                            c.moveToFirst();
                            // No row means DownloadManager no longer knows the download, for
                            // example after it was removed from the system list; the row goes back
                            // to "Download".
                            if (c.getCount() == 0) {
                                downloadManager.remove(activeDownloadId);
                                setListItemStatus(downloadingBookId, "Download");
                                prefs.setDownloadingBook("");
                                notifyDataSetChanged();
                                return;
                            }

                            int status = c.getInt(c
                                    .getColumnIndex(DownloadManager.COLUMN_STATUS));
                            String path = null;
                            String columnString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            // COLUMN_LOCAL_URI is preferred; COLUMN_LOCAL_FILENAME is only read
                            // below Android N, the release that deprecated it.
                            if (columnString != null) {
                                path = Uri.parse(columnString).getPath();
                            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                            }

                            // Without a path, neither unpacking nor deletion by path is possible,
                            // so the download is treated as failed.
                            if (path == null) {
                                handleDownloadFailure(downloadingBookId);
                                prefs.setDownloadingBook("");
                                c.close();
                                return;
                            }

                            switch (status) {

                                case DownloadManager.STATUS_SUCCESSFUL: {
                                    AppLogger.debug("MyBookListAdapter", "within mDownloadCompleteReciever active tab >> STATUS_SUCCESSFUL" + libraryFragment.selectedTab);
                                    handleDownloadSuccess(downloadingBookId, path);
                                    prefs.setDownloadingBook("");
                                    break;
                                }
                                case DownloadManager.STATUS_FAILED: {
                                    AppLogger.debug("MyBookListAdapter", "within mDownloadCompleteReciever active tab >> STATUS_FAILED" + libraryFragment.selectedTab);
                                    handleDownloadFailure(downloadingBookId);
                                    prefs.setDownloadingBook("");
                                    break;
                                }
                                // Other statuses, such as paused, leave the state unchanged.
                                default:
                                    break;
                            }

                            c.close();
                        }
                    }
                };

        context.registerReceiver(downloadCompleteReceiver, intentFilter);
    }

    /**
     * Both receivers are removed in one try; any exception, such as for a receiver never
     * registered, is swallowed.
     */
    public void unregisterDownloadReceivers() {
        try {
            context.unregisterReceiver(downloadCompleteReceiver);
            context.unregisterReceiver(notificationClickReceiver);
        } catch (Exception ex) {

        }
    }

    /**
     * On All eBooks each call appends a page to the existing list; other tabs replace the list
     * reference. Only the first All eBooks page runs refreshDownloadStatus, which refreshes the
     * view itself.
     */
    public void setBookList(ArrayList<BookEntity> bookList) {

        if (libraryFragment.selectedTab.equalsIgnoreCase("All eBooks")) {
            if (this.bookList == null)
                this.bookList = new ArrayList<BookEntity>();
            this.bookList.addAll(bookList);
        } else {
            this.bookList = bookList;
        }

        if (libraryFragment.selectedTab.equalsIgnoreCase("All eBooks") && !isPageLoaded) {
            refreshDownloadStatus();
        } else {
            notifyDataSetChanged();
        }
    }


    /**
     * Rebuilds the stored data array without the entries whose resource object id equals the given
     * id, then saves the whole document. Example: [A(12), B(42)] with 42 removed gives [A]. An
     * entry without that object throws before the save, leaving the store unchanged. An empty
     * store writes nothing.
     */
    public void removeBookFromDb(String selectedItemExist) {

        JSONObject jsonFinal = new JSONObject();
        JSONArray temp;
        JSONArray books;

        temp = new JSONArray();
        String id = "";
        JSONObject singleBookJson;

        String booksJson = BookDatabase.getBooksJson(applicationLevel.getUserId(), context).trim();
        try {
            if (booksJson != null && booksJson.length() > 0) {
                JSONObject booksArrayJson = new JSONObject(booksJson);
                books = booksArrayJson.getJSONArray("data");


                for (int i = 0; i < books.length(); i++) {
                    singleBookJson = books.getJSONObject(i);
                    id = singleBookJson.getJSONObject("galridex:resource").getString("id");
                    if (!id.equals(selectedItemExist)) {
                        temp.put(singleBookJson);
                    }

                }
                jsonFinal.put("data", temp);
                BookDatabase.saveBooksJson(applicationLevel.getUserId(), context, jsonFinal.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The position is passed along because bind stores it in the button tags and uses it to detect
     * the last row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BookViewHolder)holder).bind(bookList.get(position), position, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout and return a ViewHolder instance
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_book_list_row_view, parent, false);
        // The row is inflated with the parent for layout parameters but not attached, since
        // RecyclerView attaches rows itself.
        return new BookViewHolder(view);

    }


}
