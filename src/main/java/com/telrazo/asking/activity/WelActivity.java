/*
 * Shows a swipeable welcome pager of three images. Once the last page is selected, it opens
 * MainActivity after a two-second delay and closes itself. processLogic builds the page views
 * before attaching the adapter, because the adapter's count and pages come from the arrays that
 * imageData fills. The pending launch is kept in mOpenMain, so selecting the last page again or
 * destroying the screen can cancel it.
 */
package com.telrazo.asking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telrazo.asking.R;
import com.telrazo.asking.utils.ThreadUtil;

/**
 * 功能介绍：欢迎页面
 */

public class WelActivity extends BaseActivity implements ViewPager.OnPageChangeListener {


    ViewPager mViewPager;

    int[] imgIdArray;

    ImageView[] imageViews;

    /** The pending start of MainActivity, dropped when this screen is destroyed. */
    private Runnable mOpenMain;

    /**
     * Builds one ImageView per resource id, with the image as its background. The adapter then
     * hands out these same view objects on every visit instead of creating new ones.
     */
    private void imageData() {
        imgIdArray = new int[]{
                R.mipmap.ic_launcher,
                R.mipmap.ic_launcher,
                R.mipmap.ic_launcher};
        imageViews = new ImageView[imgIdArray.length];
        for (int i = 0; i < imgIdArray.length; i++) {
            ImageView img = new ImageView(this);
            imageViews[i] = img;
            imageViews[i].setBackgroundResource(imgIdArray[i]);
        }
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wel);
        mViewPager = getViewById(R.id.wel_viewpager);
    }

    @Override
    protected void setListener() {
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        imageData();
        // imageData must run before this, since getCount and instantiateItem read imgIdArray and
        // imageViews.
        mViewPager.setAdapter(new MyAdapter());
        mViewPager.setCurrentItem(0);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        int length = imgIdArray.length;
        // Reaching the last page schedules MainActivity after 2000 ms and closes this screen. The
        // reorder flag brings an existing MainActivity to the front instead of stacking a new one.
        // A task still waiting from an earlier visit to that page is dropped first.
        if (position == length-1) {
            ThreadUtil.cancel(mOpenMain);
            ThreadUtil.runInUIThread(mOpenMain = new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(mApp, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    finish();
                }
            }, 2000L);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling before the superclass teardown stops the delayed task from starting
        // MainActivity after this screen has gone.
        ThreadUtil.cancel(mOpenMain);
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Each page's key object is its prebuilt ImageView, so isViewFromObject is a plain identity
     * test.
     */
    public class MyAdapter extends PagerAdapter{

        //viewpager中的组件数量
        @Override
        public int getCount() {
            return imgIdArray.length;
        }
        //滑动切换的时候销毁当前的组件
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView view=imageViews[position];
            ((ViewPager) container).removeView(view);
        }
        //每次滑动的时候生成的组件
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view with no parent is added at index 0; a view still attached elsewhere is only
            // detached. The same view is returned either way, and any exception here is ignored.
            // Because position is always below getCount, the modulo returns imageViews[position].
            try {
                if (imageViews[position].getParent()==null) {
                    ((ViewPager)container).addView(imageViews[position], 0);
                } else {
                    ((ViewGroup)imageViews[position].getParent()).removeView(imageViews[position]);
                }
            } catch (Exception e) {
            }
            return imageViews[position % imageViews.length];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }
    }
}
