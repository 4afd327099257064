/*
 * Binds question records into list rows like the answer list but without an amount: a circular
 * Glide avatar plus nickname, content, area, industry name, formatted end time and answer count.
 * The concern and share buttons in each row are registered so their taps reach the adapter's
 * item-child click listener.
 */
package com.telrazo.asking.adapters;

import android.content.Context;
import android.widget.ImageView;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.bumptech.glide.Glide;
import com.telrazo.asking.R;
import com.telrazo.asking.model.AskListModel;
import com.telrazo.asking.utils.DateUtils;
import com.telrazo.asking.view.GlideCircleTransform;

public class MyAskAdapter extends BGAAdapterViewAdapter<AskListModel> {
    public MyAskAdapter(Context  context) {
        super(context, R.layout.list_item_ask);
    }
    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, AskListModel model) {
        Glide.with(mContext)
                .load(model.getUpath())
                .bitmapTransform(new GlideCircleTransform(mContext))
                .into((ImageView) helper.getView(R.id.ask_list_item_icon));
        helper.setText(R.id.ask_list_item_nickname,model.getNickname())
                .setText(R.id.ask_list_item_ci,"提问?次")
                .setText(R.id.ask_list_item_content,model.getContent())
                .setText(R.id.ask_list_item_area,model.getAname())
                .setText(R.id.ask_list_item_industry,model.getCname())
                .setText(R.id.ask_list_item_endtime,DateUtils.fmtEndTime(model.getEnd_date()))
                .setText(R.id.ask_list_item_anscount,"回答人数："+model.getComment());
    }
    @Override
    protected void setItemChildListener(BGAViewHolderHelper viewHolderHelper) {
        // Each call registers one child view id; another clickable child needs its own call here.
        viewHolderHelper.setItemChildClickListener(R.id.ask_list_item_concern) ;
        viewHolderHelper.setItemChildClickListener(R.id.ask_list_item_share) ;

    }
}
