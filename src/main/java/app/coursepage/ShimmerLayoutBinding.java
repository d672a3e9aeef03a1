package app.coursepage;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * View binding for the loading placeholder (layout_shimmer_cards) that a course section includes
 * as shimmer_layout and the course landing page as shimmer_layout_vertical. It binds only its root.
 */
public final class ShimmerLayoutBinding implements ViewBinding {
  @NonNull
  private final ShimmerFrameLayout rootView;

  private ShimmerLayoutBinding(@NonNull ShimmerFrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerLayoutBinding bind(@NonNull View rootView) {
    return new ShimmerLayoutBinding((ShimmerFrameLayout) rootView);
  }
}
