/*
 * Wraps a title row in a horizontal scroll view and keeps the selected title in view. setViewPager
 * reuses ViewPagerIndicator.bindTitles on the row for taps and marking. It also adds its own page
 * listener, which smooth-scrolls the selected title towards the centre. Scroll changes are passed
 * on to an optional ViewPagerIndicatorListener.
 */
package com.telrazo.asking.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * Scrollable variant of ViewPagerIndicator for titles that do not fit the width. The titles come
 * from the layout: this view's single child is a row whose children are the titles, child i
 * standing for page i.
 */
public class ViewPagerIndicatorForScroll extends HorizontalScrollView {

    private ViewPagerIndicatorListener mListener;

    public ViewPagerIndicatorForScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wires the titles like ViewPagerIndicator.setViewPager, and also scrolls the marked title
     * into view. Starts on page pos.
     */
    public void setViewPager(ViewPager viewPager, final int pos) {
        // getTitleRow casts the first child, so the layout must already hold the row when this is
        // called.
        ViewPagerIndicator.bindTitles(getTitleRow(), viewPager, pos);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                scrollToTitle(position);
            }
        });
        // The titles have no positions before layout, so the first scroll waits for it.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToTitle(pos);
            }
        });
    }

    public void setIndicatorScrollViewListener(ViewPagerIndicatorListener listener) {
        mListener = listener;
    }

    /**
     * The real maximum horizontal scroll: how far the title row is wider than the space inside
     * the padding, and 0 when it fits.
     */
    @Override
    public int getMaxScrollAmount() {
        if (getChildCount() == 0) {
            return 0;
        }
        // Example: a 900-pixel row in a 400-pixel view with 20 pixels of padding on each side
        // gives 900 − 360 = 540.
        return Math.max(0, getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    private ViewGroup getTitleRow() {
        return (ViewGroup) getChildAt(0);
    }

    /**
     * Centres the title of the given page where the scroll range allows.
     */
    private void scrollToTitle(int position) {
        View title = getTitleRow().getChildAt(position);
        if (title != null) {
            // The target puts the title's centre at the view's centre: a 100-pixel title at left
            // 500 in a 400-pixel view gives 500 − 150 = 350. smoothScrollTo clamps the target to
            // the scroll range, so a title near either end goes only as far as the range allows.
            smoothScrollTo(title.getLeft() - (getWidth() - title.getWidth()) / 2, 0);
        }
    }

    public interface ViewPagerIndicatorListener {
        void onScrollChanged(ViewPagerIndicatorForScroll v, int l, int t, int oldl, int oldt);
    }
}
