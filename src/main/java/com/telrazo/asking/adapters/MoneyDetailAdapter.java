/*
 * Fills each fund record row with its message, creation time and amount, where the amount gets a
 * sign chosen from the record's type.
 */
package com.telrazo.asking.adapters;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.telrazo.asking.R;
import com.telrazo.asking.model.MoneyDetailModel;

/**
 * 资金使用记录适配器
 */
public class MoneyDetailAdapter extends BGAAdapterViewAdapter<MoneyDetailModel> {

    public MoneyDetailAdapter(Context context) {
        super(context, R.layout.list_item_moneydetail);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, MoneyDetailModel model) {
        helper.setText(R.id.moneydetail_item_tv_msg,model.getMsg())
                .setText(R.id.moneydetail_item_tv_time,model.getCreate_time());
        // Only a type of exactly "0" gets a minus sign, so sum "20" shows as "- 20"; a null type
        // is checked first so equals is never called on null, and it shows "+ 20" like every other
        // type.
        if (model.getType()!=null&&model.getType().equals("0")){
            helper.setText(R.id.moneydetail_item_tv_sum,"- "+model.getSum());
        }else {
            helper.setText(R.id.moneydetail_item_tv_sum,"+ "+model.getSum());
        }
    }
}
