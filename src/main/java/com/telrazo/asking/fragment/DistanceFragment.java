/*
 * Inflates the distance layout and nothing else; setListener and processLogic are empty, so no
 * listeners or data are set up.
 */
package com.telrazo.asking.fragment;

import android.os.Bundle;

import com.telrazo.asking.R;

public class DistanceFragment extends BaseFragment {
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_main_distance);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }
}
