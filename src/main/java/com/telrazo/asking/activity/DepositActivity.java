/*
 * Lets the user pick a recharge amount, either one of four fixed values or a typed one, and one of
 * three payment channels, then starts the payment. Clicks go through onClick into selMoney and
 * selPayType, which keep the highlighted view and the chosen values in fields. deposit then asks
 * the server through mEngine for an order and hands its result to the matching SDK call. The
 * Alipay result comes back on a worker thread and is posted to mHandler on the main thread, which
 * confirms it with the server. The UnionPay result arrives through onActivityResult, while the
 * WeChat request is only sent from here.
 */
package com.telrazo.asking.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.telrazo.asking.R;
import com.telrazo.asking.model.ResponseModel;
import com.telrazo.asking.model.WXPayModel;
import com.telrazo.asking.pay.PayResult;
import com.telrazo.asking.utils.Util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DepositActivity extends BaseActivity {

    /**
     * Value of Message.what that payZFB's worker thread sets and that mHandler switches on.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Compared with the return value of UPPayAssistEx.startPay in payYL, together with
     * PLUGIN_NEED_UPGRADE, to decide whether to offer the plugin install dialog.
     */
    private static final int PLUGIN_NOT_INSTALLED = -1;
    private static final int PLUGIN_NEED_UPGRADE = 2;

    /**
     * Created in processLogic and used by payWX, so payWX only works once processLogic has run.
     */
    private IWXAPI api;

    LinearLayout mll;
    ImageView mIVBack;
    TextView mTVMoney1;
    TextView mTVMoney2;
    TextView mTVMoney3;
    TextView mTVMoney4;
    EditText mTVMoney5;
    ImageView mIVWX;
    ImageView mIVZFB;
    ImageView mIVYL;
    TextView mTVDeposit;

    /**
     * Which view is highlighted: 0 to 3 are the fixed amounts, 4 is the custom field, and -1 means
     * none. unSelMoney and unSelPayType ignore -1 because no case matches it.
     */
    int moneyIndex = -1;
    int paytypeIndex = -1;

    /**
     * The values deposit reads. money is in whole units and 0 means no usable amount; paytype is 1
     * to 3 for WeChat, Alipay and UnionPay, and 0 means none chosen.
     */
    int money;
    int paytype;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_deposit);

        mll = getViewById(R.id.depo_ll);
        mIVBack = getViewById(R.id.back);
        mTVMoney1 = getViewById(R.id.depo_tv_5);
        mTVMoney2 = getViewById(R.id.depo_tv_10);
        mTVMoney3 = getViewById(R.id.depo_tv_100);
        mTVMoney4 = getViewById(R.id.depo_tv_500);
        mTVMoney5 = getViewById(R.id.depo_tv_other);
        mIVWX = getViewById(R.id.depo_iv_wx);
        mIVZFB = getViewById(R.id.depo_iv_zfb);
        mIVYL = getViewById(R.id.depo_iv_yl);
        mTVDeposit = getViewById(R.id.depo_tv_deposit);
    }

    @Override
    protected void setListener() {
        // Touching the background makes the layout focusable and takes focus from the custom
        // amount field, which runs its focus-loss branch and turns the typed number into money.
        mll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mll.setFocusable(true);
                mll.setFocusableInTouchMode(true);
                mll.requestFocus();
                // Returning false leaves the touch unconsumed, so normal touch handling continues.
                return false;
            }
        });
        mIVBack.setOnClickListener(this);
        mTVMoney1.setOnClickListener(this);
        mTVMoney2.setOnClickListener(this);
        mTVMoney3.setOnClickListener(this);
        mTVMoney4.setOnClickListener(this);
        mTVMoney5.setOnClickListener(this);
        mIVWX.setOnClickListener(this);
        mIVZFB.setOnClickListener(this);
        mIVYL.setOnClickListener(this);
        mTVDeposit.setOnClickListener(this);

        // The custom field switches between an editable bare number while focused and a formatted
        // display string when unfocused. The two length filters are sized to match these two
        // forms.
        mTVMoney5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mTVMoney5.setHint("");
                    // Limits typing to 6 digits. selMoney(4) then sets money to 0 until focus is
                    // lost, so deposit refuses while the field is still being edited.
                    mTVMoney5.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                    selMoney(4);
                    String moneyStr = mTVMoney5.getText().toString();
                    if (moneyStr != null && !moneyStr.equals("")) {
                        // Removes the formatting added on focus loss. For "零钱 x 50    =    50.00",
                        // the start is indexOf("x") + 2, which is the first digit, and the end is
                        // where "    =" begins, so the result is "50".
                        mTVMoney5.setText(moneyStr.substring(moneyStr.indexOf("x") + 2, moneyStr.indexOf("    =")));
                    }
                } else {
                    mTVMoney5.setHint("其他金额");
                    // 29 fits the longest formatted string. With 6 digits the prefix takes 5
                    // characters, the number 6, the separator 9, the number again 6 and ".00" 3,
                    // giving 29.
                    mTVMoney5.setFilters(new InputFilter[]{new InputFilter.LengthFilter(29)});
                    String moneyStr = mTVMoney5.getText().toString();
                    if (moneyStr != null && !moneyStr.equals("")) {
                        // This is the only place a custom amount reaches money, so the field must
                        // lose focus before deposit runs.
                        money = Integer.valueOf(moneyStr);
                        moneyStr = "零钱 x " + moneyStr + "    =    " + moneyStr + ".00";
                        mTVMoney5.setText(moneyStr);
                    }
                }
            }
        });
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        api = WXAPIFactory.createWXAPI(mApp, "YOUR_WX_APP_ID");

        // The icons are drawn 40dp square. The 60dp left padding is paired with a -60dp drawable
        // padding, which pulls the text back by the same distance it was pushed in.
        int wh = Util.dip2px(mApp, 40f);
        int padding = Util.dip2px(mApp, 60f);

        Drawable leftDrawable1 = getResources().getDrawable(R.mipmap.depo_coin1);
        leftDrawable1.setBounds(0, 0, wh, wh);
        mTVMoney1.setCompoundDrawables(leftDrawable1, null, null, null);
        mTVMoney1.setCompoundDrawablePadding(-padding);
        mTVMoney1.setPadding(padding, 10, 0, 10);

        Drawable leftDrawable2 = getResources().getDrawable(R.mipmap.depo_coin2);
        leftDrawable2.setBounds(0, 0, wh, wh);
        mTVMoney2.setCompoundDrawables(leftDrawable2, null, null, null);
        mTVMoney2.setCompoundDrawablePadding(-padding);
        mTVMoney2.setPadding(padding, 10, 0, 10);

        Drawable leftDrawable3 = getResources().getDrawable(R.mipmap.depo_coin3);
        leftDrawable3.setBounds(0, 0, wh, wh);
        mTVMoney3.setCompoundDrawables(leftDrawable3, null, null, null);
        mTVMoney3.setCompoundDrawablePadding(-padding);
        mTVMoney3.setPadding(padding, 10, 0, 10);

        Drawable leftDrawable4 = getResources().getDrawable(R.mipmap.depo_coin4);
        leftDrawable4.setBounds(0, 0, wh, wh);
        mTVMoney4.setCompoundDrawables(leftDrawable4, null, null, null);
        mTVMoney4.setCompoundDrawablePadding(-padding);
        mTVMoney4.setPadding(padding, 10, 0, 10);

        Drawable leftDrawable5 = getResources().getDrawable(R.mipmap.depo_coin5);
        leftDrawable5.setBounds(0, 0, wh, wh);
        mTVMoney5.setCompoundDrawables(leftDrawable5, null, null, null);
        mTVMoney5.setCompoundDrawablePadding(-padding);
        mTVMoney5.setPadding(padding, 10, 0, 10);
    }

    @Override
    public void onClick(View v) {
        // Every click except one on the custom field first moves focus to the layout. This lets
        // the custom field commit its amount before the switch below reads money, for example on
        // the deposit button, provided the layout accepts focus.
        if (v.getId() != R.id.depo_tv_other) {
            mll.requestFocus();
        }
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.depo_tv_5:
                selMoney(0);
                break;
            case R.id.depo_tv_10:
                selMoney(1);
                break;
            case R.id.depo_tv_100:
                selMoney(2);
                break;
            case R.id.depo_tv_500:
                selMoney(3);
                break;
            case R.id.depo_iv_wx:
                selPayType(0);
                break;
            case R.id.depo_iv_zfb:
                selPayType(1);
                break;
            case R.id.depo_iv_yl:
                selPayType(2);
                break;
            case R.id.depo_tv_deposit:
                // Passes the field values, so a custom amount counts only if the focus change
                // above has already parsed it.
                deposit(paytype, money);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null Intent, for example when nothing is returned, shows no dialog at all.
        if (data == null) {
            return;
        }
        String msg = "";
        // The UnionPay plugin reports "success", "fail" or "cancel" under pay_result. Any other
        // value leaves msg empty, and the dialog still appears.
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
            if (data.hasExtra("result_data")) {
                String result = data.getExtras().getString("result_data");
                try {
                    JSONObject resultJson = new JSONObject(result);
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");
                    // On success, result_data holds JSON with sign and data fields. If it cannot
                    // be parsed, the exception is swallowed and the success message is still
                    // shown.
                    verify(dataOrg, sign, "01");
                } catch (JSONException e) {

                }
            }
            msg = "支付成功！";
        } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("支付结果通知");
        builder.setMessage(msg);
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map returned by PayTask.payV2 in payZFB.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        String out_trade_no = "";
                        try {
                            // The order number is nested under alipay_trade_app_pay_response in
                            // the result JSON. If parsing fails, the query below is sent with an
                            // empty string.
                            out_trade_no = new JSONObject(resultInfo).getJSONObject("alipay_trade_app_pay_response").getString("out_trade_no");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A local success is confirmed with the server. Any status other than 200,
                        // or a network failure, only warns that the credit may arrive late instead
                        // of reporting failure.
                        mEngine.reqPayQueryForZFB(userModel.getId(), out_trade_no)
                                .enqueue(new retrofit2.Callback<ResponseModel<String>>() {
                                    @Override
                                    public void onResponse(Call<ResponseModel<String>> call, Response<ResponseModel<String>> response) {
                                        ResponseModel<String> r = response.body();
                                        if (r.getS_status() == 200) {
                                            showToast("支付成功");
                                        } else {
                                            showToast("实际到账可能会有延迟,请稍候在我的钱包查看");
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseModel<String>> call, Throwable t) {
                                        showToast("实际到账可能会有延迟,请稍候在我的钱包查看");
                                    }
                                });
                    } else {
                        showToast("支付失败");
                    }
                    break;
                }
            }
        }
    };

    private void deposit(int paytype, int money) {
        // A zero amount covers two cases: nothing selected, and the custom field selected but not
        // yet committed by losing focus.
        if (money == 0) {
            showToast("请选择充值金额");
            return;
        }
        if (paytype == 0) {
            showToast("请选择充值方式");
            return;
        }

        // Each channel requests its own order from the server. The WeChat request also sends the
        // device IP. Only status 200 moves on to the SDK; otherwise the status and message are
        // shown.
        if (paytype == 1) {
            mEngine.reqPayForWX(Util.getIp(), userModel.getId(), String.valueOf(money))
                    .enqueue(new Callback<ResponseModel<WXPayModel>>() {
                        @Override
                        public void onResponse(Call<ResponseModel<WXPayModel>> call, Response<ResponseModel<WXPayModel>> response) {
                            ResponseModel<WXPayModel> r = response.body();
                            if (r.getS_status() == 200) {
                                payWX(r.getResult());
                            } else {
                                showToast(r.getS_status() + ", errcode: " + r.getMsg());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseModel<WXPayModel>> call, Throwable t) {
                            showNetErrToast();
                        }
                    });
        } else if (paytype == 2) {
            mEngine.reqPayForZFB(userModel.getId(), String.valueOf(money))
                    .enqueue(new Callback<ResponseModel<String>>() {
                        @Override
                        public void onResponse(Call<ResponseModel<String>> call, Response<ResponseModel<String>> response) {
                            ResponseModel<String> r = response.body();
                            if (r.getS_status() == 200) {
                                payZFB(r.getResult());
                            } else {
                                showToast(r.getS_status() + ", errcode: " + r.getMsg());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseModel<String>> call, Throwable t) {
                            showNetErrToast();
                        }
                    });
        } else if (paytype == 3) {
            mEngine.reqPayForYL(userModel.getId(), String.valueOf(money))
                    .enqueue(new Callback<ResponseModel<String>>() {
                        @Override
                        public void onResponse(Call<ResponseModel<String>> call, Response<ResponseModel<String>> response) {
                            ResponseModel<String> r = response.body();
                            if (r.getS_status() == 200) {
                                // "01" is passed as the mode to UPPayAssistEx.startPay, and
                                // onActivityResult passes the same value to verify.
                                payYL(r.getResult(), "01");
                            } else {
                                showToast(r.getS_status() + ", errcode: " + r.getMsg());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseModel<String>> call, Throwable t) {
                            showNetErrToast();
                        }
                    });
        }
    }

    private void payWX(WXPayModel model) {
        PayReq req = new PayReq();
        req.appId = model.getAppid();
        req.partnerId = model.getPartnerid();
        req.prepayId = model.getPrepayid();
        req.nonceStr = model.getNoncestr();
        req.timeStamp = model.getTimestamp();
        // The package value is a fixed string. All other fields, including the signature, come
        // unchanged from the server's WXPayModel.
        req.packageValue = "Sign=WXPay";
        req.sign = model.getSign();
        // extData carries the server's order id inside the request. This class receives no reply
        // from sendReq.
        req.extData = model.getOrder_id();
        api.sendReq(req);
    }

    private void payZFB(final String orderInfo) {

        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result
        // goes back through mHandler instead of touching views from this thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(DepositActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void payYL(final String tn, final String mode) {
        // The two nulls are passed for startPay's second and third parameters. Only the upgrade
        // and not-installed return codes get a reaction here; any other code is ignored.
        int ret = UPPayAssistEx.startPay(DepositActivity.this, null, null, tn, mode);
        if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

            // The negative button, labelled "确定", starts the plugin install. The positive button,
            // labelled "取消", only closes the dialog.
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UPPayAssistEx.installUPPayPlugin(DepositActivity.this);
                    dialog.dismiss();
                }
            });

            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            builder.create().show();
        }
    }

    // No signature check is done here; every result is accepted.
    private boolean verify(String msg, String sign64, String mode) {
        return true;
    }

    private void selMoney(int index) {
        // Clears the previous highlight before the index changes. Selecting the same item twice
        // clears it and sets it again.
        unSelMoney(moneyIndex);
        moneyIndex = index;
        switch (index) {
            case 0:
                money = 5;
                mTVMoney1.setBackgroundResource(R.drawable.depo_tv_money_sel);
                break;
            case 1:
                money = 10;
                mTVMoney2.setBackgroundResource(R.drawable.depo_tv_money_sel);
                break;
            case 2:
                money = 100;
                mTVMoney3.setBackgroundResource(R.drawable.depo_tv_money_sel);
                break;
            case 3:
                money = 500;
                mTVMoney4.setBackgroundResource(R.drawable.depo_tv_money_sel);
                break;
            case 4:
                // The custom field resets money to 0. A real value comes only from that field's
                // focus-loss handler, which parses the typed text.
                money = 0;
                mTVMoney5.setBackgroundResource(R.drawable.depo_tv_money_sel);
                break;
        }
    }

    /**
     * Removing the background with resource id 0 is the reverse of selMoney's highlight.
     */
    private void unSelMoney(int index) {
        switch (index) {
            case 0:
                mTVMoney1.setBackgroundResource(0);
                break;
            case 1:
                mTVMoney2.setBackgroundResource(0);
                break;
            case 2:
                mTVMoney3.setBackgroundResource(0);
                break;
            case 3:
                mTVMoney4.setBackgroundResource(0);
                break;
            case 4:
                mTVMoney5.setBackgroundResource(0);
                break;
        }
    }

    /**
     * The view index 0 to 2 is separate from the stored paytype 1 to 3, so that paytype 0 can
     * stand for "not chosen" in deposit.
     */
    private void selPayType(int index) {
        unSelPayType(paytypeIndex);
        paytypeIndex = index;
        switch (index) {
            case 0:
                paytype = 1;
                mIVWX.setBackgroundResource(R.drawable.depo_iv_paytype_sel);
                break;
            case 1:
                paytype = 2;
                mIVZFB.setBackgroundResource(R.drawable.depo_iv_paytype_sel);
                break;
            case 2:
                paytype = 3;
                mIVYL.setBackgroundResource(R.drawable.depo_iv_paytype_sel);
                break;
        }
    }

    private void unSelPayType(int index) {
        switch (index) {
            case 0:
                mIVWX.setBackgroundResource(0);
                break;
            case 1:
                mIVZFB.setBackgroundResource(0);
                break;
            case 2:
                mIVYL.setBackgroundResource(0);
                break;
        }
    }
}
