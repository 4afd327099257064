/*
 * Shows each involved-user row as a circular avatar, loaded through Glide from the model's upath,
 * plus the user's nickname; no child views are registered for clicks.
 */
package com.telrazo.asking.adapters;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.bumptech.glide.Glide;
import com.telrazo.asking.R;
import com.telrazo.asking.model.InvolveListModel;
import com.telrazo.asking.view.GlideCircleTransform;

public class MyInvolveAdapter extends BGAAdapterViewAdapter<InvolveListModel> {
    public MyInvolveAdapter(Context context) {
        super(context, R.layout.list_item_myinvolve);
    }
    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, InvolveListModel model) {
        Glide.with(mContext)
                .load(model.getUpath())
                .bitmapTransform(new GlideCircleTransform(mContext))
                .into(helper.getImageView(R.id.myinvo_iv_head));
        // The nickname is always shown here, with no gz_name fallback as in the concern list.
        helper.setText(R.id.myinvo_item_tv_name,model.getNickname());
    }

}
