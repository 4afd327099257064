/*
 * Collects a question's type, text, reward, deadline, area, optional channel and optional image,
 * then submits it through the shared Engine. Picker screens return their choices through
 * onActivityResult. Focus changes on the reward, day and hour fields copy their text into sum,
 * day2 and hour. On submit, ask() validates, then postImg() either sends the question directly or
 * first uploads the image, stores the returned id in coverid and then calls upImgForAsk(). The
 * loading dialog is shown only for an image upload, and each callback that ends the chain
 * dismisses it.
 */
package com.telrazo.asking.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telrazo.asking.R;
import com.telrazo.asking.model.AskImgModel;
import com.telrazo.asking.model.ResponseModel;
import com.telrazo.asking.utils.SPUtils;
import com.telrazo.asking.utils.Util;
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

public class AskActivity extends BaseActivity implements View.OnFocusChangeListener {

    ImageView mIVBack, mIVUpImg, mIVClearImg;
    TextView mTVTitle, mTVAskType, mTVUploadImg, mTVSetIndu, mTVSetArea, mTVAskSub, mTVSetTime;
    EditText mEdtAskContent, mETSetReward, mETSetDay2, mETSetHour;
    LinearLayout mLLSetIndu, mLLSetTimeET, mll;
    RelativeLayout mRLSetTime;
    /**
     * Both come from intent extras in processLogic; gzId is passed unchanged to the ask call.
     */
    String gzName, gzId;
    /**
     * day2 and hour hold the raw text of the day and hour fields, copied only when a field loses
     * focus; they start at "0" so checkSetTime() sees a zero total until set.
     */
    String day2 = "0";
    String hour = "0";
    /**
     * Reward digits without the display prefix; empty means no reward, which ask() rejects.
     */
    String sum = "";
    /**
     * endTime is written by checkSetTime() and holds the total deadline in hours.
     */
    String endTime = "";
    /**
     * Local path of the chosen image; null or empty means no image, and postImg() then skips the
     * upload.
     */
    String imgPath;
    /**
     * Id returned by the image upload and sent as the question's cover.
     */
    String coverid;
    /**
     * induId "0" means no channel; ask() treats it as unset only when askType is "1".
     */
    String askType, content, induId = "0", areaId, longitude, latitude;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The layout must be set before any getViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_ask_test);
        mIVBack = getViewById(R.id.back);
        mTVTitle = getViewById(R.id.title);
        mll = getViewById(R.id.depo_ll);
        mEdtAskContent = getViewById(R.id.ask_edt_content);
        mTVAskType = getViewById(R.id.ask_tv_type);
        mIVUpImg = getViewById(R.id.ask_iv_upimg);
        mTVUploadImg = getViewById(R.id.ask_tv_uploadimg);
        mIVClearImg = getViewById(R.id.ask_iv_clearimg);
        mETSetReward = getViewById(R.id.ask_edt_setreward);
        mTVSetIndu = getViewById(R.id.ask_tv_setindu);
        mTVSetArea = getViewById(R.id.ask_tv_setarea);
        mTVAskSub = getViewById(R.id.ask_tv_ask_sub);
        mLLSetIndu = getViewById(R.id.ask_ll_setindu);
        mRLSetTime = getViewById(R.id.ask_rl_settime);
        mLLSetTimeET = getViewById(R.id.ask_ll_settime_et);
        mTVSetTime = getViewById(R.id.ask_tv_settime);
        mETSetDay2 = getViewById(R.id.ask_et_setday);
        mETSetHour = getViewById(R.id.ask_et_sethour);
        // setCompoundDrawables draws using the drawable's own bounds, so they are set first to a
        // 20dp square.
        Drawable drawable = getResources().getDrawable(R.mipmap.bottom_publish_sel);
        drawable.setBounds(0, 0, Util.dip2px(mApp, 20f), Util.dip2px(mApp, 20f));
        mTVAskSub.setCompoundDrawables(drawable, null, null, null);

    }

    @Override
    protected void setListener() {
        // Taking focus on the container pulls it away from a focused field, which makes
        // onFocusChange commit that field's value; returning false lets the touch continue to
        // normal handling.
        mll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mll.setFocusable(true);
                mll.setFocusableInTouchMode(true);
                mll.requestFocus();
                return false;
            }
        });
        mIVBack.setOnClickListener(this);
        mTVAskType.setOnClickListener(this);
        mTVUploadImg.setOnClickListener(this);
        mIVUpImg.setOnClickListener(this);
        mIVClearImg.setOnClickListener(this);
        mETSetReward.setOnFocusChangeListener(this);
        mETSetDay2.setOnFocusChangeListener(this);
        mETSetHour.setOnFocusChangeListener(this);
        mTVSetIndu.setOnClickListener(this);
        mTVSetArea.setOnClickListener(this);
        mTVAskSub.setOnClickListener(this);
        mRLSetTime.setOnClickListener(this);
        // Limits content to 200 characters and passes each insertion through emojiFilter;
        // setFilters replaces any filters already on the field.
        mEdtAskContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200), emojiFilter});
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        gzId = getIntent().getStringExtra("gzid");
        gzName = getIntent().getStringExtra("gzname");
        // With a gzname extra the title reads "@" plus that name; otherwise a fixed title is
        // shown.
        if (gzName != null && !gzName.equals("")) {
            mTVTitle.setText("@" + gzName);
        } else {
            mTVTitle.setText("发布问题");
        }
    }

    @Override
    public void onClick(View v) {
        // Moving focus to the container first lets a focused field lose focus and commit its text
        // before the deadline summary below reads day2 and hour.
        mll.requestFocus();
        // Any click other than one from the time-entry row closes the time editor and refreshes
        // the summary; checkSetTime() may reset hour to "0", so the text shows the corrected
        // value, e.g. day2 "2" and hour "5" give 2 days 5 hours.
        if (v.getId() != R.id.ask_ll_settime_et) {
            if (checkSetTime()) {
                mTVSetTime.setText("期限:" + day2 + "天" + hour + "小时");
            } else {
                mTVSetTime.setText("设置期限（不能超过30天）");
            }
            mLLSetTimeET.setVisibility(View.GONE);
            mTVSetTime.setVisibility(View.VISIBLE);
        }
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // This case reopens the editor that the block above has just closed, so tapping the
            // row always leaves the editor open.
            case R.id.ask_rl_settime:
                mLLSetTimeET.setVisibility(View.VISIBLE);
                mTVSetTime.setVisibility(View.GONE);
                break;
            case R.id.ask_tv_type:
                // Request code 1003 is handled in onActivityResult; REORDER_TO_FRONT brings an
                // existing instance of the picker forward instead of stacking a new one.
                startActivityForResult(new Intent(mApp, SelAskTypeActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 1003);

                break;
            case R.id.ask_tv_uploadimg:
                // On API 23 and above, if either permission is missing, both are requested and
                // this tap ends without opening the selector.
                if (Build.VERSION.SDK_INT >= 23) {
                    String[] mPermissionList = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
                    final int REQUEST_CODE_PERMISSIONS = 101;
                    for (String permission : mPermissionList) {
                        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(mPermissionList, REQUEST_CODE_PERMISSIONS);
                            return;
                        }
                    }
                }
                ImageSelectorActivity.start(AskActivity.this, 1, 1, true, true, false);
                break;
            case R.id.ask_iv_clearimg:
                // Clearing also empties coverid, so a later submit sends no cover id from an
                // earlier upload.
                if (imgPath != null && !imgPath.equals("")) {
                    imgPath = "";
                    coverid = "";
                    mIVUpImg.setImageResource(R.mipmap.ask_upimg2);
                    mIVClearImg.setVisibility(View.GONE);
                }
                break;
            case R.id.ask_tv_setindu:
                startActivityForResult(new Intent(mApp, SelInduActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 1002);
                break;
            case R.id.ask_tv_setarea:
                startActivityForResult(new Intent(mApp, SelCityActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 1001);
                break;
            case R.id.ask_tv_ask_sub:
                // userModel is re-read by the base class in onResume; null opens the login screen
                // and sends nothing.
                if (userModel == null) {
                    startActivity(new Intent(mApp, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    return;
                }
                ask();
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.ask_edt_setreward:
                // On focus gain the text after the full-width colon is kept so the user edits bare
                // digits; with no colon, indexOf gives -1 and the substring starts at 0, keeping
                // the whole text.
                if (hasFocus) {
                    mETSetReward.setHint("");
                    String moneyStr = mETSetReward.getText().toString();
                    if (moneyStr != null && !moneyStr.equals("")) {
                        mETSetReward.setText(moneyStr.substring(moneyStr.indexOf("：") + 1));
                    }
                } else {
                    // On focus loss, e.g. "500" becomes sum "500" and the field shows the prefix
                    // plus 500; "20000" shows a toast, clears the field and leaves sum empty.
                    mETSetReward.setHint(getResources().getString(R.string.setreward));
                    String moneyStr = mETSetReward.getText().toString();
                    // An empty field, or a value over 10000 that empties it, leaves no reward set.
                    sum = "";
                    if (moneyStr != null && !moneyStr.equals("")) {
                        if (Integer.valueOf(moneyStr)>10000){
                            showToast("金额不能超过10000");
                            mETSetReward.setText("");
                            return;
                        }
                        sum = moneyStr;
                        moneyStr = "金额：" + moneyStr;
                        mETSetReward.setText(moneyStr);
                    }
                }
                break;
            case R.id.ask_et_setday:
                if (!hasFocus) {
                    // Values are copied only on focus loss, so a field still focused is not seen
                    // until focus moves.
                    day2 = mETSetDay2.getText().toString().trim();

                }
                break;
            case R.id.ask_et_sethour:
                if (!hasFocus) {
                    hour = mETSetHour.getText().toString().trim();
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        switch (requestCode) {
            // Result of the image selector: only a list of exactly one path is accepted, which
            // shows the clear button and loads a preview.
            case 66:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> images = (ArrayList<String>)
                            data.getSerializableExtra("outputList");
                    if (images.size() == 1) {
                        imgPath = images.get(0);
                        mIVClearImg.setVisibility(View.VISIBLE);
                        Glide.with(mApp).load(imgPath).into(mIVUpImg);
                    }
                }
                break;
            case 1003:
                // The picker screens signal a choice with result code 200 rather than RESULT_OK;
                // any other code leaves the current values unchanged.
                if (resultCode == 200) {
                    askType = data.getStringExtra("typeid");
                    mTVAskType.setText("问题类型：" + data.getStringExtra("typename"));
                    // Only type "1" needs a channel; any other non-null type resets induId to "0",
                    // restores the row text and hides the channel row, while a null type shows the
                    // row.
                    if (askType != null && !askType.equals("1")) {
                        induId = "0";
                        mTVSetIndu.setText("设置频道");
                        mLLSetIndu.setVisibility(View.GONE);
                    } else {
                        mLLSetIndu.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 1002:
                if (resultCode == 200) {
                    induId = data.getStringExtra("induid");
                    mTVSetIndu.setText("频道：" + data.getStringExtra("induname"));
                }
                break;
            case 1001:
                if (resultCode == 200) {
                    areaId = data.getStringExtra("areaid");
                    mTVSetArea.setText("区域：" + data.getStringExtra("areaname"));
                }
                break;
        }
    }



    private void ask() {
        // The checks run in order, and only the first failing one shows a toast. The deadline
        // check also refreshes endTime to total hours.
        content = mEdtAskContent.getText().toString().trim();
        if (askType == null || TextUtils.equals(askType, "")) {
            showToast("请设置问题类型");
        } else if (TextUtils.equals(content, "")) {
            showToast("提问内容不能为空");
        } else if (sum == null || TextUtils.equals(sum, "")) {
            showToast("请设置金额");
        } else if (!checkSetTime()) {
            showToast("请设置30天以内的期限");
        } else if (areaId == null || TextUtils.equals(areaId, "")) {
            showToast("请设置区域");
        } else if (askType.equals("1") && TextUtils.equals(induId, "0")) {
            showToast("请设置频道");
        } else {
            // Coordinates are read from SPUtils at submit time; an empty latitude stops the
            // submission with a toast.
            latitude = (String) SPUtils.get(mApp, "latitude", "");
            longitude = (String) SPUtils.get(mApp, "longitude", "");
            if (TextUtils.equals(latitude, "")) {
                showToast("未知的地理位置");
                return;
            }
            postImg(imgPath);
        }
    }

    private void upImgForAsk() {
        // endTime carries total hours from checkSetTime(). gzId is the intent extra and may be null
        // when the screen was opened without it.
        mEngine.ask(
                userModel.getId(),
                content,
                sum,
                endTime,
                induId,
                areaId,
                longitude,
                latitude,
                askType,
                gzId,
                coverid).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                // The dialog is dismissed before the status is read, so it closes whatever the
                // outcome.
                dismissLoadingDialog();
                ResponseModel r = response.body();
                // Status 200 closes the screen, 420 has its own message, and any other status
                // shows the server message with its code.
                if (r.getS_status() == 200) {
                    showToast("发布成功");
                    finish();
                } else if (r.getS_status() == 420) {
                    showToast("用户零钱不足");
                }else{
                    showToast(r.getMsg()+", errcode: "+r.getS_status());
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                dismissLoadingDialog();
                showNetErrToast();
            }
        });
    }

    private void postImg(String path) {
        // With no image the question is sent at once, without opening the loading dialog.
        if (path == null || path.equals("")) {
            upImgForAsk();
        } else {
            File file = new File(path);
            long size = 0;
            // The size comes from available() on a fresh stream, which try-with-resources closes;
            // a missing file or read error shows a toast and stops the submission.
            try (FileInputStream fis = new FileInputStream(file)) {
                size = fis.available();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                showToast("图片不存在");
                return;
            } catch (IOException e) {
                e.printStackTrace();
                showToast("图片读取失败");
                return;
            }
            // 2 * 1024 * 1024 = 2,097,152 bytes is the largest accepted image.
            if (size > 2 * 1024 * 1024) {
                showToast("上传的图片不能超过2M");
                return;
            }
            // The file is sent as image/png in form field "multipartFiles" under its own file
            // name, whatever its actual format.
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
            MultipartBody.Part part = MultipartBody.Part.createFormData("multipartFiles", file.getName(), requestBody);
            // The dialog stays open across both requests; on upload success it is left for
            // upImgForAsk's callback to dismiss.
            showLoadingDialog();
            mEngine.uploadImg(part).enqueue(new Callback<ResponseModel<AskImgModel>>() {
                @Override
                public void onResponse(Call<ResponseModel<AskImgModel>> call, Response<ResponseModel<AskImgModel>> response) {
                    ResponseModel<AskImgModel> r = response.body();
                    if (r.getS_status() == 200) {
                        // coverid is set before upImgForAsk() runs, so the question carries the
                        // new cover id.
                        coverid = r.getResult().getId();
                        upImgForAsk();
                    } else {
                        dismissLoadingDialog();
                        showToast(r.getMsg()+", errcode: "+r.getS_status());
                    }
                }

                @Override
                public void onFailure(Call<ResponseModel<AskImgModel>> call, Throwable t) {
                    dismissLoadingDialog();
                    showNetErrToast();
                }
            });
        }
    }

    /**
     * If any character of the inserted text matches the pattern, returning "" drops the whole
     * insertion; returning null accepts the text unchanged.
     */
    private InputFilter emojiFilter = new InputFilter() {
        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };

    public InputFilter[] emojiFilters = new InputFilter[]{
            emojiFilter
    };

    /**
     * Returns true only for a total of 1 to 720 hours (30 * 24). Example: day2 "2" and hour "5"
     * give 2 * 24 + 5 = 53, so endTime becomes "53". An hour of 24 or more is reset to "0" and
     * counted as zero. An empty day2 becomes "0".
     */
    boolean checkSetTime() {
        int totalHours = 0;
        // An empty day field is written back as "0" so the deadline summary shows zero days.
        if (day2 == null || day2.equals("")) {
            day2 = "0";
            if (hour != null && !hour.equals("") && Integer.valueOf(hour) < 24) {
                totalHours += Integer.valueOf(hour);
            } else {
                hour = "0";
            }
        } else {
            // Day text is counted as whole days, e.g. "3" adds 72 hours.
            totalHours += Integer.valueOf(day2)*24;
            if (hour != null && !hour.equals("") && Integer.valueOf(hour) < 24) {
                totalHours += Integer.valueOf(hour);
            } else {
                hour = "0";
            }

        }
        // endTime is updated even when the check fails, so it always reflects the last
        // computation.
        endTime = String.valueOf(totalHours);

        // Rejects a zero total and anything above 720 hours, e.g. 31 days is 744 hours and fails.
        if (TextUtils.equals(endTime, "0") || totalHours > 30 * 24) {
            return false;
        }

        return true;
    }

}
