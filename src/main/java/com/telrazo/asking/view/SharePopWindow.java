/*
 * Shows a full-width, focusable popup inflated from popwin_share. Its four buttons share one click
 * handler, which dismisses the popup first and then passes the tapped view to the caller's
 * listener. A dismiss listener resets the activity's background alpha to 1 whatever closes the
 * popup.
 */
package com.telrazo.asking.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telrazo.asking.R;
import com.telrazo.asking.utils.Util;

/**
 * Full-width row of the four share targets (朋友圈, 微信好友, QQ好友, QQ空间). A tap closes the
 * window and is passed on to the listener, which tells the targets apart by view id.
 */
public class SharePopWindow extends PopupWindow {

    /**
     * Each id must exist in popwin_share: findViewById returns null for a missing id, and
     * setOnClickListener on that null would throw.
     */
    private static final int[] BUTTON_IDS = {R.id.pengyouquan, R.id.wx_friend, R.id.qq_friend, R.id.qqkongjian};

    public SharePopWindow(final Activity activity, final View.OnClickListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.popwin_share, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // One instance serves all four buttons. Because dismiss runs first, the dismiss listener
        // has restored the background alpha before the caller's listener runs.
        View.OnClickListener forward = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(v);
            }
        };
        for (int id : BUTTON_IDS) {
            getContentView().findViewById(id).setOnClickListener(forward);
        }

        // A background is needed for a tap outside the window to close it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);

        // Callers dim the activity before showing; this undoes it however the window is closed.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.backgroundAlpha(activity, 1f);
            }
        });
    }
}
