/*
 * Shows channels from the server in a three-column grid and returns the chosen one to the caller.
 * processLogic sets the grid layout, an item decoration that spaces the cells, and the adapter,
 * then loads the list. A non-200 status leaves the grid as it was, with no message. Tapping a
 * channel returns its id and name under induid and induname with result code 200 and closes the
 * screen.
 */
package com.telrazo.asking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.google.gson.JsonSyntaxException;
import com.telrazo.asking.R;
import com.telrazo.asking.adapters.ChannelAdapter;
import com.telrazo.asking.model.IndustryModel;
import com.telrazo.asking.model.ResponseListModel;
import com.telrazo.asking.utils.Util;
import com.yongchun.library.utils.GridSpacingItemDecoration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelInduActivity extends BaseActivity implements BGAOnRVItemClickListener{

    ImageView mIVBack;
    TextView mTVTitle;

    RecyclerView mRV;
    //设置横向3列
    int spanCount=3;
    //设置item间间距
    int spacing;
    //设置内外间距
    boolean includeEdge=true;
    ChannelAdapter mAdapter;
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sel_indu);
        mIVBack=getViewById(R.id.back);
        mTVTitle=getViewById(R.id.title);
        mTVTitle.setText("选择频道");
        mRV=getViewById(R.id.indu_rv);
        mAdapter=new ChannelAdapter(mRV);
    }

    @Override
    protected void setListener() {
        mIVBack.setOnClickListener(this);
        mAdapter.setOnRVItemClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

        // The spacing is 13dp converted to pixels, so the gap scales with screen density.
        spacing=Util.dip2px(mApp,13);
        mRV.setLayoutManager(new GridLayoutManager(mApp,spanCount,GridLayoutManager.VERTICAL,false));
        // spanCount is shared by the layout manager and the decoration, so both work with the same
        // three columns.
        mRV.addItemDecoration(new GridSpacingItemDecoration(spanCount,spacing,includeEdge));
        mRV.setAdapter(mAdapter);
        mEngine.loadIndustry().enqueue(new Callback<ResponseListModel<IndustryModel>>() {
            @Override
            public void onResponse(Call<ResponseListModel<IndustryModel>> call, Response<ResponseListModel<IndustryModel>> response) {
                ResponseListModel<IndustryModel>r=response.body();
                if(r.getS_status()==200){
                    mAdapter.setData(r.getResult());
                }
            }

            @Override
            public void onFailure(Call<ResponseListModel<IndustryModel>> call, Throwable t) {
                // Parse errors pass silently; other failures show the network error toast.
                if(!(t instanceof JsonSyntaxException)){
                    showNetErrToast();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {

        // Both values are read from the same tapped item.
        String induId=mAdapter.getItem(position).getId();
        String induName=mAdapter.getItem(position).getName();
        setResult(200,new Intent()
        .putExtra("induid",induId)
        .putExtra("induname",induName));
        finish();
    }
}
