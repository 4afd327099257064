// Stand-in for the app's backend (stubs/server): questions (ask, lists, nearby, supplement) and
// answers (answer, follow-ups, likes, rewarding one answer, buying a hidden answer).
package com.telrazo.asking.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.telrazo.asking.server.State.Answer;
import static com.telrazo.asking.server.State.Fail;
import static com.telrazo.asking.server.State.Question;
import static com.telrazo.asking.server.State.User;
import static com.telrazo.asking.server.State.list;
import static com.telrazo.asking.server.State.ok;
import static com.telrazo.asking.server.State.page;

final class QuestionApi {

    private final State st;

    QuestionApi(State st) {
        this.st = st;
    }

    void register(Map<String, BackendServer.Handler> r) {
        r.put("article/index", this::ask);
        r.put("article/article_list", this::askList);
        r.put("article/distance", q -> {
            List<Question> all = narrow(st.newestQuestions(), q);
            final Double jd = number(q.str("jd")), wd = number(q.str("wd"));
            if (jd != null && wd != null) {
                Collections.sort(all, Comparator.comparingDouble(a ->
                        a.jd == null || a.wd == null ? Double.MAX_VALUE : distanceKm(wd, jd, a.wd, a.jd)));
            }
            return asks(page(all, q.str("p"), q.str("count"), 10));
        });
        r.put("article/article_des", q -> {
            Question a = st.question(q.str("aid"));
            if (!a.uid.equals(st.user(q.str("uid")).id)) throw new Fail(401, "只有提问者可以补充问题");
            a.description = q.need("description");
            return ok(st.askJson(a));
        });
        r.put("user/article_list", q -> {
            User u = st.user(q.str("uid"));
            List<Question> mine = new ArrayList<>();
            for (Question a : st.newestQuestions()) if (a.uid.equals(u.id)) mine.add(a);
            return asks(page(mine, q.str("p"), "", 10));
        });
        r.put("user/article_rep", q -> {
            User u = st.user(q.str("uid"));
            List<Question> answered = new ArrayList<>();
            for (Question a : st.newestQuestions()) if (answerOf(a, u.id) != null) answered.add(a);
            return asks(page(answered, q.str("p"), "", 10));
        });

        r.put("article/details", q -> {
            List<Answer> all = st.question(q.str("aid")).answers;
            return answers(q.str("p").isEmpty() ? all : page(all, q.str("p"), "", 10), q.str("cid"));
        });
        r.put("public/my_article", q -> answers(st.question(q.str("aid")).answers, q.str("cid")));
        r.put("public/my_rep", q -> {
            Answer mine = answerOf(st.question(q.str("aid")), q.str("cid"));
            return answers(mine == null ? Collections.<Answer>emptyList() : Collections.singletonList(mine), q.str("cid"));
        });
        r.put("article/article_rep", this::answer);
        r.put("article/article_add", q -> {
            Answer n = st.answer(q.str("rid"));
            String type = q.str("type"), content = q.need("content");
            if (type.equals("1")) n.zhuiwen = content;
            else if (type.equals("2")) n.zhuida = content;
            else throw new Fail(400, "type 只能是 1(追问) 或 2(追答)");
            return ok(st.ansJson(n, ""));
        });
        r.put("article/up_zan", q -> {
            Answer n = answerOf(q);
            String uid = st.user(q.str("uid")).id;
            if (!n.likes.remove(uid)) n.likes.add(uid);
            return ok(String.valueOf(n.likes.size()));
        });
        r.put("article/set_sum", this::reward);
        r.put("article/hide_sum", q -> {
            User buyer = st.user(q.str("uid"));
            Answer n = answerOf(q);
            if (!q.str("ruid").isEmpty() && !q.str("ruid").equals(n.uid)) throw new Fail(400, "ruid 不是该回答的作者");
            if (!n.hidden) throw new Fail(400, "该回答没有隐藏");
            if (n.uid.equals(buyer.id)) throw new Fail(400, "不能购买自己的回答");
            if (n.buyers.contains(buyer.id)) throw new Fail(321, "你已购买过该答案");
            if (buyer.money < 100) throw new Fail(322, "零钱不足");
            st.book(buyer, 100, false, "查看隐藏答案", "1.00");
            st.book(st.users.get(n.uid), 100, true, "隐藏答案被查看", "1.00");
            n.buyers.add(buyer.id);
            return ok("支付成功");
        });
    }

