/*
 * Shows a white, focusable popup holding a ListView of plain text rows. addAction appends the item
 * to mActions and its title to the adapter in the same step, so a row's position is also the
 * item's index in mActions. A row tap dismisses the popup and then, if a listener is set, reports
 * that item and its position.
 */
package com.telrazo.asking.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup list of action titles. A tap reports the item and its position (the order of addAction,
 * from 0) to the listener and closes the popup.
 */
public class TitlePopup extends PopupWindow {

    /**
     * Only addAction changes this list, in step with mAdapter; nothing removes entries, so the two
     * lists always have the same length and order.
     */
    private final List<ActionItem> mActions = new ArrayList<>();
    private final ArrayAdapter<String> mAdapter;
    private OnItemOnClickListener mListener;

    public TitlePopup(Context context, int width, int height) {
        super(context);
        setWidth(width);
        setHeight(height);
        mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);

        ListView listView = new ListView(context);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // A tap made before setItemOnClickListener only closes the popup.
                if (mListener != null) {
                    mListener.onItemClick(mActions.get(position), position);
                }
            }
        });
        setContentView(listView);

        // Focusable with a background, so a tap outside or back closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * An action added while the popup is showing appears at once, because ArrayAdapter.add
     * notifies the list by default.
     */
    public void addAction(ActionItem action) {
        mActions.add(action);
        mAdapter.add(action.mTitle);
    }

    public void setItemOnClickListener(OnItemOnClickListener listener) {
        mListener = listener;
    }

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }
}
