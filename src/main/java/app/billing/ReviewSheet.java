/*
 * Bottom sheet for a star rating with optional review text. Tapping the rating view schedules a
 * check 200 ms later: the post button is enabled once the rating is above zero and disabled
 * otherwise. Posting disables the button, hides its label behind a spinner and passes the text and
 * the rating, truncated to an int, to ReviewListener. The host restores the button with
 * enablePostButton or disablePostButton. The sheet is forced fully expanded after each layout
 * pass.
 */
package app.billing;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.idlestar.ratingstar.RatingStarView;
import com.mathongo.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;

public class ReviewSheet extends BottomSheetDialogFragment {

    private ReviewListener listener;

    private AppCompatEditText reviewInput;
    private RatingStarView ratingBar;
    private MaterialButton postButton;
    /**
     * Shown inside the post button while a review is being submitted; hidden when the view is
     * created.
     */
    private ProgressBar progressBar;

    private ApplicationLevel appConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.add_review_bottom_sheet, container, false);
        ratingBar = root.findViewById(R.id.add_user_rating_bar);
        reviewInput = root.findViewById(R.id.add_review_edit_text);
        postButton = root.findViewById(R.id.post_review_button);
        progressBar = root.findViewById(R.id.button_progress_bar);
        progressBar.setVisibility(View.GONE);

        appConfig = ApplicationLevel.getInstance();

        postButton.setText(appConfig.getLocalizedString(com.paytm.pgsdk.R.string.submit, "submit"));

        // The label is all caps only when the packageName string resource contains this substring.
        if(getString(R.string.packageName).contains("stucor")) {
            postButton.setAllCaps(true);
        }

        reviewInput.setHint(appConfig.getLocalizedString(R.string.write_a_review_hint, "write_a_review_hint"));

        // The post button's starting state comes from the layout until the first rating tap runs
        // updatePostButton.
        ratingBar.setOnClickListener(this::onRatingClicked);
        postButton.setOnClickListener(this::onPostClicked);

        return root;
    }

    private void onRatingClicked(View view) {
        // getRating is read 200 ms after the tap. Handler() uses the calling thread's looper,
        // which for a click callback is the main thread.
        new Handler().postDelayed(this::updatePostButton, 200);
    }

    private void onPostClicked(View view) {

        // Without a listener the click does nothing and the button keeps its state.
        if (listener == null) {
            return;
        }

        postButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        postButton.setEnabled(false);
        // The label is blanked so the spinner shown next stands alone on the button;
        // enablePostButton and disablePostButton put the label back.
        postButton.setText("    ");
        progressBar.setVisibility(View.VISIBLE);
        // The cast truncates, so a rating of 3.5 is sent as 3.
        listener.onReviewSubmitted(reviewInput.getText().toString(), (int) ratingBar.getRating());
    }


    private void expandSheet() {
        com.google.android.material.bottomsheet.BottomSheetDialog d = (com.google.android.material.bottomsheet.BottomSheetDialog) getDialog();
        FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setPeekHeight(0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is never removed, so the sheet is re-expanded on every later layout pass.
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> expandSheet());
    }

    private void updatePostButton() {
        // The sheet may have been dismissed within the 200 ms.
        if (!isAdded())
            return;
        // A rating of 0, meaning no stars, keeps posting disabled.
        if (ratingBar.getRating() > 0) {
            enablePostButton();
        } else {
            disablePostButton();
        }
    }


    /**
     * Sets grey text and background, disables the button and restores the localized submit label.
     */
    public void disablePostButton() {
        postButton.setTextColor(getResources().getColor(R.color.gray2));
        postButton.setBackgroundColor(getResources().getColor(R.color.gray));
        postButton.setEnabled(false);
        postButton.setText(appConfig.getLocalizedString(com.paytm.pgsdk.R.string.submit, "submit"));
    }

    /**
     * Sets white text on the primary colour, enables the button and restores the label blanked by
     * onPostClicked.
     */
    public void enablePostButton() {
        postButton.setTextColor(getResources().getColor(com.paytm.pgsdk.R.color.white));
        postButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        postButton.setEnabled(true);
        postButton.setText(appConfig.getLocalizedString(com.paytm.pgsdk.R.string.submit, "submit"));
    }

    public void setListener(ReviewListener listener) {
        this.listener = listener;
    }

    public interface ReviewListener {
        void onReviewSubmitted(String reviewText, int rating);
    }
}
