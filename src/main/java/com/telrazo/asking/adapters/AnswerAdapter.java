/*
 * Binds each answer to one question into a list row and decides, per row, what the current viewer
 * may see and use. The viewer id comes from userModel, or is empty when userModel is null. It is
 * compared with the asker id in askListModel and with the answer's own uid. Those comparisons
 * decide whether a hidden answer's text shows, whether ans_item_ds appears, and which of the
 * zhuiwen and zhuida buttons are active. Six child views are registered so that clicks on them are
 * reported apart from the row click.
 */
package com.telrazo.asking.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.bumptech.glide.Glide;
import com.telrazo.asking.R;
import com.telrazo.asking.model.AnsListModel;
import com.telrazo.asking.model.AskListModel;
import com.telrazo.asking.model.UserModel;
import com.telrazo.asking.utils.Util;
import com.telrazo.asking.view.GlideCircleTransform;

/**
 * 功能介绍：回答列表适配器
 */

public class AnswerAdapter extends BGAAdapterViewAdapter<AnsListModel> {

    UserModel userModel;
    AskListModel askListModel;
    /**
     * userModel may be null. askListModel is the question every row belongs to and supplies the
     * asker id and the question type.
     */
    public AnswerAdapter(Context context, UserModel userModel,AskListModel askListModel) {
        super(context, R.layout.list_item_answer);
        this.userModel = userModel;
        this.askListModel = askListModel;
    }



    /**
     * Registers these child ids with the base adapter's item-child click handling, so a tap on one
     * is reported as a child click rather than a row click.
     */
    @Override
    protected void setItemChildListener(BGAViewHolderHelper viewHolderHelper) {
        viewHolderHelper.setItemChildClickListener(R.id.ans_item_concern);
        viewHolderHelper.setItemChildClickListener(R.id.ans_item_zan);
        viewHolderHelper.setItemChildClickListener(R.id.ans_tv_zhuiwen);
        viewHolderHelper.setItemChildClickListener(R.id.ans_tv_zhuida);
        viewHolderHelper.setItemChildClickListener(R.id.ans_item_ds);
        viewHolderHelper.setItemChildClickListener(R.id.ans_tv_listen);
    }

