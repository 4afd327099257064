/*
 * A top-up screen: the user picks a payment channel and types a whole-number amount, deposit()
 * asks the backend for an order, and the order goes to the WeChat SDK through payWX or to Alipay's
 * PayTask through payZFB. Alipay runs on a worker thread and posts its result back to mHandler,
 * which asks the backend to confirm the trade. paytype carries the confirmed channel from the
 * chooser dialog to deposit, and api must be created in processLogic before payWX can send
 * anything. payYL and onActivityResult start the UnionPay plugin and show the outcome it returns.
 */
package com.telrazo.asking.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class DepositActivity2 extends BaseActivity {

    /**
     * Root container that takes focus from the amount field when the user taps outside it.
     */
    LinearLayout mll;
    ImageView mIVBack;
    TextView mTVTitle;
    TextView mTVPayType;
    /**
     * Amount field; its text is parsed as an int, so only whole units can be charged.
     */
    EditText mETMoney;
    TextView mTVDeposit;


    /**
     * Amount from the most recent deposit tap; onClick sets it to 0 before parsing.
     */
    int money = 0;
    /**
     * Confirmed channel index: 0 is WeChat and 1 is Alipay, matching the row order of the chooser
     * dialog, which opens with this row preselected.
     */
    int paytype = 0;
    /**
     * Row last tapped in the chooser; it reaches paytype only when the positive button is pressed.
     */
    int mwhich = 0;


    /**
     * The what code payZFB uses when it posts the Alipay result map to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {

                    // msg.obj is the Map returned by PayTask.payV2 in payZFB.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Only the status string "9000" takes the success branch; any other status
                    // shows the failure toast.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        String out_trade_no = "";
                        // The trade number sits inside the alipay_trade_app_pay_response object;
                        // if parsing throws, out_trade_no stays as initialised and the query below
                        // is still sent.
                        try {
                            JSONObject jsonObject = new JSONObject(resultInfo);
                            JSONObject jsonObject_out = jsonObject.getJSONObject("alipay_trade_app_pay_response");
                            out_trade_no = jsonObject_out.getString("out_trade_no");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only a 200 from the backend query shows success; a non-200 reply or a
                        // network failure both show the delayed-crediting message instead of a
                        // failure.
                        mEngine.reqPayQueryForZFB(userModel.getId(), out_trade_no).enqueue(new retrofit2.Callback<ResponseModel<String>>() {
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
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        showToast("支付失败");

                    }
                    break;
                }

                default:
                    break;
            }
        }
    };



    @Override
    protected void initView(Bundle savedInstanceState) {
        // The layout has to be set before any getViewById call can find its views.
        setContentView(R.layout.activity_deposit2);
        mll = getViewById(R.id.depo_ll);
        mIVBack = getViewById(R.id.back);
        mTVTitle = getViewById(R.id.title);
        mTVTitle.setText("充值");
        mTVPayType = getViewById(R.id.depo_tv_paytype);
        mETMoney = getViewById(R.id.depo_tv_other);
        mTVDeposit = getViewById(R.id.depo_tv_deposit);
    }

    @Override
    protected void setListener() {
        // Making the container focusable on touch lets it pull focus away from the EditText;
        // returning false leaves the event to the usual touch handling.
        mll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //获取获焦点
                mll.setFocusable(true);
                mll.setFocusableInTouchMode(true);
                //请求获得焦点
                mll.requestFocus();
                return false;
            }
        });

        mIVBack.setOnClickListener(this);

        mTVPayType.setOnClickListener(this);
        mTVDeposit.setOnClickListener(this);
    }

    private IWXAPI api;

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // payWX calls sendReq on this instance, so a WeChat payment needs processLogic to have run
        // first.
        api = WXAPIFactory.createWXAPI(mApp, "YOUR_WX_APP_ID");
    }

    @Override
    public void onClick(View v) {
        // Any click except on the amount field moves focus to the container, taking focus out of
        // the input.
        if (v.getId() != R.id.depo_tv_other) {
            mll.requestFocus();
        }

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.depo_tv_paytype:
                // Tapping a row only records mwhich; the label and paytype change only when the
                // positive button is pressed.
                new AlertDialog.Builder(this).setTitle("请选择支付方式").setSingleChoiceItems(new String[]{"微信", "支付宝"}, paytype, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mwhich = which;
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any index other than 1 is labelled as WeChat, matching deposit, which
                        // treats 0 as WeChat.
                        if (mwhich == 1) {
                            mTVPayType.setText("支付宝支付");
                        } else {
                            mTVPayType.setText("微信支付");
                        }
                        paytype = mwhich;
                        dialog.dismiss();
                    }
                }).show();
                break;

            //点击充值按钮
            case R.id.depo_tv_deposit:
                // The trimmed text goes through Integer.valueOf, so for example " 50 " becomes 50.
                String moneyStr = mETMoney.getText().toString().trim();
                // An emptied field keeps no amount from an earlier tap.
                money = 0;
                if (moneyStr != null && !moneyStr.equals("")) {
                    money = Integer.valueOf(moneyStr);
                }
                // Passes the confirmed paytype, not the dialog's pending row.
                deposit(paytype, money);
                break;
        }
    }

    /**
     * 点击 充值 后
     * @param paytype
     * @param money
     */
    private void deposit(int paytype, int money) {


        // Only an amount of exactly 0 stops here, which covers an empty field; any other parsed
        // value is sent as its decimal string.
        if (money == 0) {
            showToast("金额不能为少于1");
        } else {
            //微信支付
            if (paytype == 0) { //微信
                // The server builds the WeChat order from the device IP, user id and amount (50 is
                // sent as "50"); on status 200 its signed fields go to payWX.
                mEngine.reqPayForWX(Util.getIp(), userModel.getId(), String.valueOf(money)).enqueue(new Callback<ResponseModel<WXPayModel>>() {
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
            }
            //支付宝支付
            else if (paytype == 1) {
                // For Alipay the result is a single order string, which is passed unchanged to
                // PayTask in payZFB.
                mEngine.reqPayForZFB(userModel.getId(), String.valueOf(money)).enqueue(new Callback<ResponseModel<String>>() {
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
            }
        }
    }



    private void payWX(WXPayModel model) {
        // Each PayReq field is copied from the server's reply, except packageValue, which is a
        // fixed literal.
        PayReq req = new PayReq();
        req.appId = model.getAppid();
        req.partnerId = model.getPartnerid();
        req.prepayId = model.getPrepayid();
        req.nonceStr = model.getNoncestr();
        req.timeStamp = model.getTimestamp();
        req.packageValue = "Sign=WXPay";
        req.sign = model.getSign();
        // The order id travels in extData with the request.
        req.extData = model.getOrder_id();

        // Hands the request to WeChat; no result for it comes back to this class.
        api.sendReq(req);
    }

    private void payZFB(String orderInfo) {
        // payV2 blocks until Alipay returns, so it runs on a new thread and passes its result back
        // through mHandler instead of touching views.
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(DepositActivity2.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // sendMessage queues the result on the main thread, where handleMessage reads the
                // status and runs the trade query.
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private static final int PLUGIN_NOT_INSTALLED = -1;
    private static final int PLUGIN_NEED_UPGRADE = 2;

    /**
     * tn and serverMode go straight to UPPayAssistEx.startPay, and the return code is checked
     * against the two constants above.
     */
    private void payYL(String tn, String serverMode) {
        // ***************************************************
        // 步骤2：通过银联工具类启动支付插件
        // ***************************************************
        int ret = UPPayAssistEx.startPay(this, null, null, tn, serverMode);
        // 如果（ret==PLUGIN_NEED_UPGRADE）
        // 意味着手机没有安装银联支付控件或者现有的支付控件需要升级，开发者需要弹出提示框询问用户下载安装或者更新银联支付控件；
        if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
            // The negative button, labelled as the confirm action, starts the plugin install; the
            // positive button, labelled as cancel, only closes the dialog.
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UPPayAssistEx.installUPPayPlugin(DepositActivity2.this);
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

    /**
     * A null Intent returns without any dialog; otherwise pay_result picks the text, and the
     * result dialog opens even when none of the three values matches.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*************************************************
         * 步骤3：处理银联手机支付控件返回的支付结果
         * ************************************************/
        if (data == null) {
            return;
        }
        String msg = "";
        /**
         ***** 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消 */
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
            // 对结果数据验签
            if (data.hasExtra("result_data")) {
                String result = data.getExtras().getString("result_data");
                try {
                    JSONObject resultJson = new JSONObject(result);
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");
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

    private boolean verify(String msg, String sign64, String mode) {
        // 此处的verify，商户需送去商户后台做验签
        return true;
    }
}
