/*
 * Robolectric tests for the profile editor, run against the test server that AppTest provides. A
 * test logs in, then opens the editor over the home screen and drives it through the shared click
 * and type helpers. Results are read back from the server's user and poi tables. The address tests
 * start the map screen from the editor's own request intent, tap a point on it, and hand its
 * result back, so the editor then stores the location. Toasts are shared across steps, and the
 * belnotec.server property changes where later requests go, so the order of steps in each test
 * matters.
 */
package com.belnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.belnotec.activity.EditorSelfActivity;
import com.belnotec.activity.HomepageActivity;
import com.belnotec.activity.R;
import com.belnotec.lbs.SelectCityMapViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {
    /**
     * Each entry is both a view id name in the layout and a column of the stored user. fill writes
     * f + "值" into the view, and editProfile expects that same value in the server row, so a new
     * entry needs a view id and a column of the same name.
     */
    private static final String[] FIELDS = { "position", "email", "qq", "weixin", "address", "telephone", "business", "fax" };

    /** Fills the fields other than name and company, each with its own name. */
    private static void fill(Activity a) {
        // The id is looked up by name at runtime in the app's own package, which ties FIELDS to
        // the layout rather than to R constants.
        for (String f : FIELDS) type(a, a.getResources().getIdentifier(f, "id", a.getPackageName()), f + "值");
    }

    /** The profile editor, opened over the home screen whose member page it refreshes. */
    private static EditorSelfActivity editor() {
        open(HomepageActivity.class, null, null);
        return open(EditorSelfActivity.class, null, null);
    }

    // Edit profile and company
    @Test
    public void editProfile() throws Exception {
        // The editor must open after login so it loads this user; the four assertions below expect
        // the values the fixture user starts with.
        String username = loggedIn().getString("username");
        EditorSelfActivity a = editor();
        assertEquals("张三", text(a, R.id.truename));
        assertEquals("乐从家具厂", text(a, R.id.company));
        assertEquals("未认证", text(a, R.id.realname_status));
        assertEquals("未开通", text(a, R.id.vip_status));
        fill(a);
        type(a, R.id.company, "顺德木业");
        // The save runs asynchronously, so the server row is read only after the success toast has
        // shown.
        click(a, R.id.save);
        waitForToast("提交成功");
        JSONObject u = server.user(username);
        assertEquals("顺德木业", u.getString("company"));
        for (String f : FIELDS) assertEquals(f + "值", u.getString(f));
        // A successful save finishes the editor; profileRules checks the opposite after a refusal.
        assertTrue(a.isFinishing());
    }

    // Change avatar
    @Test
    public void changeAvatar() throws Exception {
        String username = loggedIn().getString("username");
        EditorSelfActivity a = editor();
        pickImage(a, R.id.changeAvatar, "face.png");
        waitForToast("上传图片成功");
        String avatar = server.user(username).getString("avatar");
        // The stored avatar must be an uploaded file on the same server, and the request below
        // proves the file is really served there.
        assertTrue(avatar, avatar.startsWith(server.baseUrl() + "upload/"));
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(avatar).openConnection()).getResponseCode());
    }

    /** Opens the map from 选择地址, taps the point there and confirms it; returns the map screen's result. */
    private static void pickAddress(EditorSelfActivity a, double lat, double lng) {
        click(a, R.id.selectAddress);
        Intent request = nextStarted();
        // The map screen is built from the exact intent the editor started, so that receiveResult
        // below can match it to the editor's pending request.
        SelectCityMapViewActivity map = Robolectric.buildActivity(SelectCityMapViewActivity.class, request).setup().get();
        // Idling lets the map's posted setup work run before the tap, and again afterwards so the
        // tap's info window exists before confirming.
        idle(100);
        // The tap is simulated by calling the map's registered click listener directly with the
        // coordinates, not by a touch event.
        mapOf(map).getOnMapClickListener().onMapClick(new LatLng(lat, lng));
        idle(100);
        click(map, R.id.already);
        // The map screen's result code and intent are delivered to the editor as if the map had
        // returned, which makes the editor submit the location.
        shadowOf(a).receiveResult(request, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
    }

    private static BaiduMap mapOf(Activity map) {
        // The MapView is expected to be the first child of R.id.layout; a layout change that moves
        // it breaks every map test.
        return ((MapView) ((RelativeLayout) map.findViewById(R.id.layout)).getChildAt(0)).getMap();
    }

    private static JSONArray pois(String userid) {
        JSONArray mine = new JSONArray();
        JSONArray all = server.table("poi");
        for (int i = 0; i < all.length(); i++) {
            // The user id is wrapped in "编号" on both sides, so user 1 does not match a row tagged
            // for user 12.
            if (all.optJSONObject(i).optString("tags").contains("编号" + userid + "编号")) mine.put(all.optJSONObject(i));
        }
        return mine;
    }

    // Set the company address on the map and store its map point
    @Test
    public void setCompanyAddressOnMap() throws Exception {
        JSONObject user = loggedIn();
        EditorSelfActivity a = editor();
        // The coordinates are shown with five decimals, so 22.9 becomes 22.90000 in the address
        // text checked below.
        pickAddress(a, 22.9, 113.1);
        waitForToast("位置修改成功");
        assertEquals("北纬22.90000，东经113.10000", text(a, R.id.address));
        JSONArray mine = pois(user.getString("userid"));
        assertEquals(1, mine.length());
        JSONObject poi = mine.getJSONObject(0);
        assertEquals("106667", poi.getString("geotable_id"));
        assertEquals("乐从家具厂", poi.getString("title"));
        assertEquals(user.getString("username"), poi.getString("username"));
        assertEquals(22.9, poi.getDouble("latitude"), 1e-9);
        assertEquals(113.1, poi.getDouble("longitude"), 1e-9);

        // The earlier "位置修改成功" toast is cleared so the wait below can only be met by the second
        // pick.
        ShadowToast.reset();
        pickAddress(a, 23.0, 113.2);
        waitForToast("位置修改成功");
        mine = pois(user.getString("userid"));
        // Still exactly one poi after a second pick: the existing point is updated with the new
        // address and longitude, not added again.
        assertEquals(1, mine.length());
        assertEquals("北纬23.00000，东经113.20000", mine.getJSONObject(0).getString("address"));
        assertEquals(113.2, mine.getJSONObject(0).getDouble("longitude"), 1e-9);
    }

    // Pick a point on the map
    @Test
    public void pickPointOnMap() {
        // The map is opened without a caller, so its result is read from its shadow rather than
        // received by another screen.
        SelectCityMapViewActivity map = open(SelectCityMapViewActivity.class, null, null);
        BaiduMap baidu = mapOf(map);
        idle(100);
        baidu.getOnMapClickListener().onMapClick(new LatLng(23.05, 113.25));
        idle(100);
        // The info window's view is a Button whose text is the picked point, in the same format
        // the editor later shows.
        assertEquals("北纬23.05000，东经113.25000", ((Button) baidu.getInfoWindow().getView()).getText().toString());
        click(map, R.id.already);
        // These three extras (address, latitude, longitude) are what the editor receives in
        // pickAddress.
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        assertEquals("北纬23.05000，东经113.25000", result.getStringExtra("address"));
        assertEquals(113.25, result.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals(23.05, result.getDoubleExtra("latitude", 0), 1e-9);
    }

    // Profile and avatar rules: an empty field stops the save, a refusal shows the server's message, no server shows net_error, a non-image is refused
    @Test
    public void profileRules() throws Exception {
        String username = loggedIn().getString("username");
        EditorSelfActivity a = editor();
        fill(a);
        // Only email is emptied after fill, so the warning is the one for the email field.
        type(a, R.id.email, "");
        click(a, R.id.saveButton);
        idle(500);
        assertEquals("邮箱不能为空", ShadowToast.getTextOfLatestToast());
        // position was filled on screen but is still empty on the server, which proves the
        // validation stopped the request.
        assertEquals("", server.user(username).getString("position"));

        // A non-image file is refused with a toast at once, before any upload.
        pickImage(a, R.id.changeAvatar, "face.txt");
        assertEquals("选择图片发生错误", ShadowToast.getTextOfLatestToast());

        // The stored username is switched to one the server does not know; the refusal shows the
        // server's message in a popup, and the editor stays open.
        shared().edit().putString("username", "u0").commit();
        fill(a);
        click(a, R.id.saveButton);
        waitFor(() -> popup() != null);
        assertEquals("用户不存在，请重新登录\n", screenText(popup()));
        assertFalse(a.isFinishing());

        // From here on, requests go to port 1 on the local host, which the tests use as a stopped
        // server, so the save fails with net_error.
        System.setProperty("belnotec.server", "http://127.0.0.1:1/");
        click(a, R.id.saveButton);
        waitForToast(a.getString(R.string.net_error));
    }
}