    @Override
    protected void fillData(final BGAViewHolderHelper helper, final int position, final AnsListModel model) {

        Glide.with(mContext).load(model.getUpath()).bitmapTransform(new GlideCircleTransform(mContext)).into(helper.getImageView(R.id.ans_item_icon));
        helper
                .setText(R.id.ans_item_cdate, model.getCreate_date())
                .setText(R.id.ans_item_content,model.getContent())
                .setText(R.id.ans_item_nickname, model.getNickname())
                .setText(R.id.ans_tv_zhuiwen_content,model.getZhuiwen())
                .setText(R.id.ans_tv_zhuida_content,model.getZhuida())
                .setText(R.id.ans_item_zan, model.getUp());
        String userid;
        // An absent user becomes an empty id, so the TextUtils.equals checks below need no null
        // branch.
        if (userModel==null) {
            userid="";
        } else {
            userid = userModel.getId();
        }
        // An answer with hide "1" keeps its text area invisible and shows ans_tv_listen instead,
        // unless the viewer is the asker or the answerer. Example: viewer "7", asker "3", answerer
        // "7" gives area visible and listen gone. Viewer "5" with the same ids gives area
        // invisible and listen visible. INVISIBLE keeps the area's space in the row.
        if (model.getHide().equals("1")) {
            if (!TextUtils.equals(userid, askListModel.getUid())) {
                if (!TextUtils.equals(model.getUid(), userid)) {
                    helper.setVisibility(R.id.ans_item_ansarea, View.INVISIBLE);
                    helper.setVisibility(R.id.ans_tv_listen, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.ans_item_ansarea, View.VISIBLE);
                    helper.setVisibility(R.id.ans_tv_listen, View.GONE);
                }
            } else {
                helper.setVisibility(R.id.ans_item_ansarea, View.VISIBLE);
                helper.setVisibility(R.id.ans_tv_listen, View.GONE);
            }
        } else {
            helper.setVisibility(R.id.ans_item_ansarea, View.VISIBLE);
            helper.setVisibility(R.id.ans_tv_listen, View.GONE);
        }
        // An up_status of "1" shows the like icon; any other value shows like_un. Both icons are
        // bounded to a 30 dp square. The tag on ans_item_zan records which of the two resource ids
        // is shown.
        if (model.getUp_status().equals("1")) {
            TextView mTVZan = helper.getTextView(R.id.ans_item_zan);
            Drawable drawable= mContext.getResources().getDrawable(R.mipmap.like);
            drawable.setBounds(0, 0, Util.dip2px(mContext,30), Util.dip2px(mContext,30));
            mTVZan.setCompoundDrawables(drawable, null, null, null);
            helper.setTag(R.id.ans_item_zan,R.mipmap.like);
        } else {
            TextView mTVZan = helper.getTextView(R.id.ans_item_zan);
            Drawable drawable= mContext.getResources().getDrawable(R.mipmap.like_un);
            drawable.setBounds(0, 0, Util.dip2px(mContext,30), Util.dip2px(mContext,30));
            mTVZan.setCompoundDrawables(drawable, null, null, null);
            helper.setTag(R.id.ans_item_zan,R.mipmap.like_un);
        }

        // ans_item_ds appears only when the viewer is the asker, the question type is "1", and
        // this answer's trimmed status is not "2". Every other case hides it.
        if (TextUtils.equals(userid, askListModel.getUid())) {
            if ("1".equals(askListModel.getType())) {
                if (model.getStatus().trim().equals("2")) {
                    helper.setVisibility(R.id.ans_item_ds, View.GONE);
                } else {
                    helper.setVisibility(R.id.ans_item_ds, View.VISIBLE);
                }

            } else {
                helper.setVisibility(R.id.ans_item_ds, View.GONE);
            }
        } else {
            helper.setVisibility(R.id.ans_item_ds, View.GONE);
        }

        // ans_iv_caina marks an answer whose status is exactly "1"; unlike the check above, no
        // trim is applied here.
        if (model.getStatus().equals("1")) {
            helper.setVisibility(R.id.ans_iv_caina, View.VISIBLE);
        } else {
            helper.setVisibility(R.id.ans_iv_caina, View.GONE);
        }


        // For the asker, the zhuiwen button is active (blue background, white text) only while no
        // zhuiwen exists, and zhuida is never clickable. The zhuida row shows only when a zhuida
        // exists. Inactive buttons throughout use no background and rgb(205, 149, 12) text.
        if (TextUtils.equals(userid, askListModel.getUid())) {
            if (model.getZhuiwen()==null||model.getZhuiwen().equals("")) {
                helper.getView(R.id.ans_tv_zhuiwen).setClickable(true);
                helper.getView(R.id.ans_tv_zhuiwen).setBackgroundResource(R.drawable.text_view_radius_blue);
                ((TextView)helper.getView(R.id.ans_tv_zhuiwen)).setTextColor(Color.rgb(255,255,255));
            } else {
                helper.getView(R.id.ans_tv_zhuiwen).setClickable(false);
                helper.getView(R.id.ans_tv_zhuiwen).setBackgroundResource(0);
                ((TextView)helper.getView(R.id.ans_tv_zhuiwen)).setTextColor(Color.rgb(205, 149, 12));
            }
            if (model.getZhuida()==null||model.getZhuida().equals("")) {
                helper.getView(R.id.ans_rl_zhuida).setVisibility(View.GONE);
                helper.getView(R.id.ans_tv_zhuida).setClickable(false);
                helper.getView(R.id.ans_tv_zhuida).setBackgroundResource(0);
                ((TextView)helper.getView(R.id.ans_tv_zhuida)).setTextColor(Color.rgb(205, 149, 12));
            } else {
                helper.getView(R.id.ans_rl_zhuida).setVisibility(View.VISIBLE);
                helper.getView(R.id.ans_tv_zhuida).setClickable(false);
                helper.getView(R.id.ans_tv_zhuida).setBackgroundResource(0);
                ((TextView)helper.getView(R.id.ans_tv_zhuida)).setTextColor(Color.rgb(205, 149, 12));
            }
        } else {
            // For anyone else, when there is no zhuiwen yet, both the zhuiwen and zhuida rows are
            // hidden and disabled.
            if (model.getZhuiwen()==null||model.getZhuiwen().equals("")) {
                helper.getView(R.id.ans_rl_zhuiwen).setVisibility(View.GONE);
                helper.getView(R.id.ans_tv_zhuiwen).setClickable(false);
                helper.getView(R.id.ans_tv_zhuiwen).setBackgroundResource(0);
                ((TextView)helper.getView(R.id.ans_tv_zhuiwen)).setTextColor(Color.rgb(205, 149, 12));
                helper.getView(R.id.ans_rl_zhuida).setVisibility(View.GONE);
                helper.getView(R.id.ans_tv_zhuida).setClickable(false);
                helper.getView(R.id.ans_tv_zhuida).setBackgroundResource(0);
                ((TextView)helper.getView(R.id.ans_tv_zhuida)).setTextColor(Color.rgb(205, 149, 12));
            } else {
                // Once a zhuiwen exists, it is shown read-only, and the zhuida row is shown in
                // every case of this branch.
                helper.getView(R.id.ans_rl_zhuiwen).setVisibility(View.VISIBLE);
                helper.getView(R.id.ans_tv_zhuiwen).setClickable(false);
                helper.getView(R.id.ans_tv_zhuiwen).setBackgroundResource(0);
                ((TextView)helper.getView(R.id.ans_tv_zhuiwen)).setTextColor(Color.rgb(205, 149, 12));
                if (model.getZhuida()==null || model.getZhuida().equals("")) {
                    // 追答为空时，只有回答者本人可以追答
                    if (TextUtils.equals(userid, model.getUid())) {
                        helper.getView(R.id.ans_rl_zhuida).setVisibility(View.VISIBLE);
                        helper.getView(R.id.ans_tv_zhuida).setClickable(true);
                        helper.getView(R.id.ans_tv_zhuida).setBackgroundResource(R.drawable.text_view_radius_blue);
                        ((TextView)helper.getView(R.id.ans_tv_zhuida)).setTextColor(Color.rgb(255, 255, 255));
                    } else {
                        helper.getView(R.id.ans_rl_zhuida).setVisibility(View.VISIBLE);
                        helper.getView(R.id.ans_tv_zhuida).setClickable(false);
                        helper.getView(R.id.ans_tv_zhuida).setBackgroundResource(0);
                        ((TextView)helper.getView(R.id.ans_tv_zhuida)).setTextColor(Color.rgb(205, 149, 12));
                    }
                } else {
                    // An existing zhuida is read-only for every viewer.
                    helper.getView(R.id.ans_rl_zhuida).setVisibility(View.VISIBLE);
                    helper.getView(R.id.ans_tv_zhuida).setClickable(false);
                    helper.getView(R.id.ans_tv_zhuida).setBackgroundResource(0);
                    ((TextView)helper.getView(R.id.ans_tv_zhuida)).setTextColor(Color.rgb(205, 149, 12));
                }

            }
        }

    }


}
