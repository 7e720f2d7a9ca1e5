// Stand-in for the app's backend and the place-suggestion service, which cannot be had here (README): the HTTP server.
package com.lp.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.lp.stub.Data.Article;
import com.lp.stub.Data.Cate;
import com.lp.stub.Data.Gain;
import com.lp.stub.Data.City;
import com.lp.stub.Data.Feedback;
import com.lp.stub.Data.Find;
import com.lp.stub.Data.Meal;
import com.lp.stub.Data.Msg;
import com.lp.stub.Data.Order;
import com.lp.stub.Data.Pic;
import com.lp.stub.Data.Poi;
import com.lp.stub.Data.Rec;
import com.lp.stub.Data.Shop;
import com.lp.stub.Data.Success;
import com.lp.stub.Data.Top;
import com.lp.stub.Data.User;
import com.lp.stub.Data.Vip;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Pattern;

import static com.lp.stub.Data.map;

/**
 * Stand-in backend of the app (com.lp.application), used by the tests and the start command in place
 * of the real backend (Constant.BASE_URL, a placeholder host) and of the map place-suggestion web
 * service, neither of which can be reached here. Written from the app's callers (http/ApiService,
 * the view models, the beans, the screens that read the answers). Nothing here is sent anywhere:
 * SMS codes are printed; WeChat Pay orders stay unpaid, as with no WeChat app to pay them.
 *
 * <p>{@link #start()} starts it once per JVM on 127.0.0.1 (a free port) and sets the system
 * properties {@code lp.base_url} and {@code lp.map_host} to its base URL. Every ApiService path is
 * a form-encoded POST (multipart for /m/up_pic) answered with the envelope {code, msg, data}: code 1
 * ok, 2 unknown token (data = a fresh device token), 3 not logged in ("请先登录"), 0 other errors.
 * The answers come from the in-memory data in {@link Data}, loaded from /stub-seed.json.
 * Images it names are served at /img/&lt;name&gt;.png, web pages at /page/..., and place
 * suggestions at GET /ws/place/v1/suggestion. Tests play the people and services outside the app
 * through lastGraphCode, lastSmsCode and reset.
 */
public final class StubServer {
    static final Object LOCK = new Object();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Random RANDOM = new Random();
    private static HttpServer server;
    private static volatile String base = "";

    /** A token: a device (uid 0) or a logged-in user; openid marks a WeChat login waiting for a phone. */
    private static final class Session {
        final String token, did;
        final int uid;
        String openid;

        Session(String token, String did, int uid) {
            this.token = token;
            this.did = did;
            this.uid = uid;
        }
    }

    private static final Map<String, Session> sessions = new HashMap<>();
    private static final Map<String, String> graphCodes = new HashMap<>(); // "t:"+token / "d:"+did -> code
    private static final Map<String, String[]> smsCodes = new HashMap<>(); // mobile -> {code, expiry}
    private static final Map<String, String> lastSms = new HashMap<>();
    private static String lastGraph;

    private StubServer() {
    }

    // ---------------------------------------------------------------- entry points and test hooks