    private JsonObject ask(Req q) {
        User u = st.user(q.str("uid"));
        String content = q.need("content"), sum = q.need("sum"), type = q.need("type");
        long cents = State.cents(sum, 0);
        int hours = State.intOr(q.str("end_time"), 0);
        if (hours < 1 || hours > 30 * 24) throw new Fail(400, "期限须为 1 到 720 小时");
        if (!type.matches("[1-7]")) throw new Fail(400, "问题类型不正确");
        String areaId = q.str("area_id"), categoryId = q.str("category_id").equals("0") ? "" : q.str("category_id");
        if (!areaId.isEmpty() && !st.areas.containsKey(areaId)) throw new Fail(400, "区域不存在");
        if (!categoryId.isEmpty() && !st.categories.containsKey(categoryId)) throw new Fail(400, "频道不存在");
        String gzId = q.str("gz_id").isEmpty() ? "" : st.user(q.str("gz_id")).id;
        String coverId = q.str("cover_id").isEmpty() ? "" : st.pic(q.str("cover_id")).id;
        if (u.money < cents) throw new Fail(420, "用户零钱不足");

        Question a = new Question();
        a.id = st.newId("question");
        a.uid = u.id;
        a.type = type;
        a.content = content;
        a.sum = sum;
        a.cents = cents;
        a.areaId = areaId;
        a.categoryId = categoryId;
        a.jd = number(q.str("jd"));
        a.wd = number(q.str("wd"));
        a.gzId = gzId;
        a.coverId = coverId;
        a.created = System.currentTimeMillis();
        a.end = a.created + hours * State.HOUR;
        st.book(u, cents, false, "发布问题", sum);
        u.twNub++;
        st.questions.put(a.id, a);
        return ok(st.askJson(a));
    }

    private JsonObject askList(Req q) {
        String type = q.need("type");
        if (type.equals("12")) return asks(Collections.singletonList(st.question(q.str("aid"))));
        int t = State.intOr(type, -1);
        if (t != 1 && t != 4 && t != 5 && (t < 6 || t > 11)) throw new Fail(400, "type 不正确");
        String askType = t == 1 || t == 6 || t == 7 ? type : t >= 8 ? String.valueOf(t - 6) : null;
        List<Question> all = new ArrayList<>();
        for (Question a : narrow(st.newestQuestions(), q)) {
            if (askType != null && !askType.equals(a.type)) continue;
            if (t == 4 && !a.content.contains(q.str("search"))) continue;
            all.add(a);
        }
        if (t == 1) Collections.sort(all, (x, y) -> Long.compare(y.cents, x.cents)); // stable: newest first on ties
        return asks(page(all, q.str("p"), q.str("count"), 10));
    }

    private JsonObject answer(Req q) {
        Question a = st.question(q.str("aid"));
        User u = st.user(q.str("uid"));
        String content = q.need("content");
        if (a.uid.equals(u.id)) throw new Fail(331, "不能回答自己的问题");
        if (answerOf(a, u.id) != null) throw new Fail(330, "你已经回答过该问题");
        if (State.closed(a)) throw new Fail(332, "问题已关闭");
        Answer n = new Answer();
        n.id = st.newId("answer");
        n.aid = a.id;
        n.uid = u.id;
        n.content = content;
        n.hidden = q.str("hide").equals("1");
        n.created = System.currentTimeMillis();
        a.answers.add(n);
        st.answers.put(n.id, n);
        return ok(st.ansJson(n, u.id));
    }

    /** set_sum: the asker (auid) gives the question's reward to the answerer (uid) and closes it. */
    private JsonObject reward(Req q) {
        Question a = st.question(q.str("aid"));
        User asker = st.user(q.str("auid")), winner = st.user(q.str("uid"));
        if (!a.uid.equals(asker.id)) throw new Fail(401, "只有提问者可以打赏");
        if (a.rewarded) throw new Fail(333, "该问题已打赏");
        if (State.closed(a)) throw new Fail(332, "问题已关闭");
        Answer n = answerOf(a, winner.id);
        if (n == null) throw new Fail(404, "该用户没有回答这个问题");
        a.rewarded = true;
        n.rewarded = true;
        asker.dsNub++;
        st.log(asker, false, "打赏回答（发布问题时已扣除）", a.sum);
        st.book(winner, a.cents, true, "回答获得打赏", a.sum);
        return ok("打赏成功");
    }

    /** The answer `rid`, checked to belong to question `aid` when that is given. */
    private Answer answerOf(Req q) {
        Answer n = st.answer(q.str("rid"));
        if (!q.str("aid").isEmpty() && !q.str("aid").equals(n.aid)) throw new Fail(400, "回答不属于该问题");
        return n;
    }

    private static Answer answerOf(Question a, String uid) {
        for (Answer n : a.answers) if (n.uid.equals(uid)) return n;
        return null;
    }

    /** Keeps the questions of area_id / category_id (when given and not "0"), from page 2 on created no later than create_time. */
    private static List<Question> narrow(List<Question> all, Req q) {
        String area = q.str("area_id"), category = q.str("category_id");
        Long before = State.intOr(q.str("p"), 1) > 1 ? State.parseTime(q.str("create_time")) : null;
        List<Question> kept = new ArrayList<>();
        for (Question a : all) {
            if (!area.isEmpty() && !area.equals("0") && !area.equals(a.areaId)) continue;
            if (!category.isEmpty() && !category.equals("0") && !category.equals(a.categoryId)) continue;
            if (before != null && a.created / 1000 * 1000 > before) continue;
            kept.add(a);
        }
        return kept;
    }

    private JsonObject asks(List<Question> qs) {
        List<JsonObject> items = new ArrayList<>();
        for (Question a : qs) items.add(st.askJson(a));
        return list(items);
    }

    private JsonObject answers(List<Answer> ns, String viewer) {
        List<JsonObject> items = new ArrayList<>();
        for (Answer n : ns) items.add(st.ansJson(n, viewer));
        return list(items);
    }

    private static Double number(String text) {
        try {
            double d = Double.parseDouble(text);
            return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Great-circle distance in km between two latitude/longitude points. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
