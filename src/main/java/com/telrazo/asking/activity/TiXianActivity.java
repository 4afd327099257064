/*
 * Collects a withdrawal amount, checks it, asks for the login password in a dialog and sends the
 * cash-out request. flag and bnkid from the starting intent choose the mode: flag 1 hides the
 * account fields and flag 2 requires them. A text watcher keeps the fee line in step with the
 * amount. The submit button runs the checks, then the dialog, then takeCash, and closes the screen
 * when the server answers 200.
 */
package com.telrazo.asking.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrazo.asking.R;
import com.telrazo.asking.model.ResponseModel;

import java.math.BigDecimal;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TiXianActivity extends BaseActivity{

    ImageView mIVBack;
    TextView mTVTitle,mTVRate,mTVSub;
    LinearLayout mLLAccount,mLLAccountName;
    EditText mETAccount,mETAccountName,mETMoney;
    String bnkId;
    int flag;
    /**
     * Fee rate of 0.6%, the same percentage the fee label shows.
     */
    double rate=0.006;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tixian);
        mIVBack=getViewById(R.id.back);
        mTVTitle=getViewById(R.id.title);
        mTVTitle.setText("提现");
        mLLAccount=getViewById(R.id.tixian_ll_account);
        mETAccount=getViewById(R.id.tixian_et_account);
        mLLAccountName=getViewById(R.id.tixian_ll_accountname);
        mETAccountName=getViewById(R.id.tixian_et_accountname);
        mETMoney=getViewById(R.id.tixian_et_money);
        mTVRate=getViewById(R.id.tixian_tv_rate);
        mTVSub=getViewById(R.id.tixian_tv_sub);
    }

    @Override
    protected void setListener() {
        mIVBack.setOnClickListener(this);
        mTVSub.setOnClickListener(this);
        mETMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The fee is the amount times the rate, raised to at least 0.1 and cut, not
                // rounded, to two decimals. Example: 100 gives 0.6; 10 gives 0.06, which is raised
                // to 0.1; 1234 gives 7.404, which is shown as 7.4.
                String money=s.toString().trim();
                if(money!=null&&!money.equals("")){
                    double rates=Double.valueOf(money)*rate;
                    if(rates<0.1){
                        rates=0.1;
                    }
                    BigDecimal bg=BigDecimal.valueOf(rates);
                    mTVRate.setText("扣除0.6%手续费"+bg.setScale(2,BigDecimal.ROUND_DOWN).doubleValue()+"元");
                }else{
                    // An empty amount shows the label with no figure.
                    mTVRate.setText("扣除0.6%手续费  元");
                }
            }
        });
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // flag defaults to 0 when the extra is absent, which takes the else branch and shows the
        // account fields; bnkId is null when no bnkid extra was passed.
        flag=getIntent().getIntExtra("flag",0);
        bnkId=getIntent().getStringExtra("bnkid");
        // SelBankActivity sends flag 1 after a card has been picked, so no account entry is
        // needed.
        if(flag==1){
            mLLAccount.setVisibility(View.GONE);
            mLLAccountName.setVisibility(View.GONE);
        }else{
            mLLAccount.setVisibility(View.VISIBLE);
            mLLAccountName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Key listener for the password box. It accepts only the characters in the lettersnum_input
     * string resource and reports a password input type.
     */
    private DigitsKeyListener mDigKeyListener = new DigitsKeyListener() {
        @Override
        public int getInputType() {
            return InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        @Override
        protected char[] getAcceptedChars() {
            char[] data = getResources().getString(R.string.lettersnum_input).toCharArray();
            return data;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.tixian_tv_sub:
                final String account=mETAccount.getText().toString().trim();
                final String accountName=mETAccountName.getText().toString().trim();
                final String money=mETMoney.getText().toString().trim();
                // The checks run in order and stop at the first failure: account and name only
                // when flag is 2, then a non-empty amount, then a whole-number minimum. Example:
                // 17 shows the minimum toast, while 18 passes.
                if(flag==2&&account.equals("")){
                    showToast("请填写支付宝账户");
                }else if(flag==2&&accountName.equals("")){
                    showToast("请填写支付宝账户对应姓名");
                }else if(money.equals("")){
                    showToast("请填写金额");
                }else if(Integer.valueOf(money)<18){
                    showToast("金额不能少于18");
                }else{
                    final EditText mETPwd=new EditText(mApp);
                    // Masks the password; the key listener comes after it, as setInputType would
                    // replace it.
                    mETPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mETPwd.setKeyListener(mDigKeyListener);
                    // Input is capped at 12 characters; together with the minimum of 5 checked
                    // below, an accepted password has 5 to 12 characters.
                    mETPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                    mETPwd.setMaxLines(1);
                    mETPwd.setTextColor(getResources().getColor(R.color.black));
                    new AlertDialog.Builder(this)
                            .setTitle("请输入登录密码")
                            .setView(mETPwd)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog is dismissed first, so a failed check shows its
                                    // toast with the dialog already gone, and the user must press
                                    // submit again.
                                    dialog.dismiss();
                                    String pwd=mETPwd.getText().toString().trim();
                                    if(pwd.equals("")){
                                        showToast("密码不能为空");
                                    }else if(pwd.length()<5) {
                                        showToast("密码不能低于5位");
                                    }else{
                                        // money is sent as the trimmed text. The account fields
                                        // are sent even when flag 1 left them hidden and empty.
                                        mEngine.takeCash(userModel.getId(),pwd,money,bnkId,account,accountName)
                                                .enqueue(new Callback<ResponseModel<String>>() {
                                                    @Override
                                                    public void onResponse(Call<ResponseModel<String>> call, Response<ResponseModel<String>> response) {
                                                        ResponseModel<String>r=response.body();
                                                        // 200 closes the screen. 346 and 349 get their own
                                                        // messages, for low balance and for a wrong
                                                        // password. Other codes show the server message with
                                                        // the code.
                                                        if(r.getS_status()==200){
                                                            showToast("提交成功");
                                                            finish();
                                                        }else if(r.getS_status()==346){
                                                            showToast("零钱不足");
                                                        }else if(r.getS_status()==349){
                                                            showToast("密码不正确");
                                                        }else{
                                                            showToast(r.getMsg()+", errcode: "+r.getS_status());
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Call<ResponseModel<String>> call, Throwable t) {
                                                        // Every failure here shows the network error toast,
                                                        // parse errors included.
                                                        showNetErrToast();
                                                    }
                                                });
                                    }
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                break;
        }
    }
}
