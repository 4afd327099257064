/*
 * Lets a logged-in user change the account phone number by giving the old number, the password,
 * the new number and an SMS code. The send button checks the new number, starts a 60 s countdown
 * that keeps the button disabled, and requests a code for that number. Submit checks every field
 * in order, stops at the first failure with a toast and focus on that field, and then calls
 * modifyPhone, finishing the screen on success. mTelString links the two steps, so a code can only
 * be used with the number it was requested for.
 */
package com.telrazo.asking.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrazo.asking.R;
import com.telrazo.asking.model.IdenCodeModel;
import com.telrazo.asking.model.ResponseModel;
import com.telrazo.asking.utils.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModifyPhoneActivity extends BaseActivity {

    private ImageView mIVBack;
    TextView mTVTitle;

    private EditText mPreTelEditText;
    private EditText mPwdEditText;
    private EditText mTelEditText;
    private EditText mIdenCodeEditText;

    private ImageView mIVShowPwd;

    private Button mSendMsgButton;
    private TextView mTVSub;

    private String mTelString;
    private String mIdenCodeString;


    /**
     * Created in processLogic and cancelled in onDestroy.
     */
    private TimeCount time;     //计数器

    /**
     * Restricts password input to the characters of the lettersnum_input string resource.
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
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modifyphone);

        mIVBack = getViewById(R.id.back);
        mTVTitle = getViewById(R.id.title);
        mTVTitle.setText("修改手机号");

        mPreTelEditText = getViewById(R.id.modifyphone_edt_pretel);
        mPwdEditText = getViewById(R.id.modifyphone_edt_pwd);
        mIVShowPwd = getViewById(R.id.modifyphone_iv_showpwd);
        mTelEditText = getViewById(R.id.modifyphone_edt_tel);
        mIdenCodeEditText = getViewById(R.id.modifyphone_edt_idencode);

        mSendMsgButton = getViewById(R.id.modifyphone_btn_sendmsg);
        mTVSub = getViewById(R.id.modifyphone_tv_sub);

        // The tag holds whether the password is shown; false means hidden, and it is flipped by
        // the eye icon.
        mPwdEditText.setTag(false);
    }

    @Override
    protected void setListener() {
        mIVBack.setOnClickListener(this);
        mSendMsgButton.setOnClickListener(this);
        mTVSub.setOnClickListener(this);
        mIVShowPwd.setOnClickListener(this);

        mPwdEditText.setKeyListener(mDigKeyListener);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        //设置倒计时的总时间为60s，间隔为1s
        time = new TimeCount(60000, 1000);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modifyphone_iv_showpwd:
                // Nothing toggles while the password field is empty.
                if (!mPwdEditText.getText().toString().trim().equals("")) {
                    boolean flag = Boolean.valueOf(mPwdEditText.getTag().toString());
                    if (!flag) {
                        mPwdEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
                        // Changing the input type moves the cursor, so it is put back at the end
                        // of the text.
                        mPwdEditText.setSelection(mPwdEditText.getText().toString().length());
                        mPwdEditText.setTag(true);
                    } else {

                        mPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        mPwdEditText.setSelection(mPwdEditText.getText().toString().length());
                        mPwdEditText.setTag(false);
                    }
                    // setInputType replaced the key listener, so the character filter is set again.
                    mPwdEditText.setKeyListener(mDigKeyListener);
                }
                break;
            case R.id.modifyphone_btn_sendmsg:
                String tel = mTelEditText.getText().toString().trim();
                if (tel == null || tel.equals("")) {
                    showToast("手机号码不能为空");
                    mTelEditText.requestFocus();
                    return;
                }else if (!Util.isMobileNO(tel)) {
                    showToast("手机号码格式不正确");
                    mTelEditText.requestFocus();
                    return;
                }
                // The countdown starts before the request is sent, so the button stays disabled
                // for 60 s even if the request fails.
                time.start();
                // Remembered so that submit can reject a new number different from the one the
                // code was sent to.
                mTelString = tel;

                //加载短信验证码
                mEngine.getTelIdenCode(tel,"1").enqueue(new Callback<ResponseModel<IdenCodeModel>>() {

                    @Override
                    public void onResponse(Call<ResponseModel<IdenCodeModel>> call, Response<ResponseModel<IdenCodeModel>> response) {

                        final ResponseModel result = response.body();

                        // 200 shows nothing, 302, 303 and 304 have their own messages, and any
                        // other status shows the server message with its code.
                        if (result.getS_status() == 200) {
                            // 发送成功，无需提示
                        } else if (result.getS_status() == 302) {
                            showToast("该手机号已被注册");
                        } else if (result.getS_status() == 303) {
                            showToast("手机验证频繁,请稍候再试");
                        } else if (result.getS_status() == 304) {
                            showToast("短信发送失败,请稍候再试");
                        } else {
                            showToast(result.getMsg() + ",错误代码：" + result.getS_status());
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseModel<IdenCodeModel>> call, Throwable t) {
                        showNetErrToast();
                    }
                });


                break;
            case R.id.modifyphone_tv_sub:
                //从界面获取修改手机号需要用到的数据
                String pretel = mPreTelEditText.getText().toString().trim();
                String password = mPwdEditText.getText().toString().trim();
                tel = mTelEditText.getText().toString().trim();
                String idenCode = mIdenCodeEditText.getText().toString().trim();

                if(pretel == null || pretel.equals("")){
                    showToast("原手机号码不能为空");
                    mPreTelEditText.requestFocus();
                    return;
                }else if (!Util.isMobileNO(pretel)) {
                    showToast("原手机号码格式不正确");
                    mPreTelEditText.requestFocus();
                    return;
                }


                if (password == null || password.equals("")) {
                    showToast("密码不能为空");
                    mPwdEditText.requestFocus();
                    return;
                } else if (password.length() < 5) {
                    showToast("密码长度必须是5-12位");
                    mPwdEditText.requestFocus();
                    return;
                }


                if (tel == null || tel.equals("")) {
                    showToast("手机号码不能为空");
                    mTelEditText.requestFocus();
                    return;
                }else if (!Util.isMobileNO(tel)) {
                    showToast("手机号码格式不正确");
                    mTelEditText.requestFocus();
                    return;
                }


                if (idenCode.equals("")) {
                    showToast("请输入验证码");
                    return;
                }
                // Once a code was requested, the new number must be the one it went to (mTelString).
                if(mTelString != null && !mTelString.equals(tel)){
                    showToast("手机号码不正确");
                    mTelEditText.requestFocus();
                    return;
                }


                // Arguments go in the order user id, new number, password, old number, code.
                mEngine.modifyPhone(userModel.getId(),tel,password,pretel,idenCode).enqueue(new Callback<ResponseModel<String>>() {

                    @Override
                    public void onResponse(Call<ResponseModel<String>> call, Response<ResponseModel<String>> response) {

                        final ResponseModel<String> result = response.body();

                        // Status 413 means the code was rejected; any other non-200 status shows
                        // the server message and keeps the screen open.
                        if (result.getS_status() == 200) {
                            showToast("修改成功");
                            finish();
                        } else if(result.getS_status() == 413){
                            showToast("验证码不正确");
                        }else {
                            showToast(result.getMsg());
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseModel<String>> call, Throwable t) {
                        showNetErrToast();
                    }
                });


                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // A running countdown would keep this screen and go on updating its button.
        time.cancel();
        super.onDestroy();
    }

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            //millisInFuture总计时长,countDownInterval时间间隔(一般为1000ms)
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Runs on each 1 s tick and keeps the button unclickable for the whole countdown.
            mSendMsgButton.setClickable(false);
            // Integer division drops the fraction, so 59500 ms left shows "59s".
            mSendMsgButton.setText(millisUntilFinished / 1000 +"s");
        }

        @Override
        public void onFinish() {
            // Restores the label and makes the button clickable so a new code can be requested.
            mSendMsgButton.setText("发送");
            mSendMsgButton.setClickable(true);
        }
    }
}
