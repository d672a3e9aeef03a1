/*
 * Binds the continue-watching item layout, whose LinearLayout root holds a card with a cover,
 * heading and subheading texts, a live status, a membership layout, a round-corner progress bar
 * with its text and a watching layout. inflate builds the tree and hands it to bind. bind checks
 * each required child in a fixed sequence and stops at the first missing one. Callers read the
 * views through eleven public fields; rootLayout and contentLayout both refer to the root.
 */
package app.coursepage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.google.android.material.card.MaterialCardView;
import com.mathongo.courses.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ContinueItemBinding implements ViewBinding {
    private final LinearLayout rootLayout;

    public final AppCompatImageView cover;

    public final AppCompatTextView heading;

    public final AppCompatTextView liveStatus;

    public final LinearLayoutCompat membershipLayout;

    public final RoundCornerProgressBar progressBar;

    public final AppCompatTextView progressText;

    public final MaterialCardView rootCard;

    /**
     * Not a looked-up child: bind fills it with the root view itself, so it is the same object
     * getRoot returns.
     */
    public final LinearLayout contentLayout;

    public final AppCompatTextView subHeading;

    public final LinearLayoutCompat textLayout;

    public final LinearLayout watchingLayout;

    /**
     * Takes eleven views besides the root, several of one type (four AppCompatTextView, two
     * LinearLayoutCompat, three LinearLayout counting the root). A swapped argument of equal type
     * compiles and binds the wrong view.
     */
    private ContinueItemBinding(LinearLayout rootLayout, AppCompatImageView cover,
                                AppCompatTextView heading, AppCompatTextView liveStatus,
                                LinearLayoutCompat membershipLayout,
                                RoundCornerProgressBar progressBar,
                                AppCompatTextView progressText,
                                MaterialCardView rootCard, LinearLayout contentLayout,
                                AppCompatTextView subHeading,
                                LinearLayoutCompat textLayout,
                                LinearLayout watchingLayout) {
        this.rootLayout = rootLayout;
        this.cover = cover;
        this.heading = heading;
        this.liveStatus = liveStatus;
        this.membershipLayout = membershipLayout;
        this.progressBar = progressBar;
        this.progressText = progressText;
        this.rootCard = rootCard;
        this.contentLayout = contentLayout;
        this.subHeading = subHeading;
        this.textLayout = textLayout;
        this.watchingLayout = watchingLayout;
    }

    @Override
    public LinearLayout getRoot() {
        return rootLayout;
    }

    public static ContinueItemBinding inflate(LayoutInflater inflater,
                                              ViewGroup parent, boolean attachToParent) {
        // Inflated against parent without attaching, then added by hand; attachToParent true needs
        // a non-null parent, and the view stays added even if bind throws afterwards.
        View root = inflater.inflate(R.layout.item_anyfeed_continue_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ContinueItemBinding bind(View rootView) {
        // Each step records the id it looks up, so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.cover;
            AppCompatImageView cover = ViewBindings.findChildViewById(rootView, id);
            if (cover == null) {
                break missingId;
            }

            id = R.id.heading;
            AppCompatTextView heading = ViewBindings.findChildViewById(rootView, id);
            if (heading == null) {
                break missingId;
            }

            id = R.id.live_status;
            AppCompatTextView liveStatus = ViewBindings.findChildViewById(rootView, id);
            if (liveStatus == null) {
                break missingId;
            }

            id = R.id.membership_layout;
            LinearLayoutCompat membershipLayout = ViewBindings.findChildViewById(rootView, id);
            if (membershipLayout == null) {
                break missingId;
            }

            // The progress bar is found under the id progress, not a name matching the field.
            id = R.id.progress;
            RoundCornerProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.progress_text;
            AppCompatTextView progressText = ViewBindings.findChildViewById(rootView, id);
            if (progressText == null) {
                break missingId;
            }

            id = R.id.root_card;
            MaterialCardView rootCard = ViewBindings.findChildViewById(rootView, id);
            if (rootCard == null) {
                break missingId;
            }

            // The root cast sits in the middle of the lookups. A root that is not a LinearLayout
            // throws ClassCastException before sub_heading, text_layout and watching_layout are
            // checked, so a missing one of those is then never reported.
            LinearLayout contentLayout = (LinearLayout) rootView;

            id = R.id.sub_heading;
            AppCompatTextView subHeading = ViewBindings.findChildViewById(rootView, id);
            if (subHeading == null) {
                break missingId;
            }

            id = R.id.text_layout;
            LinearLayoutCompat textLayout = ViewBindings.findChildViewById(rootView, id);
            if (textLayout == null) {
                break missingId;
            }

            id = R.id.watching_layout;
            LinearLayout watchingLayout = ViewBindings.findChildViewById(rootView, id);
            if (watchingLayout == null) {
                break missingId;
            }

            // Reached only when all ten lookups succeed; the root is cast again here, giving the
            // same object as contentLayout.
            return new ContinueItemBinding((LinearLayout) rootView, cover, heading, liveStatus,
                    membershipLayout, progressBar, progressText, rootCard, contentLayout, subHeading,
                    textLayout, watchingLayout);
        }
        // id still holds the last lookup tried; for example, if live_status is absent, cover and
        // heading were found, the break skips the rest and the message names live_status.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
