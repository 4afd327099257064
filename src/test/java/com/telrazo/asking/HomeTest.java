/*
 * Drives the home screen against the BackendServer: home tab lists and city choice, channels,
 * circles, login gate, update check, location and notice broadcasts. Questions are created
 * directly through Engine with chosen area and type codes, then the tests find each pager page's
 * list through the "android:switcher:" fragment tag and compare the joined texts of its rows. A
 * city choice is made by starting SelCityActivity by hand and delivering its result to the paused
 * home screen.
 */
package com.telrazo.asking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telrazo.asking.activity.AskActivity;
import com.telrazo.asking.activity.DakaActivity;
import com.telrazo.asking.activity.FilterAskListActivity;
import com.telrazo.asking.activity.LoginActivity;
import com.telrazo.asking.activity.MainActivity;
import com.telrazo.asking.activity.SearchAskActivity;
import com.telrazo.asking.activity.SelCityActivity;
import com.telrazo.asking.fragment.MainFragment;
import com.telrazo.asking.fragment.QuanFragment;
import com.telrazo.asking.model.UserModel;
import com.telrazo.asking.utils.SPUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends BaseJobTest {

    private static void ask(UserModel u, String content, String area, String type) throws Exception {
        // Unlike the base ask, area and type are chosen, no position is sent and the question is
        // not read back.
        engine().ask(u.getId(), content, "1", "24", "0", area, "", "", type, null, null).execute();
    }

    /** The list on page i of a tab's pager. */
    private static ListView page(MainActivity main, Class<?> tab, int pagerId, int i) {
        Fragment host = main.getSupportFragmentManager().findFragmentByTag(tab.getName());
        // Tags of the form "android:switcher:<pager id>:<position>" are the ones
        // FragmentPagerAdapter gives its page fragments.
        Fragment f = host.getChildFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + i);
        return f.getView().findViewById(R.id.lv_listview_data);
    }

    /** The rows' texts of the view id, joined by ",". */
    private static String rows(ListView lv, int id) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Rows are bound fresh from the adapter, so rows outside the visible area are included
            // too.
            b.append(i > 0 ? "," : "").append(text(lv.getAdapter().getView(i, null, lv), id));
        }
        return b.toString();
    }

    private static void awaitRows(final ListView lv, final int id, final String want) {
        // Exact match on the joined string, so both the order and the number of rows must agree.
        idleUntil("rows " + want, () -> want.equals(rows(lv, id)));
    }

    private static View clickable(View v) {
        // Depth-first, returning the first view that has a click listener.
        if (v.hasOnClickListeners()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View c = clickable(((ViewGroup) v).getChildAt(i));
            if (c != null) return c;
        }
        return null;
    }

    /** Picks row `row` of SelCityActivity from the home tab; the home screen is paused meanwhile. */
    private static void pickCity(ActivityController<MainActivity> c, int row) {
        click(c.get(), R.id.tool_tv_selcity);
        Intent sel = nextStarted(c.get());
        SelCityActivity city = start(SelCityActivity.class, sel);
        final ListView lv = city.findViewById(R.id.selcity_lv);
        // The city list is ready once all six areas are bound.
        idleUntil("areas", () -> lv.getAdapter().getCount() == 6);
        // Paused before the pick and resumed after the result, as if another screen had been on
        // top.
        c.pause();
        lv.performItemClick(null, row, 0);
        // Delivers the city screen's result code and intent as the answer to the intent the home
        // screen started.
        shadowOf(c.get()).receiveResult(sel, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        c.resume();
    }

    @Test
    public void homeShowsDakaBannerSearchAndListsOfThePickedCity() throws Exception {
        UserModel asker = registerAndLogin("homeasker");
        // Ten is deposited before asking; each question below carries a reward of 1.
        deposit(asker, 10);
        ask(asker, "北京哪里好玩", "1", "1");
        ask(asker, "上海哪里好吃", "2", "1");
        ActivityController<MainActivity> c = home();
        MainActivity main = c.get();

        final BGABanner banner = main.findViewById(R.id.main_fragmet_viewpager_daka);
        // Two banner items are expected from the backend.
        idleUntil("daka banner", () -> banner.getItemCount() == 2);
        // The first clickable view inside the banner stands for tapping an item.
        clickable(banner).performClick();
        Intent daka = nextStarted(main);
        assertEquals(DakaActivity.class.getName(), daka.getComponent().getClassName());
        View dakaPage = start(DakaActivity.class, daka).getWindow().getDecorView();
        assertEquals("李律师", text(dakaPage, R.id.daka_tv_nickname));
        assertEquals("资深律师", text(dakaPage, R.id.daka_tv_content));

        click(main, R.id.tool_tv_search);
        assertStarted(main, SearchAskActivity.class);

        // 赏金 lists questions of ask type 1 only, 时间 all of them
        ListView time = page(main, MainFragment.class, R.id.main_fragment_viewpager, 0);
        // Questions of areas 1 and 2; the later one comes first.
        ListView reward = page(main, MainFragment.class, R.id.main_fragment_viewpager, 1);
        awaitRows(reward, R.id.ask_list_item_area, "上海,北京");
        BGARefreshLayout timeRefresh = (BGARefreshLayout) time.getParent();
        loadMoreFails(timeRefresh, "article/article_list");
        // After the failed attempt, a second load-more gets an empty page and must still end
        // loading.
        timeRefresh.beginLoadingMore();
        awaitLoadingMoreEnded("an empty page 2", timeRefresh);
        // After row 2 is picked, both the 时间 and 赏金 pages show only the question in that city.
        pickCity(c, 2);
        assertEquals("上海", text(main.getWindow().getDecorView(), R.id.tool_tv_selcity));
        awaitRows(time, R.id.ask_list_item_area, "上海");
        ((ViewPager) main.findViewById(R.id.main_fragment_viewpager)).setCurrentItem(1);
        awaitRows(reward, R.id.ask_list_item_area, "上海");

        // Row 0 brings back the 全国 label and both questions.
        pickCity(c, 0);
        assertEquals("全国", text(main.getWindow().getDecorView(), R.id.tool_tv_selcity));
        awaitRows(reward, R.id.ask_list_item_area, "上海,北京");

        // 距离: a pull shows a question asked after the last load
        ((ViewPager) main.findViewById(R.id.main_fragment_viewpager)).setCurrentItem(2);
        ListView near = page(main, MainFragment.class, R.id.main_fragment_viewpager, 2);
        // The list must have loaded once so the pull below is a reload.
        idleUntil("the 距离 list", () -> near.getAdapter().getCount() > 0);
        Thread.sleep(1100);
        ask(asker, "广州哪里好逛", "3", "1");
        ((BGARefreshLayout) near.getParent()).beginRefreshing();
        // The question asked after the last load shows up first once the refresh completes.
        idleUntil("the new question first", () -> text(row(near, 0), R.id.ask_list_item_area).equals("广州"));
        // 赏金 was loaded once for the picked city, and is not loaded again on each visit
        ((ViewPager) main.findViewById(R.id.main_fragment_viewpager)).setCurrentItem(1);
        Thread.sleep(500);
        idleFor(10);
        // 广州 was asked after 赏金 last loaded, so its absence shows the page did not reload when
        // shown again.
        assertEquals("上海,北京", rows(reward, R.id.ask_list_item_area));
    }

    @Test
    public void anOlderInstalledVersionIsOfferedTheDownload() {
        // The installed version is lowered to "0.9" so the update check finds a newer one.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "0.9";
        MainActivity main = home().get();
        idleUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("已有最新版本，是否前往下载？", dialogMessage());
        // The positive button opens the download as an ACTION_VIEW intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        Intent view = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("an_address"));
    }

    private static Location fix(String provider, double lon, double lat) {
        Location l = new Location(provider);
        l.setLongitude(lon);
        l.setLatitude(lat);
        return l;
    }

    @Test
    public void locationComesFromGpsOrElseNetworkAndNeedsOneOfThem() {
        ShadowLocationManager lm = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        String gps = LocationManager.GPS_PROVIDER, net = LocationManager.NETWORK_PROVIDER;
        // First case: only GPS is enabled.
        lm.setProviderEnabled(gps, true);
        lm.setProviderEnabled(net, false);
        ActivityController<MainActivity> c = home();
        lm.simulateLocation(fix(gps, 116.4, 39.9));
        idleFor(10);
        // The fix is stored as strings under "longitude" and "latitude".
        assertEquals("116.4", SPUtils.get(app(), "longitude", ""));
        assertEquals("39.9", SPUtils.get(app(), "latitude", ""));
        // Torn down so the next case starts on a new home screen.
        c.pause().stop().destroy();

        // both on but GPS has no fix yet: the network provider is followed
        lm.setProviderEnabled(net, true);
        lm.setLastKnownLocation(gps, null);
        lm.setLastKnownLocation(net, fix(net, 121.47, 31.23));
        c = home();
        // The GPS fix of (1, 2) is simulated too, yet the stored longitude must come from the
        // network fix.
        lm.simulateLocation(fix(gps, 1, 2));
        lm.simulateLocation(fix(net, 121.47, 31.23));
        idleFor(10);
        assertEquals("121.47", SPUtils.get(app(), "longitude", ""));
        c.pause().stop().destroy();

        // With neither provider enabled, the home screen only shows the toast.
        lm.setProviderEnabled(gps, false);
        lm.setProviderEnabled(net, false);
        home();
        awaitToast("检测到gps功能未开启，无法获取当前位置");
    }

    @Test
    @Config(qualifiers = "w200dp") // narrow enough that the 圈子 titles scroll
    public void bottomTabsOpenChannelsPublishCirclesAndLoginFirst() throws Exception {
        UserModel asker = registerAndLogin("quanasker");
        deposit(asker, 10);
        String[] titles = {"房屋租售", "二手转让", "咨询打听", "招聘求职", "社交活动", "促销打折"};
        // One question per type code, in the order the circle titles appear, with no area.
        String[] askTypes = {"5", "4", "7", "3", "2", "6"};
        for (int i = 0; i < 6; i++) ask(asker, titles[i], "", askTypes[i]);
        // Logged out, so the personal tab leads to login at the end.
        SPUtils.remove(app(), "usermodel");
        MainActivity main = home().get();

        click(main, R.id.tab_bottom_industry);
        idleFor(10);
        final RecyclerView grid = main.findViewById(R.id.indu_rv);
        // The grid must hold all six channels and have laid out the holder at position 1 before it
        // is clicked.
        idleUntil("channels", () -> grid.getAdapter().getItemCount() == 6 && grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent filter = nextStarted(main);
        assertEquals(FilterAskListActivity.class.getName(), filter.getComponent().getClassName());
        // The channel at position 1 opens the filtered list with type "1" and induid "2".
        assertEquals("1", filter.getStringExtra("type"));
        assertEquals("2", filter.getStringExtra("induid"));

        click(main, R.id.tab_bottom_area);
        assertStarted(main, AskActivity.class);

        click(main, R.id.tab_bottom_quanzi);
        idleFor(10);
        // The indicator's first child holds one title view per circle.
        ViewGroup titleRow = (ViewGroup) ((ViewGroup) main.findViewById(R.id.quan_fragment_indicator)).getChildAt(0);
        for (int i = 0; i < 6; i++) {
            assertEquals(titles[i], ((TextView) titleRow.getChildAt(i)).getText().toString());
            titleRow.getChildAt(i).performClick();
            idleFor(10);
            // Each page lists only the question of its type, shown as "[￥1] " followed by its text
            // from the reward of 1.
            awaitRows(page(main, QuanFragment.class, R.id.quan_fragment_viewpager, i), R.id.ask_list_item_content, "[￥1] " + titles[i]);
        }
        ((View) titleRow.getParent()).scrollTo(1000, 0);
        // Scrolled to the far end, the right arrow is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.quan_indicator_right_arrow).getVisibility());

        click(main, R.id.tab_bottom_percenter);
        assertStarted(main, LoginActivity.class);
    }

    @Test
    public void noticesShowTheCustomOrThePlainDialog() {
        home();
        // Explicit package, so only this app receives the notice.
        Intent notice = new Intent("com.telrazo.asking.action.NOTICE").setPackage(app().getPackageName());
        // Without a flag the notice shows the custom dialog.
        app().sendBroadcast(new Intent(notice).putExtra("content", "系统维护通知"));
        idleUntil("custom dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog custom = ShadowDialog.getLatestDialog();
        assertEquals("系统维护通知", ((TextView) custom.findViewById(R.id.dialog_text)).getText().toString());
        custom.findViewById(R.id.dialog_confirm).performClick();
        // The confirm button closes the custom dialog.
        assertFalse(custom.isShowing());

        // A flag of 1 shows a plain AlertDialog instead.
        app().sendBroadcast(new Intent(notice).putExtra("content", "你的问题有了新回答").putExtra("flag", 1));
        idleUntil("plain dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != custom);
        AlertDialog plain = ShadowAlertDialog.getLatestAlertDialog();
        // The plain dialog carries the title 通知 and the notice as its message.
        assertEquals("通知", shadowOf(plain).getTitle().toString());
        assertEquals("你的问题有了新回答", dialogMessage());
    }
}
