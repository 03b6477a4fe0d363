/*
 * Drives coin, wallet, sign-in, pretty-number and VIP purchases through the real screens: it taps
 * labelled views, follows each started intent into the next activity and waits for the toasts the
 * app shows. After a payment step the test asks the server for the user again through me(), so
 * balances are checked where they are stored rather than only on screen. Each test signs in as an
 * account whose starting balance is noted beside its login call, and the expected figures below
 * follow from those.
 */
package com.zenleria.quankong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.presenters.MineHelper;
import com.zenleria.quankong.presenters.PlayRoomHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.views.BuyAccountActivity;
import com.zenleria.quankong.views.HappyCurrencyActivity;
import com.zenleria.quankong.views.MainActivity;
import com.zenleria.quankong.views.MemberRechargeActivity;
import com.zenleria.quankong.views.Recharge2Activity;
import com.zenleria.quankong.views.RechargeActivity;
import com.zenleria.quankong.views.WalletActivity;
import com.zenleria.quankong.views.WithdrawalActivity;
import com.zenleria.quankong.webview.WebViewActivity;

import org.junit.Test;

/** Coins, wallet, daily sign-in, pretty numbers, member recharge; the billing stand-in answers unpaid. */
public class PaymentJobsTest extends AppTest {

    @Test
    public void buyCoinsFromTheSignInScreen() throws Exception {
        MainActivity main = login("13800000401"); // balance 125.5, 2300 coins
        tap(main.getWindow().getDecorView(), "权控币");
        HappyCurrencyActivity sign = open(HappyCurrencyActivity.class, nextStarted(main));
        // Opening the coin screen signs in for the day, so 2300 coins become 2310 before the
        // recharge page is opened and that figure is awaited there.
        waitForToast("签到成功，获得10权控币");
        tap(sign.getWindow().getDecorView(), "充值");
        Recharge2Activity coins = open(Recharge2Activity.class, nextStarted(sign));
        waitUntil(() -> find(coins.getWindow().getDecorView(), "剩余2310权控币") != null);
        // Six price packages are expected; getChildCount counts only the rows the RecyclerView has
        // attached.
        assertEquals(6, ((RecyclerView) coins.findViewById(R.id.recyclerView)).getChildCount());
        assertNotNull(find(coins.getWindow().getDecorView(), "1080权控币"));

        // Paying 108 from 125.5 leaves 17.5, and the 1080-coin package makes 2310 + 1080 = 3390,
        // the two values asserted once the success toast appears.
        tap(coins.getWindow().getDecorView(), "¥108");
        tap(dialog().getWindow().getDecorView(), "余额支付");
        tap(dialog().getWindow().getDecorView(), "取消"); // closed before the payment's reply lands
        waitForToast("充值成功");
        // A successful recharge closes the coin page.
        assertTrue(coins.isFinishing());
        UserInfo me = me();
        assertEquals(17.5, me.money, 0.001);
        assertEquals(3390, me.integral);

        Recharge2Activity again = open(Recharge2Activity.class);
        waitUntil(() -> find(again.getWindow().getDecorView(), "剩余3390权控币") != null);
        // With 17.5 left, the same 108 package can no longer come from the balance; the payment
        // dialog stays open, so the two other methods can be tried in turn.
        tap(again.getWindow().getDecorView(), "¥108");
        tap(dialog().getWindow().getDecorView(), "余额支付");
        waitForToast("余额不足");
        tap(dialog().getWindow().getDecorView(), "支付宝支付");
        waitForToast("支付宝支付未完成");
        tap(dialog().getWindow().getDecorView(), "微信支付");
        waitForToast("微信支付未完成");
        // Neither unfinished payment changes the balance.
        assertEquals(17.5, me().money, 0.001);
    }

    @Test
    public void walletShowsTheBalanceTopsUpAndWithdraws() throws Exception {
        MainActivity main = login("13800000403"); // balance 10
        main.findViewById(R.id.tab_mine_layout).performClick();
        tap(main.getWindow().getDecorView(), "钱包");
        WalletActivity wallet = open(WalletActivity.class, nextStarted(main));
        // The wallet shows the balance with one decimal.
        waitUntil(() -> find(wallet.getWindow().getDecorView(), "¥10.0") != null);

        tap(wallet.getWindow().getDecorView(), "充值");
        Intent top = nextStarted(wallet);
        // The wallet's top-up button sends type 1, which the recharge screen shows as a balance
        // top-up.
        assertEquals(1, top.getIntExtra("type", 0));
        RechargeActivity recharge = open(RechargeActivity.class, top);
        assertNotNull(find(recharge.getWindow().getDecorView(), "充值余额"));
        // An empty amount is refused before any payment dialog appears; zero passes that check and
        // is refused only once a payment method is picked.
        tap(recharge.getWindow().getDecorView(), "立即充值");
        waitForToast("充值金额无效");
        ((EditText) recharge.findViewById(R.id.etMoney)).setText("0");
        tap(recharge.getWindow().getDecorView(), "立即充值");
        tap(dialog().getWindow().getDecorView(), "微信支付");
        waitForToast("充值金额不能小于等于0");
        tap(dialog().getWindow().getDecorView(), "取消");
        ((EditText) recharge.findViewById(R.id.etMoney)).setText("20");
        tap(recharge.getWindow().getDecorView(), "立即充值");
        // A balance top-up offers no pay-from-balance option.
        assertEquals(View.GONE, dialog().findViewById(R.id.tvBalancePay).getVisibility());
        tap(dialog().getWindow().getDecorView(), "支付宝支付");
        waitForToast("支付宝支付未完成");
        // The unfinished payment leaves the balance at 10.
        assertEquals(10, me().money, 0.001);

        tap(wallet.getWindow().getDecorView(), "提现");
        // Withdrawal opens a web screen whose address travels in the url extra; the page at that
        // address must show the balance with two decimals.
        Intent web = nextStarted(wallet);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        open(WebViewActivity.class, web);
        assertTrue(page(url).contains("可提现余额：¥10.00"));
        // The native withdrawal screen is also opened directly to check that it starts and shows
        // its title.
        WithdrawalActivity withdrawal = open(WithdrawalActivity.class);
        assertNotNull(find(withdrawal.getWindow().getDecorView(), "提现"));
    }

