// Stand-in for the app's backend (stubs/server): accounts (SMS codes, register, login, phone and
// password changes, profile, push token), people (follows, @-mentions, daka users) and the public
// data (version, areas, categories, preset avatars, picture upload).
package com.telrazo.asking.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.telrazo.asking.server.State.Fail;
import static com.telrazo.asking.server.State.User;
import static com.telrazo.asking.server.State.list;
import static com.telrazo.asking.server.State.obj;
import static com.telrazo.asking.server.State.ok;
import static com.telrazo.asking.server.State.page;

final class UserApi {

    private final State st;

    UserApi(State st) {
        this.st = st;
    }

    void register(Map<String, BackendServer.Handler> r) {
        r.put("user/checkcode", this::checkCode);
        r.put("user/register", this::registerUser);
        r.put("user/login", q -> {
            User u = st.userBy("username", q.str("username"));
            if (u == null || !u.password.equals(q.str("password"))) throw new Fail(307, "用户名或密码不正确");
            return ok(st.userJson(u));
        });
        r.put("user/set_tel", this::setTel);
        r.put("user/set_password", q -> {
            String tel = q.need("tel"), password = q.need("password");
            State.Code code = st.checkCode(tel, q.str("chkcode"));
            User u = st.userBy("tel", tel);
            if (u == null) throw new Fail(404, "该手机号未注册");
            u.password = password;
            code.used = true;
            return ok("密码已重置");
        });
        r.put("user/edit_password", q -> {
            User u = st.user(q.str("uid"));
            String password = q.need("password");
            if (!u.password.equals(q.str("oldpassword"))) throw new Fail(348, "旧密码不正确");
            u.password = password;
            return ok("密码已修改");
        });
        r.put("user/index", q -> {
            User u = st.user(q.str("uid"));
            String nickname = q.str("nickname"), coverId = q.str("cover_id");
            User other = nickname.isEmpty() ? null : st.userBy("nickname", nickname);
            if (other != null && other != u) throw new Fail(610, "昵称已存在");
            if (!coverId.isEmpty()) u.coverId = st.pic(coverId).id;
            if (!nickname.isEmpty()) u.nickname = nickname;
            return ok(st.userJson(u));
        });
        r.put("user/set_token", q -> {
            st.user(q.str("uid")).token = q.need("token");
            return ok("");
        });

        r.put("article/guanzhu_add", q -> {
            User u = st.user(q.str("uid")), target = st.user(q.str("gz_id"));
            if (u == target) throw new Fail(400, "不能关注自己");
            List<State.Follow> mine = follows(u);
            if (follow(mine, target.id) != null) throw new Fail(201, "该用户已在关注列表");
            State.Follow f = new State.Follow();
            f.gzId = target.id;
            mine.add(0, f);
            return ok("关注成功");
        });
        r.put("article/guanzhu_del", q -> {
            List<State.Follow> mine = follows(st.user(q.str("uid")));
            State.Follow f = follow(mine, q.str("gz_id"));
            if (f == null) throw new Fail(404, "未关注该用户");
            mine.remove(f);
            return ok("已取消关注");
        });
        r.put("user/guanzhu", q -> {
            List<JsonObject> items = new ArrayList<>();
            for (State.Follow f : page(follows(st.user(q.str("uid"))), q.str("p"), "", 10)) {
                User g = st.users.get(f.gzId);
                items.add(obj("gz_id", g.id, "gz_name", f.remark, "nickname", g.nickname, "upath", st.picUrl(g.coverId)));
            }
            return list(items);
        });
        r.put("user/guanzhu_name", q -> {
            State.Follow f = follow(follows(st.user(q.str("uid"))), q.str("gz_id"));
            if (f == null) throw new Fail(404, "未关注该用户");
            f.remark = q.str("gz_name");
            return ok("修改成功");
        });
        r.put("user/att_log", q -> {
            User me = st.user(q.str("gz_id"));
            List<State.Question> mentioning = new ArrayList<>();
            for (State.Question a : st.newestQuestions()) if (me.id.equals(a.gzId)) mentioning.add(a);
            List<JsonObject> items = new ArrayList<>();
            for (State.Question a : page(mentioning, q.str("p"), "", 10)) {
                User asker = st.users.get(a.uid);
                items.add(obj("aid", a.id, "nickname", asker.nickname, "upath", st.picUrl(asker.coverId)));
            }
            return list(items);
        });
        r.put("user/daka", q -> {
            List<JsonObject> items = new ArrayList<>();
            for (User u : st.users.values()) {
                if (!"1".equals(u.daka)) continue;
                JsonObject o = st.userJson(u);
                for (String secret : new String[]{"tel", "money", "iphone"}) o.remove(secret);
                o.addProperty("job_title", u.jobTitle);
                o.addProperty("path", st.picUrl(u.bannerPicId));
                items.add(o);
            }
            return list(items);
        });

        r.put("public/version", q -> {
            boolean older = compareVersions(q.need("andver"), st.version) < 0;
            return State.reply(older ? 700 : 200, older ? "有新版本 " + st.version : "已是最新版本", new JsonPrimitive(st.version));
        });
        r.put("public/area", q -> list(idNames(st.areas)));
        r.put("public/category", q -> list(idNames(st.categories)));
        r.put("public/userimage", q -> {
            List<JsonObject> items = new ArrayList<>();
            for (String id : st.avatarIds) items.add(obj("cover_id", id, "upath", st.picUrl(id)));
            return list(items);
        });
        r.put("file/uploadpicture", q -> {
            Req.Part f = q.files.get("multipartFiles");
            if (f == null || f.filename.isEmpty() && f.type.isEmpty() || f.data.length == 0) throw new Fail(400, "缺少图片 multipartFiles");
            String type = imageType(f.data);
            if (f.data.length > 2 * 1024 * 1024) throw new Fail(400, "图片不能超过2M");
            State.Pic p = st.addPic(null, null, type == null ? "application/octet-stream" : type, f.data);
            return ok(obj("id", p.id, "path", st.picUrl(p.id)));
        });
    }

