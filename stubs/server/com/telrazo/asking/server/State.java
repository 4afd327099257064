// Stand-in for the app's backend (stubs/server): the in-memory state, the seed and the shared helpers
// (answer envelopes, paging, money, time, lookups, and the JSON shapes of the app's models).
package com.telrazo.asking.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class State {

    /** A refusal: becomes {"s_status":status,"msg":msg} with no result. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    static final class User {
        String id, username, password, tel, nickname, nubId, coverId, iphone = "", token = "";
        String daka = "0", jobTitle = "", bannerPicId = "", inviterId = "";
        long money;
        int twNub, dsNub, shareNub;
    }

    static final class Pic {
        String id, name, type;
        byte[] data;
    }

    static final class Question {
        String id, uid, type, content, sum, areaId, categoryId, gzId, coverId, description = "";
        Double jd, wd;
        long cents, created, end;
        boolean rewarded;
        final List<Answer> answers = new ArrayList<>();
    }

    static final class Answer {
        String id, aid, uid, content, zhuiwen = "", zhuida = "";
        boolean hidden, rewarded;
        long created;
        final Set<String> likes = new HashSet<>(), buyers = new HashSet<>();
    }

    static final class Card {
        String id, uid, name, bankName, bankType, number;
    }

    static final class Order {
        String id, uid, sum, channel;
        long cents;
        boolean paid, credited;
    }

    static final class Code {
        String code;
        long sentAt;
        boolean used;
    }

    static final class Follow {
        String gzId, remark = "";
    }

    static final long HOUR = 3600_000L;
    static final SecureRandom RND = new SecureRandom();

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Pic> pics = new HashMap<>(), picsByName = new HashMap<>();
    final Map<String, Question> questions = new LinkedHashMap<>();
    final Map<String, Answer> answers = new HashMap<>();
    final Map<String, List<JsonObject>> moneyLog = new HashMap<>();
    final Map<String, Card> cards = new LinkedHashMap<>();
    final Map<String, Order> orders = new HashMap<>();
    final Map<String, String> lastOrder = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final Map<String, List<Follow>> follows = new HashMap<>();
    final Map<String, String> areas = new LinkedHashMap<>(), categories = new LinkedHashMap<>();
    final List<String> avatarIds = new ArrayList<>();
    final Map<String, String[]> bins = new LinkedHashMap<>();
    final String version;
    private final Map<String, Integer> seq = new HashMap<>();
    String base = "http://127.0.0.1/";

    State() {
        JsonObject seed;
        try (InputStreamReader in = new InputStreamReader(resource("seed.json"), StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        version = seed.get("version").getAsString();
        for (JsonElement e : seed.getAsJsonArray("areas")) areas.put(s(e, "id"), s(e, "name"));
        for (JsonElement e : seed.getAsJsonArray("categories")) categories.put(s(e, "id"), s(e, "name"));
        for (JsonElement e : seed.getAsJsonArray("avatars")) avatarIds.add(addPic(s(e, "cover_id"), s(e, "file"), "image/png", readResource(s(e, "file"))).id);
        for (JsonElement e : seed.getAsJsonArray("banks")) bins.put(s(e, "bin"), new String[]{s(e, "bank_name"), s(e, "bank_type")});
        for (JsonElement e : seed.getAsJsonArray("daka")) {
            User u = newUser(s(e, "username"), s(e, "password"), s(e, "tel"));
            u.nickname = s(e, "nickname");
            u.jobTitle = s(e, "job_title");
            u.coverId = s(e, "cover_id");
            u.daka = "1";
            if (e.getAsJsonObject().has("nub_id")) u.nubId = s(e, "nub_id");
            u.bannerPicId = addPic(null, s(e, "banner"), "image/png", readResource(s(e, "banner"))).id;
        }
    }

    private static String s(JsonElement e, String key) {
        return e.getAsJsonObject().get(key).getAsString();
    }

    private static InputStream resource(String name) {
        InputStream in = State.class.getResourceAsStream("/com/telrazo/asking/server/" + name);
        if (in == null) throw new IllegalStateException("missing resource " + name);
        return in;
    }

    private static byte[] readResource(String name) {
        try (InputStream in = resource(name)) {
            return readAll(in, Integer.MAX_VALUE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** All bytes of the stream, or null when there are more than max. */
    static byte[] readAll(InputStream in, int max) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            if (out.size() > max - n) return null;
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Next id of a kind ("user", "pic", ...), 1-based; ids below a seeded one are never reused. */
    String newId(String kind) {
        int n = seq.getOrDefault(kind, 0) + 1;
        seq.put(kind, n);
        return String.valueOf(n);
    }

    Pic addPic(String id, String name, String type, byte[] data) {
        Pic p = new Pic();
        p.id = id != null ? id : newId("pic");
        seq.put("pic", Math.max(seq.getOrDefault("pic", 0), Integer.parseInt(p.id)));
        p.name = name != null ? name : "u" + p.id + (type.equals("image/jpeg") ? ".jpg" : type.equals("image/png") ? ".png"
                : type.equals("image/gif") ? ".gif" : type.equals("image/webp") ? ".webp" : ".bin");
        p.type = type;
        p.data = data;
        pics.put(p.id, p);
        picsByName.put(p.name, p);
        return p;
    }

    String picUrl(String picId) {
        Pic p = picId == null ? null : pics.get(picId);
        return p == null ? "" : base + "pic/" + p.name;
    }

    Pic pic(String id) {
        Pic p = pics.get(id);
        if (p == null) throw new Fail(404, "图片不存在");
        return p;
    }

    // ---------------------------------------------------------------- users

    User newUser(String username, String password, String tel) {
        User u = new User();
        u.id = newId("user");
        u.username = username;
        u.nickname = username;
        u.password = password;
        u.tel = tel;
        u.coverId = avatarIds.get((Integer.parseInt(u.id) - 1) % avatarIds.size());
        do u.nubId = String.valueOf(100000 + RND.nextInt(900000)); while (userBy("nub", u.nubId) != null);
        users.put(u.id, u);
        return u;
    }

    /** The user whose username / tel / nub (invite code) / nickname equals value, or null. */
    User userBy(String field, String value) {
        for (User u : users.values()) {
            String v = field.equals("username") ? u.username : field.equals("tel") ? u.tel
                    : field.equals("nub") ? u.nubId : u.nickname;
            if (v.equals(value)) return u;
        }
        return null;
    }

    User user(String id) {
        User u = id == null ? null : users.get(id);
        if (u == null) throw new Fail(404, "用户不存在");
        return u;
    }

    JsonObject userJson(User u) {
        return obj("id", u.id, "username", u.username, "tel", u.tel, "status", "1", "nickname", u.nickname,
                "head_id", u.coverId, "tw_nub", str(u.twNub), "ds_nub", str(u.dsNub), "money", money(u.money),
                "nameid", "", "nub_id", u.nubId, "share_nub", str(u.shareNub), "iphone", u.iphone, "daka", u.daka,
                "cover_id", u.coverId, "upath", picUrl(u.coverId));
    }

    /** Checks a code sent by user/checkcode to tel (valid 10 minutes, once): 413 otherwise. */
    Code checkCode(String tel, String code) {
        Code c = codes.get(tel);
        if (c == null || c.used || !c.code.equals(code) || System.currentTimeMillis() - c.sentAt > 10 * 60_000L)
            throw new Fail(413, "验证码不正确");
        return c;
    }

    // ---------------------------------------------------------------- money

    /** Parses an amount of money ("12", "12.5", "12.50") into cents; 400 unless it is such a number >= min. */
    static long cents(String text, long min) {
        try {
            BigDecimal d = new BigDecimal(text.trim());
            if (d.scale() <= 2 && d.compareTo(BigDecimal.valueOf(min, 2)) >= 0 && d.compareTo(BigDecimal.valueOf(100_000_000)) < 0)
                return d.movePointRight(2).longValueExact();
        } catch (RuntimeException ignored) {
            // falls through to the refusal
        }
        throw new Fail(400, "金额不正确");
    }

    static String money(long cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    /** Moves cents into (in = true) or out of the user's balance and writes a money-detail entry. */
    void book(User u, long cents, boolean in, String msg, String sum) {
        u.money += in ? cents : -cents;
        log(u, in, msg, sum);
    }

    /** Writes a money-detail entry (type "1" in, "0" out) without touching the balance. */
    void log(User u, boolean in, String msg, String sum) {
        List<JsonObject> entries = moneyLog.get(u.id);
        if (entries == null) moneyLog.put(u.id, entries = new ArrayList<>());
        entries.add(0, obj("msg", msg, "sum", sum, "type", in ? "1" : "0", "create_time", time(System.currentTimeMillis())));
    }

    // ---------------------------------------------------------------- questions

    Question question(String id) {
        Question q = id == null ? null : questions.get(id);
        if (q == null) throw new Fail(404, "问题不存在或已删除");
        return q;
    }

    Answer answer(String id) {
        Answer a = id == null ? null : answers.get(id);
        if (a == null) throw new Fail(404, "回答不存在");
        return a;
    }

    static boolean closed(Question q) {
        return q.rewarded || System.currentTimeMillis() > q.end;
    }

    JsonObject askJson(Question q) {
        User u = users.get(q.uid);
        String cname = categories.get(q.categoryId);
        String aname = areas.get(q.areaId);
        return obj("id", q.id, "uid", q.uid, "type", q.type, "content", q.content, "sum", q.sum,
                "end_date", time(q.end), "aname", aname == null ? "" : aname, "cname", cname == null ? "" : cname,
                "comment", str(q.answers.size()), "description", q.description, "nickname", u.nickname,
                "upath", picUrl(u.coverId), "tw_nub", str(u.twNub), "ds_nub", str(u.dsNub), "path", picUrl(q.coverId),
                "create_time", time(q.created));
    }

    JsonObject ansJson(Answer a, String viewer) {
        User u = users.get(a.uid);
        return obj("id", a.id, "uid", a.uid, "aid", a.aid, "content", a.content, "nickname", u.nickname,
                "upath", picUrl(u.coverId), "create_date", time(a.created), "zhuiwen", a.zhuiwen, "zhuida", a.zhuida,
                "up", str(a.likes.size()), "up_status", a.likes.contains(viewer) ? "1" : "0",
                "hide", a.hidden && !a.buyers.contains(viewer) ? "1" : "0", "status", a.rewarded ? "1" : "0");
    }

    /** Questions, newest first. */
    List<Question> newestQuestions() {
        List<Question> all = new ArrayList<>(questions.values());
        Collections.reverse(all);
        return all;
    }

    // ---------------------------------------------------------------- answers, paging, time

    static JsonObject reply(int status, String msg, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("s_status", status);
        o.addProperty("msg", msg);
        if (result != null) o.add("result", result);
        return o;
    }

    static JsonObject ok(JsonElement result) {
        return reply(200, "成功", result);
    }

    static JsonObject ok(String result) {
        return ok(new JsonPrimitive(result));
    }

    /** A list answer: the items and the server's current time. */
    static JsonObject list(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        JsonObject r = ok(a);
        r.addProperty("time", time(System.currentTimeMillis()));
        return r;
    }

    /** Page p (1-based; empty or bad = 1) of count items (empty or bad = defCount, at most 100). */
    static <T> List<T> page(List<T> all, String p, String count, int defCount) {
        int page = Math.max(1, intOr(p, 1));
        int size = Math.min(100, Math.max(1, intOr(count, defCount)));
        long from = (long) (page - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    static int intOr(String text, int def) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static String str(int n) {
        return String.valueOf(n);
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** Millis of a "yyyy-MM-dd HH:mm:ss" text, or null when empty or not such a date. */
    static Long parseTime(String text) {
        if (text == null || text.trim().isEmpty()) return null;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setLenient(false);
            return f.parse(text.trim()).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    /** A JSON object of string fields from name/value pairs. */
    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return o;
    }
}
