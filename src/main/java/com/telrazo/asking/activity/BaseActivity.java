/*
 * Base for the app's screens: it locks portrait orientation, takes the App singleton and its
 * Engine, and loads the saved UserModel. It then calls initView, setListener and processLogic in
 * that order, so views exist before listeners are wired and listeners exist before intent data is
 * applied. It also offers toast helpers and a reusable, non-cancelable loading dialog.
 */
package com.telrazo.asking.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.telrazo.asking.R;
import com.telrazo.asking.application.App;
import com.telrazo.asking.constants.Constants;
import com.telrazo.asking.engine.Engine;
import com.telrazo.asking.model.UserModel;
import com.telrazo.asking.utils.SPUtils;
import com.telrazo.asking.utils.ToastUtil;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected App mApp;
    protected Engine mEngine;
    private SweetAlertDialog mLoadingDialog;
    protected UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mApp = App.getInstance();
        mEngine = mApp.getEngine();

        // Read before the three hooks so processLogic can use the stored user.
        userModel = (UserModel) SPUtils.readObject(mApp, Constants.USERMODEL);
        initView(savedInstanceState);
        setListener();
        processLogic(savedInstanceState);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Re-read on every resume so a login completed on another screen is seen here.
        userModel = (UserModel) SPUtils.readObject(mApp, Constants.USERMODEL);
    }

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void setListener();

    protected abstract void processLogic(Bundle savedInstanceState);

    protected <VT extends View> VT getViewById(@IdRes int id) {
        // Unchecked cast: a mismatched target type fails with ClassCastException where the result
        // is assigned.
        return (VT) findViewById(id);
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

    public void showLoadingDialog() {

        // Created once and reused on later calls; setCancelable(false) keeps the back key from
        // closing it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            mLoadingDialog.getProgressHelper().setBarColor(ContextCompat.getColor(App.getInstance().getApplicationContext(), R.color.colorPrimary));
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setTitleText("loading");
        }
        mLoadingDialog.show();
    }

    public void dismissLoadingDialog() {

        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
