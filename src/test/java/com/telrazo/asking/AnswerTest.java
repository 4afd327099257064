/*
 * Robolectric tests for a question's detail screen, AnswerActivity, run against the test server.
 * Each test sets up users, deposits and questions through engine() calls. It then drives the
 * screen as different logged-in users and checks rows, toasts, dialogs and balances. The helpers
 * at the end open the screen with the intent extras the lists use, tap dialog buttons and wait for
 * toasts.
 */
package com.telrazo.asking;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telrazo.asking.activity.AnswerActivity;
import com.telrazo.asking.activity.DepositActivity2;
import com.telrazo.asking.activity.MyAskActivity;
import com.telrazo.asking.activity.MyPurseActivity;
import com.telrazo.asking.model.AskListModel;
import com.telrazo.asking.model.UserModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: a question's page (AnswerActivity) and the rule on hidden answers. */
public class AnswerTest extends BaseJobTest {

    @Test
    public void answerFollowUpsLikeFollowSupplementBigPictureAndShare() throws Exception {
        UserModel asker = registerAndLogin("qasker");
        deposit(asker, 50);
        RequestBody png = RequestBody.create(MediaType.parse("image/png"), Base64.decode(PNG, Base64.DEFAULT));
        // The image is uploaded first so that its id can be passed as the question's cover, which
        // the asker later sees as the header picture.
        String cover = engine().uploadImg(MultipartBody.Part.createFormData("multipartFiles", "q.png", png)).execute().body().getResult().getId();
        // The question carries a reward of 20, which the header below shows as [￥20].
        engine().ask(asker.getId(), "周末去哪里爬山", "20", "48", "0", "1", "116.4", "39.9", "2", null, cover).execute();
        AskListModel q = find("周末去哪里爬山");

        registerAndLogin("qanswerer");
        AnswerActivity ans = open(q, 0);
        // The header loads after the screen starts, so the test waits for its text before reading
        // the other header fields.
        idleUntil("the header", () -> text(ans, R.id.ans_question_item_content).equals("[￥20] 周末去哪里爬山"));
        assertEquals("qasker", text(ans, R.id.ans_question_item_nickname));
        assertEquals("回答人数：0", text(ans, R.id.ans_question_item_anscount));
        toast(() -> click(ans, R.id.ans_question_item_concern), "关注成功");
        click(ans, R.id.ans_tv_ans);
        assertEquals(View.VISIBLE, ans.findViewById(R.id.ans_rl_ans).getVisibility());
        type(ans, R.id.ans_edt_ans, "香山");
        toast(() -> click(ans, R.id.ans_tv_confirm), "回复成功");
        ListView lv = awaitAnswers(ans, 1);
        assertEquals("香山", text(row(lv, 0), R.id.ans_item_content));
        // The new answer count must reach both the header and the result intent's newmodel, which
        // the opening list reads back.
        idleUntil("the new count handed back", () -> text(ans, R.id.ans_question_item_anscount).equals("回答人数：1")
                && "1".equals(((AskListModel) shadowOf(ans).getResultIntent().getParcelableExtra("newmodel")).getComment()));
        // Once this user has answered, the answer button is hidden.
        assertEquals(View.GONE, ans.findViewById(R.id.ans_tv_ans).getVisibility());

        registerAndLogin("qliker");
        TextView zan = row(awaitAnswers(open(q, 0), 1), 0).findViewById(R.id.ans_item_zan);
        zan.performClick();
        idleUntil("one like", () -> zan.getText().toString().equals("1"));
        View r = row(awaitAnswers(open(q, 0), 1), 0);
        TextView liked = r.findViewById(R.id.ans_item_zan);
        // The row's tag holds the icon resource, so the like state is read from it; the failed
        // unlike request leaves it at like.
        assertEquals(R.mipmap.like, liked.getTag());
        server.failRoutes("article/up_zan");
        toast(liked::performClick, NET_ERR);
        assertEquals(R.mipmap.like, liked.getTag());
        server.failRoutes();
        Thread.sleep(1000); // the row ignores a second tap within 1 s
        liked.performClick();
        idleUntil("no like", () -> liked.getText().toString().equals("0"));
        assertEquals(R.mipmap.like_un, liked.getTag());
        toast(() -> r.findViewById(R.id.ans_item_concern).performClick(), "关注成功");

        login("qasker");
        // Opened with type 1 by the asker, the screen shows the header picture but keeps the
        // answer button invisible.
        AnswerActivity mine = open(q, 1);
        ListView ml = awaitAnswers(mine, 1);
        idleUntil("the header", () -> mine.findViewById(R.id.ans_question_item_img).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.ans_tv_ans).getVisibility());
        // Tapping ans_tv_zhuiwen on the row makes the confirm button send the answer box's text as
        // that row's ans_tv_zhuiwen_content.
        row(ml, 0).findViewById(R.id.ans_tv_zhuiwen).performClick();
        type(mine, R.id.ans_edt_ans, "几点出发？");
        click(mine, R.id.ans_tv_confirm);
        idleUntil("the follow-up question", () -> text(row(ml, 0), R.id.ans_tv_zhuiwen_content).equals("几点出发？"));
        type(mine, R.id.ans_edt_supply, "两个人去");
        toast(() -> click(mine, R.id.ans_tv_supply_submit), "提交成功");
        assertEquals("两个人去", text(mine, R.id.ans_tv_supply_content));
        click(mine, R.id.ans_question_item_img);
        // The popup is found through the application shadow as the latest one shown; tapping the
        // big image closes it.
        PopupWindow big = shadowOf(app()).getLatestPopupWindow();
        assertTrue(big.isShowing());
        big.getContentView().findViewById(R.id.ans_popwin_iv_bigimg).performClick();
        assertFalse(big.isShowing());

