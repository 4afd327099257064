/*
 * Shows one question with its answers and lets a signed-in user answer, add follow-ups, like,
 * follow, reward, buy hidden answers and share the question. initView reads the question, its list
 * position and a mode from the launching intent, and setListener wires the clicks. processLogic
 * then reloads the question and picks one of three answer loaders by mode. The fields type and
 * ansPosition are shared state: the answer button and the per-answer follow-up links set them, and
 * the confirm button reads them to choose which submit method runs. Each server call goes through
 * mEngine with Retrofit callbacks that check s_status 200 before changing views, and each reloaded
 * question is handed back to the caller through setResult.
 */
package com.telrazo.asking.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

import com.bumptech.glide.Glide;
import com.google.gson.JsonSyntaxException;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.telrazo.asking.R;
import com.telrazo.asking.adapters.AnswerAdapter;
import com.telrazo.asking.engine.BaseUiListener;
import com.telrazo.asking.model.AnsListModel;
import com.telrazo.asking.model.AskListModel;
import com.telrazo.asking.model.ResponseListModel;
import com.telrazo.asking.model.ResponseModel;
import com.telrazo.asking.utils.DateUtils;
import com.telrazo.asking.utils.Util;
import com.telrazo.asking.view.GlideCircleTransform;
import com.telrazo.asking.view.SharePopWindow;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 回答详情页面（回答列表）
 */
public class AnswerActivity extends BaseActivity implements BGAOnItemChildClickListener, AdapterView.OnItemClickListener{

    //控件
    LinearLayout mLL;
    // ===============问题信息===============
    RelativeLayout mRl;


    ImageView mIVBack;
    ImageView mIVShare;
    ImageView mIVIcon;
    ImageView mIVimg;
    TextView mTVTitle;
    TextView mTVNickName;
    /**
     * Follow link in the question header; a tap follows the asker, not an answerer.
     */
    TextView mTVGZ;
    TextView mTVTWCount;
    TextView mTVDSCount;
    TextView mTVContent;
    TextView mTVArea;
    TextView mTVIndu;
    TextView mTVETime;
    TextView mTVAnsCount;
    /**
     * Shows the question's supplement, or a placeholder text when it has none, and is also set
     * locally after a successful supplement submit.
     */
    TextView mTVSupplyContent;
    /**
     * Answer button; initInterFace sizes and shows it only for a viewer other than the asker, and
     * hideAnsArea hides it after any successful submit.
     */
    TextView mTVAns;


    EditText mETSupply;
    /**
     * Supplement editor row, hidden once a supplement has been submitted successfully.
     */
    RelativeLayout mRLSupply;
    TextView mTVSupplySub;

    // ===============问题信息===============


    // ===============回答===============
    RelativeLayout mRLAnswer;
    /**
     * Row holding the hide-answer checkbox; it is collapsed to zero height for follow-ups, because
     * only answerSub reads mCBPermission.
     */
    LinearLayout mLLPermission;
    EditText mETAns;
    /**
     * Checked sends hide "1" with a new answer, unchecked sends "0".
     */
    CheckBox mCBPermission;
    TextView mTVAnsCancel;
    TextView mTVAnsSub;
    // ===============回答===============

    ListView mLvAns;
    /**
     * Built in initView with the intent's question; its rows are replaced by setData from the
     * loaders and patched by setItem after follow-ups.
     */
    AnswerAdapter mAdapter;

    /**
     * Set together with type 2 or 3 by a follow-up tap and read by the confirm button; it is never
     * reset, so it keeps the last tapped row.
     */
    int ansPosition;//回答条目的位置

    /**
     * Values: 1 is set by the answer button, 2 by a follow-up question link, 3 by a follow-up
     * answer link; the confirm button does nothing for any other value.
     */
    int type = 1;//区分回答和回答的追问、追答

    int detailType;// 0 为回答界面，1 我的提问， 2 我的回答
    /**
     * Read from the intent with -1 when absent, and handed back unchanged in every result set by
     * loadAsk.
     */
    int askPosition;// 提问列表上的条目位置

    //问题对象
    AskListModel askListModel;

    //分享
    private SharePopWindow mSharePopwindow;
    //微信相关
    private IWXAPI api;



