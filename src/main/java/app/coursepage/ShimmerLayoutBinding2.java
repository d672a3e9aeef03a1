package app.coursepage;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * View binding for the loading placeholder that the course landing page includes as
 * shimmer_layout_vertical (layout_shimmer_cards). It binds only its root.
 */
public final class ShimmerLayoutBinding2 implements ViewBinding {
  @NonNull
  private final ShimmerFrameLayout rootView;

  private ShimmerLayoutBinding2(@NonNull ShimmerFrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerLayoutBinding2 bind(@NonNull View rootView) {
    return new ShimmerLayoutBinding2((ShimmerFrameLayout) rootView);
  }
}
