/*
 * Hosts the main tab screen: it swaps the bottom-tab fragments inside R.id.content, starts
 * location tracking and shows dialogs for broadcasts. Each tab click sets tabPosition and calls
 * setTabSelection, which resets every tab icon, hides every created fragment and then shows or
 * lazily adds the chosen one in one transaction. Location setup runs once from processLogic, or
 * from the permission callback on API 23+, and getLocation picks the provider that onResume and
 * onPause later register and unregister. The static mInstance lets the static broadcast receiver
 * open dialogs on whichever instance is alive.
 */
package com.telrazo.asking.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.tauth.Tencent;
import com.telrazo.asking.R;
import com.telrazo.asking.engine.BaseUiListener;
import com.telrazo.asking.fragment.AreaFragment;
import com.telrazo.asking.fragment.AskingFragment;
import com.telrazo.asking.fragment.IndustryFragment;
import com.telrazo.asking.fragment.MainFragment;
import com.telrazo.asking.fragment.PerCenterFragment;
import com.telrazo.asking.fragment.QuanFragment;
import com.telrazo.asking.utils.SPUtils;
import com.telrazo.asking.view.ActionItem;
import com.telrazo.asking.view.TitlePopup;

public class MainActivity extends BaseActivity implements TitlePopup.OnItemOnClickListener{

    /**
     * Obtained in initView and used by every setTabSelection call, so tab switching must not
     * happen before initView.
     */
    private FragmentManager fragmentManager;

    /**
     * Fragments are created on first selection and stay null until then, which is why
     * hideFragments checks each for null.
     */
    private MainFragment mainFragment;
    private AreaFragment areaFragment;
    private IndustryFragment industryFragment;
    private QuanFragment quanFragment;
    private PerCenterFragment perCenterFragment;
    private AskingFragment askingFragment;

    /**
     * Holds the last selected tab, one of 0, 1, 3 or 4, and is saved and restored under the
     * "position" key.
     */
    int tabPosition;

    private LinearLayout mTabBtnAsking;
    private LinearLayout mTabBtnArea;
    private LinearLayout mTabBtnIndustry;
    private LinearLayout mTabBtnQuan;
    private LinearLayout mTabBtnPerCenter;

    /**
     * Popup with two items whose positions, 0 and 1, are matched in onItemClick.
     */
    private TitlePopup quanPopup;

    private LocationManager mLocationManager;
    /**
     * Stays null until getLocation chooses a provider, so onResume registers no updates before
     * that.
     */
    private String mProviderName;
    private LocationListener mLocationListener;

    final int REQUEST_CODE_PERMISSIONS = 101;

    /**
     * Set in initView and cleared in onDestroy, so the static dialog methods do nothing while no
     * instance is alive.
     */
    static MainActivity mInstance;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        mInstance = this;

        mTabBtnAsking = getViewById(R.id.tab_bottom_asking);
        mTabBtnArea = getViewById(R.id.tab_bottom_area);
        mTabBtnIndustry = getViewById(R.id.tab_bottom_industry);
        mTabBtnQuan = getViewById(R.id.tab_bottom_quanzi);
        mTabBtnPerCenter = getViewById(R.id.tab_bottom_percenter);

        quanPopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        quanPopup.addAction(new ActionItem(this, "问题发布"));
        quanPopup.addAction(new ActionItem(this, "社交活动"));

        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void setListener() {
        mTabBtnAsking.setOnClickListener(this);
        mTabBtnArea.setOnClickListener(this);
        mTabBtnIndustry.setOnClickListener(this);
        mTabBtnQuan.setOnClickListener(this);
        mTabBtnPerCenter.setOnClickListener(this);

        quanPopup.setItemOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Selects tab 0 with the main fragment on first start.
        setTabSelection(0);

        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        // Below API 23 the permission is granted at install, so getLocation runs at once;
        // otherwise it runs only after onRequestPermissionsResult reports a grant.
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                &&(checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED)){
            requestPermissions(permissions, REQUEST_CODE_PERMISSIONS);
        }else{
            getLocation();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the latest one when this instance is
        // brought back to the front.
        setIntent(intent);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Registers again what onPause removed, using the same provider, 1000 ms minimum interval
        // and 1 m minimum distance as getLocation; fine or coarse permission is enough.
        if(!TextUtils.isEmpty(mProviderName)
                &&((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))) {
            mLocationManager.requestLocationUpdates(mProviderName, 1000, 1, mLocationListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mLocationManager is null until getLocation has run, for example when the permission was
        // denied.
        if(mLocationManager != null){
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // getInt returns 0 when the key is missing, so the main tab is selected in that case.
        tabPosition = savedInstanceState.getInt("position");
        setTabSelection(tabPosition);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("position", tabPosition);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case REQUEST_CODE_PERMISSIONS:{
                // An empty result array, as when the request is cancelled, or a denial leaves
                // location tracking off.
                if(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    getLocation();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_bottom_asking:
                tabPosition = 0;
                setTabSelection(tabPosition);
                break;

            case R.id.tab_bottom_industry:
                tabPosition = 1;
                setTabSelection(tabPosition);
                break;

            // This tab opens AskActivity rather than a fragment, so tabPosition and the tab icons
            // stay as they were.
            case R.id.tab_bottom_area:
                startActivity(new Intent(mApp, AskActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                break;
            case R.id.tab_bottom_quanzi:
                tabPosition = 3;
                setTabSelection(tabPosition);
                break;


            case R.id.tab_bottom_percenter:
                // Without a logged-in user the login screen opens and the tab is not switched.
                if(userModel == null){
                    startActivity(new Intent(mApp, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    return;
                }
                tabPosition = 4;
                setTabSelection(tabPosition);
                break;

            default:
                break;
        }
    }


    @Override
    public void onItemClick(ActionItem item, int position) {
        // Both items open the same list screen and differ only in the "type" extra, "1" for
        // position 0 and "8" for position 1.
        if(position == 0){
            startActivity(new Intent(mApp, FilterAskListActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("type","1"));
        }else if(position == 1){
            // 社交活动 lists as the 圈子 tab of that name does.
            startActivity(new Intent(mApp, FilterAskListActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("type","8"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 处理回调情况
        if (requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        mInstance = null;
    }

    public static class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing flag extra reads as 0 and gets the custom layout dialog; any other value
            // gets a standard AlertDialog.
            if(intent.getIntExtra("flag",0) == 0){
                showDialog(intent.getStringExtra("content"));
            }else{
                showNorDialog(intent.getStringExtra("content"));
            }

        }
    }

    private static void showDialog(String content){
        if(mInstance != null) {
            RelativeLayout  layout = (RelativeLayout)LayoutInflater.from(mInstance).inflate(R.layout.dialog_custom, null);
            final Dialog dialog = new AlertDialog.Builder(mInstance).create();
            // The content view is set after show(), because showing an AlertDialog installs its
            // own layout in the window and would replace one set earlier.
            dialog.show();
            dialog.getWindow().setContentView(layout);

            TextView mTVText = (TextView) layout.findViewById(R.id.dialog_text);
            mTVText.setText(content);
            TextView mTVConfirm = (TextView) layout.findViewById(R.id.dialog_confirm);
            mTVConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }

    }

    private static void showNorDialog(String content){
        if(mInstance != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mInstance);
            builder.setTitle("通知");
            builder.setMessage(content);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }


    /**
     * 根据传入的index参数来设置选中的tab页。
     *
     * @param index
     *            每个tab页对应的下标。
     */
    private void setTabSelection(int index) {
        // Clears every tab icon first, so only the tab chosen below ends up with its selected
        // icon.
        resetBtn();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding every created fragment before adding or showing one keeps a single fragment
        // visible; an index without a case, such as 2, leaves all of them hidden.
        hideFragments(transaction);
        switch (index) {
            case 0:
                ((ImageButton) mTabBtnAsking.findViewById(R.id.btn_tab_bottom_asking)).setImageResource(R.mipmap.bottom_ask);
                if (mainFragment == null) {
                    mainFragment = new MainFragment();
                    // The class name is used as the fragment tag when it is first added.
                    transaction.add(R.id.content, mainFragment, mainFragment.getClass().getName());
                } else {
                    transaction.show(mainFragment);
                }

                break;
            case 1:
                ((ImageButton) mTabBtnIndustry.findViewById(R.id.btn_tab_bottom_industry)).setImageResource(R.mipmap.bottom_channel_sel);
                if (industryFragment == null) {
                    industryFragment = new IndustryFragment();
                    transaction.add(R.id.content, industryFragment, industryFragment.getClass().getName());
                } else {
                    transaction.show(industryFragment);
                }

                break;

            case 3:
                ((ImageButton) mTabBtnQuan.findViewById(R.id.btn_tab_bottom_quanzi)).setImageResource(R.mipmap.bottom_circle);
                if (quanFragment == null) {
                    quanFragment = new QuanFragment();
                    transaction.add(R.id.content, quanFragment, quanFragment.getClass().getName());
                } else {
                    transaction.show(quanFragment);
                }

                break;
            case 4:
                ((ImageButton) mTabBtnPerCenter.findViewById(R.id.btn_tab_bottom_percenter)).setImageResource(R.mipmap.bottom_person);
                if (perCenterFragment == null) {
                    perCenterFragment = new PerCenterFragment();
                    transaction.add(R.id.content, perCenterFragment, perCenterFragment.getClass().getName());
                } else {
                    transaction.show(perCenterFragment);
                }

                break;
        }
        transaction.commit();
    }

    private void getLocation(){
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Each fix is stored as "longitude" and "latitude" through SPUtils; null fixes are
        // skipped.
        mLocationListener = new LocationListener() {

            @Override
            public void onLocationChanged(Location loc) {
                if(loc != null) {
                    SPUtils.put(mApp, "longitude", loc.getLongitude());
                    SPUtils.put(mApp, "latitude", loc.getLatitude());
                }

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // 检查GPS、WIFI是否打开
        boolean isGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isWIFIEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // With neither provider enabled, mProviderName stays unset and no updates are registered
        // here or in onResume.
        if ((isGpsEnabled == false) && (isWIFIEnabled == false))
        {
            showToast("检测到gps功能未开启，无法获取当前位置");
            return;
        }
        Location location = null;
        // GPS is used alone when only it is on, the network provider when only it is on, and when
        // both are on GPS is preferred unless it has no last known fix.
        if (isGpsEnabled && (isWIFIEnabled == false))
        {
            location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            mProviderName = LocationManager.GPS_PROVIDER;
        }
        else if ((isGpsEnabled == false) && isWIFIEnabled)
        {
            location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            mProviderName = LocationManager.NETWORK_PROVIDER;
        }
        else if (isGpsEnabled && isWIFIEnabled)
        {

            location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            mProviderName = LocationManager.GPS_PROVIDER;
            // Example: both providers on and GPS has no cached fix, so the network provider's fix
            // is read and updates are registered on the network provider.
            if (location == null)
            {
                location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                mProviderName = LocationManager.NETWORK_PROVIDER;

            }
        }

        // Same guard as onResume: a provider must have been chosen and either fine or coarse
        // location granted.
        if(!TextUtils.isEmpty(mProviderName)
                &&((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))) {
            mLocationManager.requestLocationUpdates(mProviderName, 1000, 1, mLocationListener);
        }
    }

    //清除掉所有的选中状态
    private void resetBtn() {
        ((ImageButton) mTabBtnAsking.findViewById(R.id.btn_tab_bottom_asking)).setImageResource(R.mipmap.bottom_ask_un);
        ((ImageButton) mTabBtnArea.findViewById(R.id.btn_tab_bottom_area)).setImageResource(R.mipmap.bottom_publish_sel_un);
        ((ImageButton) mTabBtnIndustry.findViewById(R.id.btn_tab_bottom_industry)).setImageResource(R.mipmap.bottom_channel_sel_un);
        ((ImageButton) mTabBtnQuan.findViewById(R.id.btn_tab_bottom_quanzi)).setImageResource(R.mipmap.bottom_circle_un);
        ((ImageButton) mTabBtnPerCenter.findViewById(R.id.btn_tab_bottom_percenter)).setImageResource(R.mipmap.bottom_person_un);
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction
     *            用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mainFragment != null) {
            transaction.hide(mainFragment);
        }
        if (areaFragment != null) {
            transaction.hide(areaFragment);
        }
        if (industryFragment != null) {
            transaction.hide(industryFragment);
        }
        if (quanFragment != null) {
            transaction.hide(quanFragment);
        }
        if (perCenterFragment != null) {
            transaction.hide(perCenterFragment);
        }
    }

}