    @Test
    public void dailySignInOncePerDay() throws Exception {
        MainActivity main = login("13800000403"); // 100 coins
        tap(main.getWindow().getDecorView(), "权控币");
        open(HappyCurrencyActivity.class, nextStarted(main));
        waitForToast("签到成功，获得10权控币");

        // A second visit the same day gets the already-signed toast and shows a running total of
        // 10 and 100 + 10 = 110 coins.
        HappyCurrencyActivity again = open(HappyCurrencyActivity.class);
        waitForToast("今日已签到");
        waitUntil(() -> find(again.getWindow().getDecorView(), "累计获得：10") != null && find(again.getWindow().getDecorView(), "我的权控币：110") != null);
    }

    @Test
    public void buyPrettyNumberFromTheTaskTab() throws Exception {
        MainActivity main = login("13800000402"); // balance 60
        main.findViewById(R.id.tab_discover_layout).performClick();
        tap(main.getWindow().getDecorView(), "靓号购买");
        BuyAccountActivity buy = open(BuyAccountActivity.class, nextStarted(main));
        // The grid is filled once the 50 price appears.
        waitUntil(() -> find(buy.getWindow().getDecorView(), "价格：¥50.00") != null);
        final RecyclerView grid = (RecyclerView) buy.findViewById(R.id.recyclerView);
        assertEquals(5, grid.getAdapter().getItemCount());

        tap(buy.getWindow().getDecorView(), "66666");
        assertNotNull(find(dialog().getWindow().getDecorView(), "确定购买：66666 ?"));
        // Buying 66666 at 50 from 60 drops it from the grid (5 to 4), leaves 10 and makes it the
        // user's q_name.
        tap(dialog().getWindow().getDecorView(), "确定");
        waitUntil(() -> grid.getAdapter().getItemCount() == 4);
        assertNull(find(buy.getWindow().getDecorView(), "66666"));
        UserInfo me = me();
        assertEquals(10, me.money, 0.001);
        assertEquals("66666", me.q_name);

        tap(buy.getWindow().getDecorView(), "88888");
        tap(dialog().getWindow().getDecorView(), "确定");
        // With 10 left the next number cannot be paid for, and the grid keeps its four entries.
        waitForToast("余额不足");
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    @Test
    public void memberRechargeFromTheTaskTab() throws Exception {
        MainActivity main = login("13800000403"); // balance 10, VIP costs 30
        main.findViewById(R.id.tab_discover_layout).performClick();
        tap(main.getWindow().getDecorView(), "会员充值");
        Intent web = nextStarted(main);
        WebViewActivity vip = open(WebViewActivity.class, web);
        String url = web.getStringExtra("url");
        String options = page(url);
        assertTrue(options, options.contains("VIP会员：¥30") && options.contains("余额开通") && options.contains("微信支付"));
        // Swapping the page's openVipView action for buy_vip asks the server to pay 30 from a
        // balance of 10, and the reply is the refusal.
        assertTrue(page(url.replace("openVipView", "buy_vip")).contains("余额不足"));
        // Loading the reply of the pay&way=wx action into the web view leads to the unfinished
        // WeChat toast.
        navigate(vip, page(url.replace("openVipView", "pay&way=wx")));
        waitForToast("微信支付未完成");

        // The native member recharge screen is opened directly to check that it shows its title.
        MemberRechargeActivity member = open(MemberRechargeActivity.class);
        assertNotNull(find(member.getWindow().getDecorView(), "会员充值"));
    }

    // ---- a user's steps ----

    /** The signed-in user as the server has it now, through the app's own request. */
    private static UserInfo me() {
        // A one-element array lets the anonymous callback hand its result out; waitUntil then
        // holds until the callback has filled it.
        final UserInfo[] me = new UserInfo[1];
        // Going through MineHelper exercises the app's own request and parsing rather than reading
        // the reply by hand.
        new MineHelper().getUserinfo(UserInfoHelper.getUserID(), new PlayRoomHelper.GetUserinfoCallback() {
            @Override
            public void onGetUserinfoNetSeccess(UserInfo userInfo) {
                me[0] = userInfo;
            }
        });
        waitUntil(() -> me[0] != null);
        return me[0];
    }
}
