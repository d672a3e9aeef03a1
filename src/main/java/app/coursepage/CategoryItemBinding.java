/*
 * Binds the category item layout: a LinearLayout root holding a card with a cover image, a
 * category name and a course count. inflate builds the views and passes them to bind. bind looks
 * up the four required children in order and throws on the first one absent, naming its id.
 */
package app.coursepage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.card.MaterialCardView;
import com.mathongo.courses.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CategoryItemBinding implements ViewBinding {
    private final LinearLayout rootLayout;

    public final AppCompatTextView categoryName;

    public final AppCompatTextView courseCount;

    public final AppCompatImageView cover;

    public final MaterialCardView rootCard;

    /**
     * Same object as the root returned by getRoot, exposed under a second name.
     */
    public final LinearLayout container;

    private CategoryItemBinding(LinearLayout rootLayout, AppCompatTextView categoryName,
                                AppCompatTextView courseCount, AppCompatImageView cover,
                                MaterialCardView rootCard, LinearLayout container) {
        this.rootLayout = rootLayout;
        this.categoryName = categoryName;
        this.courseCount = courseCount;
        this.cover = cover;
        this.rootCard = rootCard;
        this.container = container;
    }

    @Override
    public LinearLayout getRoot() {
        return rootLayout;
    }

    public static CategoryItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                              boolean attachToParent) {
        // Inflated against parent without attaching, so layout params still come from parent;
        // attachToParent true with a null parent throws in addView.
        View root = inflater.inflate(R.layout.item_anyfeed_category_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CategoryItemBinding bind(View rootView) {
        // Each step records the id it looks up, so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.category_name;
            AppCompatTextView categoryName = ViewBindings.findChildViewById(rootView, id);
            if (categoryName == null) {
                break missingId;
            }

            id = R.id.course_count;
            AppCompatTextView courseCount = ViewBindings.findChildViewById(rootView, id);
            if (courseCount == null) {
                break missingId;
            }

            id = R.id.cover;
            AppCompatImageView cover = ViewBindings.findChildViewById(rootView, id);
            if (cover == null) {
                break missingId;
            }

            id = R.id.root_card;
            MaterialCardView rootCard = ViewBindings.findChildViewById(rootView, id);
            if (rootCard == null) {
                break missingId;
            }

            // ViewBindings.findChildViewById searches only below rootView, so the root itself is
            // taken by a cast, not a lookup. A root that is not a LinearLayout throws
            // ClassCastException here, after all four lookups have passed.
            LinearLayout container = (LinearLayout) rootView;

            return new CategoryItemBinding((LinearLayout) rootView, categoryName, courseCount,
                    cover, rootCard, container);
        }
        // id holds the lookup that broke out; for example, if root_card is missing, the message
        // ends with that id's resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
