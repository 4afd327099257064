/*
 * Shows a list of areas fetched from the backend, headed by a fixed 全国 row, and hands the chosen
 * one back to the caller. initView builds the views and an empty adapter, setListener wires the
 * back button and row taps, and processLogic attaches the adapter, adds 全国 and requests the areas
 * through the shared Engine. 全国 is added before the request, and areas are appended in response
 * order, so adapter row n maps to mAreaList entry n-1, which onItemClick relies on.
 */
package com.telrazo.asking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.telrazo.asking.R;
import com.telrazo.asking.model.AreaModel;
import com.telrazo.asking.model.ResponseListModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lets the user pick an area and returns result code 200 with "areaid" and "areaname". The first
 * row, 全国, returns both empty, which the callers show as 全国.
 */
public class SelCityActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    ImageView mIVBack;
    TextView mTVTitle;
    ListView mLv;
    ArrayAdapter<String> mAdapter;
    /**
     * Replaced by the response list; until it arrives the adapter holds only the 全国 row.
     */
    List<AreaModel> mAreaList = new ArrayList<>();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_selcity);
        mIVBack = getViewById(R.id.back);
        mTVTitle = getViewById(R.id.title);
        mTVTitle.setText("选择区域");
        mLv = getViewById(R.id.selcity_lv);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
    }

    @Override
    protected void setListener() {
        mIVBack.setOnClickListener(this);
        mLv.setOnItemClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        mLv.setAdapter(mAdapter);
        mAdapter.add("全国");
        mEngine.loadArea().enqueue(new Callback<ResponseListModel<AreaModel>>() {
            @Override
            public void onResponse(Call<ResponseListModel<AreaModel>> call, Response<ResponseListModel<AreaModel>> response) {
                ResponseListModel<AreaModel> r = response.body();
                // Only body status 200 fills the list; any other status shows the backend's
                // message followed by its code.
                if (r.getS_status() == 200) {
                    mAreaList = r.getResult();
                    for (AreaModel area : mAreaList) {
                        mAdapter.add(area.getName());
                    }
                } else {
                    showToast(r.getMsg() + ", err code: " + r.getS_status());
                }
            }

            @Override
            public void onFailure(Call<ResponseListModel<AreaModel>> call, Throwable t) {
                // A body that can't be parsed shows no toast. Other failures show the network
                // error toast, including the IOException that App's interceptor throws for an HTTP
                // error status.
                if (!(t instanceof JsonSyntaxException)) {
                    showNetErrToast();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Finishing without setResult hands the caller RESULT_CANCELED and no extras.
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is 全国; the areas follow it in list order.
        AreaModel area = position == 0 ? null : mAreaList.get(position - 1);
        // For example, tapping row 3 returns the id and name of mAreaList.get(2).
        setResult(200, new Intent()
                .putExtra("areaid", area == null ? "" : area.getId())
                .putExtra("areaname", area == null ? "" : area.getName()));
        finish();
    }
}
