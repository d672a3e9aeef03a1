/*
 * Data-binding class for a layout that is a single AppCompatRadioButton with no child ids to map.
 * The mapping array has one slot, filled with the root. No variables or observed fields exist, so
 * a rebind just resets the dirty flag.
 */
package app.coursepage;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class RadioButtonBinding extends LayoutBindingBase  {

    /**
     * Left null because only the root is mapped, and it goes to slot 0 without a table.
     */
    private static final SparseIntArray viewIds = null;
    private long dirtyFlags = -1;

    private final androidx.appcompat.widget.AppCompatRadioButton radioButton;

    public RadioButtonBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1,null, viewIds));
    }

    private RadioButtonBinding(DataBindingComponent bindingComponent, View root,
                                  Object[] bindings) {
        // Passes no view references; the radio button is held only in the private field, so
        // callers reach it through getRoot.
        super(bindingComponent, root, 0
        );
        this.radioButton =  (androidx.appcompat.widget.AppCompatRadioButton) bindings[0];
        this.radioButton.setTag(null);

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
