/*
 * Binds answer records into list rows: the poster's avatar is loaded through Glide and cropped to
 * a circle, and the text fields show nickname, amount, content, area, industry name, formatted end
 * time and answer count. The concern button in each row is registered as a clickable child, so
 * taps on it are reported through the adapter's item-child click listener.
 */
package com.telrazo.asking.adapters;

import android.content.Context;
import android.widget.ImageView;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.bumptech.glide.Glide;
import com.telrazo.asking.R;
import com.telrazo.asking.model.MyAnswerModel;
import com.telrazo.asking.utils.DateUtils;
import com.telrazo.asking.view.GlideCircleTransform;

public class MyAnswerAdapter extends BGAAdapterViewAdapter<MyAnswerModel> {
    public MyAnswerAdapter(Context  context) {
        super(context, R.layout.list_item_myans);
    }
    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, MyAnswerModel model) {
        // The avatar is loaded asynchronously from the model's upath into the row's ImageView;
        // mContext is the adapter's context from the base class.
        Glide.with(mContext)
                .load(model.getUpath())
                .bitmapTransform(new GlideCircleTransform(mContext))
                .into((ImageView) helper.getView(R.id.myans_list_item_icon));
        helper.setText(R.id.myans_list_item_nickname,model.getNickname())
                .setText(R.id.myans_list_item_ci,"提问?次")
                .setText(R.id.myans_list_item_sum,"￥"+model.getSum())
                .setText(R.id.myans_list_item_content,model.getContent())
                .setText(R.id.myans_list_item_area,model.getAname())
                .setText(R.id.myans_list_item_industry,model.getCname())
                .setText(R.id.myans_list_item_endtime, DateUtils.fmtEndTime(model.getEnd_date()))
                .setText(R.id.myans_list_item_anscount,"回答人数："+model.getComment());
    }
    @Override
    protected void setItemChildListener(BGAViewHolderHelper viewHolderHelper) {
        viewHolderHelper.setItemChildClickListener(R.id.myans_list_item_concern) ;
    }
}
