/*
 * Abstract ViewDataBinding base with no view fields, only forwarding component, root and local
 * field count.
 */
package app.coursepage;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class LayoutBindingBase extends ViewDataBinding{

    protected LayoutBindingBase(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

}