    private JsonObject checkCode(Req q) {
        String tel = q.need("tel"), type = q.str("type");
        if (!tel.matches("1\\d{10}")) throw new Fail(400, "手机号码格式不正确");
        if (!type.equals("1") && !type.equals("2")) throw new Fail(400, "type 只能是 1 或 2");
        if (type.equals("1") && st.userBy("tel", tel) != null) throw new Fail(302, "该手机号已被注册");
        State.Code last = st.codes.get(tel);
        long now = System.currentTimeMillis();
        if (last != null && now - last.sentAt < 60_000L) throw new Fail(303, "手机验证频繁,请稍候再试");
        State.Code c = new State.Code();
        c.code = String.format("%06d", State.RND.nextInt(1_000_000));
        c.sentAt = now;
        st.codes.put(tel, c);
        // This stub only prints the code to standard output, so nothing reaches the phone; the
        // backend it imitates sends it to tel by SMS. Read the code from the console to pass the
        // check in user/register, user/set_tel or user/set_password.
        System.out.println("SMS " + tel + ": " + c.code);
        return ok(new JsonObject());
    }

    private JsonObject registerUser(Req q) {
        String username = q.need("username"), password = q.need("password"), tel = q.need("tel"), invite = q.str("nub_id");
        if (st.userBy("username", username) != null) throw new Fail(402, "该用户已存在");
        if (st.userBy("tel", tel) != null) throw new Fail(408, "手机号已被注册");
        State.Code code = st.checkCode(tel, q.str("chkcode"));
        User inviter = invite.isEmpty() ? null : st.userBy("nub", invite);
        if (!invite.isEmpty() && inviter == null) throw new Fail(411, "邀请码不正确");
        User u = st.newUser(username, password, tel);
        u.iphone = q.str("iphone");
        if (inviter != null) {
            u.inviterId = inviter.id;
            inviter.shareNub++;
        }
        code.used = true;
        return ok(st.userJson(u));
    }

    private JsonObject setTel(Req q) {
        User u = st.user(q.str("uid"));
        String tel = q.need("tel");
        if (!u.tel.equals(q.str("oldtel"))) throw new Fail(401, "原手机号不正确");
        if (!u.password.equals(q.str("password"))) throw new Fail(401, "密码不正确");
        if (st.userBy("tel", tel) != null) throw new Fail(408, "该手机号已被注册");
        State.Code code = st.checkCode(tel, q.str("chkcode"));
        u.tel = tel;
        code.used = true;
        return ok("手机号已修改");
    }

    private List<State.Follow> follows(User u) {
        List<State.Follow> l = st.follows.get(u.id);
        if (l == null) st.follows.put(u.id, l = new ArrayList<>());
        return l;
    }

    private static State.Follow follow(List<State.Follow> l, String gzId) {
        for (State.Follow f : l) if (f.gzId.equals(gzId)) return f;
        return null;
    }

    private static List<JsonObject> idNames(Map<String, String> m) {
        List<JsonObject> items = new ArrayList<>();
        for (Map.Entry<String, String> e : m.entrySet()) items.add(obj("id", e.getKey(), "name", e.getValue()));
        return items;
    }

    /** Compares dotted version numbers ("1.10" > "1.9"; missing parts count as 0; non-numbers as 0). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? State.intOr(x[i], 0) : 0, i < y.length ? State.intOr(y[i], 0) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    /** The picture's MIME type from its first bytes (PNG, JPEG, GIF, WebP), or null (then served as octet-stream). */
    private static String imageType(byte[] d) {
        if (d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) return "image/jpeg";
        if (d.length > 6 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "image/gif";
        if (d.length > 12 && d[0] == 'R' && d[1] == 'I' && d[8] == 'W' && d[9] == 'E') return "image/webp";
        return null;
    }
}
