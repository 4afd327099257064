/*
 * Builds the home tab: a toolbar with a city picker and a search entry, an image banner filled
 * from a server list, and a three-page pager of AskingFragment instances that differ only in their
 * "type" argument. initView finds the views and sizes the toolbar icons, setListener wires the
 * clicks, and processLogic installs the banner adapter, starts two asynchronous requests and
 * builds the pager, so it relies on the views from initView. A city picked in SelCityActivity
 * comes back through onActivityResult and is pushed into all three pages. The banner's click
 * handler reads mListDaka, which only a successful banner load fills.
 */
package com.telrazo.asking.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.google.gson.JsonSyntaxException;
import com.telrazo.asking.R;
import com.telrazo.asking.activity.DakaActivity;
import com.telrazo.asking.activity.SearchAskActivity;
import com.telrazo.asking.activity.SelCityActivity;
import com.telrazo.asking.adapters.DakaAdapter;
import com.telrazo.asking.adapters.MainFragmentPagerAdapter;
import com.telrazo.asking.model.DaKaModel;
import com.telrazo.asking.model.ResponseListModel;
import com.telrazo.asking.model.ResponseModel;
import com.telrazo.asking.utils.Util;
import com.telrazo.asking.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainFragment extends BaseFragment
{

	private TextView mTVSelCity, mTVSearch;

	ViewPagerIndicator mIndicator;
	ViewPager mViewPager;

	BGABanner mViewPagerDaka;

	MainFragmentPagerAdapter mPagerAdapter;
	DakaAdapter mAdapterDaka;

	List<Fragment> mFragmentList;

	List<DaKaModel> mListDaka;

	/**
	 * Tab titles for the indicator, in the same order in which fragment1 to fragment3 are added to
	 * the pager.
	 */
	private List<String> mDatas = Arrays.asList("时间", "赏金", "距离");
	/**
	 * Kept as fields so onActivityResult can set the area on each page directly, without going
	 * through the adapter.
	 */
	AskingFragment fragment1, fragment2, fragment3;

	@Override
	protected void initView(Bundle savedInstanceState)
	{
		setContentView(R.layout.fragment_main);

		mTVSelCity = getViewById(R.id.tool_tv_selcity);
		mTVSearch = getViewById(R.id.tool_tv_search);

		mIndicator = getViewById(R.id.main_fragment_indicator);
		mViewPager = getViewById(R.id.main_fragment_viewpager);

		mViewPagerDaka = getViewById(R.id.main_fragmet_viewpager_daka);

		Drawable drawable = getResources().getDrawable(R.mipmap.search_sel);
		// Bounds must be set explicitly because setCompoundDrawables, unlike the
		// WithIntrinsicBounds variant, draws nothing without them; the search icon is 20 dp
		// square.
		drawable.setBounds(0, 0, Util.dip2px(mApp, 20), Util.dip2px(mApp, 20));
		mTVSearch.setCompoundDrawables(drawable, null, null, null);
		mTVSearch.setCompoundDrawablePadding(Util.dip2px(mApp, 10));

		Drawable drawable1 = getResources().getDrawable(R.mipmap.dropdown);
		drawable1.setBounds(0, 0, Util.dip2px(mApp, 15), Util.dip2px(mApp, 15));
		mTVSelCity.setCompoundDrawables(null, null, drawable1, null);
		mTVSelCity.setCompoundDrawablePadding(Util.dip2px(mApp, 2));

		mAdapterDaka = new DakaAdapter(mApp);
	}

	@Override
	protected void setListener()
	{
		mTVSelCity.setOnClickListener(this);
		mTVSearch.setOnClickListener(this);

		mViewPagerDaka.setDelegate(new BGABanner.Delegate<ImageView, String>()
		{
			@Override
			public void onBannerItemClick(BGABanner banner, ImageView itemView, String model, int position)
			{
				// position indexes mListDaka directly, which works because the banner's image list
				// was built from mListDaka in the same order.
				startActivity(new Intent(mApp, DakaActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("model",
						mListDaka.get(position)));
			}
		});
	}

	@Override
	protected void processLogic(Bundle savedInstanceState)
	{
		mViewPagerDaka.setAdapter(new BGABanner.Adapter<ImageView, String>()
		{
			@Override
			public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position)
			{

				// FIT_XY stretches each image to fill the banner item regardless of aspect ratio;
				// model is the image path taken from a DaKaModel.
				itemView.setScaleType(ImageView.ScaleType.FIT_XY);
				Glide.with(mApp).load(model).into(itemView);
			}
		});

		// Both requests are enqueued, so their callbacks run later and the pager below is built
		// without waiting for them.
		loadDaka();

		checkUpdate();

		// Each page is a separate AskingFragment that is told what to list by the string "type" in
		// its arguments, which are set before the pager attaches it.
		mFragmentList = new ArrayList<>();
		Bundle bundle1 = new Bundle();
		fragment1 = new AskingFragment();
		bundle1.putString("type", "5");
		fragment1.setArguments(bundle1);

		Bundle bundle2 = new Bundle();
		fragment2 = new AskingFragment();
		bundle2.putString("type", "1");
		fragment2.setArguments(bundle2);

		Bundle bundle3 = new Bundle();
		fragment3 = new AskingFragment();
		bundle3.putString("type", "0");
		fragment3.setArguments(bundle3);

		mFragmentList.add(fragment1);
		mFragmentList.add(fragment2);
		mFragmentList.add(fragment3);
		// The child fragment manager ties the pages to this fragment's lifecycle rather than to
		// the host activity's.
		FragmentManager fm = getChildFragmentManager();
		mPagerAdapter = new MainFragmentPagerAdapter(fm, mFragmentList);
		mViewPager.setAdapter(mPagerAdapter);
		mIndicator.setTabItemTitles(mDatas);
		// Titles are set before binding; binding with index 0 starts on the first page.
		mIndicator.setViewPager(mViewPager, 0);
		mIndicator.setBackgroundResource(R.drawable.indicator_bg);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tool_tv_selcity:
				// Request code 1001 is matched in onActivityResult; the result comes back to this
				// fragment because the fragment's own startActivityForResult is used.
				startActivityForResult(new Intent(mApp, SelCityActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 1001);
				break;
			case R.id.tool_tv_search:
				startActivity(new Intent(mApp, SearchAskActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only result code 200 from the city picker is handled; any other code, a cancel included,
		// leaves the label and the pages unchanged.
		if (requestCode == 1001 && resultCode == 200)
		{
			// An empty area name falls back to a fixed label, but the area id is still forwarded
			// exactly as returned.
			if (data.getStringExtra("areaname").equals(""))
			{
				mTVSelCity.setText("全国");
			}
			else
			{
				mTVSelCity.setText(data.getStringExtra("areaname"));
			}

			// All three pages get the same area id, so they stay filtered to one region.
			fragment1.setAreaId(data.getStringExtra("areaid"));
			fragment2.setAreaId(data.getStringExtra("areaid"));
			fragment3.setAreaId(data.getStringExtra("areaid"));
		}
	}

	private void loadDaka()
	{
		mEngine.loadDaka().enqueue(new Callback<ResponseListModel<DaKaModel>>()
		{

			@Override
			public void onFailure(Call<ResponseListModel<DaKaModel>> call, Throwable t)
			{
				// A JsonSyntaxException means the body couldn't be parsed into the list model, so
				// the banner is hidden rather than left empty; any other failure is reported as a
				// network error.
				if (t instanceof JsonSyntaxException)
				{
					mViewPagerDaka.setVisibility(View.GONE);
				}
				else
				{
					showNetErrToast();
				}
			}

			@Override
			public void onResponse(Call<ResponseListModel<DaKaModel>> call, Response<ResponseListModel<DaKaModel>> response)
			{
				ResponseListModel<DaKaModel> r = response.body();
				// 200 here is the status carried inside the body, separate from the HTTP status.
				if (r.getS_status() == 200)
				{
					mListDaka = r.getResult();
					List<String> mImgList = new ArrayList<>();
					for (int i = 0; i < mListDaka.size(); i++)
					{
						mImgList.add(mListDaka.get(i).getPath());
					}
					mViewPagerDaka.setData(mImgList, null);
				}
				else
				{
					// The server message and status code are shown together in a toast.
					showToast(r.getMsg() + "errcode" + r.getS_status());
				}
			}
		});
	}

	private void checkUpdate()
	{
		// Sends the installed version; the answer comes as a status: 200 needs no action, 700
		// offers the download, and anything else is shown as a toast.
		mEngine.checkUpdate(Util.getVersion(mApp)).enqueue(new Callback<ResponseModel<String>>()
		{

			@Override
			public void onFailure(Call<ResponseModel<String>> call, Throwable t)
			{
				if (t instanceof JsonSyntaxException)
				{
				}
			}

			@Override
			public void onResponse(Call<ResponseModel<String>> call, Response<ResponseModel<String>> response)
			{
				ResponseModel<String> r = response.body();
				if (r.getS_status() != 200)
				{
					// 700: a newer version is available
					if (r.getS_status() == 700)
					{
						// mActivity rather than mApp is used because an AlertDialog needs an
						// activity context to show its window.
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
						builder.setTitle("温馨提示");
						builder.setMessage("已有最新版本，是否前往下载？");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Intent intent = new Intent();
								// A VIEW intent with the download address lets the system pick an
								// app to open it; the dialog is dismissed after the launch.
								intent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse("http://www.app-download.example/index.php?s=/home/public/an_address");
								intent.setData(content_url);
								startActivity(intent);
								dialog.dismiss();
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
					}
					else
					{
						showToast(r.getMsg() + "errcode" + r.getS_status());
					}
				}
			}
		});
	}
}
