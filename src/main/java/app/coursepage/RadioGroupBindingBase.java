package app.coursepage;

import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

/**
 * Base holding a radio group and two text views, set once in the constructor.
 */
public abstract class RadioGroupBindingBase extends ViewDataBinding {

    public final RadioGroup optionsGroup;
    public final AppCompatTextView primaryText;
    public final AppCompatTextView secondaryText;

    /**
     * primaryText and secondaryText share a type, so their order must match the subclass call.
     */
    protected RadioGroupBindingBase(Object _bindingComponent, View _root, int _localFieldCount
            , RadioGroup optionsGroup
            , AppCompatTextView primaryText
            , AppCompatTextView secondaryText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.optionsGroup = optionsGroup;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }
}
