/*
 * Shows a paged list of questions with pull-to-refresh and load-more, follow and share actions,
 * and a tap-through to a question's detail screen. processLogic uses the views bound in initView
 * and makes the first load; after that, refresh, loadMore and the visibility hook drive reloads.
 * Every load picks one of two requests by type: a list filtered by type and area, or a distance
 * list built from stored longitude and latitude. The callbacks share mPageNumber and create_time:
 * first-page loads replace the adapter data and store the response time, which later requests send
 * back. Tapping a row's share icon saves that row in shareModel, and onClick reads it when a share
 * target is picked.
 */
package com.telrazo.asking.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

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
import com.telrazo.asking.activity.AnswerActivity;
import com.telrazo.asking.activity.LoginActivity;
import com.telrazo.asking.adapters.AskAdapter;
import com.telrazo.asking.engine.BaseUiListener;
import com.telrazo.asking.model.AskListModel;
import com.telrazo.asking.model.ResponseListModel;
import com.telrazo.asking.model.ResponseModel;
import com.telrazo.asking.utils.SPUtils;
import com.telrazo.asking.utils.Util;
import com.telrazo.asking.view.SharePopWindow;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AskingFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate,
        AdapterView.OnItemClickListener, BGAOnItemChildClickListener {
    private BGARefreshLayout mRefreshLayout;
    private ListView mDataLv;

    /**
     * Pages are 1-based. refresh and setAreaId reset this to 1. loadMore raises it before its
     * request and lowers it again when the request fails or the status is not 200, so the same
     * page is asked for next time.
     */
    private int mPageNumber = 1;
    /**
     * Page size, sent as a string with every list request.
     */
    private String count = "10";

    private AskAdapter mAdapter;

    private SharePopWindow mSharePopwindow;
    /**
     * WeChat share target; no code changes it after this line, so shareToWX always posts to the
     * timeline.
     */
    private int mTargetScene = SendMessageToWX.Req.WXSceneTimeline;

    /**
     * Created in processLogic and used by shareToWX, so WeChat sharing only works after
     * processLogic has run.
     */
    private IWXAPI api;
    /**
     * Row whose share icon was tapped last; onClick uses it to build the share content.
     */
    private AskListModel shareModel;
    // type 为 "0" 时按同城距离加载
    private String type, areaId, induId;

    /**
     * Set by setAreaId; cleared by the load in processLogic or by the next visibility, which
     * reloads the list once.
     */
    private boolean isRefresh;

    /**
     * Server time from the last successful first-page load. loadMore sends it with later pages of
     * the type list, and both distance requests always send it. It is null until the first
     * successful response.
     */
    private String create_time;

    /**
     * Binds the list and its adapter; setListener and processLogic use these views, so this has to
     * run before them.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_asking);
        mRefreshLayout = getViewById(R.id.rl_listview_refresh);
        mDataLv = getViewById(R.id.lv_listview_data);
        mAdapter = new AskAdapter(mApp);
        mDataLv.setAdapter(mAdapter);
    }

    /**
     * Sends pull, load-more, row taps and taps on a row's child views back to this fragment.
     */
    @Override
    protected void setListener() {
        mRefreshLayout.setDelegate(this);
        mDataLv.setOnItemClickListener(this);
        mAdapter.setOnItemChildClickListener(this);
    }

    /**
     * Reads the list type from the arguments, which must hold "type" because every load calls
     * type.equals. It then sets up the WeChat API, the refresh header and the share popup, and
     * fetches the first page.
     */
    @Override
    protected void processLogic(Bundle savedInstanceState) {
        type = getArguments().getString("type");
        api = WXAPIFactory.createWXAPI(mApp, "YOUR_WX_APP_ID");
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(mApp, true);
        moocStyleRefreshViewHolder.setUltimateColor(R.color.custom_imoocstyle);
        moocStyleRefreshViewHolder.setOriginalImage(R.mipmap.custom_mooc_icon);
        moocStyleRefreshViewHolder.setRefreshViewBackgroundColorRes(R.color.colorGray);
        moocStyleRefreshViewHolder.setLoadMoreBackgroundColorRes(R.color.colorGray);
        moocStyleRefreshViewHolder.setSpringDistanceScale(0);
        mRefreshLayout.setRefreshViewHolder(moocStyleRefreshViewHolder);

        // The fragment is passed to the popup; onClick below handles the popup's two share button
        // ids.
        mSharePopwindow = new SharePopWindow(mActivity, this);

        loadAsking();

        // Cleared after the first load so that a setAreaId call made before this point, whose area
        // is already in that load, does not cause a second load on the next visibility.
        isRefresh = false;
    }

    /**
     * Reloads at most once for each setAreaId call; the flag is cleared before the load, and other
     * visibility changes do nothing.
     */
    @Override
    protected void onVisibleToUser() {
        if (isRefresh) {
            isRefresh = false;
            loadAsking();
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        refresh();
    }

    /**
     * Returning true tells the layout that a load-more has begun; every callback path in loadMore
     * closes it with endLoadingMore.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        loadMore();
        return true;
    }

    /**
     * Handles the popup's buttons for the row in shareModel. Both targets get the same page link
     * built from the row's id, with the row's content as the summary.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pengyouquan:
                // The launcher icon is decoded again on each click because shareToWX recycles the
                // bitmap it is given.
                Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher);
                shareToWX(
                        "问大侠",
                        "http://www.share.example/home/share/index?aid="
                                + shareModel.getId(), shareModel.getContent(), bmp
                );
                break;
            case R.id.qqkongjian:
                ArrayList<String> imgs = new ArrayList<>();
                // Qzone gets a one-item image list when the row's path is non-blank; otherwise the
                // list is sent empty.
                if (shareModel.getPath() != null && !shareModel.getPath().trim().equals(""))
                    imgs.add(shareModel.getPath());
                shareToQzone("问大侠", "http://www.share.example/home/share/index?aid="
                                + shareModel.getId(),
                        shareModel.getContent(),
                        imgs
                );
                break;
        }
    }

    /**
     * Opens the detail screen with request code 1001 and passes the position; onActivityResult
     * uses that position to patch the same row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AskListModel askListModel = mAdapter.getItem(position);
        startActivityForResult(new Intent(mApp, AnswerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("askmodel", askListModel)
                .putExtra("position", position), 1001);
    }


    /**
     * Both child actions need a signed-in user. When userModel is null, any child tap opens the
     * login screen and does nothing else.
     */
    @Override
    public void onItemChildClick(ViewGroup parent, View childView, final int position) {
        final AskListModel model = mAdapter.getItem(position);
        if (userModel == null) {
            startActivity(new Intent(mApp, LoginActivity.class).addFlags(Intent
                    .FLAG_ACTIVITY_REORDER_TO_FRONT));
        } else {
            if (childView.getId() == R.id.ask_list_item_concern) {
//                关注提问的用户
                mEngine.reqAddGZ(userModel.getId(), model.getUid())
                        .enqueue(new Callback<ResponseModel>() {

                            @Override
                            public void onResponse(Call<ResponseModel> call, Response<ResponseModel>
                                    response) {
                                ResponseModel r = response.body();
                                // Status 200 means the follow worked and 201 means the user was
                                // already followed; any other status shows the server message with
                                // its code.
                                if (r.getS_status() == 200) {
                                    showToast("关注成功");
                                } else if (r.getS_status() == 201) {
                                    showToast("该用户已在关注列表");
                                } else {
                                    showToast(r.getMsg() + ", errcode: " + r
                                            .getS_status());
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseModel> call, Throwable t) {
                                // A JsonSyntaxException fails without a message; other failures
                                // show the network error toast.
                                if (!(t instanceof JsonSyntaxException)) {
                                    showNetErrToast();
                                }
                            }
                        });
            } else if (childView.getId() == R.id.ask_list_item_share) {
                // Dims the window to half opacity behind the popup.
                Util.backgroundAlpha(mActivity, 0.5f);
                mSharePopwindow.showAtLocation(childView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // Set when the popup opens, before any of its buttons can be tapped, so onClick
                // sees this row.
                shareModel = model;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the detail screen with code 200 changes the list: the row at the
        // returned position is replaced by the edited model. A missing position extra reads as -1.
        if (requestCode == 1001 && resultCode == 200) {
            mAdapter.setItem(data.getIntExtra("position", -1),
                    (AskListModel) data.getParcelableExtra("newmodel"));
        }
    }

    /**
     * Loads page mPageNumber and replaces the whole list, leaving the refresh header alone. The
     * type list sends "" where loadMore sends create_time, while the distance list always sends
     * create_time.
     */
    public void loadAsking() {
//        type 为 "0" 时按同城距离加载，否则按指定类型加载
        if (!type.equals("0")) {
            mEngine.loadAskList(type, String.valueOf(mPageNumber), count, "", areaId, induId, "")
                    .enqueue(new Callback<ResponseListModel<AskListModel>>() {
                        @Override
                        public void onResponse(Call<ResponseListModel<AskListModel>> call,
                                               Response<ResponseListModel<AskListModel>>
                                                       response) {
                            ResponseListModel<AskListModel> r = response.body();
                            // On 200 the result replaces the adapter data, and a null result keeps
                            // the current rows. The server time is stored in both cases for later
                            // pages.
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
                        public void onFailure(Call<ResponseListModel<AskListModel>> call, Throwable
                                t) {
                            // A body that fails to parse is treated as an empty list, so the rows
                            // are cleared and no error is shown.
                            if (t instanceof JsonSyntaxException) {
                                mAdapter.clear();
                            } else {
                                showNetErrToast();
                            }
                        }
                    });
        } else {
//            同城
            String longitude = (String) SPUtils.get(mApp, "longitude", "");
            // Both coordinates come from preferences and fall back to empty strings when none were
            // saved.
            String latitude = (String) SPUtils.get(mApp, "latitude", "");
            mEngine.loadAskForDistance(longitude, latitude, count, create_time, String.valueOf(mPageNumber))
                    .enqueue(new Callback<ResponseListModel<AskListModel>>() {
                        @Override
                        public void onResponse(Call<ResponseListModel<AskListModel>> call,
                                               Response<ResponseListModel<AskListModel>> response) {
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
                        public void onFailure(Call<ResponseListModel<AskListModel>> call, Throwable
                                t) {
                            if (t instanceof JsonSyntaxException) {
                                mAdapter.clear();
                            } else {
                                showNetErrToast();
                            }
                        }
                    });
        }
    }

    /**
     * Sends the same requests as loadAsking, but always from page 1, and ends the pull-to-refresh
     * animation on every path so the header closes after success, a server error or a failure
     * alike.
     */
    public void refresh() {
        // After this reset the next loadMore asks for page 2, even if pages up to 4 had been
        // loaded before.
        mPageNumber = 1;
        if (!type.equals("0")) {
            mEngine.loadAskList(type, String.valueOf(mPageNumber), count, "", areaId, induId, "")
                    .enqueue(new Callback<ResponseListModel<AskListModel>>() {
                        @Override
                        public void onResponse(Call<ResponseListModel<AskListModel>> call,
                                               Response<ResponseListModel<AskListModel>> response) {
                            ResponseListModel<AskListModel> r = response.body();
                            if (r.getS_status() == 200) {
                                if (r.getResult() != null) {
                                    mAdapter.setData(r.getResult());
                                }
                                create_time = r.getTime();
                            } else {
                                showToast(r.getMsg() + "err code：" + r.getS_status());
                            }
                            mRefreshLayout.endRefreshing();
                        }

                        @Override
                        public void onFailure(Call<ResponseListModel<AskListModel>> call, Throwable t) {
                            if (t instanceof JsonSyntaxException) {
                                mAdapter.clear();
                            } else {
                                showNetErrToast();
                            }
                            mRefreshLayout.endRefreshing();
                        }
                    });
        } else {
            String longitude = (String) SPUtils.get(mApp, "longitude", "");
            String latitude = (String) SPUtils.get(mApp, "latitude", "");
            mEngine.loadAskForDistance(longitude, latitude, count, create_time, String.valueOf(mPageNumber))
                    .enqueue(new Callback<ResponseListModel<AskListModel>>() {
                        @Override
                        public void onResponse(Call<ResponseListModel<AskListModel>> call,
                                               Response<ResponseListModel<AskListModel>> response) {
                            ResponseListModel<AskListModel> r = response.body();
                            if (r.getS_status() == 200) {
                                if (r.getResult() != null) {
                                    mAdapter.setData(r.getResult());
                                }
                                create_time = r.getTime();
                            } else {
                                showToast(r.getMsg() + ", err code: " + r.getS_status());
                            }
                            mRefreshLayout.endRefreshing();
                        }

                        @Override
                        public void onFailure(Call<ResponseListModel<AskListModel>> call, Throwable
                                t) {
                            if (t instanceof JsonSyntaxException) {
                                mAdapter.clear();
                            } else {
                                showNetErrToast();
                            }
                            mRefreshLayout.endRefreshing();
                        }
                    });
        }
    }

    /**
     * Appends the next page instead of replacing the list. The counter moves before the request so
     * the request carries the new number, and every callback ends the load-more state.
     */
    public void loadMore() {
        // Example: right after a refresh the counter is 1, so this request asks for page "2".
        mPageNumber++;
        if (!type.equals("0")) {
            // create_time from the last first-page load goes with every later page of the type
            // list.
            mEngine.loadAskList(type, String.valueOf(mPageNumber), count, create_time, areaId, induId, "")
                    .enqueue(new Callback<ResponseListModel<AskListModel>>() {
                        @Override
                        public void onResponse(Call<ResponseListModel<AskListModel>> call,
                                               Response<ResponseListModel<AskListModel>> response) {
                            ResponseListModel<AskListModel> r = response.body();
                            if (r.getS_status() == 200) {
                                if (r.getResult() != null) {
                                    // New rows go after the existing ones. A null result adds
                                    // nothing but still counts as a loaded page, so the counter
                                    // stays raised.
                                    mAdapter.addMoreData(r.getResult());
                                }
                            } else {
                                mPageNumber--;
                                showToast(r.getMsg() + "err code：" + r.getS_status());
                            }
                            mRefreshLayout.endLoadingMore();
                        }

                        @Override
                        public void onFailure(Call<ResponseListModel<AskListModel>> call, Throwable t) {
                            // Unlike loadAsking, a parse failure here keeps the rows and shows no
                            // toast, but the page number is still rolled back.
                            if (!(t instanceof JsonSyntaxException)) {
                                showNetErrToast();
                            }
                            mPageNumber--;
                            mRefreshLayout.endLoadingMore();
                        }
                    });
        } else {
            String longitude = (String) SPUtils.get(mApp, "longitude", "");
            String latitude = (String) SPUtils.get(mApp, "latitude", "");
            mEngine.loadAskForDistance(longitude, latitude, count, create_time, String.valueOf(mPageNumber))
                    .enqueue(new Callback<ResponseListModel<AskListModel>>() {
                        @Override
                        public void onResponse(Call<ResponseListModel<AskListModel>> call,
                                               Response<ResponseListModel<AskListModel>> response) {
                            ResponseListModel<AskListModel> r = response.body();
                            if (r.getS_status() == 200) {
                                if (r.getResult() != null) {
                                    mAdapter.addMoreData(r.getResult());
                                }
                            } else {
                                mPageNumber--;
                                showToast(r.getMsg() + ", err code: " + r.getS_status());
                            }
                            mRefreshLayout.endLoadingMore();
                        }

                        @Override
                        public void onFailure(Call<ResponseListModel<AskListModel>> call, Throwable
                                t) {
                            if (!(t instanceof JsonSyntaxException)) {
                                showNetErrToast();
                            }
                            mPageNumber--;
                            mRefreshLayout.endLoadingMore();
                        }
                    });
        }
    }

    /**
     * Records the filter and goes back to page 1. The reload happens in onVisibleToUser the next
     * time the fragment becomes visible.
     */
    public void setAreaId(String areaId) {
        this.areaId = areaId;
        mPageNumber = 1;
        isRefresh = true;
    }

    /**
     * Builds a WeChat web page message with a 150x150 thumbnail and sends it to mTargetScene.
     */
    private void shareToWX(String title, String url, String summary, Bitmap bmp) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = summary;

        // The thumbnail is made before the source is recycled, since recycling first would leave
        // nothing to scale. The caller's bitmap can't be used after this call.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        msg.thumbData = com.telrazo.asking.pay.wx.Util.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is "webpage" followed by the current millisecond count.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = mTargetScene;
        api.sendReq(req);
    }

    /**
     * Puts type in front of the current time in milliseconds, or returns the time alone when type
     * is null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void shareToQzone(String title, String url, String summary, ArrayList<String> imgs) {
        // A new Tencent instance is made on each share, and BaseUiListener receives the result.
        final Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mApp);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);//分享的标题
        bundle.putString("summary", summary);//分享的摘要
        bundle.putString("targetUrl", url);//分享的内容跳转地址
        bundle.putStringArrayList("imageUrl", imgs);// 图片地址

//分享的图片, 以ArrayList<String>的类型传入，以便支持多张图片
        mTencent.shareToQzone(mActivity, bundle, new BaseUiListener());
    }
}
