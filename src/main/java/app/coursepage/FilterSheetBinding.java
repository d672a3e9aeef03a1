/*
 * Binds a filter-sheet layout that has no variables or expressions. The public constructor gathers
 * the root and four children into a slot array, and the private one hands them to
 * FilterSheetBaseBinding. dirtyFlags records whether a rebind is pending: invalidateAll sets it
 * and executeBindings clears it.
 */
package app.coursepage;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mathongo.courses.R;

public class FilterSheetBinding extends FilterSheetBaseBinding  {

    /**
     * Filled once in the static block and shared by all instances, it maps each child id to its
     * slot for mapBindings.
     */
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    @NonNull
    private final androidx.appcompat.widget.LinearLayoutCompat rootLayout;
    // view dirty flag
    private long dirtyFlags = -1;

    // Maps child view ids to their slots in the bindings array
    static {
        viewIdMap.put(R.id.rv_filters, 1);
        viewIdMap.put(R.id.progress_bar, 2);
        viewIdMap.put(R.id.btn_cancel, 3);
        viewIdMap.put(R.id.btn_apply, 4);
    }

    public FilterSheetBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Size 5 means slot 0 for the root layout plus slots 1 to 4 from viewIdMap.
        this( bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, viewIdMap));
    }
    private FilterSheetBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in reverse to fit the base constructor: slot 4 (btn_apply) first and
        // slot 1 (rv_filters) last.
        super(bindingComponent, root, 0
            , (com.google.android.material.button.MaterialButton) bindings[4]
            , (com.google.android.material.button.MaterialButton) bindings[3]
            , (android.widget.ProgressBar) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            );
        this.rootLayout = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
            // The flag is set before requestRebind, so hasPendingBindings already reports true
            // when the rebind is requested.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Nothing is stored, and executeBindings reads no variables, so any id leaves the binding
        // unchanged.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
