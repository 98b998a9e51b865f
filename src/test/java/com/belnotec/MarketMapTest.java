/*
 * Robolectric tests of the market and map screens, run against the test server. They cover the
 * price market on home page 3, manual goods-finding with its GPS popup, the GPS setting screen, a
 * messenger's profile and the Baidu map of messengers. Helpers switch the shadowed GPS provider,
 * register a user who has applied as a messenger, and name the screen an intent starts. Failures
 * are forced by pointing the belnotec.server property at an address that refuses connections,
 * after which the screens must show the net_error toast.
 */
package com.belnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.belnotec.activity.BelnoTecApplication;
import com.belnotec.activity.HomepageActivity;
import com.belnotec.activity.R;
import com.belnotec.lbs.LBSMainActivity;
import com.belnotec.lbs.MessengerActivity;
import com.belnotec.lbs.SettingGPSActivity;
import com.belnotec.publish.ArtificialFindGoodsActivity;
import com.belnotec.publish.TempEntrustActivity;
import com.belnotec.vipcenter.DealerRegisterWelActivity;

import io.rong.imkit.RongIM;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class MarketMapTest extends AppTest {
    /**
     * An intent started by action alone carries no component, so its action is returned instead;
     * callers compare the result with either a class name or an action.
     */
    static String started(Intent i) {
        return i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
    }

    static void gps(boolean on) {
        // The shadow LocationManager decides what the screens read as the GPS provider's state,
        // and the flag holds until it is changed again.
        LocationManager m = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(m).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** A registered user who applied as a messenger (李四, 5 years, from 广东省). */
    static JSONObject messenger() throws Exception {
        JSONObject m = register(newMobile());
        // This is the same application the form sends; the profile test expects the 5 years and
        // the native place to come back from it.
        call("MarketingStaff", "username", m.getString("username"), "truename", "李四", "nativePlace", "2",
                "idCard", "440000199001011234", "workYear", "5", "catid", "311", "img", "");
        return m;
    }

    // Price market on home page 3: the seed's categories as tabs and sections, its prices in rows
    @Test
    public void priceMarket() {
        HomepageActivity h = open(HomepageActivity.class, null, null);
        click(h, R.id.tab3);
        // Rows arrive only after the server reply, so the wait is on the first section getting
        // children.
        waitFor(() -> ((ViewGroup) h.findViewById(R.id.layout1)).getChildCount() > 0);
        assertEquals("板材 原木 五金 皮革", text(h, R.id.text1) + " " + text(h, R.id.text2) + " " + text(h, R.id.text3) + " " + text(h, R.id.text4));
        assertEquals("板材", text(h, R.id.text1_view));
        String board = screenText(h.findViewById(R.id.layout1));
        for (String part : new String[] { "E1级密度板", "68元/张", "多层实木板", "120元/张", "刨花板", "55元/张" })
            assertTrue(part, board.contains(part));
        // This is the first row of the first section, whose status background must have been made
        // from icon_up.
        View up = ((ViewGroup) ((ViewGroup) h.findViewById(R.id.layout1)).getChildAt(0)).getChildAt(0).findViewById(R.id.status);
        assertEquals(R.drawable.icon_up, shadowOf(up.getBackground()).getCreatedFromResId());
        assertTrue(screenText(h.findViewById(R.id.layout4)).contains("28元/平方尺"));
    }

    // A stopped server: the price market shows net_error
    @Test
    public void priceMarketNetError() {
        // Requests then go to an address that refuses connections, so the load fails and no rows
        // are added.
        System.setProperty("belnotec.server", "http://127.0.0.1:1/");
        HomepageActivity h = open(HomepageActivity.class, null, null);
        click(h, R.id.tab3);
        waitForToast("网络连接失败，请检查网络后重试");
        assertEquals(0, ((ViewGroup) h.findViewById(R.id.layout1)).getChildCount());
    }

    // Manual goods-finding: call the boss; with GPS on, go to the messengers' map
    @Test
    public void manualGoodsFinding() {
        ArtificialFindGoodsActivity a = open(ArtificialFindGoodsActivity.class, null, null);
        // artificial1 dials a fixed number; with GPS on, artificial2 goes straight to the map.
        click(a, R.id.artificial1);
        assertEquals("tel:4000000000", nextStarted().getDataString());
        gps(true);
        click(a, R.id.artificial2);
        assertEquals(LBSMainActivity.class.getName(), started(nextStarted()));
    }

    // GPS off: the popup offers the location settings (then the map), remembers the choice, or goes on
    @Test
    public void manualGoodsFindingWithoutGps() {
        gps(false);
        ArtificialFindGoodsActivity a = open(ArtificialFindGoodsActivity.class, null, null);
        click(a, R.id.artificial2);
        // With GPS off, the click shows a popup instead of starting the map.
        View pop = latestPopup().getContentView();
        pop.findViewById(R.id.setting).performClick();
        Intent settings = nextStarted();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", settings.getAction());
        // Even a cancelled return from the settings screen leads on to the map.
        shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(LBSMainActivity.class.getName(), started(nextStarted()));
        click(a, R.id.artificial2);
        View pop2 = latestPopup().getContentView();
        ((CheckBox) pop2.findViewById(R.id.gpsStatus)).setChecked(true);
        // Ticking the popup's box saves setting_opengps at once, before go is pressed.
        assertTrue(shared().getBoolean("setting_opengps", false));
        pop2.findViewById(R.id.go).performClick();
        assertEquals(LBSMainActivity.class.getName(), started(nextStarted()));
        // With the choice remembered, a later click shows no new popup: the latest popup is
        // unchanged and the map starts directly.
        PopupWindow last = latestPopup();
        click(a, R.id.artificial2);
        assertEquals(last, latestPopup());
        assertEquals(LBSMainActivity.class.getName(), started(nextStarted()));
    }

    // GPS setting: the box saves setting_opengps and shows it again, "setting" opens the location settings, "go" closes
    @Test
    public void gpsSetting() {
        SettingGPSActivity a = open(SettingGPSActivity.class, null, null);
        CheckBox box = a.findViewById(R.id.gpsStatus);
        box.setChecked(true);
        assertTrue(shared().getBoolean("setting_opengps", false));
        // A fresh instance reads the saved flag back into its box.
        assertTrue(((CheckBox) open(SettingGPSActivity.class, null, null).findViewById(R.id.gpsStatus)).isChecked());
        box.setChecked(false);
        assertTrue(!shared().getBoolean("setting_opengps", true));
        click(a, R.id.setting);
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", nextStarted().getAction());
        click(a, R.id.go);
        assertTrue(a.isFinishing());
    }

    // Messenger profile: name, points, years, native place and distance; call, message and chat
    @Test
    public void messengerProfile() throws Exception {
        JSONObject m = messenger();
        // The third argument is the distance handed to the screen; it comes back as the 350 in the
        // distance text.
        MessengerActivity a = open(MessengerActivity.class, m.getString("username"), "350");
        waitFor(() -> text(a, R.id.name).equals("李四"));
        assertEquals("积分：100分 5 广东省 350米以内", text(a, R.id.credit) + " " + text(a, R.id.workyear) + " "
                + text(a, R.id.nativePlace) + " " + text(a, R.id.distance));
        click(a, R.id.call);
        assertEquals("tel:" + m.getString("mobile"), nextStarted().getDataString());
        click(a, R.id.leaveMessage);
        assertEquals(TempEntrustActivity.class.getName(), started(nextStarted()));
        // Chat needs both a logged-in user and BelnoTecApplication.isInit set; the contact click
        // then starts a conversation whose target id is the messenger's username.
        loggedIn();
        BelnoTecApplication.isInit = true;
        click(a, R.id.contact);
        List<io.rong.imlib.model.Conversation> c = RongIM.getInstance().getStartedConversations();
        assertEquals(m.getString("username"), c.get(c.size() - 1).getTargetId());
    }

    // An unknown messenger comes back as the server's message; a stopped server shows net_error
    @Test
    public void messengerProfileErrors() {
        // An unknown username comes back as the server's own message, not as net_error.
        open(MessengerActivity.class, "nobody", "10");
        waitForToast("用户不存在");
        System.setProperty("belnotec.server", "http://127.0.0.1:1/");
        open(MessengerActivity.class, "nobody", "10");
        waitForToast("网络连接失败，请检查网络后重试");
    }

    // Map of messengers: the fix is saved, stored messengers are marked, a marker opens the profile
    @Test
    public void messengersMap() throws Exception {
        JSONObject m = messenger();
        // The point-store entry carries the username that the marker's extra info is matched on.
        JSONObject r = call("lbs/PoiCreate", "geotable_id", "104246", "title", "李四", "address", "乐从",
                "username", m.getString("username"), "latitude", "22.9583", "longitude", "113.1106",
                "ownerid", m.getString("userid"), "tags", "木材信息员");
        assertEquals(0, r.getInt("flag"));
        LBSMainActivity a = open(LBSMainActivity.class, null, null);
        BaiduMap map = ((MapView) ((ViewGroup) a.findViewById(R.id.layout)).getChildAt(0)).getMap();
        // Markers are added after the server reply, so the wait looks for one whose extra info
        // names this messenger.
        waitFor(() -> map.getMarkers().stream().anyMatch(k -> k.getExtraInfo().getString("username").equals(m.optString("username"))));
        // The saved fix (22.9483) and the marker (22.9583) differ by 0.01 in latitude, so the
        // checks can tell the camera target, which follows the fix, from the marker's own
        // position.
        assertEquals("113.1106 22.9483", shared().getString("longtitude", "") + " " + shared().getString("latitude", ""));
        assertEquals(22.9483, map.getMapStatus().target.latitude, 1e-6);
        Marker k = map.getMarkers().stream().filter(x -> x.getExtraInfo().getString("username").equals(m.optString("username"))).findFirst().get();
        assertEquals(22.9583, k.getPosition().latitude, 1e-6);
        // The listener registered on the map is called directly with the found marker, as a tap
        // would call it.
        map.getOnMarkerClickListener().onMarkerClick(k);
        Intent i = nextStarted();
        assertEquals(MessengerActivity.class.getName(), started(i));
        assertEquals(m.getString("username"), i.getStringExtra("Info"));
        // Info2 is only checked to be four digits starting with 11, so its exact value is not
        // pinned.
        assertTrue(i.getStringExtra("Info2"), i.getStringExtra("Info2").matches("11\\d\\d"));
    }

    // Web page viewer: the messenger privacy link opens its page
    @Test
    public void webPageViewer() throws Exception {
        DealerRegisterWelActivity a = open(DealerRegisterWelActivity.class, null, null);
        // The first clickable span of the privacy text starts the web screen, which follow then
        // builds; its WebView must have loaded the privacy page.
        clickSpan((TextView) a.findViewById(R.id.msprivate), 0);
        Activity w = follow(nextStarted());
        assertEquals("http://app.example/weixin/page/index.html?type=MSprivacy",
                shadowOf((WebView) w.findViewById(R.id.core_webview)).getLastLoadedUrl());
    }
}
