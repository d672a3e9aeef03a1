/*
 * Binds a date-card layout that has no variables or expressions. The public constructor collects
 * the root and four child views into a slot array, and the private one hands them to
 * DateCardBaseBinding. The only state is dirtyFlags, which invalidateAll sets and executeBindings
 * clears.
 */
package app.coursepage;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mathongo.courses.R;

public class DateCardBinding extends DateCardBaseBinding  {

    /**
     * Filled once in the static block and shared by every instance, it tells mapBindings which
     * array slot each child id belongs to.
     */
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    @NonNull
    private final androidx.appcompat.widget.LinearLayoutCompat rootLayout;
    // view dirty flag
    private long dirtyFlags = -1;

    // Maps child view ids to their slots in the bindings array
    static {
        viewIdMap.put(R.id.txt_title_date, 1);
        viewIdMap.put(R.id.card_date, 2);
        viewIdMap.put(R.id.txt_date, 3);
        viewIdMap.put(R.id.txt_error, 4);
    }

    public DateCardBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Array size 5 covers slot 0 for the root layout plus the four slots listed in viewIdMap.
        this( bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, viewIdMap));
    }
    private DateCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are reordered to fit the base constructor: slot 2 (card_date) goes first and slot
        // 1 (txt_title_date) goes last.
        super(bindingComponent, root, 0
            , (com.google.android.material.card.MaterialCardView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            );
        this.rootLayout = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No expressions are bound, so clearing the flag is the whole job, and afterwards
            // hasPendingBindings returns false.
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
