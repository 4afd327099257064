/*
 * Second pager screen: a city picker in the toolbar, a horizontally scrolling tab indicator with
 * left and right arrow hints, and six AskingFragment pages that differ only in their "type"
 * argument. initView finds the views and creates the page list, setListener registers this class
 * for clicks and for the indicator's scroll callback, and processLogic creates the pages and binds
 * the pager to the indicator. A city picked in SelCityActivity returns through onActivityResult
 * and is pushed to all six pages. onScrollChanged shows or hides the arrows as the indicator
 * scrolls.
 */
package com.telrazo.asking.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrazo.asking.R;
import com.telrazo.asking.activity.SelCityActivity;
import com.telrazo.asking.adapters.MainFragmentPagerAdapter;
import com.telrazo.asking.utils.Util;
import com.telrazo.asking.view.ViewPagerIndicatorForScroll;

import java.util.ArrayList;
import java.util.List;

public class QuanFragment extends BaseFragment implements ViewPagerIndicatorForScroll.ViewPagerIndicatorListener
{

	TextView mTVSelCity;
	ViewPagerIndicatorForScroll mIndicator;
	/**
	 * Arrow hints beside the indicator, which onScrollChanged hides at the matching scroll end.
	 */
	ImageView mIVLeftArrow, mIVRightArrow;
	ViewPager mViewPager;

	MainFragmentPagerAdapter mPagerAdapter;

	List<Fragment> mFragmentList;

	/**
	 * Kept as fields so onActivityResult can set the area on each page directly.
	 */
	AskingFragment fragment1, fragment2, fragment3, fragment4, fragment5, fragment6;

	@Override
	protected void initView(Bundle savedInstanceState)
	{
		setContentView(R.layout.fragment_quan);

		mTVSelCity = getViewById(R.id.tool_tv_selcity);
		mIVLeftArrow = getViewById(R.id.quan_indicator_left_arrow);
		mIVRightArrow = getViewById(R.id.quan_indicator_right_arrow);
		mIndicator = getViewById(R.id.quan_fragment_indicator);
		mViewPager = getViewById(R.id.quan_fragment_viewpager);

		// Created here so the list exists before processLogic adds the six pages.
		mFragmentList = new ArrayList<>();

		Drawable drawable1 = getResources().getDrawable(R.mipmap.dropdown);
		// Bounds are required because setCompoundDrawables draws nothing without them; the
		// dropdown icon is 15 dp square and sits to the right of the city text.
		drawable1.setBounds(0, 0, Util.dip2px(mApp, 15), Util.dip2px(mApp, 15));
		mTVSelCity.setCompoundDrawables(null, null, drawable1, null);
		mTVSelCity.setCompoundDrawablePadding(Util.dip2px(mApp, 2));
	}

	@Override
	protected void setListener()
	{
		mTVSelCity.setOnClickListener(this);
		// Registering this fragment here is what makes onScrollChanged run.
		mIndicator.setIndicatorScrollViewListener(this);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState)
	{
		// The type strings pass to each AskingFragment unchanged; pages appear in the order they
		// are added below, not in the numeric order of their types.
		Bundle bundle1 = new Bundle();
		fragment1 = new AskingFragment();
		bundle1.putString("type", "11");
		fragment1.setArguments(bundle1);

		Bundle bundle2 = new Bundle();
		fragment2 = new AskingFragment();
		bundle2.putString("type", "10");
		fragment2.setArguments(bundle2);

		Bundle bundle3 = new Bundle();
		fragment3 = new AskingFragment();
		bundle3.putString("type", "7");
		fragment3.setArguments(bundle3);

		Bundle bundle4 = new Bundle();
		fragment4 = new AskingFragment();
		bundle4.putString("type", "9");
		fragment4.setArguments(bundle4);

		Bundle bundle5 = new Bundle();
		fragment5 = new AskingFragment();
		bundle5.putString("type", "8");
		fragment5.setArguments(bundle5);

		Bundle bundle6 = new Bundle();
		fragment6 = new AskingFragment();
		bundle6.putString("type", "6");
		fragment6.setArguments(bundle6);

		mFragmentList.add(fragment1);
		mFragmentList.add(fragment2);
		mFragmentList.add(fragment3);
		mFragmentList.add(fragment4);
		mFragmentList.add(fragment5);
		mFragmentList.add(fragment6);
		FragmentManager fm = getChildFragmentManager();
		mPagerAdapter = new MainFragmentPagerAdapter(fm, mFragmentList);
		mViewPager.setAdapter(mPagerAdapter);
		// Binding starts on page 0.
		mIndicator.setViewPager(mViewPager, 0);
		mIndicator.setBackgroundResource(R.drawable.indicator_bg);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tool_tv_selcity:
				// Request code 1001 is matched in onActivityResult; this fragment receives only
				// the results of its own requests.
				startActivityForResult(new Intent(mApp, SelCityActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 1001);
				break;

			default:
				break;
		}
	}

	@Override
	public void onScrollChanged(ViewPagerIndicatorForScroll mIndicatorScrollView, int l, int t, int oldl, int oldt)
	{

		// At maximum scroll only the right arrow hides, and at zero only the left one. The other
		// arrow keeps whatever state it had; both show again only between the ends.
		if (l == mIndicatorScrollView.getMaxScrollAmount())
		{
			mIVRightArrow.setVisibility(View.GONE);
		}
		else if (l == 0)
		{
			mIVLeftArrow.setVisibility(View.GONE);
		}
		else
		{
			mIVRightArrow.setVisibility(View.VISIBLE);
			mIVLeftArrow.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only result code 200 is handled, and other codes leave the label and pages unchanged; an
		// empty area name shows a fixed label while the id is still forwarded.
		if (requestCode == 1001 && resultCode == 200)
		{
			if (data.getStringExtra("areaname").equals(""))
			{
				mTVSelCity.setText("全国");
			}
			else
			{
				mTVSelCity.setText(data.getStringExtra("areaname"));
			}

			// All six pages receive the same area id, so they stay filtered to one region.
			fragment1.setAreaId(data.getStringExtra("areaid"));
			fragment2.setAreaId(data.getStringExtra("areaid"));
			fragment3.setAreaId(data.getStringExtra("areaid"));
			fragment4.setAreaId(data.getStringExtra("areaid"));
			fragment5.setAreaId(data.getStringExtra("areaid"));
			fragment6.setAreaId(data.getStringExtra("areaid"));
		}
	}
}
