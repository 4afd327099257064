/*
 * Lets a logged-in user change their password: three password fields are restricted to a character
 * set from a string resource, a toggle switches them between hidden and visible text, and submit
 * validates the input locally before sending it to the server. The views found in initView are
 * wired in setListener, and processLogic fills in the username from userModel, so setListener
 * needs initView to have run first. The show/hide state is kept in the toggle view's tag, not in a
 * field. The server reply is mapped to a toast, and the screen closes only on success.
 */
package com.telrazo.asking.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrazo.asking.R;
import com.telrazo.asking.model.ResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModifyPwdActivity extends BaseActivity {
    TextView mTVTitle, mTVUName, mTVShowPwd;
    EditText mETOldPwd, mETNewPwd, mETConfirmNewPwd;

    ImageView mIVBack;
    TextView mTVSub;
    /**
     * One key listener instance is shared by all three password fields, so a change to its
     * accepted characters or input type affects every field.
     */
    private DigitsKeyListener mDigKeyListener;

    {
        mDigKeyListener = new DigitsKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }

            @Override
            protected char[] getAcceptedChars() {
                // The accepted characters are read from the string resource each time the listener
                // asks for them, not in the initializer, because the initializer runs before the
                // activity has a context to read resources from.
                char[] data = getResources().getString(
                        R.string.lettersnum_input).toCharArray();
                return data;
            }
        };
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modifypwd);

        mIVBack = getViewById(R.id.back);
        mTVTitle = getViewById(R.id.title);
        mTVTitle.setText("修改密码");
        mTVUName = getViewById(R.id.modifypwd_tv_uname);
        mETOldPwd = getViewById(R.id.modifypwd_edt_oldpwd);
        mETNewPwd = getViewById(R.id.modifypwd_edt_newpwd);
        mETConfirmNewPwd = getViewById(R.id.modifypwd_edt_confirmpwd);
        mTVShowPwd = getViewById(R.id.modifypwd_tv_showpwd);
        mTVSub = getViewById(R.id.modifypwd_tv_sub);
        // The tag starts as false, meaning hidden; onClick reads it back to decide which way to
        // toggle.
        mTVShowPwd.setTag(false);
    }

    @Override
    protected void setListener() {
        mIVBack.setOnClickListener(this);
        mTVSub.setOnClickListener(this);
        mTVShowPwd.setOnClickListener(this);
        // Installing this listener limits typing in each field to the resource's characters.
        mETOldPwd.setKeyListener(mDigKeyListener);
        mETNewPwd.setKeyListener(mDigKeyListener);
        mETConfirmNewPwd.setKeyListener(mDigKeyListener);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        mTVUName.setText("用户名：" + userModel.getUsername());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.modifypwd_tv_showpwd:
                // Making the submit view focusable and focusing it moves focus out of whichever
                // password field was being edited before the input types change.
                mTVSub.setFocusableInTouchMode(true);
                mTVSub.setFocusable(true);
                mTVSub.requestFocus();
                // The tag is read back through toString and Boolean.valueOf, so it works as long
                // as the tag holds a Boolean or the text "true"/"false".
                if (!Boolean.valueOf(mTVShowPwd.getTag().toString())) {
                    mETOldPwd.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mETNewPwd.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mETConfirmNewPwd.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mTVShowPwd.setTag(true);
                    mTVShowPwd.setText("隐藏密码");
                } else {
                    // Hiding combines the password variation with the text class, which returns
                    // the fields to masked input.
                    mETOldPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                    mETNewPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                    mETConfirmNewPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                    mTVShowPwd.setTag(false);
                    mTVShowPwd.setText("显示密码");
                }
                // setInputType replaced the key listeners, so the character filter is set again.
                mETOldPwd.setKeyListener(mDigKeyListener);
                mETNewPwd.setKeyListener(mDigKeyListener);
                mETConfirmNewPwd.setKeyListener(mDigKeyListener);
                break;
            case R.id.modifypwd_tv_sub:
                // Values are trimmed first, so surrounding spaces do not count toward length; "
                // ab12c  " becomes "ab12c", 5 characters, which passes.
                String oldpwd = mETOldPwd.getText().toString().trim();
                String newpwd = mETNewPwd.getText().toString().trim();
                String newpwd2 = mETConfirmNewPwd.getText().toString().trim();
                // Checks run in field order, each field's empty check before its length check, and
                // the first failure shows a toast, focuses that field and returns without sending
                // anything.
                if (oldpwd == null || oldpwd.equals("")) {
                    showToast("请输入旧密码");
                    mETOldPwd.requestFocus();
                    return;
                }
                // A 4-character old password such as "ab12" stops here; 5 characters or more goes
                // on to the new password.
                if (oldpwd.length() < 5) {
                    showToast("密码长度必须是5-12位");
                    mETOldPwd.requestFocus();
                    return;
                }
                if (newpwd == null || newpwd.equals("")) {
                    showToast("请输入新密码");
                    mETNewPwd.requestFocus();
                    return;
                }
                if (newpwd.length() < 5) {
                    showToast("密码长度必须是5-12位");
                    mETNewPwd.requestFocus();
                    return;
                }
                if (newpwd2 == null || newpwd2.equals("")) {
                    showToast("请确认新密码");
                    mETConfirmNewPwd.requestFocus();
                    return;
                }
                if (newpwd2.length() < 5) {
                    showToast("密码长度必须是5-12位");
                    mETConfirmNewPwd.requestFocus();
                    return;
                }
                // The new and confirmation values must match exactly after trimming, otherwise the
                // confirmation field gets focus.
                if (!newpwd.equals(newpwd2)) {
                    showToast("新密码不一致");
                    mETConfirmNewPwd.requestFocus();
                    return;
                }
                // The request carries the old and new passwords and the current user's id and
                // completes asynchronously through the callback below.
                mEngine.modifyPwd(oldpwd, newpwd, userModel.getId()).enqueue(new Callback<ResponseModel<String>>() {
                    @Override
                    public void onResponse(Call<ResponseModel<String>> call, Response<ResponseModel<String>> response) {
                        ResponseModel<String> model = response.body();
                        // Status 200 shows a success toast and closes the screen; 348 gets its own
                        // old-password message; any other status shows the server message with its
                        // code.
                        if (model.getS_status() == 200) {
                            showToast("密码修改成功");
                            finish();
                        } else if (model.getS_status() == 348) {
                            showToast("旧密码不正确");
                        } else {
                            showToast(model.getMsg() + ",错误代码：" + model.getS_status());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseModel<String>> call, Throwable t) {
                        // A failed call shows the shared network error toast and leaves the screen
                        // and fields as they were.
                        showNetErrToast();
                    }
                });
                break;
        }
    }
}
