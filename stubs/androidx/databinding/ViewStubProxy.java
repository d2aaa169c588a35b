/*
 * Stand-in for the AndroidX data binding runtime (androidx.databinding:databinding-runtime), no part
 * of the app. Wraps a ViewStub of a binding layout: when the stub inflates, the inflated layout is
 * bound (DataBindingUtil, by the stub's layout resource) and then the app's listener is called once.
 */
package androidx.databinding;

import android.view.View;
import android.view.ViewStub;

public class ViewStubProxy {
    private ViewStub mViewStub;
    private ViewDataBinding mViewDataBinding;
    private View mRoot;
    private ViewStub.OnInflateListener mOnInflateListener;

    private final ViewStub.OnInflateListener mProxyListener = new ViewStub.OnInflateListener() {
        @Override
        public void onInflate(ViewStub stub, View inflated) {
            mRoot = inflated;
            mViewDataBinding = DataBindingUtil.bind(inflated, stub.getLayoutResource());
            mViewStub = null;
            if (mOnInflateListener != null) {
                mOnInflateListener.onInflate(stub, inflated);
                mOnInflateListener = null;
            }
        }
    };

    public ViewStubProxy(ViewStub viewStub) {
        mViewStub = viewStub;
        mViewStub.setOnInflateListener(mProxyListener);
    }

    public boolean isInflated() {
        return mRoot != null;
    }

    /** The inflated layout's root, null before inflation. */
    public View getRoot() {
        return mRoot;
    }

    /** The binding of the inflated layout, null before inflation or when it has no binding class. */
    public ViewDataBinding getBinding() {
        return mViewDataBinding;
    }

    /** The stub, null once it has been inflated. */
    public ViewStub getViewStub() {
        return mViewStub;
    }

    /** Listener called once after the stub inflates (ignored when it already has). */
    public void setOnInflateListener(ViewStub.OnInflateListener listener) {
        if (mViewStub != null) {
            mOnInflateListener = listener;
        }
    }
}
