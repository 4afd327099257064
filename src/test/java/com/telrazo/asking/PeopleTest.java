/*
 * Exercises the people screens against the backend reached through engine(): the follow list with
 * remarks, asking and unfollowing, the list of questions that mention the user, the user's own
 * questions and answers, and a few layout-only screens. Each test first builds accounts and data
 * through direct engine() calls and only then starts the activity, driving its rows and reading
 * the Intents it launches and the toasts it shows. askAndAnswer builds a question with exactly one
 * answer for the later tests. assertOpens checks that a list's first row opens AnswerActivity with
 * a given type. remark resets recorded toasts before each attempt, so an older toast cannot
 * satisfy the wait.
 */
package com.telrazo.asking;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telrazo.asking.activity.AnswerActivity;
import com.telrazo.asking.activity.AskActivity;
import com.telrazo.asking.activity.CopyRightActivity;
import com.telrazo.asking.activity.MyAnswerActivity;
import com.telrazo.asking.activity.MyAskActivity;
import com.telrazo.asking.activity.MyConcernActivity;
import com.telrazo.asking.activity.MyInvolveActivity;
import com.telrazo.asking.fragment.DistanceFragment;
import com.telrazo.asking.fragment.MoneyRankFragment;
import com.telrazo.asking.fragment.RankFragment;
import com.telrazo.asking.model.AskListModel;
import com.telrazo.asking.model.UserModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PeopleTest extends BaseJobTest {

    @Test
    public void concernsListRemarkAskAndUnfollow() throws Exception {
        // me is registered last; the follow list opened below is expected to be me's, which is
        // what the two reqAddGZ calls fill.
        UserModel a = registerAndLogin("gzfriend1"), b = registerAndLogin("gzfriend2"), me = registerAndLogin("gzowner1");
        engine().reqAddGZ(me.getId(), a.getId()).execute();
        engine().reqAddGZ(me.getId(), b.getId()).execute();
        MyConcernActivity act = start(MyConcernActivity.class);
        ListView list = act.findViewById(R.id.lv_myconc_listview_data);
        // Two follows were added, so both rows must be present before any row is read.
        awaitCount(list, 2);
        // Row 0 is gzfriend2, the user followed second, so the list is expected newest first and
        // row 1 is a.
        assertEquals("gzfriend2", text(row(list, 0), R.id.myconc_item_tv_name));
        // remark always acts on row 0, so the remark lands on gzfriend2 and then replaces its
        // username in the name column.
        remark(list, "老王", "修改成功");
        assertEquals("老王", text(row(list, 0), R.id.myconc_item_tv_name));

        // Row 1 is a; its ask icon must hand a's id and username to AskActivity in the "gzid" and
        // "gzname" extras.
        row(list, 1).findViewById(R.id.myconc_item_iv_ask).performClick();
        Intent ask = nextStarted(act);
        assertEquals(AskActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(a.getId(), ask.getStringExtra("gzid"));
        assertEquals("gzfriend1", ask.getStringExtra("gzname"));

        // Deleting row 0 removes the remarked gzfriend2; answerDialog(null) confirms the prompt
        // without typing text.
        row(list, 0).findViewById(R.id.myconc_item_iv_del).performClick();
        answerDialog(null);
        awaitToast("已取消关注");
        // With one of two follows gone the adapter shrinks from 2 to 1, and a moves up to row 0.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("gzfriend1", text(row(list, 0), R.id.myconc_item_tv_name));
    }

    @Test
    public void remarkIsTrimmedAndOneToTwelveCharacters() throws Exception {
        UserModel a = registerAndLogin("gzfriend3"), me = registerAndLogin("gzowner2");
        engine().reqAddGZ(me.getId(), a.getId()).execute();
        ListView list = start(MyConcernActivity.class).findViewById(R.id.lv_myconc_listview_data);
        awaitCount(list, 1);
        // Three spaces trim to an empty name, so the empty-name toast is expected instead of
        // success.
        remark(list, "   ", "备注姓名不能为空");
        // Thirteen characters are one over the limit of 12.
        remark(list, "一二三四五六七八九十一二三", "备注姓名不能超过12个字符");
        // The same twelve characters with one space on each side are 14 characters raw and 12
        // after trimming, so the remark is accepted and stored trimmed.
        remark(list, " 一二三四五六七八九十一二 ", "修改成功");
        assertEquals("一二三四五六七八九十一二", text(row(list, 0), R.id.myconc_item_tv_name));
    }

    @Test
    public void involveListsQuestionsThatMentionTheUserAndOpensThem() throws Exception {
        UserModel me = registerAndLogin("atme1"), asker = registerAndLogin("atasker1"), helper = registerAndLogin("athelper1");
        // Passing me's id as gzId makes the question mention me, which is what puts it on me's
        // involve list.
        String aid = askAndAnswer(asker, me.getId(), helper);
        // The session is switched back to me, because the involve list shown is the logged-in
        // user's.
        login("atme1");
        MyInvolveActivity inv = start(MyInvolveActivity.class);
        ListView list = inv.findViewById(R.id.lv_myinvo_listview_data);
        awaitCount(list, 1);
        assertEquals("atasker1", text(row(list, 0), R.id.myinvo_item_tv_name));
        // The click passes a null view with position 0 and id 0; only the position selects the
        // row.
        list.performItemClick(null, 0, 0);
        Intent open = nextStarted(inv);
        assertEquals(1, open.getIntExtra("type", 0));
        AskListModel model = open.getParcelableExtra("askmodel");
        assertEquals(aid, model.getId());
        // The model carries the mentioned user's id as uid rather than the asker's, and no type.
        assertEquals(me.getId(), model.getUid());
        assertNull(model.getType());

        // The captured Intent is started as-is, as Android would deliver it.
        AnswerActivity ans = start(AnswerActivity.class, open);
        ListView answers = awaitAnswers(ans, 1);
        assertEquals("我来回答", text(row(answers, 0), R.id.ans_item_content));
        // endsWith allows for text placed in front of the question content, such as the reward tag
        // the lists show.
        idleUntil("the question", () -> text(ans.getWindow().getDecorView(), R.id.ans_question_item_content).endsWith("想请教你一个问题"));
        assertEquals("atasker1", text(ans.getWindow().getDecorView(), R.id.ans_question_item_nickname));
    }

    @Test
    public void myQuestionsAndMyAnswersOpenTheirDetails() throws Exception {
        UserModel asker = registerAndLogin("myasker1"), helper = registerAndLogin("myhelper1");
        // An empty gzId asks without mentioning anyone.
        String aid = askAndAnswer(asker, "", helper);
        login("myasker1");
        // Opening from one's own questions uses type 1, and opening from one's answers uses type
        // 2.
        assertOpens(start(MyAskActivity.class), R.id.lv_myask_listview_data, aid, 1);
        login("myhelper1");
        assertOpens(start(MyAnswerActivity.class), R.id.lv_myans_listview_data, aid, 2);
    }

    @Test
    public void staticScreensShowTheirLayouts() {
        CopyRightActivity c = start(CopyRightActivity.class);
        ViewGroup page = (ViewGroup) ((ViewGroup) c.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(c.getString(R.string.copyright), ((TextView) page.getChildAt(1)).getText().toString());
        Fragment[] fragments = {new DistanceFragment(), new MoneyRankFragment(), new RankFragment()};
        int[] labels = {R.string.label_distance, R.string.label_money_rank, R.string.label_rank};
        for (int i = 0; i < 3; i++) {
            // commitNow attaches the fragment synchronously, so getView is non-null on the next
            // line.
            c.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragments[i]).commitNow();
            assertEquals(c.getString(labels[i]), ((TextView) ((ViewGroup) fragments[i].getView()).getChildAt(0)).getText().toString());
        }
    }

    /** asker asks (@ gzId when not empty) and helper answers; returns the question id. */
    private static String askAndAnswer(UserModel asker, String gzId, UserModel helper) throws Exception {
        // The balance of 10 covers the reward of "5" passed to ask on the next line.
        deposit(asker, 10);
        // Every argument is sent as a string; gzId names the mentioned user, and an empty one
        // mentions no one.
        engine().ask(asker.getId(), "想请教你一个问题", "5", "24", "0", "1", "116.4", "39.9", "2", gzId, null).execute();
        // Index 0 of the asker's first page is this question, since each caller uses a freshly
        // registered asker with no other questions.
        String aid = engine().loadMyAsk("1", asker.getId()).execute().body().getResult().get(0).getId();
        engine().answer(aid, helper.getId(), "我来回答", "0").execute();
        return aid;
    }

    private static void assertOpens(android.app.Activity from, int listId, String aid, int type) {
        // The list's first page must show one row before it is checked.
        ListView list = from.findViewById(listId);
        awaitCount(list, 1);
        assertTrue(text(row(list, 0), R.id.ask_list_item_content).endsWith("想请教你一个问题"));
        list.performItemClick(null, 0, 0);
        Intent open = nextStarted(from);
        assertEquals(AnswerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(type, open.getIntExtra("type", 0));
        assertEquals(aid, ((AskListModel) open.getParcelableExtra("askmodel")).getId());
    }

    /** Taps the first follow, types the remark in the dialog and confirms; waits for the toast. */
    private static void remark(ListView list, String remark, String toast) {
        // Without the reset, the toast from a previous attempt could satisfy awaitToast.
        ShadowToast.reset();
        // An item click on row 0 opens the remark dialog that answerDialog fills in and confirms.
        list.performItemClick(null, 0, 0);
        answerDialog(remark);
        awaitToast(toast);
    }
}
