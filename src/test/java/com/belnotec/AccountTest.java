package com.belnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnotec.activity.BelnoTecApplication;
import com.belnotec.activity.HomepageActivity;
import com.belnotec.activity.LoginActivity;
import com.belnotec.activity.R;
import com.belnotec.activity.RegisterLoginActivity;
import com.belnotec.activity.RegisterNextActivity;
import com.belnotec.activity.ResetMobileActivity;
import com.belnotec.activity.ResetPasswordActivity;
import com.belnotec.vipcenter.AccountActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {
    // Log in (RegisterLoginActivity → LoginActivity)
    @Test
    public void logIn() throws Exception {
        String mobile = newMobile();
        JSONObject user = register(mobile);
        // Opened first so HomepageActivity.viewPager exists for the page check below.
        open(HomepageActivity.class, null, null);
        RegisterLoginActivity gate = open(RegisterLoginActivity.class, null, null);
        click(gate, R.id.login);
        assertStarted(LoginActivity.class);
        // The gate finishes itself once it has started LoginActivity.
        assertTrue(gate.isFinishing());
        LoginActivity login = login(mobile, "123456");
        waitForToast("登录成功");
        // Lets the login screen's delayed steps run before the saved session is read.
        idle(500);
        assertEquals(user.getString("username"), shared().getString("username", ""));
        assertEquals(mobile, shared().getString("mobilenumber", ""));
        assertEquals("none", shared().getString("password", "none")); // the password is not kept
        // A successful login leaves the home pager on page 4.
        assertEquals(4, HomepageActivity.viewPager.getCurrentItem());
        assertTrue(BelnoTecApplication.LoginStatus);
        // More delay is needed before the login screen is finishing, 850 ms after the toast in
        // all.
        idle(350);
        assertTrue(login.isFinishing());
        // assertStarted already took the LoginActivity intent, so any intent still queued here
        // would be an extra screen.
        assertNull(nextStarted());
    }

    // Chat connects after login; a stale saved token is dropped and a new one fetched
    @Test
    public void chatConnectsAfterLogin() throws Exception {
        String mobile = newMobile();
        String username = register(mobile).getString("username");
        // Plants a saved token the test expects the app to drop and replace.
        shared().edit().putString("rytoken", "expired").commit();
        login(mobile, "123456");
        waitForToast("登录成功");
        idle(2500);
        // isInit is reset to false before each test, so this waits for this test's connection.
        waitFor(() -> BelnoTecApplication.isInit);
        assertEquals(username, RongIM.getInstance().getConnectedUserId());
        // The default "expired" makes a missing key fail too, so this checks that a different
        // token was saved.
        assertNotEquals("expired", shared().getString("rytoken", "expired"));
    }

    // Register (mobile and SMS code, then RegisterNextActivity): page 4 shows the new user, chat connects
    @Test
    public void registerAndLogIn() throws Exception {
        String mobile = newMobile();
        HomepageActivity home = open(HomepageActivity.class, null, null);
        RegisterLoginActivity gate = open(RegisterLoginActivity.class, null, null);
        type(gate, R.id.mobile, mobile);
        click(gate, R.id.register);
        waitForToast("获取成功，请稍等");
        // The started intent carries the mobile in Info, and open passes it to
        // RegisterNextActivity the same way.
        assertEquals(mobile, assertStarted(RegisterNextActivity.class).getStringExtra("Info"));
        RegisterNextActivity next = open(RegisterNextActivity.class, mobile, null);
        type(next, R.id.code, server.smsCode(mobile));
        type(next, R.id.password, "abc123");
        type(next, R.id.checkpassword, "abc123");
        type(next, R.id.truename, "李四");
        type(next, R.id.company, "顺德家具城");
        click(next, R.id.done);
        waitForToast("注册成功，正在登陆...");
        JSONObject stored = server.user(mobile);
        assertEquals("李四", stored.getString("truename"));
        assertEquals("顺德家具城", stored.getString("company"));
        assertEquals("abc123", stored.getString("password"));
        idle(850);
        assertEquals(stored.getString("username"), shared().getString("username", ""));
        assertEquals("none", shared().getString("password", "none"));
        assertEquals(4, HomepageActivity.viewPager.getCurrentItem());
        assertTrue(BelnoTecApplication.LoginStatus);
        assertTrue(next.isFinishing());
        // The home page fills these fields after a later reply, so the joined text is polled
        // rather than read once.
        waitFor(() -> (text(home, R.id.truename) + " " + text(home, R.id.visitor)).equals("李四 积分：100"));
        waitFor(() -> BelnoTecApplication.isInit);
        assertEquals(stored.getString("username"), RongIM.getInstance().getConnectedUserId());
    }

    // Reset password from the login screen, which logs out
    @Test
    public void resetPasswordLogsOut() throws Exception {
        JSONObject user = loggedIn();
        String mobile = user.getString("mobile");
        // Chat is connected first so that the reset can be seen to disconnect it.
        connectChat(user.getString("username"));
        open(HomepageActivity.class, null, null);
        HomepageActivity.viewPager.setCurrentItem(4);
        click(open(LoginActivity.class, null, null), R.id.resetpassword);
        assertStarted(ResetPasswordActivity.class);
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, null, null);
        changePassword(reset, mobile, "654321");
        // The default "x" makes an absent key fail, so these pass only if the keys hold empty
        // strings.
        assertEquals("", shared().getString("username", "x"));
        assertEquals("", shared().getString("logininfo", "x"));
        assertFalse(BelnoTecApplication.LoginStatus);
        assertStarted(RegisterLoginActivity.class);
        assertTrue(reset.isFinishing());
        // Logging out sends the home pager back to page 0.
        assertEquals(0, HomepageActivity.viewPager.getCurrentItem());
        assertNull(RongIM.getInstance().getConnectedUserId());
        // Asks the server directly whether the new password logs in, with flag 1 as success, as
        // register also checks.
        assertEquals(1, call("Login", "mobile", mobile, "password", "654321", "deviceID", "t").getInt("flag"));
    }

    // Change password (Account → vipcenter.ResetPasswordActivity)
    @Test
    public void changePassword() throws Exception {
        JSONObject user = loggedIn();
        String mobile = user.getString("mobile");
        AccountActivity account = open(AccountActivity.class, null, null);
        assertEquals("手机号：" + mobile, text(account, R.id.mobile));
        click(account, R.id.resetpassword);
        assertStarted(com.belnotec.vipcenter.ResetPasswordActivity.class);
        Activity change = open(com.belnotec.vipcenter.ResetPasswordActivity.class, null, null);
        // Same helper as on the login screen, since both reset screens share the field ids.
        changePassword(change, mobile, "777888");
        assertTrue(change.isFinishing());
        assertEquals("777888", server.user(mobile).getString("password"));
        // Unlike the reset from the login screen, this change keeps the user logged in.
        assertEquals(user.getString("username"), shared().getString("username", ""));
    }

    // Change mobile screen (Account → ResetMobileActivity): the resend countdown
    @Test
    public void changeMobileCountdown() throws Exception {
        loggedIn();
        click(open(AccountActivity.class, null, null), R.id.resetmobile);
        assertStarted(ResetMobileActivity.class);
        ResetMobileActivity a = open(ResetMobileActivity.class, null, null);
        click(a, R.id.getcode);
        // One second of looper time shows 59 seconds left on a disabled button, and 60 seconds
        // more end the countdown.
        idle(1000);
        assertEquals("获取验证码(59秒)", text(a, R.id.getcode));
        assertFalse(a.findViewById(R.id.getcode).isClickable());
        idle(60000);
        assertEquals("获取验证码", text(a, R.id.getcode));
        assertTrue(a.findViewById(R.id.getcode).isClickable());
    }

    // Rules: an empty required field (or a short mobile) warns and sends nothing
    @Test
    public void emptyFieldsWarnAndSendNothing() throws Exception {
        String mobile = newMobile();
        register(mobile);
        LoginActivity login = open(LoginActivity.class, null, null);
        type(login, R.id.mobile, mobile);
        // Mobile but no password, so only the password rule is met.
        click(login, R.id.login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        click(open(RegisterLoginActivity.class, null, null), R.id.register);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // A fresh mobile with a code but no password.
        RegisterNextActivity next = open(RegisterNextActivity.class, newMobile(), null);
        type(next, R.id.code, "123456");
        click(next, R.id.done);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, null, null);
        // A ten-digit number, which the test counts as a short mobile.
        type(reset, R.id.mobile, "1380013800");
        click(reset, R.id.getcode);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        click(reset, R.id.submit);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // Neither a progress dialog nor a new screen appeared, so no check sent a request.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(nextStarted());
    }

    // Rules: wrong password, taken mobile, wrong SMS code, unknown mobile come back as the server's message
    @Test
    public void serverRefusalsShowTheServersMessage() throws Exception {
        String mobile = newMobile();
        register(mobile);
        login(mobile, "wrong1");
        // Server refusals appear in a popup rather than a toast, read through popupText.
        waitFor(() -> "密码错误".equals(popupText()));
        // A refused login saves no session.
        assertEquals("", shared().getString("logininfo", ""));
        RegisterLoginActivity gate = open(RegisterLoginActivity.class, null, null);
        type(gate, R.id.mobile, mobile);
        click(gate, R.id.register);
        waitForToast("该手机号已注册");
        assertNull(nextStarted());
        String other = newMobile();
        // Asks for a code for a second mobile directly, so RegisterNextActivity can be used
        // without the gate.
        call("Sms", "mobile", other);
        RegisterNextActivity next = open(RegisterNextActivity.class, other, null);
        for (int id : new int[] { R.id.password, R.id.checkpassword, R.id.truename, R.id.company }) type(next, id, "abc123");
        String code = server.smsCode(other);
        // Changes only the first digit, so the code is wrong but the same length: 482913 becomes
        // 182913, and 182913 becomes 282913.
        type(next, R.id.code, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        click(next, R.id.done);
        waitFor(() -> "验证码错误".equals(popupText()));
        // A refused registration stores no user.
        assertNull(server.user(other));
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, null, null);
        type(reset, R.id.mobile, newMobile());
        click(reset, R.id.getcode);
        waitFor(() -> "该手机号尚未注册".equals(popupText()));
    }

    // Rules: a stopped server shows net_error
    @Test
    public void stoppedServerShowsNetError() throws Exception {
        // Points the app at a local address where the test expects no server to answer;
        // pointAtServer sets the property again before the next test.
        System.setProperty("belnotec.server", "http://127.0.0.1:1/");
        String netError = RuntimeEnvironment.getApplication().getString(R.string.net_error);
        login(newMobile(), "123456");
        waitForToast(netError);
        // Without the reset, the earlier toast with the same text would satisfy the next wait at
        // once.
        ShadowToast.reset();
        RegisterLoginActivity gate = open(RegisterLoginActivity.class, null, null);
        type(gate, R.id.mobile, newMobile());
        click(gate, R.id.register);
        waitForToast(netError);
        assertNull(nextStarted());
    }

    /**
     * Opens the home page first, as logIn does, then submits the form; it waits for nothing, so
     * callers wait for the outcome.
     */
    private static LoginActivity login(String mobile, String password) {
        open(HomepageActivity.class, null, null);
        LoginActivity login = open(LoginActivity.class, null, null);
        type(login, R.id.mobile, mobile);
        type(login, R.id.password, password);
        click(login, R.id.login);
        return login;
    }

    /** Gets the SMS code on a reset-password screen, then sets the new password. */
    private static void changePassword(Activity a, String mobile, String password) {
        type(a, R.id.mobile, mobile);
        click(a, R.id.getcode);
        waitForToast("获取成功，请稍等");
        // The get-code button now shows a countdown ending in 秒).
        assertTrue(text(a, R.id.getcode).endsWith("秒)"));
        type(a, R.id.code, server.smsCode(mobile));
        type(a, R.id.password, password);
        type(a, R.id.rePassword, password);
        click(a, R.id.submit);
        waitForToast("密码修改成功");
    }

    /** Chat connected as it is after a login. */
    private static void connectChat(String username) throws Exception {
        // The msg field holds a JSON string that is parsed again to reach the token.
        String token = new JSONObject(call("RYchat", "userId", username, "name", username, "portraitUri", "")
                .getString("msg")).getString("token");
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            public void onSuccess(String userId) {
            }

            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        // Runs the main looper so the connection is recorded before it is checked.
        idle(0);
        assertEquals(username, RongIM.getInstance().getConnectedUserId());
    }

    /**
     * Takes the next started intent; with none queued, next is null and the check fails.
     */
    private static Intent assertStarted(Class<?> screen) {
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String popupText() {
        PopupWindow p = latestPopup();
        // Reads the last popup shown whether or not it is still showing, and needs its content
        // view to be a TextView.
        return p == null ? null : ((TextView) p.getContentView()).getText().toString();
    }
}
