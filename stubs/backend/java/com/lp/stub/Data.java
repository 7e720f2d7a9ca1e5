// Stand-in for the app's backend (README): its in-memory data, loaded from stub-seed.json.
package com.lp.stub;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory store of the stand-in backend (see StubServer): loaded from /stub-seed.json (its
 * snake_case keys fill the camelCase fields below), then changed by the requests. It also turns
 * its records into maps keyed by the field names of the app's beans (ShopInforBean,
 * TransferShopDetailsBean, ShopDetailsBean, CheckChildBean, ...). Callers hold StubServer.LOCK.
 */
final class Data {
    static final long H = 3600_000L, DAY = 24 * H;

    static class City { String id, pid, province, name, lat, lng; List<String[]> areas = new ArrayList<>(); }
    static class Cate { String id, label; List<String[]> child = new ArrayList<>(); }
    static class Gain { String name, summary; }
    static class Meal { String mealId, vid, name, money, activity = ""; int days; }
    static class Vip { String vid, name; List<Integer> gains = new ArrayList<>(); List<Meal> meals = new ArrayList<>(); }
    static class User {
        int uid; String mobile, nick, real = "", gender = "0", wx = "", vid = "0"; long vipEnd, created;
        List<String[]> collects = new ArrayList<>(), views = new ArrayList<>(); // seed only: [id, state]
    }
    static class Pic { final int id; final String name; Pic(int id, String name) { this.id = id; this.name = name; } }
    static class Rec { int uid, id; String state; long time; }
    static class Top { int uid, sid; long hours, days, start, end; }
    static class Shop {
        int sid, uid, status = 1, views, imgs, msgs, phones, lockUid; long hours, created, updated, lockUntil;
        String state, title, distId = "", address, mapName, catePath, square, rent, transfer = "", note, sign = "", mobile, reason = "";
        String provId, provName, cityId, cityName, distName = "";
        double lat, lng; boolean up = true, v;
        List<String> assort = new ArrayList<>(), types = new ArrayList<>(); List<Pic> pics = new ArrayList<>();
    }
    static class Find {
        int fid, uid, status = 1, views; long hours, created, updated; boolean up = true, transfer;
        String title, provId, provName, cityId, cityName, areaMore = "", areaMoreName = "", catePath, sqMin, sqMax, rentMin, rentMax,
        mobile, reason = "";
        List<String> types = new ArrayList<>();
    }
    static class Success { String sid, title, content; int views; long hours, time; }
    static class Article { String id, type, title, content; boolean rec; long hours, time; }
    static class Msg { int id, to; String type, summary, text, sid, state, fid; long hours, time; List<Integer> read = new ArrayList<>(); }
    static class Order { int oid, uid, status; String mealId, orderNo; long hours, created, paid, start, end; }
    static class Feedback { int uid; String state, cid, note, shopStatus; long time; }
    static class Poi { String id, title, address, category, distId, tel; double lat, lng; }

    /** The seed file's shape. */
    static class Seed {
        String servicePhone; List<City> cities; List<Cate> categories; List<String[]> rent, square, rolls, hot;
        List<String> assort, shopTypes; Map<String, List<String[]>> banners; List<Gain> vipGains; List<Vip> vips;
        List<User> users; List<Shop> shops; List<Find> finds; List<Top> tops; List<Success> success; List<Article> articles;
        List<Msg> messages; List<Order> orders; List<Poi> pois; Map<String, String> pages;
    }

    static long t0;
    static int nextId;
    static Seed seed;
    static final Map<String, String[]> districts = new HashMap<>(); // id -> {name, cityId}
    static final Map<String, Meal> meals = new LinkedHashMap<>();
    static final List<User> users = new ArrayList<>();
    static final List<Shop> shops = new ArrayList<>();
    static final List<Find> finds = new ArrayList<>();
    static final List<Rec> collects = new ArrayList<>(), views = new ArrayList<>();
    static final List<Top> tops = new ArrayList<>();
    static final List<String[]> rolls = new ArrayList<>(), leads = new ArrayList<>();
    static final Map<String, Integer> hot = new LinkedHashMap<>();
    static final List<Msg> msgs = new ArrayList<>();
    static final Map<String, Long> reads = new HashMap<>(); // uid:msgId -> read time
    static final List<Order> orders = new ArrayList<>();
    static final List<Feedback> feedbacks = new ArrayList<>();
    static final Map<String, List<Pic>> pending = new HashMap<>(); // uid:batch -> uploaded pictures

