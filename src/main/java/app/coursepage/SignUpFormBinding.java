/*
 * Data-binding class for the sign-up form layout with a RelativeLayout root. The public
 * constructor maps the view tree into an 18-slot array keyed by the id table. The private
 * constructor casts each slot to its widget type and hands them to SignUpBindingBase in its
 * parameter order. After construction the binding is marked dirty; executeBindings only clears the
 * flag, as the layout declares no variables or observed fields.
 */
package app.coursepage;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.mathongo.courses.R;
import com.mukesh.OtpView;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

public class SignUpFormBinding extends SignUpBindingBase {

    /**
     * Slots 1 to 17 follow the layout ids; slot 0 is the root, which gives the count of 18 passed
     * to mapBindings.
     */
    private static final SparseIntArray viewIds = new SparseIntArray();
    static {
        viewIds.put(R.id.rl_progress, 1);
        viewIds.put(R.id.ib_back, 2);
        viewIds.put(R.id.txt_title, 3);
        viewIds.put(R.id.input_layout_name, 4);
        viewIds.put(R.id.edt_name, 5);
        viewIds.put(R.id.input_layout_email, 6);
        viewIds.put(R.id.edt_email, 7);
        viewIds.put(R.id.input_layout_password, 8);
        viewIds.put(R.id.edt_password, 9);
        viewIds.put(R.id.ll_phone_number, 10);
        viewIds.put(R.id.ccp, 11);
        viewIds.put(R.id.edt_phone_number, 12);
        viewIds.put(R.id.otp_view, 13);
        viewIds.put(R.id.txt_sub_title, 14);
        viewIds.put(R.id.ll_bottom, 15);
        viewIds.put(R.id.btn_submit, 16);
        viewIds.put(R.id.txt_skip, 17);
    }
    private long dirtyFlags = -1;

    private final android.widget.RelativeLayout rootLayout;

    public SignUpFormBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18,null, viewIds));
    }

    private SignUpFormBinding(DataBindingComponent bindingComponent, View root,
                                Object[] bindings) {
        // Argument order follows the base constructor, not the slot numbers: for example,
        // edt_email sits in slot 7 and becomes emailInput, while edt_name in slot 5 becomes
        // nameInput, the next argument.
        super(bindingComponent, root, 0
                , (MaterialButton) bindings[16]
                , (CountryCodePicker) bindings[11]
                , (com.google.android.material.textfield.TextInputEditText) bindings[7]
                , (com.google.android.material.textfield.TextInputEditText) bindings[5]
                , (com.google.android.material.textfield.TextInputEditText) bindings[9]
                , (androidx.appcompat.widget.AppCompatEditText) bindings[12]
                , (AppCompatImageButton) bindings[2]
                , (com.google.android.material.textfield.TextInputLayout) bindings[6]
                , (com.google.android.material.textfield.TextInputLayout) bindings[4]
                , (com.google.android.material.textfield.TextInputLayout) bindings[8]
                , (androidx.appcompat.widget.LinearLayoutCompat) bindings[15]
                , (MaterialCardView) bindings[10]
                , (OtpView) bindings[13]
                , bindings[1] != null ? LoadingProgressBinding.bind((View) bindings[1]) : null
                , (AppCompatTextView) bindings[17]
                , (AppCompatTextView) bindings[14]
                , (AppCompatTextView) bindings[3]
        );
        this.rootLayout =  (android.widget.RelativeLayout) bindings[0];
        // Clears the tag the root carried for mapping; setRootTag then stores this binding on the
        // root so it can be found again from the view.
        this.rootLayout.setTag(null);

        setRootTag(root);
        // Sets dirtyFlags to 1 and asks for a rebind, so hasPendingBindings reports true until
        // executeBindings runs and resets the flag to 0.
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
        // Ignores both arguments and returns true for any id.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
