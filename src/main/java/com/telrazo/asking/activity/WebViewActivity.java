/*
 * Opens a terms page in a WebView, taking the title and address from the Intent's "flag" extra.
 * processLogic reads the flag after initView has found the views, and the back button only
 * finishes the screen.
 */
package com.telrazo.asking.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrazo.asking.R;
import com.telrazo.asking.constants.ConstantsUrl;

/**
 * Shows a terms page: "flag" 1 the registration terms, 2 the wallet terms.
 */
public class WebViewActivity extends BaseActivity {

    ImageView mIVBack;
    TextView mTVTitle;
    WebView mWebView;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview);
        mIVBack = getViewById(R.id.back);
        mTVTitle = getViewById(R.id.title);
        mWebView = getViewById(R.id.webview_wv);
    }

    @Override
    protected void setListener() {
        mIVBack.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Any flag other than 1, including a missing one read as 0, falls through to the wallet
        // terms.
        if (getIntent().getIntExtra("flag", 0) == 1) {
            mTVTitle.setText("服务条款");
            mWebView.loadUrl(ConstantsUrl.REG_LIC_URL);
        } else {
            mTVTitle.setText("协议");
            mWebView.loadUrl(ConstantsUrl.PAY_LIC_URL);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
