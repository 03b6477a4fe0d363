/*
 * Boots the login screen through Robolectric, checks which address its web view loaded last, then
 * fetches that same address over a plain URL connection to confirm the page served there carries
 * the login action.
 */
package com.zenleria.quankong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zenleria.quankong.views.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URL;
import java.util.Scanner;

/** Starts the program as a user does: the launcher screen against the stand-in server. */
public class LauncherTest extends AppTest {
    @Test
    public void launcherLoadsTheLoginPage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView webView = (WebView) login.findViewById(R.id.webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        System.out.println("launcher loaded " + url);
        assertEquals("https://app.example/mobile/user.php", url);
        // The \A delimiter matches only the start of input, so next() returns the whole response
        // body as a single token.
        String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page.contains("act_login"));
    }
}
