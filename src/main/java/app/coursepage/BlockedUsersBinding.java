/*
 * Exposes the four views of the blocked-users screen: a back image, an included empty-state layout
 * held as its own binding, a RecyclerView and a title text. The constructor only stores the views
 * the concrete subclass has already looked up, after ViewDataBinding's own setup.
 */
package app.coursepage;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BlockedUsersBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView back;

  @NonNull
  public final ErrorMessageBinding llEmpty;

  @NonNull
  public final RecyclerView rvBlockedUsers;

  @NonNull
  public final AppCompatTextView txtTitle;

  protected BlockedUsersBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView back, ErrorMessageBinding llEmpty, RecyclerView rvBlockedUsers,
      AppCompatTextView txtTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.llEmpty = llEmpty;
    this.rvBlockedUsers = rvBlockedUsers;
    this.txtTitle = txtTitle;
  }
}
