/*
 * Registers a new account from a username, password, phone number, SMS code and optional invite
 * code. The send button checks the phone number, starts a 60-second TimeCount that disables the
 * button and shows the seconds left, records the number in mTelString and asks mEngine for a code.
 * The submit view checks every field, compares the typed number with mTelString and then calls
 * mEngine.register. The username, password and invite code fields share one DigitsKeyListener that
 * filters typed characters, and the password field's tag holds whether the password is currently
 * shown. time is created in processLogic and cancelled in onDestroy.
 */
package com.telrazo.asking.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

public class RegisterActivity extends BaseActivity {
    private ImageView mIVBack;
    TextView mTVTitle;
    private EditText mUnameEditText;
    private EditText mPwdEditText;
    private ImageView mIVShowPwd;
    private EditText mTelEditText;
    private EditText mIdenCodeEditText;
    private EditText mInviteCodeEditText;
    private Button mSendMsgButton;
    private TextView mTVRegSub;
    private CheckBox mLicCheckBox;
    private TextView mLicTV;
    /**
     * Number that the last code request was sent for; it stays null until the send button passes
     * validation, and it is compared with the typed number at submit.
     */
    private String mTelString;
    private String mIdenCodeString;
    /**
     * 只允许输入 lettersnum_input 中列出的字符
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
        setContentView(R.layout.activity_register);
        mIVBack = getViewById(R.id.back);
        mTVTitle = getViewById(R.id.title);
        mTVTitle.setText("注册");
        mUnameEditText = getViewById(R.id.reg_edtUname);
        mPwdEditText = getViewById(R.id.reg_edtPwd);
        mIVShowPwd = getViewById(R.id.reg_iv_showpwd);
        mTelEditText = getViewById(R.id.reg_edtTel);
        mIdenCodeEditText = getViewById(R.id.reg_edtIdencode);
        mInviteCodeEditText = getViewById(R.id.reg_edtInviteCode);
        mSendMsgButton = getViewById(R.id.reg_btnSendmsg);
        mTVRegSub = getViewById(R.id.reg_tv_reg_sub);
        mLicCheckBox = getViewById(R.id.reg_cbLic);
        mLicTV = getViewById(R.id.reg_txtlic);
        /**
         * 设置默认密码不可见，点击后再可见
         */
        mPwdEditText.setTag(false);
        // The tag starts as false to match this masked input type; the show-password toggle reads
        // and flips it.
        mPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Password input types switch the field to a monospace typeface, so the default typeface
        // is set back here and again each time the field is masked.
        mPwdEditText.setTypeface(Typeface.DEFAULT);

    }

    @Override
    protected void setListener() {
        mIVBack.setOnClickListener(this);
        mSendMsgButton.setOnClickListener(this);
        mTVRegSub.setOnClickListener(this);
        mLicTV.setOnClickListener(this);
        mIVShowPwd.setOnClickListener(this);
        mUnameEditText.setKeyListener(mDigKeyListener);
        mPwdEditText.setKeyListener(mDigKeyListener);
        // The invite code gets the same character filter; the phone and code fields keep their own
        // input handling.
        mInviteCodeEditText.setKeyListener(mDigKeyListener);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // 60000 ms in total with a tick every 1000 ms gives the 60-second wait before another code
        // can be requested; it is created here so that the send button and onDestroy can use it.
        time = new TimeCount(60000, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_iv_showpwd:
                // The toggle acts only when the field holds text after trimming; with an empty
                // field, a tap does nothing.
                if (!(mPwdEditText.getText().toString().trim().equals(""))) {

                    // The tag holds the current visibility as a Boolean, read back through its
                    // string form: false switches to a visible password and true masks it again.
                    if (!Boolean.valueOf(mPwdEditText.getTag().toString())) {
                        mPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        mPwdEditText.setSelection(mPwdEditText.getText().toString().length());//设置光标在文本框后面
                        mPwdEditText.setTag(true);
                    } else {
                        mPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        mPwdEditText.setTypeface(Typeface.DEFAULT);
                        mPwdEditText.setSelection(mPwdEditText.getText().toString().length());
                        mPwdEditText.setTag(false);
                    }
                    // setInputType replaced the key listener, so the character filter is set again.
                    mPwdEditText.setKeyListener(mDigKeyListener);
                }
                break;
            case R.id.reg_btnSendmsg:
                final String tel2 = mTelEditText.getText().toString().trim();

                if (tel2 == null || tel2.equals("")) {
                    showToast("手机号码不能为空");
                    mTelEditText.requestFocus();
                    break;
                }
                if (!Util.isMobileNO(tel2)) {
                    showToast("手机号码格式不正确");
                    mTelEditText.requestFocus();
                    break;
                }
                // The countdown starts before the request is sent, so the button stays locked even
                // if the request later fails. mTelString is set at the same moment so the submit
                // check compares against this exact number.
                time.start();
                mTelString = tel2;
                mEngine.getTelIdenCode(tel2, "1")
                        .enqueue(new Callback<ResponseModel<IdenCodeModel>>() {
                            @Override
                            public void onResponse(Call<ResponseModel<IdenCodeModel>> call, Response<ResponseModel<IdenCodeModel>> response) {
                                ResponseModel responseModel = response.body();
                                // Status 200 means the code was sent and needs no toast. 302 means
                                // the number is already registered, 303 means requests came too
                                // often, and 304 means the SMS could not be sent. Any other status
                                // shows the message and code.
                                if (responseModel.getS_status() == 200) {
                                    // 验证码已发送，无需提示
                                } else if (responseModel.getS_status() == 302) {
                                    showToast("该手机号已被注册");
                                } else if (responseModel.getS_status() == 303) {
                                    showToast("手机验证频繁,请稍候再试");
                                } else if (responseModel.getS_status() == 304) {
                                    showToast("短信发送失败,请稍候再试");
                                } else {
                                    showToast(responseModel.getMsg() + ",错误代码：" + responseModel.getS_status());
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseModel<IdenCodeModel>> call, Throwable t) {
                                // Every failure, parse errors included, shows the network-error
                                // toast here, unlike the list and wallet screens.
                                showNetErrToast();
                            }
                        });
                break;
            case R.id.reg_tv_reg_sub:
                // The terms must be accepted before any field is checked.
                if (!mLicCheckBox.isChecked()) {
                    showToast("注册需要先同意“问大侠”应用条款。");
                    break;
                }

                final String username = mUnameEditText.getText().toString().trim();
                final String password = mPwdEditText.getText().toString().trim();
                final String tel = mTelEditText.getText().toString().trim();
                String idenCode = mIdenCodeEditText.getText().toString().trim();
                final String inviteCode = mInviteCodeEditText.getText().toString().trim();
                if (username == null || username.equals("")) {
                    showToast("用户名不能为空");
                    mUnameEditText.requestFocus();
                    break;
                }
                // The trimmed username needs at least 5 characters; for example, "abcd" stops here
                // with focus moved to the username field.
                if (username.length() < 5) {
                    showToast("用户名长度必须是5-12位");
                    mUnameEditText.requestFocus();
                    break;
                }
                if (password == null || password.equals("")) {
                    showToast("密码不能为空");
                    mPwdEditText.requestFocus();
                    break;
                }
                // The same 5-character minimum applies to the password, and the trimmed text is
                // both the value checked and the value sent.
                if (password.length() < 5) {
                    showToast("密码长度必须是5-12位");
                    mPwdEditText.requestFocus();
                    break;
                }
                if (tel == null || tel.equals("")) {
                    showToast("手机号码不能为空");
                    mTelEditText.requestFocus();
                    break;
                }
                if (!Util.isMobileNO(tel)) {
                    showToast("手机号码格式不正确");
                    mTelEditText.requestFocus();
                    break;
                }
                // The code field only has to be non-empty; the server judges it, and status 413 is
                // its rejection.
                if (idenCode.equals("")) {
                    showToast("请输入验证码");
                    break;
                }
                // mTelString is the number the code was requested for, and the typed number must
                // equal it. While no code was requested it is null and the number is sent as is.
                if (mTelString != null && !mTelString.equals(tel)) {
                    showToast("手机号码不正确");
                    mTelEditText.requestFocus();
                    break;
                }

                // The invite code is sent even when it is empty, so the server decides, with
                // status 411 as its rejection; "1" is passed as given, the same value used for the
                // code request.
                mEngine.register("1", username, password, tel, idenCode, inviteCode)
                        .enqueue(new Callback<ResponseModel>() {
                            @Override
                            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                                ResponseModel responseModel = response.body();
                                // Status 200 shows a success toast and closes the screen. 402
                                // means the user exists, 408 means the phone is already
                                // registered, 411 means a wrong invite code and 413 means a wrong
                                // SMS code. Other statuses show the message and code.
                                if (responseModel.getS_status() == 200) {
                                    showToast("注册成功");
                                    finish();
                                } else if (responseModel.getS_status() == 402) {
                                    showToast("该用户已存在");
                                } else if (responseModel.getS_status() == 408) {
                                    showToast("手机号已被注册");
                                }else if (responseModel.getS_status() == 411) {
                                    showToast("邀请码不正确");
                                } else if (responseModel.getS_status() == 413) {
                                    showToast("验证码不正确");
                                } else {
                                    showToast(responseModel.getMsg() + ",错误代码：" + responseModel.getS_status());
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseModel> call, Throwable t) {
                                showNetErrToast();
                            }
                        });
                break;
            case R.id.reg_txtlic:
                // Terms page, opened with flag 1, while the wallet screen uses flag 2 for its own
                // page.
                startActivity(new Intent(mApp, WebViewActivity.class).putExtra("flag",1).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Assigned in processLogic and cancelled in onDestroy; while it runs, the send button cannot
     * be clicked, so a second request has to wait for onFinish.
     */
    private TimeCount time;

    @Override
    protected void onDestroy() {
        // A running countdown would keep this screen and go on updating its button.
        time.cancel();
        super.onDestroy();
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // When the count ends, the label goes back to "发送" and the button accepts clicks
            // again, which allows a new code request.
            mSendMsgButton.setText("发送");
            mSendMsgButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            mSendMsgButton.setClickable(false);
            // Shows the whole seconds left by integer division; for example, 59400 ms gives "59s".
            // Clickability is switched off on every tick, so the lock holds for the whole count.
            mSendMsgButton.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
