/*
 * Robolectric tests of the member centre on home page 4 and the screens its rows open. They cover
 * the profile header, messenger application and status, points exchange, history and rules,
 * quotes, the chat list, notices, favourites, entrusts, paging and the upload of a messenger's
 * position. Most tests log in, change the test server's user record or tables directly, and then
 * open page 4 through page4, reaching its views through FragmentFifth's static view. A row is
 * tapped with row; start turns the intent it returns into a live activity, and rows turns list
 * contents into text for comparison. Failures are forced by system properties that redirect the
 * server or the point store.
 */
package com.belnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnotec.activity.BelnoTecApplication;
import com.belnotec.activity.FragmentFifth;
import com.belnotec.activity.HomepageActivity;
import com.belnotec.activity.R;
import com.belnotec.activity.rong.RongCloudEvent;
import com.belnotec.vipcenter.DealerRegisterActivity;
import com.belnotec.vipcenter.DealerRegisterFirstActivity;
import com.belnotec.vipcenter.DealerRegisterWelActivity;
import com.belnotec.vipcenter.InfoCenterActivity;
import com.belnotec.vipcenter.IntegralActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;

/** Member centre (home page 4) and the screens its rows open. */
public class MemberCentreTest extends AppTest {
    /** Opens the home screen and its page 4 as the user does; waits for the profile to load. */
    private static void page4() {
        // The tab click loads the profile asynchronously; idle(300) lets the posted work run, and
        // the progress view going GONE marks the reply as handled.
        click(open(HomepageActivity.class, null, null), R.id.tab4);
        idle(300);
        waitFor(() -> v(R.id.progress).getVisibility() == View.GONE);
    }

    private static View v(int id) {
        // Reads from the fifth fragment's static view, so it works only after the home screen has
        // built that page, and it always sees the latest instance.
        return FragmentFifth.v.findViewById(id);
    }

