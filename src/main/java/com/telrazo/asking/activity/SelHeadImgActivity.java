/*
 * Shows a four-column grid of avatar images fetched from the server and returns the picked one to
 * the caller. The adapter is built in setListener because it needs the RecyclerView found in
 * initView. processLogic then sets the grid layout, attaches the adapter and starts the load.
 * Picking an item returns its cover id and path under coverid and upath with result code 200.
 */
package com.telrazo.asking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.google.gson.JsonSyntaxException;
import com.telrazo.asking.R;
import com.telrazo.asking.adapters.SelHeadAdapter;
import com.telrazo.asking.model.ResponseListModel;
import com.telrazo.asking.model.SelHeadModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//选择头像
public class SelHeadImgActivity extends BaseActivity implements BGAOnRVItemClickListener {

    SelHeadAdapter mAdapter;
    ImageView mIVBack;
    RecyclerView mRecView;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_selhead);
        mIVBack=getViewById(R.id.back);
        mRecView=getViewById(R.id.uedt_rec_selhead);
    }

    @Override
    protected void setListener() {
        // Needs mRecView already found by initView, since the adapter is bound to it; processLogic
        // later attaches this same instance.
        mAdapter = new SelHeadAdapter(mRecView);
        mAdapter.setOnRVItemClickListener(this);
        mIVBack.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        mRecView.setLayoutManager(new GridLayoutManager(mApp,4,GridLayoutManager.VERTICAL,false));
        mRecView.setAdapter(mAdapter);
        mEngine.loadHeadImg().enqueue(new Callback<ResponseListModel<SelHeadModel>>() {
            @Override
            public void onResponse(Call<ResponseListModel<SelHeadModel>> call, Response<ResponseListModel<SelHeadModel>> response) {
                ResponseListModel<SelHeadModel> r=response.body();
                if(r.getS_status()==200){
                    // The fetched list goes to the adapter as the server returned it.
                    mAdapter.setData(r.getResult());
                }else{
                    showToast(r.getMsg()+", err code："+r.getS_status());
                }
            }

            @Override
            public void onFailure(Call<ResponseListModel<SelHeadModel>> call, Throwable t) {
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
        // position indexes the adapter data loaded in processLogic.
        SelHeadModel selHeadModel=mAdapter.getItem(position);
        Intent intent=new Intent();
        intent.putExtra("coverid",selHeadModel.getCover_id());
        intent.putExtra("upath",selHeadModel.getUpath());
        setResult(200,intent);
        finish();
    }
}
