/*
 * Shows a profile passed in as the "model" Parcelable extra and offers two actions: following that
 * user and asking them a question. processLogic reads the extra and fills in the avatar, image,
 * nickname and job title. Following needs a signed-in user; without one, the login screen is
 * brought forward instead. Asking passes the profile's id and nickname on to AskActivity.
 */
package com.telrazo.asking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonSyntaxException;
import com.telrazo.asking.R;
import com.telrazo.asking.model.DaKaModel;
import com.telrazo.asking.model.ResponseModel;
import com.telrazo.asking.view.GlideCircleTransform;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DakaActivity extends BaseActivity
{

	ImageView mIVBack;
	TextView mTVTitle;
	ImageView mIVHead;

	TextView mTVNickName;
	ImageView mIVAdd;
	ImageView mIVAsk;
	ImageView mIVImg;
	TextView mTVContent;

	/**
	 * Set once in processLogic from the intent and read by both click actions, so neither action
	 * works without the extra.
	 */
	DaKaModel daKaModel;

	@Override
	protected void initView(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_daka);
		mIVBack = getViewById(R.id.back);
		mTVTitle = getViewById(R.id.title);
		mTVTitle.setText("头条");
		mIVHead = getViewById(R.id.daka_iv_head);
		mTVNickName = getViewById(R.id.daka_tv_nickname);
		mIVAdd = getViewById(R.id.daka_iv_add);
		mIVAsk = getViewById(R.id.daka_iv_ask);
		mIVImg = getViewById(R.id.daka_iv_img);
		mTVContent = getViewById(R.id.daka_tv_content);
	}

	@Override
	protected void setListener()
	{
		mIVBack.setOnClickListener(this);
		mIVAdd.setOnClickListener(this);
		mIVAsk.setOnClickListener(this);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState)
	{
		daKaModel = getIntent().getParcelableExtra("model");
		// Glide is bound to the application context, and GlideCircleTransform crops the avatar to
		// a circle.
		Glide.with(mApp).load(daKaModel.getUpath()).bitmapTransform(new GlideCircleTransform(mApp)).into(mIVHead);
		Glide.with(mApp).load(daKaModel.getPath()).into(mIVImg);
		mTVNickName.setText(daKaModel.getNickname());
		mTVContent.setText(daKaModel.getJob_title());
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.daka_iv_add:
			if (userModel == null)
			{
				// REORDER_TO_FRONT brings an existing login activity in the task forward instead
				// of stacking a new one.
				startActivity(new Intent(mApp, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
			else
			{
				mEngine.reqAddGZ(userModel.getId(), daKaModel.getId()).enqueue(new Callback<ResponseModel>()
				{
					@Override
					public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response)
					{
						ResponseModel r = response.body();
						// 200 means newly followed and 201 means already followed. Any other code
						// shows the server message with the code appended, for example "msg,
						// errcode: 500".
						if (r.getS_status() == 200)
						{
							showToast("关注成功");
						}
						else if (r.getS_status() == 201)
						{
							showToast("该用户已在关注列表");
						}
						else
						{
							showToast(r.getMsg() + ", errcode: " + r.getS_status());
						}
					}

					@Override
					public void onFailure(Call<ResponseModel> call, Throwable t)
					{
						// Gson raises JsonSyntaxException when the body cannot be parsed, so only
						// the remaining failures are reported as network errors.
						if (t instanceof JsonSyntaxException)
						{
							// parse errors are silently ignored
						}
						else
						{
							showNetErrToast();
						}
					}
				});
			}
			break;
		case R.id.daka_iv_ask:
			// Unlike following, asking does not check for a signed-in user here; it only forwards
			// the profile's id and nickname.
			startActivity(new Intent(mApp, AskActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
					.putExtra("gzid", daKaModel.getId()).putExtra("gzname", daKaModel.getNickname()));
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

}
