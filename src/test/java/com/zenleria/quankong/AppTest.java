package com.zenleria.quankong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenleria.quankong.views.LoginActivity;
import com.zenleria.quankong.views.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/** Base of the job tests: the stand-in server for each test class, and the steps they share (log in, wait, fetch, find and tap, open). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start(0);
        StandInServer.pointJvmAt(server.port());
    }

    /** Lets the replies that a test's screens still wait for land while the app is there. */
    @After
    public void letRepliesLand() {
        final long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper (and its clock) until the condition holds; network replies arrive meanwhile. */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("timed out waiting");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The next screen that {@code from} starts, waiting for it. */
    protected static Intent nextStarted(final Activity from) {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void waitForToast(final String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** What a web screen gets at this url, sent with the cookie the app set: where a redirect leads, else the page. */
    protected static String page(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setReadTimeout(10000);
        c.setInstanceFollowRedirects(false);
        c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        if (c.getResponseCode() / 100 == 3) return c.getHeaderField("Location");
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Where the server's login page leads after the form is sent with this mobile and password. */
    protected static String loginPageResult(String mobile, String password) throws Exception {
        String leadsTo = page("https://app.example/mobile/user.php?act=act_login&mobile="
                + mobile + "&password=" + URLEncoder.encode(password, "UTF-8"));
        assertTrue(leadsTo, leadsTo.startsWith("http://app.example/userinfo"));
        return leadsTo;
    }

    /** Hands the login screen's web view the navigation that its page leads to. */
    protected static void navigate(Activity activity, String url) {
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** Logs in on the server's login page as a user would, and returns the main screen that opens. */
    protected static MainActivity login(String mobile) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        navigate(login, loginPageResult(mobile, "123456"));
        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** The dialog shown last. */
    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return d;
    }

    /** The shown text view under v that reads {@code text}, or null. */
    protected static View find(View v, String text) {
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for the text to show under root and taps it: the view itself or the nearest one beside or around it that takes clicks. */
    protected static void tap(View root, final String text) {
        waitUntil(() -> find(root, text) != null);
        for (View v = find(root, text); v != null; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    if (((ViewGroup) v).getChildAt(i).hasOnClickListeners()) {
                        ((ViewGroup) v).getChildAt(i).performClick();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("nothing to tap at " + text);
    }

    /** The shown row of the screen's list whose text view {@code textId} reads {@code text}, or null. */
    protected static View row(Activity a, int textId, String text) {
        RecyclerView rv = shown(a);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = (TextView) rv.getChildAt(i).findViewById(textId);
            if (t != null && text.equals(t.getText().toString())) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    /** The screen's list, laid out tall enough to show every row. */
    protected static RecyclerView shown(Activity a) {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recyclerView);
        int w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        rv.measure(w, View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    /** Waits for the screen's list to show the row whose text view {@code textId} reads {@code text}, and returns it. */
    protected static View waitForRow(final Activity a, final int textId, final String text) {
        waitUntil(() -> row(a, textId, text) != null);
        return row(a, textId, text);
    }

    /** Calls the stand-in server directly (what other users or the server itself did before) and returns its answer. */
    protected static String api(String script, String act, String... kv) throws Exception {
        StringBuilder url = new StringBuilder("http://api.example/mobile/" + script + ".php?act=" + act);
        for (int i = 0; i < kv.length; i += 2) {
            url.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        return new Scanner(new URL(url.toString()).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Opens the screen as a test starts it, with no intent of its own. */
    protected static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Opens the screen that the intent starts, checking that the intent names that screen. */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the step with plain http pointed at a closed port: nothing it sends in cleartext is answered. */
    protected static void withCleartextClosed(Runnable step) {
        System.setProperty("http.proxyPort", "1");
        try {
            step.run();
        } finally {
            StandInServer.pointJvmAt(server.port());
        }
    }

    /** The text of the text view {@code id} under parent. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
