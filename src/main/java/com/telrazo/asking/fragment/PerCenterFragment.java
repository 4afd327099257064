/*
 * Personal center screen: it shows the signed-in user's avatar, nickname and ID, and turns each
 * menu row into the launch of its own activity. initView finds the views, setListener routes all
 * ten clickable views to one onClick, and onResume refreshes the header from userModel each time
 * the fragment resumes. If userModel is null, the fragment sends the user to LoginActivity and
 * finishes the host activity. The logout row does the same after a confirmation, and also clears
 * the stored user and unregisters push.
 */
package com.telrazo.asking.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.android.tpush.XGPushManager;
import com.telrazo.asking.R;
import com.telrazo.asking.activity.LoginActivity;
import com.telrazo.asking.activity.ModifyPhoneActivity;
import com.telrazo.asking.activity.ModifyPwdActivity;
import com.telrazo.asking.activity.MyAnswerActivity;
import com.telrazo.asking.activity.MyAskActivity;
import com.telrazo.asking.activity.MyBankcardActivity;
import com.telrazo.asking.activity.MyConcernActivity;
import com.telrazo.asking.activity.MyInvolveActivity;
import com.telrazo.asking.activity.MyPurseActivity;
import com.telrazo.asking.activity.UserEditActivity;
import com.telrazo.asking.constants.Constants;
import com.telrazo.asking.utils.SPUtils;
import com.telrazo.asking.view.GlideCircleTransform;

public class PerCenterFragment extends BaseFragment
{
	/**
	 * Menu rows; onClick matches each row's id to one destination activity.
	 */
	LinearLayout mInfoLL, mLLPurse, mLLAsk, mLLAns, mLLConc, mLLInvo, mLLMPwd, mLLMPhone, mLLBnkCard;
	TextView mTVLogout;

	ImageView mIconImgV;
	TextView mUnameTV, mTVInviteId;

	@Override
	protected void initView(Bundle savedInstanceState)
	{
		setContentView(R.layout.fragment_percenter);

		mIconImgV = getViewById(R.id.percen_iv_uicon);
		mUnameTV = getViewById(R.id.percen_tv_uname);
		mTVInviteId = getViewById(R.id.percen_tv_inviteid);

		mInfoLL = getViewById(R.id.percen_ll_uinfo);
		mLLPurse = getViewById(R.id.per_ll_purse);
		mLLAsk = getViewById(R.id.per_ll_ask);
		mLLAns = getViewById(R.id.per_ll_ans);
		mLLConc = getViewById(R.id.per_ll_conc);
		mLLInvo = getViewById(R.id.per_ll_invo);
		mLLMPwd = getViewById(R.id.per_ll_mpwd);
		mLLMPhone = getViewById(R.id.per_ll_mphone);
		mLLBnkCard = getViewById(R.id.per_ll_bnkcard);
		mTVLogout = getViewById(R.id.edt_tv_logout);
	}

	@Override
	protected void setListener()
	{
		mInfoLL.setOnClickListener(this);
		mLLPurse.setOnClickListener(this);
		mLLAsk.setOnClickListener(this);
		mLLAns.setOnClickListener(this);
		mLLConc.setOnClickListener(this);
		mLLInvo.setOnClickListener(this);
		mLLMPwd.setOnClickListener(this);
		mLLMPhone.setOnClickListener(this);
		mLLBnkCard.setOnClickListener(this);
		mTVLogout.setOnClickListener(this);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState)
	{

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Because this runs in onResume, it repeats on every return to the screen, so the header
		// reflects whatever userModel holds at that moment.
		if (userModel != null)
		{
			// The avatar loads asynchronously from the user's path and passes through a bitmap
			// transform before it is set on the image view.
			Glide.with(mApp)
					.load(userModel.getUpath())
					.bitmapTransform(new GlideCircleTransform(mApp))
					.into(mIconImgV);
			mUnameTV.setText("昵称：" + userModel.getNickname());
			mTVInviteId.setText("ID：" + userModel.getNub_id());
		}
		else
		{
			// The "flag" extra of 1 is passed to LoginActivity, and the host activity is finished,
			// so back from login doesn't return to a screen that has no user.
			startActivity(new Intent(mApp, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("flag", 1));
			getActivity().finish();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.percen_ll_uinfo:
				startActivity(new Intent(mApp, UserEditActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				break;
			case R.id.per_ll_purse:
				startActivity(new Intent(mApp, MyPurseActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				break;
			case R.id.per_ll_ask:
				startActivity(new Intent(mApp, MyAskActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				break;
			case R.id.per_ll_ans:
				startActivity(new Intent(mApp, MyAnswerActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				break;
			case R.id.per_ll_conc:
				startActivity(new Intent(mApp, MyConcernActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				break;
			case R.id.per_ll_invo:
				startActivity(new Intent(mApp, MyInvolveActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				break;
			case R.id.per_ll_mpwd:
				startActivity(new Intent(mApp, ModifyPwdActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				break;
			case R.id.per_ll_mphone:
				startActivity(new Intent(mApp, ModifyPhoneActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				break;
			case R.id.per_ll_bnkcard:
				startActivity(new Intent(mApp, MyBankcardActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				break;
			case R.id.edt_tv_logout:
				// Logout asks first, and nothing is cleared unless the positive button is pressed.
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle("提示");
				builder.setMessage("即将退出帐号，确认退出吗?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// The stored user under Constants.USERMODEL is removed so that later reads
						// find no user, and the device is unregistered from XG push before the
						// screen switches to login and the host activity finishes.
						SPUtils.remove(mApp, Constants.USERMODEL);
						XGPushManager.unregisterPush(mApp.getApplicationContext());
						startActivity(new Intent(mApp, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("flag", 1));
						getActivity().finish();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				builder.create().show();

				break;

			default:
				break;
		}
	}
}
