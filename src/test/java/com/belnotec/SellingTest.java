/*
 * Robolectric tests for supplies, shops, buy requests, favourites, sharing, chat and entrust
 * messages, all run against the AppTest server. The helpers at the top create supplies straight
 * through the server call, read back the last rows of tables, and read XListView rows. Each test
 * moves between screens by taking the intent that was just started with nextStarted and following
 * it. Tests share several pieces of state: server tables, toast counts, the static
 * SupplyInfoActivity.viewPager, the stored username and sellernextinfo preferences, the
 * belnotec.server property, BelnoTecApplication.isInit, and the one share service. Tests that
 * change these set them before the screens that read them.
 */
package com.belnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belnotec.activity.BelnoTecApplication;
import com.belnotec.activity.HomepageActivity;
import com.belnotec.activity.R;
import com.belnotec.activity.RegisterLoginActivity;
import com.belnotec.publish.SellerActivity;
import com.belnotec.publish.SellerNextActivity;
import com.belnotec.publish.TempEntrustActivity;
import com.belnotec.supplyAndbuy.BuyInfoActivity;
import com.belnotec.supplyAndbuy.EntrustActivity;
import com.belnotec.supplyAndbuy.ShopActivity;
import com.belnotec.supplyAndbuy.ShopInfoActivity;
import com.belnotec.supplyAndbuy.SupplyInfoActivity;
import com.belnotec.widget.XListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class SellingTest extends AppTest {
    /** Publishes a supply of owner's (category 沙发, 5~8 元, in stock) as SellerNextActivity sends it. */
    static String publish(JSONObject owner, String title, String images) throws Exception {
        // The returned msg is the new supply's itemid, which the tests pass as Info2. images is a
        // list in which each url ends with "|". For example, "a.png|" gives one picture and ""
        // gives none.
        return call("Seller", "username", owner.getString("username"), "typeid", "1", "catid", "211", "brand", "乐家",
                "title", title, "origin", "乐从", "price1", "5", "price2", "8", "moq", "10", "unit", "张", "stock", "1",
                "sample", "0", "truename", "张三", "mobile", owner.getString("mobile"), "imagepath", images, "model", "M1",
                "spec", "2米", "material", "橡木", "color", "白", "note", "好沙发").getString("msg");
    }

    static SupplyInfoActivity supplyInfo(String mode, String itemid, String elseInfo) {
        // Info is the mode ("self" or "others"), Info2 the itemid, and elseInfo the owner's mobile
        // when the page is opened from a shop.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SupplyInfoActivity.class)
                .putExtra("Info", mode).putExtra("Info2", itemid).putExtra("elseInfo", elseInfo);
        // The toast count is taken before the build. The wait then ends either when the pager gets
        // its adapter (loaded) or when any new toast appears (an error), so error cases do not
        // wait forever.
        int toasts = ShadowToast.shownToastCount();
        SupplyInfoActivity a = Robolectric.buildActivity(SupplyInfoActivity.class, i).setup().get();
        waitFor(() -> SupplyInfoActivity.viewPager.getAdapter() != null || ShadowToast.shownToastCount() > toasts);
        return a;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static JSONObject last(String table) {
        JSONArray t = server.table(table);
        // On an empty table the index is -1, and optJSONObject returns null instead of throwing.
        return t.optJSONObject(t.length() - 1);
    }

    static int rows(XListView l) {
        // Two adapter positions are not data rows: the one before the first row (row reads start
        // at position 1) and the last one, whose view loadMore clicks.
        return l.getAdapter().getCount() - 2;
    }

    static Object row(XListView l, int n, String key) {
        return ((Map<?, ?>) l.getAdapter().getItem(n)).get(key);
    }

    static void loadMore(XListView l) {
        ListAdapter a = l.getAdapter();
        // The last adapter position is the load-more view; clicking it asks for the next page.
        a.getView(a.getCount() - 1, null, l).performClick();
    }

    /** Picks the category named sub from the "seller" tree of the dropdown. */
    static void pickCategory(SellerActivity a, String sub) {
        click(a, R.id.spinner);
        PopupWindow down = latestPopup();
        // spinner2 in the first popup opens the second level. The list of names arrives
        // asynchronously, so the code waits until a different popup has replaced this one before
        // searching it for sub.
        down.getContentView().findViewById(R.id.spinner2).performClick();
        waitFor(() -> latestPopup() != down);
        withText(latestPopup().getContentView(), sub).performClick();
    }

    static void fillStep1(SellerActivity a, String title, String price1, String price2) {
        // Fills every step-1 field except category and stock; callers pick the category first and
        // keep the default stock.
        type(a, R.id.title, title);
        type(a, R.id.origin, "乐从");
        type(a, R.id.price1, price1);
        type(a, R.id.price2, price2);
        type(a, R.id.moq, "10");
        type(a, R.id.unit, "张");
    }

    /** Picks a picture from the gallery on step 2 and waits for its upload. */
    static void addImage(Activity b) throws Exception {
        // The count is taken first, so the final wait needs a toast newer than any earlier
        // upload's toast with the same text.
        int toasts = ShadowToast.shownToastCount();
        click(b, R.id.addimage);
        // The positive button chooses the gallery, and idle lets the resulting pick intent be
        // started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        File f = File.createTempFile("pic", ".png");
        // A real 8x8 PNG is written so the upload gets valid image bytes; its file uri comes back
        // as the picked data.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
        shadowOf(b).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        waitFor(() -> ShadowToast.shownToastCount() > toasts && "上传图片成功".equals(toast()));
    }

    // Publish a supply in two steps with two images, then edit it from its page and add a third
    @Test
    public void publishAndEditSupply() throws Exception {
        JSONObject me = loggedIn();
        SellerActivity a = open(SellerActivity.class, null, null);
        // The contact mobile is prefilled from the logged-in user.
        assertEquals(me.getString("mobile"), text(a, R.id.mobile));
        pickCategory(a, "沙发");
        assertEquals("沙发", text(a, R.id.spinner));
        fillStep1(a, "实木沙发", "5", "8");
        click(a, R.id.next);
        Activity b = follow(nextStarted());
        for (int id : new int[] { R.id.model, R.id.spec, R.id.material, R.id.color, R.id.note }) type(b, id, "M1");
        addImage(b);
        addImage(b);
        int count = server.table("sell").length();
        click(b, R.id.submit);
        // The success popup with its look button appears only after the server has answered, so
        // the row is read after this wait.
        waitFor(() -> latestPopup().getContentView().findViewById(R.id.look) != null);
        JSONObject row = last("sell");
        assertEquals(count + 1, server.table("sell").length());
        // The fields are joined into one string so a single assertion shows all of them when one
        // differs.
        assertEquals(me.getString("username") + " 实木沙发 211 5 8", row.getString("username") + " " + row.getString("title")
                + " " + row.getString("catid") + " " + row.getString("price1") + " " + row.getString("price2"));
        assertTrue(row.getString("thumb").startsWith(server.baseUrl() + "upload/"));
        latestPopup().getContentView().findViewById(R.id.look).performClick();
        Intent look = nextStarted();
        // "look" opens the new supply in self mode by its itemid.
        assertEquals("self " + row.getString("itemid"), look.getStringExtra("Info") + " " + look.getStringExtra("Info2"));
        // edit: "点击修改" preloads both steps, and the submit updates the same supply
        SupplyInfoActivity s = follow(look);
        waitFor(() -> SupplyInfoActivity.viewPager.getAdapter() != null);
        click(s, R.id.button2);
        SellerActivity e = follow(nextStarted());
        // The editor loads the supply asynchronously, so the title is awaited before checking the
        // category and stock it restores.
        waitFor(() -> text(e, R.id.title).equals("实木沙发"));
        assertEquals("沙发", text(e, R.id.spinner));
        assertTrue(((RadioButton) e.findViewById(R.id.stock1)).isChecked());
        type(e, R.id.title, "新沙发");
        click(e, R.id.next);
        // The controller is kept so that the lifecycle can be driven below.
        ActivityController<SellerNextActivity> step2 = Robolectric.buildActivity(SellerNextActivity.class, nextStarted()).setup();
        Activity b2 = step2.get();
        assertEquals("M1", text(b2, R.id.model));
        ViewGroup images = b2.findViewById(R.id.bottomlayout2_view);
        // Both restored pictures must finish loading (their views get tags) before the screen is
        // cycled.
        waitFor(() -> images.getChildAt(0).getTag() != null && images.getChildAt(1).getTag() != null);
        // After this cycle the two restored pictures must survive, so the third is added after
        // them and the count is 3.
        step2.pause().stop().restart().start().resume(); // back from the gallery
        addImage(b2);
        assertEquals(3, images.getChildCount());
        click(b2, R.id.submit);
        waitFor(() -> "新沙发".equals(last("sell").optString("title")));
        // The table did not grow, and the first two thumbs are unchanged, so the edit updated the
        // same row and only thumb2 is new.
        assertEquals(count + 1, server.table("sell").length());
        JSONObject edited = last("sell");
        assertEquals(row.getString("thumb") + " " + row.getString("thumb1"), edited.getString("thumb") + " " + edited.getString("thumb1"));
        assertTrue(edited.getString("thumb2").startsWith(server.baseUrl() + "upload/"));
    }

    // Supply form rules: login first; empty fields warn and send nothing; highest below lowest; the not-complete popup
    @Test
    public void supplyFormRules() throws Exception {
        SellerActivity a = open(SellerActivity.class, null, null);
        click(a, R.id.next);
        assertEquals("请先登录", toast());
        // The login screen is started as well as the toast being shown.
        assertEquals(RegisterLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        loggedIn();
        click(a, R.id.next);
        // The category is checked before any other field.
        assertEquals("分类不能为空", toast());
        pickCategory(a, "茶几");
        // Lowest 8 and highest 5: the order check fires, and no next step starts.
        fillStep1(a, "茶几", "8", "5");
        click(a, R.id.next);
        assertEquals("最高价不能低于最低价", toast());
        assertNull(nextStarted());
        // "." is not a number, so the price format check fires.
        type(a, R.id.price2, ".");
        click(a, R.id.next);
        assertEquals("请输入正确的价格", toast());
        assertNull(nextStarted());
        type(a, R.id.price2, "8");
        click(a, R.id.next);
        // step2 is kept so the same step-2 intent can be followed again later, once per fresh
        // screen.
        Intent step2 = nextStarted();
        Activity b = follow(step2);
        click(b, R.id.addimage); // 拍照 makes the upload folder, parents included, for the camera's file
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        // The camera's output uri is read back from the started intent so its folder can be
        // checked on disk.
        Uri out = nextStarted().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(new File(out.getPath()).getParentFile().isDirectory());
        int count = server.table("sell").length();
        click(b, R.id.submit);
        // The step-2 checks run in order: model first, then pictures.
        assertEquals("产品型号不能为空", toast());
        type(b, R.id.model, "C1");
        click(b, R.id.submit);
        assertEquals("上传图片不能为空", toast());
        addImage(b);
        click(b, R.id.submit);
        // A full submit first shows the popup, and nothing reaches the server until its check
        // button is pressed.
        assertEquals(count, server.table("sell").length());
        latestPopup().getContentView().findViewById(R.id.check).performClick();
        waitFor(() -> server.table("sell").length() == count + 1);
        assertEquals("茶几", last("sell").getString("title"));
        // a first submit that fails is kept for the next step 2
        shared().edit().remove("sellernextinfo").commit();
        Activity c = follow(step2);
        for (int id : new int[] { R.id.model, R.id.spec, R.id.material, R.id.color, R.id.note }) type(c, id, "C2");
        addImage(c);
        System.setProperty("belnotec.server", "http://127.0.0.1:1/");
        click(c, R.id.submit);
        waitForToast("网络连接失败，请检查网络后重试");
        // A fresh step 2 shows C2, which proves the failed submit left its form in sellernextinfo.
        assertEquals("C2", text(follow(step2), R.id.model));
        // a restored picture that did not load is sent by its url
        System.setProperty("belnotec.server", server.baseUrl());
        // The draft's first picture url is pointed at the stopped host, so that picture cannot
        // load, and the submit must still send it as thumb.
        shared().edit().putString("sellernextinfo", new JSONObject(shared().getString("sellernextinfo", ""))
                .put("imageurl0", "http://127.0.0.1:1/c.png").toString()).commit();
        click(follow(step2), R.id.submit);
        waitFor(() -> "C2".equals(last("sell").optString("model")));
        assertEquals("http://127.0.0.1:1/c.png", last("sell").getString("thumb"));
        // a stopped server: the category list cannot load
        System.setProperty("belnotec.server", "http://127.0.0.1:1/");
        // spinner1 loads the first level from the server, which now fails with the network toast.
        click(a, R.id.spinner);
        latestPopup().getContentView().findViewById(R.id.spinner1).performClick();
        waitForToast("网络连接失败，请检查网络后重试");
    }

    // View a supply: details, images and contact tabs; the shop button opens the 775m shop
    @Test
    public void viewSupply() throws Exception {
        JSONObject owner = register(newMobile());
        String id = publish(owner, "查看沙发", "http://127.0.0.1:1/a.png|");
        SupplyInfoActivity s = supplyInfo("others", id, null);
        String t = screenText(SupplyInfoActivity.viewPager);
        // The labels keep the exact padding the page uses.
        for (String part : new String[] { "品        名：查看沙发", "价格区间：5~8", "货源状态：现货", "样        品：不提供样品",
                "公司名称：乐从家具厂", "联  系  人：张三", owner.getString("mobile") })
            assertTrue(part, t.contains(part));
        assertEquals(1, ((ViewGroup) ((ViewGroup) s.findViewById(R.id.image_layout)).getChildAt(0)).getChildCount());
        TextView phone = withText(SupplyInfoActivity.viewPager, "联系号码：");
        // Span 0 dials the owner's mobile, and span 1 starts a screen with the owner's username as
        // Info.
        clickSpan(phone, 0);
        assertEquals("tel:" + owner.getString("mobile"), nextStarted().getDataString());
        clickSpan(phone, 1);
        assertEquals(owner.getString("username"), nextStarted().getStringExtra("Info"));
        click(s, R.id.button2);
        Intent shop = nextStarted();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        // The shop is opened with the owner's mobile as Info and "775m" as Info2.
        assertEquals(owner.getString("mobile") + " 775m", shop.getStringExtra("Info") + " " + shop.getStringExtra("Info2"));
    }

    // Supply page branches: favouriting needs login; the owner may edit; an unknown supply; a stopped server
    @Test
    public void supplyPageBranches() throws Exception {
        JSONObject owner = register(newMobile());
        String id = publish(owner, "分支沙发", "");
        SupplyInfoActivity s = supplyInfo("others", id, null);
        s.findViewById(R.id.shoucang).performClick();
        assertEquals("请先登录", toast());
        assertEquals(RegisterLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // With the owner stored as the user, a fresh page shows "点击修改" on button1.
        shared().edit().putString("username", owner.getString("username")).commit();
        assertEquals("点击修改", text(supplyInfo("others", id, null), R.id.button1));
        // An id with no row gives the not-found toast.
        supplyInfo("others", "999999", null);
        assertEquals("信息不存在或已删除", toast());
        System.setProperty("belnotec.server", "http://127.0.0.1:1/");
        supplyInfo("others", id, null);
        assertEquals("网络连接失败，请检查网络后重试", toast());
    }

    // Favourite a supply
    @Test
    public void favouriteSupply() throws Exception {
        String id = publish(register(newMobile()), "收藏沙发", "");
        JSONObject me = loggedIn();
        Button fav = supplyInfo("others", id, null).findViewById(R.id.shoucang);
        fav.performClick();
        waitForToast("收藏成功");
        assertEquals("已收藏", fav.getText().toString());
        JSONObject f = last("favorites");
        assertEquals(me.getString("username") + " sell " + id, f.getString("username") + " " + f.getString("source") + " " + f.getString("itemid"));
        // A freshly opened page reads the favourite back from the server and shows it as already
        // favourited.
        assertEquals("已收藏", text(supplyInfo("others", id, null), R.id.shoucang));
    }

    /** Taps share and checks the panel: the four platforms, each with title and link, and the text. */
    static void share(Activity a, String text, String url, String title) throws Exception {
        // The same service instance is returned each time, so share opens can be counted before
        // and after the click.
        UMSocialService u = UMServiceFactory.getUMSocialService("com.umeng.share");
        int opens = u.getShareOpens();
        click(a, R.id.share);
        assertEquals(opens + 1, u.getShareOpens());
        // The shared text is the message followed directly by the link.
        assertEquals(text + url, u.getShareContent());
        assertEquals(Arrays.asList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE),
                u.getConfig().getPlatforms());
        for (SHARE_MEDIA m : u.getConfig().getPlatforms()) {
            BaseShareContent c = u.getShareMedia().get(m);
            // Every platform gets the same title and link.
            assertEquals(title + " " + url, c.getTitle() + " " + c.getTargetUrl());
        }
    }

    // Share a supply, a shop and a buy request
    @Test
    public void shareSupplyShopAndBuyRequest() throws Exception {
        JSONObject owner = register(newMobile());
        String id = publish(owner, "分享沙发", "");
        share(supplyInfo("others", id, null), "家具专搜分享供应。", server.baseUrl() + "weixin/page/index.html?type=sell&itemid=" + id, "分享沙发");
        ShopActivity shop = open(ShopActivity.class, owner.getString("mobile"), "775m");
        waitFor(() -> text(shop, R.id.name).equals("乐从家具厂"));
        share(shop, "家具专搜分享店铺。", server.baseUrl() + "weixin/page/index.html?type=shop&username=" + owner.getString("username"), "乐从家具厂");
        // A buy request is created straight through the server call; its msg is the itemid
        // BuyInfoActivity opens.
        String buy = call("Buyer", "username", owner.getString("username"), "catid", "111", "title", "求购餐桌", "amount", "5",
                "unit", "张", "totime", "7", "truename", "张三", "mobile", owner.getString("mobile"), "note", "急", "imagepath", "").getString("msg");
        BuyInfoActivity b = open(BuyInfoActivity.class, "others", buy);
        waitFor(() -> text(b, R.id.text1).equals("求购餐桌"));
        share(b, "家具专搜分享求购。", server.baseUrl() + "weixin/page/index.html?type=buy&itemid=" + buy, "求购餐桌");
        UMSocialService u = UMServiceFactory.getUMSocialService("com.umeng.share");
        int opens = u.getShareOpens();
        System.setProperty("belnotec.server", "http://127.0.0.1:1/");
        ShopActivity failed = open(ShopActivity.class, owner.getString("mobile"), "775m");
        waitForToast("网络连接失败，请检查网络后重试");
        // The click must still open sharing on a shop that failed to load.
        click(failed, R.id.share); // a shop that did not load is shared without a picture
        assertEquals(opens + 1, u.getShareOpens());
    }

    // Chat with the seller of a shop's supply
    @Test
    public void chatWithSeller() throws Exception {
        JSONObject owner = register(newMobile());
        String id = publish(owner, "聊天沙发", "");
        loggedIn();
        // Without isInit the chat refusal in chatRefusals would appear instead of a conversation.
        BelnoTecApplication.isInit = true;
        click(supplyInfo("others", id, owner.getString("mobile")), R.id.button3);
        // Asking for index 2 leaves the pager on index 1, its last page.
        SupplyInfoActivity.viewPager.setCurrentItem(2); // two tabs, two pages
        assertEquals(1, SupplyInfoActivity.viewPager.getCurrentItem());
        List<Conversation> c = RongIM.getInstance().getStartedConversations();
        // The newest started conversation must be private and addressed to the owner's username.
        Conversation last = c.get(c.size() - 1);
        assertEquals(Conversation.ConversationType.PRIVATE, last.getConversationType());
        assertEquals(owner.getString("username"), last.getTargetId());
    }

    // The chat refusals in order: not logged in, chat not connected, no target, oneself
    @Test
    public void chatRefusals() throws Exception {
        // Info is the chat target and Info2 the shop's JSON; each refusal is reached by fixing the
        // previous cause.
        int started = RongIM.getInstance().getStartedConversations().size();
        click(open(ShopInfoActivity.class, "u1", "{}"), R.id.contact);
        assertEquals("请先登陆", toast());
        assertEquals(RegisterLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        String me = loggedIn().getString("username");
        click(open(ShopInfoActivity.class, "u1", "{}"), R.id.contact);
        assertEquals("聊天服务注册失败，请重启后再试", toast());
        BelnoTecApplication.isInit = true;
        click(open(ShopInfoActivity.class, null, "{}"), R.id.contact);
        assertEquals("获取聊天ID失败", toast());
        click(open(ShopInfoActivity.class, me, "{}"), R.id.contact);
        assertEquals("不可以跟自己聊天哦你造吗？", toast());
        // None of the refusals started a conversation.
        assertEquals(started, RongIM.getInstance().getStartedConversations().size());
    }

    // Entrust from a supply's "委托": the prefilled request is stored
    @Test
    public void entrustSupply() throws Exception {
        String id = publish(register(newMobile()), "委托沙发", "");
        JSONObject me = loggedIn();
        click(supplyInfo("others", id, null), R.id.button1);
        EntrustActivity e = follow(nextStarted());
        // The request text is prefilled from the supply's company and title, and the mobile from
        // the logged-in user.
        assertEquals("我对“乐从家具厂 委托沙发”很感兴趣请帮我尽快联系！", text(e, R.id.content));
        assertEquals(me.getString("mobile"), text(e, R.id.mobile));
        click(e, R.id.entrust);
        waitForToast("委托成功，交易员会尽快与您联系");
        assertTrue(e.isFinishing());
        JSONObject row = last("entrusts");
        // The stored row links the user, the source type "sell", the itemid and the supply title.
        assertEquals(me.getString("username") + " sell " + id + " 委托沙发",
                row.getString("username") + " " + row.getString("type") + " " + row.getString("itemid") + " " + row.getString("title"));
    }

    // Leave a message without logging in
    @Test
    public void leaveMessage() throws Exception {
        TempEntrustActivity t = open(TempEntrustActivity.class, null, null);
        type(t, R.id.truename, "王五");
        type(t, R.id.mobile, "13800000000");
        type(t, R.id.content, "想要十套沙发");
        click(t, R.id.entrust);
        waitForToast("留言成功，我们会尽快与您联系");
        assertTrue(t.isFinishing());
        JSONObject row = last("entrusts");
        // A message left without login is stored with type "temp" and the typed contact details.
        assertEquals("temp 王五 13800000000 想要十套沙发",
                row.getString("type") + " " + row.getString("truename") + " " + row.getString("mobile") + " " + row.getString("content"));
    }

    // Entrust and message rules: entrusting needs login; an empty field warns and sends nothing; a stopped server
    @Test
    public void entrustFormRules() throws Exception {
        // Only Info is set, so the screen has no supply; the login check still comes first.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EntrustActivity.class).putExtra("Info", "sell");
        EntrustActivity e = Robolectric.buildActivity(EntrustActivity.class, i).setup().get();
        click(e, R.id.entrust);
        assertEquals("请先登录", toast());
        assertEquals(RegisterLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        int count = server.table("entrusts").length();
        loggedIn();
        type(e, R.id.truename, "王五");
        type(e, R.id.mobile, "13800000000");
        type(e, R.id.content, "");
        click(e, R.id.entrust);
        assertEquals("详细要求不能为空", toast());
        TempEntrustActivity t = open(TempEntrustActivity.class, null, null);
        type(t, R.id.truename, "");
        click(t, R.id.entrust);
        assertEquals("联系人不能为空", toast());
        System.setProperty("belnotec.server", "http://127.0.0.1:1/");
        type(t, R.id.truename, "王五");
        type(t, R.id.content, "留言");
        click(t, R.id.entrust);
        waitForToast("网络连接失败，请检查网络后重试");
        // After the network failure the screen stays open and no row is added to entrusts.
        assertTrue(!t.isFinishing());
        assertEquals(count, server.table("entrusts").length());
    }

    // Visit a shop: the 775m shop shows its supplies; a row opens the supply, the right button the shop info
    @Test
    public void visitShop() throws Exception {
        JSONObject owner = register(newMobile());
        String id = publish(owner, "店铺沙发", "");
        ShopActivity shop = open(ShopActivity.class, owner.getString("mobile"), "775m");
        waitFor(() -> text(shop, R.id.name).equals("乐从家具厂"));
        // The shop opens on page 1 and cannot be moved back to page 0.
        assertEquals(1, shop.viewPager.getCurrentItem());
        shop.viewPager.setCurrentItem(0); // a swipe to the hidden first page goes back
        assertEquals(1, shop.viewPager.getCurrentItem());
        // The list fills asynchronously after the page is shown.
        idle(300);
        XListView l = shop.findViewById(R.id.fragment_second_listview);
        assertEquals(1, rows(l));
        assertEquals("店铺沙发 ￥5~8", row(l, 1, "title") + " " + row(l, 1, "price"));
        l.performItemClick(null, 1, 0);
        Intent i = nextStarted();
        // A row opens the supply in others mode with the shop owner's mobile as elseInfo.
        assertEquals("others " + id + " " + owner.getString("mobile"),
                i.getStringExtra("Info") + " " + i.getStringExtra("Info2") + " " + i.getStringExtra("elseInfo"));
        click(shop, R.id.button_right);
        i = nextStarted();
        assertEquals(ShopInfoActivity.class.getName(), i.getComponent().getClassName());
        // Info2 carries the owner's user JSON.
        assertEquals(owner.getString("username"), new JSONObject(i.getStringExtra("Info2")).getString("username"));
    }

    // Shop information: company, phone, address, main products and statuses; call, leave a message, chat with the owner
    @Test
    public void shopInformation() throws Exception {
        JSONObject owner = register(newMobile());
        call("ChangeUserInfo", "username", owner.getString("username"), "truename", "张三", "company", "顺德家私",
                "telephone", "0757-1234", "address", "乐从镇", "business", "实木沙发");
        // vip "1" is expected to show "已开通" on the shop info page.
        server.user(owner.getString("username")).put("vip", "1").put("validated", ""); // no number: not verified
        ShopActivity shop = open(ShopActivity.class, owner.getString("mobile"), "775m");
        waitFor(() -> text(shop, R.id.name).equals("顺德家私"));
        click(shop, R.id.button_right);
        ShopInfoActivity a = follow(nextStarted());
        String t = screenText(a.findViewById(android.R.id.content));
        for (String part : new String[] { "名称：顺德家私", "电话：0757-1234", "地址：乐从镇", "实木沙发", "未认证", "已开通" })
            assertTrue(part, t.contains(part));
        click(a, R.id.call);
        assertEquals("tel:0757-1234", nextStarted().getDataString());
        click(a, R.id.leaveMessage);
        assertEquals(TempEntrustActivity.class.getName(), nextStarted().getComponent().getClassName());
        loggedIn();
        BelnoTecApplication.isInit = true;
        click(a, R.id.contact);
        List<Conversation> c = RongIM.getInstance().getStartedConversations();
        assertEquals(owner.getString("username"), c.get(c.size() - 1).getTargetId());
    }

    // Browse supplies on home page 1: a published supply is listed and its row opens it
    @Test
    public void browseSupplies() throws Exception {
        String id = publish(register(newMobile()), "首页沙发", "");
        HomepageActivity h = open(HomepageActivity.class, null, null);
        click(h, R.id.tab1);
        XListView l = h.findViewById(R.id.fragment_second_supplylist);
        waitFor(() -> rows(l) > 0);
        assertEquals("首页沙发 ￥5~8 库存：现货", row(l, 1, "title") + " " + row(l, 1, "price") + " " + row(l, 1, "amount"));
        l.performItemClick(null, 1, 0);
        Intent i = nextStarted();
        assertEquals(SupplyInfoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("others " + id, i.getStringExtra("Info") + " " + i.getStringExtra("Info2"));
    }

    // Paging: load-more asks for page 2 and appends, on home page 1 and in the shop
    @Test
    public void supplyPaging() throws Exception {
        JSONObject owner = register(newMobile());
        // Eleven supplies, 分页0 to 分页10, so one page of 10 is full and one is left over.
        for (int n = 0; n <= 10; n++) publish(owner, "分页" + n, "");
        HomepageActivity h = open(HomepageActivity.class, null, null);
        click(h, R.id.tab1);
        XListView l = h.findViewById(R.id.fragment_second_supplylist);
        waitFor(() -> rows(l) == 10);
        // Newest first: 分页10 is the first row.
        assertEquals("分页10", row(l, 1, "title"));
        loadMore(l);
        waitFor(() -> rows(l) > 10);
        // Page 2 is appended after the first ten, so its first row is at position 11, and the test
        // expects 分页0 there.
        assertEquals("分页0", row(l, 11, "title"));
        ShopActivity shop = open(ShopActivity.class, owner.getString("mobile"), "775m");
        waitFor(() -> shop.viewPager.getAdapter() != null);
        // The shop list loads after its pager has an adapter, so idling gives it time to fill.
        idle(300);
        XListView s = shop.findViewById(R.id.fragment_second_listview);
        assertEquals(10, rows(s));
        loadMore(s);
        waitFor(() -> rows(s) > 10);
        assertEquals("分页0", row(s, 11, "title"));
    }

    // Picture viewer: tapping a supply's second image opens the viewer at it
    @Test
    public void pictureViewer() throws Exception {
        String id = publish(register(newMobile()), "图片沙发", "http://127.0.0.1:1/a.png|http://127.0.0.1:1/b.png|");
        SupplyInfoActivity s = supplyInfo("others", id, null);
        ((ViewGroup) ((ViewGroup) s.findViewById(R.id.image_layout)).getChildAt(0)).getChildAt(1).performClick();
        Activity p = follow(nextStarted());
        // The viewer opens at the tapped picture, shown as position/total: the second of two gives
        // "2/2".
        assertEquals("2/2", text(p, R.id.title));
    }
}
