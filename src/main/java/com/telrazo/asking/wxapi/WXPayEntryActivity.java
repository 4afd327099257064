/*
 * Receives WeChat SDK callbacks through IWXAPI.handleIntent, both for the launching intent and for
 * later ones delivered to onNewIntent. Only pay responses are handled. A failed payment shows a
 * toast and closes the screen. A successful one asks the backend, through
 * mEngine.reqPayQueryForWX, about the order named in extData, and closes after that answer or
 * after a network failure.
 */
package com.telrazo.asking.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.telrazo.asking.activity.BaseActivity;
import com.telrazo.asking.model.ResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * WeChat hands the result of a payment started by the deposit screens to this activity. A paid
 * result asks the backend for the order carried back in extData, which credits the balance.
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void initView(Bundle savedInstanceState) {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Uses the api created in initView; handleIntent passes the intent's request or response
        // to onReq or onResp of this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest callback when the running activity
        // receives another one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return;
        }
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            showToast("支付失败");
            finish();
            return;
        }
        mEngine.reqPayQueryForWX(((PayResp) resp).extData, userModel.getId()).enqueue(new Callback<ResponseModel<String>>() {
            @Override
            public void onResponse(Call<ResponseModel<String>> call, Response<ResponseModel<String>> response) {
                // Only status 200 counts as credited. Any other status, like a network failure,
                // gets the delayed-credit message, because the payment itself already succeeded in
                // WeChat.
                if (response.body().getS_status() == 200) {
                    showToast("支付成功");
                } else {
                    showToast("实际到账可能会有延迟,请稍候在我的钱包查看");
                }
                finish();
            }

            @Override
            public void onFailure(Call<ResponseModel<String>> call, Throwable t) {
                showToast("实际到账可能会有延迟,请稍候在我的钱包查看");
                finish();
            }
        });
    }
}
