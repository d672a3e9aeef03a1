/*
 * Holds typed references to the icon, cancel text and description text of the account-deleted
 * layout, whose root must be a RelativeLayout. inflate builds the view tree and hands it to bind.
 * bind finds each required child in a fixed order, then either builds the binding or throws,
 * naming the first id it could not find.
 */
package app.coursepage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.mathongo.courses.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AccountDeletedBinding implements ViewBinding {
    private final RelativeLayout rootLayout;

    public final AppCompatImageView icon;

    public final AppCompatTextView cancelText;

    public final AppCompatTextView descriptionText;

    private AccountDeletedBinding(RelativeLayout rootLayout, AppCompatImageView icon,
                                  AppCompatTextView cancelText,
                                  AppCompatTextView descriptionText) {
        this.rootLayout = rootLayout;
        this.icon = icon;
        this.cancelText = cancelText;
        this.descriptionText = descriptionText;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootLayout;
    }

    public static AccountDeletedBinding inflate(LayoutInflater inflater,
    ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching still takes layout params from parent. If
        // attachToParent is true, parent must not be null or addView throws, and root stays added
        // even if bind then fails.
        View root = inflater.inflate(R.layout.fragment_account_deleted, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AccountDeletedBinding bind(View rootView) {
        // Each step records the id it looks up, so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.ic_icon_top;
            AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.txt_cancel;
            AppCompatTextView cancelText = ViewBindings.findChildViewById(rootView, id);
            if (cancelText == null) {
                break missingId;
            }

            id = R.id.txt_description;
            AppCompatTextView descriptionText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }

            // The RelativeLayout cast runs only after all three lookups succeed, so a root of
            // another type throws ClassCastException, not the missing-view error.
            return new AccountDeletedBinding((RelativeLayout) rootView, icon, cancelText,
                    descriptionText);
        }
        // Reached only through a break, with id still holding the lookup that failed; for example,
        // a missing txt_cancel is reported by its full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
