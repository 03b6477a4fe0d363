/*
 * Drives whole account flows under Robolectric against the server that AppTest starts. Each test
 * builds real screens, feeds the login web view the navigations the server's pages lead to, taps
 * views and runs the main looper until toasts, dialogs or started screens appear. One server
 * serves the whole class, so tests sign in with their own mobile numbers or rely on users the
 * server already knows, such as 401 to 403. The private helpers at the end wrap the settings
 * log-out, text entry, reading an SMS code and waiting for a dialog of one type.
 */
package com.zenleria.quankong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.views.AuthBindDialog;
import com.zenleria.quankong.views.HomeActivity;
import com.zenleria.quankong.views.LoginActivity;
import com.zenleria.quankong.views.MainActivity;
import com.zenleria.quankong.views.RegistActivity;
import com.zenleria.quankong.views.SendC2CMsgActivity;
import com.zenleria.quankong.views.SettingActivity;
import com.zenleria.quankong.views.SwitchLoginActivity;
import com.zenleria.quankong.views.SwitchLoginManagerActivity;
import com.zenleria.quankong.views.VersionUpdataDialog;
import com.zenleria.quankong.views.customviews.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;

/** Sign in, register, log out, switch account, version check, offline notices. */
public class AccountJobsTest extends AppTest {

    /**
     * Clears the sharesdk properties that the third-party sign-in test sets, so no later test in
     * the JVM sees them.
     */
    @After
    public void forgetSignIn() {
        System.clearProperty("sharesdk.userId");
        System.clearProperty("sharesdk.userName");
    }

