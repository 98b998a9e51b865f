/*
 * Stand-in for the app's server (xz.furniture-search.example), for the SMS gateway behind it
 * (the code it would text is printed instead) and for the map service's point store (at /lbs/).
 * Everything is kept in memory, seeded from seed.json beside this file.
 */
package com.belnotec.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

/**
 * POST form-encoded UTF-8 to baseUrl() + method name; replies {"flag":1,"msg":...} or
 * {"flag":0,"msg":"reason"}. The point store at lbsUrl() answers flag 0 for success (with "id"
 * for create and update) and flag 1 with a reason. "Upload" takes multipart/form-data and the
 * stored files are served by GET at the URL it answers.
 */
public class StandInServer {
    private static final int PAGE_SIZE = 10;
    private static final long DAY = 24L * 3600 * 1000;
    private final HttpServer http;
    private final JSONObject seed;
    private final Map<String, JSONArray> tables = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
    private final SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private Map<String, String> q;
    private int nextId = 1000;

    /** A refusal: answered as flag 0 (flag 1 at the point store) with this message. */
    private static class Refusal extends RuntimeException {
        Refusal(String msg) {
            super(msg);
        }
    }

    private interface View {
        JSONObject of(JSONObject row) throws Exception;
    }

    private StandInServer(int port) throws Exception {
        try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Binds the loopback address only, so just this machine can reach it, unlike the app's
        // server, which the phone reaches over the network.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1 at port (0 = a free port). */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public String lbsUrl() {
        return baseUrl() + "lbs/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("server " + s.baseUrl() + "  point store " + s.lbsUrl());
    }

    // ---- for tests: what is only visible on the server side ----

    /** The last SMS code issued for mobile, or null. */
    public synchronized String smsCode(String mobile) {
        return codes.get(mobile);
    }

    /** The stored user with this username or mobile (the live record), or null. */
    public synchronized JSONObject user(String key) {
        for (JSONObject u : rows("users", r -> true)) {
            if (u.optString("username").equals(key) || u.optString("mobile").equals(key)) return u;
        }
        return null;
    }

