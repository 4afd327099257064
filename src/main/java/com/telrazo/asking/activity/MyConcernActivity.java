/*
 * Lists the people the user follows, with pull-to-refresh, paged loading, editing a follow's
 * remark name and unfollowing. processLogic styles the refresh header, attaches the adapter and
 * loads page 1; pulling down reloads page 1 and replaces the data, while load-more asks for the
 * next page and appends it. mPageNumber is the shared paging cursor: it is raised before a
 * load-more request and lowered again when that request fails, so a failed page is retried rather
 * than skipped. Tapping a row opens a dialog to set its remark, and a row's delete and ask icons
 * either unfollow after a confirmation or open AskActivity for that person.
 */
package com.telrazo.asking.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.JsonSyntaxException;
import com.telrazo.asking.R;
import com.telrazo.asking.adapters.MyConcernAdapter;
import com.telrazo.asking.model.ConcernListModel;
import com.telrazo.asking.model.ResponseListModel;
import com.telrazo.asking.model.ResponseModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 我所关注的人
 */
public class MyConcernActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate,
        AdapterView.OnItemClickListener, BGAOnItemChildClickListener {
    ImageView mIVBack;
    TextView mTVTitle;
    private BGARefreshLayout mRefreshLayout;
    private ListView mDataLv;
    private MyConcernAdapter mAdapter;

    /**
     * Last page loaded into the adapter; starts at 1 to match the first page requested in
     * processLogic.
     */
    private int mPageNumber=1;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_myconcern);
        mIVBack=getViewById(R.id.back);
        mTVTitle=getViewById(R.id.title);
        mTVTitle.setText("我关注的");
        mRefreshLayout=getViewById(R.id.rl_myconc_listview_refresh);
        mDataLv=getViewById(R.id.lv_myconc_listview_data);

        mAdapter=new MyConcernAdapter(mApp);
    }

    @Override
    protected void setListener() {
        mRefreshLayout.setDelegate(this);
        mDataLv.setOnItemClickListener(this);
        mIVBack.setOnClickListener(this);
        mAdapter.setOnItemChildClickListener(this);

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(mApp, true);
        moocStyleRefreshViewHolder.setUltimateColor(R.color.custom_imoocstyle);
        moocStyleRefreshViewHolder.setOriginalImage(R.mipmap.custom_mooc_icon);
        moocStyleRefreshViewHolder.setRefreshViewBackgroundColorRes(R.color.colorGray);
        moocStyleRefreshViewHolder.setLoadMoreBackgroundColorRes(R.color.colorGray);
        moocStyleRefreshViewHolder.setSpringDistanceScale(0.0f);
        mRefreshLayout.setRefreshViewHolder(moocStyleRefreshViewHolder);
        mDataLv.setAdapter(mAdapter);
        // The first load asks for page 1 by a literal rather than through mPageNumber, and it does
        // not touch the refresh layout's refreshing or loading state.
        mEngine.loadMyConcern("1",userModel.getId()).enqueue(new retrofit2.Callback<ResponseListModel<ConcernListModel>>() {
            @Override
            public void onResponse(Call<ResponseListModel<ConcernListModel>> call, Response<ResponseListModel<ConcernListModel>> response) {
                ResponseListModel<ConcernListModel> r=response.body();
                if (r.getS_status()==200){
                    if (r.getResult()!=null){
                        // Replaces the list with page 1; a null result leaves it as it is.
                        mAdapter.setData(r.getResult());
                    }
                }else {
                    showToast(r.getMsg()+": err code："+r.getS_status());
                }
            }
            @Override
            public void onFailure(Call<ResponseListModel<ConcernListModel>> call, Throwable t) {
                // Parse errors are ignored quietly; other failures show the network toast.
                if(!(t instanceof JsonSyntaxException)){
                    showNetErrToast();
                }
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The model is captured at click time; on success the same object is edited in place and
        // written back at this position.
        final ConcernListModel concernListModel=mAdapter.getItem(position);
        final EditText mETRemark=new EditText(mApp);
        mETRemark.setMaxLines(1);
        // Emoji are blocked while typing through emojiFilters, but the 12-character limit is
        // checked only on confirm.
        mETRemark.setFilters(emojiFilters);
        mETRemark.setTextColor(getResources().getColor(R.color.black));
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        // A null negative listener just lets the dialog close on cancel.
        builder.setTitle("请输入备注姓名").setView(mETRemark).setNegativeButton("取消",null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Trimmed first, so blank input is rejected; e.g. a 13-character remark
                        // fails the >12 check, and only 1 to 12 characters reach modifyGZRemark.
                        final String remark=mETRemark.getText().toString().trim();
                        if(remark.equals("")){
                            showToast("备注姓名不能为空");
                        }else if(remark.length()>12){
                            showToast("备注姓名不能超过12个字符");
                        }else {
                            mEngine.modifyGZRemark(userModel.getId(),concernListModel.getGz_id(), remark)
                                    .enqueue(new retrofit2.Callback<ResponseModel<String>>() {
                                        @Override
                                        public void onResponse(Call<ResponseModel<String>> call, Response<ResponseModel<String>> response) {
                                            ResponseModel<String> r=response.body();
                                            if(r.getS_status()==200){
                                                // The local copy changes only after the server
                                                // accepts, so the row never shows a remark that was
                                                // refused.
                                                concernListModel.setGz_name(remark);
                                                mAdapter.setItem(position,concernListModel);
                                                showToast("修改成功");
                                            }else {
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
                });
        builder.show();
    }
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Resets paging so that a later load-more asks for page 2.
        mPageNumber=1;
        mEngine.loadMyConcern(String.valueOf(mPageNumber),userModel.getId()).enqueue(new retrofit2.Callback<ResponseListModel<ConcernListModel>>() {
            @Override
            public void onResponse(Call<ResponseListModel<ConcernListModel>> call, Response<ResponseListModel<ConcernListModel>> response) {
                ResponseListModel<ConcernListModel> r=response.body();
                if (r.getS_status()==200){
                    if (r.getResult()!=null){
                        // setData replaces rather than appends, dropping every page loaded
                        // earlier.
                        mAdapter.setData(r.getResult());
                    }
                }else {
                    showToast(r.getMsg()+": err code："+r.getS_status());
                }
                // endRefreshing is called in both callbacks, so the header stops whatever the
                // outcome.
                mRefreshLayout.endRefreshing();
            }
            @Override
            public void onFailure(Call<ResponseListModel<ConcernListModel>> call, Throwable t) {
                if(!(t instanceof JsonSyntaxException)){
                    showNetErrToast();
                }
                mRefreshLayout.endRefreshing();
            }
        });
    }
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Raised before the request so the call asks for the next page; e.g. after page 1 is
        // shown, this requests page 2.
        mPageNumber++;
        mEngine.loadMyConcern(String.valueOf(mPageNumber),userModel.getId()).enqueue(new retrofit2.Callback<ResponseListModel<ConcernListModel>>() {
            @Override
            public void onResponse(Call<ResponseListModel<ConcernListModel>> call, Response<ResponseListModel<ConcernListModel>> response) {
                ResponseListModel<ConcernListModel> r=response.body();
                if (r.getS_status()==200){
                    if (r.getResult()!=null){
                        // Appends to the existing rows; a null result adds nothing, but the page
                        // still counts as loaded.
                        mAdapter.addMoreData(r.getResult());
                    }
                }else {
                    // Rolls the cursor back so the next load-more retries the same page; e.g. a
                    // failed page 3 leaves mPageNumber at 2, and the next attempt asks for 3
                    // again.
                    mPageNumber--;
                    showToast(r.getMsg()+"err code："+r.getS_status());
                }
                mRefreshLayout.endLoadingMore();
            }
            @Override
            public void onFailure(Call<ResponseListModel<ConcernListModel>> call, Throwable t) {
                if(!(t instanceof JsonSyntaxException)){
                    showNetErrToast();
                }
                // Rolled back on every failure, including a parse error that showed no toast.
                mPageNumber--;
                mRefreshLayout.endLoadingMore();
            }
        });
        // Returns true unconditionally; the load-more state is ended by endLoadingMore in either
        // callback.
        return true;
    }
    private InputFilter emojiFilter=new InputFilter() {
        // Matches code points U+1F000 to U+1F7FF, written as surrogate pairs, and U+2600 to
        // U+27FF.
        Pattern emoji=Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",Pattern.UNICODE_CASE|Pattern.CASE_INSENSITIVE);
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher=emoji.matcher(source);
            // If any character of the inserted text matches, returning an empty string rejects the
            // whole insertion; e.g. pasting "ab" followed by U+2600 inserts nothing, not "ab".
            if(emojiMatcher.find()){
                return "";
            }
            // null tells the EditText to keep the input unchanged.
            return null;
        }
    };
    /**
     * Wrapped in an array so that onItemClick can pass it straight to setFilters.
     */
    public InputFilter[] emojiFilters=new InputFilter[]{emojiFilter};

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onItemChildClick(ViewGroup parent, View childView, final int position) {
        if(childView.getId()==R.id.myconc_item_iv_del){
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setMessage("要取消关注吗？");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The follow id is read from the adapter when the confirm button is pressed,
                    // not when the dialog opened.
                    mEngine.reqDelGZ(userModel.getId(),mAdapter.getItem(position).getGz_id()).enqueue(new retrofit2.Callback<ResponseModel>() {
                        @Override
                        public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                            ResponseModel r=response.body();
                            if(r.getS_status()==200){
                                showToast("已取消关注");
                                // Removes the row locally on success rather than reloading the
                                // page.
                                mAdapter.removeItem(position);
                            }else {
                                showToast(r.getMsg()+": err code："+r.getS_status());
                            }
                        }
                        @Override
                        public void onFailure(Call<ResponseModel> call, Throwable t) {
                            showNetErrToast();
                        }
                    });
                    // Dismissed right after the request is queued, so the dialog closes before any
                    // reply arrives.
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }else if(childView.getId()==R.id.myconc_item_iv_ask){
            ConcernListModel model=mAdapter.getItem(position);
            // Passes gz_id and the nickname, not the remark stored in gz_name, as the extras gzid
            // and gzname.
            startActivity(new Intent(mApp, AskActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            .putExtra("gzid",model.getGz_id())
            .putExtra("gzname",model.getNickname()));
        }
    }
}
