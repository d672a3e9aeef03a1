/*
 * Gives typed access to the views of a live-session card whose root is a MaterialCardView. inflate
 * builds the card from the anyfeed_live_session_item_vertical layout and passes it to bind. bind
 * looks up sixteen children by id in a fixed order, stops at the first missing one and throws an
 * error naming it; otherwise it hands every view to the private constructor. Once built, the
 * binding only returns references and holds no other state.
 */
package app.coursepage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.mathongo.courses.R;

public final class LiveSessionItemBinding implements ViewBinding {
  /**
   * The card at the top of the tree, which getRoot returns; the public root field refers to the
   * same object.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final AppCompatImageView cover;

  @NonNull
  public final AppCompatTextView discount;

  @NonNull
  public final AppCompatTextView discountPercent;

  /**
   * Typed as a plain View, so callers get no widget-specific methods without a cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final Chip genericChip;

  @NonNull
  public final AppCompatTextView heading;

  @NonNull
  public final FrameLayout imageRoot;

  @NonNull
  public final MaterialButton joinDiscussion;

  @NonNull
  public final LinearLayoutCompat llBottom;

  @NonNull
  public final LinearLayoutCompat llDateTime;

  @NonNull
  public final LinearLayoutCompat llPrice;

  @NonNull
  public final AppCompatTextView price;

  @NonNull
  public final Chip registeredChip;

  /**
   * Set in bind from the cast root view, so it is always the same card that getRoot returns.
   */
  @NonNull
  public final MaterialCardView root;

  @NonNull
  public final AppCompatTextView txtDate;

  @NonNull
  public final AppCompatTextView txtTime;

  @NonNull
  public final MaterialButton viewRecordingButton;

  /**
   * The constructor is private, so instances come only from bind, which has already rejected null
   * children; each argument is stored as passed.
   */
  private LiveSessionItemBinding(@NonNull MaterialCardView rootView, @NonNull AppCompatImageView cover,
      @NonNull AppCompatTextView discount, @NonNull AppCompatTextView discountPercent,
      @NonNull View divider, @NonNull Chip genericChip, @NonNull AppCompatTextView heading,
      @NonNull FrameLayout imageRoot, @NonNull MaterialButton joinDiscussion,
      @NonNull LinearLayoutCompat llBottom, @NonNull LinearLayoutCompat llDateTime,
      @NonNull LinearLayoutCompat llPrice, @NonNull AppCompatTextView price,
      @NonNull Chip registeredChip, @NonNull MaterialCardView root, @NonNull AppCompatTextView txtDate,
      @NonNull AppCompatTextView txtTime, @NonNull MaterialButton viewRecordingButton) {
    this.rootView = rootView;
    this.cover = cover;
    this.discount = discount;
    this.discountPercent = discountPercent;
    this.divider = divider;
    this.genericChip = genericChip;
    this.heading = heading;
    this.imageRoot = imageRoot;
    this.joinDiscussion = joinDiscussion;
    this.llBottom = llBottom;
    this.llDateTime = llDateTime;
    this.llPrice = llPrice;
    this.price = price;
    this.registeredChip = registeredChip;
    this.root = root;
    this.txtDate = txtDate;
    this.txtTime = txtTime;
    this.viewRecordingButton = viewRecordingButton;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveSessionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply layout parameters without adding the
    // view yet, so bind always receives the card itself rather than the parent.
    View root = inflater.inflate(R.layout.anyfeed_live_session_item_vertical, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, and a null parent in that case fails here with a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveSessionItemBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing id is reported below.
    int id;
    // Each step sets id before its lookup, so when a null breaks out, id still holds the missing
    // child's id. For example, if cover is found but discount is not, the error names discount and
    // the later children are never searched.
    missingId: {
      id = R.id.cover;
      AppCompatImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.discount;
      AppCompatTextView discount = ViewBindings.findChildViewById(rootView, id);
      if (discount == null) {
        break missingId;
      }

      id = R.id.discount_percent;
      AppCompatTextView discountPercent = ViewBindings.findChildViewById(rootView, id);
      if (discountPercent == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.generic_chip;
      Chip genericChip = ViewBindings.findChildViewById(rootView, id);
      if (genericChip == null) {
        break missingId;
      }

      id = R.id.heading;
      AppCompatTextView heading = ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }

      id = R.id.image_root;
      FrameLayout imageRoot = ViewBindings.findChildViewById(rootView, id);
      if (imageRoot == null) {
        break missingId;
      }

      id = R.id.join_discussion;
      MaterialButton joinDiscussion = ViewBindings.findChildViewById(rootView, id);
      if (joinDiscussion == null) {
        break missingId;
      }

      id = R.id.ll_bottom;
      LinearLayoutCompat llBottom = ViewBindings.findChildViewById(rootView, id);
      if (llBottom == null) {
        break missingId;
      }

      id = R.id.ll_date_time;
      LinearLayoutCompat llDateTime = ViewBindings.findChildViewById(rootView, id);
      if (llDateTime == null) {
        break missingId;
      }

      id = R.id.ll_price;
      LinearLayoutCompat llPrice = ViewBindings.findChildViewById(rootView, id);
      if (llPrice == null) {
        break missingId;
      }

      id = R.id.price;
      AppCompatTextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.registered_chip;
      Chip registeredChip = ViewBindings.findChildViewById(rootView, id);
      if (registeredChip == null) {
        break missingId;
      }

      // The root needs no lookup. It is cast here and again at the constructor call, and a root
      // that is not a MaterialCardView throws ClassCastException.
      MaterialCardView root = (MaterialCardView) rootView;

      id = R.id.txt_date;
      AppCompatTextView txtDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDate == null) {
        break missingId;
      }

      id = R.id.txt_time;
      AppCompatTextView txtTime = ViewBindings.findChildViewById(rootView, id);
      if (txtTime == null) {
        break missingId;
      }

      id = R.id.view_recording_button;
      MaterialButton viewRecordingButton = ViewBindings.findChildViewById(rootView, id);
      if (viewRecordingButton == null) {
        break missingId;
      }

      return new LiveSessionItemBinding((MaterialCardView) rootView, cover, discount,
          discountPercent, divider, genericChip, heading, imageRoot, joinDiscussion, llBottom,
          llDateTime, llPrice, price, registeredChip, root, txtDate, txtTime, viewRecordingButton);
    }
    // getResourceName gives the full package:type/entry name of the id, which becomes the message
    // of the NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
