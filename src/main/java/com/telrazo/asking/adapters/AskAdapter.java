/*
 * Fills each question row with the asker's circular avatar, question and reward counts, area and
 * industry names, the formatted end time, the answer count, and an optional picture. The reward
 * sum is put in front of the content and coloured. The concern and share buttons are registered as
 * clickable child views.
 */
package com.telrazo.asking.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.bumptech.glide.Glide;
import com.telrazo.asking.R;
import com.telrazo.asking.model.AskListModel;
import com.telrazo.asking.utils.DateUtils;
import com.telrazo.asking.view.GlideCircleTransform;

/**
 * 功能介绍：论坛适配器
 */

public class AskAdapter extends BGAAdapterViewAdapter<AskListModel> {

    public AskAdapter(Context context) {
        super(context, R.layout.list_item_ask);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, AskListModel model) {
        Glide.with(mContext).load(model.getUpath()).bitmapTransform(new GlideCircleTransform(mContext)).into((ImageView) helper.getView(R.id.ask_list_item_icon));
        // The coloured span runs from 0 to 3 plus the sum's length, which covers "[", "￥", the sum
        // and "]". Example: sum "50" gives "[￥50] text", and the span ends at index 5 (exclusive),
        // so it covers characters 0 to 4.
        SpannableString spannableString = new SpannableString("[￥"+model.getSum()+"] "+model.getContent());
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FE8001")), 0, 3+model.getSum().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        helper
                .setText(R.id.ask_list_item_nickname, model.getNickname())
                .setText(R.id.ask_list_item_ci, "提问" + model.getTw_nub() + "次")
                .setText(R.id.ask_list_item_ds_c, "打赏" + model.getDs_nub() + "次")
                .setText(R.id.ask_list_item_content,spannableString)
                .setText(R.id.ask_list_item_area, model.getAname())
                .setText(R.id.ask_list_item_industry, model.getCname())
                .setText(R.id.ask_list_item_endtime, DateUtils.fmtEndTime(model.getEnd_date()))
                .setText(R.id.ask_list_item_anscount, "回答人数：" + model.getComment());
        // Both branches set the image's visibility, so a reused row never keeps the previous
        // question's picture showing.
        if (model.getPath()==null || model.getPath().equals("")) {
            helper.setVisibility(R.id.ask_list_item_img, View.GONE);
        } else {
            Glide.with(mContext).load(model.getPath()).into((ImageView) helper.getView(R.id.ask_list_item_img));
            helper.setVisibility(R.id.ask_list_item_img, View.VISIBLE);
        }
    }

    @Override
    protected void setItemChildListener(BGAViewHolderHelper viewHolderHelper) {
        viewHolderHelper.setItemChildClickListener(R.id.ask_list_item_concern);
        viewHolderHelper.setItemChildClickListener(R.id.ask_list_item_share);
    }
}
