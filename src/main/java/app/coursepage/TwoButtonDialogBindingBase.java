/*
 * Abstract data-binding base holding final references to a dialog's cancel and continue buttons
 * and its description and title texts, assigned once by the constructor from whatever the subclass
 * passes.
 */
package app.coursepage;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public abstract class TwoButtonDialogBindingBase extends ViewDataBinding {

    public final MaterialButton cancelButton;
    public final MaterialButton continueButton;
    public final AppCompatTextView descriptionText;
    public final AppCompatTextView titleText;

    /**
     * Each pair of parameters shares a type, so swapping two buttons or two texts compiles and
     * binds the wrong view.
     */
    protected TwoButtonDialogBindingBase(Object _bindingComponent, View _root, int _localFieldCount
            , MaterialButton cancelButton
            , MaterialButton continueButton
            , AppCompatTextView descriptionText
            , AppCompatTextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelButton = cancelButton;
        this.continueButton = continueButton;
        this.descriptionText = descriptionText;
        this.titleText = titleText;
    }
}
