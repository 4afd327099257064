/*
 * Signs a user in. The login link checks the username and password lengths, sends them, and on
 * status 200 stores the returned user through SPUtils, registers the device for push, and closes
 * the screen. If the screen was opened with extra "flag" set to 1, it brings MainActivity to the
 * front first. The register and forgot-password links open those screens and reorder an existing
 * instance to the front instead of stacking a new one. A "logging in" dialog is built at startup,
 * and a Boolean tag on the password field tracks whether the password is shown.
 */
package com.telrazo.asking.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.telrazo.asking.R;
import com.telrazo.asking.constants.Constants;
import com.telrazo.asking.model.ResponseModel;
import com.telrazo.asking.model.UserModel;
import com.telrazo.asking.utils.SPUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity{

	private EditText mUnameEditText;
	private EditText mPwdEditText;
	private ImageView mIVShowPwd;
	private TextView mTVLoginSub;
	private TextView mForgetPwdTV;
	private TextView mRegTV;
	private Dialog mLoginingDlg;
	/**
	 * Read from the launching intent's "flag" extra, 0 when the extra is absent; a value of 1
	 * makes a successful login bring MainActivity forward.
	 */
	int flag;

	/**
	 * Accepts only the characters of the lettersnum_input resource and is attached to both the
	 * username and password fields.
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
		setContentView(R.layout.activity_login);
		mUnameEditText = getViewById(R.id.login_edtUname);
		mPwdEditText = getViewById(R.id.login_edtPwd);
		mIVShowPwd = getViewById(R.id.login_iv_showpwd);
		mTVLoginSub = getViewById(R.id.login_tv_login);
		mRegTV = getViewById(R.id.login_tv_reg);
		mForgetPwdTV = getViewById(R.id.login_txtForgotPwd);

		mPwdEditText.setTag(false);
		initLoginingDlg();

	}


	@Override
	protected void setListener() {
		mTVLoginSub.setOnClickListener(this);
		mRegTV.setOnClickListener(this);
		mForgetPwdTV.setOnClickListener(this);
		mIVShowPwd.setOnClickListener(this);
		// The username shares the password filter, so it accepts only the same character set.
		mUnameEditText.setKeyListener(mDigKeyListener);
		mPwdEditText.setKeyListener(mDigKeyListener);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		flag = getIntent().getIntExtra("flag",0);
	}

	/**
	 * Builds the logging-in dialog from its layout, sizes its window to the full screen width and
	 * a fixed height, and sets its vertical offset.
	 */
	private void initLoginingDlg() {
		mLoginingDlg = new Dialog(this, R.style.loginingDlg);
		mLoginingDlg.setContentView(R.layout.logining_dlg);

		Window window = mLoginingDlg.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int cxScreen = dm.widthPixels;
		int cyScreen = dm.heightPixels;

		int height = (int) getResources()
				.getDimension(R.dimen.loginingdlg_height);
		int lrMargin = (int) getResources().getDimension(
				R.dimen.loginingdlg_lr_margin);
		int topMargin = (int) getResources().getDimension(
				R.dimen.loginingdlg_top_margin);

		// y is an offset from the centred position. With a 1920 px screen, a 200 px dialog and a
		// 100 px top margin, -(1720)/2+100 = -760, so the dialog's top moves from 860 px to 100 px
		// below the screen top.
		params.y = -(cyScreen - height) / 2 + topMargin;
		params.width = cxScreen;
		params.height = height;
		mLoginingDlg.setCanceledOnTouchOutside(true);
	}

	private void showLoginingDlg() {
		if (mLoginingDlg != null) {
			mLoginingDlg.show();
		}
	}

	private void closeLoginingDlg() {
		// Dismisses only while showing, so it can be called when the dialog is closed or was never
		// shown.
		if (mLoginingDlg != null && mLoginingDlg.isShowing()) {
			mLoginingDlg.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_iv_showpwd:
			if (!mPwdEditText.getText().toString().trim().equals("")) {
				if (!(Boolean)mPwdEditText.getTag()) {
					mPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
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
		case R.id.login_tv_login:
			String username = mUnameEditText.getText().toString().trim();
			String password = mPwdEditText.getText().toString().trim();
			if (username == null||username.equals("")) {
				showToast("用户名不能为空");
				mUnameEditText.requestFocus();
				return;
			}else if (username.length() < 5) {
				showToast("用户名长度必须是5-12位");
				mUnameEditText.requestFocus();
				return;
			}
			
			if (password == null||password.equals("")) {
				showToast("密码不能为空");
				mPwdEditText.requestFocus();
				return;
			}else if (password.length() < 5) {
				showToast("密码长度必须是5-12位");
				mPwdEditText.requestFocus();
				return;
			}

			mEngine.login(username, password).enqueue(new Callback<ResponseModel<UserModel>>() {
				@Override
				public void onResponse(Call<ResponseModel<UserModel>> call, Response<ResponseModel<UserModel>> response){
					ResponseModel<UserModel> r = response.body();
					// 200 signs in, 307 means a wrong username or password, 306 a failed check,
					// and any other status shows the server message with its code.
					if (r.getS_status() == 200) {
						showToast("登录成功");
						// Saved before regToken and finish so the stored user exists when later
						// screens read it.
						SPUtils.saveObject(mApp, Constants.USERMODEL, r.getResult());
                        regToken(r.getResult().getId());
						if (flag ==1) {
							startActivity(new Intent(mApp,MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
						}
						finish();
					}else if (r.getS_status() == 307) {
						showToast("用户名或密码不正确");
					}else if (r.getS_status() == 306) {
						showToast("信息验证错误");
					}else {
						showToast(r.getMsg() + ",错误代码：" + r.getS_status());
					}
				}

				@Override
				public void onFailure(Call<ResponseModel<UserModel>> call, Throwable t) {
						// A JsonSyntaxException means the reply could not be parsed into the
						// expected model, and this is shown as a wrong login rather than a network
						// error.
						if (t instanceof JsonSyntaxException){
							showToast("用户名或密码不正确");
						}else {
							showNetErrToast();
						}
				}
			});
			break;
		case R.id.login_tv_reg:
			startActivity(new Intent(mApp, RegisterActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			break;
		case R.id.login_txtForgotPwd:
			startActivity(new Intent(mApp, ForgetPwdActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			break;
		default:
			break;
		}
	}


	/**
	 * Registers the device with XGPushManager; on success, sends the returned token
	 * (data.toString()) and the user's id to the server. The outcome of both calls is ignored, so
	 * a push failure never blocks login.
	 */
	void regToken(final String uid) {
        XGPushManager.registerPush(getApplicationContext(),
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        mEngine.regToken(uid, data.toString()).enqueue(new Callback<ResponseModel<String>>() {
                            @Override
                            public void onResponse(Call<ResponseModel<String>> call, Response<ResponseModel<String>> response) {

                            }

                            @Override
                            public void onFailure(Call<ResponseModel<String>> call, Throwable t) {

                            }
                        });
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                    }
                });
    }

}
