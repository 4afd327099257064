/*
 * A page that shows nothing: initView never calls setContentView, so BaseFragment's onCreateView
 * returns null each time and reruns these empty steps.
 */
package com.telrazo.asking.fragment;

import android.os.Bundle;

/**
 * The area tab's page. MainActivity keeps a slot for it and hides it with the others; the area tab
 * itself opens AskActivity, so nothing shows it.
 */
public class AreaFragment extends BaseFragment {

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
    }
}