    /**
     * Finds every view, then reads the mode, the list position and the question parcel from the
     * intent. The adapter is created here with that parcel and the current userModel, so both must
     * be available before this runs; the question itself is refreshed later by loadAsk.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_answer);
        mLL = getViewById(R.id.ans_ll);
        mRl = getViewById(R.id.ans_rl);
        mIVBack = getViewById(R.id.back);
        mTVTitle = getViewById(R.id.title);
        mTVTitle.setText("问题详情");
        mIVShare = getViewById(R.id.toolbar_share);

        //问题信息
        mIVIcon = getViewById(R.id.ans_question_item_icon);
        mIVimg = getViewById(R.id.ans_question_item_img);
        mTVNickName = getViewById(R.id.ans_question_item_nickname);
        mTVGZ = getViewById(R.id.ans_question_item_concern);
        mTVTWCount = getViewById(R.id.ans_question_item_twnum);
        mTVDSCount = getViewById(R.id.ans_question_item_dsnum);
        mTVContent = getViewById(R.id.ans_question_item_content);
        mTVArea = getViewById(R.id.ans_question_item_area);
        mTVIndu = getViewById(R.id.ans_question_item_industry);
        mTVETime = getViewById(R.id.ans_question_item_endtime);
        mTVAnsCount = getViewById(R.id.ans_question_item_anscount);
        mTVSupplyContent = getViewById(R.id.ans_tv_supply_content);
        mTVAns = getViewById(R.id.ans_tv_ans);


        //添加补充
        mETSupply = getViewById(R.id.ans_edt_supply);
        mRLSupply = getViewById(R.id.ans_rl_supply);
        mTVSupplySub = getViewById(R.id.ans_tv_supply_submit);
        //问题信息

        mRLAnswer = getViewById(R.id.ans_rl_ans);
        mLLPermission = getViewById(R.id.ans_ll_permiss);
        mETAns = getViewById(R.id.ans_edt_ans);
        mCBPermission = getViewById(R.id.ans_cb_permiss);
        mTVAnsCancel = getViewById(R.id.ans_tv_cancel);
        mTVAnsSub = getViewById(R.id.ans_tv_confirm);
        mLvAns = getViewById(R.id.ans_lv);

        Drawable drawable=getResources().getDrawable(R.mipmap.bottom_publish_sel);
        // The publish icon is sized to 20 by 20 dp by hand, because setCompoundDrawables draws
        // with the drawable's own bounds.
        drawable.setBounds(0, 0, Util.dip2px(mApp,20), Util.dip2px(mApp,20));
        mTVAns.setCompoundDrawables(drawable, null, null, null);
        // 0 为回答界面，1 为提问页面 我的提问，2为我的回答查看详情
        detailType = getIntent().getIntExtra("type",0);
        askPosition = getIntent().getIntExtra("position",-1);
        askListModel = getIntent().getParcelableExtra("askmodel");
        mAdapter = new AnswerAdapter(mApp,userModel,askListModel);
    }

    /**
     * Routes header, toolbar and input-panel taps to onClick, whole-row taps to onItemClick, and
     * taps on controls inside a row to onItemChildClick.
     */
    @Override
    protected void setListener() {
        mLL.setOnClickListener(this);
        mLvAns.setOnItemClickListener(this);
        mIVBack.setOnClickListener(this);
        mTVGZ.setOnClickListener(this);
        mIVShare.setOnClickListener(this);
        mAdapter.setOnItemChildClickListener(this);
        mIVimg.setOnClickListener(this);
        mTVAns.setOnClickListener(this);
        mTVAnsCancel.setOnClickListener(this);
        mTVAnsSub.setOnClickListener(this);
        mTVSupplySub.setOnClickListener(this);
        // The answer field caps input at 1000 characters and drops any insertion the emoji filter
        // matches; the same field serves new answers and both kinds of follow-up.
        mETAns.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000), emojiFilter});
    }

    /**
     * Creates the WeChat API and the share popup, attaches the adapter, then starts two requests
     * at once: the question reload and one answer list chosen by detailType. The two callbacks can
     * finish in either order, and neither reads the other's result.
     */
    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // WeChat API handle, used only by shareToWX.
        api = WXAPIFactory.createWXAPI(mApp, "WX_APP_ID_PLACEHOLDER");
        // The popup gets this activity as its click listener, so its share buttons arrive in
        // onClick under the pengyouquan, wx_friend, qq_friend and qqkongjian ids.
        mSharePopwindow = new SharePopWindow(this,this);

        mLvAns.setAdapter(mAdapter);
        // When logged out an empty id is sent; it is still non-null, so loadAsk still sizes the
        // answer button by comparing it with the asker's uid.
        String userid = userModel == null ? "" : userModel.getId();
        //加载问题信息
        loadAsk(userid);
        // Mode 0 uses loadAns, mode 1 loadMyAskAns and mode 2 loadMyAnsAns; any other mode
        // requests no answers at all.
        if (detailType == 0) {
            //加载回答列表
            mEngine.loadAns(askListModel.getId(),userid,"")
                    .enqueue(new Callback<ResponseListModel<AnsListModel>>() {
                        @Override
                        public void onResponse(Call<ResponseListModel<AnsListModel>> call, Response<ResponseListModel<AnsListModel>> response) {
                            ResponseListModel<AnsListModel> r = response.body();
                            // A 200 with a null result keeps the current rows; any other status
                            // shows the server message followed by its code.
                            if (r.getS_status() == 200) {
                                if (r.getResult() != null) {
                                    mAdapter.setData(r.getResult());
                                }
                            } else {
                                showToast(r.getMsg() + ", errcode: " + r.getS_status());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseListModel<AnsListModel>> call, Throwable t) {
                            // A JsonSyntaxException produces no toast; only other failures, such
                            // as network errors, show the network message. The same rule is used
                            // by most callbacks below.
                            if (!(t instanceof JsonSyntaxException)) {
                                showNetErrToast();
                            }

                        }
                    });
        } else if (detailType == 1) {
            //根据问题ID 获取我的提问的 回答
            mEngine.loadMyAskAns(askListModel.getId(),userid)
                    .enqueue(new Callback<ResponseListModel<AnsListModel>>() {
                        @Override
                        public void onResponse(Call<ResponseListModel<AnsListModel>> call, Response<ResponseListModel<AnsListModel>> response) {
                            ResponseListModel<AnsListModel> r = response.body();
                            if (r.getS_status() == 200) {
                                if (r.getResult() != null) {
                                    mAdapter.setData(r.getResult());
                                }
                            } else {
                                showToast(r.getMsg() + ", errcode: " + r.getS_status());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseListModel<AnsListModel>> call, Throwable t) {
                            if (!(t instanceof JsonSyntaxException)) {
                                showNetErrToast();
                            }
                        }
                    });
        } else if (detailType == 2) {
            //根据问题ID， 用户ID 获取我的回答的 的回答
            mEngine.loadMyAnsAns(askListModel.getId(),userid)
                    .enqueue(new Callback<ResponseListModel<AnsListModel>>() {
                        @Override
                        public void onResponse(Call<ResponseListModel<AnsListModel>> call, Response<ResponseListModel<AnsListModel>> response) {
                            ResponseListModel<AnsListModel> r = response.body();
                            if (r.getS_status() == 200) {
                                if (r.getResult() != null) {
                                    mAdapter.setData(r.getResult());
                                }
                            } else {
                                showToast(r.getMsg() + ", errcode: " + r.getS_status());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseListModel<AnsListModel>> call, Throwable t) {
                            if (!(t instanceof JsonSyntaxException)) {
                                showNetErrToast();
                            }
                        }
                    });

        }
    }

    /**
     * Handles every view click of this screen, including the four share buttons inside the share
     * popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ans_ll:
                // Tapping the root layout closes the answer panel and its keyboard, the same as
                // the cancel button.
                mRLAnswer.setVisibility(View.GONE);
                hideSoftKeyboard(mETAns,this);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.toolbar_share:
                // The window is dimmed to half opacity before the share popup is shown from the
                // bottom.
                Util.backgroundAlpha(this,0.5f);
                mSharePopwindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
                // 关注
            case R.id.ans_question_item_concern:
                if (userModel == null) {
                    showToast("请先登录");
                } else {
                    // Follows the asker by uid; statuses 200 and 201 each get their own message,
                    // and anything else shows the server text with its code.
                    mEngine.reqAddGZ(userModel.getId(),askListModel.getUid())
                            .enqueue(new Callback<ResponseModel>() {
                                @Override
                                public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                                    ResponseModel r = response.body();
                                    if (r.getS_status() == 200) {
                                        showToast("关注成功");
                                    } else if (r.getS_status() == 201) {
                                        showToast("该用户已在关注列表");
                                    } else {
                                        showToast(r.getMsg() + ", errcode: " + r.getS_status());
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseModel> call, Throwable t) {
                                    if (!(t instanceof JsonSyntaxException)) {
                                        showNetErrToast();
                                    }
                                }
                            });
                }

                break;
            case R.id.ans_question_item_img:
                showPopupWindow(v);
                break;
                // 提交补充
            case R.id.ans_tv_supply_submit:
                if (userModel == null) {
                    showToast("请先登录");
                } else {
                    // A blank or whitespace-only supplement is refused before any request is made.
                    if (mETSupply.getText().toString().trim().equals("")) {
                        showToast("内容不能为空");
                    } else {
                        mEngine.askForSupply(askListModel.getId(),
                                userModel.getId(),
                                mETSupply.getText().toString().trim())
                                .enqueue(new Callback<ResponseModel<AskListModel>>() {
                                    @Override
                                    public void onResponse(Call<ResponseModel<AskListModel>> call, Response<ResponseModel<AskListModel>> response) {
                                        ResponseModel<AskListModel> r = response.body();
                                        if (r.getS_status() == 200) {
                                            showToast("提交成功");
                                            // On success the header shows the trimmed text read
                                            // again from the field, not from the response, and the
                                            // supplement editor is hidden.
                                            mTVSupplyContent.setText(mETSupply.getText().toString().trim());
                                            mRLSupply.setVisibility(View.GONE);
                                        } else {
                                            showToast(r.getMsg() + "errcode" + r.getS_status());
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseModel<AskListModel>> call, Throwable t) {
                                        if (!(t instanceof JsonSyntaxException)) {
                                            showNetErrToast();
                                        }
                                    }
                                });

                    }
                }
                break;
                // 回答
            case R.id.ans_tv_ans:
                if (userModel == null)
                    showToast("请先登录");
                else {
                    // A new answer, with the permission row a follow-up tap may have collapsed.
                    type = 1;
                    ViewGroup.LayoutParams pp = mLLPermission.getLayoutParams();
                    pp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mLLPermission.setLayoutParams(pp);
                    mLLPermission.setVisibility(View.VISIBLE);
                    mRLAnswer.setVisibility(View.VISIBLE);
                    // The keyboard is requested only on this path; the follow-up links open the
                    // panel without it.
                    showSoftKeyboard(mETAns,this);
                }
                break;
                // 取消回答 or 其他
            case R.id.ans_tv_cancel:
                mRLAnswer.setVisibility(View.GONE);
                hideSoftKeyboard(mETAns,this);
                break;
                // 提交回答 or 其他
            case R.id.ans_tv_confirm:
                // Dispatches on the type set by the last tap that opened the panel; for 2 and 3
                // the row at ansPosition is read from the adapter at submit time.
                if (type == 1) { //回答提交
                    answerSub();
                } else if (type == 2) {//追问提交
                    zhuiwenSub(mAdapter.getItem(ansPosition),ansPosition);
                } else if (type == 3){//追答提交
                    zhuidaSub(mAdapter.getItem(ansPosition),ansPosition);
                }
                break;

            case R.id.pengyouquan://朋友圈
                // A fresh launcher bitmap is decoded on each tap because shareToWX recycles the
                // bitmap it receives.
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                // The timeline share uses the question text as its title, while the friend share
                // below uses the app name as title; both use the question text as description.
                shareToWX(askListModel.getContent(), "http://www.share.example/home/share/index?aid=" + askListModel.getId(), askListModel.getContent(), bmp, SendMessageToWX.Req.WXSceneTimeline);
                break;
            case R.id.wx_friend://微信好友
                Bitmap bmp2 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                shareToWX("答疑助手", "http://www.share.example/home/share/index?aid=" + askListModel.getId(), askListModel.getContent(), bmp2, SendMessageToWX.Req.WXSceneSession);
                break;
            case R.id.qq_friend://qq好友
                // QQ shares pass a list with one fixed image URL; the last argument 2 selects the
                // QQ friend path in shareToQQ and 1 the Qzone path.
                ArrayList<String> imgs2 = new ArrayList<>();
                imgs2.add("http://www.share.example/Uploads/Picture/2017-09-29/59cdab3953cad.png");
                shareToQQ("答疑助手", "http://www.share.example/home/share/index?aid=" + askListModel.getId(), askListModel.getContent(),imgs2, 2);
                break;
            case R.id.qqkongjian://qq空间
                ArrayList<String> imgs = new ArrayList<>();
                imgs.add("http://www.share.example/Uploads/Picture/2017-09-29/59cdab3953cad.png");
                shareToQQ("答疑助手", "http://www.share.example/home/share/index?aid=" + askListModel.getId(), askListModel.getContent(), imgs, 1);
                break;
            default:
                break;
        }

    }


    // 带点击事件的item点击事件
    @Override
    public void onItemChildClick(ViewGroup parent, final View childView, final int position) {
        // Dispatches on the id of the tapped control inside an answer row; position indexes the
        // adapter's rows, and every branch first requires a signed-in user.
        if (childView.getId() == R.id.ans_item_zan) {
            if (userModel == null) {
                showToast("请先登录");
            } else {
                //点赞请求 area赞的数量。图标状态
                childView.setClickable(false);
                // The icon shown before the tap, put back if the request fails.
                final int shown = Integer.parseInt(childView.getTag().toString());
                // The tag holds the drawable resource id now shown. The icon is toggled at once,
                // before the server replies, and the tag is updated to match; the view was made
                // unclickable just above so a second tap cannot start another request.
                Drawable drawable;
                if (Integer.parseInt(childView.getTag().toString()) == R.mipmap.like) {
                    drawable=getResources().getDrawable(R.mipmap.like_un);
                    drawable.setBounds(0, 0, Util.dip2px(mApp,30), Util.dip2px(mApp,30));
                    ((TextView)childView).setCompoundDrawables(drawable, null, null, null);
                    childView.setTag(R.mipmap.like_un);
                } else {
                    drawable=getResources().getDrawable(R.mipmap.like);
                    drawable.setBounds(0, 0, Util.dip2px(mApp,30), Util.dip2px(mApp,30));
                    ((TextView)childView).setCompoundDrawables(drawable, null, null, null);
                    childView.setTag(R.mipmap.like);
                }

                // Sends the question id, the user id and the tapped answer's id; on 200 the server
                // returns the new like count as a string.
                mEngine.reqZan(askListModel.getId(),userModel.getId(),mAdapter.getItem(position).getId())
                        .enqueue(new Callback<ResponseModel<String>>() {
                            @Override
                            public void onResponse(Call<ResponseModel<String>> call, Response<ResponseModel<String>> response) {
                                ResponseModel<String> r = response.body();
                                if (r.getS_status() == 200) {
                                    // 返回的是点赞的数量
                                    String upcount = r.getResult();
                                    int i = Integer.valueOf(upcount);
                                    // Counts above 999 are capped in the label: a reply of 1200
                                    // shows 999+, while 999 shows 999.
                                    if (i > 999) {
                                        ((TextView)childView).setText("999+");
                                    } else {
                                        ((TextView)childView).setText(String.valueOf(i));
                                    }
                                } else {
                                    showToast(r.getMsg() + "errcode" + r.getS_status());
                                }
                                // Clickability comes back whatever the status, and the toggled
                                // icon is kept even for a non-200 reply.
                                childView.setClickable(true);
                            }

                            @Override
                            public void onFailure(Call<ResponseModel<String>> call, Throwable t) {
                                if (!(t instanceof JsonSyntaxException)) {
                                    showNetErrToast();
                                }
                                childView.setClickable(true);
                                //连接出错，状态恢复
                                Drawable drawable;
                                // Only a failed call puts back the icon and tag saved in shown
                                // before the toggle.
                                drawable=getResources().getDrawable(shown);
                                drawable.setBounds(0, 0, Util.dip2px(mApp,30), Util.dip2px(mApp,30));
                                ((TextView)childView).setCompoundDrawables(drawable, null, null, null);
                                childView.setTag(shown);
                            }
                        });
            }
        } else if (childView.getId() == R.id.ans_tv_zhuiwen) {
            if (userModel == null) {
                showToast("请先登录");
            } else {
                // A follow-up needs no hide option, so the permission row is collapsed to zero
                // height and hidden; the answer button's branch in onClick restores it.
                ViewGroup.LayoutParams pp = mLLPermission.getLayoutParams();
                pp.height = Util.dip2px(mApp,0);
                mLLPermission.setLayoutParams(pp);
                mLLPermission.setVisibility(View.GONE);
                mRLAnswer.setVisibility(View.VISIBLE);
                // The kind and the row position are stored for the confirm button, which sends
                // zhuiwenSub for type 2.
                type = 2;
                ansPosition = position;
            }
        } else if (childView.getId() == R.id.ans_tv_zhuida) {
            if (userModel == null) {
                showToast("请先登录");
            } else {
                ViewGroup.LayoutParams pp = mLLPermission.getLayoutParams();
                pp.height = Util.dip2px(mApp,0);
                mLLPermission.setLayoutParams(pp);
                mLLPermission.setVisibility(View.GONE);
                mRLAnswer.setVisibility(View.VISIBLE);
                // Same panel setup as a follow-up question, but type 3 makes the confirm button
                // send zhuidaSub.
                type = 3;
                ansPosition = position;
            }
        } else if (childView.getId() == R.id.ans_item_ds) {
            if (userModel == null) {
                showToast("请先登录");
            } else {
                //打赏
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Rewarding is confirmed in a dialog first; on confirm cainaAns is sent with the
                // payer id, the answerer's uid and the question id.
                builder.setTitle("提示");
                builder.setMessage("确定要打赏该用户并结束问题吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mEngine.cainaAns(userModel.getId(),
                                mAdapter.getItem(position).getUid(),
                                askListModel.getId())
                                .enqueue(new Callback<ResponseModel<String>>() {
                                    @Override
                                    public void onResponse(Call<ResponseModel<String>> call, Response<ResponseModel<String>> response) {
                                        ResponseModel r = response.body();
                                        // Success shows a second dialog whose button finishes this
                                        // activity, since the question is closed by then.
                                        if (r.getS_status() == 200) {
                                           AlertDialog.Builder builder = new AlertDialog.Builder(AnswerActivity.this);
                                            builder.setTitle("提示");
                                            builder.setMessage("打赏成功，问题已关闭");
                                            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    //关闭回答页面
                                                    finish();
                                                }
                                            });
                                            builder.create().show();
                                        } else {
                                            showToast(r.getMsg() + "errcode" + r.getS_status());
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseModel<String>> call, Throwable t) {
                                        // Unlike most callbacks here, every failure, a
                                        // JsonSyntaxException included, shows the network message.
                                        showNetErrToast();
                                    }
                                });
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }

        } else if (childView.getId() == R.id.ans_tv_listen) {
            if (userModel == null) {
                showToast("请先登录");
            } else {
                // Buying a hidden answer is also confirmed in a dialog; buyAnswer sends the buyer
                // id, the answer id, the answerer's uid and the question id.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("温馨提示");
                builder.setMessage("确定支付1元查看隐藏答案？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //支付
                        mEngine.buyAnswer(userModel.getId(),
                                mAdapter.getItem(position).getId(),
                                mAdapter.getItem(position).getUid(),
                                askListModel.getId())
                                .enqueue(new Callback<ResponseModel<String>>() {
                                    @Override
                                    public void onResponse(Call<ResponseModel<String>> call, Response<ResponseModel<String>> response) {
                                        ResponseModel<String> r = response.body();
                                        if (r.getS_status() == 200) {
                                            // On success the listen control is hidden and its
                                            // sibling answer area, found through the control's
                                            // parent, is shown in place without reloading the
                                            // list.
                                            childView.setVisibility(View.GONE);
                                            ((ViewGroup)childView.getParent()).findViewById(R.id.ans_item_ansarea).setVisibility(View.VISIBLE);
                                            showToast("支付成功");
                                        } else if (r.getS_status() == 321) {
                                            showToast("你已购买过该答案");
                                        } else if (r.getS_status() == 322) {
                                            showDepoDialog();
                                        } else {
                                            showToast("无法购买，该问题可能已失效");
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseModel<String>> call, Throwable t) {
                                        showNetErrToast();
                                    }
                                });
                        // The confirm dialog closes right after the request is queued, not when it
                        // completes.
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }

        } else if (childView.getId() == R.id.ans_item_concern) {
            if (userModel == null) {
                showToast("请先登录");
            } else {
                // Follows the answerer of the tapped row by uid, with the same status handling as
                // the header follow link.
                mEngine.reqAddGZ(userModel.getId(),mAdapter.getItem(position).getUid())
                        .enqueue(new Callback<ResponseModel>() {
                            @Override
                            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                                ResponseModel r = response.body();
                                if (r.getS_status() == 200) {
                                    showToast("关注成功");
                                } else if (r.getS_status() == 201) {
                                     showToast("该用户已在关注列表");
                                } else {
                                    showToast(r.getMsg() + ", errcode: " + r.getS_status());
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseModel> call, Throwable t) {
                                if (!(t instanceof JsonSyntaxException)) {
                                    showNetErrToast();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Reloads the question into the header and into the result that going back hands over. A null
     * currentUserId leaves the answer button as it is.
     */
    void loadAsk(final String currentUserId) {
        // Fetches the question list filtered to this question's id and takes its first element as
        // the fresh question; the other fixed arguments are passed through unchanged.
        mEngine.loadAskList("12", "1","1","","","","",askListModel.getId())
                .enqueue(new Callback<ResponseListModel<AskListModel>>() {
                    @Override
                    public void onResponse(Call<ResponseListModel<AskListModel>> call, Response<ResponseListModel<AskListModel>> response) {
                        ResponseListModel<AskListModel> r = response.body();
                        if (r.getS_status() == 200) {
                            if (r.getResult() != null) {
                                askListModel = r.getResult().get(0);
                                // The result is set on every successful reload, so the caller
                                // receives the latest copy under newmodel together with
                                // askPosition, even when nothing was changed on this screen.
                                setResult(200, new Intent().putExtra("newmodel", askListModel).putExtra("position", askPosition));
                                initAskArea();
                                if (currentUserId != null) {
                                    //在获取完问题信息后，初始化按钮（ 在获取用户ID,问题信息后才能调用）
                                    initInterFace(currentUserId);
                                }
                            }
                        } else {
                            showToast(r.getMsg() + ", errcode: " + r.getS_status());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseListModel<AskListModel>> call, Throwable t) {
                        // Here a parse failure is reported as the question being missing or
                        // deleted instead of staying silent.
                        if (t instanceof JsonSyntaxException) {
                            showToast("问题不存在或已删除");
                        } else {
                            showNetErrToast();
                        }
                    }
                });
    }

    /**
     * 分享回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ 分享的请求码
        if (requestCode == 10104) {
            // Only the QQ share request code is forwarded to the Tencent SDK, which reports to a
            // new BaseUiListener; other request codes are ignored.
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    new BaseUiListener());
        }
    }

    //回答提交，成功后刷新回答列表
    void answerSub() {
        // Reads and trims the shared answer field and maps the checkbox to hide, "1" when checked
        // and "0" otherwise.
        final String answer = mETAns.getText().toString().trim();
        String hide;
        if (mCBPermission.isChecked()) {
            hide = "1";
        } else {
            hide = "0";
        }
        // Blank text stops here with a toast, and nothing is sent.
        if (answer.trim().equals("")) {
            showToast("回答内容不能为空");
        } else {
            mEngine.answer(askListModel.getId(),userModel.getId(),answer,hide)
                    .enqueue(new Callback<ResponseModel>() {
                        @Override
                        public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                            ResponseModel r = response.body();
                            // After a successful post the panel and answer button are hidden, the
                            // question is reloaded with a null id so the button stays hidden, and
                            // the answer list is fetched again.
                            if (r.getS_status() == 200) {
                                showToast("回复成功");
                                hideAnsArea();
                                loadAsk(null);
                                //再次请求回答列表刷新
                                mEngine.loadAns(askListModel.getId(),userModel.getId(),"")
                                        .enqueue(new Callback<ResponseListModel<AnsListModel>>() {
                                            @Override
                                            public void onResponse(Call<ResponseListModel<AnsListModel>> call, Response<ResponseListModel<AnsListModel>> response) {
                                                ResponseListModel<AnsListModel> r = response.body();
                                                if (r.getS_status() == 200) {
                                                    if (r.getResult() != null) {
                                                        mAdapter.setData(r.getResult());
                                                    }
                                                } else if (r.getS_status() == 330) {
                                                    showToast("你已经回答过该问题");
                                                } else {
                                                    showToast(r.getMsg() + ", errcode: " + r.getS_status());
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<ResponseListModel<AnsListModel>> call, Throwable t) {
                                                if (!(t instanceof JsonSyntaxException)) {
                                                    showNetErrToast();
                                                }
                                            }
                                        });
                            } else {
                                showToast(r.getMsg() + ", errcode: " + r.getS_status());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseModel> call, Throwable t) {
                            if (!(t instanceof JsonSyntaxException)) {
                                showNetErrToast();
                            }
                        }
                    });
        }
    }

    //每条回答都有 追问，追答的接口
    void zhuiwenSub(final AnsListModel model, final int position) {
        // Sends the trimmed field text for the given answer with kind "1" to the shared follow-up
        // endpoint; zhuidaSub uses "2" for the same call.
        final String zhuiwen = mETAns.getText().toString().trim();
        if (zhuiwen.equals("")) {
            showToast("内容不能为空");
        } else {
            mEngine.zhuiwenAndzhuida(model.getId(),
                    "1",
                    zhuiwen)
                    .enqueue(new Callback<ResponseModel<AnsListModel>>() {
                        @Override
                        public void onResponse(Call<ResponseModel<AnsListModel>> call, Response<ResponseModel<AnsListModel>> response) {
                            ResponseModel r = response.body();
                            if (r.getS_status() == 200) {
                                // On success the row's model is updated locally and written back
                                // at the same position instead of reloading the list, then the
                                // panel closes.
                                model.setZhuiwen(zhuiwen);
                                mAdapter.setItem(position,model);
                                hideAnsArea();
                            } else {
                                showToast(r.getMsg() + "errcode" + r.getS_status());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseModel<AnsListModel>> call, Throwable t) {
                            if (!(t instanceof JsonSyntaxException)) {
                                showNetErrToast();
                            }
                        }
                    });
        }
    }

    /**
     * Mirror of zhuiwenSub for a follow-up answer: it sends kind "2" and stores the text with
     * setZhuida before the row is written back.
     */
    void zhuidaSub(final AnsListModel model, final int position) {
        final String zhuida = mETAns.getText().toString().trim();
        if (zhuida.equals("")) {
            showToast("内容不能为空");
        } else {
            mEngine.zhuiwenAndzhuida(model.getId(),"2",zhuida)
                    .enqueue(new Callback<ResponseModel<AnsListModel>>() {
                        @Override
                        public void onResponse(Call<ResponseModel<AnsListModel>> call, Response<ResponseModel<AnsListModel>> response) {
                            ResponseModel r = response.body();
                            if (r.getS_status() == 200) {
                                model.setZhuida(zhuida);
                                mAdapter.setItem(position,model);
                                hideAnsArea();
                            } else {
                                showToast(r.getMsg() + "errcode" + r.getS_status());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseModel<AnsListModel>> call, Throwable t) {
                            if (!(t instanceof JsonSyntaxException)) {
                                showNetErrToast();
                            }
                        }
                    });
        }
    }

    //提交成功后隐藏
    void hideAnsArea() {
        // Closes the input panel, hides the answer button with GONE and drops the keyboard; it
        // runs after each successful submit of any type.
        mRLAnswer.setVisibility(View.GONE);
        mTVAns.setVisibility(View.GONE);
        hideSoftKeyboard(mETAns,this);
    }

    void initInterFace(String userid) {
        // The button is shown at 30 dp only for a non-null id that differs from the asker's uid;
        // otherwise it is made invisible and given zero height so it takes no space. Example:
        // viewer u1 on a question asked by u1 gets the hidden zero-height button, viewer u2 gets
        // the visible one.
        if (null != userid && !TextUtils.equals(askListModel.getUid(),userid)) {
            ViewGroup.LayoutParams pp = mTVAns.getLayoutParams();
            pp.height = Util.dip2px(mApp,30);
            mTVAns.setLayoutParams(pp);
            mTVAns.setVisibility(View.VISIBLE);
        } else {
            mTVAns.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams pp = mTVAns.getLayoutParams();
            pp.height = Util.dip2px(mApp,0);
            mTVAns.setLayoutParams(pp);
        }
    }

    void initAskArea() {
        // Fills the header from askListModel; it runs only from loadAsk after a reload, not from
        // initView.
        Glide.with(mApp)
                .load(askListModel.getUpath())
                .bitmapTransform(new GlideCircleTransform(mApp))
                .into(mIVIcon);
        mTVNickName.setText(askListModel.getNickname());
        mTVTWCount.setText("提问" + askListModel.getTw_nub()+ "次");
        mTVDSCount.setText("打赏" + askListModel.getDs_nub()+ "次");
        // The amount prefix is coloured by a span from 0 to the sum's length plus 3, covering the
        // opening bracket, currency sign, amount and closing bracket. Example: sum 50 gives "[￥50]
        // text", and the span covers the five characters [￥50].
        SpannableString spannableString = new SpannableString("[￥" + askListModel.getSum() + "] " + askListModel.getContent());
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FE8001")),0,askListModel.getSum().length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTVContent.setText(spannableString);
        mTVArea.setText(askListModel.getAname());
        mTVIndu.setText(askListModel.getCname());
        mTVETime.setText(DateUtils.fmtEndTime(askListModel.getEnd_date()));
        mTVAnsCount.setText("回答人数：" + askListModel.getComment());
        //有图片显示图片，无则隐藏
        if (askListModel.getPath() != null && !TextUtils.equals(askListModel.getPath(),"")) {
            mIVimg.setVisibility(View.VISIBLE);
            Glide.with(mApp)
                    .load(askListModel.getPath())
                    .into(mIVimg);
        } else {
            mIVimg.setVisibility(View.GONE);
        }
        // A null or empty description shows the placeholder text instead.
        if (askListModel.getDescription() != null && !askListModel.getDescription().equals("")) {
            mTVSupplyContent.setText(askListModel.getDescription());
        } else {
            mTVSupplyContent.setText("暂无补充");
        }
    }

    /**
     * 弹出问题大图，点击图片或屏幕其它地方消失
     * */
    void showPopupWindow(View view) {
        // 加载popupWindow的布局文件
        View contentView = LayoutInflater.from(view.getContext()).inflate(R.layout.ans_popwin_img,null);
        final ImageView image = (ImageView) contentView.findViewById(R.id.ans_popwin_iv_bigimg);
        // The popup is created focusable and given a background drawable, so a touch outside it
        // dismisses it as well as a tap on the image.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_bg));
        popupWindow.setTouchable(true);
        final Activity activity = this;

        // Dismissal by any route restores the window opacity that is dimmed just before the popup
        // is shown.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.backgroundAlpha(activity, 1f);
            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        Glide.with(mApp)
                .load(askListModel.getPath())
                .into(image);
        Util.backgroundAlpha(this, 0.5f);

        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }


    /**
     * Offers a top-up when the balance is too low. The recharge button opens DepositActivity2 with
     * REORDER_TO_FRONT, so an instance already in the task is brought forward instead of a new
     * one; the other button only closes the dialog.
     */
    void showDepoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("零钱不足，是否前往充值？");
        builder.setNegativeButton("充值", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(mApp,DepositActivity2.class)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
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

    /***************微信分享****************/
    private void shareToWX(String title, String linkUrl, String text, Bitmap bmp, int sendReqScene ) {
        // Builds a WeChat webpage message from the link, title and description with a 150 by 150
        // thumbnail, and sends it to the given scene.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = linkUrl;
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // 填写网页标题、描述、位图
        msg.title = title;
        msg.description = text;
        // The thumbnail is scaled from the given bitmap, which is then recycled, so callers must
        // not reuse the bitmap they pass in.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        msg.thumbData = com.telrazo.asking.pay.wx.Util.bmpToByteArray(thumbBmp, true);
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        //transaction字段用于唯一标识一个请求
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = sendReqScene;
        api.sendReq(req);
    }

    /**
     * Appends the current time in milliseconds to type, or returns the bare time for a null type;
     * for type webpage and a clock of 123 ms the result is webpage123.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /*************微信分享****************/
    /***************qq分享****************/
    private void shareToQQ(String title, String linkUrl, String text, ArrayList<String> imgUrl, int type){ //type = 1 为qq空间，其他为qq好友

        // A Tencent instance is created for each share. Type 1 sends a Qzone bundle carrying the
        // whole image list; any other type sends a QQ friend share that uses only the first URL,
        // so the list must not be empty, and hides the Qzone item in the share dialog.
        Tencent mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", mApp);
        if (type == 1) {//qq空间
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("summary", text);
            bundle.putString("targetUrl", linkUrl);
            bundle.putStringArrayList("imageUrl", imgUrl);
            mTencent.shareToQzone(this, bundle, new BaseUiListener());
        } else {//qq好友
            Bundle params = new Bundle();
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, text);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, linkUrl);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl.get(0));
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "答疑助手");//返回APP的名字
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
            mTencent.shareToQQ(this, params, new BaseUiListener());
        }

    }
    /**************qq分享*****************/

    private static InputFilter emojiFilter = new InputFilter() {
        // Matches characters from two surrogate-pair blocks and from the range 2600 to 27FF; the
        // case flags do not change what these ranges match.
        Pattern emoji = Pattern.compile(
                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Any match anywhere in the inserted text rejects the whole insertion by returning the
            // empty string, so pasting a sentence with one such symbol inserts nothing; returning
            // null keeps the insertion as typed.
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };
    /**
     * Public array holding only the emoji filter, without the length cap used on the answer field.
     */
    public static InputFilter[] emojiFilters = new InputFilter[]{emojiFilter};

    /**
     * Makes the field focusable, focuses it and sets the window's soft input mode to always
     * visible.
     */
    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * 隐藏软键盘
     *
     * @param et:
     * @param context
     */
    public static void hideSoftKeyboard(EditText et, Context context) {
        // A null field or context does nothing; otherwise the keyboard is hidden through the
        // field's window token.
        if (et != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }

    /**
     * 显示软键盘
     *
     * @param et:
     * @param context
     */
    public static void showSoftKeyboard(EditText et, Context context) {
        // A null field or context does nothing; otherwise the input method is asked to show for
        // this field with no flags.
        if (et != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(et, 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on any answer row closes the input panel and keyboard, leaving type and
        // ansPosition as they were.
        mRLAnswer.setVisibility(View.GONE);
        hideSoftKeyboard(mETAns,this);
    }
}
