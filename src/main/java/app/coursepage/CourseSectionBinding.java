/*
 * Binds a course section: a LinearLayoutCompat root with a course RecyclerView, a view-all text, a
 * view-more button and two included layouts for a shimmer placeholder and the section title. bind
 * looks up each child in order and wraps the two includes in their own binding classes. Callers
 * therefore reach the title and shimmer views through nested bindings, not raw views. A missing
 * child stops the lookups and is reported by id.
 */
package app.coursepage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.mathongo.courses.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CourseSectionBinding implements ViewBinding {
    private final LinearLayoutCompat rootLayout;

    public final RecyclerView courseList;

    /**
     * The root itself, kept under a second name.
     */
    public final LinearLayoutCompat container;

    public final ShimmerLayoutBinding shimmerLayout;

    public final SectionTitleBinding titleLayout;

    public final AppCompatTextView viewAllText;

    public final MaterialButton viewMoreButton;

    private CourseSectionBinding(LinearLayoutCompat rootLayout, RecyclerView courseList,
                                 LinearLayoutCompat container,
                                 ShimmerLayoutBinding shimmerLayout,
                                 SectionTitleBinding titleLayout,
                                 AppCompatTextView viewAllText,
                                 MaterialButton viewMoreButton) {
        this.rootLayout = rootLayout;
        this.courseList = courseList;
        this.container = container;
        this.shimmerLayout = shimmerLayout;
        this.titleLayout = titleLayout;
        this.viewAllText = viewAllText;
        this.viewMoreButton = viewMoreButton;
    }

    @Override
    public LinearLayoutCompat getRoot() {
        return rootLayout;
    }

    public static CourseSectionBinding inflate(LayoutInflater inflater,
                                               ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_anyfeed_course, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CourseSectionBinding bind(View rootView) {
        // Each step records the id it looks up, so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.list;
            RecyclerView courseList = ViewBindings.findChildViewById(rootView, id);
            if (courseList == null) {
                break missingId;
            }

            // Cast after the list lookup but before the rest, so a root of the wrong type throws
            // ClassCastException even when later ids are missing.
            LinearLayoutCompat container = (LinearLayoutCompat) rootView;

            id = R.id.shimmer_layout;
            // Only the include's root view is checked here; its own children are resolved by
            // ShimmerLayoutBinding.bind, which runs before title_layout is looked up.
            View shimmerLayout = ViewBindings.findChildViewById(rootView, id);
            if (shimmerLayout == null) {
                break missingId;
            }
            ShimmerLayoutBinding binding_shimmerLayout = ShimmerLayoutBinding.bind(shimmerLayout);

            id = R.id.title_layout;
            View titleLayout = ViewBindings.findChildViewById(rootView, id);
            if (titleLayout == null) {
                break missingId;
            }
            // Same pattern as the shimmer include: check the included root, then bind it, keeping
            // only the nested binding.
            SectionTitleBinding binding_titleLayout = SectionTitleBinding.bind(titleLayout);

            id = R.id.view_all;
            AppCompatTextView viewAllText = ViewBindings.findChildViewById(rootView, id);
            if (viewAllText == null) {
                break missingId;
            }

            id = R.id.view_more_btn;
            MaterialButton viewMoreButton = ViewBindings.findChildViewById(rootView, id);
            if (viewMoreButton == null) {
                break missingId;
            }

            return new CourseSectionBinding((LinearLayoutCompat) rootView, courseList, container,
                    binding_shimmerLayout, binding_titleLayout, viewAllText, viewMoreButton);
        }
        // id names the last lookup tried; for example, a missing view_more_btn reaches here after
        // both nested bindings were already built and discarded.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
