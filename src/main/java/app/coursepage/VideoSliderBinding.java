/*
 * Binds a slider item made of a FrameLayout root and two image views. inflate creates the view
 * from its layout and passes it to bind. bind looks up both images by id and either builds the
 * binding or throws, naming the first one it could not find.
 */
package app.coursepage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mathongo.courses.R;

public final class VideoSliderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView ivPlayVideo;

  @NonNull
  public final AppCompatImageView ivSlider;

  private VideoSliderBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView ivPlayVideo, @NonNull AppCompatImageView ivSlider) {
    this.rootView = rootView;
    this.ivPlayVideo = ivPlayVideo;
    this.ivSlider = ivSlider;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, using parent only for layout params. When attachToParent is true the
    // view is added below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoSliderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // ivPlayVideo is checked first, so if both views are missing the error names it.
      id = R.id.iv_play_video;
      AppCompatImageView ivPlayVideo = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayVideo == null) {
        break missingId;
      }

      id = R.id.iv_slider;
      AppCompatImageView ivSlider = ViewBindings.findChildViewById(rootView, id);
      if (ivSlider == null) {
        break missingId;
      }

      // Requires the root to be a FrameLayout; any other root type throws ClassCastException.
      return new VideoSliderBinding((FrameLayout) rootView, ivPlayVideo, ivSlider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
