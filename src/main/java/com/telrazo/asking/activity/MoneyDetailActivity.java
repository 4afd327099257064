/*
 * Shows a paged list of money detail records for the current user in a pull-to-refresh list.
 * processLogic sets up the refresh header and adapter and loads page 1 once; pulling down reloads
 * page 1 and replaces the list, and pulling up fetches the next page and appends it. mPageNumber
 * is the shared cursor between the two gestures, and every callback ends the matching refresh or
 * load-more state so the layout does not stay stuck.
 */
package com.telrazo.asking.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.JsonSyntaxException;
import com.telrazo.asking.R;
import com.telrazo.asking.adapters.MoneyDetailAdapter;
import com.telrazo.asking.model.MoneyDetailModel;
import com.telrazo.asking.model.ResponseListModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MoneyDetailActivity extends BaseActivity implements
        BGARefreshLayout.BGARefreshLayoutDelegate {
    ImageView mIVBack;
    TextView mTVTitle;
    private BGARefreshLayout mRefreshLayout;
    private ListView mDataLv;
    private MoneyDetailAdapter mAdapter;
    /**
     * Page number of the last page loaded; it starts at 1 to match the initial load.
     */
    private int mPageNumber = 1;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_moneydetail);

        mIVBack = getViewById(R.id.back);
        mTVTitle = getViewById(R.id.title);
        mTVTitle.setText("零钱明细");

        mRefreshLayout = getViewById(R.id.rl_mymoney_listview_refresh);
        mDataLv = getViewById(R.id.lv_mymoney_listview_data);
        // The adapter is built here but only attached to the list in processLogic.
        mAdapter = new MoneyDetailAdapter(mApp);
    }

    @Override
    protected void setListener() {
        mRefreshLayout.setDelegate(this);
        mIVBack.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // 下拉刷新设置属性
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(mApp, true);
        moocStyleRefreshViewHolder.setUltimateColor(R.color.custom_imoocstyle);
        moocStyleRefreshViewHolder.setOriginalImage(R.mipmap.custom_mooc_icon);
        moocStyleRefreshViewHolder.setRefreshViewBackgroundColorRes(R.color.colorGray);
        moocStyleRefreshViewHolder.setLoadMoreBackgroundColorRes(R.color.colorGray);
        moocStyleRefreshViewHolder.setSpringDistanceScale(0.0f);
        mRefreshLayout.setRefreshViewHolder(moocStyleRefreshViewHolder);
        // 设置listView的属性
        mDataLv.setAdapter(mAdapter);
        // The first load asks for page "1" directly and does not touch mPageNumber or the refresh
        // animation, so no endRefreshing call is needed in these callbacks.
        mEngine.loadMoneyDetail(userModel.getId(), "1").enqueue(new Callback<ResponseListModel<MoneyDetailModel>>() {
            @Override
            public void onResponse(Call<ResponseListModel<MoneyDetailModel>> call, Response<ResponseListModel<MoneyDetailModel>> response) {
                ResponseListModel<MoneyDetailModel> model = response.body();
                if (model.getS_status() == 200) {
                    mAdapter.setData(model.getResult());
                } else {
                    showToast(model.getMsg() + ", err code：" + model.getS_status());
                }
            }

            @Override
            public void onFailure(Call<ResponseListModel<MoneyDetailModel>> call, Throwable t) {
                // A JsonSyntaxException means the server did answer but its body could not be
                // parsed, so the network error toast is skipped for it.
                if (!(t instanceof JsonSyntaxException)) {
                    showNetErrToast();
                }
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(final BGARefreshLayout refreshLayout) {
        // Refreshing resets the cursor, so a later load-more continues from page 2.
        mPageNumber = 1;
        mEngine.loadMoneyDetail(userModel.getId(), String.valueOf(mPageNumber)).enqueue(new Callback<ResponseListModel<MoneyDetailModel>>() {
            @Override
            public void onResponse(Call<ResponseListModel<MoneyDetailModel>> call, Response<ResponseListModel<MoneyDetailModel>> response) {
                ResponseListModel<MoneyDetailModel> model = response.body();
                if (model.getS_status() == 200) {
                    // setData replaces the current rows instead of appending, which drops any
                    // extra pages loaded earlier.
                    mAdapter.setData(model.getResult());
                } else {
                    showToast(model.getMsg() + ", err code：" + model.getS_status());
                }
                // endRefreshing runs after either outcome so the header closes even when the
                // status is an error.
                mRefreshLayout.endRefreshing();
            }

            @Override
            public void onFailure(Call<ResponseListModel<MoneyDetailModel>> call, Throwable t) {
                if (!(t instanceof JsonSyntaxException)) {
                    showNetErrToast();
                }
                mRefreshLayout.endRefreshing();
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(final BGARefreshLayout refreshLayout) {
        // The cursor moves forward before the request; for example, with page 3 shown, this asks
        // for page 4.
        mPageNumber++;
        mEngine.loadMoneyDetail(userModel.getId(), String.valueOf(mPageNumber)).enqueue(new Callback<ResponseListModel<MoneyDetailModel>>() {
            @Override
            public void onResponse(Call<ResponseListModel<MoneyDetailModel>> call, Response<ResponseListModel<MoneyDetailModel>> response) {
                ResponseListModel<MoneyDetailModel> model = response.body();
                if (model.getS_status() == 200) {
                    mAdapter.addMoreData(model.getResult());
                } else {
                    // On an error status the cursor steps back, so after a failed request for page
                    // 4 it is 3 again and the next pull retries page 4.
                    mPageNumber--;
                    showToast(model.getMsg() + ", err code：" + model.getS_status());
                }
                mRefreshLayout.endLoadingMore();
            }

            @Override
            public void onFailure(Call<ResponseListModel<MoneyDetailModel>> call, Throwable t) {
                if (!(t instanceof JsonSyntaxException)) {
                    showNetErrToast();
                }
                // A transport or parse failure also steps the cursor back, the same as an error
                // status.
                mPageNumber--;
                mRefreshLayout.endLoadingMore();
            }
        });
        // True is returned on every call so the layout treats more data as loading; endLoadingMore
        // in both callbacks closes that state.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled, which closes the screen; any other view id is ignored.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }
}
