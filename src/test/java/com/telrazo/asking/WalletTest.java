/*
 * Robolectric tests that drive the wallet screens (purse, top-up, withdrawal and bank cards)
 * against the base class's server. Each test checks both what the screens show and what the server
 * recorded. The private helpers at the end all reset ShadowToast before the action that should
 * raise a toast, then wait for that toast, so a toast left over from an earlier step can never
 * pass the check. card builds Luhn-valid numbers, so each bind case fails only on the rule it
 * targets.
 */
package com.telrazo.asking;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telrazo.asking.activity.BindBankCardActivity;
import com.telrazo.asking.activity.DepositActivity;
import com.telrazo.asking.activity.DepositActivity2;
import com.telrazo.asking.activity.MoneyDetailActivity;
import com.telrazo.asking.activity.MyBankcardActivity;
import com.telrazo.asking.activity.MyPurseActivity;
import com.telrazo.asking.activity.SelBankActivity;
import com.telrazo.asking.activity.TiXianActivity;
import com.telrazo.asking.activity.WebViewActivity;
import com.telrazo.asking.model.UserModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static com.telrazo.asking.PeopleTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletTest extends BaseJobTest {

    @Test
    public void purseShowsBalanceLicenceAndPagedSignedDetails() throws Exception {
        UserModel u = registerAndLogin("purse1");
        deposit(u, 100);
        // Eleven withdrawals of 1 go straight through the engine. With the deposit, the detail
        // list then holds twelve entries, more than the ten that fill the first page.
        for (int i = 0; i < 11; i++) engine().takeCash(u.getId(), "pass1234", "1", "", "acc@x.cn", "张三").execute();
        // 100 minus eleven withdrawals of 1 gives ￥89.00.
        MyPurseActivity purse = purse("￥89.00");
        click(purse, R.id.pur_tv_lic);
        Intent lic = nextStarted(purse);
        assertEquals(WebViewActivity.class.getName(), lic.getComponent().getClassName());
        assertEquals(2, lic.getIntExtra("flag", 0));

        click(purse, R.id.pur_tv_moneydetail);
        MoneyDetailActivity detail = start(MoneyDetailActivity.class, nextStarted(purse));
        ListView list = detail.findViewById(R.id.lv_mymoney_listview_data);
        // Only the first page of ten arrives before any load-more.
        awaitCount(list, 10);
        BGARefreshLayout more = detail.findViewById(R.id.rl_mymoney_listview_refresh);
        loadMoreFails(more, "public/detail_list");
        // This load-more must still bring in the last two entries.
        more.beginLoadingMore();
        awaitCount(list, 12);
        // Entries come newest first: the eleven withdrawals, then the earlier deposit in the last
        // row.
        for (int i = 0; i < 11; i++) assertEquals("- 1", text(row(list, i), R.id.moneydetail_item_tv_sum));
        assertEquals("+ 100", text(row(list, 11), R.id.moneydetail_item_tv_sum));
        assertEquals("充值", text(row(list, 11), R.id.moneydetail_item_tv_msg));
    }

    @Test
    public void topUpStaysUnpaidUntilTheOrderIsConfirmed() throws Exception {
        UserModel u = registerAndLogin("topup1");
        MyPurseActivity purse = purse("￥0.00");
        click(purse, R.id.pur_tv_cz);
        DepositActivity2 dep = start(DepositActivity2.class, nextStarted(purse));
        type(dep, R.id.depo_tv_other, "30");
        click(dep, R.id.depo_tv_deposit);
        // The click only sends the order request, so the test waits for the server to record it
        // before going on.
        idleUntil("a WeChat order", () -> server.lastOrderId(u.getId()) != null);
        String wx = server.lastOrderId(u.getId());
        assertTrue(wx.startsWith("WX"));

        click(dep, R.id.depo_tv_paytype);
        // Item 1 of the pay-type dialog picks Alipay, as the label check below confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        answerDialog(null);
        assertEquals("支付宝支付", text(dep.getWindow().getDecorView(), R.id.depo_tv_paytype));
        click(dep, R.id.depo_tv_deposit);
        // Alipay fails here, yet the server already holds an ALI order, so the order is made
        // before payment is tried.
        awaitToast("支付失败");
        assertTrue(server.lastOrderId(u.getId()).startsWith("ALI"));
        // Neither order has been paid, so the balance stays at 0.00.
        assertEquals("0.00", money(u));
        type(dep, R.id.depo_tv_other, "");
        clickToast(dep, R.id.depo_tv_deposit, "金额不能为少于1");

        // Confirming the earlier WeChat order credits the 30, even though the Alipay order is now
        // the user's newest.
        confirmWeChatPayment(wx);
        purse("￥30.00");
    }

    @Test
    public void withdrawToBankCardOrAlipay() throws Exception {
        UserModel u = registerAndLogin("cash1");
        deposit(u, 100);
        engine().bindBankCard(u.getId(), "张三", card("621700", 19)).execute();
        MyPurseActivity purse = purse("￥100.00");
        click(purse, R.id.pur_tv_tx);
        // Accepting the pay-out dialog as it stands keeps its default, the bank card, so the card
        // list opens.
        answerDialog(null);
        SelBankActivity sel = start(SelBankActivity.class, nextStarted(purse));
        ListView cards = sel.findViewById(R.id.selbnk_lv);
        awaitCount(cards, 1);
        cards.performItemClick(null, 0, 0);
        Intent toCard = nextStarted(sel);
        // Flag 1 marks a bank-card withdrawal, and the screen then hides the Alipay account
        // fields. Flag 2, used in the next test, asks for those fields instead.
        assertEquals(1, toCard.getIntExtra("flag", 0));
        // The extra must carry the server id of the tapped card, which is the only card bound.
        assertEquals(engine().loadBankCard(u.getId()).execute().body().getResult().get(0).getId(), toCard.getStringExtra("bnkid"));
        TiXianActivity tx = start(TiXianActivity.class, toCard);
        assertEquals(View.GONE, tx.findViewById(R.id.tixian_ll_account).getVisibility());
        withdraw(tx, "20", "pass1234", "提交成功");
        assertTrue(tx.isFinishing());

        click(purse, R.id.pur_tv_tx);
        // Item 1 picks Alipay, which goes straight to the withdrawal screen with no card list in
        // between.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        answerDialog(null);
        Intent toAli = nextStarted(purse);
        assertEquals(TiXianActivity.class.getName(), toAli.getComponent().getClassName());
        tx = start(TiXianActivity.class, toAli);
        type(tx, R.id.tixian_et_account, "cash1@x.cn");
        type(tx, R.id.tixian_et_accountname, "张三");
        withdraw(tx, "30", "pass1234", "提交成功");
        click(purse, R.id.pur_tv_tx);
        // The dialog reopens with Alipay checked, so the last choice is remembered.
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
        answerDialog(null);
        assertStarted(purse, TiXianActivity.class);
        // 100 − 20 − 30 leaves ￥50.00: the balance drops by the amounts alone.
        purse("￥50.00");
    }

    @Test
    public void withdrawalChecksFieldsAmountFeeAndPassword() throws Exception {
        deposit(registerAndLogin("cash2"), 20);
        TiXianActivity tx = start(TiXianActivity.class, new Intent().putExtra("flag", 2));
        // Fields are checked in order: account, then account name, then amount. Each fill moves
        // the toast on to the next missing field.
        clickToast(tx, R.id.tixian_tv_sub, "请填写支付宝账户");
        type(tx, R.id.tixian_et_account, "cash2@x.cn");
        clickToast(tx, R.id.tixian_tv_sub, "请填写支付宝账户对应姓名");
        type(tx, R.id.tixian_et_accountname, "李四");
        clickToast(tx, R.id.tixian_tv_sub, "请填写金额");
        View root = tx.getWindow().getDecorView();
        type(tx, R.id.tixian_et_money, "5");
        // The fee is 0.6% with a floor of 0.1: 5 × 0.6% = 0.03, which is shown as 0.1.
        assertEquals("扣除0.6%手续费0.1元", text(root, R.id.tixian_tv_rate));
        // 5 is below the minimum withdrawal of 18.
        clickToast(tx, R.id.tixian_tv_sub, "金额不能少于18");
        type(tx, R.id.tixian_et_money, "100");
        assertEquals("扣除0.6%手续费0.6元", text(root, R.id.tixian_tv_rate));
        type(tx, R.id.tixian_et_money, "1998");
        // 1998 × 0.6% = 11.988 is shown as 11.98, so the fee is cut to two decimals, not rounded.
        assertEquals("扣除0.6%手续费11.98元", text(root, R.id.tixian_tv_rate));
        type(tx, R.id.tixian_et_money, "");
        assertEquals("扣除0.6%手续费  元", text(root, R.id.tixian_tv_rate));

        // Password checks come in this order: empty, shorter than 5, then wrong. Only after that
        // is the amount held against the balance.
        withdraw(tx, "18", "", "密码不能为空");
        withdraw(tx, "18", "abcd", "密码不能低于5位");
        withdraw(tx, "18", "wrong99", "密码不正确");
        // 21 is more than the 20 deposited, so even the correct password ends in the
        // insufficient-balance toast.
        withdraw(tx, "21", "pass1234", "零钱不足");
        purse("￥20.00");
    }

    @Test
    public void depositScreenAmountsPayTypesAndResults() throws Exception {
        UserModel u = registerAndLogin("depo1");
        DepositActivity dep = start(DepositActivity.class);
        // The amount is checked before the pay type.
        clickToast(dep, R.id.depo_tv_deposit, "请选择充值金额");
        click(dep, R.id.depo_tv_100);
        clickToast(dep, R.id.depo_tv_deposit, "请选择充值方式");
        click(dep, R.id.depo_iv_yl);
        click(dep, R.id.depo_tv_deposit);
        // The UnionPay stub always reports its plugin as not installed, so the app asks to install
        // it instead of paying.
        idleUntil("the UnionPay dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("完成购买需要安装银联支付控件，是否安装？", dialogMessage());
        // The YL order already exists on the server, so it is created before the plugin is tried.
        assertTrue(server.lastOrderId(u.getId()).startsWith("YL"));

        EditText other = dep.findViewById(R.id.depo_tv_other);
        other.requestFocus();
        other.setText("20");
        View page = dep.findViewById(R.id.depo_ll);
        // A touch on the page background, while the other-amount field has focus, rewrites the
        // typed 20 into the summary text asserted next.
        shadowOf(page).getOnTouchListener().onTouch(page, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("零钱 x 20    =    20.00", other.getText().toString());
        click(dep, R.id.depo_iv_wx);
        click(dep, R.id.depo_tv_deposit);
        // The UnionPay order was the newest until now, so the wait is specifically for a WX id.
        idleUntil("a WeChat order", () -> server.lastOrderId(u.getId()).startsWith("WX"));
        confirmWeChatPayment(server.lastOrderId(u.getId()));
        assertEquals("20.00", money(u));

        click(dep, R.id.depo_iv_zfb);
        clickToast(dep, R.id.depo_tv_deposit, "支付失败");

        String[][] results = {{"success", "支付成功！"}, {"fail", "支付失败！"}, {"cancel", "用户取消了支付"}};
        for (String[] r : results) {
            // Request code 10 with a pay_result extra feeds a payment result back. Each of
            // success, fail and cancel must raise its own dialog message.
            shadowOf(dep).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", r[0]));
            assertEquals(r[1], dialogMessage());
        }
    }

    @Test
    public void bankCardsBindReloadAndUnbindWithPassword() throws Exception {
        registerAndLogin("bank1");
        MyBankcardActivity mine = start(MyBankcardActivity.class);
        ListView list = mine.findViewById(R.id.mybank_lv);
        click(mine, R.id.mybank_tv_addbnkcard);
        // The add-card intent is kept so the result can be delivered against it below.
        Intent bindIntent = nextStarted(mine);
        BindBankCardActivity bind = start(BindBankCardActivity.class, bindIntent);
        String number = card("622202", 19);
        type(bind, R.id.bindbnk_edt_name, "王五");
        type(bind, R.id.bindbnk_edt_num, number);
        clickToast(bind, R.id.bindbnk_tv_sub, "绑定成功");
        // Result code 200 is how the bind screen reports success, and it finishes itself.
        assertEquals(200, shadowOf(bind).getResultCode());
        assertTrue(bind.isFinishing());
        // The card list must reload after this result is delivered, and awaitCount waits for the
        // new row.
        shadowOf(mine).receiveResult(bindIntent, 200, null);
        awaitCount(list, 1);
        assertEquals("工商银行", text(row(list, 0), R.id.mybank_item_bnkname));
        assertEquals("借记卡", text(row(list, 0), R.id.mybank_item_bnktype));
        assertEquals(number, text(row(list, 0), R.id.mybank_item_bnknum));

        // A wrong password keeps the card, so the list still holds one row.
        unbind(list, "wrong99", "密码输入错误");
        assertEquals(1, list.getAdapter().getCount());
        unbind(list, "pass1234", "解绑成功");
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void bindCardChecksHolderNumberBankAndDuplicates() throws Exception {
        // This number is bound under a different user, so the duplicate check below must work
        // across users.
        String taken = card("622848", 16);
        engine().bindBankCard(registerAndLogin("bank2").getId(), "赵六", taken).execute();
        registerAndLogin("bank3");
        BindBankCardActivity bind = start(BindBankCardActivity.class);
        // The holder name is checked before the number.
        clickToast(bind, R.id.bindbnk_tv_sub, "持卡人不能为空");
        type(bind, R.id.bindbnk_edt_name, "钱七");
        clickToast(bind, R.id.bindbnk_tv_sub, "卡号不能为空");
        String good = card("621661", 19);
        // The first case changes only the check digit of a valid 19-digit number, with 9 wrapping
        // to 0, so it fails Luhn. The 15-digit number passes Luhn but is still refused, so length
        // is checked too. The 999999 prefix passes both and is refused as an unsupported bank. The
        // taken number is refused as already bound.
        String[][] cases = {{good.substring(0, 18) + (char) ('0' + (good.charAt(18) - '0' + 1) % 10), "银行卡号不正确"},
                {card("622588", 15), "银行卡号不正确"}, {card("999999", 16), "暂不支持该行转账"}, {taken, "该银行卡已被绑定"}};
        for (String[] c : cases) {
            type(bind, R.id.bindbnk_edt_num, c[0]);
            clickToast(bind, R.id.bindbnk_tv_sub, c[1]);
        }
        // None of the failed binds closes the screen.
        assertFalse(bind.isFinishing());
    }

    /** The purse screen, once it shows the balance. */
    private static MyPurseActivity purse(String balance) {
        // Each call starts a new purse screen rather than reusing an earlier one.
        MyPurseActivity purse = start(MyPurseActivity.class);
        // The balance text must match exactly, including the ￥ sign and two decimals.
        idleUntil("balance " + balance, () -> balance.equals(text(purse.getWindow().getDecorView(), R.id.pur_tv_money)));
        return purse;
    }

    private static void withdraw(TiXianActivity tx, String money, String password, String toast) {
        type(tx, R.id.tixian_et_money, money);
        click(tx, R.id.tixian_tv_sub);
        assertPasswordField();
        // Toasts from the submit click are cleared, so only one caused by the password answer can
        // match.
        ShadowToast.reset();
        answerDialog(password);
        awaitToast(toast);
    }

    private static void unbind(ListView list, String password, String toast) {
        // This always acts on the first row, the only card in the callers' lists.
        row(list, 0).findViewById(R.id.mybank_item_del).performClick();
        // The first dialog confirms the unbind; the password dialog comes only after it.
        answerDialog(null);
        assertPasswordField();
        ShadowToast.reset();
        answerDialog(password);
        awaitToast(toast);
    }

    /** The newest dialog's password field masks what it takes, and takes only letters and digits. */
    private static void assertPasswordField() {
        EditText e = field(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Appending "中x" leaves only "x", so the filter drops the non-Latin character even when
        // text is added in code.
        e.getText().append("中x");
        assertEquals("x", e.getText().toString());
        assertTrue(e.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    private static void clickToast(Activity activity, int id, String toast) {
        ShadowToast.reset();
        click(activity, id);
        awaitToast(toast);
    }

    /** A card number of the given length starting with prefix, with a valid Luhn check digit. */
    private static String card(String prefix, int length) {
        // The prefix is padded with 3s to one digit short of length. A prefix already that long or
        // longer is not cut, so the result then has prefix length + 1 digits.
        StringBuilder s = new StringBuilder(prefix);
        while (s.length() < length - 1) s.append('3');
        int sum = 0;
        // The walk goes right to left from the last payload digit and doubles every other digit,
        // starting with that one, because the check digit will take the rightmost place. A doubled
        // digit above 9 counts as d − 9. For payload 79: 9 × 2 = 18 counts as 9, plus 7, giving
        // 16.
        for (int i = s.length() - 1, k = 0; i >= 0; i--, k++) {
            int d = (s.charAt(i) - '0') * (k % 2 == 0 ? 2 : 1);
            sum += d > 9 ? d - 9 : d;
        }
        // The check digit brings the sum up to a multiple of 10: 16 needs 4, giving 794. The outer
        // % 10 turns a sum already ending in 0 into check digit 0 rather than 10.
        return s.append((10 - sum % 10) % 10).toString();
    }
}
