/*
 * Feeds industry entries into a RecyclerView using the channel item layout, showing only each
 * entry's name; it keeps no state of its own and registers no clickable child views.
 */
package com.telrazo.asking.adapters;

import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.telrazo.asking.R;
import com.telrazo.asking.model.IndustryModel;

public class ChannelAdapter extends BGARecyclerViewAdapter<IndustryModel> {
    public ChannelAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.recview_item_channel);
    }
    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, IndustryModel model) {
        helper.setText(R.id.rc_item_channelname,model.getName()) ;
    }

}
