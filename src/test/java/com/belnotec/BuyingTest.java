package com.belnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnotec.activity.HomepageActivity;
import com.belnotec.activity.R;
import com.belnotec.activity.RegisterLoginActivity;
import com.belnotec.base.PictureActivity;
import com.belnotec.publish.BuyerActivity;
import com.belnotec.supplyAndbuy.BuyInfoActivity;
import com.belnotec.supplyAndbuy.CardActivity;
import com.belnotec.supplyAndbuy.CheckQuotationActivity;
import com.belnotec.supplyAndbuy.QuoteActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BuyingTest extends AppTest {
    /** Publishes a buy request (5吨, valid for days) as user; returns its itemid. */
    private static String publish(String user, String title, String catid, String days, String images) throws Exception {
        // Amount 5 and unit 吨 are fixed and days is sent as totime; the reply's msg is returned as
        // the itemid.
        return call("Buyer", "username", user, "catid", catid, "title", title, "amount", "5", "unit", "吨", "totime", days,
                "truename", "张三", "mobile", "13900000000", "note", "需要" + title, "imagepath", images).getString("msg");
    }

    private static String publisher() throws Exception {
        // A freshly registered user, so each test publishes as someone new.
        return register(newMobile()).getString("username");
    }

    /** Home page 2, the buy requests, with its list. */
    private static ListView buyList() {
        HomepageActivity home = open(HomepageActivity.class, null, null);
        click(home, R.id.tab2);
        // The list lives on the home page's second tab, opened by clicking tab2.
        return (ListView) home.findViewById(R.id.fragment_third_listview);
    }

    /** The texts of a list's rows, one row per line. */
    private static String rows(ListView lv) {
        StringBuilder sb = new StringBuilder();
        // The cast needs the list to have a header or footer; the wrapped adapter counts only data
        // rows.
        ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        // Each row is built fresh; newlines become spaces, so a row's text ends in a space, as the
        // expected first row in browseBuyRequests shows.
        for (int i = 0; i < a.getCount(); i++) sb.append(screenText(a.getView(i, null, lv)).replace('\n', ' ')).append('\n');
        return sb.toString();
    }

    private static int count(ListView lv) {
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The list's load-more footer. */
    private static ViewGroup footer(ListView lv) {
        // The outer adapter's last position is the footer row.
        return (ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
    }

    /** The view under root showing exactly this text. */
    private static void waitForPopup(String text) {
        // Polls until a showing popup holds the text anywhere in it.
        waitFor(() -> popup() != null && screenText(popup()).contains(text));
    }

    private static String uniq() {
        // The last five digits of a fresh mobile, used to mark titles.
        return newMobile().substring(6);
    }

    private static String inDays(int days) {
        // The multiplier is a long, so large day counts do not overflow int; this gives the date
        // shown for a request valid that many days.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    private static BuyInfoActivity details(String mode, String itemid) {
        BuyInfoActivity a = open(BuyInfoActivity.class, mode, itemid);
        // text1 fills once the details reply arrives.
        waitFor(() -> text(a, R.id.text1).length() > 0);
        return a;
    }

    private static JSONObject row(String table, String key, String value) {
        JSONArray t = server.table(table);
        // Searches from the end, so the newest matching row wins.
        for (int i = t.length() - 1; i >= 0; i--) {
            if (t.optJSONObject(i).optString(key).equals(value)) return t.optJSONObject(i);
        }
        return null;
    }

    // Browse buy requests; the filter is labelled 有效期; the refresh header shows only when pulled
    @Test
    public void browseBuyRequests() throws Exception {
        String title = "实木餐桌" + uniq();
        // Published with seven days of validity, so the row should show the date seven days from
        // now.
        String id = publish(publisher(), title, "133", "7", "");
        ListView lv = buyList();
        waitFor(() -> rows(lv).contains(title));
        // The filter label 有效期 comes right after 搜索 in the page text.
        assertTrue(screenText((View) lv.getParent()).contains("\n搜索\n有效期\n"));
        // Child 0 is the header row, collapsed until pulled.
        View header = lv.getChildAt(0);
        assertEquals(0, header.getHeight());
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        // A 400-pixel downward drag at the top grows the header content to (int)(400 / 1.8) = 222.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
        header.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY), 0); // as the list measures a row
        assertTrue(header.getMeasuredHeight() > 0);
        // The newest request comes first.
        assertEquals(title + " 采购量：5吨 有效期：" + inDays(7) + " 已有0人报价 ", rows(lv).split("\n")[0]);
        // Position 1 is the first data row, since the header holds 0.
        lv.performItemClick(null, 1, 0);
        Intent next = nextStarted();
        assertEquals(BuyInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("others", next.getStringExtra("Info"));
        // Info gives the mode and Info2 the itemid for BuyInfoActivity.
        assertEquals(id, next.getStringExtra("Info2"));
    }

    // Buy list rules: the category popup, paging asks for page 2 and appends, the time filter
    @Test
    public void filterAndPageBuyRequests() throws Exception {
        String k = uniq(), user = publisher();
        // Category 132 gets twelve requests, eleven beds and this one-day one; 131 gets one sofa.
        publish(user, "一天" + k, "132", "1", "");
        for (int i = 1; i <= 11; i++) publish(user, "床" + k + "-" + i, "132", "7", "");
        publish(user, "沙发" + k, "131", "7", "");
        ListView lv = buyList();
        View page = (View) lv.getParent();
        waitFor(() -> rows(lv).contains("沙发" + k));
        page.findViewById(R.id.spinner).performClick();
        popup().findViewById(R.id.spinner1).performClick();
        waitForPopup("床");
        // Picking 床 in the category popup also labels the spinner.
        withText(popup(), "床").performClick();
        assertEquals("床", ((TextView) page.findViewById(R.id.spinner)).getText().toString());
        // A page holds 10 rows, newest first, so page one is 床-11 down to 床-2 and leaves the sofa
        // out.
        waitFor(() -> count(lv) == 10);
        assertFalse(rows(lv).contains("沙发" + k));
        assertTrue(rows(lv).contains("床" + k + "-11"));
        footer(lv).performClick();
        // The trailing space tells 床-1 apart from 床-10 and 床-11.
        waitFor(() -> rows(lv).contains("床" + k + "-1 "));
        assertTrue(count(lv) > 10);
        // Page two is appended, so the first row is still the newest.
        assertTrue(rows(lv).startsWith("床" + k + "-11"));
        footer(lv).performClick();
        // A further load that brings nothing hides the footer's content.
        waitFor(() -> footer(lv).getChildAt(0).getVisibility() == View.GONE); // the end of the list
        ((Spinner) page.findViewById(R.id.time)).setSelection(1);
        // Selection 1 of the time spinner keeps the one-day request and drops the seven-day beds.
        waitFor(() -> rows(lv).contains("一天" + k));
        assertFalse(rows(lv).contains("床" + k));
        // A new filter shows the footer again.
        assertEquals(View.VISIBLE, footer(lv).getChildAt(0).getVisibility());
    }

    // Search buy requests (load-more pages through the search)
    @Test
    public void searchBuyRequests() throws Exception {
        String k = uniq(), user = publisher();
        for (int i = 1; i <= 11; i++) publish(user, "柚木" + k + "-" + i, "111", "7", "");
        publish(user, "松木" + k, "111", "7", "");
        ListView lv = buyList();
        waitFor(() -> rows(lv).contains("松木" + k));
        View page = (View) lv.getParent();
        ((TextView) page.findViewById(R.id.autoCompleteTextView)).setText("柚木" + k);
        page.findViewById(R.id.search).performClick();
        // The search finds the eleven matching titles; ten come on the first page and the other
        // title is left out.
        waitFor(() -> count(lv) == 10 && !rows(lv).contains("松木"));
        footer(lv).performClick();
        // Load-more continues the search, adding the eleventh.
        waitFor(() -> count(lv) == 11);
        assertTrue(rows(lv).contains("柚木" + k + "-1 "));
    }

    // Buy list, search and page rules: a refusal is shown (and stops load-more); no server shows net_error
    @Test
    public void buyListErrors() throws Exception {
        ListView lv = buyList();
        View page = (View) lv.getParent();
        // Waits for the first load to end either way, then clears toasts so the search's toast is
        // seen fresh.
        waitFor(() -> ShadowToast.shownToastCount() > 0 || count(lv) > 0);
        ShadowToast.reset();
        ((TextView) page.findViewById(R.id.autoCompleteTextView)).setText("没有这种货" + uniq());
        page.findViewById(R.id.search).performClick();
        waitForToast("暂无相关信息");
        assertEquals(0, count(lv));
        // A refused page hides the footer content, so load-more stops.
        assertEquals(View.GONE, footer(lv).getChildAt(0).getVisibility());
        // Itemid 0 matches no request.
        open(BuyInfoActivity.class, "others", "0");
        waitForToast("信息不存在或已删除");
        String id = publish(publisher(), "断网" + uniq(), "111", "7", "");
        // From here on requests go to a local address where the test expects no server to answer.
        System.setProperty("belnotec.server", "http://127.0.0.1:1/");
        open(BuyInfoActivity.class, "others", id);
        waitForToast(lv.getContext().getString(R.string.net_error));
    }

    // View a buy request: others, self and owner modes
    @Test
    public void viewBuyRequest() throws Exception {
        String pub = publisher(), title = "橡木" + uniq();
        // Two picture URLs joined by |, with a trailing |.
        String img = server.baseUrl() + "upload/a.png|" + server.baseUrl() + "upload/b.png|";
        String id = publish(pub, title, "111", "3", img);
        loggedIn();
        BuyInfoActivity a = details("others", id);
        String shown = screenText(a.findViewById(android.R.id.content));
        for (String s : new String[] { title, "采购数量：5吨", "交易状态：求购中", "有  效  期：" + inDays(3), "详情：需要" + title, "我要报价", "提醒发布者" }) {
            assertTrue(s, shown.contains(s));
        }
        // The first child of image_layout holds one view per picture.
        ViewGroup images = (ViewGroup) ((ViewGroup) a.findViewById(R.id.image_layout)).getChildAt(0);
        assertEquals(2, images.getChildCount());
        images.getChildAt(1).performClick();
        // Tapping the second picture starts a viewer with Index 1.
        assertEquals(1, nextStarted().getIntExtra("Index", -1));
        click(a, R.id.vcard);
        Intent card = nextStarted();
        assertEquals(CardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(pub, card.getStringExtra("Info"));
        click(a, R.id.button1);
        Intent quote = nextStarted();
        assertEquals(QuoteActivity.class.getName(), quote.getComponent().getClassName());
        assertEquals(id, quote.getStringExtra("Info"));

        BuyInfoActivity self = details("self", id);
        // In self mode, button1 reads 继续发布 and button2 opens the edit form for this itemid.
        assertEquals("继续发布", text(self, R.id.button1));
        click(self, R.id.button2);
        Intent edit = nextStarted();
        assertEquals(BuyerActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getStringExtra("Info"));

        BuyInfoActivity owner = details("mine", id);
        assertEquals("点击修改", text(owner, R.id.button1));
        click(owner, R.id.button2);
        Intent quotes = nextStarted();
        assertEquals(CheckQuotationActivity.class.getName(), quotes.getComponent().getClassName());
        // In mine mode, button2 opens the quotes list with Type 1.
        assertEquals(1, quotes.getIntExtra("Type", 0));
        assertEquals(id, quotes.getStringExtra("Info"));
    }

    // Favourite a buy request
    @Test
    public void favouriteBuyRequest() throws Exception {
        String id = publish(publisher(), "收藏" + uniq(), "111", "7", "");
        String me = loggedIn().getString("username");
        BuyInfoActivity a = details("others", id);
        assertEquals("收藏", text(a, R.id.shoucang));
        click(a, R.id.shoucang);
        waitForToast("收藏成功");
        assertEquals("已收藏", text(a, R.id.shoucang));
        // The stored favourite names the logged-in user, not the publisher.
        assertEquals(me, row("favorites", "itemid", id).getString("username"));

        BuyInfoActivity again = details("others", id);
        assertEquals("已收藏", text(again, R.id.shoucang));
        ShadowToast.reset();
        click(again, R.id.shoucang);
        idle(500);
        // Tapping an already favourited request shows no toast within 500 ms.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    // Notify the publisher
    @Test
    public void notifyPublisher() throws Exception {
        String pub = publisher(), title = "通知" + uniq();
        String id = publish(pub, title, "111", "7", "");
        JSONObject me = loggedIn();
        BuyInfoActivity a = details("others", id);
        // In others mode, button2 notifies the publisher.
        click(a, R.id.button2);
        waitForToast("已通知发布者");
        JSONObject notice = row("notices", "itemid", id);
        assertEquals(pub, notice.getString("username"));
        assertEquals(me.getString("username"), notice.getString("fromUsername"));
        // The notice's content includes the request's title.
        assertTrue(notice.getString("content").contains(title));
    }

    // Submit a quote
    @Test
    public void submitQuote() throws Exception {
        String id = publish(publisher(), "报价" + uniq(), "111", "7", "");
        String me = loggedIn().getString("username");
        QuoteActivity q = open(QuoteActivity.class, id, null);
        type(q, R.id.price, "120");
        type(q, R.id.numbers, "10");
        type(q, R.id.note, "含运费");
        pickImage(q, R.id.addpic, "quote.png");
        waitForToast("上传图片成功");
        click(q, R.id.submit);
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("报价提交后不能修改，是否确定提交？", org.robolectric.Shadows.shadowOf(d).getMessage().toString());
        // In this dialog BUTTON_NEGATIVE submits and BUTTON_POSITIVE cancels, as quoteRules shows.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForPopup("报价成功");
        JSONObject quote = row("quotes", "itemid", id);
        assertEquals(me, quote.getString("username"));
        assertEquals("120", quote.getString("price"));
        assertEquals("10", quote.getString("numbers"));
        assertEquals("含运费", quote.getString("note"));
        assertTrue(quote.getString("img").startsWith(server.baseUrl() + "upload/"));
        popup().findViewById(R.id.go).performClick();
        // The popup's go button leads back to the home page.
        assertEquals(HomepageActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // Quote rules: an empty field warns, 取消 sends nothing, a refusal is shown
    @Test
    public void quoteRules() throws Exception {
        String id = publish(publisher(), "规则" + uniq(), "111", "7", "");
        loggedIn();
        QuoteActivity q = open(QuoteActivity.class, id, null);
        type(q, R.id.numbers, "10");
        type(q, R.id.note, "含运费");
        click(q, R.id.submit);
        assertEquals("单价不能为空", ShadowToast.getTextOfLatestToast());
        // The empty-price check comes before the confirm dialog, so no dialog was shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        type(q, R.id.price, "120");
        pickImage(q, R.id.addpic, "quote.png");
        waitForToast("上传图片成功");
        click(q, R.id.submit);
        // The positive button cancels, so no quote is stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        assertNull(row("quotes", "itemid", id));

        QuoteActivity gone = open(QuoteActivity.class, "0", null);
        type(gone, R.id.price, "120");
        type(gone, R.id.numbers, "10");
        type(gone, R.id.note, "含运费");
        // Cleared so that waitForToast waits for this upload's toast rather than the earlier one
        // with the same text.
        ShadowToast.reset();
        pickImage(gone, R.id.addpic, "quote.png");
        waitForToast("上传图片成功");
        click(gone, R.id.submit);
        // Confirms for itemid 0, which the server refuses.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForToast("信息不存在或已删除");
    }

    // A picked picture whose file is gone is refused, and the screen is not left blocked
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes real files only, so a gone one stays gone
    public void quotePictureThatIsGone() throws Exception {
        loggedIn();
        QuoteActivity q = open(QuoteActivity.class, publish(publisher(), "图片" + uniq(), "111", "7", ""), null);
        click(q, R.id.addpic);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the looper so the gallery intent is started before the reply is sent.
        idle(0);
        shadowOf(q).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///gone/quote.png")));
        assertEquals("file not exists", ShadowToast.getTextOfLatestToast());
        // The last dialog shown has been closed again, so the screen does not stay blocked.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // View the quotes on my buy request
    @Test
    public void viewQuotesOnMyRequest() throws Exception {
        String me = loggedIn().getString("username");
        // Published by the logged-in user, so this is their own request.
        String id = publish(me, "我的求购" + uniq(), "111", "7", "");
        JSONObject seller = register(newMobile());
        // Puts a seller's quote on the server directly, as that seller.
        call("DoQuote", "username", seller.getString("username"), "itemid", id, "price", "88", "numbers", "3", "note", "现货", "img", "");
        // Even in others mode the publisher sees 查看报价 on button2.
        BuyInfoActivity a = details("others", id);
        assertEquals("查看报价", text(a, R.id.button2));
        click(a, R.id.button2);
        // Starts the quotes screen from the intent the button started, with its Type and Info
        // extras.
        CheckQuotationActivity c = Robolectric.buildActivity(CheckQuotationActivity.class, nextStarted()).setup().get();
        assertEquals("查看报价", text(c, R.id.title));
        ListView lv = (ListView) c.findViewById(R.id.activity_checkquotation_listview);
        waitFor(() -> count(lv) == 1);
        assertEquals(View.GONE, footer(lv).getChildAt(0).getVisibility());
        String row = rows(lv);
        // 乐从家具厂 is the company register gives every user; the total is 3 × 88 = 264.00, shown with
        // two decimals.
        for (String s : new String[] { "供应商：乐从家具厂", "数量：3", "单价：88", "总金额：264.00", "联系电话：" + seller.getString("mobile"), "备注：现货" }) {
            assertTrue(s, row.contains(s));
        }
    }

    // Publish or edit a buy request
    @Test
    public void publishAndEditBuyRequest() throws Exception {
        JSONObject me = loggedIn();
        String title = "求购板材" + uniq();
        // The controller is kept so the lifecycle can be replayed below.
        ActivityController<BuyerActivity> c = Robolectric.buildActivity(BuyerActivity.class).setup();
        BuyerActivity b = c.get();
        assertEquals("张三", text(b, R.id.truename));
        // The form is prefilled from the saved login (register's 张三 and the mobile).
        assertEquals(me.getString("mobile"), text(b, R.id.mobile));
        click(b, R.id.spinner);
        waitForPopup("实木板");
        // 实木板 is stored as catid 111.
        withText(popup(), "实木板").performClick();
        type(b, R.id.title, title);
        type(b, R.id.amount, "20");
        type(b, R.id.unit_drop, "吨");
        ((Spinner) b.findViewById(R.id.totime)).setSelection(1);
        type(b, R.id.truename, "李四");
        pickImage(b, R.id.addimage, "buy.png");
        waitForToast("上传图片成功");
        ShadowToast.reset();
        pickImage(b, R.id.addimage, "buy2.png");
        waitForToast("上传图片成功");
        c.pause().stop().restart().start().resume(); // back from the gallery: the typed name stays
        assertEquals("李四", text(b, R.id.truename));
        type(b, R.id.note, "急需");
        click(b, R.id.submit);
        waitForPopup("发布成功");
        JSONObject r = row("buy", "title", title);
        String id = r.getString("itemid");
        assertEquals("111", r.getString("catid"));
        assertEquals("20", r.getString("amount"));
        assertEquals("吨", r.getString("unit"));
        assertEquals(3, r.getInt("days"));
        assertEquals("急需", r.getString("note"));
        // The typed name replaces the prefilled one; the mobile stays the login's.
        assertEquals(me.getString("mobile") + " 李四", r.getString("mobile") + " " + r.getString("truename"));
        assertTrue(r.getString("thumb").startsWith(server.baseUrl() + "upload/"));
        // Each of the two pictures gets its own stored field, thumb and thumb1.
        assertTrue(r.getString("thumb1").startsWith(server.baseUrl() + "upload/"));
        withText(popup(), "查看记录").performClick();
        Intent look = nextStarted();
        assertEquals("self", look.getStringExtra("Info"));
        // 查看记录 opens the new request in self mode.
        assertEquals(id, look.getStringExtra("Info2"));

        // Opening with an itemid in Info loads that request for editing.
        BuyerActivity e = open(BuyerActivity.class, id, null);
        waitFor(() -> text(e, R.id.title).equals(title));
        ViewGroup thumbs = e.findViewById(R.id.bottomlayout2_view); // each remote picture shows in its own thumbnail
        waitFor(() -> thumbs.getChildAt(0).getBackground() != null && thumbs.getChildAt(1).getBackground() != null);
        assertEquals("实木板", text(e, R.id.spinner));
        assertEquals("20", text(e, R.id.amount));
        type(e, R.id.title, "改" + title);
        click(e, R.id.submit);
        waitForPopup("发布成功");
        // Editing keeps the same itemid, replaces the title, and leaves the pictures as they were.
        assertEquals(id, row("buy", "title", "改" + title).getString("itemid"));
        assertNull(row("buy", "title", title));
        assertEquals(r.getString("thumb"), row("buy", "itemid", id).getString("thumb"));
    }

    // Buy form rules: an empty category warns and sends nothing; an empty note asks first and can be sent anyway
    @Test
    public void buyerRules() throws Exception {
        loggedIn();
        String title = "规则" + uniq();
        BuyerActivity b = open(BuyerActivity.class, null, null);
        type(b, R.id.title, title);
        type(b, R.id.amount, "20");
        type(b, R.id.unit_drop, "吨");
        pickImage(b, R.id.addimage, "buy.png");
        waitForToast("上传图片成功");
        click(b, R.id.submit);
        idle(500);
        // A missing category is reported even though the other fields are filled.
        assertEquals("分类不能为空", ShadowToast.getTextOfLatestToast());
        click(b, R.id.spinner);
        waitForPopup("密度板");
        withText(popup(), "密度板").performClick();
        click(b, R.id.submit);
        // With a category but no note, a popup asks before sending.
        waitForPopup("信息尚未填写完整");
        popup().findViewById(R.id.returnback).performClick();
        // returnback closes the popup without sending.
        assertNull(popup());
        click(b, R.id.submit);
        // check sends the request anyway.
        popup().findViewById(R.id.check).performClick();
        waitForPopup("发布成功");
        // 密度板 is stored as catid 112.
        assertEquals("112", row("buy", "title", title).getString("catid"));
        // Splitting with limit -1 keeps every piece, so n matches give n + 1 pieces; this proves
        // exactly one request was stored.
        assertEquals(1, server.table("buy").toString().split(title, -1).length - 1);
    }

    // Buying rules: not logged in leads to RegisterLoginActivity (my request's quotes: nothing happens) and sends nothing
    @Test
    public void notLoggedIn() throws Exception {
        String id = publish(publisher(), "未登录" + uniq(), "111", "7", "");
        BuyInfoActivity a = details("others", id);
        click(a, R.id.shoucang);
        assertLoginAsked();
        click(a, R.id.button2);
        assertLoginAsked();
        click(open(QuoteActivity.class, id, null), R.id.submit);
        assertLoginAsked();
        click(open(BuyerActivity.class, null, null), R.id.submit);
        assertLoginAsked();
        // The quotes screen for an owner, opened with no login.
        Intent quotes = new Intent(a, CheckQuotationActivity.class).putExtra("Type", 1).putExtra("Info", id);
        Robolectric.buildActivity(CheckQuotationActivity.class, quotes).setup();
        idle(500);
        // assertLoginAsked cleared toasts, so any toast here came from the quotes screen.
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(row("favorites", "itemid", id));
        assertNull(row("notices", "itemid", id));
        // None of the refused actions reached the server.
        assertNull(row("quotes", "itemid", id));
    }

    private static void assertLoginAsked() {
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(RegisterLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Clears the toast so the next check sees only its own.
        ShadowToast.reset();
    }

    // Business card
    @Test
    public void businessCard() throws Exception {
        JSONObject u = register(newMobile());
        String name = u.getString("username");
        // fax is sent empty, so the card shows 尚未设置 for it.
        call("ChangeUserInfo", "username", name, "truename", "李四", "position", "经理", "email", "li@example.com",
                "company", "顺德木业", "fax", "", "qq", "1", "weixin", "w", "address", "a", "telephone", "t", "business", "b");
        CardActivity c = open(CardActivity.class, name, null);
        waitFor(() -> text(c, R.id.truename).equals("李四"));
        assertEquals("经理", text(c, R.id.position));
        assertEquals("顺德木业", text(c, R.id.company));
        assertEquals("传    真：尚未设置", text(c, R.id.fax));
        assertEquals("手机号：" + u.getString("mobile"), text(c, R.id.mobile));
        assertEquals("邮    箱：li@example.com", text(c, R.id.email));
        click(c, R.id.mobile);
        // Tapping the mobile starts a dial intent with a tel: Uri.
        assertEquals("tel:" + u.getString("mobile"), nextStarted().getData().toString());
    }
}
