/*
 * Shows industry entries in an adapter-backed list, each row displaying only the entry's name;
 * unlike the other adapters here, its fillData is public, so outside code can call it directly.
 */
package com.telrazo.asking.adapters;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.telrazo.asking.R;
import com.telrazo.asking.model.IndustryModel;

public class IndustryAdapter extends BGAAdapterViewAdapter<IndustryModel> {
    public IndustryAdapter(Context context) {
        super(context, R.layout.list_item_industry);

    }
    @Override
    public void fillData(BGAViewHolderHelper helper, int position, IndustryModel model) {
        helper.setText(R.id.tv_list_item_industry_txt,model.getName()) ;
    }
}
