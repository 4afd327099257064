/*
 * Binds bank card records into list rows, filling the bank name, type and card number for each
 * item. The flag given at construction decides for every row whether the delete button is shown,
 * and that button is registered so its taps reach the adapter's item-child click listener.
 */
package com.telrazo.asking.adapters;

import android.content.Context;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.telrazo.asking.R;
import com.telrazo.asking.model.BankCardModel;

public class BankCardAdapter extends BGAAdapterViewAdapter<BankCardModel> {
    /**
     * Set once in the constructor; the value 1 hides the delete button in every row, and any other
     * value shows it.
     */
    int flag;
    public BankCardAdapter(Context context,int flag) {
        super(context, R.layout.list_item_mybank);
        this.flag = flag;
    }
   @Override
    protected void fillData(BGAViewHolderHelper helper, int position, BankCardModel model) {
       helper.setText(R.id.mybank_item_bnkname,model.getBank_name())
               .setText(R.id.mybank_item_bnktype,model.getBank_type())
               .setText(R.id.mybank_item_bnknum,model.getBankcard());
       if(flag==1){
           //flag为1时不展示删除按钮

           helper.setVisibility(R.id.mybank_item_del,View.GONE);
       }else {
           //否则显示删除按钮
           helper.setVisibility(R.id.mybank_item_del,View.VISIBLE);
       }
    }


    @Override
    protected void setItemChildListener(BGAViewHolderHelper viewHolderHelper) {
        viewHolderHelper.setItemChildClickListener(R.id.mybank_item_del);
    }

}