    /**
     * The live rows of a table: users, buy, sell, quotes, favorites, entrusts, notices, credits,
     * staff (messenger applications), cashouts, poi.
     */
    public synchronized JSONArray table(String name) {
        return tables.computeIfAbsent(name, k -> new JSONArray());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) {
                byte[] file;
                synchronized (this) {
                    file = path.startsWith("/upload/") ? files.get(path.substring(8)) : null;
                }
                String type = path.endsWith(".png") ? "image/png" : path.matches(".*\\.jpe?g") ? "image/jpeg"
                        : "application/octet-stream";
                send(ex, file == null ? 404 : 200, type, file == null ? new byte[0] : file);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            boolean lbs = path.startsWith("/lbs/");
            JSONObject reply;
            synchronized (this) {
                try {
                    if (path.equals("/Upload")) {
                        reply = reply(1, upload(ex.getRequestHeaders().getFirst("Content-Type"), body));
                    } else {
                        q = parseForm(new String(body, StandardCharsets.UTF_8));
                        reply = lbs ? lbs(path.substring(5)) : reply(1, app(path.substring(1)));
                    }
                } catch (Refusal r) {
                    reply = reply(lbs ? 1 : 0, r.getMessage());
                }
            }
            send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8",
                    reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    private static Map<String, String> parseForm(String s) throws Exception {
        Map<String, String> m = new HashMap<>();
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static JSONObject reply(int flag, Object msg) throws Exception {
        return msg == null ? null : new JSONObject().put("flag", flag).put("msg", msg);
    }

    // ---- helpers ----

    private String p(String name) {
        String v = q.get(name);
        return v == null ? "" : v.trim();
    }

    private static Refusal no(String msg) {
        return new Refusal(msg);
    }

    private String newId() {
        return String.valueOf(++nextId);
    }

    /** Rows of a table that pass f, newest first. */
    private List<JSONObject> rows(String name, Predicate<JSONObject> f) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray t = table(name);
        for (int i = t.length() - 1; i >= 0; i--) {
            if (f.test(t.optJSONObject(i))) l.add(t.optJSONObject(i));
        }
        return l;
    }

    private JSONObject find(String name, String key, String value) {
        List<JSONObject> l = rows(name, r -> r.optString(key).equals(value));
        return l.isEmpty() ? null : l.get(0);
    }

    private JSONObject needUser(String username) {
        JSONObject u = username.isEmpty() ? null : find("users", "username", username);
        if (u == null) throw no("用户不存在，请重新登录");
        return u;
    }

    private JSONObject needItem(String name, String itemid) {
        JSONObject r = find(name, "itemid", itemid);
        if (r == null) throw no("信息不存在或已删除");
        return r;
    }

    private int pageNo() {
        try {
            return Math.max(1, Integer.parseInt(p("page")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** One page of l through v; an empty page is a refusal only when empty is false. */
    private JSONArray page(List<JSONObject> l, View v, boolean empty) throws Exception {
        JSONArray a = new JSONArray();
        for (int i = (pageNo() - 1) * PAGE_SIZE; i < l.size() && a.length() < PAGE_SIZE; i++) a.put(v.of(l.get(i)));
        if (a.length() == 0 && !empty) throw no(pageNo() == 1 ? "暂无相关信息" : "没有更多数据了");
        return a;
    }

    private static JSONObject copy(JSONObject o) throws Exception {
        return new JSONObject(o.toString());
    }

    private void put(JSONObject o, String... names) throws Exception {
        for (String n : names) o.put(n, p(n));
    }

    private void checkCode(String mobile) {
        if (p("code").isEmpty() || !p("code").equals(codes.get(mobile))) throw no("验证码错误");
    }

    private String catName(String catid) {
        JSONObject trees = seed.optJSONObject("cat");
        for (String tree : new String[] { "buyer", "seller", "material" }) {
            JSONArray top = trees.optJSONArray(tree);
            for (int i = 0; i < top.length(); i++) {
                JSONObject c = top.optJSONObject(i);
                if (c.optString("catid").equals(catid)) return c.optString("catname");
                JSONArray sub = c.optJSONArray("subCat");
                for (int j = 0; j < sub.length(); j++) {
                    if (sub.optJSONObject(j).optString("catid").equals(catid)) return sub.optJSONObject(j).optString("catname");
                }
            }
        }
        return "";
    }

    private String areaName(String areaid) {
        JSONArray a = seed.optJSONArray("areas");
        for (int i = 0; i < a.length(); i++) {
            if (a.optJSONObject(i).optString("areaid").equals(areaid)) return a.optJSONObject(i).optString("areaname");
        }
        return areaid;
    }

    private void addCredit(JSONObject u, int amount, String reason) throws Exception {
        u.put("credit", u.optInt("credit") + amount);
        table("credits").put(new JSONObject().put("itemid", newId()).put("username", u.optString("username"))
                .put("amount", String.valueOf(amount)).put("balance", String.valueOf(u.optInt("credit")))
                .put("addtime", minute.format(new Date())).put("reason", reason));
    }

    private long expires(JSONObject buy) {
        return buy.optLong("addtime") + buy.optInt("days") * DAY;
    }

    /** Sets thumb, thumb1 and thumb2 from "a|b|". */
    private static void thumbs(JSONObject o, String images) throws Exception {
        String[] parts = images.split("\\|");
        for (int i = 0; i < 3; i++) o.put(i == 0 ? "thumb" : "thumb" + i, i < parts.length ? parts[i] : "");
    }

    // ---- views ----

    private JSONObject info(JSONObject u) throws Exception {
        JSONObject v = copy(u);
        v.remove("password");
        v.remove("deviceID");
        v.put("credit", String.valueOf(u.optInt("credit")));
        v.put("money", String.valueOf(u.optInt("credit") / seed.optJSONObject("credit").optInt("perYuan")));
        return v;
    }

    private JSONObject shop(JSONObject u) throws Exception {
        JSONObject v = new JSONObject().put("shareUrl", baseUrl() + "weixin/page/index.html?type=shop&username=" + u.optString("username"));
        for (String n : new String[] { "username", "avatar", "company", "truename", "mobile", "telephone", "address", "business", "validated", "vip" }) {
            v.put(n, u.optString(n));
        }
        return v;
    }

    private JSONObject buyView(JSONObject b) throws Exception {
        JSONObject v = copy(b);
        int quotes = rows("quotes", r -> r.optString("itemid").equals(b.optString("itemid"))).size();
        JSONObject owner = find("users", "username", b.optString("username"));
        v.put("amount", b.optString("amount") + b.optString("unit"));
        v.put("totime", day.format(new Date(expires(b))));
        v.put("adddate", day.format(new Date(b.optLong("addtime"))));
        v.put("applyNumber", String.valueOf(quotes));
        v.put("payStatus", expires(b) < System.currentTimeMillis() ? "已过期" : quotes > 0 ? "报价中" : "求购中");
        v.put("catname", catName(b.optString("catid")));
        v.put("company", owner == null ? "" : owner.optString("company"));
        v.put("shareUrl", baseUrl() + "weixin/page/index.html?type=buy&itemid=" + b.optString("itemid"));
        return v;
    }

    private JSONObject sellView(JSONObject s) throws Exception {
        JSONObject v = copy(s);
        JSONObject owner = find("users", "username", s.optString("username"));
        v.put("stock", "1".equals(s.optString("stock")) ? "现货" : "期货");
        v.put("sample", "1".equals(s.optString("sample")) ? "提供样品" : "不提供样品");
        v.put("price", s.optString("price1") + "~" + s.optString("price2") + "元");
        v.put("minamount", s.optString("moq") + s.optString("unit"));
        v.put("district", s.optString("origin"));
        v.put("adddate", day.format(new Date(s.optLong("addtime"))));
        v.put("catname", catName(s.optString("catid")));
        for (String n : new String[] { "company", "telephone", "address" }) v.put(n, owner == null ? "" : owner.optString(n));
        v.put("shareUrl", baseUrl() + "weixin/page/index.html?type=sell&itemid=" + s.optString("itemid"));
        return v;
    }

    private JSONObject quoteView(JSONObject qt) throws Exception {
        JSONObject buy = find("buy", "itemid", qt.optString("itemid"));
        JSONObject supplier = find("users", "username", qt.optString("username"));
        JSONObject buyer = buy == null ? null : find("users", "username", buy.optString("username"));
        double total = Double.parseDouble(qt.optString("price")) * Double.parseDouble(qt.optString("numbers"));
        return copy(qt).put("company", supplier == null ? "" : supplier.optString("company"))
                .put("truename", supplier == null ? "" : supplier.optString("truename"))
                .put("mobile", supplier == null ? "" : supplier.optString("mobile"))
                .put("scompany", buyer == null ? "" : buyer.optString("company"))
                .put("stitle", buy == null ? "" : buy.optString("title"))
                .put("totalPrice", String.format("%.2f", total))
                .put("addTime", minute.format(new Date(qt.optLong("addtime"))));
    }

    // ---- the app's server ----

    private Object app(String method) throws Exception {
        switch (method) {
        case "Sms": {
            String mobile = p("mobile");
            if (!mobile.matches("1\\d{10}")) throw no("请输入正确的手机号码");
            JSONObject u = find("users", "mobile", mobile);
            if (q.containsKey("username")) {
                // a code for resetting the password of an existing account
                if (u == null) throw no("该手机号尚未注册");
                if (!p("username").isEmpty() && !p("username").equals(u.optString("username"))) throw no("手机号与当前账号不符");
            } else if (u != null) {
                throw no("该手机号已注册");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(mobile, code);
            System.out.println("[短信] " + mobile + " 验证码：" + code);
            return "验证码已发送";
        }
        case "Register": {
            String mobile = p("mobile");
            checkCode(mobile);
            if (find("users", "mobile", mobile) != null) throw no("该手机号已注册");
            if (p("password").isEmpty() || !p("password").equals(p("repassword"))) throw no("两次输入的密码不一致");
            String id = newId();
            JSONObject u = new JSONObject().put("userid", id).put("username", mobile).put("staff", 1).put("credit", 0)
                    .put("is_maped", "0").put("validated", "0").put("vip", "0");
            for (String n : new String[] { "avatar", "msID", "msName", "goodAt", "workYear", "nativePlace", "position", "email", "qq",
                    "weixin", "address", "telephone", "fax", "business" }) {
                u.put(n, "");
            }
            put(u, "mobile", "password", "truename", "company", "deviceID");
            table("users").put(u);
            codes.remove(mobile);
            addCredit(u, seed.optJSONObject("credit").optInt("register"), "注册奖励");
            return info(u);
        }
        case "Login": {
            JSONObject u = find("users", "mobile", p("mobile"));
            if (u == null) throw no("该手机号尚未注册");
            if (!u.optString("password").equals(p("password"))) throw no("密码错误");
            put(u, "deviceID");
            return info(u);
        }
        case "ChangePWD": {
            JSONObject u = find("users", "mobile", p("mobile"));
            if (u == null) throw no("该手机号尚未注册");
            if (!p("username").isEmpty() && !p("username").equals(u.optString("username"))) throw no("手机号与当前账号不符");
            checkCode(p("mobile"));
            if (p("password").isEmpty() || !p("password").equals(p("repassword"))) throw no("两次输入的密码不一致");
            put(u, "password");
            codes.remove(p("mobile"));
            return "密码修改成功";
        }
        case "UserInfo": {
            JSONObject u = find("users", "username", p("username"));
            if (u == null) throw no("用户不存在");
            return info(u);
        }
        case "ChangeUserInfo":
            put(needUser(p("username")), "truename", "fax", "position", "email", "qq", "weixin", "company", "address",
                    "telephone", "business");
            return "资料修改成功";
        case "RYchat": {
            JSONObject u = find("users", "username", p("userId"));
            if (u == null) throw no("用户不存在，无法获取聊天令牌");
            return new JSONObject().put("code", 200).put("userId", p("userId")).put("token", "RC:" + p("userId"));
        }
        case "SendStaffInfo": {
            JSONObject u = needUser(p("username"));
            u.put("is_maped", p("lbsid"));
            put(u, "longitude", "latitude");
            return "位置上报成功";
        }
        case "Lists": {
            String t = p("module").equals("buyInfo") ? "buy" : p("module").equals("sellInfo") ? "sell" : null;
            if (t == null) throw no("未知模块");
            long now = System.currentTimeMillis();
            // endDate N (days) keeps the buy requests that expire within N days
            long until = p("endDate").matches("\\d+") ? now + Integer.parseInt(p("endDate")) * DAY : Long.MAX_VALUE;
            List<JSONObject> l = rows(t, r -> (p("catid").isEmpty() || p("catid").equals(r.optString("catid")))
                    && (!r.has("days") || expires(r) > now && expires(r) <= until));
            return page(l, t.equals("buy") ? this::buyView : this::sellView, false);
        }
        case "Search": {
            boolean buy = p("type").equals("buy");
            long now = System.currentTimeMillis();
            String k = p("keyword");
            List<JSONObject> l = rows(buy ? "buy" : "sell", r -> (!r.has("days") || expires(r) > now)
                    && (r.optString("title").contains(k) || r.optString("note").contains(k) || r.optString("brand").contains(k)));
            return page(l, buy ? this::buyView : this::sellView, false);
        }
        case "Cat": {
            JSONArray tree = seed.optJSONObject("cat").optJSONArray(p("type"));
            if (tree == null) throw no("未知分类");
            return tree;
        }
        case "CatLink": {
            String type = p("type").equals("buy") ? "buyer" : p("type").equals("sell") ? "seller" : p("type");
            JSONArray tree = seed.optJSONObject("cat").optJSONArray(type);
            if (tree == null) throw no("未知分类");
            JSONArray a = new JSONArray();
            for (int i = 0; i < tree.length(); i++) {
                JSONObject c = tree.optJSONObject(i);
                if (p("parentid").equals("0")) a.put(new JSONObject().put("catid", c.optString("catid")).put("catname", c.optString("catname")));
                else if (p("parentid").equals(c.optString("catid"))) a = c.optJSONArray("subCat");
            }
            if (a.length() == 0) throw no("没有下级分类");
            return a;
        }
        case "AreaLink": {
            JSONArray all = seed.optJSONArray("areas"), a = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject r = all.optJSONObject(i);
                if (r.optString("parentid").equals(p("parentid"))) a.put(new JSONObject().put("areaid", r.optString("areaid")).put("areaname", r.optString("areaname")));
            }
            if (a.length() == 0) throw no("没有下级地区");
            return a;
        }
        case "QuotationCat":
        case "QuotationBody": {
            JSONArray market = seed.optJSONArray("market"), a = new JSONArray();
            for (int i = 0; i < market.length(); i++) {
                JSONObject c = market.optJSONObject(i), o = new JSONObject().put("catid", c.optString("catid"));
                if (method.equals("QuotationCat")) {
                    o.put("catname", c.optString("catname"));
                } else {
                    JSONArray sub = c.optJSONArray("subCat"), items = new JSONArray();
                    for (int j = 0; j < sub.length(); j++) {
                        JSONObject s = sub.optJSONObject(j);
                        int cmp = Double.compare(s.optDouble("price"), s.optDouble("last"));
                        items.put(new JSONObject().put("catname", s.optString("catname")).put("price", s.optString("price"))
                                .put("unit", s.optString("unit")).put("status", cmp > 0 ? "up" : cmp < 0 ? "down" : "flat"));
                    }
                    o.put("subCat", items);
                }
                a.put(o);
            }
            return a;
        }
        case "BankList": {
            JSONArray banks = seed.optJSONArray("banks"), a = new JSONArray();
            for (int i = 0; i < banks.length(); i++) a.put(new JSONObject().put("bank", banks.optString(i)));
            return a;
        }
        case "Page": {
            String html = seed.optJSONObject("pages").optString(p("key"), null);
            if (html == null) throw no("页面不存在");
            return html;
        }
        case "Details": {
            boolean buy = p("source").equals("buy");
            JSONObject r = needItem(buy ? "buy" : "sell", p("itemid"));
            boolean fav = !rows("favorites", f -> f.optString("username").equals(p("username")) && f.optString("itemid").equals(p("itemid"))
                    && f.optString("source").equals("buy") == buy).isEmpty();
            return (buy ? buyView(r) : sellView(r)).put("isFavorite", fav ? "1" : "0");
        }
        case "MyDetails": {
            String t = p("type").equals("seller") ? "sell" : p("type").equals("buyer") ? "buy" : null;
            if (t == null) throw no("未知类型");
            JSONObject r = needItem(t, p("itemid"));
            if (!r.optString("username").equals(p("username"))) throw no("只能修改自己发布的信息");
            return copy(r).put("catname", catName(r.optString("catid")));
        }
        case "Seller":
        case "Buyer": {
            String t = method.equals("Seller") ? "sell" : "buy";
            JSONObject u = needUser(p("username"));
            JSONObject r;
            if (p("itemid").isEmpty()) {
                r = new JSONObject().put("itemid", newId()).put("username", u.optString("username"))
                        .put("addtime", System.currentTimeMillis());
                table(t).put(r);
                addCredit(u, seed.optJSONObject("credit").optInt("post"), t.equals("sell") ? "发布供应信息" : "发布求购信息");
            } else {
                r = needItem(t, p("itemid"));
                if (!r.optString("username").equals(u.optString("username"))) throw no("只能修改自己发布的信息");
            }
            if (t.equals("sell")) {
                put(r, "typeid", "catid", "brand", "title", "origin", "price1", "price2", "moq", "unit", "stock", "sample",
                        "truename", "mobile", "model", "spec", "material", "color", "note");
            } else {
                put(r, "catid", "title", "amount", "unit", "truename", "mobile", "note");
                r.put("days", p("totime").matches("\\d+") ? Integer.parseInt(p("totime")) : 7);
            }
            thumbs(r, p("imagepath"));
            return r.optString("itemid");
        }
        case "AddFavorite": {
            JSONObject u = needUser(p("username"));
            boolean buy = p("source").equals("buy");
            needItem(buy ? "buy" : "sell", p("itemid"));
            if (!rows("favorites", f -> f.optString("username").equals(p("username")) && f.optString("itemid").equals(p("itemid"))).isEmpty()) {
                throw no("您已经收藏过了");
            }
            table("favorites").put(new JSONObject().put("username", u.optString("username")).put("source", p("source"))
                    .put("itemid", p("itemid")).put("favtime", minute.format(new Date())));
            return "收藏成功";
        }
        case "DoNotification": {
            JSONObject from = needUser(p("username"));
            if (find("users", "username", p("toUsername")) == null) throw no("发布者不存在");
            JSONObject b = needItem("buy", p("itemid"));
            table("notices").put(new JSONObject().put("noticeid", newId()).put("username", p("toUsername"))
                    .put("fromUsername", from.optString("username")).put("itemid", p("itemid")).put("title", b.optString("title"))
                    .put("content", from.optString("truename") + "（" + from.optString("company") + "）对您的求购“"
                            + b.optString("title") + "”感兴趣，联系电话：" + from.optString("mobile"))
                    .put("addtime", minute.format(new Date())));
            return "已通知发布者";
        }
        case "EntrustChat":
        case "TempEntrust": {
            JSONObject e = new JSONObject().put("entrustid", newId()).put("addtime", minute.format(new Date()));
            if (method.equals("EntrustChat")) {
                needUser(p("username"));
                JSONObject r = p("itemid").isEmpty() ? null : needItem(p("type").equals("buy") ? "buy" : "sell", p("itemid"));
                e.put("type", p("type")).put("itemid", p("itemid")).put("title", r == null ? "" : r.optString("title"));
            } else {
                e.put("type", "temp").put("itemid", "").put("title", "");
            }
            put(e, "username", "truename", "mobile", "content");
            table("entrusts").put(e);
            return method.equals("EntrustChat") ? "委托成功，交易员会尽快与您联系" : "留言成功，我们会尽快与您联系";
        }
        case "DoQuote": {
            JSONObject u = needUser(p("username"));
            JSONObject b = needItem("buy", p("itemid"));
            if (expires(b) < System.currentTimeMillis()) throw no("该求购已过期");
            try {
                Double.parseDouble(p("price"));
                Double.parseDouble(p("numbers"));
            } catch (NumberFormatException e) {
                throw no("请输入正确的单价和数量");
            }
            JSONObject r = new JSONObject().put("quoteid", newId()).put("username", u.optString("username"))
                    .put("addtime", System.currentTimeMillis());
            put(r, "itemid", "price", "numbers", "note", "img");
            table("quotes").put(r);
            return "报价成功";
        }
        case "MyPost": {
            JSONObject b = needItem("buy", p("itemid"));
            if (!b.optString("username").equals(p("username"))) throw no("只能查看自己求购的报价");
            JSONArray a = new JSONArray();
            for (JSONObject r : rows("quotes", r -> r.optString("itemid").equals(p("itemid")))) a.put(quoteView(r));
            if (a.length() == 0) throw no("暂无报价");
            return a;
        }
        case "My": {
            String me = needUser(p("username")).optString("username");
            switch (p("module")) {
            case "toMyQuote":
                return page(rows("quotes", r -> {
                    JSONObject b = find("buy", "itemid", r.optString("itemid"));
                    return b != null && b.optString("username").equals(me);
                }), this::quoteView, false);
            case "myQuote":
                return page(rows("quotes", r -> r.optString("username").equals(me)), this::quoteView, false);
            case "myCredit":
                return page(rows("credits", r -> r.optString("username").equals(me)), r -> r, false);
            case "myFavorite":
                return page(rows("favorites", r -> r.optString("username").equals(me)), f -> {
                    boolean buy = f.optString("source").equals("buy");
                    JSONObject r = find(buy ? "buy" : "sell", "itemid", f.optString("itemid"));
                    return (r == null ? new JSONObject().put("title", "信息已删除") : buy ? buyView(r) : sellView(r))
                            .put("source", f.optString("source")).put("itemid", f.optString("itemid")).put("favtime", f.optString("favtime"));
                }, false);
            case "myEntrust":
                return page(rows("entrusts", r -> r.optString("username").equals(me)), r -> r, false);
            case "myNotice":
                return page(rows("notices", r -> r.optString("username").equals(me)), r -> r, false);
            default:
                throw no("未知模块");
            }
        }
        case "Com775":
        case "Com9juren": {
            String key = p("username");
            JSONObject owner = user(key);
            if (owner == null) {
                // a supply's contact mobile also names its publisher's shop
                JSONObject s = find("sell", "mobile", key);
                owner = s == null ? null : find("users", "username", s.optString("username"));
            }
            if (owner == null) throw no("店铺不存在");
            String name = owner.optString("username");
            JSONObject o = new JSONObject().put("com", shop(owner));
            List<JSONObject> l775 = rows("sell", r -> r.optString("username").equals(name) && r.optString("typeid").equals("1"));
            if (method.equals("Com775")) return o.put("list", page(l775, this::sellView, true));
            return o.put("list", page(rows("sell", r -> r.optString("username").equals(name) && !r.optString("typeid").equals("1")), this::sellView, true))
                    .put("list775", page(l775, this::sellView, true))
                    .put("recommend", page(rows("sell", r -> !r.optString("username").equals(name)), this::sellView, true));
        }
        case "MarketingStaff": {
            JSONObject u = needUser(p("username"));
            JSONObject a = new JSONObject().put("addtime", minute.format(new Date()));
            put(a, "username", "truename", "nativePlace", "idCard", "workYear", "catid", "img");
            table("staff").put(a);
            u.put("staff", 0).put("msID", "MS" + u.optString("userid")).put("msName", p("truename")).put("workYear", p("workYear"))
                    .put("nativePlace", areaName(p("nativePlace"))).put("goodAt", catName(p("catid")));
            return "申请已提交，请等待审核";
        }
        case "CreditApply": {
            JSONObject u = needUser(p("username"));
            int n;
            try {
                n = Integer.parseInt(p("credit"));
            } catch (NumberFormatException e) {
                n = 0;
            }
            if (n <= 0) throw no("请输入正确的兑换数值");
            if (n > u.optInt("credit")) throw no("兑换积分超过当前积分");
            int yuan = n / seed.optJSONObject("credit").optInt("perYuan");
            addCredit(u, -n, "积分兑换（" + p("bankName") + "）");
            JSONObject c = new JSONObject().put("credit", n).put("money", yuan).put("addtime", minute.format(new Date()));
            put(c, "username", "bankName", "account", "payeeName");
            table("cashouts").put(c);
            return "兑换申请已提交，" + yuan + "元将转入您的账户";
        }
        default:
            return null;
        }
    }

    // ---- the map point store ----

    private JSONObject lbs(String method) throws Exception {
        switch (method) {
        case "PoiCreate":
        case "PoiUpdate": {
            JSONObject r;
            if (method.equals("PoiCreate")) {
                r = new JSONObject().put("uid", newId());
                table("poi").put(r);
            } else {
                r = find("poi", "uid", p("id"));
                if (r == null || !r.optString("geotable_id").equals(p("geotable_id"))) throw no("未找到该位置点");
            }
            put(r, "geotable_id", "title", "address", "username", "latitude", "longitude", "ownerid", "tags");
            return reply(0, method.equals("PoiCreate") ? "创建成功" : "修改成功").put("id", r.optInt("uid"));
        }
        case "PoiSearchList": {
            String k = p("q");
            JSONArray a = new JSONArray();
            for (JSONObject r : rows("poi", r -> r.optString("geotable_id").equals(p("geotable_id"))
                    && (r.optString("title").contains(k) || r.optString("tags").contains(k) || r.optString("ownerid").equals(k)))) {
                a.put(r);
            }
            return reply(0, a.length() == 0 ? "" : a);
        }
        default:
            return null;
        }
    }

    // ---- uploads ----

    /** Stores the multipart "file" (a non-empty "username" makes it that user's avatar); answers its URL. */
    private String upload(String contentType, byte[] body) throws Exception {
        String boundary = contentType == null ? "" : contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1), username = "", fileName = null;
        byte[] data = null;
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.endsWith("\r\n")) continue;
            String head = part.substring(0, end);
            byte[] value = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=\"")) {
                fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                data = value;
            } else if (head.contains("name=\"username\"")) {
                username = new String(value, StandardCharsets.UTF_8).trim();
            }
        }
        if (data == null || data.length == 0) throw no("没有收到文件");
        JSONObject u = username.isEmpty() ? null : needUser(username);
        int dot = fileName.lastIndexOf('.');
        String name = newId() + (dot < 0 ? "" : fileName.substring(dot).toLowerCase());
        files.put(name, data);
        String url = baseUrl() + "upload/" + name;
        if (u != null) u.put("avatar", url);
        return url;
    }
}
