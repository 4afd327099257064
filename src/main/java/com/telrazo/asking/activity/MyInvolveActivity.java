/*
 * Shows a paged list titled "@我的" for the current user and opens an answer screen for a tapped
 * entry. processLogic sets up the refresh style, attaches the adapter and loads page 1. Pulling
 * down reloads page 1 and replaces the adapter data, and pulling up fetches the next page and
 * appends it. mPageNumber is the state the two paths share, and every request goes through
 * mEngine.loadMyInvolve with the page number as a string and the user id.
 */
package com.telrazo.asking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.JsonSyntaxException;
import com.telrazo.asking.R;
import com.telrazo.asking.adapters.MyInvolveAdapter;
import com.telrazo.asking.model.AskListModel;
import com.telrazo.asking.model.InvolveListModel;
import com.telrazo.asking.model.ResponseListModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyInvolveActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate,AdapterView.OnItemClickListener {
    ImageView mIVBack;
    TextView mTVTitle;
    private BGARefreshLayout mRefreshLayout;
    private ListView mDataLv;
    private MyInvolveAdapter mAdapter;
    /**
     * Page last loaded successfully; it starts at 1 because the first request in processLogic asks
     * for page "1", so the first pull-up asks for page 2.
     */
    private int mPageNumber = 1;
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_myinvolve);
        mIVBack = getViewById(R.id.back);
        mTVTitle = getViewById(R.id.title);
        mTVTitle.setText("@我的");
        mRefreshLayout = getViewById(R.id.rl_myinvo_listview_refresh);
        mDataLv = getViewById(R.id.lv_myinvo_listview_data);
        // The adapter is created here but attached to the list only in processLogic, after the
        // refresh view holder has been set on the layout.
        mAdapter = new MyInvolveAdapter(mApp);
    }

    @Override
    protected void setListener() {
        mRefreshLayout.setDelegate(this);
        mDataLv.setOnItemClickListener(this);
        mIVBack.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // 设置下拉刷新和上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(mApp, true);
        // 设置慕课样式刷新控件的状态栏透明渐变颜色
        moocStyleRefreshViewHolder.setUltimateColor(R.color.custom_imoocstyle);
        // 设置慕课样式刷新控件下拉刷新的图标
        moocStyleRefreshViewHolder.setOriginalImage(R.mipmap.custom_mooc_icon);
        // 设置下拉刷新控件的背景颜色
        moocStyleRefreshViewHolder.setRefreshViewBackgroundColorRes(R.color.colorGray);
        // 设置上拉加载更多控件的背景颜色
        moocStyleRefreshViewHolder.setLoadMoreBackgroundColorRes(R.color.colorGray);
        moocStyleRefreshViewHolder.setSpringDistanceScale(0.0f);
        mRefreshLayout.setRefreshViewHolder(moocStyleRefreshViewHolder);
        mDataLv.setAdapter(mAdapter);

        // Initial load, the same request as the pull-down path; it never calls endRefreshing
        // because it is not started from the refresh layout, and it leaves mPageNumber at 1.
        mEngine.loadMyInvolve("1",userModel.getId())
                .enqueue(new Callback<ResponseListModel<InvolveListModel>>() {
                    @Override
                    public void onResponse(Call<ResponseListModel<InvolveListModel>> call, Response<ResponseListModel<InvolveListModel>> response) {
                        ResponseListModel<InvolveListModel> r = response.body();
                        // A body status of 200 marks success; any other status shows the server
                        // message with the code, such as "msg, err code：500", and leaves the list
                        // as it was.
                        if(r.getS_status()==200){
                            mAdapter.setData(r.getResult());
                        }else{
                            showToast(r.getMsg()+", err code："+r.getS_status());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseListModel<InvolveListModel>> call, Throwable t) {
                        // Parse failures (JsonSyntaxException) end without a message; other
                        // failures, such as no connection, show the shared network-error toast.
                        if(!(t instanceof JsonSyntaxException)){
                            showNetErrToast();
                        }
                    }
                });


    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // Only the question id (the tapped item's aid) and the user id are filled in;
        // AnswerActivity gets this model under "askmodel" with type 1, and its result comes back
        // under request code 1001.
        AskListModel askListModel = new AskListModel();
        askListModel.setId(mAdapter.getItem(position).getAid());
        askListModel.setUid(userModel.getId());
        startActivityForResult(new Intent(mApp, AnswerActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                .putExtra("type", 1)
                .putExtra("askmodel",askListModel),1001);

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-down resets paging so that the next pull-up continues from page 2 again; setData
        // below replaces the rows rather than adding to them.
        mPageNumber = 1;
        mEngine.loadMyInvolve(String.valueOf(mPageNumber),userModel.getId())
                .enqueue(new Callback<ResponseListModel<InvolveListModel>>() {
                    @Override
                    public void onResponse(Call<ResponseListModel<InvolveListModel>> call, Response<ResponseListModel<InvolveListModel>> response) {
                        ResponseListModel<InvolveListModel> r = response.body();
                        if(r.getS_status()==200){
                            mAdapter.setData(r.getResult());
                        }else{
                            showToast(r.getMsg()+", err code："+r.getS_status());
                        }
                        // Called after both the success and the error-status branches so the
                        // header always closes; the failure callback does the same.
                        mRefreshLayout.endRefreshing();
                    }

                    @Override
                    public void onFailure(Call<ResponseListModel<InvolveListModel>> call, Throwable t) {
                        if(!(t instanceof JsonSyntaxException)){
                            showNetErrToast();
                        }
                        mRefreshLayout.endRefreshing();
                    }
                });


    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The page is advanced before the request so the call asks for the next one, e.g. 1 → 2; a
        // non-200 status or a failure steps it back, so the next pull-up asks for the same page
        // again.
        mPageNumber++;
        mEngine.loadMyInvolve(String.valueOf(mPageNumber),userModel.getId()).enqueue(new Callback<ResponseListModel<InvolveListModel>>() {
            @Override
            public void onResponse(Call<ResponseListModel<InvolveListModel>> call, Response<ResponseListModel<InvolveListModel>> response) {
                ResponseListModel<InvolveListModel> r = response.body();
                if (r.getS_status() == 200) {
                    // addMoreData appends the new page below the rows already shown.
                    mAdapter.addMoreData(r.getResult());
                } else {
                    mPageNumber--;
                    showToast(r.getMsg() + ", err code：" + r.getS_status());
                }
                mRefreshLayout.endLoadingMore();
            }

            @Override
            public void onFailure(Call<ResponseListModel<InvolveListModel>> call, Throwable t) {
                if (!(t instanceof JsonSyntaxException)) {
                    showNetErrToast();
                }
                mPageNumber--;
                mRefreshLayout.endLoadingMore();
            }
        });
        // Returning true tells the layout that a load is under way; both callbacks close it with
        // endLoadingMore.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the back view is handled, and it closes the screen.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }
}
