/*
 * Shared base for the app's fragments. On the first onCreateView it captures the inflater,
 * container, activity, app, engine and stored user, then runs initView, setListener and
 * processLogic in that order. Subclasses must call setContentView inside initView, because it
 * needs the captured inflater and because setListener and getViewById read mContentView.
 * Visibility reaches onVisibleToUser by two paths: onResume covers fragments shown directly, and
 * setUserVisibleHint covers ViewPager pages.
 */
package com.telrazo.asking.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrazo.asking.R;
import com.telrazo.asking.application.App;
import com.telrazo.asking.constants.Constants;
import com.telrazo.asking.engine.Engine;
import com.telrazo.asking.model.UserModel;
import com.telrazo.asking.utils.SPUtils;
import com.telrazo.asking.utils.ToastUtil;

/**
 * The fragment twin of BaseActivity: the content view is built once, through initView,
 * setListener and processLogic, and kept when the fragment's view is recreated.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected App mApp;
    protected Engine mEngine;
    protected Activity mActivity;
    protected UserModel userModel;
    /**
     * Kept only so setContentView can inflate outside onCreateView.
     */
    private LayoutInflater mInflater;
    private ViewGroup mContainer;
    private View mContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built on the first call only. If it is requested again, for example after a
        // pager page is destroyed and recreated, the saved view is first removed from its old
        // parent, because a View with a parent can't be added again. A subclass that never calls
        // setContentView leaves this null, so the build steps rerun on every call.
        if (mContentView == null) {
            mInflater = inflater;
            mContainer = container;
            mActivity = getActivity();
            mApp = App.getInstance();
            mEngine = mApp.getEngine();
            // This is null when no user has been saved or the saved data can't be read.
            userModel = (UserModel) SPUtils.readObject(mApp, Constants.USERMODEL);
            initView(savedInstanceState);
            setListener();
            processLogic(savedInstanceState);
        } else if (mContentView.getParent() != null) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so a login finished in another activity is picked up on return.
        userModel = (UserModel) SPUtils.readObject(mApp, Constants.USERMODEL);
        // getUserVisibleHint is true by default, so a fragment outside a pager counts as visible
        // whenever it is resumed and not hidden.
        if (getUserVisibleHint() && !isHidden()) {
            onVisibleToUser();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager page becomes visible; pages not created yet are handled by onResume.
        if (isVisibleToUser && isResumed()) {
            onVisibleToUser();
        }
    }

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void setListener();

    protected abstract void processLogic(Bundle savedInstanceState);

    /**
     * Called whenever the page becomes visible to the user.
     */
    protected void onVisibleToUser() {
    }

    protected void setContentView(@LayoutRes int layoutResID) {
        // attachToRoot is false because the container is used only for layout params; the fragment
        // manager adds the view itself.
        mContentView = mInflater.inflate(layoutResID, mContainer, false);
    }

    /**
     * The cast is unchecked, as in BaseActivity.
     */
    protected <VT extends View> VT getViewById(@IdRes int id) {
        // Searches only the fragment's own view. Calling this before setContentView throws
        // NullPointerException.
        return (VT) mContentView.findViewById(id);
    }

    @Override
    public void onClick(View v) {

    }

    protected void showToast(String text) {
        ToastUtil.show(text);
    }

    protected void showNetErrToast() {
        ToastUtil.show(R.string.net_err);
    }
}
