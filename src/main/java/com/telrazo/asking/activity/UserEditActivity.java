/*
 * Lets the user change the nickname and head image held in the inherited userModel. The screen is
 * filled from userModel. The head row opens an image picker, and the single path it returns is
 * kept in upath. The save button runs modify, which uploads that image first when one was picked
 * and then sends the profile change. The new values are written back into userModel and persisted
 * with SPUtils only after the server accepts the change, and then the screen closes. Both network
 * calls are asynchronous and share one loading dialog, which each ending path dismisses.
 */
package com.telrazo.asking.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telrazo.asking.R;
import com.telrazo.asking.constants.Constants;
import com.telrazo.asking.model.AskImgModel;
import com.telrazo.asking.model.ResponseModel;
import com.telrazo.asking.utils.SPUtils;
import com.telrazo.asking.view.GlideCircleTransform;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 功能介绍：修改用户
 */

public class UserEditActivity extends BaseActivity {


    /**
     * Rejects a whole inserted chunk when any part of it matches, so pasting plain letters
     * followed by one emoji drops every character, not just the emoji. Returning null keeps the
     * input unchanged. The pattern covers surrogate pairs whose high half is U+D83C or U+D83D,
     * plus the U+2600 to U+27FF symbol range.
     */
    private static InputFilter emojiFilter = new InputFilter() {
        Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };

    /**
     * Being static, this one array is shared by every instance; setListener installs it on the
     * nickname box.
     */
    public static InputFilter[] emojiFilters = new InputFilter[]{emojiFilter};


    ImageView mIVBack;

    TextView mTVTitle;

    ImageView mIVHead;

    RelativeLayout mRLHead;

    EditText mEdtNickName;

    Button mEdtButton;

