/*
 * Shows the user's wallet balance and links to the money detail, deposit, withdrawal and terms
 * screens. The balance is fetched in onResume rather than once, so it is reloaded each time this
 * screen comes back to the front, for example after the deposit screen closes. Without a logged-in
 * user, the login screen opens instead. A withdrawal first asks, in a single-choice dialog,
 * whether to withdraw to a bank card or to Alipay, and mwhich carries that choice from the
 * dialog's item listener to its confirm button.
 */
package com.telrazo.asking.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.telrazo.asking.R;
import com.telrazo.asking.model.MyPurseModel;
import com.telrazo.asking.model.ResponseModel;

import retrofit2.Call;
import retrofit2.Response;

public class MyPurseActivity extends BaseActivity {
    ImageView mIVBack;
    TextView mTVTitle;
    TextView mTVMoney;
    TextView mTVtx;
    TextView mTVcz;
    TextView mTVLic;
    TextView mTVMoneyDetail;
    /**
     * Index of the checked withdrawal target: 0 for the first item (bank card) and 1 for the
     * second (Alipay). It lives on the activity, so the dialog reopens with the last choice
     * already checked.
     */
    int mwhich = 0;
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mypurse);
        mIVBack = getViewById(R.id.back);
        mTVTitle = getViewById(R.id.title);
        mTVTitle.setText("我的钱包");
        mTVMoney = getViewById(R.id.pur_tv_money);
        mTVtx = getViewById(R.id.pur_tv_tx);
        mTVcz = getViewById(R.id.pur_tv_cz);
        mTVLic = getViewById(R.id.pur_tv_lic);
        mTVMoneyDetail = getViewById(R.id.pur_tv_moneydetail);
    }

    @Override
    protected void setListener() {
        mIVBack.setOnClickListener(this);
        mTVtx.setOnClickListener(this);
        mTVcz.setOnClickListener(this);
        mTVLic.setOnClickListener(this);
        mTVMoneyDetail.setOnClickListener(this);
    }

    /**
     * Left empty: the balance is loaded in onResume instead, which also covers the first display.
     */
    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (userModel != null) {
            mEngine.getMyPurse(userModel.getId()).enqueue(new retrofit2.Callback<ResponseModel<MyPurseModel>>() {
                @Override
                public void onResponse(Call<ResponseModel<MyPurseModel>> call, Response<ResponseModel<MyPurseModel>> response) {
                    ResponseModel<MyPurseModel> r = response.body();
                    // Status 200 shows the balance after a "￥" sign; for example, money 12.5 gives
                    // "￥12.5". Any other status shows the message and code and keeps the previous
                    // text.
                    if (r.getS_status() == 200) {
                        mTVMoney.setText("￥" + r.getResult().getMoney());
                    } else {
                        showToast(r.getMsg() + ", err code：" + r.getS_status());
                    }
                }

                @Override
                public void onFailure(Call<ResponseModel<MyPurseModel>> call, Throwable t) {

                    // Parse errors end without a message; other failures show the network-error
                    // toast.
                    if (!(t instanceof JsonSyntaxException)) {
                        showNetErrToast();
                    }
                }
            });
        } else {
            // The login screen opens on top of this one; when this screen resumes again, onResume
            // runs once more and retries the balance.
            startActivity(new Intent(mApp, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pur_tv_moneydetail:
                startActivity(new Intent(mApp, MoneyDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                break;
            case R.id.pur_tv_cz:
                startActivity(new Intent(mApp, DepositActivity2.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                break;
            case R.id.pur_tv_tx:

                final String[] inItems = new String[]{"银行卡", "支付宝"};
                new AlertDialog.Builder(this).setTitle("提现到")
                        .setSingleChoiceItems(inItems,mwhich,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mwhich = which;
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Any index other than 1 leads to bank card selection, so the
                                // default 0 means bank card. The Alipay branch opens
                                // TiXianActivity with flag 2, and the bank card branch opens
                                // SelBankActivity with type 1.
                                if(mwhich==1){//支付宝

                                    startActivity(new Intent(mApp, TiXianActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("flag",2));
                                }else{
                                    startActivity(new Intent(mApp, SelBankActivity.class).putExtra("type",1).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                                }
                                dialog.dismiss();

                            }
                        }).show();


                break;
            case R.id.pur_tv_lic:
                // Opens WebViewActivity with flag 2; RegisterActivity opens the same activity with
                // flag 1 for its terms link.
                startActivity(new Intent(mApp, WebViewActivity.class).putExtra("flag", 2).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                break;
            case R.id.back:
                finish();
                break;
        }
    }
}
