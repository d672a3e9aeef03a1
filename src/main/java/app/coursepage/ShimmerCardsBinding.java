/*
 * Binds a ShimmerFrameLayout root that holds four child views, each bound as a CardContentBinding.
 * bind checks card_1 to card_4 in order and binds each one as soon as it is found. It builds the
 * result only when all four exist; otherwise it throws with the resource name of the first absent
 * card. The root also serves as shimmerContainer.
 */
package app.coursepage;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.mathongo.courses.R;

public final class ShimmerCardsBinding implements ViewBinding {
  @NonNull
  private final ShimmerFrameLayout rootView;

  @NonNull
  public final CardContentBinding card1;

  @NonNull
  public final CardContentBinding card2;

  @NonNull
  public final CardContentBinding card3;

  @NonNull
  public final CardContentBinding card4;

  @NonNull
  public final ShimmerFrameLayout shimmerContainer;

  private ShimmerCardsBinding(@NonNull ShimmerFrameLayout rootView,
      @NonNull CardContentBinding card1, @NonNull CardContentBinding card2,
      @NonNull CardContentBinding card3, @NonNull CardContentBinding card4,
      @NonNull ShimmerFrameLayout shimmerContainer) {
    this.rootView = rootView;
    this.card1 = card1;
    this.card2 = card2;
    this.card3 = card3;
    this.card4 = card4;
    this.shimmerContainer = shimmerContainer;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerCardsBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block keeps the current id, so the error below names the missing card.
    missingId: {
      id = R.id.card_1;
      View card1;
      card1 = ViewBindings.findChildViewById(rootView, id);
      if (card1 == null) {
        break missingId;
      }
      // Each card is bound before the next one is looked up, so a failure inside
      // CardContentBinding.bind for card 1 surfaces before card 2 is checked.
      CardContentBinding binding_card1 = CardContentBinding.bind(card1);

      id = R.id.card_2;
      View card2;
      card2 = ViewBindings.findChildViewById(rootView, id);
      if (card2 == null) {
        break missingId;
      }
      CardContentBinding binding_card2 = CardContentBinding.bind(card2);

      id = R.id.card_3;
      View card3;
      card3 = ViewBindings.findChildViewById(rootView, id);
      if (card3 == null) {
        break missingId;
      }
      CardContentBinding binding_card3 = CardContentBinding.bind(card3);

      id = R.id.card_4;
      View card4;
      card4 = ViewBindings.findChildViewById(rootView, id);
      if (card4 == null) {
        break missingId;
      }
      CardContentBinding binding_card4 = CardContentBinding.bind(card4);

      // This is the same object as rootView; the cast throws ClassCastException if the root is not
      // a ShimmerFrameLayout.
      ShimmerFrameLayout shimmerContainer = (ShimmerFrameLayout) rootView;

      return new ShimmerCardsBinding((ShimmerFrameLayout) rootView, binding_card1, binding_card2,
          binding_card3, binding_card4, shimmerContainer);
    }
    // Example: if card_3 is absent, cards 1 and 2 are already bound, id holds card_3's id and the
    // message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
