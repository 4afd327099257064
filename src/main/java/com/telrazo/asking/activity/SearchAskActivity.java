/*
 * Lets the user type a search, opens the filtered question list for it and keeps a search history
 * in shared preferences. The history is one string of entries joined by the separator in mregex.
 * initView splits that string into the list, saveHis appends to it and clearHis deletes it.
 * Submitting a query opens FilterAskListActivity, stores the query, and two seconds later appends
 * it to the visible list. Tapping a history row reruns that query without storing it again.
 */
package com.telrazo.asking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrazo.asking.R;
import com.telrazo.asking.adapters.SearchHisAdapter;
import com.telrazo.asking.constants.Constants;
import com.telrazo.asking.utils.SPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchAskActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    ImageView mIVBack,mIVSearch;
    TextView mTVTitle,mTVClearHis;
    EditText mSearchView;
    ListView mLVHis;
    SearchHisAdapter mAdapter;
    String mHisStr;
    /**
     * Separator between stored history entries; saveHis appends it as literal text, while initView
     * escapes its first character before splitting on it.
     */
    String mregex="|,,.";

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_ask);

        mIVBack=getViewById(R.id.back);
        mTVTitle=getViewById(R.id.title);
        mTVTitle.setText("问题搜索");

        mSearchView=getViewById(R.id.search_sv);
        mIVSearch=getViewById(R.id.search_iv_search);
        mTVClearHis=getViewById(R.id.search_tv_clearhis);
        mLVHis=getViewById(R.id.search_lv);
        mLVHis.setTextFilterEnabled(false);
        mAdapter=new SearchHisAdapter(mApp);
        mLVHis.setAdapter(mAdapter);
        // The history is read once, here. An empty string means no history yet and leaves the
        // adapter without data. Example: the stored value "a|,,.b" splits into the rows a and b.
        mHisStr=(String)SPUtils.get(mApp,Constants.SEARCH_HIS,"");
        if(mHisStr!=null&&!mHisStr.equals("")){
            mAdapter.setData(new ArrayList<String>(Arrays.asList(mHisStr.split("\\"+mregex))));
        }
        mLVHis.setTextFilterEnabled(true);

    }

    @Override
    protected void setListener() {
        mIVBack.setOnClickListener(this);
        mIVSearch.setOnClickListener(this);
        mTVClearHis.setOnClickListener(this);
        mLVHis.setOnItemClickListener(this);
        // Attaches the emoji filter so that typed or pasted text matching its pattern never
        // reaches the search box.
        mSearchView.setFilters(emojiFilters);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }

    /**
     * Rejects a whole inserted chunk. Returning an empty string drops everything in source if any
     * character matches the pattern, while returning null accepts the edit unchanged.
     */
    private static InputFilter emojiFilter = new InputFilter() {
        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };

    public static InputFilter[] emojiFilters = { emojiFilter };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.search_tv_clearhis:
                clearHis();
                // Both steps are needed: the first removes the stored string, and the second
                // empties the list on screen.
                mAdapter.clear();
                break;
            case R.id.search_iv_search:
                // Blank or whitespace-only input does nothing; the query is trimmed before it is
                // used and stored.
                final String query=mSearchView.getText().toString().trim();
                if(!query.equals("")){
                    query(query);
                    saveHis(query);
                    // The history row appears two seconds after submit. saveHis has already stored
                    // the query by then, so repeating an earlier query stores and shows it again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.addLastItem(query);
                        }
                    },2000);
                    mSearchView.clearFocus();
                }
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reruns a past query without calling saveHis, so the history does not grow.
        String query=mAdapter.getItem(position);
        query(query);
    }

    void query(String s){

        // FilterAskListActivity receives the type extra "4" and the search text. REORDER_TO_FRONT
        // brings an existing instance forward instead of stacking a new one.
        startActivity(new Intent(mApp, FilterAskListActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                .putExtra("type","4")
                .putExtra("search",s));
    }

    /**
     * Rereads the stored string rather than mHisStr, so entries saved since the screen opened are
     * kept. Example: "" then "a" gives "a"; then "b" gives "a|,,.b".
     */
    void saveHis(String s){
        String str=(String)SPUtils.get(mApp,Constants.SEARCH_HIS,"");
        if(str.equals("")){
            str+=s.trim();
        }else{
            str+=(mregex+s.trim());
        }
        SPUtils.put(mApp,Constants.SEARCH_HIS,str);
    }

    void clearHis(){
        SPUtils.remove(mApp,Constants.SEARCH_HIS);
    }
}