    private static String vt(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    /** Pulls a page or list down, as to refresh it. */
    private static void pull(View pull) {
        // All four events share one time stamp. The finger goes down at y 0, moves to 400 and then
        // 900, and lifts at 900: a 900-pixel drag at x 10 that the pull-to-refresh views take as a
        // pull.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 400 },
                { MotionEvent.ACTION_MOVE, 900 }, { MotionEvent.ACTION_UP, 900 } }) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        }
    }

    /** Pulls page 4 down to refresh and waits for the reply. */
    private static void refresh() {
        // This is the same wait as in page4: the progress view goes GONE once the new reply has
        // been handled.
        pull(v(R.id.forthfragment_pull_refresh_listview));
        idle(300);
        waitFor(() -> v(R.id.progress).getVisibility() == View.GONE);
    }

    /** Taps a row of page 4; returns the screen it starts (null: none). */
    private static Intent row(int id) {
        while (nextStarted() != null) ;
        // The loop above empties the queue of started intents, so what comes back is only what
        // this click started.
        v(id).performClick();
        return nextStarted();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent i) throws Exception {
        // setup runs the create, start, resume and visible steps, so the returned activity is live
        // and holds its intent's extras. The intent must be explicit, because getComponent must
        // not be null.
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    private static String screen(Activity a) {
        return screenText(a.getWindow().getDecorView());
    }

    /** The texts of a list's rows (header and footer left out) and their count. */
    private static String rows(ListView l) {
        // The list must have a header or footer, since only then does ListView wrap its adapter in
        // HeaderViewListAdapter; the inner adapter holds just the data rows.
        ListAdapter a = ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
        // The count prefix lets callers wait with startsWith, for example on "2 rows".
        StringBuilder sb = new StringBuilder(a.getCount() + " rows\n");
        for (int i = 0; i < a.getCount(); i++) sb.append(screenText(a.getView(i, null, l)));
        return sb.toString();
    }

    private static String shortName(Intent i) {
        // The short class name can still hold a leading package part, so everything up to the last
        // dot is stripped.
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    // Profile header: cached, then filled by UserInfo, reloaded by pull-to-refresh
    @Test
    public void profileHeaderLoadsAndRefreshes() throws Exception {
        JSONObject me = loggedIn();
        // server.user returns the server's live record, so the next request sees any change made
        // to it.
        JSONObject u = server.user(me.getString("username"));
        u.put("credit", 120);
        HomepageActivity home = open(HomepageActivity.class, null, null);
        // Before page 4 is chosen, the header already shows the cached login: its name and 100
        // points, not the 120 just set on the server.
        assertEquals("张三", vt(R.id.truename));
        assertEquals("积分：100", vt(R.id.visitor));
        click(home, R.id.tab4);
        idle(300);
        // Choosing page 4 requests UserInfo, which brings the 120.
        waitFor(() -> vt(R.id.visitor).equals("积分：120"));
        u.put("truename", "李四").put("credit", 130);
        refresh();
        assertEquals("李四", vt(R.id.truename));
        assertEquals("积分：130", vt(R.id.visitor));
        // The refreshed profile is written back to the cached logininfo.
        assertTrue(shared().getString("logininfo", "").contains("李四"));
    }

    // Messenger row by staff status, and the pages it opens
    @Test
    public void messengerRowFollowsStaffStatus() throws Exception {
        JSONObject me = loggedIn();
        JSONObject u = server.user(me.getString("username"));
        page4();
        // At the starting staff value the row opens the welcome screen. Each staff change below is
        // followed by a refresh, so the row acts on the new value.
        assertEquals("DealerRegisterWelActivity", shortName(row(R.id.layout4)));
        u.put("staff", 0);
        refresh();
        Activity auditing = start(row(R.id.layout4));
        // Staff 0 opens the screen saying the application is under review.
        assertTrue(screen(auditing).contains("正在审核中"));
        u.put("staff", 2);
        refresh();
        Activity study = start(row(R.id.layout4));
        waitFor(() -> screen(study).contains("信息员工作规范"));
        u.put("staff", 3);
        refresh();
        // At staff 3 the application row is hidden and layout5 takes over; the value is also saved
        // as staff in shared preferences.
        assertEquals(View.GONE, v(R.id.layout4).getVisibility());
        Activity reading = start(row(R.id.layout5));
        waitFor(() -> screen(reading).contains("每提交一条有效信息可获得积分"));
        assertEquals(3, shared().getInt("staff", 0));
    }

    // Exchange points (IntegralActivity tab 1, messenger)
    @Test
    public void messengerExchangesPoints() throws Exception {
        JSONObject me = loggedIn();
        JSONObject u = server.user(me.getString("username"));
        u.put("staff", 3);
        page4();
        // The currency row opens the points screen, which loads the balance itself.
        IntegralActivity points = start(row(R.id.currency));
        idle(300);
        waitFor(() -> text(points, R.id.integral).equals("您当前积分：100分"));
        // 100 points show as 10 yuan, one yuan per 10 points. Exchanging 50 below is confirmed as
        // 5 yuan and leaves 50 on the server.
        assertEquals("可换金额：10元", text(points, R.id.integral2));
        type(points, R.id.credit, "50");
        type(points, R.id.name, "张三");
        type(points, R.id.account, "6222000011112222");
        click(points, R.id.submit);
        waitForToast("兑换申请已提交，5元将转入您的账户");
        assertTrue(points.isFinishing());
        assertEquals(50, u.getInt("credit"));
        // The last cashout row is the one just made; it records the bank name and account that the
        // screen sent.
        JSONObject cash = server.table("cashouts").getJSONObject(server.table("cashouts").length() - 1);
        assertEquals("中国工商银行", cash.getString("bankName"));
        assertEquals("6222000011112222", cash.getString("account"));
    }

    // Exchange rules: only messengers exchange; no bank before the list loads, or empty amount, warns; above the balance is refused here, then by the server
    @Test
    public void exchangeRules() throws Exception {
        JSONObject me = loggedIn();
        // The screen is opened without page 4, so no staff value is cached and the first submit is
        // refused as coming from a non-messenger.
        IntegralActivity points = open(IntegralActivity.class, "100", "10");
        type(points, R.id.credit, "50");
        type(points, R.id.name, "张三");
        type(points, R.id.account, "1");
        click(points, R.id.submit);
        assertEquals("您还不是信息员，请先注册为信息员", ShadowToast.getTextOfLatestToast());
        // With staff 3 cached, the next check is the bank, which stays empty until the bank list
        // has loaded.
        shared().edit().putInt("staff", 3).commit();
        click(points, R.id.submit);
        assertEquals("收款银行不能为空", ShadowToast.getTextOfLatestToast());
        // Waiting for the screen's own load to finish lets the later submits pass the bank rule.
        idle(300);
        waitFor(() -> text(points, R.id.integral).length() > 0);
        type(points, R.id.credit, "");
        click(points, R.id.submit);
        assertEquals("兑换数值不能为空", ShadowToast.getTextOfLatestToast());
        // 101 is above the 100 points shown, so the screen refuses it without sending a request.
        type(points, R.id.credit, "101");
        click(points, R.id.submit);
        assertEquals("您输入的兑换数值大于可换金额", ShadowToast.getTextOfLatestToast());
        // The server's credit is lowered after the screen has loaded 100, so 50 passes the local
        // check. The server then refuses it and keeps 20, and the screen stays open.
        server.user(me.getString("username")).put("credit", 20);
        type(points, R.id.credit, "50");
        click(points, R.id.submit);
        waitForToast("兑换积分超过当前积分");
        assertEquals(20, server.user(me.getString("username")).getInt("credit"));
        assertFalse(points.isFinishing());
    }

    // Points history (tab 2)
    @Test
    public void pointsHistoryListsTheCreditsLog() throws Exception {
        JSONObject me = loggedIn();
        call("Buyer", "username", me.getString("username"), "title", "求购橡木板", "catid", "111", "amount", "5", "unit", "方");
        // The post adds an entry to the credits log, so the history holds two rows, newest first.
        IntegralActivity points = open(IntegralActivity.class, "110", "11");
        click(points, R.id.button_center);
        ListView list = points.findViewById(R.id.fragment_intergral_listview);
        waitFor(() -> rows(list).startsWith("2 rows"));
        String rows = rows(list);
        assertTrue(rows, rows.indexOf("发布求购信息") < rows.indexOf("注册奖励"));
        // The figures 10 and 110 on adjacent lines fit a 10-point entry on the 100-point start.
        assertTrue(rows, rows.contains("\n10\n110\n"));
        // The adapter's last item is the footer that loads more; its first child is hidden once
        // the server has no further page.
        ViewGroup more = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        more.performClick();
        waitForToast("没有更多数据了");
        assertEquals(View.GONE, more.getChildAt(0).getVisibility());
        // Pull-to-refresh reloads the first page and shows the footer's child again.
        pull(list);
        waitFor(() -> rows(list).startsWith("2 rows"));
        assertEquals(View.VISIBLE, more.getChildAt(0).getVisibility());
    }

    // Points rules (tab 3)
    @Test
    public void pointsRulesShowTheServerPage() throws Exception {
        loggedIn();
        IntegralActivity points = open(IntegralActivity.class, "100", "10");
        click(points, R.id.button_right);
        waitFor(() -> text(points, R.id.info).contains("注册即送100积分"));
    }

    // My quotes (layout9 → CheckQuotationActivity Type 4)
    @Test
    public void myQuotesListTheQuotesIMade() throws Exception {
        JSONObject buyer = register(newMobile());
        // The Buyer reply's msg is the new item's id, which the quote then refers to.
        String item = call("Buyer", "username", buyer.getString("username"), "title", "求购铰链", "catid", "121",
                "amount", "100", "unit", "个").getString("msg");
        JSONObject me = loggedIn();
        call("DoQuote", "username", me.getString("username"), "itemid", item, "price", "2.5", "numbers", "100", "note", "现货");
        page4();
        Intent i = row(R.id.layout9);
        assertEquals(4, i.getIntExtra("Type", 0));
        Activity quotes = start(i);
        assertEquals("我的报价", text(quotes, R.id.title));
        ListView list = quotes.findViewById(R.id.activity_checkquotation_listview);
        waitFor(() -> rows(list).startsWith("1 rows"));
        String rows = rows(list);
        // The total of 250.00 is the price of 2.5 times the 100 pieces quoted.
        assertTrue(rows, rows.contains("求购铰链") && rows.contains("单价：2.5") && rows.contains("总金额：250.00"));
    }

    // Chat list: opens when chat is connected, else the restart toast
    @Test
    public void chatListNeedsAConnectedChat() throws Exception {
        loggedIn();
        page4();
        // The conversation list's start count is compared before and after each click, so only a
        // click that really opens the list raises it.
        int starts = RongIM.getInstance().getConversationListStarts();
        v(R.id.layout10).performClick();
        // Before isInit is set, the row shows a toast and starts nothing.
        assertEquals("聊天服务注册失败，请重启后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(starts, RongIM.getInstance().getConversationListStarts());
        BelnoTecApplication.isInit = true; // as the chat connect does
        v(R.id.layout10).performClick();
        assertEquals(starts + 1, RongIM.getInstance().getConversationListStarts());
    }

    // Info centre: a chat message raises the badge; the row opens my notices and zeroes it
    @Test
    public void infoCentreListsNoticesAndClearsTheBadge() throws Exception {
        JSONObject me = loggedIn();
        String item = call("Buyer", "username", me.getString("username"), "title", "求购拉手", "catid", "122",
                "amount", "50", "unit", "个").getString("msg");
        JSONObject other = register(newMobile());
        // DoNotification creates the notice about the posted item that the info centre lists
        // later.
        call("DoNotification", "username", other.getString("username"), "toUsername", me.getString("username"), "itemid", item);
        page4();
        RongCloudEvent.getInstance().setOtherListener(); // as the chat connect does
        // The receive listener set above is fed an empty message; idle lets its update run, which
        // raises infocenter_newmsg to 1 and shows the badge.
        RongIM.getInstance().getReceiveMessageListener().onReceived(new Message(), 0);
        idle(10);
        assertEquals(1, shared().getInt("infocenter_newmsg", 0));
        assertEquals(View.VISIBLE, v(R.id.badgeView).getVisibility());
        assertEquals("1", vt(R.id.badgeView));
        InfoCenterActivity info = start(row(R.id.layout3));
        // Opening the info centre clears both the stored count and the badge on page 4.
        assertEquals(View.GONE, v(R.id.badgeView).getVisibility());
        assertEquals(0, shared().getInt("infocenter_newmsg", -1));
        ListView list = info.findViewById(R.id.activity_memberlist_listview);
        waitFor(() -> rows(list).startsWith("1 rows"));
        String rows = rows(list);
        // The notice text names the sender's profile and includes the sender's mobile.
        assertTrue(rows, rows.contains("求购拉手") && rows.contains("张三（乐从家具厂）对您的求购“求购拉手”感兴趣，联系电话：" + other.getString("mobile")));
    }

    // The other rows open their screens
    @Test
    public void otherRowsOpenTheirScreens() throws Exception {
        JSONObject me = loggedIn();
        page4();
        assertEquals("CollectionActivity", shortName(row(R.id.layout2)));
        assertEquals("MyEntrustInfoActivity", shortName(row(R.id.layout1)));
        // block1 to block3 open the quotation list with Type 1 to 3, while layout9 gives Type 4.
        for (int b = 1; b <= 3; b++) {
            Intent i = row(new int[] { R.id.block1, R.id.block2, R.id.block3 }[b - 1]);
            assertEquals("CheckQuotationActivity", shortName(i));
            assertEquals(b, i.getIntExtra("Type", 0));
        }
        Intent shop = row(R.id.layout11);
        assertEquals("ShopActivity", shortName(shop));
        // The shop row passes the user's mobile as Info and a fixed Info2 string.
        assertEquals(me.getString("mobile"), shop.getStringExtra("Info"));
        assertEquals("775m", shop.getStringExtra("Info2"));
        Activity report = start(row(R.id.layout8));
        waitFor(() -> screen(report).contains("发现虚假信息请注明信息编号与原因"));
        Activity account = start(row(R.id.layout6));
        assertTrue(screen(account).contains("手机号：" + me.getString("mobile")));
        assertEquals("SettingGPSActivity", shortName(row(R.id.layout7)));
    }

    // My favourites lists a favourite just added
    @Test
    public void favouritesListAFavouriteJustAdded() throws Exception {
        JSONObject seller = register(newMobile());
        String item = call("Buyer", "username", seller.getString("username"), "title", "求购滑轨", "catid", "123",
                "amount", "20", "unit", "套").getString("msg");
        JSONObject me = loggedIn();
        call("AddFavorite", "username", me.getString("username"), "source", "buy", "itemid", item);
        page4();
        Activity favs = start(row(R.id.layout2));
        ListView list = favs.findViewById(R.id.activity_memberlist_listview);
        waitFor(() -> rows(list).startsWith("1 rows"));
        // The favourite's title is followed by its source label on the next line.
        assertTrue(rows(list), rows(list).contains("求购滑轨\n求购"));
        while (nextStarted() != null) ;
        // Position 1 is the first data row, since position 0 is the list's header; the drain above
        // keeps older intents out.
        list.performItemClick(null, 1, 0);
        Intent open = nextStarted();
        assertEquals("BuyInfoActivity", shortName(open));
        // The item id reaches the detail screen as Info2.
        assertEquals(item, open.getStringExtra("Info2"));
    }

    // My entrusts lists an entrust just made
    @Test
    public void myEntrustsListAnEntrustJustMade() throws Exception {
        JSONObject me = loggedIn();
        call("TempEntrust", "username", me.getString("username"), "truename", "张三", "mobile", me.getString("mobile"),
                "content", "想找一批橡木家具");
        page4();
        Activity entrusts = start(row(R.id.layout1));
        ListView list = entrusts.findViewById(R.id.activity_memberlist_listview);
        waitFor(() -> rows(list).startsWith("1 rows"));
        assertTrue(rows(list), rows(list).contains("想找一批橡木家具"));
    }

    // Paging: a list with more than one page asks for page 2 and appends it
    @Test
    public void listsPageOnLoadMore() throws Exception {
        JSONObject me = loggedIn();
        String item = call("Buyer", "username", me.getString("username"), "title", "求购板材", "catid", "111",
                "amount", "1", "unit", "方").getString("msg");
        JSONObject other = register(newMobile());
        // Eleven notices are one more than the ten rows the first page shows, so load more appends
        // one row and the next load finds none.
        for (int n = 0; n < 11; n++) {
            call("DoNotification", "username", other.getString("username"), "toUsername", me.getString("username"), "itemid", item);
        }
        InfoCenterActivity info = open(InfoCenterActivity.class, null, null);
        ListView list = info.findViewById(R.id.activity_memberlist_listview);
        waitFor(() -> rows(list).startsWith("10 rows"));
        View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        more.performClick();
        waitFor(() -> rows(list).startsWith("11 rows"));
        more.performClick();
        waitForToast("没有更多数据了");
        // The failed load more leaves the rows as they were.
        assertTrue(rows(list).startsWith("11 rows"));
    }

    // Messenger welcome: next opens the application form; 隐私政策 opens the web page
    @Test
    public void messengerWelcome() throws Exception {
        loggedIn();
        Activity wel = open(DealerRegisterWelActivity.class, null, null);
        TextView privacy = wel.findViewById(R.id.msprivate);
        ((Spanned) privacy.getText()).getSpans(0, privacy.length(), ClickableSpan.class)[0].onClick(privacy);
        // The first clickable span in the privacy text starts WebViewActivity with the page link
        // as Info.
        Intent web = nextStarted();
        assertEquals("WebViewActivity", shortName(web));
        assertEquals("http://app.example/weixin/page/index.html?type=MSprivacy", web.getStringExtra("Info"));
        click(wel, R.id.next);
        assertEquals("DealerRegisterFirstActivity", shortName(nextStarted()));
        // next replaces the welcome screen, which finishes.
        assertTrue(wel.isFinishing());
    }

    /** The application form (either version), once its categories and areas have loaded. */
    private static <T extends Activity> T form(Class<T> screen) {
        T form = open(screen, null, null);
        // address2 exists only once the form's layout is in place; after that, both second-level
        // spinners must fill, with three categories and at least one city.
        waitFor(() -> form.findViewById(R.id.address2) != null);
        Spinner cat2 = form.findViewById(R.id.classification2), city = form.findViewById(R.id.address2);
        waitFor(() -> cat2.getCount() == 3 && city.getCount() > 0);
        return form;
    }

    /** Picks a gallery picture for the front (white) or back (black) photo and waits for its upload. */
    private static void photo(Activity form, int button) throws Exception {
        // A real 4 by 4 PNG file is written because the screen reads the chosen picture from its
        // URI; the file is removed when the JVM exits.
        File f = File.createTempFile("idcard", ".png");
        f.deleteOnExit();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", f);
        // Clearing toasts makes waitForToast wait for this upload's toast, not one left over from
        // the first photo.
        ShadowToast.reset();
        click(form, button);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's positive button leads to the gallery pick, and idle(1) lets the resulting
        // start be recorded.
        idle(1);
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick is handed back as OK with the file's URI, which starts the upload.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        waitForToast("上传图片成功");
    }

    /** Picks 拉手 and 东莞市, fills name, ID number and years, adds both photos and submits. */
    private static void apply(Activity form) throws Exception {
        Spinner cat2 = form.findViewById(R.id.classification2), city = form.findViewById(R.id.address2);
        ((Spinner) form.findViewById(R.id.classification)).setSelection(1, false);
        // Choosing the second top category reloads the second spinner; waiting for its new first
        // item makes sure index 1 is picked from the new list.
        waitFor(() -> cat2.getItemAtPosition(0).toString().equals("铰链"));
        cat2.setSelection(1, false);
        ((Spinner) form.findViewById(R.id.address1)).setSelection(1, false);
        // The area works the same way: the city list must be refilled before its second entry is
        // chosen.
        waitFor(() -> city.getItemAtPosition(0).toString().equals("佛山市"));
        city.setSelection(1, false);
        type(form, R.id.truename, "张三");
        type(form, R.id.IDcard, "440681199001011234");
        type(form, R.id.workYear, "5");
        photo(form, R.id.white);
        photo(form, R.id.black);
        click(form, R.id.submit);
        waitForToast("申请已提交，请等待审核");
    }

    // Apply as messenger: category, area, name, ID, years, two photos, submit
    @Test
    public void applyAsMessenger() throws Exception {
        JSONObject me = loggedIn();
        apply(form(DealerRegisterFirstActivity.class));
        assertEquals("DealerRegisterAuditingActivity", shortName(nextStarted()));
        JSONObject u = server.user(me.getString("username"));
        // The application sets staff to 0 and stores the chosen category and city names.
        assertEquals(0, u.getInt("staff"));
        assertEquals("拉手", u.getString("goodAt"));
        assertEquals("东莞市", u.getString("nativePlace"));
        JSONObject a = server.table("staff").getJSONObject(server.table("staff").length() - 1);
        assertEquals("440681199001011234", a.getString("idCard"));
        // img holds the two uploaded picture URLs joined by a bar, front photo first.
        assertTrue(a.getString("img"), a.getString("img").matches("http://127\\.0\\.0\\.1:\\d+/upload/\\d+\\.\\w+\\|http.*"));
    }

    // The older application form sends the chosen category and area, each in its own field
    @Test
    public void olderApplicationSendsCategoryAndArea() throws Exception {
        JSONObject me = loggedIn();
        Activity form = form(DealerRegisterActivity.class);
        apply(form);
        // The older form closes itself after submitting.
        assertTrue(form.isFinishing());
        JSONObject u = server.user(me.getString("username"));
        assertEquals("拉手 东莞市", u.getString("goodAt") + " " + u.getString("nativePlace"));
    }

    // Application rules: empty fields warn in order; an ID number outside 15-18 characters is refused
    @Test
    public void messengerApplicationRules() throws Exception {
        JSONObject me = loggedIn();
        DealerRegisterFirstActivity form = form(DealerRegisterFirstActivity.class);
        click(form, R.id.submit);
        // With everything empty, the first warning is about the name.
        assertEquals("真实姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(form, R.id.truename, "张三");
        type(form, R.id.IDcard, "4406811990");
        type(form, R.id.workYear, "5");
        click(form, R.id.submit);
        // Once name, ID and years are filled, the next missing field is the front photo.
        assertEquals("正面照不能为空", ShadowToast.getTextOfLatestToast());
        photo(form, R.id.white);
        photo(form, R.id.black);
        click(form, R.id.submit);
        // The ID number has 10 characters, fewer than the 15 to 18 allowed, so the screen refuses
        // it.
        assertEquals("你输入的身份证号格式错误", ShadowToast.getTextOfLatestToast());
        idle(100);
        // The idle gives any request time to arrive; the server's staff stays 1, so nothing was
        // sent.
        assertEquals(1, server.user(me.getString("username")).getInt("staff"));
    }

    /** The user applies to be a messenger (good at 实木板) and is approved: staff 3. */
    private static void becomeMessenger(String name) throws Exception {
        call("MarketingStaff", "username", name, "truename", "张三", "nativePlace", "21", "idCard", "440681199001011234",
                "workYear", "5", "catid", "111", "img", "a|b");
        // Staff is set straight to 3 on the server, skipping review.
        server.user(name).put("staff", 3);
    }

    // A messenger's position is uploaded once the profile shows staff 3
    @Test
    public void messengerPositionIsUploaded() throws Exception {
        JSONObject me = loggedIn();
        String name = me.getString("username");
        becomeMessenger(name);
        // These properties supply the position the upload sends; the finally block clears them so
        // that later tests use the default.
        System.setProperty("belnotec.lat", "23.0301");
        System.setProperty("belnotec.lng", "113.1502");
        try {
            page4();
            waitForToast("位置上报成功");
        } finally {
            System.clearProperty("belnotec.lat");
            System.clearProperty("belnotec.lng");
        }
        JSONObject point = null;
        // The loop keeps the last point stored for this user.
        for (int i = 0; i < server.table("poi").length(); i++) {
            if (server.table("poi").getJSONObject(i).getString("username").equals(name)) point = server.table("poi").getJSONObject(i);
        }
        assertEquals("104246", point.getString("geotable_id"));
        assertEquals("23.0301", point.getString("latitude"));
        assertEquals("113.1502", point.getString("longitude"));
        // The tag is the category the user is good at, followed by 信息员.
        assertEquals("实木板信息员", point.getString("tags"));
        // The point's uid is saved locally as lbsid and on the server user as is_maped.
        assertEquals(point.getString("uid"), shared().getString("lbsid", ""));
        assertEquals(point.getString("uid"), server.user(name).getString("is_maped"));
    }

    // No reply from the point store is no upload: nothing is saved or reported
    @Test
    public void positionUploadWithoutThePointStoreSavesNothing() throws Exception {
        String name = loggedIn().getString("username");
        becomeMessenger(name);
        // Removing lbsid means that any value found later must have been written during this test.
        shared().edit().remove("lbsid").commit();
        // The point store's address is made unreachable, so the upload gets no reply.
        System.setProperty("belnotec.lbs", "http://127.0.0.1:1/");
        page4();
        idle(0);
        waitFor(() -> v(R.id.progress).getVisibility() == View.GONE);
        // After the profile reply, idle(100) leaves time for an upload that would otherwise save
        // lbsid or show its toast.
        idle(100);
        assertEquals("none", shared().getString("lbsid", "none"));
        assertNotEquals("位置上报成功", ShadowToast.getTextOfLatestToast());
    }

    // Stopped server: profile, application form and points screens show net_error (the last two close)
    @Test
    public void stoppedServerShowsNetError() throws Exception {
        loggedIn();
        String netError = RuntimeEnvironment.getApplication().getString(R.string.net_error);
        System.setProperty("belnotec.server", "http://127.0.0.1:1/");
        page4();
        // The profile load fails with net_error, but the header keeps the cached name.
        assertEquals(netError, ShadowToast.getTextOfLatestToast());
        assertEquals("张三", vt(R.id.truename));
        ShadowToast.reset();
        Activity form = open(DealerRegisterFirstActivity.class, null, null);
        waitForToast(netError);
        // Both the application form and the points screen close after their load fails.
        assertTrue(form.isFinishing());
        ShadowToast.reset();
        Activity points = open(IntegralActivity.class, "100", "10");
        idle(300);
        waitForToast(netError);
        assertTrue(points.isFinishing());
    }
}
