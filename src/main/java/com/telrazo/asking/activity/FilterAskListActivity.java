/*
 * A question list narrowed by type, area, industry and search text, which processLogic reads from
 * the starting Intent before it loads page 1. Pull-to-refresh resets to page 1 and replaces the
 * data, and load-more appends the next page using the create_time from the last page-1 reply.
 * Tapping a row opens AnswerActivity and writes the edited item back when it returns, while child
 * views either follow the author or open a share popup. The share popup's buttons share
 * shareModel, which has to be set by a share tap before either button is used.
 */
package com.telrazo.asking.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.JsonSyntaxException;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.telrazo.asking.R;
import com.telrazo.asking.adapters.AskAdapter;
import com.telrazo.asking.engine.BaseUiListener;
import com.telrazo.asking.model.AskListModel;
import com.telrazo.asking.model.ResponseListModel;
import com.telrazo.asking.model.ResponseModel;
import com.telrazo.asking.utils.Util;
import com.telrazo.asking.view.SharePopWindow;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FilterAskListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate,
        AdapterView.OnItemClickListener, BGAOnItemChildClickListener {

    TextView mTVTitle;
    private ImageView mIVBack;
    private BGARefreshLayout mRefreshLayout;
    private ListView mDataLv;
    /**
     * Adapter created in initView so setListener can attach the child-click listener before the
     * list is bound.
     */
    private AskAdapter mAdapter;// 绑定的adapter

    private String search;
    private String type;
    /**
     * Page size, fixed at 10 and sent as a string on every list request.
     */
    private String count = "10";
    private String areaId;
    private String induId;
    /**
     * Time string from the last page-1 reply, sent with each load-more request.
     */
    private String create_time;

    /**
     * One-based page index; loadMore raises it before each request and lowers it again on failure,
     * so failed loading of page 2 goes back to 1 and the next attempt asks for page 2 again.
     */
    private int mPageNumber = 1;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_filterask);

        mIVBack = getViewById(R.id.back);
        mTVTitle = getViewById(R.id.title);
        mTVTitle.setText("问题列表");

        mRefreshLayout = getViewById(R.id.rl_listview_refresh);
        mDataLv = getViewById(R.id.lv_listview_data);
        mAdapter = new AskAdapter(mApp);
    }

    @Override
    protected void setListener() {
        mRefreshLayout.setDelegate(this);
        mIVBack.setOnClickListener(this);
        mDataLv.setOnItemClickListener(this);
        mAdapter.setOnItemChildClickListener(this);
    }

    private IWXAPI api;

    @Override
    protected void processLogic(Bundle savedInstanceState) {

        api = WXAPIFactory.createWXAPI(mApp, "YOUR_WX_APP_ID");
        // Missing extras give null, which is sent unchanged to loadAskList.
        areaId = getIntent().getStringExtra("areaid");
        induId = getIntent().getStringExtra("induid");
        search = getIntent().getStringExtra("search");
        type = getIntent().getStringExtra("type");
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(mApp, true);
        moocStyleRefreshViewHolder.setUltimateColor(R.color.custom_imoocstyle);
        moocStyleRefreshViewHolder.setOriginalImage(R.mipmap.custom_mooc_icon);
        moocStyleRefreshViewHolder.setRefreshViewBackgroundColorRes(R.color.colorGray);
        moocStyleRefreshViewHolder.setLoadMoreBackgroundColorRes(R.color.colorGray);
        moocStyleRefreshViewHolder.setSpringDistanceScale(0f);
        mRefreshLayout.setRefreshViewHolder(moocStyleRefreshViewHolder);
        mSharePopwindow = new SharePopWindow(this, this);
        mDataLv.setAdapter(mAdapter);

        // Initial load, like refresh but with no refresh animation to end; an empty create_time is
        // sent because no reply has arrived yet.
        mEngine.loadAskList(type, String.valueOf(mPageNumber), count, "", areaId, induId, search).enqueue(new Callback<ResponseListModel<AskListModel>>() {
            @Override
            public void onResponse(Call<ResponseListModel<AskListModel>> call, Response<ResponseListModel<AskListModel>> response) {
                ResponseListModel<AskListModel> r = response.body();
                if (r.getS_status() == 200) {
                    if (r.getResult() != null) {
                        mAdapter.setData(r.getResult());
                    }
                    create_time = r.getTime();
                } else {
                    showToast(r.getMsg() + ", err code: " + r.getS_status());
                }
            }

            @Override
            public void onFailure(Call<ResponseListModel<AskListModel>> call, Throwable t) {
                // A Gson JsonSyntaxException is a parse failure, not a network one, so it shows no
                // toast and leaves the list empty.
                if (!(t instanceof JsonSyntaxException)) {
                    showNetErrToast();
                }
            }
        });

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        refresh();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning true tells the layout to keep its load-more view until loadMore's callbacks
        // call endLoadingMore.
        loadMore();
        return true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.pengyouquan:

                //微信分享
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                // Shares shareModel, which onItemChildClick sets when the share child is tapped;
                // the link carries that item's id.
                shareToWX("问大侠", "http://share.example/home/share/index?aid=" + shareModel.getId(), shareModel.getContent(), bmp);
                break;
            case R.id.qqkongjian:

                //qq分享
                ArrayList<String> imgs = new ArrayList<String>();
                // Adds the image path only when it is not blank, so Qzone may get an empty list.
                if (shareModel.getPath() != null && !shareModel.getPath().trim().equals("")) {
                    imgs.add(shareModel.getPath());
                }

                shareToQzone("问大侠", "http://share.example/home/share/index?aid=" + shareModel.getId(), shareModel.getContent(), imgs);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AskListModel askListModel = mAdapter.getItem(position);
        // Request code 1001 and the row position come back in onActivityResult, so the edited item
        // replaces the right row; REORDER_TO_FRONT brings an existing AnswerActivity forward
        // instead of stacking another.
        startActivityForResult(new Intent(mApp, AnswerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                .putExtra("askmodel", askListModel).putExtra("position", position), 1001);
    }

    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {
        final AskListModel model = mAdapter.getItem(position);
        // Without a logged-in user, either child action opens the login screen instead.
        if (userModel == null) {
            startActivity(new Intent(mApp, LoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        } else if (childView.getId() == R.id.ask_list_item_concern) {
            mEngine.reqAddGZ(userModel.getId(), model.getUid())
                    .enqueue(new Callback<ResponseModel>() {
                        @Override
                        public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                            ResponseModel r = response.body();
                            // Status 201 from the follow request means the author is already
                            // followed and gets its own toast.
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
        } else if (childView.getId() == R.id.ask_list_item_share) {
            // The window is dimmed to half alpha behind the popup, and the tapped item is kept so
            // the popup's share buttons know what to send.
            Util.backgroundAlpha(this, 0.5f);
            mSharePopwindow.showAtLocation(childView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            shareModel = model;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            // Only resultCode 200 writes back; the row comes from the returned position extra,
            // with -1 if it is missing.
            if (resultCode == 200) {
                mAdapter.setItem(data.getIntExtra("position", -1), (AskListModel) data.getParcelableExtra("newmodel"));
            }
        } else if (requestCode == 10104) {
            // QQ空间分享的回调
            Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
        }
    }

    public void refresh() {
        // Resetting to page 1 also refreshes create_time, so the next load-more starts again from
        // the new first page.
        mPageNumber = 1;
        mEngine.loadAskList(type, String.valueOf(mPageNumber), count, "", areaId, induId, search).enqueue(new Callback<ResponseListModel<AskListModel>>() {
            @Override
            public void onResponse(Call<ResponseListModel<AskListModel>> call, Response<ResponseListModel<AskListModel>> response) {
                mRefreshLayout.endRefreshing();
                ResponseListModel<AskListModel> r = response.body();
                if (r.getS_status() == 200) {
                    if (r.getResult() != null) {
                        mAdapter.setData(r.getResult());
                    }
                    create_time = r.getTime();
                } else {
                    showToast(r.getMsg() + "err code：" + r.getS_status());
                }
            }

            @Override
            public void onFailure(Call<ResponseListModel<AskListModel>> call, Throwable t) {
                mRefreshLayout.endRefreshing();
                // On refresh a parse failure clears the list instead of showing a toast, so the
                // old rows are not left in place.
                if (t instanceof JsonSyntaxException) {
                    mAdapter.clear();
                } else {
                    showNetErrToast();
                }
            }
        });
    }

    public void loadMore() {
        mPageNumber++; //加载更多+1页
        mEngine.loadAskList(type, String.valueOf(mPageNumber), count, create_time, areaId, induId, search).enqueue(new Callback<ResponseListModel<AskListModel>>() {
            @Override
            public void onResponse(Call<ResponseListModel<AskListModel>> call, Response<ResponseListModel<AskListModel>> response) {
                ResponseListModel<AskListModel> r = response.body();
                if (r.getS_status() == 200) {
                    if (r.getResult() != null) {
                        // Appends the page; a 200 reply with a null result leaves the list and the
                        // page index unchanged.
                        mAdapter.addMoreData(r.getResult());
                    }
                } else {
                    mPageNumber--; //加载更多 页码-1
                    showToast(r.getMsg() + "err code：" + r.getS_status());
                }
                // Runs after both branches so the load-more view always closes.
                mRefreshLayout.endLoadingMore();
            }

            @Override
            public void onFailure(Call<ResponseListModel<AskListModel>> call, Throwable t) {
                if (!(t instanceof JsonSyntaxException)) {
                    showNetErrToast();
                }
                mPageNumber--; //加载更多 页码-1
                mRefreshLayout.endLoadingMore();
            }
        });
    }


    private SharePopWindow mSharePopwindow;
    private AskListModel shareModel;

    // 分享到朋友圈
    private int mTargetScene = 1;

    private void shareToWX(String title, String url, String description, Bitmap bmp) {
        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;

        // The launcher icon is decoded again on each share, so the source can be recycled once it
        // has been scaled to the 150 by 150 thumbnail.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        msg.thumbData = com.telrazo.asking.pay.wx.Util.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Gives a tag such as "webpage" followed by the current millisecond count, so the tag
        // differs from one call to the next.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = mTargetScene;
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // A null type gives just the millisecond count.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void shareToQzone(String title, String url, String summary, ArrayList<String> imgs) {
        // A new Tencent instance is made for each share; its outcome comes back through
        // onActivityResult and BaseUiListener.
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mApp);
        final Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("summary", summary);
        bundle.putString("targetUrl", url);
        bundle.putStringArrayList("imageUrl", imgs);
        mTencent.shareToQzone(this, bundle, new BaseUiListener());
    }
}
