/*
 * Drives the question screens: the home list with refresh, paging, follow and share; the
 * own-question and own-answer lists with a failing page and a retry; the ask form with its
 * pickers, validation order and balance check; search with its stored history; and a daka's page.
 * Pickers that the ask form starts for a result are opened by startFor, which stores the launching
 * Intent in lastRequest, and are closed by passBack, which returns the picker's result against
 * that Intent. Each startFor must therefore be followed by its own passBack before the next one.
 * Form fields are filled through enter, and the assertions show that a value takes effect when
 * focus moves to another field.
 */
package com.telrazo.asking;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.telrazo.asking.activity.AnswerActivity;
import com.telrazo.asking.activity.AskActivity;
import com.telrazo.asking.activity.DakaActivity;
import com.telrazo.asking.activity.FilterAskListActivity;
import com.telrazo.asking.activity.LoginActivity;
import com.telrazo.asking.activity.MainActivity;
import com.telrazo.asking.activity.MyAnswerActivity;
import com.telrazo.asking.activity.MyAskActivity;
import com.telrazo.asking.activity.SearchAskActivity;
import com.telrazo.asking.activity.SelAskTypeActivity;
import com.telrazo.asking.activity.SelCityActivity;
import com.telrazo.asking.activity.SelInduActivity;
import com.telrazo.asking.model.AskListModel;
import com.telrazo.asking.model.DaKaModel;
import com.telrazo.asking.model.UserModel;
import com.telrazo.asking.utils.SPUtils;
import com.yongchun.library.view.ImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 (lists), 15 (ask), 17 (search), 18 (daka page) and the rules they rest on. */
public class QuestionsTest extends BaseJobTest {

    @Test
    public void homeListRefreshesPagesOpensRowsFollowsAndShares() throws Exception {
        UserModel asker = registerAndLogin("homeasker");
        deposit(asker, 500);
        // Eleven questions at a reward of 5 each plus one more at 100 total 155, within the
        // deposit of 500.
        for (int i = 0; i < 11; i++) ask(asker, "旧问题" + i, "5");
        registerAndLogin("homeviewer");
        MainActivity main = start(MainActivity.class);
        ListView lv = main.findViewById(R.id.lv_listview_data);
        // Only 10 of the 11 questions appear, so a page holds 10 rows.
        awaitCount(lv, 10);

        // This question is added after the first page loaded, so it can only appear after the
        // refresh.
        ask(asker, "刚刚提出的问题", "100");
        BGARefreshLayout refresh = main.findViewById(R.id.rl_listview_refresh);
        refresh.beginRefreshing();
        idleUntil("the refreshed first page", () -> content(lv, 0).equals("[￥100] 刚刚提出的问题"));
        Spanned shown = (Spanned) ((TextView) row(lv, 0).findViewById(R.id.ask_list_item_content)).getText();
        // The first ForegroundColorSpan is expected to cover exactly "[￥100]", without the
        // following space, and to use the color #FE8001.
        ForegroundColorSpan span = shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.parseColor("#FE8001"), span.getForegroundColor());
        assertEquals("[￥100]", shown.subSequence(shown.getSpanStart(span), shown.getSpanEnd(span)).toString());

        // The total number of questions comes straight from the server; after one page of loading
        // more, the list can hold at most two pages, so min(all, 20) rows.
        int all = engine().loadAskList("5", "1", "100", "", "", "", "").execute().body().getResult().size();
        refresh.beginLoadingMore();
        awaitCount(lv, Math.min(all, 20));

