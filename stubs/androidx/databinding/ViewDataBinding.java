/*
 * Stand-in for the AndroidX data binding runtime (androidx.databinding:databinding-runtime), no part
 * of the app. Base of the app's binding classes (databinding.*Binding): they hold the views of one
 * layout found by id, and have no variables or binding expressions.
 */
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View mRoot;

    /** Keeps the root and makes the binding known to DataBindingUtil.getBinding/bind for it. */
    protected ViewDataBinding(View root) {
        mRoot = root;
        DataBindingUtil.remember(root, this);
    }

    /** The generated code's constructor; bindingComponent and localFieldCount are not used. */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this(root);
    }

    /** The outermost view of the layout. */
    public View getRoot() {
        return mRoot;
    }

    /** Nothing is ever pending: the app's bindings have no variables or expressions. */
    public void executePendingBindings() {
    }
}
