/*
 * Shows the user's bound bank cards in a list, lets them add a card, and lets them unbind a card
 * after confirming with the login password. initView builds the views and the adapter, setListener
 * wires clicks to them, and processLogic attaches the adapter and calls loadBankCardInfo, so
 * initView must run first or the other two dereference null fields. Unbinding is a chain of a
 * confirmation dialog, then a password dialog, then delBankCard; a 200 status removes the row
 * locally. Adding a card starts BindBankCardActivity for request 1001, and onActivityResult
 * reloads the whole list when that activity returns result code 200.
 */
package com.telrazo.asking.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

import com.google.gson.JsonSyntaxException;
import com.telrazo.asking.R;
import com.telrazo.asking.adapters.BankCardAdapter;
import com.telrazo.asking.model.BankCardModel;
import com.telrazo.asking.model.ResponseListModel;
import com.telrazo.asking.model.ResponseModel;

import retrofit2.Call;
import retrofit2.Response;

public class MyBankcardActivity extends BaseActivity implements AdapterView.OnItemLongClickListener, BGAOnItemChildClickListener {
    ImageView mIVBack;
    TextView mTVTitle;
    ListView mListView;
    TextView mTVAddBnkCard;

    BankCardAdapter mAdapter;

    /**
     * Key listener for the password field: getInputType reports the password variation, and
     * getAcceptedChars takes the allowed characters from the lettersnum_input string resource
     * instead of a hardcoded set.
     */
    private DigitsKeyListener mDigKeyListener=new DigitsKeyListener() {
        @Override
        public int getInputType() {
            return InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }

        @Override
        protected char[] getAcceptedChars() {
            char[] data=getResources().getString(R.string.lettersnum_input).toCharArray();
            return data;
        }
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mybankcard);
        mIVBack=getViewById(R.id.back);
        mTVTitle=getViewById(R.id.title);
        mTVTitle.setText("绑定银行卡");

        mListView=getViewById(R.id.mybank_lv);
        mTVAddBnkCard=getViewById(R.id.mybank_tv_addbnkcard);

        mAdapter=new BankCardAdapter(mApp,2);
    }

    @Override
    protected void setListener() {
        mIVBack.setOnClickListener(this);
        mTVAddBnkCard.setOnClickListener(this);
        mAdapter.setOnItemChildClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        mListView.setAdapter(mAdapter);
        loadBankCardInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mybank_tv_addbnkcard:
                //添加新的银行卡
                startActivityForResult(new Intent(mApp,BindBankCardActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT),1001);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Consumes the long press without acting on it.
        return true;
    }

    @Override
    public void onItemChildClick(ViewGroup parent, View childView, final int position) {
        if(childView.getId()==R.id.mybank_item_del){
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("确定要与这张卡解除绑定吗？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The password field is built fresh for each unbind attempt and captured by
                    // the second dialog's confirm handler.
                    final EditText mETPwd=new EditText(mApp);
                    // Caps input at 12 characters; together with the 5-character minimum below,
                    // accepted passwords are 5 to 12 characters after trimming.
                    mETPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                    mETPwd.setMaxLines(1);
                    mETPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // After setInputType, which would replace it.
                    mETPwd.setKeyListener(mDigKeyListener);
                    mETPwd.setTextColor(getResources().getColor(R.color.black));
                    new AlertDialog.Builder(MyBankcardActivity.this)
                            .setTitle("请输入登录密码").setView(mETPwd)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Trimmed before the checks, so input of only spaces counts as
                                    // empty; e.g. "abcd" has length 4 and is rejected as too
                                    // short, with no request sent.
                                    String pwd=mETPwd.getText().toString().trim();
                                    if(pwd.equals("")){
                                        showToast("密码不能为空");
                                    }else if(pwd.length()<5){
                                        showToast("密码不能低于5位");
                                    } else{
                                        // Sends the user id, the card id read from the adapter at
                                        // this position, and the entered password.
                                        mEngine.delBankCard(userModel.getId(),mAdapter.getItem(position).getId(),pwd)
                                                .enqueue(new retrofit2.Callback<ResponseModel<String>>() {
                                                    @Override
                                                    public void onResponse(Call<ResponseModel<String>> call, Response<ResponseModel<String>> response) {
                                                        ResponseModel<String> r=response.body();
                                                        if(r.getS_status()==200){
                                                            // On success only the local row is removed; the list
                                                            // is not reloaded from the server.
                                                            mAdapter.removeItem(position);
                                                            showToast("解绑成功");
                                                        }else if(r.getS_status()==349){
                                                            // 349: 密码错误
                                                            showToast("密码输入错误");
                                                        }else {
                                                            // Any other status shows the server message with its
                                                            // code appended.
                                                            showToast(r.getMsg()+", errcode: "+r.getS_status());
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Call<ResponseModel<String>> call, Throwable t) {
                                                        showNetErrToast();
                                                    }
                                                });
                                    }
                                }
                            }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            });
            builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when the add-card launch from onClick (request 1001) comes back with result
        // code 200; any other result leaves the list as it is.
        if(requestCode==1001&&resultCode==200){
            loadBankCardInfo();
        }
    }

    /**
     * 加载已经绑定的银行卡的信息
     */
    void loadBankCardInfo(){
        mEngine.loadBankCard(userModel.getId()).enqueue(new retrofit2.Callback<ResponseListModel<BankCardModel>>() {
            @Override
            public void onResponse(Call<ResponseListModel<BankCardModel>> call, Response<ResponseListModel<BankCardModel>> response) {
                // Success is decided by the body's status field, not by the HTTP code.
                ResponseListModel<BankCardModel> r=response.body();
                if (r.getS_status()==200){
                    if(r.getResult()!=null){
                        // Replaces the adapter's data; a null result list leaves whatever is shown
                        // untouched.
                        mAdapter.setData(r.getResult());
                    }
                }else {
                    showToast(r.getMsg()+", errcode: "+r.getS_status());
                }
            }

            @Override
            public void onFailure(Call<ResponseListModel<BankCardModel>> call, Throwable t) {
                // JSON parse errors are dropped silently; only other failures, such as network
                // ones, show the network error toast.
                if(!(t instanceof JsonSyntaxException)){
                    showNetErrToast();
                }
            }
        });
    }
}
