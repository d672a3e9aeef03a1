/*
 * Runs the app by hand under Robolectric as one long test: it starts the local PlatformServer,
 * launches the LAUNCHER activity and then reads commands from standard input until quit or end of
 * input. A stack of ActivityControllers stands for the back stack: open stops the top activity and
 * pushes the new one, and settle pops finished activities and hands their results down. After each
 * command, settle idles the main looper while drawing frames, completes queued downloads and
 * follows started activities. print then writes the top activity, any dialog, popup or new toast,
 * and the visible texts. Commands name views by id entry name, text or hint, which locate and find
 * resolve against root, the topmost window.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import ei.AppConstants;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import platform.PlatformServer;

/**
 * The start command's host (not part of the suite): plays the device's part for a person. It launches the
 * manifest's LAUNCHER activity, follows the activities the app starts, and reads commands from standard input:
 * tap ID|TEXT, press ID|TEXT (a long press), type ID TEXT, back, shot FILE.png, quit. After each it prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * The started activities, newest first; peek is the one on screen, and the order decides who
     * receives a finished activity's result.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Bitmap reused by drawFrame; it is recreated only when the window's size changes.
     */
    private Bitmap frame;
    /**
     * The toast already printed, so print reports each new toast once.
     */
    private android.widget.Toast lastToast;

    @Test
    public void run() throws Exception {
        // The app's base URL points at the server started here, which runs until the test ends.
        AppConstants.BASE_URL = PlatformServer.start(0).url();
        // The device's media: any source the app plays lasts a minute; a later read of its metadata gets that length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
            // MediaInfo takes a duration of 60000 ms and a preparation delay of 0 ms.
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        // The package manager resolves the launch intent from the manifest's LAUNCHER entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launch);
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // cmd serves only for the command word and the shot file; the other commands cut their
            // argument off the trimmed line by prefix length, so "tap Sign in" passes "Sign in"
            // with its spaces; an empty line gives an empty word and prints the help.
            String[] cmd = line.trim().split("\\s+", 3);
            try {
                switch (cmd[0]) {
                    case "quit": return;
                    // A bare "tap" with no argument makes substring throw
                    // StringIndexOutOfBoundsException, which the catch below prints.
                    case "tap": tap(line.trim().substring(4)); break;
                    case "press": press(line.trim().substring(6)); break;
                    case "type": type(line.trim().substring(5)); break;
                    case "enter": enter((TextView) locate(line.trim().substring(6))); break;
                    case "back": back(); break;
                    case "shot": shot(cmd[1]); break;
                    default: System.out.println("commands: tap ID|TEXT, press ID|TEXT (a long press), type ID TEXT, enter ID (the keyboard's action key), back, shot FILE.png, quit");
                }
            } catch (RuntimeException e) {
                // A RuntimeException is printed and the loop goes on, still settling and printing
                // the screen; checked exceptions end the run.
                System.out.println("! " + e);
            }
            settle();
            print();
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        // The component's class must be an Activity on this classpath; otherwise Class.forName or
        // the cast throws.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Pauses and stops the current top first, as happens when one activity opens over another.
        if (!stack.isEmpty()) stack.peek().pause().stop();
        // setup runs create, start and resume, so the new activity is on screen before idle.
        stack.push(Robolectric.buildActivity(type, intent).setup());
        idle();
    }

    /**
     * The cast throws ClassCastException if the top activity is not a ComponentActivity.
     */
    private androidx.activity.ComponentActivity top() {
        return (androidx.activity.ComponentActivity) stack.peek().get();
    }

    /** Follows what the app did: activities it started, and activities that finished. */
    private void settle() throws Exception {
        idle();
        // Downloads run after the first idle so requests the command queued are seen; a second
        // idle then lets the app handle the completion broadcasts.
        if (download()) idle();
        // Repeats until nothing moves, since each opened or closed activity may start or finish
        // another.
        for (boolean moved = true; moved; ) {
            moved = false;
            // Starts made through the application context are checked before those of the top
            // activity; each call consumes one intent.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) next = shadowOf(stack.peek().get()).getNextStartedActivity();
            // Only an explicit intent can be opened here; an implicit one, such as a view action,
            // is just reported.
            if (next != null && next.getComponent() != null) {
                open(next);
                moved = true;
            } else if (next != null) {
                System.out.println("-> outside the app: " + next.getAction() + " " + next.getData());
                moved = true;
            } else if (stack.peek().get().isFinishing() && stack.size() > 1) {
                Activity done = stack.pop().pause().stop().destroy().get();
                ActivityController<? extends Activity> below = stack.peek().restart();
                // The result is matched by the intent the finished activity was started with, and
                // it arrives after the restart and before resume, as on a device.
                shadowOf(below.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                below.resume();
                idle();
                moved = true;
            }
        }
    }

    /** Plays the device's download service: fetches each queued file into its destination and says it is done. */
    private boolean download() throws Exception {
        android.app.DownloadManager manager = (android.app.DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        boolean any = false;
        java.util.List<Long> ids = new java.util.ArrayList<>();
        // Ids are collected and the cursor is closed before any status change or broadcast.
        try (android.database.Cursor queued = manager.query(new android.app.DownloadManager.Query())) {
            while (queued.moveToNext()) ids.add(queued.getLong(queued.getColumnIndex(android.app.DownloadManager.COLUMN_ID)));
        }
        for (long id : ids) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
            // Finished requests are skipped, so each request is fetched once across calls.
            if (request.getStatus() == android.app.DownloadManager.STATUS_SUCCESSFUL || request.getStatus() == android.app.DownloadManager.STATUS_FAILED) continue;
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                File file = new File(request.getDestination().getPath());
                file.getParentFile().mkdirs();
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                request.setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
            } catch (IOException e) {
                // Any IOException, from a bad URL, an HTTP error or a write, marks the request
                // failed, but the broadcast below is still sent.
                request.setStatus(android.app.DownloadManager.STATUS_FAILED);
            }
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
            any = true;
        }
        // true tells settle that broadcasts went out and need another idle.
        return any;
    }

    /**
     * Lets the app's timers run (the home screen's deep link waits 1 s), draws a frame after each step (what a
     * drawer slides by), and gives the server stand-in a moment to answer.
     */
    private void idle() throws InterruptedException {
        // 16 steps of 100 ms advance the looper clock by 1.6 s, and the 40 ms sleeps give about
        // 0.64 s of real time for server replies handled on other threads.
        for (int i = 0; i < 16; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Skipped before the first activity exists, since root needs the stack.
            if (!stack.isEmpty()) drawFrame(root().getRootView());
            Thread.sleep(40);
        }
        // Runs whatever is already due, without moving the clock further.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A whole window's frame: a view that a smaller canvas leaves out would not move on (a pager's scroll). */
    private void drawFrame(View window) {
        if (frame == null || frame.getWidth() != window.getWidth() || frame.getHeight() != window.getHeight()) {
            // Math.max(1, …) keeps createBitmap from throwing on a window not yet measured to a
            // non-zero size.
            frame = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        }
        window.draw(new Canvas(frame));
    }

    private View root() {
        // Priority is the latest popup, then the latest dialog, then the top activity; only the
        // most recent popup and dialog are looked at.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) return popup.getContentView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : stack.peek().get().getWindow().getDecorView();
    }

    private View locate(String what) {
        // A match among suggestions or list rows is acted on at once, and null then tells the
        // caller that nothing is left to do.
        if (suggesting(root(), what)) return null;
        View view = find(root(), what);
        // The IllegalArgumentException reaches the run loop, which prints it.
        if (view == null) throw new IllegalArgumentException("nothing on the screen is " + what);
        return view;
    }

    private void tap(String what) {
        // Null means suggesting already picked the item.
        View view = locate(what);
        if (view == null) return;
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        // A finger: down and up at the view's middle (a rating bar reads where it was touched).
        long t = android.os.SystemClock.uptimeMillis();
        // Coordinates are local to the view: a 200 by 100 px view is touched at (100, 50).
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // Falls back to performClick when the view has no width or either event goes unhandled;
        // the up event is not sent if the down event was not handled.
        if (view.getWidth() == 0 || !view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
                || !view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, y, 0))) {
            view.performClick();
        }
    }

    /** Back closes a dialog on top, else goes back in the top screen. */
    private void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog takes the back press before the activity.
        if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
        else top().onBackPressed();
    }

    /**
     * Types into a field named by its id, text, hint or the label shown before it (the most words before the text
     * to type that name one): the first field at or after the view so named.
     */
    private void type(String rest) {
        // Example: "Full name Sam Roy" first tries "Full name Sam" as the name, then "Full name",
        // and so on; the longest name that leads to a field wins, and the remaining words are
        // typed.
        String[] words = rest.split("\\s+");
        // Taken once; any view that find returns is shown along with its ancestors, so it is in
        // this list and indexOf is never -1.
        java.util.List<View> order = shown(root(), new java.util.ArrayList<>());
        for (int n = words.length - 1; n >= 0; n--) {
            // The last try (n == 0) uses all the words as the name and types an empty text, which
            // clears the field.
            int i = n == 0 ? words.length : n;
            View named = find(root(), String.join(" ", java.util.Arrays.copyOfRange(words, 0, i)));
            // The first EditText at or after the named view, in screen order: the view itself when
            // it was matched by id or hint, else the field after a label.
            View field = named == null ? null : order.subList(order.indexOf(named), order.size()).stream()
                    .filter(v -> v instanceof EditText).findFirst().orElse(null);
            if (field == null) continue;
            // Focus first; dropsDown needs a focused field before it lists suggestions.
            field.requestFocus();
            ((TextView) field).setText(String.join(" ", java.util.Arrays.copyOfRange(words, i, words.length)));
            return;
        }
        throw new IllegalArgumentException("nothing on the screen is " + rest);
    }

    /** The shown views in the screen's order, each before the views inside it. */
    private static java.util.List<View> shown(View view, java.util.List<View> out) {
        // isShown fails if the view or any ancestor is not visible, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) return out;
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shown(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** The keyboard's action key on a field: the action its imeOptions name (search, go, done...). */
    private static void enter(TextView field) {
        // The mask keeps only the action, so flags such as flagNoExtractUi don't change what is
        // sent; no action (0) counts as Done.
        int action = field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
        field.onEditorAction(action == 0 ? android.view.inputmethod.EditorInfo.IME_ACTION_DONE : action);
    }

    private void press(String what) {
        View view = locate(what);
        while (!view.isLongClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performLongClick();
    }

    private static View find(View view, String what) {
        if (!view.isShown()) return null;
        // Depth-first in screen order, so the first match wins; contentEquals compares characters
        // only, ignoring spans.
        if (what.equals(idName(view)) || view instanceof TextView && what.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof EditText && ((EditText) view).getHint() != null && what.contentEquals(((EditText) view).getHint())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks a showing search field's suggestion as a tap on its dropdown row would. */
    private static boolean suggesting(View view, String what) {
        if (dropsDown(view)) {
            AutoCompleteTextView field = (AutoCompleteTextView) view;
            for (int i = 0; i < field.getAdapter().getCount(); i++) {
                // Items are compared by their string form, as the dropdown shows them.
                if (!what.equals(String.valueOf(field.getAdapter().getItem(i)))) continue;
                field.setText(what);
                // Called with no parent view, and with the position as the row id too.
                if (field.getOnItemClickListener() != null) field.getOnItemClickListener().onItemClick(null, field, i, i);
                return true;
            }
        }
        // Any shown ListView row whose item matches is clicked, for example in a popup menu list,
        // before plain views with the same text are looked for.
        if (view instanceof ListView && view.isShown()) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (!what.equals(String.valueOf(list.getAdapter().getItem(i)))) continue;
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return true;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (suggesting(((ViewGroup) view).getChildAt(i), what)) return true;
        }
        return false;
    }

    /** A focused search field with suggestions for what it holds (the host's window has no focus to show the popup). */
    private static boolean dropsDown(View view) {
        // Only a focused AutoCompleteTextView whose text is long enough to filter, and that has
        // suggestions, counts.
        if (!(view instanceof AutoCompleteTextView) || !view.hasFocus()) return false;
        AutoCompleteTextView field = (AutoCompleteTextView) view;
        return field.enoughToFilter() && field.getAdapter() != null && field.getAdapter().getCount() > 0;
    }

    private static String idName(View view) {
        try {
            // R.id.btn_search gives "btn_search"; an id with no resource entry throws, and so
            // gives null.
            return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void print() {
        System.out.println("== " + stack.peek().get().getClass().getName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) System.out.println("-- on top: " + dialog.getClass().getSimpleName());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) System.out.println("-- on top: a popup");
        // Compared by identity, so a new toast with the same text as the last is still printed.
        if (ShadowToast.getLatestToast() != lastToast) System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        lastToast = ShadowToast.getLatestToast();
        texts(root());
    }

    private static void texts(View view) {
        if (!view.isShown()) return;
        // A pager's pages beside the one on show are off the screen.
        if (view.getParent() instanceof ViewPager && view.getLeft() != ((ViewPager) view.getParent()).getScrollX()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty field shows its hint marked "[hint]", or "[]" if there is none, so empty
            // fields still appear.
            if (text.length() == 0 && view instanceof EditText) text = ((EditText) view).getHint() != null ? "[hint] " + ((EditText) view).getHint() : "[]";
            if (text.length() > 0) System.out.println("  " + (idName(view) == null ? "" : "#" + idName(view) + " ") + text);
            // Suggestions are printed under their field, because the dropdown popup itself never
            // shows here.
            if (dropsDown(view)) {
                ListAdapter items = ((AutoCompleteTextView) view).getAdapter();
                for (int i = 0; i < items.getCount(); i++) System.out.println("    [suggestion] " + items.getItem(i));
            }
        } else if (idName(view) != null && view.isClickable()) {
            // Clickable views with an id but no text are listed, so they can be tapped by id.
            System.out.println("  #" + idName(view) + " (button)");
        }
        if (view instanceof SeekBar) System.out.println("  #" + idName(view) + " [seek bar] " + ((SeekBar) view).getProgress() + " / " + ((SeekBar) view).getMax());
        // A list without laid-out rows still shows its adapter's items, which suggesting can tap
        // by text.
        if (view instanceof ListView && ((ListView) view).getChildCount() == 0) {
            ListAdapter items = ((ListView) view).getAdapter();
            for (int i = 0; items != null && i < items.getCount(); i++) System.out.println("  [item] " + items.getItem(i));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
        }
    }

    private void shot(String path) throws Exception {
        View root = root().getRootView();
        // Draws a new bitmap of the root's current size rather than reusing frame.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + new File(path).getAbsolutePath());
    }
}
