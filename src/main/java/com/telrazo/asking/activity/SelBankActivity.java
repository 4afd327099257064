/*
 * Lists the user's bank cards for a cash withdrawal and lets the user add one. loadBankCardInfo
 * fetches the cards for the logged-in user and fills the adapter. It runs on start and runs again
 * when BindBankCardActivity returns result 200 for request 1001. Tapping a card opens
 * TiXianActivity with flag 1 and the card id, then closes this list.
 */
package com.telrazo.asking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.telrazo.asking.R;
import com.telrazo.asking.adapters.BankCardAdapter;
import com.telrazo.asking.model.BankCardModel;
import com.telrazo.asking.model.ResponseListModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
  选择收款银行卡
 */
public class SelBankActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    ImageView mIVBack;
    TextView mTVTitle,mTVAddBnkCard;
    ListView mListView;
    BankCardAdapter mAdapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_selbank);
        mIVBack=getViewById(R.id.back);
        mTVTitle=getViewById(R.id.title);
        mTVTitle.setText("选择银行卡");
        mListView=getViewById(R.id.selbnk_lv);
        mTVAddBnkCard=getViewById(R.id.selbnk_tv_addbnkcard);
        mAdapter=new BankCardAdapter(mApp,1);
    }

    @Override
    protected void setListener() {
        mIVBack.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mTVAddBnkCard.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        mListView.setAdapter(mAdapter);
        loadBankCardInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.selbnk_tv_addbnkcard:
                startActivityForResult(new Intent(mApp,BindBankCardActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT),1001);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Flag 1 tells TiXianActivity to hide its account fields and pay out to the card given in
        // bnkid; finish removes this list from the back stack.
        startActivity(new Intent(mApp,TiXianActivity.class)
        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        .putExtra("flag",1)
        .putExtra("bnkid",mAdapter.getItem(position).getId()));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only for the add-card request and only when that screen reported 200, so a
        // cancelled add leaves the list as it is.
        if(requestCode==1001&&resultCode==200){
            loadBankCardInfo();
        }
    }

    void loadBankCardInfo(){
        mEngine.loadBankCard(userModel.getId()).enqueue(new Callback<ResponseListModel<BankCardModel>>() {
            @Override
            public void onResponse(Call<ResponseListModel<BankCardModel>> call, Response<ResponseListModel<BankCardModel>> response) {
                ResponseListModel<BankCardModel>r=response.body();
                if(r.getS_status()==200){
                    // A null result leaves the previous cards on screen rather than clearing the
                    // list.
                    if(r.getResult()!=null){
                        mAdapter.setData(r.getResult());
                    }
                }else{
                    // Any other status shows the server message with the code appended.
                    showToast(r.getMsg()+", errcode: "+r.getS_status());
                }
            }

            @Override
            public void onFailure(Call<ResponseListModel<BankCardModel>> call, Throwable t) {
                // A JSON parse error passes silently; every other failure shows the network error
                // toast.
                if(!(t instanceof JsonSyntaxException)){
                    showNetErrToast();
                }
            }
        });
    }


}
