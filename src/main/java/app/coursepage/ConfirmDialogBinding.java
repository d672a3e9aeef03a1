/*
 * Data-binding class for a confirm dialog whose RelativeLayout root holds an icon, a title, a
 * description, a submit button and a cancel text. The public constructor maps the view tree into a
 * six-slot array using the id table. The private one casts each slot and passes it to
 * MessageActionsBinding. It declares no variables or observed fields, so a rebind only clears the
 * dirty flag.
 */
package app.coursepage;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.mathongo.courses.R;

public class ConfirmDialogBinding extends MessageActionsBinding  {

    /**
     * Maps each child id to its slot in the bindings array; slot 0 is left for the root, so five
     * ids plus the root give the count of 6.
     */
    private static final SparseIntArray viewIds = new SparseIntArray();
    static {
        viewIds.put(R.id.ic_icon_top, 1);
        viewIds.put(R.id.txt_title, 2);
        viewIds.put(R.id.txt_description, 3);
        viewIds.put(R.id.btn_submit, 4);
        viewIds.put(R.id.txt_cancel, 5);
    }
    private long dirtyFlags = -1;
    private final android.widget.RelativeLayout rootLayout;

    public ConfirmDialogBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6,null, viewIds));
    }

    private ConfirmDialogBinding(DataBindingComponent bindingComponent, View root,
                                   Object[] bindings) {
        // The slot order differs from the argument order: bindings[4], the btn_submit view, goes
        // first and bindings[1], the icon, second.
        super(bindingComponent, root, 0
                , (MaterialButton) bindings[4]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
        );

        this.rootLayout =  (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }
    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }

    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1 ;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