        login("qanswerer");
        AnswerActivity again = open(q, 2);
        ListView al = awaitAnswers(again, 1);
        // a follow-up answer left unsent: the answer button then sends a new answer, not that
        row(al, 0).findViewById(R.id.ans_tv_zhuida).performClick();
        click(again, R.id.ans_tv_cancel);
        click(again, R.id.ans_tv_ans);
        // ans_ll_permiss appears for a new answer, which the server refuses with errcode 330
        // because this user has already answered.
        assertEquals(View.VISIBLE, again.findViewById(R.id.ans_ll_permiss).getVisibility());
        type(again, R.id.ans_edt_ans, "也可以去八达岭");
        toast(() -> click(again, R.id.ans_tv_confirm), "你已经回答过该问题, errcode: 330");
        // Tapping ans_tv_zhuida again with a filled box sends the text as the row's
        // ans_tv_zhuida_content.
        row(al, 0).findViewById(R.id.ans_tv_zhuida).performClick();
        type(again, R.id.ans_edt_ans, "早上八点");
        click(again, R.id.ans_tv_confirm);
        idleUntil("the follow-up answer", () -> text(row(al, 0), R.id.ans_tv_zhuida_content).equals("早上八点"));
        // Both the supplement and the follow-up question are read back from the server, not only
        // from the screen.
        assertEquals("两个人去", find("周末去哪里爬山").getDescription());
        assertEquals("几点出发？", engine().loadAns(q.getId(), "", "").execute().body().getResult().get(0).getZhuiwen());

