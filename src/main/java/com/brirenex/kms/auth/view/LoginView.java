/*
 * Holds a React context and a full-screen FrameLayout. initLoginView must run before showLoginView
 * or tryCloseLoginView, because both use the layout it creates.
 */
package com.brirenex.kms.auth.view;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactContext;

/**
 * The login view: the root view that the React Native login UI renders into, shown over the host's
 * activity.
 */
public class LoginView {
    private ReactContext mReactContext;
    private FrameLayout mRootView;

    public LoginView(Activity activity) {
        mReactContext = new ReactContext(activity);
    }

    public void initLoginView(Activity activity) {
        mRootView = new FrameLayout(activity);
    }

    public void showLoginView(Activity activity) {
        // Detaching first keeps addContentView from failing on a view that already has a parent,
        // so a second show moves the view instead of failing.
        tryCloseLoginView();
        activity.addContentView(mRootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * This does nothing when the view is not attached.
     */
    public void tryCloseLoginView() {
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
    }

    public ReactContext getCurrentReactContext() {
        return mReactContext;
    }
}
