/*
 * Fills each followed-user row with a circular avatar loaded by Glide and a display name, and
 * registers the delete and ask buttons as clickable children so their taps reach the adapter's
 * item-child click listener.
 */
package com.telrazo.asking.adapters;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.bumptech.glide.Glide;
import com.telrazo.asking.R;
import com.telrazo.asking.model.ConcernListModel;
import com.telrazo.asking.view.GlideCircleTransform;

public class MyConcernAdapter extends BGAAdapterViewAdapter<ConcernListModel> {
    public MyConcernAdapter(Context context) {
        super(context, R.layout.list_item_myconcern);
    }
    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, ConcernListModel model) {
        Glide.with(mContext)
                .load(model.getUpath())
                .bitmapTransform(new GlideCircleTransform(mContext))
                .into(helper.getImageView(R.id.myconc_iv_head));
        // The gz_name value wins only when it is neither null nor empty; otherwise the nickname is
        // shown, so an entry with gz_name "" and nickname "abc" shows "abc".
        if(model.getGz_name()!=null&&!model.getGz_name().equals(""))
        helper.setText(R.id.myconc_item_tv_name,model.getGz_name());
        else
            helper.setText(R.id.myconc_item_tv_name,model.getNickname());

    }
    @Override
    protected void setItemChildListener(BGAViewHolderHelper viewHolderHelper) {
        viewHolderHelper.setItemChildClickListener(R.id.myconc_item_iv_del) ;
        viewHolderHelper.setItemChildClickListener(R.id.myconc_item_iv_ask) ;
    }
}
