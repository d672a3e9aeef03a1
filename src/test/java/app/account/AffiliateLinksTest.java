/*
 * Robolectric tests for the affiliate screen. open signs in, launches the activity and waits until
 * the list's adapter holds items. The tests cover paging twelve links at a time, a search by
 * title, switching to the codes view, and the copy and share buttons on a code row. Every list
 * change comes from a background request, so each step waits on the adapter's item count.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.home.activities.AffiliateActivity;
import com.mathongo.courses.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AffiliateLinksTest extends AccountTestSupport {

    private RecyclerView list(AffiliateActivity a) {
        return a.findViewById(R.id.course_items_list);
    }

    private AffiliateActivity open() throws Exception {
        logIn();
        AffiliateActivity a = Robolectric.buildActivity(AffiliateActivity.class).setup().get();
        // The adapter may still be null, or empty, until the first page returns, so both
        // conditions are checked.
        waitFor(() -> list(a).getAdapter() != null && list(a).getAdapter().getItemCount() > 0);
        return a;
    }

    @Test
    public void linksComeTwelveAPageAndTheNextPageLoadsAtTheEnd() throws Exception {
        AffiliateActivity a = open();
        RecyclerView list = list(a);
        // The first page holds twelve links.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("Affiliate links", ((TextView) a.findViewById(R.id.page_title)).getText().toString());

        // Scrolling to the last of the twelve items triggers the next page. The count reaching 15
        // means that page held three more.
        list.scrollToPosition(11);
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        // newest first, with the user's refer code
        list.scrollToPosition(0);
        idle();
        // Position 0 is bound only after scrolling back and idling; before that,
        // findViewHolderForAdapterPosition returns null.
        TextView link = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_affiliate_link);
        // The link is the course's store URL with the user's refer code appended as the affCode
        // query parameter.
        assertEquals("https://academy.example/s/store/courses/description/c15--creative-writing?affCode=MEERA5", link.getText().toString());
    }

    @Test
    public void searchByTitleAndCodesShareAndCopy() throws Exception {
        AffiliateActivity a = open();
        EditText search = a.findViewById(R.id.et_affiliate_search);
        search.setText("physics");
        // Search runs from the keyboard's search action, not while the text is typed.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Three links match the search term.
        waitFor(() -> list(a).getAdapter().getItemCount() == 3);

        a.findViewById(R.id.btn_affiliate_codes).performClick();
        // The codes view also changes the activity title, so the wait checks both, to avoid
        // reading the list before the view has switched.
        waitFor(() -> list(a).getAdapter().getItemCount() == 3 && "Affiliate codes".contentEquals(a.getTitle()));
        RecyclerView list = list(a);
        android.view.View row = list.findViewHolderForAdapterPosition(1).itemView;
        // A code row lists every course it covers, joined with ", ".
        assertEquals("Physics: Mechanics, Physics: Optics", ((TextView) row.findViewById(R.id.txt_affiliate_title)).getText().toString());

        row.findViewById(R.id.btn_affiliate_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts only the code on the primary clip and confirms with a toast.
        assertEquals("MEERA-PHY", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());

        row.findViewById(R.id.btn_affiliate_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // Share starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT. The shared
        // text ends with the code.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("MEERA-PHY"));
    }
}
