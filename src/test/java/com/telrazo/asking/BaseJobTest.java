/*
 * Shared base for Robolectric job tests: one BackendServer per test class, started on a free port,
 * with its base URL published through the asking.base_url system property, and every route made to
 * answer again after each test. Helpers run the main looper until a condition holds, so callbacks
 * posted back to the UI thread get delivered. Fixtures such as users, deposits and questions are
 * made by executing Engine calls synchronously, while screens are started, clicked and read
 * through Robolectric shadows. A login is handed to the app by saving the UserModel under
 * "usermodel".
 */
package com.telrazo.asking;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.telrazo.asking.activity.AnswerActivity;
import com.telrazo.asking.activity.MainActivity;
import com.telrazo.asking.application.App;
import com.telrazo.asking.engine.Engine;
import com.telrazo.asking.model.AskListModel;
import com.telrazo.asking.model.UserModel;
import com.telrazo.asking.model.WXPayModel;
import com.telrazo.asking.server.BackendServer;
import com.telrazo.asking.utils.SPUtils;
import com.telrazo.asking.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the backend stand-in, started once per test class. Users and
 * money are set up through the app's own Engine; the jobs themselves are driven through the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BaseJobTest {

    /**
     * The toast text expected when a request fails; loadMoreFails waits for exactly this text.
     */
    protected static final String NET_ERR = "网络连接失败，请检查网络后重试";
    /**
     * Static so that one server serves every test of a class; it is null until startServer has
     * run.
     */
    protected static BackendServer server;
    /**
     * Counter behind newTel; nothing here resets it, so each call in a run yields a new number.
     */
    private static int telCount;

    @BeforeClass
    public static void startServer() {
        // Port 0 lets the server take any free port, so the real address is only known after start
        // and is read back from baseUrl().
        server = BackendServer.start(0);
        System.setProperty("asking.base_url", server.baseUrl());
    }

    @After
    public void answerEveryRouteAgain() {
        // With no routes given, failRoutes makes every route answer normally again, so a route
        // failed in one test, as loadMoreFails does, cannot leak into the next.
        server.failRoutes();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    protected static Engine engine() {
        return app().getEngine();
    }

    /** Runs the main looper (posted network callbacks included) until the condition holds. */
    protected static void idleUntil(String what, Callable<Boolean> condition) {
        // Ten-second wall-clock budget; each pass also sleeps 10 ms so network threads get time to
        // post their results before the looper is idled again.
        long end = System.currentTimeMillis() + 10000;
        try {
            // The condition is checked before any idling, so one that already holds returns at
            // once without running the looper.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    // fail throws an AssertionError, which is not an Exception, so the catch below
                    // lets it through unchanged.
                    fail("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Exceptions from the condition and an interrupted sleep become assertion failures, so
            // callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    protected static void idleFor(long millis) {
        // Moves the paused looper's clock forward by millis and runs whatever falls due;
        // idleFor(0) only runs tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** endLoadingMore clears the flag 300 ms later on the looper's clock, so this wait moves it. */
    protected static void awaitLoadingMoreEnded(String what, BGARefreshLayout layout) {
        idleUntil(what, () -> {
            // Each pass moves the looper clock 10 ms, so the 300 ms delay is passed after about 30
            // passes, however much real time that takes.
            idleFor(10);
            return !layout.isLoadingMore();
        });
    }

    /** Loads more while the route answers HTTP 500: the network error shows and loading ends. */
    protected static void loadMoreFails(BGARefreshLayout layout, String route) {
        // The route is failed before loading begins and reopened only after the error toast shows,
        // so the failed request is the one this page made.
        server.failRoutes(route);
        layout.beginLoadingMore();
        awaitToast(NET_ERR);
        server.failRoutes();
        // The flag clears on the delayed looper task, which awaitLoadingMoreEnded moves the clock
        // past.
        awaitLoadingMoreEnded("the failed page ended", layout);
    }

    protected static void awaitToast(final String text) {
        idleUntil("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the newest toast counts; if it already carries this text from an earlier
                // step, the wait ends at once.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static String newTel() {
        // Pre-increment makes the first number 13700000001; %08d pads the count to eight digits,
        // so every number has eleven characters while the count stays below 100000000.
        return String.format("137%08d", ++telCount);
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent());
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setClass replaces any component the intent held, so an intent taken from nextStarted can
        // be replayed; setup runs the activity through create, start and resume to visible.
        return Robolectric.buildActivity(cls, intent.setClass(app(), cls)).setup().get();
    }

    /** Starts the home screen with the location permission granted, as after the first run. */
    protected static ActivityController<MainActivity> home() {
        // Granted before the activity is built, so the screen already holds the permission when it
        // is created.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    protected static void click(Activity activity, int id) {
        // An id not in the current layout makes findViewById return null and the click throw a
        // NullPointerException.
        activity.findViewById(id).performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The answer list of a question page, once it holds n answers. */
    protected static ListView awaitAnswers(AnswerActivity page, int n) {
        ListView lv = page.findViewById(R.id.ans_lv);
        awaitCount(lv, n);
        return lv;
    }

    /** The list's row at pos, as the adapter binds it for display. */
    protected static View row(ListView list, int pos) {
        // A null convertView makes the adapter inflate and bind a fresh row, separate from any row
        // the ListView itself shows.
        return list.getAdapter().getView(pos, null, list);
    }

    protected static void awaitCount(final ListView list, final int rows) {
        idleUntil(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is null until one is set, hence the check; the count must equal rows
                // exactly, so a longer list keeps the wait going until it times out.
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
    }

    /** Types input (unless null) into the newest dialog's field and presses its positive button (its click is posted). */
    protected static void answerDialog(String input) {
        Dialog d = ShadowDialog.getLatestDialog();
        // field searches depth-first and fills the first EditText it meets.
        if (input != null) field(d.getWindow().getDecorView()).setText(input);
        // android.R.id.button1 is the positive button of an AlertDialog.
        d.findViewById(android.R.id.button1).performClick();
        // The click handler is posted, so the looper is run for tasks already due.
        idleFor(0);
    }

    protected static EditText field(View v) {
        if (v instanceof EditText) return (EditText) v;
        // Depth-first over children; a view that is not a ViewGroup ends the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = field(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void assertStarted(Activity from, Class<?> cls) {
        Intent next = nextStarted(from);
        // A missing start is compared as null, so the assertion names the expected class instead
        // of throwing.
        assertEquals(cls.getName(), next == null ? null : next.getComponent().getClassName());
    }

    /** The message of the newest dialog. */
    protected static String dialogMessage() {
        // Throws a NullPointerException when no AlertDialog has been shown yet.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Registers a user with the code the backend "sent" and returns it logged in. */
    protected static UserModel registerAndLogin(String username) throws IOException {
        String tel = newTel();
        // The code must be requested first: server.smsCode reads the code the backend made for
        // this number.
        engine().getTelIdenCode(tel, "1").execute();
        // Every user gets the password pass1234, which login relies on.
        engine().register("1", username, "pass1234", tel, server.smsCode(tel), "").execute();
        return login(username);
    }

    /** Logs in as the app does: the user is kept under "usermodel". */
    protected static UserModel login(String username) throws IOException {
        // A failed login leaves no body or result, and the chained calls then throw.
        UserModel user = engine().login(username, "pass1234").execute().body().getResult();
        SPUtils.saveObject(app(), "usermodel", user);
        return user;
    }

    /** A 1x1 PNG picture. */
    protected static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /** Asks a type 1 question in area 1 with a 24-hour deadline and returns it as the lists show it. */
    protected static AskListModel ask(UserModel u, String content, String sum) throws IOException {
        // The question is looked up again by its text, so content should be unique within a run or
        // an older match may come back.
        engine().ask(u.getId(), content, sum, "24", "0", "1", "116.4", "39.9", "1", null, null).execute();
        return find(content);
    }

    /** The first question whose content contains the text (the search list). */
    protected static AskListModel find(String content) throws IOException {
        // get(0) throws IndexOutOfBoundsException when no question matches.
        return engine().loadAskList("4", "1", "10", "", "", "", content).execute().body().getResult().get(0);
    }

    /** The user's balance as the backend keeps it. */
    protected static String money(UserModel u) throws IOException {
        return engine().getMyPurse(u.getId()).execute().body().getResult().getMoney();
    }

    /** The billing stand-in is told the order is paid, and WeChat hands its result back as it would. */
    protected static void confirmWeChatPayment(String orderId) {
        // Marked paid before the app hears the result, so whatever the app checks after onResp
        // sees a paid order.
        server.markPaid(orderId);
        WXPayEntryActivity entry = start(WXPayEntryActivity.class);
        PayResp paid = new PayResp();
        // An errCode of 0 is success in the WeChat SDK; extData carries the order id back.
        paid.errCode = 0;
        paid.extData = orderId;
        entry.onResp(paid);
        awaitToast("支付成功");
        // The entry screen closes itself once the result is handled.
        assertTrue(entry.isFinishing());
    }

    /** Tops up through a WeChat order that the billing stand-in is told is paid. */
    protected static void deposit(UserModel user, int sum) throws IOException {
        // The order is made and queried through Engine only; deposit never opens a screen.
        WXPayModel order = engine().reqPayForWX("127.0.0.1", user.getId(), String.valueOf(sum)).execute().body().getResult();
        // Marked paid before the query, as it would be after a real payment.
        server.markPaid(order.getOrder_id());
        engine().reqPayQueryForWX(order.getOrder_id(), user.getId()).execute();
    }
}
