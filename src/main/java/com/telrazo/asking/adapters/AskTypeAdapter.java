/*
 * Binds each bottom tab entry to an icon and its name.
 */
package com.telrazo.asking.adapters;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.telrazo.asking.R;
import com.telrazo.asking.model.AskTypeModel;

/**
 * 功能介绍：底部问答tab
 */

public class AskTypeAdapter extends BGAAdapterViewAdapter<AskTypeModel> {


    public AskTypeAdapter(Context context) {
        super(context, R.layout.list_item_asktype);

    }

    /**
     * An entry whose id is "1" gets the bottom_ask icon; any other id gets bottom_circle. The name
     * is set the same way in both cases.
     */
    @Override
    public void fillData(BGAViewHolderHelper helper, int position, AskTypeModel model) {
        if (model.getId().equals("1")) {
            helper.setImageResource(R.id.asktype_item_iv_icon, R.mipmap.bottom_ask);
        } else {
            helper.setImageResource(R.id.asktype_item_iv_icon,R.mipmap.bottom_circle);
        }
        helper.setText(R.id.asktype_item_tv_name, model.getName());
    }
}
