/*
 * Holds the single FrameLayout of the billing-details layout and inflates that layout into a
 * binding object. The one-argument inflate passes the default binding component to the
 * two-argument one. That one inflates the layout with no parent and returns the binding object the
 * data binding library creates for it.
 */
package app.coursepage;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mathongo.courses.R;

public abstract class BillingDetailsBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout container;

  protected BillingDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout container) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
  }

  @NonNull
  public static BillingDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static BillingDetailsBinding inflate(@NonNull LayoutInflater inflater,
      Object component) {
    // With a null parent and attach set to false, nothing is attached, so the caller must add
    // getRoot() to a view hierarchy itself.
    return ViewDataBinding.<BillingDetailsBinding>inflateInternal(inflater, R.layout.activity_billing_details_new, null, false, component);
  }
}