    @Test
    public void logInOpensTheMainScreenWithFiveTabs() throws Exception {
        MainActivity main = login("13800000401");
        assertEquals("401", UserInfoHelper.getUserID());
        assertEquals("世界", UserInfoHelper.getUserNickName());
        int[] tabs = {R.id.tab_chat_text, R.id.tab_contacts_text, R.id.tab_discover_text, R.id.tab_msg_text, R.id.tab_mine_text};
        for (int tab : tabs) {
            assertEquals(View.VISIBLE, main.findViewById(tab).getVisibility());
        }
        assertTrue(main.findViewById(R.id.tab_chat_text).isSelected());
        // The chat tab's content is the first child of main_content, a HomeActivity instance, so
        // that tab opens by default.
        assertTrue(((android.view.ViewGroup) main.findViewById(R.id.main_content)).getChildAt(0) instanceof HomeActivity);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysOnTheLoginPage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty mobile is answered as not registered and a wrong password with its own message;
        // each time the login screen only shows the server's text.
        navigate(login, loginPageResult("", "123456"));
        waitForToast("该账号未注册");
        navigate(login, loginPageResult("13800000402", "654321"));
        waitForToast("密码错误");
        // a sign-in that a page other than the app's own https login pages leads to is refused
        ((WebView) login.findViewById(R.id.webView)).loadUrl("http://app.example/mobile/user.php");
        navigate(login, loginPageResult("13800000402", "123456"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("", UserInfoHelper.getUserID());
        assertEquals("", UserInfoHelper.getUserNickName());
    }

    @Test
    public void qqLoginBindsAPhoneTheFirstTimeThenLogsInThroughTheAuthLoginPage() throws Exception {
        // The uuid qq-9001 must come back in the authLogin URL, and the name must prefill the bind
        // dialog's nickname.
        System.setProperty("sharesdk.userId", "qq-9001");
        System.setProperty("sharesdk.userName", "qqfriend");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This identity has no bound phone yet, so the bind dialog opens instead of the main
        // screen.
        navigate(login, "http://app.example/mobile/user.php?act=oath&type=qq");
        AuthBindDialog bind = waitForDialog(AuthBindDialog.class);
        assertEquals("qqfriend", text(bind.findViewById(R.id.etNickName)));
        String mobile = "13800009001";
        ((EditText) bind.findViewById(R.id.etPhoneNum)).setText(mobile);
        ((EditText) bind.findViewById(R.id.etCode)).setText(getCode(bind.findViewById(R.id.tvGetCode), mobile));
        // Binding with a valid SMS code must open the main screen and store the mobile as the
        // user's phone.
        bind.findViewById(R.id.tvBind).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        String userid = UserInfoHelper.getUserID();
        assertEquals(mobile, UserInfoHelper.getPhoneNum());

        // the identity is bound now: the server's authLogin page logs the same user in
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final WebView web = (WebView) login.findViewById(R.id.webView);
        navigate(login, "http://app.example/mobile/user.php?act=oath&type=qq");
        // Once the identity is bound, the web view is sent to the authLogin action with type=1;
        // page() then fetches it with the app's cookie and returns where it redirects.
        waitUntil(() -> shadowOf(web).getLastLoadedUrl().contains("act=authLogin&uuid=qq-9001&type=1"));
        String leadsTo = page(shadowOf(web).getLastLoadedUrl());
        assertTrue(leadsTo, leadsTo.startsWith("http://app.example/userinfo"));
        navigate(login, leadsTo);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(userid, UserInfoHelper.getUserID());

        // a new start signs the stored account in again, until it logs out
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A fresh login screen starts on the authLogin URL for the stored identity before any
        // navigation.
        String again = shadowOf((WebView) login.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(again, again.contains("act=authLogin&uuid=qq-9001&type=1"));
        navigate(login, page(again));
        MainActivity main = open(MainActivity.class, nextStarted(login));
        assertEquals(userid, UserInfoHelper.getUserID());
        logOut(main);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // After log-out the next login screen opens on the plain https login page instead.
        assertEquals("https://app.example/mobile/user.php", shadowOf((WebView) login.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void backOnceWarnsAndTwiceQuitsTheLoginAndMainScreens() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MainActivity main = login("13800000403");
        // The first LoginActivity is a different screen from the one login() opens inside itself.
        for (Activity screen : new Activity[]{login, main}) {
            // Moves the looper clock on 3 seconds so this press is not paired with an earlier one
            // and counts as the first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            waitForToast("再按一次退出权控");
            assertFalse(screen.isFinishing());
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void registerWithAnSmsCodeLeadsToTheLoginScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        navigate(login, "http://app.example/mobile/user.php?act=register");
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, nextStarted(login)).setup().get();
        String mobile = "13800009004";
        type(regist, R.id.etNickName, "新人");
        type(regist, R.id.etPhoneNum, mobile);
        type(regist, R.id.etPwd, "abc123");
        // getCode waits for the countdown, then reads the code the server recorded for this
        // mobile.
        type(regist, R.id.etCode, getCode(regist.findViewById(R.id.tvGetCode), mobile));
        withCleartextClosed(() -> { // the password and code must go over https
            regist.findViewById(R.id.tvRegist).performClick();
            waitForToast("注册成功");
        });
        assertEquals(LoginActivity.class.getName(), nextStarted(regist).getComponent().getClassName());
        assertTrue(regist.isFinishing());
        // The new account must log in with its password, and the decoded redirect must carry the
        // chosen nickname as a JSON field.
        assertTrue(URLDecoder.decode(loginPageResult(mobile, "abc123"), "UTF-8").contains("\"nickname\":\"新人\""));
    }

    @Test
    public void registerRejectsEmptyOrWrongFieldsWithTheirOwnMessages() throws Exception {
        // Checks run in this order: nickname, phone format at the send-code tap, password, code
        // present, code correct; each step fills one more field.
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        View send = regist.findViewById(R.id.tvRegist);
        send.performClick();
        waitForToast("昵称不能为空");
        type(regist, R.id.etNickName, "新人");
        // 1380000900 has only 10 digits, so the send-code tap rejects it.
        type(regist, R.id.etPhoneNum, "1380000900");
        regist.findViewById(R.id.tvGetCode).performClick();
        waitForToast("手机号码不正确");
        type(regist, R.id.etPhoneNum, "13800009005");
        send.performClick();
        waitForToast("密码不能为空");
        type(regist, R.id.etPwd, "abc123");
        send.performClick();
        waitForToast("验证码不能为空");
        type(regist, R.id.etCode, "000000");
        send.performClick();
        waitForToast("验证码错误");
        assertNull(shadowOf(regist).getNextStartedActivity());
    }

    @Test
    public void logOutClearsTheSessionAndLeavesOnlyTheLoginScreen() throws Exception {
        MainActivity main = login("13800000402");
        SettingActivity setting = logOut(main);
        assertTrue(setting.isFinishing());
        assertTrue(main.isFinishing());
        assertEquals("", UserInfoHelper.getUserID());
        // The IM SDK's own logout must answer with the error text "not logged in", showing that
        // log-out also ended the IM session; a success stores a marker that fails the check.
        final String[] im = {null};
        TIMManager.getInstance().logout(new TIMCallBack() {
            public void onError(int code, String desc) {
                im[0] = desc;
            }

            public void onSuccess() {
                im[0] = "still logged in";
            }
        });
        waitUntil(() -> im[0] != null);
        assertEquals("not logged in", im[0]);
    }

    @Test
    public void switchAccountListsAccountsAndAddsOneThroughTheLoginScreen() throws Exception {
        MainActivity main = login("13800000403");
        // row() lays the list out tall enough that every row, including the one tapped here, can
        // be found.
        main.findViewById(R.id.tab_mine_layout).performClick();
        row(main, R.id.tvTitle, "多账号登录").performClick();
        SwitchLoginActivity accounts = Robolectric.buildActivity(SwitchLoginActivity.class, nextStarted(main)).setup().get();
        // The top bar's right action must open account management.
        accounts.findViewById(R.id.topbar_right_tv).performClick();
        Intent manage = nextStarted(accounts);
        assertEquals(SwitchLoginManagerActivity.class.getName(), manage.getComponent().getClassName());
        SwitchLoginManagerActivity manager = Robolectric.buildActivity(SwitchLoginManagerActivity.class, manage).setup().get();
        // Both the manager and the account list must show their accounts by name.
        assertNotNull(row(manager, R.id.tvName, "陌生人2"));
        assertNotNull(row(accounts, R.id.tvName, "陌生人"));
        row(accounts, R.id.tvTitle, "添加新账号").performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(accounts).getComponent().getClassName());
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
        MainActivity main = login("13800000401");
        // Logging in as user 401 must bring up the dialog offering version 1.1.
        VersionUpdataDialog update = waitForDialog(VersionUpdataDialog.class);
        assertEquals("发现新版本 1.1", update.tvTitle.getText().toString());
        update.tvUpdate.performClick();
        Intent install = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file is compared with target/resources.ap_ by length only, and the
        // install intent's data must carry the local file path.
        assertEquals(new File("target/resources.ap_").length(), new File(install.getData().getPath()).length());
        assertFalse(update.isShowing());
    }

    @Test
    public void anUpdateWithNowhereToBeStoredSaysTheDownloadFailed() throws Exception {
        login("13800000401");
        VersionUpdataDialog update = waitForDialog(VersionUpdataDialog.class);
        File storage = Environment.getExternalStorageDirectory();
        // Empties the external storage root and removes it; delete() on a folder succeeds only
        // when it is empty, so a subfolder with content would fail this assertion before the
        // download is tried.
        for (File f : storage.listFiles()) f.delete();
        assertTrue(storage.delete());
        update.tvUpdate.performClick();
        waitForToast("下载失败");
        assertEquals("重新下载", update.tvUpdate.getText().toString());
    }

    @Test
    public void theNewestVersionInstalledShowsNoUpdate() throws Exception {
        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Raising the installed versionCode to 2 means the server's version is not newer, so no
        // update dialog may appear.
        installed.versionCode = 2;
        login("13800000402");
        // Twenty rounds of 100 ms looper time and 50 ms sleep give 2 s of simulated clock and at
        // least 1 s of real time for replies, since waitUntil cannot wait for something not to
        // happen.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof VersionUpdataDialog);
        }
    }

    @Test
    public void forcedOfflineShowsTheNoticeOnTheMainAndChatScreensAndOkClosesThem() throws Exception {
        MainActivity main = login("13800000401");
        main.findViewById(R.id.tab_mine_layout).performClick();
        row(main, R.id.tvTitle, "权控客服").performClick();
        SendC2CMsgActivity chat = Robolectric.buildActivity(SendC2CMsgActivity.class, nextStarted(main)).setup().get();
        // After this call the test expects each of the two open screens to show its own
        // forced-offline notice.
        TIMManager.loginOnOtherDevice("401");
        final ArrayList<AlertDialog> notices = new ArrayList<>();
        waitUntil(() -> {
            // The list is rebuilt at each check so only the dialogs shown now count, and the wait
            // ends when there are exactly two.
            notices.clear();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && "您已被迫下线".equals(((AlertDialog) d).tvMsg.getText().toString())) {
                    notices.add((AlertDialog) d);
                }
            }
            return notices.size() == 2;
        });
        for (AlertDialog notice : notices) {
            // Confirming each notice must finish both the main screen and the chat screen.
            notice.findViewById(R.id.tvOK).performClick();
        }
        assertTrue(main.isFinishing());
        assertTrue(chat.isFinishing());
    }

    // ---- a user's steps ----

    /** Mine → 设置 → 退出权控 → OK; checks that the login screen follows and returns the settings screen. */
    private static SettingActivity logOut(MainActivity main) {
        main.findViewById(R.id.tab_mine_layout).performClick();
        row(main, R.id.tvTitle, "设置").performClick();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, nextStarted(main)).setup().get();
        row(setting, R.id.tvTitle, "退出权控").performClick();
        // The confirm dialog must be the latest dialog shown and still showing.
        waitForDialog(AlertDialog.class).findViewById(R.id.tvOK).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
        return setting;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Taps 获取验证码 and reads the code the SMS gateway sent once the countdown runs. */
    private static String getCode(final View button, String mobile) {
        button.performClick();
        // The button's text turning to the 60-second countdown marks the request as sent; only
        // then is the code read from the server backend for this mobile.
        waitUntil(() -> text(button).equals("60秒后获取"));
        return server.backend().sentCode(mobile);
    }

    private static <T extends Dialog> T waitForDialog(final Class<T> type) {
        // Only the latest dialog counts, and it must be showing: an older or dismissed dialog of
        // the same type does not end the wait.
        waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }
}