    /** Starts the server once per JVM and returns its base URL "http://127.0.0.1:PORT". */
    public static synchronized String start() {
        if (server != null) return base;
        System.setProperty("java.awt.headless", "true");
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            base = "http://127.0.0.1:" + s.getAddress().getPort();
            synchronized (LOCK) {
                Data.load();
            }
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-backend");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (IOException e) {
            throw new IllegalStateException("stub backend could not start", e);
        }
        System.setProperty("lp.base_url", base);
        System.setProperty("lp.map_host", base);
        return base;
    }

    public static String baseUrl() {
        return base;
    }

    /** The last SMS code issued for a mobile (the test reads "the SMS"), or null. */
    public static String lastSmsCode(String mobile) {
        synchronized (LOCK) {
            return lastSms.get(mobile);
        }
    }

    /** The digits of the last graphic code drawn (the test reads "the picture"), or null. */
    public static String lastGraphCode() {
        synchronized (LOCK) {
            return lastGraph;
        }
    }

    /** Forgets every change, session and code: the data is loaded from the seed again. */
    public static void reset() {
        synchronized (LOCK) {
            Data.load();
            sessions.clear();
            graphCodes.clear();
            smsCodes.clear();
            lastSms.clear();
            lastGraph = null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("stub backend at " + start());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Req {
        String path, token, did;
        final Map<String, String> p = new HashMap<>();
        byte[] file;
        String fileName, fileType;
        Session s;
        User u;

        String p(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(p(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                String name = path.substring(5).replaceAll("\\.(png|jpg)$", "");
                send(ex, 200, "image/png", Images.get(name));
            } else if (path.startsWith("/page/")) {
                String html;
                synchronized (LOCK) {
                    html = page(path, query(ex.getRequestURI().getRawQuery()));
                }
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", (html == null ? "<p>页面不存在</p>" : html).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/ws/place/v1/suggestion")) {
                Object answer;
                synchronized (LOCK) {
                    answer = suggestion(query(ex.getRequestURI().getRawQuery()));
                }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                Req r = new Req();
                r.path = path.toLowerCase(Locale.ROOT);
                r.token = header(ex, "token");
                r.did = header(ex, "did");
                r.p.putAll(query(ex.getRequestURI().getRawQuery()));
                byte[] body = readAll(ex.getRequestBody());
                String type = header(ex, "Content-Type");
                if (type.startsWith("multipart/")) multipart(body, type, r);
                else r.p.putAll(query(new String(body, StandardCharsets.UTF_8)));
                Object answer;
                synchronized (LOCK) {
                    answer = api(r);
                }
                int status = answer == null ? 404 : 200;
                if (answer == null) answer = env(404, "接口不存在: " + path, null);
                send(ex, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "application/json; charset=utf-8", GSON.toJson(env(500, "服务器异常", null)).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            ex.close();
        }
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v.trim();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Decodes "a=1&b=%E5%8C%97" (UTF-8). */
    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                m.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
                // skip a malformed pair
            }
        }
        return m;
    }

    /** Minimal multipart/form-data: plain parts go to r.p (Gson-encoded strings unquoted), a file part to r.file. */
    private static void multipart(byte[] body, String type, Req r) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int head = indexOf(body, blank, start);
            if (next < 0 || head < 0 || head > next) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
            String name = attr(headers, "name"), fileName = attr(headers, "filename");
            if (fileName != null) {
                r.file = content;
                r.fileName = fileName;
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) r.fileType = line.substring(13).trim();
                }
            } else if (name != null) {
                String v = new String(content, StandardCharsets.UTF_8).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                r.p.put(name, v);
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        java.util.regex.Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- envelope, tokens

    private static Map<String, Object> env(int code, String msg, Object data) {
        return map("code", code, "msg", msg, "data", data);
    }

    private static Map<String, Object> ok(Object data, String msg) {
        return env(1, msg, data);
    }

    private static Map<String, Object> fail(String msg) {
        return env(0, msg, null);
    }

    private static Session newSession(String did, int uid) {
        Session s = new Session((uid == 0 ? "d" : "u") + UUID.randomUUID().toString().replace("-", ""), did, uid);
        sessions.put(s.token, s);
        return s;
    }

    private static final List<String> LOGGED_IN_PATHS = Arrays.asList("/app/center/collectdel", "/app/pay/wx",
            "/xcx/home/shop_up", "/xcx/home/shop_down", "/xcx/find_shop/find_shop_status_up", "/xcx/find_shop/find_shop_status",
            "/app/appeal/appeal", "/app/appeal/appealadd", "/app/find_shop/show_find_phone");

    private static boolean needsLogin(Req r) {
        return r.path.startsWith("/m/") || r.path.startsWith("/msg/") || LOGGED_IN_PATHS.contains(r.path)
                || (r.path.equals("/shop/update_count") && "phone".equals(r.p("type")));
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    static String mask(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    // ---------------------------------------------------------------- API

    private static Object api(Req r) {
        if (!r.token.isEmpty()) {
            Session s = sessions.get(r.token);
            // an unknown token: code 2 hands out a fresh device token (TokenInterceptor saves it and retries once)
            if (s == null) return env(2, "登录已失效", newSession(r.did, 0).token);
            r.s = s;
            r.u = s.uid > 0 ? Data.user(s.uid) : null;
        }
        if (needsLogin(r) && r.u == null) return env(3, "请先登录", null);
        switch (r.path) {
            // ---- account
            case "/get_token":
                return ok(r.s != null ? r.s.token : newSession(r.did, 0).token, "获取成功");
            case "/verify_token": {
                String code = digits(4);
                lastGraph = code;
                graphCodes.put("d:" + r.did, code);
                if (r.s != null) graphCodes.put("t:" + r.s.token, code);
                return ok("data:image/png;base64," + Base64.getEncoder().encodeToString(Images.code(code)), "获取成功");
            }
            case "/send_code":
                return sendCode(r);
            case "/login_mobile":
                return login(r);
            case "/app/appwxlogin":
                return wxLogin(r);
            case "/m/logout":
                sessions.remove(r.s.token);
                return ok(newSession(r.did, 0).token, "退出成功");
            case "/m/info":
                return myInfo(r.u);
            // ---- home, assets, pages
            case "/xcx/home/banner":
                return ok(banners("home"), "获取成功");
            case "/app/news/app_banner":
                return ok(banners("news"), "获取成功");
            case "/app/release/app_banner":
                return ok(banners("release"), "获取成功");
            case "/app/home/app_roll": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (String[] roll : Data.rolls) list.add(map("mobile", roll[0], "name", roll[1]));
                return ok(list, "获取成功");
            }
            case "/app/home/new_data":
                return newData(r.p("city"));
            case "/app/home/join_vip": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = 0; i < Data.seed.vipGains.size(); i++) {
                    list.add(map("name", Data.seed.vipGains.get(i).name, "url", Data.url("vip_gain_" + (i + 1)), "obj", "" + (i + 1)));
                }
                return ok(list, "获取成功");
            }
            case "/app/home/success_shop": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Success c : successes()) {
                    if (list.size() == 6) break;
                    list.add(map("sid", c.sid, "img", Data.url("success_" + c.sid), "title", c.title));
                }
                return ok(list, "获取成功");
            }
            case "/app/home/success_shop_list":
                return ok(page(successes(), r, StubServer::successInfo), "获取成功");
            case "/app/home/shop_success_detail": {
                for (Success c : Data.seed.success) {
                    if (c.sid.equals(r.p("sid"))) {
                        c.views++;
                        return ok(base + "/page/success/" + c.sid, "获取成功");
                    }
                }
                return fail("案例不存在");
            }
            case "/app/home/sub_phone":
                if (!r.p("mobile").matches("1[3-9]\\d{9}")) return fail("请输入正确的手机号码");
                Data.leads.add(new String[]{r.p("mobile"), String.valueOf(Data.now())});
                return ok("", "提交成功，客服将尽快与您联系");
            case "/hot_search": {
                List<Map.Entry<String, Integer>> entries = new ArrayList<>(Data.hot.entrySet());
                entries.sort((a, b) -> b.getValue() - a.getValue());
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map.Entry<String, Integer> e : entries.subList(0, Math.min(10, entries.size()))) {
                    list.add(map("search", e.getKey(), "cnt", "" + e.getValue()));
                }
                return ok(list, "获取成功");
            }
            case "/city": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (City c : Data.seed.cities) {
                    if (!r.p("search").isEmpty() && !(c.name + c.province).contains(r.p("search"))) continue;
                    list.add(map("province", c.province, "full_name", c.name, "lat", c.lat, "lng", c.lng, "pid", c.pid, "id", c.id));
                }
                return ok(list, "获取成功");
            }
            case "/vip/set_meal":
                return ok(vipMeals(), "获取成功");
            case "/asset/list/rent":
                return ok(assets(Data.seed.rent), "获取成功");
            case "/asset/list/square":
                return ok(assets(Data.seed.square), "获取成功");
            case "/asset/tree/area": {
                List<Map<String, Object>> list = new ArrayList<>();
                City c = Data.city(r.p("id"));
                if (c != null) for (String[] a : c.areas) list.add(asset(a[0], c.id, a[1], a[0]));
                return ok(list, "获取成功");
            }
            case "/asset/tree/category":
                return ok(categories(r.p("id")), "获取成功");
            case "/asset/list/assort":
                return ok(Data.seed.assort, "获取成功");
            case "/asset/list/shop_type":
                return ok(Data.seed.shopTypes, "获取成功");
            case "/app/home/useragreement":
                return ok(richText("1", "用户协议", Data.seed.pages.get("agreement")), "获取成功");
            case "/app/app_about":
                return ok(base + "/page/about", "获取成功");
            case "/app/app_gzh_code":
                return ok(Data.url("gzh_qrcode"), "获取成功");
            case "/app/news/news_list":
                return ok(page(articles(r.p("type")), r, StubServer::articleInfo), "获取成功");
            case "/app/news/news_list_default":
                for (Article a : Data.seed.articles) if (a.id.equals(r.p("id"))) return ok(richText(a.id, a.title, a.content), "获取成功");
                return fail("文章不存在");
            // ---- lists and details
            case "/xcx/home/shop":
                return shopList(r);
            case "/app/home/new_data_default":
                return newest(r);
            case "/xcx/home/you_like":
                return youLike(r);
            case "/xcx/home/find_shop":
                return findList(r);
            case "/xcx/shop/detail":
                return shopDetail(r);
            case "/xcx/find_shop/detail":
                return findDetail(r);
            case "/shop/update_count":
                return updateCount(r);
            case "/app/find_shop/show_find_phone": {
                Find f = Data.find(r.i("fid", -1));
                if (f == null) return fail("求租信息不存在");
                return Data.isVip(r.u) ? ok(f.mobile, "获取成功") : ok("开通会员即可查看联系方式", "开通会员即可查看联系方式");
            }
            case "/m/shop/vip_lock":
                return lock(r);
            // ---- collects and browse records
            case "/m/shop/collect":
                return collect(r);
            case "/app/center/collectdel":
                removeRecs(Data.collects, r.u.uid, r.i("sid", -1), null);
                return ok("", "删除成功");
            case "/m/record_delete":
                removeRecs(Data.views, r.u.uid, r.i("cid", -1), r.p("state"));
                return ok("", "删除成功");
            case "/m/record":
                return records(r);
            // ---- own listings
            case "/m/my_push":
                return myPush(r);
            case "/m/my_push_delete":
                return deleteOwn(r);
            case "/xcx/home/shop_up":
            case "/xcx/home/shop_down":
                return shopUpDown(r, r.path.endsWith("_up"));
            case "/xcx/find_shop/find_shop_status_up":
            case "/xcx/find_shop/find_shop_status":
                return findUpDown(r, r.path.endsWith("_up"));
            case "/m/shop/set_top":
                return setTop(r);
            case "/m/push/shop":
            case "/m/push/shop_edit":
                return pushShop(r, r.path.endsWith("_edit"));
            case "/m/push/find_shop":
            case "/m/push/find_shop_edit":
                return pushFind(r, r.path.endsWith("_edit"));
            case "/m/up_pic":
                return upload(r);
            case "/m/del_pic":
                return deletePic(r);
            case "/app/appeal/appeal": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Feedback f : Data.feedbacks) {
                    if (f.uid != r.u.uid || !f.state.equals(r.p("state")) || !f.cid.equals(r.p("cid"))) continue;
                    list.add(0, map("create_time", Data.time(f.time), "note", f.note, "shop_status_text", feedbackStatus(f.state, f.shopStatus)));
                }
                return ok(list, "获取成功");
            }
            case "/app/appeal/appealadd": {
                if (r.p("note").isEmpty()) return fail("请输入您的意见");
                if (!owns(r.u, r.p("cid"), r.p("state"))) return fail("只能反馈自己发布的信息");
                Feedback f = new Feedback();
                f.uid = r.u.uid; f.state = r.p("state"); f.cid = r.p("cid"); f.note = r.p("note");
                f.shopStatus = r.p("shop_status").isEmpty() ? "0" : r.p("shop_status"); f.time = Data.now();
                Data.feedbacks.add(f);
                return ok("", "反馈成功");
            }
            // ---- VIP services
            case "/m/mate_log":
                return ok(page(matches(r.u), r, s -> Data.check(s, null, null)), "获取成功");
            case "/m/top_log": {
                List<Top> list = new ArrayList<>();
                for (Top t : Data.tops) if (t.uid == r.u.uid && Data.shop(t.sid) != null) list.add(0, t);
                return ok(page(list, r, t -> Data.check(Data.shop(t.sid), null, t)), "获取成功");
            }
            case "/m/check_log":
                return checkLog(r);
            // ---- messages
            case "/msg/get":
                return messages(r);
            case "/msg/read": {
                for (Msg g : Data.msgs) {
                    if (String.valueOf(g.id).equals(r.p("msg_id")) && (g.to == 0 || g.to == r.u.uid)) {
                        Data.reads.putIfAbsent(r.u.uid + ":" + g.id, Data.now());
                        return ok("", "已读");
                    }
                }
                return fail("消息不存在");
            }
            // ---- orders
            case "/app/pay/wx":
                return wxPay(r);
            case "/m/order": {
                String state = r.p("state");
                List<Order> list = new ArrayList<>();
                for (Order o : Data.orders) {
                    if (o.uid != r.u.uid) continue;
                    if (state.equals("1") && o.status != 0 || state.equals("2") && o.status != 1) continue;
                    list.add(0, o);
                }
                return ok(page(list, r, Data::order), "获取成功");
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- account

    private static Object sendCode(Req r) {
        String mobile = r.p("mobile");
        if (!mobile.matches("1[3-9]\\d{9}")) return fail("请输入正确的手机号码");
        String expected = r.s != null ? graphCodes.get("t:" + r.s.token) : null;
        if (expected == null) expected = graphCodes.get("d:" + r.did);
        // a graphic code is good for one try
        graphCodes.remove("d:" + r.did);
        if (r.s != null) graphCodes.remove("t:" + r.s.token);
        if (expected == null) return fail("请先获取图形验证码");
        if (!expected.equals(r.p("code"))) return fail("图形验证码错误");
        String sms = digits(4);
        smsCodes.put(mobile, new String[]{sms, String.valueOf(Data.now() + 5 * 60_000)});
        lastSms.put(mobile, sms);
        System.out.println("[stub] sms code for " + mobile + ": " + sms);
        return ok("", "验证码已发送");
    }

    private static Object login(Req r) {
        String mobile = r.p("mobile");
        String[] sms = smsCodes.get(mobile);
        if (sms == null || Long.parseLong(sms[1]) < Data.now() || !sms[0].equals(r.p("sms"))) return fail("验证码错误或已过期");
        smsCodes.remove(mobile);
        User u = Data.userByMobile(mobile);
        if (u == null) {
            u = new User();
            u.uid = Data.newId(); u.mobile = mobile; u.nick = "用户" + mobile.substring(7); u.created = Data.now();
            Data.users.add(u);
        }
        // a WeChat login waiting for a phone (BindPhoneActivity) binds its openid to this user
        if (r.s != null && r.s.openid != null && u.wx.isEmpty()) u.wx = r.s.openid;
        Session s = newSession(r.did, u.uid);
        return ok(map("token", s.token, "bind_mobile", "false", "user_info", Data.userInfo(u)), "登录成功");
    }

    private static Object wxLogin(Req r) {
        String code = r.p("js_code");
        if (code.isEmpty()) return fail("微信授权失败");
        // The openid is built from the login code itself, so each new code gives a new openid. A
        // bound user is found again only when the same js_code is sent. With real WeChat the codes
        // are single-use, but the openid they exchange for stays the same for the same user and
        // app.
        String openid = "wx_" + code;
        User bound = null;
        for (User u : Data.users) if (openid.equals(u.wx)) bound = u;
        if (bound != null) return ok(map("token", newSession(r.did, bound.uid).token, "bind_mobile", "false"), "登录成功");
        Session s = newSession(r.did, 0);
        s.openid = openid;
        // bind_mobile "true": a phone must be bound first (BindPhoneActivity)
        return ok(map("token", s.token, "bind_mobile", "true"), "请绑定手机号");
    }

    private static Object myInfo(User u) {
        boolean vip = Data.isVip(u);
        int locks = 0, views = 0, collects = 0;
        for (Shop s : Data.shops) if (s.lockUid == u.uid && s.lockUntil > Data.now()) locks++;
        for (Rec c : Data.collects) if (c.uid == u.uid) collects++;
        for (Rec c : Data.views) if (c.uid == u.uid) views++;
        int tops = 0, own = 0;
        for (Top t : Data.tops) if (t.uid == u.uid) tops++;
        for (Shop s : Data.shops) if (s.uid == u.uid) own++;
        for (Find f : Data.finds) if (f.uid == u.uid) own++;
        Map<String, Object> count = map("vip_lock", "" + locks, "collects", "" + collects, "views", "" + views,
                "total", "" + (matches(u).size() + tops + own));
        Map<String, Object> v = map("vid", vip ? u.vid : "0",
                "seven_day", vip ? (int) Math.ceil((u.vipEnd - Data.now()) / (double) Data.DAY) : 0,
                "vip_name", vip ? Data.vip(u.vid).name : "普通用户", "vip_end_day", vip ? Data.date(u.vipEnd) : "",
                "can_push_shop", "1", "can_push_find_shop", "1", "allow_mate", vip, "count", count);
        return ok(map("user", Data.userInfo(u), "vip", v), "获取成功");
    }

    // ---------------------------------------------------------------- home and assets

    private static List<Map<String, Object>> banners(String where) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] b : Data.seed.banners.get(where)) list.add(map("obj", b[1], "url", Data.url(b[0])));
        return list;
    }

    private static Object newData(String city) {
        int fresh = 0, online = 0, wanted = 0;
        for (Shop s : Data.shops) {
            if (!Data.online(s) || !s.cityId.equals(city)) continue;
            online++;
            if (Data.now() - s.created < Data.DAY) fresh++;
        }
        for (Find f : Data.finds) if (Data.online(f) && f.cityId.equals(city)) wanted++;
        return ok(map("new", "" + fresh, "shop", "" + online, "find_shop", "" + wanted), "获取成功");
    }

    private static List<Success> successes() {
        List<Success> list = new ArrayList<>(Data.seed.success);
        list.sort(Comparator.comparingLong((Success c) -> c.time).reversed());
        return list;
    }

    private static Map<String, Object> successInfo(Success c) {
        return map("sid", c.sid, "id", c.sid, "fid", "", "state", "", "title", c.title, "img", Data.url("success_" + c.sid),
                "view_count_text", c.views + "次浏览", "create_time", Data.date(c.time), "update_time_text", Data.date(c.time),
                "shop_type", new ArrayList<String>(), "sign", "");
    }

    private static List<Article> articles(String type) {
        // tabs 推荐/选址/转店/经营: "0" (or the name) is the recommended list, "1".."3" the kinds
        List<String> names = Arrays.asList("推荐", "选址", "转店", "经营");
        String t = names.contains(type) ? String.valueOf(names.indexOf(type)) : type;
        List<Article> list = new ArrayList<>();
        for (Article a : Data.seed.articles) if (t.isEmpty() || (t.equals("0") ? a.rec : a.type.equals(t))) list.add(a);
        list.sort(Comparator.comparingLong((Article a) -> a.time).reversed());
        return list;
    }

    private static Map<String, Object> articleInfo(Article a) {
        return map("id", a.id, "sid", "", "fid", "", "state", "", "title", a.title, "img", Data.url("article_" + a.id),
                "create_time", Data.date(a.time), "update_time_text", Data.date(a.time), "note", "", "shop_type", new ArrayList<String>());
    }

    private static Map<String, Object> richText(String id, String title, String content) {
        return map("id", id, "title", title, "content", content);
    }

    private static List<Map<String, Object>> vipMeals() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Vip v : Data.seed.vips) {
            List<Map<String, Object>> gains = new ArrayList<>(), meals = new ArrayList<>();
            for (int g : v.gains) {
                Gain gain = Data.seed.vipGains.get(g);
                gains.add(map("name", gain.name, "icon", Data.url("vip_gain_" + (g + 1)), "summary", gain.summary));
            }
            for (Meal m : v.meals) {
                meals.add(map("meal_id", m.mealId, "name", m.name, "money", m.money, "activity_money", m.activity,
                        "money_text", "¥" + Data.plain(m.money), "activity_money_text", m.activity.isEmpty() ? "" : "¥" + Data.plain(m.activity)));
            }
            list.add(map("vid", v.vid, "name", v.name, "gains", gains, "meals", meals));
        }
        return list;
    }

    private static Map<String, Object> asset(String id, String pid, String label, String value) {
        return map("id", id, "pid", pid, "label", label, "value", value);
    }

    private static List<Map<String, Object>> assets(List<String[]> options) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) list.add(asset(String.valueOf(i + 1), "0", options.get(i)[0], options.get(i)[1]));
        return list;
    }

    private static List<Map<String, Object>> categories(String id) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Cate c : Data.seed.categories) {
            if (!id.isEmpty() && !id.equals("0") && !id.equals(c.id)) continue;
            List<Map<String, Object>> child = new ArrayList<>();
            for (String[] ch : c.child) {
                    child.add(map("id", ch[0], "pid", c.id, "label", ch[1], "value", ch[0], "path_id", c.id + "," + ch[0],
                        "path_name", c.label + "-" + ch[1]));
            }
            list.add(map("id", c.id, "pid", "0", "label", c.label, "value", c.id, "path_id", c.id, "path_name", c.label, "child", child));
        }
        return list;
    }

    // ---------------------------------------------------------------- lists and details

    private static <T> Map<String, Object> page(List<T> all, Req r, Function<T, Map<String, Object>> bean) {
        int limit = Math.max(1, r.i("limit", 10)), page = Math.max(1, r.i("page", 1));
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) list.add(bean.apply(all.get(i)));
        return map("count", all.size(), "list", list);
    }

    /** "min,max" (either end may be empty) holds v. */
    private static boolean inRange(double v, String range) {
        if (range.isEmpty()) return true;
        String[] a = range.split(",", -1);
        double min = Data.num(a[0]), max = a.length > 1 ? Data.num(a[1]) : Double.NaN;
        if (Double.isNaN(v)) return false;
        return (Double.isNaN(min) || v >= min) && (Double.isNaN(max) || max <= 0 || v <= max);
    }

    /** The listing's wanted range [lo, hi] meets the "min,max" filter. */
    private static boolean overlaps(String lo, String hi, String range) {
        if (range.isEmpty()) return true;
        String[] a = range.split(",", -1);
        double min = Data.num(a[0]), max = a.length > 1 ? Data.num(a[1]) : Double.NaN;
        double l = Data.num(lo), h = Data.num(hi);
        boolean belowMax = Double.isNaN(max) || max <= 0 || Double.isNaN(l) || l <= max;
        boolean aboveMin = Double.isNaN(min) || Double.isNaN(h) || h >= min;
        return belowMax && aboveMin;
    }

    private static boolean matchesSearch(Shop s, String search) {
        if (search.isEmpty()) return true;
        String text = (s.title + s.address + s.mapName + Data.cateName(s.catePath) + s.distName + String.join("", s.types)).toLowerCase(Locale.ROOT);
        return text.contains(search.toLowerCase(Locale.ROOT));
    }

    private static boolean shopFilter(Shop s, Req r, String area) {
        return Data.online(s) && (r.p("city").isEmpty() || s.cityId.equals(r.p("city")))
                && (area.isEmpty() || s.distId.equals(area) || Data.areaPath(s).equals(area))
                && inRange(Data.num(s.square), r.p("square")) && inRange(Data.num(s.rent), r.p("rent"))
                && matchesSearch(s, r.p("search"));
    }

    private static void countSearch(String search) {
        if (!search.isEmpty()) Data.hot.merge(search, 1, Integer::sum);
    }

    private static Object shopList(Req r) {
        String state = r.p("state");
        List<Shop> list = new ArrayList<>();
        for (Shop s : Data.shops) {
            if ((state.equals("0") || state.equals("1")) && !s.state.equals(state)) continue;
            if (shopFilter(s, r, r.p("area"))) list.add(s);
        }
        // topped listings first, then the latest
        list.sort(Comparator.comparing((Shop s) -> Data.activeTop(s) == null).thenComparing((Shop s) -> -s.updated));
        countSearch(r.p("search"));
        return ok(page(list, r, Data::info), "获取成功");
    }

    private static Object newest(Req r) {
        List<Shop> list = new ArrayList<>();
        for (Shop s : Data.shops) {
            if (Data.now() - s.created < Data.DAY && shopFilter(s, r, r.p("area_path").isEmpty() ? r.p("area") : r.p("area_path"))) list.add(s);
        }
        list.sort(Comparator.comparingLong((Shop s) -> -s.created));
        countSearch(r.p("search"));
        return ok(page(list, r, Data::info), "获取成功");
    }

    private static Object youLike(Req r) {
        List<Shop> list = new ArrayList<>();
        for (Shop s : Data.shops) if (Data.online(s) && s.cityId.equals(r.p("city")) && (r.u == null || s.uid != r.u.uid)) list.add(s);
        list.sort(Comparator.comparingInt((Shop s) -> -s.views));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Shop s : list.subList(0, Math.min(10, list.size()))) out.add(Data.info(s));
        return ok(out, "获取成功");
    }

    private static Object findList(Req r) {
        List<Find> list = new ArrayList<>();
        String search = r.p("search").toLowerCase(Locale.ROOT);
        for (Find f : Data.finds) {
            if (!Data.online(f) || !r.p("city").isEmpty() && !f.cityId.equals(r.p("city"))) continue;
            if (!r.p("area").isEmpty() && !Arrays.asList(f.areaMore.split(",")).contains(r.p("area"))) continue;
            if (!overlaps(f.sqMin, f.sqMax, r.p("square")) || !overlaps(f.rentMin, f.rentMax, r.p("rent"))) continue;
            String text = (f.title + f.areaMoreName + Data.cateName(f.catePath) + String.join("", f.types)).toLowerCase(Locale.ROOT);
            if (!search.isEmpty() && !text.contains(search)) continue;
            list.add(f);
        }
        list.sort(Comparator.comparingLong((Find f) -> -f.updated));
        countSearch(r.p("search"));
        return ok(page(list, r, Data::info), "获取成功");
    }

    private static void browse(User u, int id, String state) {
        if (u == null) return;
        removeRecs(Data.views, u.uid, id, state);
        Rec rec = new Rec();
        rec.uid = u.uid; rec.id = id; rec.state = state; rec.time = Data.now();
        Data.views.add(rec);
    }

    private static Object shopDetail(Req r) {
        Shop s = Data.shop(r.i("sid", -1));
        int uid = r.u == null ? 0 : r.u.uid;
        if (s == null) return fail("铺源不存在");
        if (uid == 0 || s.uid != uid) {
            if (!Data.online(s)) return fail("该铺源已下架");
            s.views++;
            browse(r.u, s.sid, s.state);
        }
        return ok(Data.details(s, uid), "获取成功");
    }

    private static Object findDetail(Req r) {
        Find f = Data.find(r.i("fid", -1));
        int uid = r.u == null ? 0 : r.u.uid;
        if (f == null) return fail("求租信息不存在");
        if (uid == 0 || f.uid != uid) {
            if (!Data.online(f)) return fail("该求租信息已下架");
            f.views++;
        }
        return ok(Data.details(f), "获取成功");
    }

    private static Object updateCount(Req r) {
        Shop s = Data.shop(r.i("sid", -1));
        if (s == null) return fail("铺源不存在");
        switch (r.p("type")) {
            case "phone":
                s.phones++;
                // a number dials; a text opens the VIP dialog
                return Data.isVip(r.u) ? ok(s.mobile, "获取成功") : ok("开通VIP会员即可查看业主联系方式", "开通VIP会员即可查看业主联系方式");
            case "msg":
                s.msgs++;
                return ok("", "统计成功");
            default:
                s.views++;
                return ok("", "统计成功");
        }
    }

    private static Object lock(Req r) {
        Shop s = Data.shop(r.i("sid", -1));
        if (s == null) return fail("铺源不存在");
        // code 0 with data "0" opens the VIP dialog
        if (!Data.isVip(r.u)) return env(0, "开通VIP会员即可锁定铺源", "0");
        if (s.uid == r.u.uid) return env(0, "不能锁定自己发布的铺源", "1");
        if (s.lockUid != 0 && s.lockUntil > Data.now()) {
            return env(0, s.lockUid == r.u.uid ? "您已锁定该铺源" : "该铺源已被其他会员锁定", "1");
        }
        s.lockUid = r.u.uid;
        s.lockUntil = Data.now() + 3 * Data.DAY;
        return ok("1", "锁定成功，铺源将为您保留3天");
    }

    // ---------------------------------------------------------------- collects and records

    private static void removeRecs(List<Rec> list, int uid, int id, String state) {
        for (Iterator<Rec> it = list.iterator(); it.hasNext(); ) {
            Rec rec = it.next();
            if ((uid < 0 || rec.uid == uid) && rec.id == id && (state == null || state.equals(rec.state))) it.remove();
        }
    }

    private static Object collect(Req r) {
        Shop s = Data.shop(r.i("cid", -1));
        if (s == null) return fail("铺源不存在");
        if (Data.recOf(Data.collects, r.u.uid, s.sid) != null) {
            removeRecs(Data.collects, r.u.uid, s.sid, null);
            return ok("0", "已取消收藏");
        }
        Rec rec = new Rec();
        rec.uid = r.u.uid; rec.id = s.sid; rec.state = s.state; rec.time = Data.now();
        Data.collects.add(rec);
        return ok("1", "收藏成功");
    }

    private static Object records(Req r) {
        List<Rec> source = "view".equals(r.p("type")) ? Data.views : Data.collects;
        List<Shop> list = new ArrayList<>();
        List<Rec> recs = new ArrayList<>(source);
        recs.sort(Comparator.comparingLong((Rec rec) -> -rec.time));
        for (Rec rec : recs) {
            Shop s = Data.shop(rec.id);
            if (rec.uid == r.u.uid && s != null && (r.p("state").isEmpty() || s.state.equals(r.p("state")))) list.add(s);
        }
        return ok(page(list, r, Data::info), "获取成功");
    }

    // ---------------------------------------------------------------- own listings

    private static boolean owns(User u, String cid, String state) {
        int id;
        try {
            id = Integer.parseInt(cid);
        } catch (NumberFormatException e) {
            return false;
        }
        if ("2".equals(state)) {
            Find f = Data.find(id);
            return f != null && f.uid == u.uid;
        }
        Shop s = Data.shop(id);
        return s != null && s.uid == u.uid;
    }

    private static Object myPush(Req r) {
        String state = r.p("state"), cid = r.p("cid");
        if (state.equals("2")) {
            List<Find> list = new ArrayList<>();
            for (Find f : Data.finds) if (f.uid == r.u.uid && (cid.isEmpty() || cid.equals(String.valueOf(f.fid)))) list.add(f);
            list.sort(Comparator.comparingLong((Find f) -> -f.created));
            return ok(page(list, r, Data::info), "获取成功");
        }
        List<Shop> list = new ArrayList<>();
        for (Shop s : Data.shops) {
            if (s.uid == r.u.uid && s.state.equals(state) && (cid.isEmpty() || cid.equals(String.valueOf(s.sid)))) list.add(s);
        }
        list.sort(Comparator.comparingLong((Shop s) -> -s.created));
        return ok(page(list, r, Data::info), "获取成功");
    }

    private static Object deleteOwn(Req r) {
        if (!owns(r.u, r.p("cid"), r.p("state"))) return fail("信息不存在");
        int id = Integer.parseInt(r.p("cid"));
        if (r.p("state").equals("2")) {
            Data.finds.remove(Data.find(id));
        } else {
            Data.shops.remove(Data.shop(id));
            removeRecs(Data.collects, -1, id, null);
            removeRecs(Data.views, -1, id, null);
            Data.tops.removeIf(t -> t.sid == id);
        }
        return ok("", "删除成功");
    }

    private static Object shopUpDown(Req r, boolean up) {
        Shop s = Data.shop(r.i("sid", -1));
        if (s == null || s.uid != r.u.uid) return fail("铺源不存在");
        if (s.status != 1) return fail("审核通过后才能上下架");
        if (s.up == up) return fail(up ? "该铺源已上架" : "该铺源已下架");
        s.up = up;
        s.updated = Data.now();
        return ok("", up ? "上架成功" : "下架成功");
    }

    private static Object findUpDown(Req r, boolean up) {
        Find f = Data.find(r.i("fid", -1));
        if (f == null || f.uid != r.u.uid) return fail("求租信息不存在");
        if (f.status != 1) return fail("审核通过后才能上下架");
        if (f.up == up) return fail(up ? "该信息已上架" : "该信息已下架");
        f.up = up;
        f.updated = Data.now();
        return ok("", up ? "上架成功" : "下架成功");
    }

    private static Object setTop(Req r) {
        Shop s = Data.shop(r.i("sid", -1));
        if (s == null || s.uid != r.u.uid) return fail("铺源不存在");
        // ReleaseFragment opens the VIP dialog for code 0 with "开通VIP" in msg
        if (!Data.isVip(r.u)) return fail("开通VIP会员即可使用置顶服务");
        if (!Data.online(s)) return fail("上架中的铺源才能置顶");
        if (Data.activeTop(s) != null) return fail("该铺源正在置顶中");
        Top t = new Top();
        t.uid = r.u.uid; t.sid = s.sid; t.start = Data.now(); t.end = t.start + 3 * Data.DAY;
        Data.tops.add(t);
        return ok("", "置顶成功，置顶时长3天");
    }

    /** Reads the release form into s; returns the first problem in form order, or null. */
    private static String readShop(Req r, Shop s) {
        String state = r.p("state");
        if (!state.equals("0") && !state.equals("1")) return "参数错误";
        if (r.p("title").isEmpty()) return "请输入店铺标题";
        if (Data.cateName(r.p("category_path")).isEmpty()) return "请选择店铺行业";
        if (r.p("area_path").isEmpty()) return "请选择店铺区域";
        if (r.p("address").isEmpty()) return "详细地址不能为空";
        if (Double.isNaN(Data.num(r.p("lat"))) || Double.isNaN(Data.num(r.p("lng")))) return "经纬度不能为空";
        if (state.equals("0") && Double.isNaN(Data.num(r.p("transfer_money")))) return "请输入店铺转让费";
        if (Double.isNaN(Data.num(r.p("rent")))) return "请输入店铺租金";
        if (Double.isNaN(Data.num(r.p("square")))) return "请输入店铺面积";
        if (r.p("assort").isEmpty()) return "请选择店铺配套设施";
        if (r.p("shop_type").isEmpty()) return "请选择店铺更多信息";
        if (r.p("note").isEmpty()) return "请输入详情描述";
        s.state = state; s.title = r.p("title"); s.catePath = r.p("category_path");
        String[] ids = r.p("area_path").split(","), names = r.p("area_path_name").split("-");
        s.provId = ids[0]; s.cityId = ids.length > 1 ? ids[1] : ids[0]; s.distId = ids.length > 2 ? ids[2] : "";
        s.provName = names[0]; s.cityName = names.length > 1 ? names[1] : names[0]; s.distName = names.length > 2 ? names[2] : "";
        City c = Data.city(s.cityId);
        if (c != null) { s.provName = c.province; s.cityName = c.name; }
        if (Data.districts.containsKey(s.distId)) s.distName = Data.districts.get(s.distId)[0];
        s.address = r.p("address"); s.mapName = r.p("map_name").isEmpty() ? s.address : r.p("map_name");
        s.lat = Data.num(r.p("lat")); s.lng = Data.num(r.p("lng"));
        s.transfer = state.equals("0") ? r.p("transfer_money") : ""; s.rent = r.p("rent"); s.square = r.p("square");
        s.assort = split(r.p("assort")); s.types = split(r.p("shop_type")); s.note = r.p("note");
        s.updated = Data.now();
        return null;
    }

    private static List<String> split(String joined) {
        List<String> list = new ArrayList<>();
        for (String part : joined.split("[,，、]")) if (!part.trim().isEmpty()) list.add(part.trim());
        return list;
    }

    private static Object pushShop(Req r, boolean edit) {
        Shop s;
        if (edit) {
            s = Data.shop(r.i("sid", -1));
            if (s == null || s.uid != r.u.uid) return fail("店铺id不能为空");
            Shop form = new Shop();
            String problem = readShop(r, form);
            if (problem != null) return fail(problem);
            readShop(r, s);
            return ok(String.valueOf(s.sid), "修改成功");
        }
        s = new Shop();
        String problem = readShop(r, s);
        if (problem != null) return fail(problem);
        s.sid = Data.newId(); s.uid = r.u.uid; s.mobile = r.u.mobile; s.created = s.updated;
        // pictures uploaded with this batch number before the form was sent
        List<Pic> pics = Data.pending.remove(r.u.uid + ":" + r.p("batch"));
        if (pics != null) s.pics.addAll(pics);
        Data.shops.add(s);
        Data.addMessage(r.u.uid, "您发布的「" + s.title + "」已审核通过", String.valueOf(s.sid), s.state, null);
        return ok(String.valueOf(s.sid), "发布成功");
    }

    private static String readFind(Req r, Find f) {
        if (r.p("title").isEmpty()) return "请输入标题";
        if (Data.cateName(r.p("category_path")).isEmpty()) return "请选择行业类目";
        if (r.p("shop_type").isEmpty()) return "请选择商铺类型";
        if (r.p("square_min").isEmpty() && r.p("square_max").isEmpty()) return "请选择面积范围";
        if (r.p("rent_min").isEmpty() && r.p("rent_max").isEmpty()) return "请选择租金预算";
        if (r.p("area_path").isEmpty()) return "请选择区域";
        String[] ids = r.p("area_path").split(","), names = r.p("area_path_name").split("-");
        f.provId = ids[0]; f.cityId = ids.length > 1 ? ids[1] : ids[0];
        f.provName = names[0]; f.cityName = names.length > 1 ? names[1] : names[0];
        City c = Data.city(f.cityId);
        if (c != null) { f.provName = c.province; f.cityName = c.name; }
        f.title = r.p("title"); f.catePath = r.p("category_path"); f.types = split(r.p("shop_type"));
        f.areaMore = r.p("area_more"); f.areaMoreName = r.p("area_more_name");
        f.sqMin = r.p("square_min"); f.sqMax = r.p("square_max"); f.rentMin = r.p("rent_min"); f.rentMax = r.p("rent_max");
        f.transfer = r.p("get_transfer").equals("1");
        f.updated = Data.now();
        return null;
    }

    private static Object pushFind(Req r, boolean edit) {
        Find f;
        if (edit) {
            f = Data.find(r.i("fid", -1));
            if (f == null || f.uid != r.u.uid) return fail("求租信息不存在");
            String problem = readFind(r, new Find());
            if (problem != null) return fail(problem);
            readFind(r, f);
            if (f.status == 2) f.status = 1; // a corrected listing passes the check again
            return ok(String.valueOf(f.fid), "修改成功");
        }
        f = new Find();
        String problem = readFind(r, f);
        if (problem != null) return fail(problem);
        f.fid = Data.newId(); f.uid = r.u.uid; f.mobile = r.u.mobile; f.created = f.updated;
        Data.finds.add(f);
        Data.addMessage(r.u.uid, "您发布的「" + f.title + "」已审核通过", null, null, String.valueOf(f.fid));
        return ok(String.valueOf(f.fid), "发布成功");
    }

    private static Object upload(Req r) {
        if (r.file == null || r.file.length == 0) return fail("请选择图片");
        int id = Data.newId();
        Pic pic = new Pic(id, "up_" + id);
        Images.put(pic.name, r.file);
        int sid = r.i("sid", 0);
        if (sid != 0) {
            // editing: the picture joins the shop at once
            Shop s = Data.shop(sid);
            if (s == null || s.uid != r.u.uid) return fail("铺源不存在");
            s.pics.add(pic);
        } else {
            Data.pending.computeIfAbsent(r.u.uid + ":" + r.p("batch"), k -> new ArrayList<>()).add(pic);
        }
        return ok(map("obj", "" + pic.id, "url", Data.url(pic.name)), "上传成功");
    }

    private static Object deletePic(Req r) {
        String obj = r.p("obj");
        Shop s = Data.shop(r.i("sid", 0));
        List<Pic> pics = s != null && s.uid == r.u.uid ? s.pics : Data.pending.get(r.u.uid + ":" + r.p("batch"));
        if (pics != null && pics.removeIf(p -> String.valueOf(p.id).equals(obj))) return ok("", "删除成功");
        return fail("图片不存在");
    }

    private static String feedbackStatus(String state, String status) {
        String verb = state.equals("0") ? "转让" : state.equals("1") ? "出租" : "找店";
        switch (status) {
            case "1":
                return state.equals("2") ? "已找到店铺" : "已" + verb + "成功";
            case "2":
                return "暂停" + verb;
            default:
                return "继续" + verb;
        }
    }

    // ---------------------------------------------------------------- VIP services

    /** 1对1资源匹配: for a VIP, other people's online shops in the city of one of their online wanted listings,
     *  whose square and rent fall in its ranges. */
    private static List<Shop> matches(User u) {
        List<Shop> out = new ArrayList<>();
        if (!Data.isVip(u)) return out;
        for (Find f : Data.finds) {
            if (f.uid != u.uid || !Data.online(f)) continue;
            for (Shop s : Data.shops) {
                if (Data.online(s) && s.uid != u.uid && s.cityId.equals(f.cityId) && !out.contains(s)
                        && inRange(Data.num(s.square), f.sqMin + "," + f.sqMax) && inRange(Data.num(s.rent), f.rentMin + "," + f.rentMax)) {
                    out.add(s);
                }
            }
        }
        return out;
    }

    private static Object checkLog(Req r) {
        String state = r.p("state");
        if (state.equals("2")) {
            List<Find> list = new ArrayList<>();
            for (Find f : Data.finds) if (f.uid == r.u.uid) list.add(0, f);
            return ok(page(list, r, f -> Data.check(null, f, null)), "获取成功");
        }
        List<Shop> list = new ArrayList<>();
        for (Shop s : Data.shops) if (s.uid == r.u.uid && (state.isEmpty() || s.state.equals(state))) list.add(0, s);
        return ok(page(list, r, s -> Data.check(s, null, null)), "获取成功");
    }

    // ---------------------------------------------------------------- messages and orders

    private static Object messages(Req r) {
        List<Msg> list = new ArrayList<>();
        int unread = 0;
        for (Msg g : Data.msgs) {
            if ((g.to != 0 && g.to != r.u.uid) || !g.type.equals(r.p("type"))) continue;
            list.add(g);
            if (!Data.reads.containsKey(r.u.uid + ":" + g.id)) unread++;
        }
        list.sort(Comparator.comparingLong((Msg g) -> -g.time));
        Map<String, Object> m = page(list, r, g -> Data.message(g, r.u));
        m.put("not_read", unread);
        return ok(m, "获取成功");
    }

    private static Object wxPay(Req r) {
        Order order = null;
        if (!r.p("oid").isEmpty()) {
            for (Order o : Data.orders) if (String.valueOf(o.oid).equals(r.p("oid")) && o.uid == r.u.uid) order = o;
            if (order == null) return fail("订单不存在");
            if (order.status != 0) return fail("订单已支付");
        } else {
            Meal meal = Data.meals.get(r.p("meal_id"));
            if (meal == null) return fail("请选择套餐");
            order = Data.newOrder(r.u.uid, meal);
        }
        // the fields WXPayEntryActivity hands to PayReq; the order stays unpaid
        Map<String, String> req = new TreeMap<>();
        req.put("appid", "wx5f2c7d1e9a0b3c46");
        req.put("partnerid", "1900000109");
        // The prepay id is made from the order number here. In real WeChat Pay it comes back from
        // the merchant's unified-order call to WeChat, so WeChat does not know this one. The appid
        // and partnerid are fixed values. The sign at the end follows the usual APP-pay scheme:
        // MD5 over the sorted key=value& pairs plus key=, in upper-case hex. It uses a fixed key
        // rather than a merchant API key, so only this stub's own check could accept it.
        req.put("prepayid", "wx" + order.orderNo);
        req.put("package", "Sign=WXPay");
        req.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        req.put("timestamp", String.valueOf(Data.now() / 1000));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : req.entrySet()) text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        Map<String, Object> m = new LinkedHashMap<>(req);
        // WxPayBean names the field packageX
        m.putAll(map("packageX", req.get("package"), "sign", md5(text.append("key=stubkey").toString()), "oid", "" + order.oid));
        return ok(m, "下单成功");
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- pages and place suggestions

    private static String page(String path, Map<String, String> q) {
        String title, body;
        if (path.equals("/page/about")) {
            title = "关于我们";
            body = Data.seed.pages.get("about");
        } else if (path.equals("/page/service")) {
            title = "在线客服";
            Shop s = Data.shop(parse(q.get("sid")));
            body = Data.seed.pages.get("service") + (s == null ? "" : "<p>咨询铺源：" + s.title + "</p>");
        } else if (path.startsWith("/page/success/")) {
            Success c = null;
            for (Success x : Data.seed.success) if (path.endsWith("/" + x.sid)) c = x;
            if (c == null) return null;
            title = c.title;
            body = "<h3>" + c.title + "</h3><p>" + Data.date(c.time) + " · " + c.views + "次浏览</p>" + c.content;
        } else {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    /** GET /ws/place/v1/suggestion?key&keyword&page_index&page_size, in the shape of TencentMapPoiBean. */
    private static Object suggestion(Map<String, String> q) {
        String key = q.getOrDefault("key", "").trim(), keyword = q.getOrDefault("keyword", "").replaceAll("\\s", "");
        String requestId = UUID.randomUUID().toString().replace("-", "");
        // Only an empty key is refused here, so any non-empty key passes. The real Tencent Map
        // suggestion service also refuses a key that is not registered with it.
        if (key.isEmpty()) return map("status", 311, "message", "key格式错误", "request_id", requestId);
        if (keyword.isEmpty()) return map("status", 310, "message", "请求参数信息有误", "request_id", requestId);
        List<Map<String, Object>> hits = new ArrayList<>();
        // Only the places seeded from /stub-seed.json are searched, with a plain substring test on
        // whatever is left of the keyword. The real service searches its own nationwide place data
        // and does its own matching and ranking, so the hits and their order differ from it.
        for (Poi p : Data.seed.pois) {
            String[] d = Data.districts.get(p.distId);
            City c = Data.city(d[1]);
            // the app sends the picked province, city and district names followed by what was typed:
            // strip this place's names, what is left must be in its title or address
            String rest = keyword;
            for (String name : new String[]{c.province, c.name, d[0]}) rest = rest.replaceFirst(Pattern.quote(name), "");
            if (!rest.isEmpty() && !p.title.contains(rest) && !p.address.contains(rest)) continue;
            hits.add(map("id", p.id, "title", p.title, "address", p.address, "tel", p.tel, "category", p.category, "type", 0,
                    "location", map("lat", p.lat, "lng", p.lng),
                    "_distance", Math.round(distance(p.lat, p.lng, Data.num(c.lat), Data.num(c.lng))),
                    "ad_info", map("adcode", Integer.parseInt(p.distId), "province", c.province, "city", c.name, "district", d[0]),
                    "province", c.province, "city", c.name, "district", d[0]));
        }
        int size = Math.max(1, Math.min(20, parse(q.getOrDefault("page_size", "10")))), index = Math.max(1, parse(q.getOrDefault("page_index", "1")));
        return map("status", 0, "message", "query ok", "count", hits.size(), "request_id", requestId,
                "data", hits.subList(Math.min(hits.size(), (index - 1) * size), Math.min(hits.size(), index * size)));
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }
}
