// Stand-in for the app's backend (stubs/server): the wallet (balance, money details, bank cards,
// cash withdrawal) and top-up payments. Payments belong to a billing service: an order is created
// unpaid, only the test hook BackendServer.markPaid marks it paid, and the deposit queries credit a
// paid order once.
package com.telrazo.asking.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.telrazo.asking.server.State.Fail;
import static com.telrazo.asking.server.State.User;
import static com.telrazo.asking.server.State.list;
import static com.telrazo.asking.server.State.obj;
import static com.telrazo.asking.server.State.ok;
import static com.telrazo.asking.server.State.page;

/**
 * Serves the wallet and top-up routes from the shared in-memory State: orders start unpaid, and
 * deposit credits a paid order to the balance only once. Payment parameters are built locally from
 * fixed app ids and a fixed key; in particular, the prepay id comes from the local order id,
 * whereas real WeChat Pay issues it through its unified-order request.
 */
final class WalletApi {

    private static final String WX_APPID = "wxstub0000000000", WX_PARTNER = "1900000109", ALI_APPID = "2016000000000000";

    private final State st;

    WalletApi(State st) {
        this.st = st;
    }

    void register(Map<String, BackendServer.Handler> r) {
        r.put("user/money", q -> ok(st.userJson(st.user(q.str("uid")))));
        r.put("public/detail_list", q -> {
            List<JsonObject> log = st.moneyLog.get(st.user(q.str("uid")).id);
            return list(page(log == null ? new ArrayList<JsonObject>() : log, q.str("p"), "", 10));
        });
        r.put("public/bankcard", this::bindCard);
        r.put("user/bank_list", q -> {
            String uid = st.user(q.str("uid")).id;
            List<JsonObject> items = new ArrayList<>();
            for (State.Card c : st.cards.values()) {
                if (c.uid.equals(uid)) items.add(obj("id", c.id, "bank_name", c.bankName, "bank_type", c.bankType, "bankcard", c.number, "name", c.name));
            }
            return list(items);
        });
        r.put("public/bank_del", q -> {
            User u = st.user(q.str("uid"));
            State.Card c = ownCard(u, q.str("bank_id"));
            if (!u.password.equals(q.str("password"))) throw new Fail(349, "密码不正确");
            st.cards.remove(c.id);
            return ok("解绑成功");
        });
        r.put("user/set_cash", q -> {
            User u = st.user(q.str("uid"));
            long cents = State.cents(q.need("sum"), 1);
            String to;
            if (!q.str("bank_id").isEmpty()) {
                to = "银行卡";
                ownCard(u, q.str("bank_id"));
            } else if (!q.str("ali_id").isEmpty() && !q.str("ali_name").isEmpty()) {
                to = "支付宝";
            } else {
                throw new Fail(400, "请选择银行卡或填写支付宝账户和姓名");
            }
            if (!u.password.equals(q.str("password"))) throw new Fail(349, "密码不正确");
            if (u.money < cents) throw new Fail(346, "零钱不足");
            st.book(u, cents, false, "提现到" + to, q.str("sum"));
            return ok("提现申请已提交");
        });

        r.put("index/weixin_pay", q -> {
            State.Order o = newOrder(q, "WX");
            String nonce = Long.toHexString(State.RND.nextLong()), ts = String.valueOf(System.currentTimeMillis() / 1000);
            String prepay = "wx" + o.id;
            String sign = md5("appid=" + WX_APPID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + WX_PARTNER
                    + "&prepayid=" + prepay + "&timestamp=" + ts + "&key=stub-key").toUpperCase();
            return ok(obj("appid", WX_APPID, "partnerid", WX_PARTNER, "prepayid", prepay, "noncestr", nonce,
                    "timestamp", ts, "sign", sign, "order_id", o.id));
        });
        r.put("index/ali_pay", q -> {
            State.Order o = newOrder(q, "ALI");
            String content = "{\"out_trade_no\":\"" + o.id + "\",\"total_amount\":\"" + o.sum
                    + "\",\"subject\":\"零钱充值\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
            String unsigned = "app_id=" + ALI_APPID + "&biz_content=" + content + "&charset=utf-8&method=alipay.trade.app.pay"
                    + "&sign_type=RSA2&timestamp=" + State.time(System.currentTimeMillis()) + "&version=1.0";
            // sign_type says RSA2, but the sign here is an MD5 hex of the string plus a fixed key.
            // A real Alipay order string carries a base64 SHA256withRSA signature made with the
            // merchant's private key.
            return ok(unsigned + "&sign=" + md5(unsigned + "stub-key"));
        });
        r.put("index/yinlian_pay", q -> ok(newOrder(q, "YL").id));
        r.put("index/weixin_dep", this::deposit);
        r.put("index/ali_deposit", this::deposit);
    }

    private JsonObject bindCard(Req q) {
        User u = st.user(q.str("uid"));
        String name = q.need("name"), number = q.str("bankcard").replace(" ", "");
        if (!number.matches("\\d{16,19}") || !luhn(number)) throw new Fail(341, "银行卡号不正确");
        String[] bank = null;
        for (Map.Entry<String, String[]> e : st.bins.entrySet()) if (number.startsWith(e.getKey())) bank = e.getValue();
        if (bank == null) throw new Fail(342, "暂不支持该行转账");
        for (State.Card c : st.cards.values()) if (c.number.equals(number)) throw new Fail(343, "该银行卡已被绑定");
        State.Card c = new State.Card();
        c.id = st.newId("card");
        c.uid = u.id;
        c.name = name;
        c.number = number;
        c.bankName = bank[0];
        c.bankType = bank[1];
        st.cards.put(c.id, c);
        return ok(c.id);
    }

    private State.Card ownCard(User u, String id) {
        State.Card c = st.cards.get(id);
        if (c == null || !c.uid.equals(u.id)) throw new Fail(404, "银行卡不存在");
        return c;
    }

    private State.Order newOrder(Req q, String channel) {
        User u = st.user(q.str("uid"));
        State.Order o = new State.Order();
        o.cents = State.cents(q.need("sum"), 1);
        o.id = channel + State.time(System.currentTimeMillis()).replaceAll("\\D", "") + String.format("%04d", Integer.parseInt(st.newId("order")));
        o.uid = u.id;
        o.sum = q.str("sum");
        o.channel = channel;
        st.orders.put(o.id, o);
        st.lastOrder.put(u.id, o.id);
        return o;
    }

    /** weixin_dep / ali_deposit: credits a paid order of this user to its balance, once. */
    private JsonObject deposit(Req q) {
        State.Order o = st.orders.get(q.str("order_id"));
        if (o == null || !o.uid.equals(q.str("uid"))) throw new Fail(404, "订单不存在");
        if (!o.paid) throw new Fail(351, "订单未支付");
        if (!o.credited) {
            o.credited = true;
            st.book(st.user(o.uid), o.cents, true, "充值", o.sum);
        }
        return ok("充值成功");
    }

    static boolean luhn(String digits) {
        int sum = 0;
        for (int i = digits.length() - 1, k = 0; i >= 0; i--, k++) {
            int d = digits.charAt(i) - '0';
            if (k % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
