/*
 * Each public method names a server method and flattens its arguments into name/value pairs. call
 * builds the URL, and a pooled daemon thread runs form, post and tip before deliver queues the
 * MsgTip on the Handler, whose thread then receives it. The static helpers form, post, tip,
 * deliver and POOL are shared with HttpMultipartPost and LocationConn, which reuse the same
 * transport and envelope. No state is kept between calls and nothing is retried; a failed request
 * reaches the Handler as a MsgTip with code 0.
 */
package com.belnotec.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's client of its server. Each method sends one POST (form-encoded UTF-8, one parameter
 * per argument) to the base URL plus the method name, off the UI thread, and hands a MsgTip to
 * the caller's Handler. The base URL is the system property "belnotec.server".
 */
public class Datalib {
    /**
     * Default base URL, used when the system property is unset. LocationConn and HttpMultipartPost
     * build their URLs from it too.
     */
    static final String HOST = "http://xz.furniture-search.example/";
    private static final Datalib INSTANCE = new Datalib();
    /**
     * Unbounded cached pool: a request gets a new thread when none is idle. The threads are
     * daemons, so pending requests do not keep the process alive.
     */
    public static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Datalib");
        t.setDaemon(true);
        return t;
    });

    public static Datalib getInstance() {
        return INSTANCE;
    }

    /** Parses JSON object text; bad or empty text gives an empty object. */
    public static JSONObject GetObjByJson(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** Parses JSON array text; bad or empty text gives an empty array. */
    public static JSONArray GetArrByJson(String json) {
        try {
            return new JSONArray(json);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /** Form body from name/value pairs; a null value goes as "". */
    static byte[] form(String... kv) {
        StringBuilder sb = new StringBuilder();
        try {
            // Arguments come in pairs, so kv[i] is a name and kv[i + 1] its value. Names are
            // appended as given and only values are encoded: ("mobile", "138 00", "code", null)
            // gives "mobile=138+00&code=".
            for (int i = 0; i < kv.length; i += 2) {
                if (i > 0) sb.append('&');
                sb.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1] == null ? "" : kv[i + 1], "UTF-8"));
            }
            return sb.toString().getBytes("UTF-8");
        } catch (Exception e) {
            // Any failure here, such as an odd argument count, becomes an unchecked exception. In
            // call that exception is thrown on the pool thread, and no MsgTip is delivered.
            throw new IllegalStateException(e);
        }
    }

    /** Sends one POST and returns the reply's JSON, or null when no readable reply came. */
    static JSONObject post(String url, String contentType, byte[] body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(30000);
            // setDoOutput must come before getOutputStream. Fixed-length mode sends the
            // Content-Length taken from the body and streams it without buffering it again.
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", contentType);
            c.setFixedLengthStreamingMode(body.length);
            OutputStream out = c.getOutputStream();
            out.write(body);
            out.close();
            // getInputStream throws for error statuses of 400 and above, so such replies end in
            // the catch and give null, just like timeouts and connection failures.
            InputStream in = c.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // read returns -1 at the end of the stream. The loop also stops on a 0-byte read.
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            in.close();
            // A reply that is not a JSON object also ends in the catch, giving null.
            return new JSONObject(buf.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    /** The MsgTip for a reply: code 0 when there was none, else flag and msg from it. */
    static MsgTip tip(JSONObject reply) {
        MsgTip t = new MsgTip();
        // code 1 marks that a reply with a flag arrived. A reply without a flag is treated the
        // same as no reply.
        if (reply != null && reply.has("flag")) {
            t.code = 1;
            // optInt also accepts a numeric string such as "1"; a non-number gives 0.
            t.flag = reply.optInt("flag");
            Object m = reply.opt("msg");
            // msg is turned into text, so an array or object msg becomes its JSON text, which
            // callers parse again with GetArrByJson or GetObjByJson. For example,
            // {"flag":1,"msg":[{"a":1}]} gives msg "[{"a":1}]". A missing or JSON null msg gives
            // "".
            t.msg = m == null || m == JSONObject.NULL ? "" : m.toString();
        }
        return t;
    }

    static void deliver(Handler handler, MsgTip t) {
        // sendMessage queues the message on the Handler's looper thread, so handleMessage runs
        // there and not on the pool thread.
        Message m = handler.obtainMessage();
        m.obj = t;
        handler.sendMessage(m);
    }

    private void call(final String method, final Handler handler, final String... kv) {
        // The property is read on every call, so changing it affects later requests. The base is
        // joined directly to the method name, so it must end with '/': the default gives HOST +
        // "Login".
        final String url = System.getProperty("belnotec.server", HOST) + method;
        // form, post and tip all run on the pool thread, so the caller returns at once.
        POOL.execute(() -> deliver(handler,
                tip(post(url, "application/x-www-form-urlencoded; charset=UTF-8", form(kv)))));
    }

    public void Login(Context ctx, String mobile, String deviceID, String password, Handler handler) {
        call("Login", handler, "mobile", mobile, "deviceID", deviceID, "password", password);
    }

    public void Register(Context ctx, String mobile, String code, String password, String repassword,
            String truename, String company, String deviceID, Handler handler) {
        call("Register", handler, "mobile", mobile, "code", code, "password", password, "repassword", repassword,
                "truename", truename, "company", company, "deviceID", deviceID);
    }

    /** Code for registering a new mobile. */
    public void Sms(Context ctx, String mobile, Handler handler) {
        // Both Sms overloads call the same server method and differ only in whether a username
        // pair is sent.
        call("Sms", handler, "mobile", mobile);
    }

    /** Code for resetting the password of the account with this mobile. */
    public void Sms(Context ctx, String username, String mobile, Handler handler) {
        call("Sms", handler, "username", username, "mobile", mobile);
    }

    public void ChangePWD(Context ctx, String username, String mobile, String code, String password,
            String repassword, Handler handler) {
        call("ChangePWD", handler, "username", username, "mobile", mobile, "code", code, "password", password,
                "repassword", repassword);
    }

    public void UserInfo(Context ctx, String username, Handler handler) {
        call("UserInfo", handler, "username", username);
    }

    public void ChangeUserInfo(Context ctx, String username, String truename, String fax, String position,
            String email, String qq, String weixin, String company, String address, String telephone,
            String business, Handler handler) {
        call("ChangeUserInfo", handler, "username", username, "truename", truename, "fax", fax, "position", position,
                "email", email, "qq", qq, "weixin", weixin, "company", company, "address", address,
                "telephone", telephone, "business", business);
    }

    /** Chat token for userId; msg is {"code":200,"userId":..,"token":..}. */
    public void RYchat(String userId, String name, String portraitUri, Handler handler) {
        call("RYchat", handler, "userId", userId, "name", name, "portraitUri", portraitUri);
    }

    public void SendStaffInfo(String lbsid, String username, String longitude, String latitude, Handler handler) {
        call("SendStaffInfo", handler, "lbsid", lbsid, "username", username, "longitude", longitude,
                "latitude", latitude);
    }

    public void Lists(Context ctx, String module, String page, String catid, String endDate, Handler handler) {
        call("Lists", handler, "module", module, "page", page, "catid", catid, "endDate", endDate);
    }

    public void Search(Context ctx, String keyword, String type, String page, Handler handler) {
        call("Search", handler, "keyword", keyword, "type", type, "page", page);
    }

    public void Cat(Context ctx, String type, Handler handler) {
        call("Cat", handler, "type", type);
    }

    public void QuotationCat(Context ctx, Handler handler) {
        // Takes no parameters, so the form body is empty and Content-Length is 0.
        call("QuotationCat", handler);
    }

    public void QuotationBody(Context ctx, Handler handler) {
        call("QuotationBody", handler);
    }

    public void Details(Context ctx, String username, String itemid, String source, Handler handler) {
        call("Details", handler, "username", username, "itemid", itemid, "source", source);
    }

    public void AddFavorite(Context ctx, String username, String source, String itemid, Handler handler) {
        call("AddFavorite", handler, "username", username, "source", source, "itemid", itemid);
    }

    public void DoNotification(String username, String toUsername, String itemid, Handler handler) {
        call("DoNotification", handler, "username", username, "toUsername", toUsername, "itemid", itemid);
    }

    public void MyDetails(Context ctx, String username, String type, String itemid, Handler handler) {
        call("MyDetails", handler, "username", username, "type", type, "itemid", itemid);
    }

    /** Publishes a supply, or updates it when itemid is given; msg is the itemid. */
    public void Seller(Context ctx, String itemid, String username, String typeid, String catid, String brand,
            String title, String origin, String price1, String price2, String moq, String unit, String stock,
            String sample, String truename, String mobile, String imagepath, String model, String spec,
            String material, String color, String note, Handler handler) {
        // itemid is always sent, and a null one goes as an empty value.
        call("Seller", handler, "itemid", itemid, "username", username, "typeid", typeid, "catid", catid,
                "brand", brand, "title", title, "origin", origin, "price1", price1, "price2", price2, "moq", moq,
                "unit", unit, "stock", stock, "sample", sample, "truename", truename, "mobile", mobile,
                "imagepath", imagepath, "model", model, "spec", spec, "material", material, "color", color,
                "note", note);
    }

    /** Publishes a buy request, or updates it when itemid is given; msg is the itemid. */
    public void Buyer(Context ctx, String itemid, String username, String imagepath, String catid, String title,
            String amount, String unit, String totime, String truename, String mobile, String note,
            Handler handler) {
        call("Buyer", handler, "itemid", itemid, "username", username, "imagepath", imagepath, "catid", catid,
                "title", title, "amount", amount, "unit", unit, "totime", totime, "truename", truename,
                "mobile", mobile, "note", note);
    }

    public void TempEntrust(Context ctx, String username, String content, String truename, String mobile,
            Handler handler) {
        call("TempEntrust", handler, "username", username, "content", content, "truename", truename,
                "mobile", mobile);
    }

    public void EntrustChat(Context ctx, String username, String type, String itemid, String truename,
            String mobile, String content, Handler handler) {
        call("EntrustChat", handler, "username", username, "type", type, "itemid", itemid, "truename", truename,
                "mobile", mobile, "content", content);
    }

    public void DoQuote(String username, String itemid, String price, String numbers, String note, String img,
            Handler handler) {
        call("DoQuote", handler, "username", username, "itemid", itemid, "price", price, "numbers", numbers,
                "note", note, "img", img);
    }

    public void Com9juren(String username, String type, String page, Handler handler) {
        call("Com9juren", handler, "username", username, "type", type, "page", page);
    }

    /** A 775m shop; username may be the owner's mobile. */
    public void Com775(String username, String page, Handler handler) {
        call("Com775", handler, "username", username, "page", page);
    }

    public void My(Context ctx, String username, String type, String module, String page, Handler handler) {
        call("My", handler, "username", username, "type", type, "module", module, "page", page);
    }

    public void MyPost(String username, String itemid, Handler handler) {
        call("MyPost", handler, "username", username, "itemid", itemid);
    }

    /** One level of a category tree; flag 0 when parentid has no children. */
    public void CatLink(Context ctx, String type, String parentid, String catid, Handler handler) {
        call("CatLink", handler, "type", type, "parentid", parentid, "catid", catid);
    }

    /** One level of the region tree; flag 0 when parentid has no children. */
    public void AreaLink(Context ctx, String parentid, Handler handler) {
        call("AreaLink", handler, "parentid", parentid);
    }

    public void MarketingStaff(Context ctx, String username, String truename, String nativePlace, String idCard,
            String workYear, String catid, String img, Handler handler) {
        call("MarketingStaff", handler, "username", username, "truename", truename, "nativePlace", nativePlace,
                "idCard", idCard, "workYear", workYear, "catid", catid, "img", img);
    }

    public void BankList(Handler handler) {
        call("BankList", handler);
    }

    public void CreditApply(String username, String credit, String bankName, String account, String payeeName,
            Handler handler) {
        call("CreditApply", handler, "username", username, "credit", credit, "bankName", bankName,
                "account", account, "payeeName", payeeName);
    }

    /** A static page by key, for example "MScredits"; msg is its HTML. */
    public void Page(Context ctx, String key, Handler handler) {
        call("Page", handler, "key", key);
    }
}
