package app.coursepage;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;

/**
 * View binding for layout_card_content, the placeholder card that the shimmer layout repeats. It
 * binds only its root.
 */
public final class CardContentBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  private CardContentBinding(@NonNull MaterialCardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardContentBinding bind(@NonNull View rootView) {
    return new CardContentBinding((MaterialCardView) rootView);
  }
}
