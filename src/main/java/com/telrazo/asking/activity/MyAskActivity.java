/*
 * Lists the questions the signed-in user asked, with pull-to-refresh and paged loading; each entry
 * can be opened, its author followed, or the entry shared to WeChat Moments or Qzone. processLogic
 * configures the refresh layout and adapter and loads page 1 through mEngine.loadMyAsk. The
 * refresh and load-more delegates then fetch by page, replacing or appending adapter data. Opening
 * a row starts AnswerActivity for a result that writes the edited model back in place. The share
 * flow is split: the row's share button records shareModel, and onClick reads it when a target is
 * picked.
 */
package com.telrazo.asking.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.JsonSyntaxException;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.telrazo.asking.R;
import com.telrazo.asking.adapters.AskAdapter;
import com.telrazo.asking.engine.BaseUiListener;
import com.telrazo.asking.model.AskListModel;
import com.telrazo.asking.model.ResponseListModel;
import com.telrazo.asking.model.ResponseModel;
import com.telrazo.asking.utils.Util;
import com.telrazo.asking.view.SharePopWindow;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyAskActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate,AdapterView.OnItemClickListener,BGAOnItemChildClickListener {
	ImageView mIVBack;
	TextView mTVTitle;
	private BGARefreshLayout mRefreshLayout;
	private ListView mDataLv;

	private AskAdapter mAdapter;
	/**
	 * Tracks the page most recently asked for. Refresh resets it to 1, and load-more adds one
	 * before calling and subtracts it again on failure. For example, a failed page 3 leaves it at
	 * 2.
	 */
	private int mPageNumber = 1;

	private SharePopWindow mSharePopwindow;
	/**
	 * Set only by the share branch of onItemChildClick. Both share cases in onClick dereference it
	 * for id, content and path.
	 */
	private AskListModel shareModel;
	private IWXAPI api;
	/**
	 * WeChat shares always target the Timeline scene, since this field is never reassigned.
	 */
	private int mTargetScene = SendMessageToWX.Req.WXSceneTimeline;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_myask);
		mIVBack = getViewById(R.id.back);
		mTVTitle = getViewById(R.id.title);
		mTVTitle.setText("我的问题");
		mRefreshLayout = getViewById(R.id.rl_myask_listview_refresh);
		mDataLv = getViewById(R.id.lv_myask_listview_data);
		mAdapter = new AskAdapter(mApp);
	}

	@Override
	protected void setListener() {
		mIVBack.setOnClickListener(this);
		mRefreshLayout.setDelegate(this);
		mDataLv.setOnItemClickListener(this);
		mAdapter.setOnItemChildClickListener(this);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		// shareToWX depends on this handle for api.sendReq.
		api = WXAPIFactory.createWXAPI(mApp, "YOUR_WX_APP_ID");

		BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(mApp, true);
		moocStyleRefreshViewHolder.setUltimateColor(R.color.custom_imoocstyle);
		moocStyleRefreshViewHolder.setOriginalImage(R.mipmap.custom_mooc_icon);
		moocStyleRefreshViewHolder.setRefreshViewBackgroundColorRes(R.color.colorGray);
		moocStyleRefreshViewHolder.setLoadMoreBackgroundColorRes(R.color.colorGray);
		moocStyleRefreshViewHolder.setSpringDistanceScale(0.0f);
		// 设置下拉刷新和上拉加载更多的风格
		mRefreshLayout.setRefreshViewHolder(moocStyleRefreshViewHolder);
		mSharePopwindow = new SharePopWindow(this,this);
		mDataLv.setAdapter(mAdapter);
		// The initial load passes "1" directly and leaves mPageNumber at its starting value. No
		// refresh indicator is ended on this path.
		mEngine.loadMyAsk("1",userModel.getId()).enqueue(new Callback<ResponseListModel<AskListModel>>() {
			@Override
			public void onResponse(Call<ResponseListModel<AskListModel>> call, Response<ResponseListModel<AskListModel>> response) {
				ResponseListModel<AskListModel> r = response.body();
				// The adapter is filled only on status 200. Other statuses toast the message and
				// code and keep the current rows.
				if (r.getS_status() == 200){
					mAdapter.setData(r.getResult());
				} else {
					showToast(r.getMsg() + ", err code："+r.getS_status());
				}
			}

			@Override
			public void onFailure(Call<ResponseListModel<AskListModel>> call, Throwable t) {
				// Parse failures throw JsonSyntaxException and are not reported as network errors;
				// every other failure shows the network toast.
				if (!(t instanceof JsonSyntaxException)) {
					showNetErrToast();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.pengyouquan:
				Bitmap bmp= BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
				// The link's aid parameter is the row id, so id 7 gives a URL ending in aid=7, and
				// the question content becomes the description.
				shareToWX("问大侠","http://www.share-host.example/home/share/index?aid="+shareModel.getId(),shareModel.getContent(),bmp);
				break;
			case R.id.qqkongjian:
				ArrayList<String> imgs = new ArrayList<>();
				// Blank or null paths are skipped, which leaves the image list empty for rows
				// without a picture.
				if (shareModel.getPath() != null && !shareModel.getPath().trim().equals("")){
					imgs.add(shareModel.getPath());
				}
				shareToQzone("问大侠","http://www.share-host.example/home/share/index?aid="+shareModel.getId(),shareModel.getContent(),imgs);
				break;
			case R.id.back:
				finish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AskListModel askListModel = mAdapter.getItem(position);
		// Type 1 is this screen's marker for AnswerActivity (MyAnswerActivity sends 2). The row
		// index is included so the edited model can be put back in the same place when request
		// 1001 returns.
		startActivityForResult(new Intent(mApp, AnswerActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("type",1).putExtra("position",position).putExtra("askmodel",askListModel),1001);
	}

	@Override
	public void onItemChildClick(ViewGroup parent, View childView, int position) {
		final AskListModel model = mAdapter.getItem(position);
		// A missing user sends either button to login, so neither follow nor share runs.
		if (userModel == null){
			startActivity(new Intent(mApp, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		} else {
			if (childView.getId() == R.id.ask_list_item_concern){
				mEngine.reqAddGZ(userModel.getId(),model.getUid()).enqueue(new Callback<ResponseModel>() {
					@Override
					public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
						ResponseModel r = response.body();
						// Status 200 is a new follow and 201 a follow that already existed. Other
						// codes are reported with the server's message.
						if (r.getS_status() == 200){
							showToast("关注成功");
						} else if (r.getS_status() == 201){
							showToast("该用户已在关注列表");
						} else {
							showToast(r.getMsg()+", errcode: " + r.getS_status());
						}
					}

					@Override
					public void onFailure(Call<ResponseModel> call, Throwable t) {
						if (!(t instanceof JsonSyntaxException)) {
							showNetErrToast();
						}
					}
				});
			} else if (childView.getId() == R.id.ask_list_item_share){
				// Half-transparent background while the share popup shows, anchored at the bottom
				// centre.
				Util.backgroundAlpha(this,0.5f);
				mSharePopwindow.showAtLocation(childView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				shareModel = model;
			}
		}
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// Pull-down resets paging and replaces the list with page 1.
		mPageNumber = 1;
		mEngine.loadMyAsk(String.valueOf(mPageNumber),userModel.getId()).enqueue(new Callback<ResponseListModel<AskListModel>>() {
			@Override
			public void onResponse(Call<ResponseListModel<AskListModel>> call, Response<ResponseListModel<AskListModel>> response) {
				ResponseListModel<AskListModel> r = response.body();
				if (r.getS_status() == 200){
					mAdapter.setData(r.getResult());
				} else {
					showToast(r.getMsg() + ", err code："+r.getS_status());
				}
				// Both outcomes stop the refresh header, so it never stays open.
				mRefreshLayout.endRefreshing();
			}

			@Override
			public void onFailure(Call<ResponseListModel<AskListModel>> call, Throwable t) {
				if (!(t instanceof JsonSyntaxException)) {
					showNetErrToast();
				}
				mRefreshLayout.endRefreshing();
			}
		});
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// Raised before calling so the request targets the following page. Both error branches
		// roll it back.
		mPageNumber ++;
		mEngine.loadMyAsk(String.valueOf(mPageNumber),userModel.getId()).enqueue(new Callback<ResponseListModel<AskListModel>>() {
			@Override
			public void onResponse(Call<ResponseListModel<AskListModel>> call, Response<ResponseListModel<AskListModel>> response) {
				ResponseListModel<AskListModel> r = response.body();
				if (r.getS_status() == 200){
					// Adds the new page after the rows already shown.
					mAdapter.addMoreData(r.getResult());
				} else {
					mPageNumber -- ;
					showToast(r.getMsg() + ", err code："+r.getS_status());
				}
				mRefreshLayout.endLoadingMore();
			}

			@Override
			public void onFailure(Call<ResponseListModel<AskListModel>> call, Throwable t) {
				if (!(t instanceof JsonSyntaxException)) {
					showNetErrToast();
				}
				mPageNumber -- ;
				mRefreshLayout.endLoadingMore();
			}
		});
		// True signals that loading more has started; the callbacks close it with endLoadingMore.
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001){
			if (resultCode == 200){
				// On result code 200 the model under "newmodel" replaces the row at "position",
				// which reads -1 if that extra is missing.
				mAdapter.setItem(data.getIntExtra("position",-1),(AskListModel) data.getParcelableExtra("newmodel"));
			}
		}  else if (requestCode == 10104) {
			// Request code 10104 is forwarded to Tencent.onActivityResultData with a
			// BaseUiListener.
			Tencent.onActivityResultData(requestCode,resultCode,data,new BaseUiListener());
		}
	}

	private void shareToWX(String title,String url,String summary,Bitmap bmp){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = summary;
		// The thumbnail is scaled to 150x150 from bmp, which is recycled immediately and must not
		// be touched afterwards.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
		bmp.recycle();
		msg.thumbData = com.telrazo.asking.pay.wx.Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = mTargetScene;
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// Joins the type with the current millisecond time, so "webpage" at 98765 ms becomes
		// "webpage98765". A null type returns just the time.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	private void shareToQzone (String title,String url,String summary,ArrayList<String> imgs){
		// Each call builds a fresh Tencent instance and a bundle whose title, summary, targetUrl
		// and imageUrl keys describe the Qzone post.
		Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mApp);
		final Bundle bundle = new Bundle();
		bundle.putString("title",title);
		bundle.putString("summary", summary);
		bundle.putString("targetUrl", url);
		bundle.putStringArrayList("imageUrl", imgs);
		mTencent.shareToQzone(this,bundle,new BaseUiListener());
	}
}