    private Data() {
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static int newId() {
        return nextId++;
    }

    /** A map in the given key order: map("a", 1, "b", "x"). Null values are left out of the JSON. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---------------------------------------------------------------- loading

    /** (Re)loads everything from the seed; what requests changed is forgotten. */
    static void load() {
        try (InputStream in = Data.class.getResourceAsStream("/stub-seed.json")) {
            if (in == null) throw new IllegalStateException("stub-seed.json not on the class path");
            seed = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
                    .fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        t0 = now();
        nextId = 10000;
        for (List<?> l : new List<?>[]{users, shops, finds, collects, views, tops, rolls, leads, msgs, orders, feedbacks}) l.clear();
        for (Map<?, ?> m : new Map<?, ?>[]{districts, meals, hot, reads, pending}) m.clear();
        for (City c : seed.cities) for (String[] a : c.areas) districts.put(a[0], new String[]{a[1], c.id});
        for (Vip v : seed.vips) for (Meal m : v.meals) { m.vid = v.vid; meals.put(m.mealId, m); }
        for (User u : seed.users) {
            u.created = t0 - 90 * DAY;
            long t = t0 - H;
            for (String[] c : u.collects) collects.add(rec(u.uid, c, t -= H));
            t = t0 - H;
            for (String[] c : u.views) views.add(rec(u.uid, c, t -= H));
            users.add(u);
        }
        for (Shop p : seed.shops) {
            String[] d = districts.get(p.distId);
            City c = city(d[1]);
            p.provId = c.pid; p.provName = c.province; p.cityId = c.id; p.cityName = c.name; p.distName = d[0];
            p.created = p.updated = t0 - p.hours * H;
            for (int i = 1; i <= p.imgs; i++) p.pics.add(new Pic(newId(), "shop_" + p.sid + "_" + i));
            shops.add(p);
        }
        for (Find f : seed.finds) {
            City c = city(f.cityId);
            f.provId = c.pid; f.provName = c.province; f.cityName = c.name;
            List<String> names = new ArrayList<>();
            for (String a : f.areaMore.split(",")) names.add(districts.get(a)[0]);
            f.areaMoreName = String.join(",", names);
            if (user(f.uid) != null) f.mobile = user(f.uid).mobile;
            f.created = f.updated = t0 - f.hours * H;
            finds.add(f);
        }
        for (Top t : seed.tops) { t.start = t0 - t.hours * H; t.end = t.start + t.days * DAY; tops.add(t); }
        for (Success c : seed.success) c.time = t0 - c.hours * H;
        for (Article a : seed.articles) a.time = t0 - a.hours * H;
        rolls.addAll(seed.rolls);
        for (String[] h : seed.hot) hot.put(h[0], Integer.parseInt(h[1]));
        for (Msg m : seed.messages) {
            m.time = t0 - m.hours * H;
            for (int uid : m.read) reads.put(uid + ":" + m.id, m.time + H);
            msgs.add(m);
        }
        for (Order r : seed.orders) {
            r.created = t0 - r.hours * H;
            r.orderNo = orderNo(r);
            orders.add(r);
        }
    }

    private static Rec rec(int uid, String[] idState, long time) {
        Rec r = new Rec();
        r.uid = uid; r.id = Integer.parseInt(idState[0]); r.state = idState[1]; r.time = time;
        return r;
    }

    // ---------------------------------------------------------------- look-ups

    static City city(String id) {
        for (City c : seed.cities) if (c.id.equals(id)) return c;
        return null;
    }

    static User user(int uid) {
        for (User u : users) if (u.uid == uid) return u;
        return null;
    }

    static User userByMobile(String mobile) {
        for (User u : users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    static Shop shop(int sid) {
        for (Shop s : shops) if (s.sid == sid) return s;
        return null;
    }

    static Find find(int fid) {
        for (Find f : finds) if (f.fid == fid) return f;
        return null;
    }

    static Vip vip(String vid) {
        for (Vip v : seed.vips) if (v.vid.equals(vid)) return v;
        return null;
    }

    static boolean isVip(User u) {
        return u != null && !"0".equals(u.vid) && u.vipEnd > now();
    }

    /** "1,11" -> "餐饮美食-中餐". */
    static String cateName(String path) {
        String[] ids = path == null ? new String[0] : path.split(",");
        for (Cate c : seed.categories) {
            if (ids.length > 0 && c.id.equals(ids[0])) {
                if (ids.length > 1) for (String[] ch : c.child) if (ch[0].equals(ids[1])) return c.label + "-" + ch[1];
                return c.label;
            }
        }
        return "";
    }

    static Top activeTop(Shop s) {
        for (Top t : tops) if (t.sid == s.sid && t.end > now()) return t;
        return null;
    }

    static String sign(Shop s) {
        if (s.lockUid != 0 && s.lockUntil > now()) return "锁定";
        if (activeTop(s) != null) return "置顶";
        if (now() - s.created < DAY) return "新上";
        return s.sign;
    }

    static boolean online(Shop s) {
        return s.status == 1 && s.up;
    }

    static boolean online(Find f) {
        return f.status == 1 && f.up;
    }

    static Rec recOf(List<Rec> list, int uid, int id) {
        for (Rec r : list) if (r.uid == uid && r.id == id) return r;
        return null;
    }

    static Order newOrder(int uid, Meal m) {
        Order r = new Order();
        r.oid = newId(); r.uid = uid; r.mealId = m.mealId; r.created = now();
        r.orderNo = orderNo(r);
        orders.add(r);
        return r;
    }

    private static String orderNo(Order r) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(r.created)) + r.oid;
    }

    static Msg addMessage(int to, String summary, String sid, String state, String fid) {
        Msg g = new Msg();
        g.id = newId(); g.to = to; g.type = "0"; g.summary = summary; g.text = summary;
        g.sid = sid; g.state = state; g.fid = fid; g.time = now();
        msgs.add(g);
        return g;
    }

    // ---------------------------------------------------------------- texts

    static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
    }

    /** A number as typed, or NaN. */
    static double num(String s) {
        try {
            return s == null || s.trim().isEmpty() ? Double.NaN : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static String plain(String s) {
        double d = num(s);
        if (Double.isNaN(d)) return s == null ? "" : s;
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    /** "50","100" -> "50-100㎡"; open ends give "以上"/"以下". */
    static String range(String min, String max, String unit) {
        boolean noMin = Double.isNaN(num(min)) || num(min) == 0, noMax = Double.isNaN(num(max));
        if (noMin && noMax) return "不限";
        if (noMax) return plain(min) + unit + "以上";
        if (noMin) return plain(max) + unit + "以下";
        return plain(min) + "-" + plain(max) + unit;
    }

    static String transferText(Shop s) {
        if ("1".equals(s.state)) return "无";
        double d = num(s.transfer);
        return Double.isNaN(d) || d == 0 ? "面议" : plain(s.transfer) + "万元";
    }

    static String areaPath(Shop s) {
        return s.provId + "," + s.cityId + (s.distId.isEmpty() ? "" : "," + s.distId);
    }

    static String areaPathName(Shop s) {
        return s.provName + "-" + s.cityName + (s.distName.isEmpty() ? "" : "-" + s.distName);
    }

    static String checkText(int status) {
        return status == 0 ? "审核中" : status == 1 ? "审核通过" : "审核未通过";
    }

    static String url(String name) {
        return StubServer.baseUrl() + "/img/" + name + ".png";
    }

    static String avatar(int uid) {
        return url(uid == 0 ? "avatar_platform" : "avatar_" + uid);
    }

    static String img(Shop s) {
        return s.pics.isEmpty() ? "" : url(s.pics.get(0).name);
    }

    // ---------------------------------------------------------------- beans

    /** ShopInforBean of a shop (state "0" transfer, "1" rent). */
    static Map<String, Object> info(Shop s) {
        String path = areaPathName(s);
        return map("fid", "", "sid", "" + s.sid, "state", s.state, "status", s.status, "id", "" + s.sid, "title", s.title,
                "update_time_text", date(s.updated), "square_text", plain(s.square) + "㎡", "square", s.square, "square_min", "",
                "square_max", "", "rent", s.rent, "rent_text", plain(s.rent) + "元/月", "rent_min", "", "rent_max", "",
                "transfer_money_text", transferText(s), "transfer_money", s.transfer, "img", img(s), "path_name", path,
                "path_id", areaPath(s), "lat", "" + s.lat, "lng", "" + s.lng, "state_text", checkText(s.status),
                "status_text", "0".equals(s.state) ? "转让中" : "出租中", "address", s.address, "shop_type", s.types,
                "shop_type_text", s.types, "path_full_name_text", path, "view_count_text", s.views + "次浏览",
                "create_time", date(s.created), "avatar_url", avatar(s.uid), "area_more_name", "", "get_transfer_text", "",
                "find_shop_status_text", "", "shop_lower_shelf_status_text", s.up ? "已上架" : "已下架", "sign", sign(s),
                "area_more", "", "cate_name", cateName(s.catePath), "cate_id", s.catePath, "note", s.note, "assort", s.assort,
                "is_v", s.v ? "1" : "0");
    }

    /** ShopInforBean of a wanted listing (state "2"). */
    static Map<String, Object> info(Find f) {
        String path = f.provName + "-" + f.cityName;
        return map("fid", "" + f.fid, "sid", "", "state", "2", "status", f.status, "id", "" + f.fid, "title", f.title,
                "update_time_text", date(f.updated), "square_text", range(f.sqMin, f.sqMax, "㎡"), "square", "",
                "square_min", f.sqMin, "square_max", f.sqMax, "rent", "", "rent_text", range(f.rentMin, f.rentMax, "元/月"),
                "rent_min", f.rentMin, "rent_max", f.rentMax, "transfer_money_text", "", "transfer_money", "", "img", avatar(f.uid),
                "path_name", path, "path_id", f.provId + "," + f.cityId, "lat", "", "lng", "", "state_text", checkText(f.status),
                "status_text", "求租中", "address", f.areaMoreName, "shop_type", f.types, "shop_type_text", f.types,
                "path_full_name_text", path + " " + f.areaMoreName, "view_count_text", f.views + "次浏览",
                "create_time", date(f.created), "avatar_url", avatar(f.uid), "area_more_name", f.areaMoreName,
                "get_transfer_text", f.transfer ? "接受" : "不接受", "find_shop_status_text", f.up ? "已上架" : "已下架",
                "shop_lower_shelf_status_text", "", "sign", "", "area_more", f.areaMore, "cate_name", cateName(f.catePath),
                "cate_id", f.catePath, "note", "", "assort", new ArrayList<String>(), "is_v", "0");
    }

    /** TransferShopDetailsBean; uid is the viewer (0 if none) for is_collect. */
    static Map<String, Object> details(Shop s, int uid) {
        List<Map<String, Object>> assortUrl = new ArrayList<>(), imgAll = new ArrayList<>();
        for (String a : s.assort) {
            int i = seed.assort.indexOf(a);
            assortUrl.add(map("name", a, "url", url("assort_" + (i < 0 ? a.hashCode() & 0xffff : i + 1)), "obj", a));
        }
        for (Pic p : s.pics) imgAll.add(map("name", "", "url", url(p.name), "obj", "" + p.id));
        int collectCount = 0;
        for (Rec r : collects) if (r.id == s.sid) collectCount++;
        return map("sid", "" + s.sid, "title", s.title, "state", s.state, "square", s.square, "rent", s.rent,
                "transfer_money", s.transfer, "transfer_money_text", transferText(s), "address", s.address, "map_name", s.mapName,
                "assort_url", assortUrl, "shop_type", s.types, "img_all", imgAll, "note", s.note, "view_count", s.views,
                "msg_count", s.msgs, "phone_count", s.phones, "collect_count", collectCount, "phone_service", seed.servicePhone,
                "url_service", StubServer.baseUrl() + "/page/service?sid=" + s.sid,
                "is_collect", uid != 0 && recOf(collects, uid, s.sid) != null ? "1" : "0", "lng", s.lng, "lat", s.lat,
                "square_text", plain(s.square) + "㎡", "rent_text", plain(s.rent) + "元/月", "area_path_name", areaPathName(s),
                "area_path", areaPath(s), "category", cateName(s.catePath), "category_path", s.catePath, "assort", s.assort);
    }

    /** ShopDetailsBean of a wanted listing. */
    static Map<String, Object> details(Find f) {
        return map("fid", "" + f.fid, "title", f.title, "update_time_text", date(f.updated),
                "get_transfer_text", f.transfer ? "接受" : "不接受", "square_text", range(f.sqMin, f.sqMax, "㎡"),
                "rent_text", range(f.rentMin, f.rentMax, "元/月"), "area_more_name", f.areaMoreName, "area", f.cityName,
                "area_path_name", f.provName + "-" + f.cityName, "find_mobile", seed.servicePhone, "phone_service", seed.servicePhone,
                "category", cateName(f.catePath), "shop_type", String.join("、", f.types), "view_count", "" + f.views);
    }

    /** CheckChildBean of a shop or wanted listing (top: its top record, or null). */
    static Map<String, Object> check(Shop s, Find f, Top top) {
        long created = s != null ? s.created : f.created;
        int status = s != null ? s.status : f.status;
        String sq = s != null ? plain(s.square) + "㎡" : "";
        return map("sid", s != null ? "" + s.sid : "", "fid", f != null ? "" + f.fid : "", "img", s != null ? img(s) : avatar(f.uid),
                "title", s != null ? s.title : f.title, "shop_square_text", sq, "rent_text", s != null ? plain(s.rent) + "元/月" : "",
                "square_text", s != null ? sq : range(f.sqMin, f.sqMax, "㎡"), "transfer_money_text", s != null ? transferText(s) : "",
                "path_full_name_text", s != null ? areaPathName(s) : f.provName + "-" + f.cityName + " " + f.areaMoreName,
                "state", s != null ? s.state : "2", "push_time_text", time(created),
                "check_time_text", status == 0 ? "" : time(created + 10 * 60_000), "check_status_text", checkText(status),
                "reason_text", s != null ? s.reason : f.reason, "push_time", created / 1000,
                "top_time", top == null ? "" : Math.round((top.end - top.start) / (double) DAY) + "天",
                "start_time_text", top == null ? "" : time(top.start), "end_time_text", top == null ? "" : time(top.end),
                "order_no", "", "find_rent_text", f != null ? range(f.rentMin, f.rentMax, "元/月") : "",
                "find_square_text", f != null ? range(f.sqMin, f.sqMax, "㎡") : "", "address", s != null ? s.address : f.areaMoreName,
                "sign", s != null ? sign(s) : "", "shop_type", s != null ? s.types : f.types);
    }

    /** UserInfo. */
    static Map<String, Object> userInfo(User u) {
        City c = seed.cities.get(0);
        return map("mid", "" + u.uid, "mobile", u.mobile, "nick_name", u.nick, "real_name", u.real, "avatar_url", avatar(u.uid),
                "province", c.province, "city", c.name, "lng", c.lng, "lat", c.lat, "gender", u.gender);
    }

    /** OrderListBean. */
    static Map<String, Object> order(Order r) {
        Meal meal = meals.get(r.mealId);
        String money = meal.activity.isEmpty() ? meal.money : meal.activity;
        return map("oid", "" + r.oid, "create_time", time(r.created), "meal_id", r.mealId, "order_no", r.orderNo,
                "real_money_text", "¥" + money, "real_money", money, "pay_time", r.paid / 1000,
                "pay_time_text", r.paid == 0 ? "" : time(r.paid), "pay_status", "" + r.status,
                "pay_status_text", r.status == 0 ? "待付款" : r.status == 1 ? "已支付" : "已关闭",
                "order_state", r.status == 1 ? "1" : "0", "order_state_text", r.status == 1 ? "已完成" : "待付款",
                "vip_name", vip(meal.vid).name, "meal_name", meal.name, "start", r.start == 0 ? "" : date(r.start),
                "end", r.end == 0 ? "" : date(r.end), "can_appeal", "0", "need_pay", r.status == 0 ? "1" : "0");
    }

    /** MessageChildBean as the user sees it (content leaves out sid/state or fid when absent). */
    static Map<String, Object> message(Msg g, User u) {
        Long read = reads.get(u.uid + ":" + g.id);
        return map("msg_id", "" + g.id, "type", g.type, "send_time", g.time / 1000, "summary", g.summary,
                "content", map("text", g.text, "sid", g.sid, "state", g.state, "fid", g.fid),
                "content_type", g.sid != null ? "shop" : g.fid != null ? "find_shop" : "text", "to_mid", "" + g.to,
                "is_vip", isVip(u) ? "1" : "0", "read_time", read == null ? "" : "" + read / 1000);
    }
}