        click(again, R.id.toolbar_share);
        PopupWindow share = shadowOf(app()).getLatestPopupWindow();
        // Every share target closes the popup; the QQ target shows the SDK's error toast because
        // QQ is not installed in the test environment.
        share.getContentView().findViewById(R.id.pengyouquan).performClick();
        assertFalse(share.isShowing());
        click(again, R.id.toolbar_share);
        share.getContentView().findViewById(R.id.qq_friend).performClick();
        assertEquals("onError: code:-6, msg:QQ is not installed, detail:未安装QQ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardingAnAnswerPaysItsAuthorAndClosesTheQuestion() throws Exception {
        UserModel asker = registerAndLogin("rasker");
        deposit(asker, 30);
        AskListModel q = ask(asker, "谁会修自行车", "25");
        UserModel fixer = registerAndLogin("rfixer");
        engine().answer(q.getId(), fixer.getId(), "我会修", "0").execute();
        login("rasker");
        AnswerActivity ans = open(q, 1);
        // ans_item_ds shows here because the asker opened the question; the test of a question
        // opened from a mention expects it gone.
        ListView lv = awaitAnswers(ans, 1);
        View ds = row(lv, 0).findViewById(R.id.ans_item_ds);
        assertEquals(View.VISIBLE, ds.getVisibility());
        ds.performClick();
        assertEquals("确定要打赏该用户并结束问题吗？", dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        // The success message replaces the confirmation dialog, and closing it with the negative
        // button closes the screen.
        idleUntil("the reward", () -> dialogMessage().equals("打赏成功，问题已关闭"));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(ans.isFinishing());
        // The whole reward of 25 goes to the answerer; the asker keeps 5 of the 30 deposited.
        assertEquals("25.00", money(fixer));
        assertEquals("5.00", money(asker));
        ListView reopened = awaitAnswers(open(q, 1), 1);
        // After reopening, the rewarded answer shows ans_iv_caina.
        assertEquals(View.VISIBLE, row(reopened, 0).findViewById(R.id.ans_iv_caina).getVisibility());
    }

    @Test
    public void buyingAHiddenAnswerTopsUpThroughWeChatFirstThenShowsIt() throws Exception {
        UserModel asker = registerAndLogin("basker");
        deposit(asker, 10);
        AskListModel q = ask(asker, "股票怎么选", "10");
        UserModel expert = registerAndLogin("bexpert");
        // The last argument 1 makes the answer hidden, so others must buy it; the confirmation
        // below quotes a price of 1.
        engine().answer(q.getId(), expert.getId(), "看基本面", "1").execute();
        UserModel buyer = registerAndLogin("bbuyer");
        AnswerActivity ans = open(q, 0);
        ListView lv = awaitAnswers(ans, 1);
        row(lv, 0).findViewById(R.id.ans_tv_listen).performClick();
        assertEquals("确定支付1元查看隐藏答案？", dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        // The buyer has no balance, so the purchase is refused and a top-up is offered; here the
        // negative button is the one that starts DepositActivity2.
        idleUntil("the deposit offer", () -> dialogMessage().equals("零钱不足，是否前往充值？"));
        press(AlertDialog.BUTTON_NEGATIVE);

        DepositActivity2 depo = start(DepositActivity2.class, nextStarted(ans));
        assertEquals("微信支付", text(depo, R.id.depo_tv_paytype));
        type(depo, R.id.depo_tv_other, "5");
        click(depo, R.id.depo_tv_deposit);
        idleUntil("the order", () -> server.lastOrderId(buyer.getId()) != null);
        // confirmWeChatPayment completes payment for the order the deposit screen placed; after
        // it, the wallet screen shows 5.00.
        confirmWeChatPayment(server.lastOrderId(buyer.getId()));
        MyPurseActivity purse = start(MyPurseActivity.class);
        idleUntil("the balance", () -> text(purse, R.id.pur_tv_money).equals("￥5.00"));

        // The same row is tapped again; this time the purchase goes through and the hidden text
        // appears in place.
        View back = row(lv, 0);
        back.findViewById(R.id.ans_tv_listen).performClick();
        ShadowToast.reset();
        press(AlertDialog.BUTTON_POSITIVE);
        awaitToast("支付成功");
        assertEquals(View.GONE, back.findViewById(R.id.ans_tv_listen).getVisibility());
        assertEquals(View.VISIBLE, back.findViewById(R.id.ans_item_ansarea).getVisibility());
        assertEquals("看基本面", text(back, R.id.ans_item_content));
        // The price of 1 moves from buyer to author: 5 − 1 leaves 4.00, and the author receives
        // 1.00.
        assertEquals("4.00", money(buyer));
        assertEquals("1.00", money(expert));

        row(lv, 0).findViewById(R.id.ans_tv_listen).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // A second purchase is refused, and the balance stays at 4.00.
        awaitToast("你已购买过该答案");
        assertEquals("4.00", money(buyer));
    }

    @Test
    public void aHiddenAnswerShowsOnlyToTheAskerItsAuthorAndABuyer() throws Exception {
        UserModel asker = registerAndLogin("hasker");
        deposit(asker, 10);
        AskListModel q = ask(asker, "哪里租房便宜", "3");
        UserModel author = registerAndLogin("hauthor");
        AnswerActivity own = open(q, 0);
        click(own, R.id.ans_tv_ans);
        // Ticking ans_cb_permiss before sending makes the answer hidden, as the later rows show.
        click(own, R.id.ans_cb_permiss);
        type(own, R.id.ans_edt_ans, "城东");
        toast(() -> click(own, R.id.ans_tv_confirm), "回复成功");
        // The author still sees the hidden answer.
        assertShown(awaitAnswers(open(q, 0), 1), true);

        UserModel buyer = registerAndLogin("hbuyer");
        deposit(buyer, 1);
        String rid = engine().loadAns(q.getId(), "", "").execute().body().getResult().get(0).getId();
        // The buyer pays through engine() directly. The stranger neither asked, answered nor
        // bought, so sees only the ans_tv_listen button.
        engine().buyAnswer(buyer.getId(), rid, author.getId(), q.getId()).execute();
        registerAndLogin("hstranger");
        assertShown(awaitAnswers(open(q, 0), 1), false);
        for (String who : new String[]{"hasker", "hbuyer"}) {
            login(who);
            assertShown(awaitAnswers(open(q, 0), 1), true);
        }
    }

    @Test
    public void goingBackHandsTheReloadedQuestionToTheRowThatOpenedIt() throws Exception {
        UserModel asker = registerAndLogin("gasker");
        deposit(asker, 10);
        AskListModel q = ask(asker, "旧电脑怎么处理", "2");
        MyAskActivity list = start(MyAskActivity.class);
        ListView lv = list.findViewById(R.id.lv_myask_listview_data);
        awaitCount(lv, 1);
        assertEquals("回答人数：0", text(row(lv, 0), R.id.ask_list_item_anscount));
        engine().answer(q.getId(), registerAndLogin("ghelper").getId(), "卖掉", "0").execute();
        login("gasker");

        // Opening from MyAskActivity starts AnswerActivity for a result, with type 1 for the
        // user's own question.
        lv.performItemClick(row(lv, 0), 0, 0);
        IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(1, open.intent.getIntExtra("type", 0));
        AnswerActivity ans = start(AnswerActivity.class, open.intent);
        ListView answers = awaitAnswers(ans, 1);
        // Waits until the screen has reloaded the question and set result 200, so that going back
        // hands on the new count.
        idleUntil("the reloaded question", () -> shadowOf(ans).getResultCode() == 200);
        click(ans, R.id.back);
        assertTrue(ans.isFinishing());
        Intent back = shadowOf(ans).getResultIntent();
        // The position extra names the list row to refresh; delivering the result by hand sets
        // that row's count to 1.
        assertEquals(0, back.getIntExtra("position", -1));
        shadowOf(list).receiveResult(open.intent, 200, back);
        assertEquals("回答人数：1", text(row(lv, 0), R.id.ask_list_item_anscount));
    }

    @Test
    public void aQuestionOpenedFromAtMeWithOnlyItsIdCanBeViewedAndAnswered() throws Exception {
        UserModel asker = registerAndLogin("masker");
        deposit(asker, 10);
        UserModel mentioned = registerAndLogin("mtarget");
        engine().ask(asker.getId(), "请教一个法律问题", "5", "24", "0", "1", "116.4", "39.9", "1", mentioned.getId(), null).execute();
        AskListModel q = find("请教一个法律问题");
        engine().answer(q.getId(), registerAndLogin("mother").getId(), "先咨询律师", "0").execute();
        login("mtarget");
        // Only the id and uid are set, as when the screen is opened from a mention, so the header
        // must come from the server.
        AskListModel bare = new AskListModel();
        bare.setId(engine().loadMyInvolve("1", mentioned.getId()).execute().body().getResult().get(0).getAid());
        bare.setUid(mentioned.getId());
        AnswerActivity ans = start(AnswerActivity.class, new Intent().putExtra("type", 1).putExtra("askmodel", bare));
        ListView lv = awaitAnswers(ans, 1);
        idleUntil("the header", () -> text(ans, R.id.ans_question_item_content).equals("[￥5] 请教一个法律问题"));
        // Although the screen was opened with type 1, this user is not the asker: no ans_item_ds
        // on the rows, and the answer button is visible.
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.ans_item_ds).getVisibility());
        assertEquals(View.VISIBLE, ans.findViewById(R.id.ans_tv_ans).getVisibility());
        click(ans, R.id.ans_tv_ans);
        type(ans, R.id.ans_edt_ans, "我来回答");
        toast(() -> click(ans, R.id.ans_tv_confirm), "回复成功");
        awaitCount(lv, 2);
        assertEquals("我来回答", text(row(lv, 1), R.id.ans_item_content));
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the question as the lists do, with the detail type. */
    private static AnswerActivity open(AskListModel q, int type) {
        // position 0 is passed so that results name the first row, as the lists would.
        return start(AnswerActivity.class, new Intent().putExtra("askmodel", q).putExtra("type", type).putExtra("position", 0));
    }

    private static void assertShown(ListView lv, boolean shown) {
        View r = row(lv, 0);
        // A hidden answer keeps its area INVISIBLE and shows ans_tv_listen; a shown answer is
        // VISIBLE with ans_tv_listen GONE.
        assertEquals(shown ? View.VISIBLE : View.INVISIBLE, r.findViewById(R.id.ans_item_ansarea).getVisibility());
        assertEquals(shown ? View.GONE : View.VISIBLE, r.findViewById(R.id.ans_tv_listen).getVisibility());
    }

    /** Taps a button of the newest dialog; the dialog hands the tap on through the main looper. */
    private static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idleFor(0);
    }

    private static void toast(Runnable action, String text) {
        // Earlier toasts are cleared so that awaitToast can only match one raised by action.
        ShadowToast.reset();
        action.run();
        awaitToast(text);
    }
}
