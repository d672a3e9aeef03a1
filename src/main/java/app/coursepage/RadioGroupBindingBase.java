/*
 * Abstract data-binding base exposing a radio group with a title text and an error text.
 * Subclasses pass the three views after the component, root and local field count, and the final
 * fields keep them for the binding's lifetime.
 */
package app.coursepage;

import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class RadioGroupBindingBase extends ViewDataBinding {

    public final RadioGroup radioGroup;
    public final AppCompatTextView txtTitleRadio;
    public final AppCompatTextView txtError;

    /**
     * txtTitleRadio and txtError share a type, so their order must match the subclass call.
     */
    protected RadioGroupBindingBase(Object _bindingComponent, View _root, int _localFieldCount
            , RadioGroup radioGroup
            , AppCompatTextView txtTitleRadio
            , AppCompatTextView txtError) {
        super(_bindingComponent, _root, _localFieldCount);
        this.radioGroup = radioGroup;
        this.txtTitleRadio = txtTitleRadio;
        this.txtError = txtError;
    }
}