        lv.performItemClick(row(lv, 0), 0, 0);
        IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AnswerActivity.class.getName(), open.intent.getComponent().getClassName());
        // Masking to the low 16 bits strips the fragment index that the support FragmentActivity
        // adds above them when a fragment starts an activity for a result.
        assertEquals(1001, open.requestCode & 0xffff);
        assertEquals(0, open.intent.getIntExtra("position", -1));
        assertEquals("刚刚提出的问题", ((AskListModel) open.intent.getParcelableExtra("askmodel")).getContent());

        // Row 0's asker is followed; row 1 has the same asker, so following again gets the
        // already-followed toast.
        row(lv, 0).findViewById(R.id.ask_list_item_concern).performClick();
        awaitToast("关注成功");
        row(lv, 1).findViewById(R.id.ask_list_item_concern).performClick();
        awaitToast("该用户已在关注列表");

        row(lv, 0).findViewById(R.id.ask_list_item_share).performClick();
        PopupWindow share = shadowOf(app()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        // Choosing a share target dismisses the popup.
        share.getContentView().findViewById(R.id.pengyouquan).performClick();
        assertFalse(share.isShowing());
        row(lv, 0).findViewById(R.id.ask_list_item_share).performClick();
        // The second target's app is not installed here, so its error callback text is shown as a
        // toast.
        share.getContentView().findViewById(R.id.qqkongjian).performClick();
        assertEquals("onError: code:-6, msg:QQ is not installed, detail:未安装QQ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myListsPageAndRetryAFailedPageThenOpenWithTheirDetailType() throws Exception {
        UserModel asker = registerAndLogin("pageasker");
        deposit(asker, 100);
        // Twelve questions are two pages: 10 on the first and 2 on the second.
        for (int i = 0; i < 12; i++) ask(asker, "我的第" + i + "个问题", "1");
        ActivityController<MyAskActivity> c = Robolectric.buildActivity(MyAskActivity.class).setup();
        ListView lv = c.get().findViewById(R.id.lv_myask_listview_data);
        BGARefreshLayout layout = c.get().findViewById(R.id.rl_myask_listview_refresh);
        awaitCount(lv, 10);

        // A user with an id unknown to the server is saved, and pause/resume makes the activity
        // use it, so the next page request fails with a 404.
        UserModel gone = new UserModel();
        gone.setId("99999");
        SPUtils.saveObject(app(), "usermodel", gone);
        c.pause().resume();
        layout.beginLoadingMore();
        awaitToast("用户不存在, err code：404");
        // After the error toast the loading-more state must end within 300 ms; otherwise the retry
        // below could not start a new load.
        idleFor(300);
        assertFalse(layout.isLoadingMore());
        SPUtils.saveObject(app(), "usermodel", asker);
        // With the real user restored, loading more again fetches page 2 and brings the list to
        // 12.
        c.pause().resume();
        layout.beginLoadingMore();
        awaitCount(lv, 12);
        // A refresh drops back to the first page of 10.
        layout.beginRefreshing();
        awaitCount(lv, 10);

        UserModel answerer = registerAndLogin("pageanswerer");
        AskListModel q = find("我的第3个问题");
        engine().answer(q.getId(), answerer.getId(), "我的回答", "0").execute();
        // A second answer from another user checks that only pageanswerer's own answer appears in
        // that user's answer list.
        engine().answer(q.getId(), registerAndLogin("pageother").getId(), "别人的回答", "0").execute();
        login("pageanswerer");
        MyAnswerActivity mine = start(MyAnswerActivity.class);
        ListView answered = mine.findViewById(R.id.lv_myans_listview_data);
        awaitCount(answered, 1);
        answered.performItemClick(row(answered, 0), 0, 0);
        IntentForResult open = shadowOf(mine).getNextStartedActivityForResult();
        // The request code is compared whole here, unlike on the home list, so no bits above the
        // low 16 are set.
        assertEquals(1001, open.requestCode);
        assertEquals(2, open.intent.getIntExtra("type", 0));
        assertEquals(0, open.intent.getIntExtra("position", -1));
        ListView answers = awaitAnswers(start(AnswerActivity.class, open.intent), 1);
        // The first answer row shown for type 2 is this user's, not the other answer.
        assertEquals("我的回答", text(row(answers, 0), R.id.ans_item_content));
    }

    @Test
    public void askPublishesWithTypeChannelAreaRewardDeadlinePictureAndMention() throws Exception {
        UserModel asker = registerAndLogin("askfull");
        deposit(asker, 100);
        // The first daka returned by the server is the user to be mentioned.
        DaKaModel daka = engine().loadDaka().execute().body().getResult().get(0);
        // Both coordinates are needed; the check test shows that missing latitude blocks
        // submission.
        SPUtils.put(app(), "longitude", "116.4");
        SPUtils.put(app(), "latitude", "39.9");
        AskActivity ask = start(AskActivity.class, new Intent().putExtra("gzid", daka.getId()).putExtra("gzname", daka.getNickname()));
        // Given gzid and gzname, the title becomes "@" plus the name.
        assertEquals("@" + daka.getNickname(), text(ask, R.id.title));

        click(ask, R.id.ask_tv_type);
        SelAskTypeActivity types = startFor(ask, SelAskTypeActivity.class);
        ListView typeList = types.findViewById(R.id.asktype_lv);
        typeList.performItemClick(row(typeList, 0), 0, 0);
        // Picking the first type fills the type row and reveals the channel row, which stays
        // hidden until a type is set.
        passBack(ask, types);
        assertEquals("问题类型：普通问题", text(ask, R.id.ask_tv_type));
        assertEquals(View.VISIBLE, ask.findViewById(R.id.ask_ll_setindu).getVisibility());

        click(ask, R.id.ask_tv_setindu);
        SelInduActivity channels = startFor(ask, SelInduActivity.class);
        RecyclerView grid = channels.findViewById(R.id.indu_rv);
        // The grid must hold all 6 channels before it is laid out.
        idleUntil("channels", () -> grid.getAdapter().getItemCount() == 6);
        // measure(0, 0) passes UNSPECIFIED specs, and layout gives 320×2000 px, enough for child
        // views to exist before child 1 is tapped.
        grid.measure(0, 0);
        grid.layout(0, 0, 320, 2000);
        grid.getChildAt(1).performClick();
        passBack(ask, channels);
        assertEquals("频道：医疗健康", text(ask, R.id.ask_tv_setindu));

        click(ask, R.id.ask_tv_setarea);
        SelCityActivity cities = startFor(ask, SelCityActivity.class);
        ListView cityList = cities.findViewById(R.id.selcity_lv);
        awaitCount(cityList, 6);
        // Row 2 of the six cities is expected to be 上海.
        cityList.performItemClick(row(cityList, 2), 2, 2);
        passBack(ask, cities);
        assertEquals("区域：上海", text(ask, R.id.ask_tv_setarea));

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A PNG is written to the public Pictures directory so the image selector has a picture to
        // list.
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "question.png"))) {
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        }
        // Both permissions are granted before the upload tap, so the selector opens directly.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(ask, R.id.ask_tv_uploadimg);
        ImageSelectorActivity selector = startFor(ask, ImageSelectorActivity.class);
        ListView pics = (ListView) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        pics.performItemClick(row(pics, 0), 0, 0);
        passBack(ask, selector);
        assertEquals(View.VISIBLE, ask.findViewById(R.id.ask_iv_clearimg).getVisibility());

        // Each enter moves focus, so the reward of 30 and the 2-day, 5-hour deadline are committed
        // by the next field taking focus.
        enter(ask, R.id.ask_edt_setreward, "30");
        click(ask, R.id.ask_rl_settime);
        enter(ask, R.id.ask_et_setday, "2");
        enter(ask, R.id.ask_et_sethour, "5");
        type(ask, R.id.ask_edt_content, "哪家医院看牙最好");
        click(ask, R.id.ask_tv_ask_sub);
        awaitToast("发布成功");
        assertTrue(ask.isFinishing());
        assertEquals("期限:2天5小时", text(ask, R.id.ask_tv_settime));

        // The reward is deducted when the question is published: 100 − 30 = 70.00.
        assertEquals("70.00", engine().getMyPurse(asker.getId()).execute().body().getResult().getMoney());
        AskListModel q = find("哪家医院看牙最好");
        assertEquals("30", q.getSum());
        assertEquals("上海", q.getAname());
        assertEquals("医疗健康", q.getCname());
        // The picture path lies under the server's "pic/" directory, which shows that the picture
        // was uploaded.
        assertTrue(q.getPath().startsWith(server.baseUrl() + "pic/"));
        // left is the time remaining until the stored end date, in milliseconds.
        long left = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(q.getEnd_date()).getTime() - System.currentTimeMillis();
        // Adding one minute before the integer division covers time that elapsed since publishing:
        // 53 h minus 2 s is 190,798,000 ms, which divides to 52, while 190,858,000 divides to 53.
        assertEquals(53, (left + 60000) / 3600000);
        // The daka's involve list starts with the new question, so the mention reached the daka.
        assertEquals(q.getId(), engine().loadMyInvolve("1", daka.getId()).execute().body().getResult().get(0).getAid());
    }

    @Test
    public void askRefusesEachMissingFieldABadDeadlineNoPlaceAndAShortBalance() throws Exception {
        // A balance of 5 is below the reward of 10 set later.
        deposit(registerAndLogin("askchecks"), 5);
        // Without latitude the location check fails once every other field is valid.
        SPUtils.remove(app(), "latitude");
        AskActivity ask = start(AskActivity.class);
        // The checks run in a fixed order: type, content, reward, deadline, area, channel,
        // location, balance; each submitExpect shows the first failing one.
        submitExpect(ask, "请设置问题类型");
        click(ask, R.id.ask_tv_type);
        // The type picker's result is fed straight in with result code 200 and the typeid/typename
        // extras, skipping the picker screen.
        shadowOf(ask).receiveResult(nextStarted(ask), 200, new Intent().putExtra("typeid", "1").putExtra("typename", "普通问题"));
        submitExpect(ask, "提问内容不能为空");
        type(ask, R.id.ask_edt_content, "检查规则的问题");
        submitExpect(ask, "请设置金额");
        enter(ask, R.id.ask_edt_setreward, "10");
        // Re-entering the content moves focus off the reward, which commits it.
        enter(ask, R.id.ask_edt_content, "检查规则的问题");
        enter(ask, R.id.ask_edt_setreward, "10001");
        enter(ask, R.id.ask_edt_content, "检查规则的问题");
        // Committing 10001 shows the limit toast and empties the reward field, so the reward
        // counts as unset again.
        awaitToast("金额不能超过10000");
        assertEquals("", text(ask, R.id.ask_edt_setreward));
        submitExpect(ask, "请设置金额");
        enter(ask, R.id.ask_edt_setreward, "10");
        enter(ask, R.id.ask_edt_content, "检查规则的问题");
        enter(ask, R.id.ask_edt_setreward, "");
        // An emptied reward committed the same way is also treated as unset.
        enter(ask, R.id.ask_edt_content, "检查规则的问题");
        submitExpect(ask, "请设置金额");
        enter(ask, R.id.ask_edt_setreward, "10");
        submitExpect(ask, "请设置30天以内的期限");
        // 30 days and 1 hour exceed the limit, and the deadline label keeps its default prompt.
        setTime(ask, "30", "1");
        submitExpect(ask, "请设置30天以内的期限");
        assertEquals("设置期限（不能超过30天）", text(ask, R.id.ask_tv_settime));
        // Empty days with 24 hours is rejected as well.
        setTime(ask, "", "24");
        submitExpect(ask, "请设置30天以内的期限");
        // 30 days with empty hours is accepted as 30 days 0 hours, so exactly 30 days is within
        // the limit and the next check is area.
        setTime(ask, "30", "");
        submitExpect(ask, "请设置区域");
        assertEquals("期限:30天0小时", text(ask, R.id.ask_tv_settime));
        click(ask, R.id.ask_tv_setarea);
        shadowOf(ask).receiveResult(nextStarted(ask), 200, new Intent().putExtra("areaid", "1").putExtra("areaname", "北京"));
        submitExpect(ask, "请设置频道");
        click(ask, R.id.ask_tv_setindu);
        shadowOf(ask).receiveResult(nextStarted(ask), 200, new Intent().putExtra("induid", "2").putExtra("induname", "医疗健康"));
        submitExpect(ask, "未知的地理位置");
        SPUtils.put(app(), "latitude", "39.9");
        SPUtils.put(app(), "longitude", "116.4");
        // Location is now set, so the balance of 5 against the reward of 10 is the check that
        // fails.
        click(ask, R.id.ask_tv_ask_sub);
        awaitToast("用户零钱不足");
        // With that route made to fail, submitting gets the network error toast and the form stays
        // open.
        server.failRoutes("article/index");
        click(ask, R.id.ask_tv_ask_sub);
        awaitToast(NET_ERR);
        assertFalse(ask.isFinishing());
    }

    @Test
    public void searchShowsOnlyMatchingQuestionsAndKeepsReusesAndClearsHistory() throws Exception {
        UserModel asker = registerAndLogin("searcher");
        deposit(asker, 10);
        ask(asker, "琵琶怎么调音", "1");
        ask(asker, "古筝哪里买", "1");
        // Removing the saved user logs the app out, and clearing the history starts the list
        // empty.
        SPUtils.remove(app(), "usermodel");
        SPUtils.remove(app(), "searchhis");
        SearchAskActivity search = start(SearchAskActivity.class);
        ListView his = search.findViewById(R.id.search_lv);
        type(search, R.id.search_sv, "琵琶");
        click(search, R.id.search_iv_search);
        Intent query = nextStarted(search);
        // Search queries open the filtered list with type "4".
        assertEquals("4", query.getStringExtra("type"));
        assertEquals("琵琶", query.getStringExtra("search"));
        // The term is saved to preferences at once, while the on-screen history list fills only
        // after the 2000 ms idle.
        assertEquals("琵琶", SPUtils.get(app(), "searchhis", ""));
        assertEquals(0, his.getAdapter().getCount());
        idleFor(2000);
        assertEquals("琵琶", text(row(his, 0), R.id.search_item_his));

        FilterAskListActivity found = start(FilterAskListActivity.class, query);
        ListView lv = found.findViewById(R.id.lv_listview_data);
        awaitCount(lv, 1);
        // Only the matching question is listed, not the other question from the same asker.
        assertEquals("[￥1] 琵琶怎么调音", content(lv, 0));
        row(lv, 0).findViewById(R.id.ask_list_item_concern).performClick();
        // Following while logged out opens LoginActivity instead.
        assertStarted(found, LoginActivity.class);

        type(search, R.id.search_sv, "古筝");
        click(search, R.id.search_iv_search);
        // A new SearchAskActivity reads the stored history, which now holds both terms with the
        // newer one in row 1.
        search = start(SearchAskActivity.class);
        his = search.findViewById(R.id.search_lv);
        assertEquals(2, his.getAdapter().getCount());
        his.performItemClick(row(his, 1), 1, 1);
        assertEquals("古筝", nextStarted(search).getStringExtra("search"));
        // Clearing empties both the list and the stored value, which becomes "".
        click(search, R.id.search_tv_clearhis);
        assertEquals(0, his.getAdapter().getCount());
        assertEquals("", SPUtils.get(app(), "searchhis", ""));
    }

    @Test
    public void dakaPageFollowsHimAndAsksHim() throws Exception {
        DaKaModel daka = engine().loadDaka().execute().body().getResult().get(0);
        // Logged out, the add button on the daka page opens LoginActivity.
        SPUtils.remove(app(), "usermodel");
        Intent page = new Intent().putExtra("model", daka);
        DakaActivity loggedOut = start(DakaActivity.class, page);
        click(loggedOut, R.id.daka_iv_add);
        assertStarted(loggedOut, LoginActivity.class);

        registerAndLogin("dakafan");
        DakaActivity dk = start(DakaActivity.class, page);
        assertEquals(daka.getNickname(), text(dk, R.id.daka_tv_nickname));
        click(dk, R.id.daka_iv_add);
        awaitToast("关注成功");
        // A second follow of the same daka gets the already-followed toast.
        click(dk, R.id.daka_iv_add);
        awaitToast("该用户已在关注列表");
        click(dk, R.id.daka_iv_ask);
        Intent asking = nextStarted(dk);
        assertEquals(daka.getId(), asking.getStringExtra("gzid"));
        AskActivity ask = start(AskActivity.class, asking);
        // The AskActivity opened from the daka page shows "@" plus the daka's nickname.
        assertEquals("@李律师", text(ask, R.id.title));
    }

    // ------------------------------------------------------------------ helpers

    private static String content(ListView lv, int pos) {
        return text(row(lv, pos), R.id.ask_list_item_content);
    }

    /**
     * Holds only the latest launching Intent, so passBack answers the most recent startFor.
     */
    private static Intent lastRequest;

    /** Starts the screen that `from` asked a result of, as Android would. */
    private static <T extends Activity> T startFor(Activity from, Class<T> cls) {
        // The next started-for-result entry is consumed here, and its class is checked before the
        // screen is started with the same Intent.
        IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), next.intent.getComponent().getClassName());
        lastRequest = next.intent;
        return start(cls, next.intent);
    }

    private static void passBack(Activity to, Activity picker) {
        // The picker must already be finishing, which means it has set its result.
        assertTrue(picker.isFinishing());
        // Returning the result against the original Intent lets the asking activity see the
        // request code it used.
        shadowOf(to).receiveResult(lastRequest, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Focuses the field and types into it, as a user does; leaving it commits the value. */
    private static void enter(Activity a, int id, String text) {
        View v = a.findViewById(id);
        // Focus must be granted; moving focus here is what commits the previously focused field.
        assertTrue(v.requestFocus());
        type(a, id, text);
    }

    private static void setTime(AskActivity ask, String days, String hours) {
        // The deadline row is tapped first to open the day and hour fields that are filled next.
        click(ask, R.id.ask_rl_settime);
        enter(ask, R.id.ask_et_setday, days);
        enter(ask, R.id.ask_et_sethour, hours);
    }

    private static void submitExpect(Activity a, String toast) {
        // The toast is read right after the click, not awaited, so each of these checks must toast
        // before the click returns.
        ShadowToast.reset();
        click(a, R.id.ask_tv_ask_sub);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
