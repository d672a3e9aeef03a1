/*
 * Data-binding class for a two-button dialog with a LinearLayoutCompat root, a title, a
 * description, and cancel and continue buttons. The public constructor maps four ids plus the root
 * into a five-slot array. The private one passes the slots to TwoButtonDialogBindingBase, and the
 * rebind cycle only toggles a dirty flag.
 */
package app.coursepage;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.mathongo.courses.R;

public class TwoButtonDialogBinding extends TwoButtonDialogBindingBase {

    private static final SparseIntArray viewIds = new SparseIntArray();
    static {
        viewIds.put(R.id.txt_title, 1);
        viewIds.put(R.id.txt_description, 2);
        viewIds.put(R.id.btn_cancel, 3);
        viewIds.put(R.id.btn_continue, 4);
    }
    /**
     * Starts at -1 so a fresh binding reads as having pending work; invalidateAll and
     * executeBindings move it to 1 and 0.
     */
    private long dirtyFlags = -1;

    private final androidx.appcompat.widget.LinearLayoutCompat rootLayout;

    public TwoButtonDialogBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5,null, viewIds));
    }

    private TwoButtonDialogBinding(DataBindingComponent bindingComponent, View root,
                                  Object[] bindings) {
        // Both buttons and both texts share types, so order matters: slot 3 (btn_cancel) becomes
        // cancelButton and slot 4 (btn_continue) continueButton. The texts go in reverse slot
        // order, description from slot 2 before title from slot 1.
        super(bindingComponent, root, 0
                , (MaterialButton) bindings[3]
                , (MaterialButton) bindings[4]
                , (AppCompatTextView) bindings[2]
                , (AppCompatTextView) bindings[1]
        );
        this.rootLayout =  (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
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
