/*
 * Lets the user reset a password by phone number. The send button checks the number, starts a
 * 60-second countdown that locks the button, and asks the server to send an SMS code. The submit
 * link checks the password, number and code, sends them to reset the password, and closes the
 * screen on status 200. The number used for the code request is kept in mTelString so a later
 * submit can be refused if the number was edited. The countdown is shared by onClick, the button
 * and onDestroy; it is created in processLogic and cancelled when the screen is destroyed.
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

public class ForgetPwdActivity extends BaseActivity{
	
	private EditText mPwdEditText;
	private ImageView mIVShowPwd ;
	private EditText mTelEditText;
	private EditText mIdenCodeEditText ;
	private Button mSendMsgButton ;
	private TextView mTVSub ;
	
	private String mTelString ;	//手机号
	private String mIdenCodeString ; //验证码
	private ImageView mIVBack;
	TextView mTVTitle;
	

	/**
	 * Drives the send button's countdown; onClick and onDestroy call it without a null check, so
	 * it must be created in processLogic first.
	 */
	private TimeCount time;
	
	/**
	 * Limits typing in the password field to the characters of the lettersnum_input string
	 * resource while reporting a password input type; the allowed set is read from resources each
	 * time it is asked for.
	 */
	private DigitsKeyListener mDigKeyListener = new DigitsKeyListener() {
		
		@Override
		public int getInputType() {
			return InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}
		
		@Override
		protected char[] getAcceptedChars() {
			char[] data = getResources().getString(R.string.lettersnum_input)
					.toCharArray();
			return data;
		}
	};
	
	@Override
	protected void initView(Bundle savedInstanceState) {

		setContentView(R.layout.activity_forgetpwd);

        mIVBack = getViewById(R.id.back);
        mTVTitle = getViewById(R.id.title);
        mTVTitle.setText("忘记密码");
		mPwdEditText = getViewById(R.id.fgt_edtPwd);
		// The tag records whether the password is shown; onClick casts it to Boolean, so it has to
		// be set before the first click.
		mPwdEditText.setTag(false);
		mIVShowPwd = getViewById(R.id.fgt_iv_showpwd);
		
		mTelEditText = getViewById(R.id.fgt_edtTel);
		mIdenCodeEditText = getViewById(R.id.fgt_edtIdencode);
		mSendMsgButton = getViewById(R.id.fgt_btnSendmsg);
		mTVSub = getViewById(R.id.fgt_tv_sub);
		

	}
	
	@Override
	protected void setListener() {

        mIVBack.setOnClickListener(this);
		mIVShowPwd.setOnClickListener(this);
		mSendMsgButton.setOnClickListener(this);
		mTVSub.setOnClickListener(this);
		mPwdEditText.setKeyListener(mDigKeyListener);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {

		// 60000 ms in total with 1000 ms ticks, so the button counts down about 60 seconds before
		// onFinish unlocks it.
		time = new TimeCount(60000, 1000);
	}
	
	@Override
	public void onClick(View v) {

		switch(v.getId()){
        case R.id.back:
            finish();
            break;
		case R.id.fgt_btnSendmsg:
			// Trimming first means a number made only of spaces is rejected as empty.
			String tel2 = mTelEditText.getText().toString().trim();
	        if (tel2 == null||tel2.equals("")) {
				showToast("手机号码不能为空");
				mTelEditText.requestFocus();
				return;
			}else if (Util.isMobileNO(tel2)!= true) {
				showToast("手机号码格式不正确");
				mTelEditText.requestFocus();
				return;
			}

	        // The countdown starts before the reply arrives, so the button stays locked for the
	        // full minute whatever the request returns.
	        time.start();
			// Remembered so submission can check that the number was not changed after the code
			// was sent.
			mTelString = tel2;
			mEngine.getTelIdenCode(tel2, "2").enqueue(new Callback<ResponseModel<IdenCodeModel>>() {

				@Override
				public void onResponse(Call<ResponseModel<IdenCodeModel>> call, Response<ResponseModel<IdenCodeModel>> response) {
					ResponseModel<IdenCodeModel> r = response.body();
					// Status 200 shows nothing, 302, 303 and 304 get fixed messages, and any other
					// status shows the server message with the code, e.g. 500 gives
					// "msg,错误代码：500".
					if (r.getS_status() == 200) {
					} else if (r.getS_status() == 302) {
						showToast("该手机号已被注册");
					} else if (r.getS_status() == 303) {
						showToast("手机验证频繁,请稍候再试");
					} else if (r.getS_status() == 304) {
						showToast("短信发送失败,请稍候再试");
					}else {
						showToast(r.getMsg() + ",错误代码：" + r.getS_status());
					}
				}

				@Override
				public void onFailure(Call<ResponseModel<IdenCodeModel>> call, Throwable t) {
					showNetErrToast();
				}
						
			});

			break;
		case R.id.fgt_iv_showpwd:
			// An empty field is left as it is, so the tag only flips when there is text.
			if (!mPwdEditText.getText().toString().trim().equals("")) {
				if (!(Boolean)mPwdEditText.getTag()) {
					mPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					// Puts the cursor back at the end of the text after the input type changes.
					mPwdEditText.setSelection(mPwdEditText.getText().toString()
							.length());
					mPwdEditText.setTag(true);
				} else {
					mPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mPwdEditText.setSelection(mPwdEditText.getText().toString()
							.length());
					mPwdEditText.setTag(false);
				}
				// setInputType replaced the key listener, so the character filter is set again.
				mPwdEditText.setKeyListener(mDigKeyListener);
			}
			break;
		case R.id.fgt_tv_sub:
			String password = mPwdEditText.getText().toString().trim();
			String tel = mTelEditText.getText().toString().trim();
			String idenCode = mIdenCodeEditText.getText().toString().trim();
			if (password == null||password.equals("")) {
				showToast("密码不能为空");
				mPwdEditText.requestFocus();
				return;
			}else if (password.length() < 5) {
				showToast("密码长度必须是5-12位");
				mPwdEditText.requestFocus();
				return;
			}
			
			if (tel == null||tel.equals("")) {
				showToast("手机号码不能为空");
				mTelEditText.requestFocus();
				return;
			}else if (Util.isMobileNO(tel)!= true) {
				showToast("手机号码格式不正确");
				mTelEditText.requestFocus();
				return;
			}
			
			if (idenCode.equals("")) {
				showToast("请输入验证码");
				return;
			}
			
			// If no code was requested, mTelString is null and this check is skipped; if a code
			// was sent to one number and the field now holds another, submission stops.
			if (mTelString!=null&&!mTelString.equals(tel)) {
				showToast("手机号码不正确");
				mTelEditText.requestFocus();
				return;
			}

			mEngine.forgetPwd(password, tel, idenCode).enqueue(new Callback<ResponseModel<String>>() {

				@Override
				public void onResponse(Call<ResponseModel<String>> call, Response<ResponseModel<String>> response) {
					ResponseModel<String> r = response.body();
					// 200 means the password was reset and the screen closes, 413 means a wrong
					// code, and any other status shows the server message with its code.
					if (r.getS_status() == 200) {
						showToast("密码已重置");
						finish();
					}else if (r.getS_status() == 413) {
						showToast("验证码不正确");
					}else {
						showToast(r.getMsg() + ",错误代码：" + r.getS_status());
					}
				}

				@Override
				public void onFailure(Call<ResponseModel<String>> call, Throwable t) {
					showNetErrToast();
				}
						
			});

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

	/**
	 * Writes to mSendMsgButton, so it depends on initView having looked that button up.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mSendMsgButton.setText("发送");
			mSendMsgButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Locking the button on every tick keeps it unclickable for the whole countdown; the
			// label shows whole seconds left, e.g. 59999 ms becomes "59s".
			mSendMsgButton.setClickable(false);
			mSendMsgButton.setText(millisUntilFinished / 1000 + "s");
		}
	}
	
}
