/*
 * Draws a horizontal row of TextView titles and keeps it in step with a ViewPager.
 * setTabItemTitles builds one equal-weight title per string. setViewPager then hands the row to
 * bindTitles, which makes a tap switch pages and a page change re-mark the titles through
 * markTitle. bindTitles and markTitle work on any ViewGroup, so the scrolling indicator reuses
 * them with its own row.
 */
package com.telrazo.asking.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrazo.asking.R;

import java.util.List;

/**
 * Row of equally wide page titles for a ViewPager. The current page's title is drawn bold in the
 * primary colour, the others grey.
 */
public class ViewPagerIndicator extends LinearLayout {

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces the titles with one TextView per entry, title i standing for page i. Call it before
     * setViewPager, which wires the titles present at that time.
     */
    public void setTabItemTitles(List<String> titles) {
        removeAllViews();
        for (String title : titles) {
            TextView tv = new TextView(getContext());
            tv.setText(title);
            tv.setGravity(Gravity.CENTER);
            // Width 0 with weight 1 gives every title an equal share of the row; four titles in a
            // 400-pixel row get 100 pixels each.
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    /**
     * Tapping a title shows its page, and each page change marks its title. Starts on page pos.
     */
    public void setViewPager(ViewPager viewPager, int pos) {
        bindTitles(this, viewPager, pos);
    }

    /**
     * Wires the children of titleRow to the pager by index: a tap on child i shows page i, and the
     * selected page's child is marked. The pager is moved to pos and its title marked at once.
     * Also used by ViewPagerIndicatorForScroll.
     */
    static void bindTitles(final ViewGroup titleRow, final ViewPager viewPager, int pos) {
        for (int i = 0; i < titleRow.getChildCount(); i++) {
            // Copied into a final local so that each anonymous listener captures its own index.
            final int page = i;
            titleRow.getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
        }
        // The pager's page index is used directly as a child index, so the row must hold one child
        // per page, in page order.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTitle(titleRow, position);
            }
        });
        // onPageSelected does not fire when the pager is already on pos, so the title is marked here.
        viewPager.setCurrentItem(pos, false);
        markTitle(titleRow, pos);
    }

    /**
     * Gives the child at position the primary colour and bold type, and every other TextView grey
     * and normal type. Children that are not TextViews are skipped, and a position outside the row
     * leaves all titles grey.
     */
    private static void markTitle(ViewGroup titleRow, int position) {
        int selectedColor = ContextCompat.getColor(titleRow.getContext(), R.color.colorPrimary);
        for (int i = 0; i < titleRow.getChildCount(); i++) {
            View child = titleRow.getChildAt(i);
            if (child instanceof TextView) {
                boolean selected = i == position;
                ((TextView) child).setTextColor(selected ? selectedColor : Color.GRAY);
                ((TextView) child).setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            }
        }
    }
}
