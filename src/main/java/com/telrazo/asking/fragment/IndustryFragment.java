/*
 * Shows industries in a three-column grid and opens the filtered question list for the tapped one.
 * processLogic sets up the grid and fetches the industries once, and a tap passes the item's id on
 * with type "1".
 */
package com.telrazo.asking.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.google.gson.JsonSyntaxException;
import com.telrazo.asking.R;
import com.telrazo.asking.activity.FilterAskListActivity;
import com.telrazo.asking.adapters.ChannelAdapter;
import com.telrazo.asking.model.IndustryModel;
import com.telrazo.asking.model.ResponseListModel;
import com.telrazo.asking.utils.Util;
import com.yongchun.library.utils.GridSpacingItemDecoration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IndustryFragment extends BaseFragment implements BGAOnRVItemClickListener {
    private RecyclerView mRV;
    private ChannelAdapter mAdapter;
    /**
     * Three columns with 13dp gaps, which also apply at the outer edges because includeEdge is
     * true.
     */
    int spanCount = 3;
    int spacing;
    boolean includeEdge = true;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_industry);
        mRV = getViewById(R.id.indu_rv);
        // The adapter is built with the RecyclerView here but only attached in processLogic, after
        // the layout manager and spacing are set.
        mAdapter = new ChannelAdapter(mRV);
    }

    @Override
    protected void setListener() {
        mAdapter.setOnRVItemClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // The 13dp gap is turned into pixels for this device before the decoration is built.
        spacing = Util.dip2px(mApp, 13f);
        mRV.setLayoutManager(new GridLayoutManager(mApp, spanCount, GridLayoutManager
                .VERTICAL, false));
        mRV.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
        mRV.setAdapter(mAdapter);
        mEngine.loadIndustry().enqueue(new Callback<ResponseListModel<IndustryModel>>() {
            @Override
            public void onResponse(Call<ResponseListModel<IndustryModel>> call, Response<ResponseListModel<IndustryModel>> response) {
                ResponseListModel<IndustryModel> result = response.body();
                // Only status 200 fills the grid; any other status leaves it as it is, with no
                // message.
                if (result.getS_status() == 200) {
                    mAdapter.setData(result.getResult());
                }
            }

            @Override
            public void onFailure(Call<ResponseListModel<IndustryModel>> call, Throwable t) {
                // Parse errors fail without a message; other failures show the network error
                // toast.
                if (!(t instanceof JsonSyntaxException)) {
                    showNetErrToast();
                }
            }
        });
    }

    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        // The list screen receives type "1" and this industry's id as induid.
        String induId = mAdapter.getItem(position).getId();
        startActivity(new Intent(mApp, FilterAskListActivity.class)
                .putExtra("type", "1")
                .putExtra("induid", induId)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }
}
