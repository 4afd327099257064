/*
 * Supplies a RecyclerView with avatar-only items: each model's upath is loaded through Glide,
 * cropped to a circle and placed in the item's image view, and no text or click handling is bound.
 */
package com.telrazo.asking.adapters;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.bumptech.glide.Glide;
import com.telrazo.asking.R;
import com.telrazo.asking.model.SelHeadModel;
import com.telrazo.asking.view.GlideCircleTransform;

public class SelHeadAdapter extends BGARecyclerViewAdapter<SelHeadModel> {


    public SelHeadAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.recview_item_selhead);

    }
    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, SelHeadModel model) {
        // Every bind starts a new Glide request, so an item scrolled back into view loads its
        // image again.
        Glide.with(mContext)
                .load(model.getUpath())
                .bitmapTransform(new GlideCircleTransform(mContext))
                .into((ImageView) helper.getView(R.id.selhead_item_iv_head));
    }
}
