/*
 * Data-binding class for a progress dialog layout with a RelativeLayout root, a loading area,
 * title and subtitle texts, main and bottom sections, a submit button and a skip text. The public
 * constructor maps the tree into an eight-slot array from the id table. The private one casts the
 * slots into the ProgressDialogBindingBase arguments. Rebinding only clears the dirty flag, since
 * no variables or observed fields exist.
 */
package app.coursepage;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.mathongo.courses.R;

public class ProgressDialogBinding extends ProgressDialogBindingBase {

    private static final SparseIntArray viewIds = new SparseIntArray();
    static {
        viewIds.put(R.id.rl_progress, 1);
        viewIds.put(R.id.txt_title, 2);
        viewIds.put(R.id.txt_sub_title, 3);
        viewIds.put(R.id.ll_main, 4);
        viewIds.put(R.id.ll_bottom, 5);
        viewIds.put(R.id.btn_submit, 6);
        viewIds.put(R.id.txt_skip, 7);
    }
    private long dirtyFlags = -1;

    private final android.widget.RelativeLayout rootLayout;

    public ProgressDialogBinding(DataBindingComponent bindingComponent, View root) {
        // Eight slots: the root at 0 and the seven table ids at 1 to 7.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8,null, viewIds));
    }

    private ProgressDialogBinding(DataBindingComponent bindingComponent, View root,
                                  Object[] bindings) {
        // Slot 1 (rl_progress) is wrapped in LoadingProgressBinding when it was found and passed
        // as null otherwise, so the base can hold null there.
        super(bindingComponent, root, 0
                , (MaterialButton) bindings[6]
                , (androidx.appcompat.widget.LinearLayoutCompat) bindings[5]
                , (androidx.appcompat.widget.LinearLayoutCompat) bindings[4]
                , bindings[1] != null ? LoadingProgressBinding.bind((View) bindings[1]) : null
                , (AppCompatTextView) bindings[7]
                , (AppCompatTextView) bindings[3]
                , (AppCompatTextView) bindings[2]
        );
        this.rootLayout =  (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);

        setRootTag(root);
        // Marks the binding dirty at construction, so hasPendingBindings is true until
        // executeBindings runs.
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