    /**
     * Local path of the head image picked on this screen. It stays null until onActivityResult
     * stores one, and a null or empty value makes postImg skip the upload.
     */
    String upath;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_useredit);
        mIVBack = getViewById(R.id.back);
        mTVTitle = getViewById(R.id.title);
        mTVTitle.setText("个人信息");
        mIVHead = getViewById(R.id.edt_iv_head);
        mRLHead = getViewById(R.id.edit_rl_head);
        mEdtNickName = getViewById(R.id.edt_edtNickName);
        mEdtButton = getViewById(R.id.edt_btnReg);
    }


    @Override
    protected void setListener() {
        mIVBack.setOnClickListener(this);
        mRLHead.setOnClickListener(this);
        mEdtButton.setOnClickListener(this);
        mEdtNickName.setFilters(emojiFilters);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        Glide.with(mApp).load(userModel.getUpath()).bitmapTransform(new GlideCircleTransform(mApp)).into(mIVHead);
        mEdtNickName.setText(userModel.getNickname());
        // Places the cursor after the prefilled nickname.
        mEdtNickName.setSelection(userModel.getNickname().length());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_rl_head:
                // From Android 6.0 the camera and storage permissions are checked at runtime. If
                // either is missing, both are requested and this tap returns without opening the
                // picker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int REQUEST_CODE_PERMISSIONS = 101;
                    boolean access = true;
                    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
                    for (String str : permissions) {
                        if (this.checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                            access = false;
                            break;
                        }
                    }
                    if (!access) {
                        //如果没有授予该权限，就去提示用户请求
                        requestPermissions(permissions, REQUEST_CODE_PERMISSIONS);
                        return;
                    }
                }
                ImageSelectorActivity.start(this, 1, 2, true, false, true);
                break;
            case R.id.edt_btnReg:
                // Trimming first makes a name made only of spaces count as empty.
                String nickname = mEdtNickName.getText().toString().trim();
                if (nickname == null || nickname.equals("")) {
                    showToast("昵称不能为空");
                    return;
                }
                modify();
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result with request code 66 and RESULT_OK is handled. Any count other than
        // exactly one image leaves upath and the preview as they were.
        if (requestCode == 66 && resultCode == RESULT_OK) {
            ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
            if (images.size() == 1) {
                upath = images.get(0);
                Glide.with(mApp).load(upath).bitmapTransform(new GlideCircleTransform(mApp)).into(mIVHead);
            }
        }
    }

    /**
     * Uploads the picked image, then passes the server's image id and path to reqModify. With no
     * picked image it reuses the current cover id and path, so only the nickname can change.
     */
    private void postImg(String path) {
        //如果为空直接上传内容
        if (path == null || path.equals("")) {
            reqModify(userModel.getCover_id(),userModel.getUpath());
            return;
        }
        final File file = new File(path);
        // The size is read with available() on a fresh stream and capped at 2097152 bytes (2 ×
        // 1024 × 1024). A larger file, a missing file or a read error each show a toast and stop
        // before any dialog or request.
        try (FileInputStream fis = new FileInputStream(file)) {
            long size = fis.available();
            if (size > 2097152L) {
                showToast("上传的图片不能超过2M");
                return;
            }
        } catch (FileNotFoundException e) {
            showToast("图片不存在");
            e.printStackTrace();
            return;
        } catch (IOException e) {
            showToast("图片读取失败");
            e.printStackTrace();
            return;
        }
        // The file is sent as form field "multipartFiles" and labelled image/png whatever its real
        // format.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
        MultipartBody.Part multipartBody = MultipartBody.Part.createFormData("multipartFiles", file.getName(), requestBody);
        // This dialog is dismissed later, either by reqModify or by the failure branches below.
        showLoadingDialog();
        mEngine.uploadImg(multipartBody).enqueue(new Callback<ResponseModel<AskImgModel>>() {
            @Override
            public void onResponse(Call<ResponseModel<AskImgModel>> call, Response<ResponseModel<AskImgModel>> response) {
                ResponseModel<AskImgModel> r = response.body();
                // Status 200 in the body means the upload succeeded; any other status shows the
                // server message with its code and ends the save.
                if (r.getS_status() == 200) {
                    String coverid = r.getResult().getId();
                    String headPath = r.getResult().getPath();
                    reqModify(coverid,headPath);
                } else {
                    dismissLoadingDialog();
                    showToast(r.getMsg() + ", errcode: " + r.getS_status());
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<AskImgModel>> call, Throwable t) {
                dismissLoadingDialog();
                showNetErrToast();
            }
        });
    }
    private void modify() {
        postImg(upath);
    }
    /**
     * Sends the trimmed nickname and the cover id for userModel's id. When neither differs from
     * userModel, no request is made: the dialog is dismissed and the screen stays open. For
     * example, an unchanged nickname with no picked image stops here.
     */
    private void reqModify(final String coverid,final String headPath) {
        final String nickname = mEdtNickName.getText().toString().trim();
        if (TextUtils.equals(nickname, userModel.getNickname()) && coverid.equals(userModel.getCover_id())) {
            dismissLoadingDialog();
            return;
        }
        mEngine.modifyUserInfo(userModel.getId(), coverid,nickname).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                dismissLoadingDialog();
                ResponseModel r = response.body();
                // userModel is changed only after the server confirms, and is then stored with
                // SPUtils under Constants.USERMODEL. Status 610 means the nickname is taken, and
                // the screen stays open so the user can try another name.
                if (r.getS_status() == 200) {
                    userModel.setNickname(nickname);
                    userModel.setUpath(headPath);
                    userModel.setCover_id(coverid);
                    SPUtils.saveObject(mApp, Constants.USERMODEL, userModel);
                    showToast("修改成功");
                    finish();
                } else if (r.getS_status() == 610) {
                    showToast("昵称已存在");
                } else {
                    showToast(r.getMsg() + ", errcode: " + r.getS_status());

                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                dismissLoadingDialog();
                showNetErrToast();
            }
        });
    }


}
