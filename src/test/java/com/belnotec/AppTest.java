package com.belnotec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnotec.activity.BelnoTecApplication;
import com.belnotec.server.StandInServer;
import com.belnotec.tools.Datalib;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Base of the app's tests: one server stand-in per test JVM, and the steps a user takes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so every test class in the JVM shares one server and its stored rows.
     */
    protected static StandInServer server;
    /**
     * Rising counter that newMobile adds, so two calls in the same microsecond still differ.
     */
    private static int mobiles;

    @Before
    public void pointAtServer() {
        // The lock keeps the server from being started twice when test classes run in parallel.
        synchronized (AppTest.class) {
            if (server == null) server = StandInServer.start(0);
        }
        // Set on every test, since tests that point the app at a dead address leave the property
        // changed.
        System.setProperty("belnotec.server", server.baseUrl());
        System.setProperty("belnotec.lbs", server.lbsUrl());
        // Cleared so that waits on chat see this test's connection, not an earlier one.
        BelnoTecApplication.isInit = false;
    }

    /**
     * Waits until the app's open requests (Datalib's and uploads) have answered and their replies
     * have run, so that none lands in the next test: the pools must be idle at three checks in a row.
     */
    @After
    public void awaitOpenRequests() {
        // Both casts need the pools to be ThreadPoolExecutors; their active counts are what the
        // wait reads.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) Datalib.POOL;
        ThreadPoolExecutor uploads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        // Counts polls in a row with no active task and resets to 0 on any active one; the wait
        // ends on the third quiet poll, about 40 ms after the first, given the 20 ms sleeps.
        waitFor(() -> (quiet[0] = requests.getActiveCount() + uploads.getActiveCount() == 0 ? quiet[0] + 1 : 0) > 2);
    }

    /** Starts a screen with the "Info" / "Info2" extras its receivers read (null: none). */
    protected static <T extends Activity> T open(Class<T> screen, String info, String info2) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (info != null) intent.putExtra("Info", info);
        if (info2 != null) intent.putExtra("Info2", info2);
        // setup() takes the screen through creation to resumed and visible, so its views are ready
        // when it returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (replies arrive from other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // A condition that never holds fails the test after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs tasks queued on the main thread, including replies that worker threads posted
            // since the last poll.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the screens' delayed tasks run. */
    protected static void idle(long millis) {
        // Advances the main looper's clock by millis and runs the tasks that fall due, such as
        // countdown ticks.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Waits for a toast with this text. */
    protected static void waitForToast(String text) {
        // Only the latest toast is compared, so a same-text toast still latest from earlier passes
        // at once; tests reset ShadowToast where that matters.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void click(Activity a, int id) {
        // performClick runs the click listener at once on this thread.
        a.findViewById(id).performClick();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The next screen started from anywhere, or null. */
    protected static Intent nextStarted() {
        // Each started intent is taken from the queue, so a second call returns the one after it,
        // or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** All the texts shown under a view, one per line. */
    public static String screenText(View v) {
        return screenText(v, false);
    }

    /** The texts under a view, one per line; onScreen: only those within the screen's bounds. */
    public static String screenText(View v, boolean onScreen) {
        StringBuilder sb = new StringBuilder();
        // An invisible or GONE view yields nothing, children included; with onScreen, views
        // outside the visible screen area are skipped too.
        if (v.getVisibility() != View.VISIBLE || onScreen && !v.getGlobalVisibleRect(new Rect())) return "";
        // Empty texts are skipped, so the result has no blank lines.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            // Depth first, so texts come in layout order, parent before children.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(screenText(((ViewGroup) v).getChildAt(i), onScreen));
        }
        return sb.toString();
    }

    protected static SharedPreferences shared() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("家具专搜", Context.MODE_PRIVATE);
    }

    /** One call to the server stand-in, as the app sends it; returns the reply. */
    protected static JSONObject call(String method, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            // Arguments pair up as key, value; an odd count throws on the last key. Values are
            // URL-encoded and keys are not: ("name", "a b") gives name=a+b.
            body.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // The method name is appended directly to baseUrl.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + method).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // HttpURLConnection throws here on an error status, so a failing call fails the test.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** A mobile number no test has used yet. */
    protected static synchronized String newMobile() {
        // Microseconds plus the counter, kept to eight digits and zero-padded: 1234567890123 ns
        // gives 1234567890 + 1, then % 100000000 = 34567891, so the result is 13934567891.
        return String.format("139%08d", (System.nanoTime() / 1000 + ++mobiles) % 100000000L);
    }

    /** Registers a new user (password 123456) on the stand-in; returns its login JSON. */
    protected static JSONObject register(String mobile) throws Exception {
        call("Sms", "mobile", mobile);
        JSONObject r = call("Register", "mobile", mobile, "code", server.smsCode(mobile), "password", "123456",
                "repassword", "123456", "truename", "张三", "company", "乐从家具厂", "deviceID", "test");
        // On failure the message is the whole reply, which shows the server's refusal.
        assertTrue(r.toString(), r.getInt("flag") == 1);
        // Converting msg to a string first parses it whether the reply held an object or a JSON
        // string.
        return new JSONObject(r.get("msg").toString());
    }

    /** Registers a new user and saves the session as LoginActivity does; returns its login JSON. */
    protected static JSONObject loggedIn() throws Exception {
        JSONObject user = register(newMobile());
        // Saves the same keys that the login tests read back from the session.
        shared().edit().putString("logininfo", user.toString()).putString("username", user.getString("username"))
                .putString("mobilenumber", user.getString("mobile")).putInt("staff", user.getInt("staff"))
                .putString("lbsid", user.getString("is_maped")).commit();
        // The static flag has to be set by hand, since no login screen runs.
        BelnoTecApplication.LoginStatus = true;
        return user;
    }

    /** Starts the screen a started intent names, with its extras. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Intent intent) throws Exception {
        // Loads the target class by the name the intent names and starts it with that intent,
        // extras included.
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the n-th link (clickable span) of a text. */
    protected static void clickSpan(TextView t, int n) {
        ((android.text.Spanned) t.getText()).getSpans(0, t.length(), android.text.style.ClickableSpan.class)[n].onClick(t);
    }

    /** Taps the screen's add-picture button, chooses 相册 and returns a small PNG saved as fileName as the pick. */
    protected static void pickImage(Activity a, int button, String fileName) throws Exception {
        click(a, button);
        // The chooser's positive button is the 相册 choice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the looper so the screen starts its gallery intent, which nextStarted then takes.
        shadowOf(Looper.getMainLooper()).idle();
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), fileName);
        // Writes a real 8×8 PNG, so decoding and uploading have a file to read.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
        // Replies to the started intent with RESULT_OK and the file's Uri, as a gallery would.
        shadowOf(a).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /** The last popup window shown, or null. */
    protected static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The content of the last popup window shown and still showing, or null. */
    protected static View popup() {
        PopupWindow p = latestPopup();
        // A popup that was shown and then dismissed counts as none.
        return p == null || !p.isShowing() ? null : p.getContentView();
    }

    /** The first text under root that starts with text, or null. */
    protected static TextView withText(View root, String text) {
        // Prefix match; the view itself is checked before its children, depth first.
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView t = withText(((ViewGroup) root).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }
}
