/*
 * Gives typed access to the views of a live-sessions screen whose root is a SwipeRefreshLayout.
 * inflate builds the screen from fragment_my_live_sessions and passes it to bind. bind looks up
 * each required child by id in a fixed order, wraps the included shimmer view in its own
 * ShimmerCardsBinding, and throws an error naming the first id it cannot find. The finished
 * binding only hands out the references it was built with.
 */
package app.coursepage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mathongo.courses.R;

public final class MyLiveSessionsBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final LinearLayoutCompat emptyState;

  @NonNull
  public final ProgressBar footerProgressBar;

  @NonNull
  public final LinearLayoutCompat happeningNowEmptyState;

  @NonNull
  public final RecyclerView happeningNowList;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final LinearLayout pastChipLayout;

  @NonNull
  public final AppCompatTextView pastTitle;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * A nested binding rather than a view, so its views are reached through it; it is built from the
   * child with id shimmer_layout_vertical.
   */
  @NonNull
  public final ShimmerCardsBinding shimmer;

  @NonNull
  public final SwipeRefreshLayout swipe;

  @NonNull
  public final AppCompatTextView txtHappeningSoon;

  @NonNull
  public final LinearLayout upcomingChipLayout;

  @NonNull
  public final AppCompatTextView upcomingTitle;

  private MyLiveSessionsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull LinearLayoutCompat emptyState, @NonNull ProgressBar footerProgressBar,
      @NonNull LinearLayoutCompat happeningNowEmptyState, @NonNull RecyclerView happeningNowList,
      @NonNull RecyclerView list, @NonNull LinearLayout pastChipLayout,
      @NonNull AppCompatTextView pastTitle, @NonNull RelativeLayout rootLayout,
      @NonNull NestedScrollView scrollView, @NonNull ShimmerCardsBinding shimmer,
      @NonNull SwipeRefreshLayout swipe, @NonNull AppCompatTextView txtHappeningSoon,
      @NonNull LinearLayout upcomingChipLayout, @NonNull AppCompatTextView upcomingTitle) {
    this.rootView = rootView;
    this.emptyState = emptyState;
    this.footerProgressBar = footerProgressBar;
    this.happeningNowEmptyState = happeningNowEmptyState;
    this.happeningNowList = happeningNowList;
    this.list = list;
    this.pastChipLayout = pastChipLayout;
    this.pastTitle = pastTitle;
    this.rootLayout = rootLayout;
    this.scrollView = scrollView;
    this.shimmer = shimmer;
    this.swipe = swipe;
    this.txtHappeningSoon = txtHappeningSoon;
    this.upcomingChipLayout = upcomingChipLayout;
    this.upcomingTitle = upcomingTitle;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyLiveSessionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the SwipeRefreshLayout itself, which bind
    // requires; parent only supplies layout parameters here.
    View root = inflater.inflate(R.layout.fragment_my_live_sessions, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, and then parent must not be null or addView
      // throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyLiveSessionsBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing id is reported below.
    int id;
    // id is set before each lookup, so after a break it still names the child that was missing.
    // For example, a layout lacking past_title but holding all earlier children reports
    // past_title, and no later child is searched.
    missingId: {
      id = R.id.empty_state;
      LinearLayoutCompat emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.footer_progress_bar;
      ProgressBar footerProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (footerProgressBar == null) {
        break missingId;
      }

      id = R.id.happening_now_empty_state;
      LinearLayoutCompat happeningNowEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (happeningNowEmptyState == null) {
        break missingId;
      }

      id = R.id.happening_now_list;
      RecyclerView happeningNowList = ViewBindings.findChildViewById(rootView, id);
      if (happeningNowList == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.past_chip_layout;
      LinearLayout pastChipLayout = ViewBindings.findChildViewById(rootView, id);
      if (pastChipLayout == null) {
        break missingId;
      }

      id = R.id.past_title;
      AppCompatTextView pastTitle = ViewBindings.findChildViewById(rootView, id);
      if (pastTitle == null) {
        break missingId;
      }

      id = R.id.root_layout;
      RelativeLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.shimmer_layout_vertical;
      // Only the included view's presence is checked here; resolving its own children is left to
      // ShimmerCardsBinding.bind.
      View shimmerVertical = ViewBindings.findChildViewById(rootView, id);
      if (shimmerVertical == null) {
        break missingId;
      }
      // If this call throws, the exception comes from ShimmerCardsBinding and not from the
      // missing-id report at the end of this method.
      ShimmerCardsBinding shimmer = ShimmerCardsBinding.bind(shimmerVertical);

      // swipe needs no lookup. The root is cast here and again at the constructor call, so a root
      // of another type throws ClassCastException before any later child is searched.
      SwipeRefreshLayout swipe = (SwipeRefreshLayout) rootView;

      id = R.id.txt_happening_soon;
      AppCompatTextView txtHappeningSoon = ViewBindings.findChildViewById(rootView, id);
      if (txtHappeningSoon == null) {
        break missingId;
      }

      id = R.id.upcoming_chip_layout;
      LinearLayout upcomingChipLayout = ViewBindings.findChildViewById(rootView, id);
      if (upcomingChipLayout == null) {
        break missingId;
      }

      id = R.id.upcoming_title;
      AppCompatTextView upcomingTitle = ViewBindings.findChildViewById(rootView, id);
      if (upcomingTitle == null) {
        break missingId;
      }

      return new MyLiveSessionsBinding((SwipeRefreshLayout) rootView, emptyState, footerProgressBar,
          happeningNowEmptyState, happeningNowList, list, pastChipLayout, pastTitle, rootLayout,
          scrollView, shimmer, swipe, txtHappeningSoon, upcomingChipLayout, upcomingTitle);
    }
    // Builds the message from the full resource name of the missing id and throws it as a
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
