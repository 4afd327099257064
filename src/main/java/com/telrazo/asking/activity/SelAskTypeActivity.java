/*
 * Shows a fixed list of seven question types and hands the chosen one back to the caller.
 * processLogic builds the models with generateAskType and gives them to the adapter. A row tap
 * returns that model's id and name under the extras typeid and typename with result code 200, then
 * closes the screen. Back closes it without setting a result.
 */
package com.telrazo.asking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrazo.asking.R;
import com.telrazo.asking.adapters.AskTypeAdapter;
import com.telrazo.asking.model.AskTypeModel;

import java.util.ArrayList;
import java.util.List;

public class SelAskTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private ImageView mIVBack;
    TextView mTVTitle;
    private ListView mLv;
    private AskTypeAdapter mAdapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sel_asktype);
        mIVBack=getViewById(R.id.back);
        mTVTitle=getViewById(R.id.title);
        mTVTitle.setText("问题类型");
        mLv=getViewById(R.id.asktype_lv);
        mAdapter=new AskTypeAdapter(mApp);
    }

    @Override
    protected void setListener() {
        mIVBack.setOnClickListener(this);
        mLv.setOnItemClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        mLv.setAdapter(mAdapter);
        // The ids are fixed strings that do not follow list order, so a caller must read typeid
        // rather than rely on the row position.
        List<AskTypeModel> mData=new ArrayList<>();
        mData.add(generateAskType("1","普通问题"));
        mData.add(generateAskType("7","咨询打听"));
        mData.add(generateAskType("6","促销打折"));
        mData.add(generateAskType("3","招聘求职"));
        mData.add(generateAskType("5","房屋租售"));
        mData.add(generateAskType("4","二手转让"));
        mData.add(generateAskType("2","社交活动"));
        mAdapter.setData(mData);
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String typeId=mAdapter.getItem(position).getId();
        String typeName=mAdapter.getItem(position).getName();
        // Callers of this screen have to check for result code 200, not RESULT_OK.
        setResult(200,new Intent()
        .putExtra("typeid",typeId)
        .putExtra("typename",typeName));
        finish();
    }

    /**
     * Builds one list entry from an id and a display name.
     */
    AskTypeModel generateAskType(String id,String name){
        AskTypeModel askTypeModel=new AskTypeModel();
        askTypeModel.setId(id);
        askTypeModel.setName(name);
        return askTypeModel;
    }
}
