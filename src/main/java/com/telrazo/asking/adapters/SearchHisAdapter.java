package com.telrazo.asking.adapters;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.telrazo.asking.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Search history list that can be filtered by prefix. mOriginalValues keeps the unfiltered
 * entries, while mData holds whatever the last filter published.
 */
public class SearchHisAdapter extends BGAAdapterViewAdapter<String>implements Filterable {
    List<String> mOriginalValues =new ArrayList<>();
    public SearchHisAdapter(Context context) {
        super(context, R.layout.item_searchhis);

    }
    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, String model) {
       helper.setText(R.id.search_item_his,model);
    }
    /**
     * A new Filter is built on each call.
     */
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the displayed list with the filter result. The unfiltered entries stay
                // in mOriginalValues.
                mData = (List<String>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                List<String> FilteredArrList = new ArrayList<>();

                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<>(mData); // saves the original data in mOriginalValues
                }

                /********
                 *
                 *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                 *  else does the Filtering and returns FilteredArrList(Filtered)
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {
                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    // A copy, so that the shown list and mOriginalValues stay two lists.
                    results.values = new ArrayList<>(mOriginalValues);
                } else {
                    // The constraint is lowercased once and each entry is lowercased in the loop,
                    // so matching ignores case. For example, "Ab" matches "abc" and "ABD" but not
                    // "cab".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String data = mOriginalValues.get(i);
                        // Prefix match only: an entry that contains the text anywhere other than
                        // at its start is left out.
                        if (data.toLowerCase().startsWith(constraint.toString())) {
                            FilteredArrList.add(data);
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };

        return filter;

    }

    /**
     * New entries go into both lists, so a later filter sees them too.
     */
    @Override
    public void addLastItem(String model) {
        super.addLastItem(model);
        mOriginalValues.add(model);
    }

    /**
     * Clears both lists, so an old filter source cannot bring back removed entries.
     */
    @Override
    public void clear() {
        super.clear();
        mOriginalValues.clear();
    }
}
