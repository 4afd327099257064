// Stand-in for the app's backend (stubs/server): a small working replacement of the server the app
// talks to through engine/Engine.java. This class is the HTTP side: it serves
// /index.php?s=/home/<path>&... (routed to UserApi, QuestionApi, WalletApi) and /pic/<name>, and
// offers the test-only hooks (smsCode, markPaid, lastOrderId, pushToken).
package com.telrazo.asking.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    /** One endpoint: reads the request, changes the state, answers the full JSON reply. */
    interface Handler {
        JsonObject handle(Req q);
    }

    private static final int MAX_BODY = 8 * 1024 * 1024;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final State st = new State();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final HttpServer http;
    private final ExecutorService pool;

    private BackendServer(int port) throws IOException {
        new UserApi(st).register(routes);
        new QuestionApi(st).register(routes);
        new WalletApi(st).register(routes);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        st.base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.start();
    }

    /** Starts a server on port (0 = any free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("BackendServer listening on " + s.baseUrl());
    }

    /** "http://127.0.0.1:<port>/" */
    public String baseUrl() {
        return st.base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Test-only: the last SMS code sent to tel, or null. */
    public String smsCode(String tel) {
        synchronized (st) {
            State.Code c = st.codes.get(tel);
            return c == null ? null : c.code;
        }
    }

    /** Test-only: what the billing service does when the user has paid the order. */
    public void markPaid(String orderId) {
        synchronized (st) {
            State.Order o = st.orders.get(orderId);
            if (o == null) throw new IllegalArgumentException("no order " + orderId);
            o.paid = true;
        }
    }

    /** Test-only: the push token stored for the user by user/set_token ("" when none). */
    public String pushToken(String uid) {
        synchronized (st) {
            return st.user(uid).token;
        }
    }

    /** Test-only: the id of the user's newest order (any channel), or null. */
    public String lastOrderId(String uid) {
        synchronized (st) {
            return st.lastOrder.get(uid);
        }
    }

    /** Test-only: requests to these routes (as "user/login") get HTTP 500 until the next call. */
    public void failRoutes(String... names) {
        failing.clear();
        failing.addAll(Arrays.asList(names));
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/pic/")) {
                State.Pic p;
                synchronized (st) {
                    p = st.picsByName.get(path.substring(5));
                }
                if (p == null) send(ex, 404, "text/plain; charset=utf-8", "no such picture".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, p.type, p.data);
                return;
            }
            byte[] body = State.readAll(ex.getRequestBody(), MAX_BODY);
            JsonObject answer;
            if (body == null) {
                answer = State.reply(400, "请求内容过大", null);
            } else if (!path.equals("/index.php") && !path.equals("/")) {
                answer = State.reply(404, "接口不存在: " + path, null);
            } else {
                answer = dispatch(new Req(ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body));
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    GSON.toJson(State.reply(500, "服务器错误", null)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject dispatch(Req q) {
        String s = q.str("s").toLowerCase(Locale.ROOT).replaceAll("^/+", "").replaceAll("/+$", "");
        if (s.startsWith("home/")) s = s.substring(5);
        Handler h = routes.get(s);
        if (failing.contains(s)) throw new IllegalStateException("route " + s + " fails for the test");
        if (h == null) return State.reply(404, "接口不存在: " + q.str("s"), null);
        synchronized (st) {
            try {
                return h.handle(q);
            } catch (State.Fail f) {
                return State.reply(f.status, f.getMessage(), null);
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
