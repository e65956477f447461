/*
 * Robolectric tests that drive the points shop, points history, exchange records, member top-up
 * and distribution screens against a local ShopServer started fresh for every test. Each test then
 * checks two things: what the screens show or toast, and what the server's State now holds (user
 * 1's score and money, item stock, exchanges, withdrawals). Each test logs in by writing prefs,
 * then reaches a screen from the Home or Mine tab or builds it from a bare Intent. It waits
 * through TestSupport.idleUntil, because the server answers on other threads. The tall-window
 * qualifier lets the lists lay out as children the rows the tests read with getChildAt.
 */
package com.landedex.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.landedex.group.ui.ComWebViewActivity;
import com.landedex.group.ui.LoginActivity;
import com.landedex.group.ui.MainActivity;
import com.landedex.group.ui.activity.ApplyTiXianActivity;
import com.landedex.group.ui.activity.ConvertActivity;
import com.landedex.group.ui.activity.FenXiaoActivity;
import com.landedex.group.ui.activity.FenXiaoDetailActivity;
import com.landedex.group.ui.activity.IntegralActivity;
import com.landedex.group.ui.activity.IntegrationActivity;
import com.landedex.group.ui.activity.MemberActivity;
import com.landedex.server.ShopServer;
import com.landedex.server.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The points shop, points history, exchange records, member top-up and distribution jobs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class PointsJobsTest {

    /**
     * Started in setUp and stopped in tearDown. failedLoadMoreOfPointsOrExchangesLetsTheNextOneRun
     * replaces it, so tearDown stops whichever server was started last.
     */
    private ShopServer server;
    /**
     * User 1 as the server keeps it. Tests change money on it before login and read score and
     * money afterwards, so the assertions see the server's own changes to this object. As the
     * tests' numbers show, it is seeded with 120 points and a balance of 25.5.
     */
    private State.User user;

    @Before
    public void setUp() throws Exception {
        // startServer also clears process-wide state an earlier test left behind and sets the
        // address the app calls.
        server = TestSupport.startServer();
        user = server.state().user(1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pointsShopExchangeFromHomeTakesPoints() {
        login();
        MainActivity main = home();
        // The fourth hot menu on Home opens the points shop.
        main.findViewById(R.id.rela_home_hot_menu4).performClick();
        Intent next = next(main);
        assertEquals(IntegralActivity.class.getName(), next.getComponent().getClassName());

        exchange(next, "保温杯", "兑换成功，请到兑换记录查看");
        // The 120 seeded points less the 86 that 保温杯 costs; the history test shows the same -86
        // row.
        assertEquals(120 - 86, user.score);
        // Item 1's stock drops by one, from 50 to 49.
        assertEquals(49, server.state().creditItem(1).number);
        // The seeded State already holds one exchange, so a successful one makes two.
        assertEquals(2, server.state().exchanges.size());
    }

    @Test
    public void pointsHistoryFromMineLoadsMoreAndOpensRules() {
        // Six sign-in records of 5 points each for user 1. With the three seeded records (the
        // load-more test below waits for three rows) there are nine, and the screen shows six of
        // them first, so one more page is left to load.
        for (int i = 0; i < 6; i++) {
            State.ScoreRecord r = new State.ScoreRecord();
            r.id = 10 + i;
            r.user_id = 1;
            r.score = 5;
            r.xq = "签到";
            r.create_time = 1700000000 + i;
            server.state().scores.add(r);
        }
        // Login comes after seeding, and the history screen fetches the records when it is built.
        login();
        Activity screen = build(fromMine(R.id.tv_mine_integration), IntegrationActivity.class);
        // 兑换 保温杯 is a seeded row, so its text means the first page has arrived.
        TestSupport.idleUntil(() -> TestSupport.texts(screen).contains("兑换 保温杯"));
        // The header shows the user's current score, the seeded 120.
        assertEquals("120", ((TextView) screen.findViewById(R.id.jifen_number)).getText().toString());
        List<String> texts = TestSupport.texts(screen);
        assertTrue(texts.contains("-86") && texts.contains("+118"));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_integration_detail);
        assertEquals(6, list.getAdapter().getItemCount());

        // Calling the list's scroll-state hook with IDLE takes the place of a scroll that stops at
        // the end. The screen answers with the next page, giving 6 + 3 = 9 rows.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 9);

        // The title bar's right-hand text, base_rigth_text, opens the points rules.
        screen.findViewById(R.id.base_rigth_text).performClick();
        Intent rules = shadowOf(screen).getNextStartedActivity();
        assertEquals(ComWebViewActivity.class.getName(), rules.getComponent().getClassName());
        // The rules address is server.url(), the same address startServer hands the app, plus
        // /guize.html.
        assertEquals(server.url() + "/guize.html", rules.getStringExtra("intent.key.web.url"));
        assertEquals("积分规则", rules.getStringExtra("title"));
    }

    @Test
    public void exchangeRecordsFromMineIncludeANewExchange() {
        // exchange is given an Intent with no component, which build accepts, so the shop is built
        // directly rather than reached from Home.
        login();
        // 环保购物袋 costs 30 points, the price the records list then shows.
        exchange(new Intent(), "环保购物袋", "兑换成功，请到兑换记录查看");

        Activity screen = build(fromMine(R.id.tv_mine_convert), ConvertActivity.class);
        TestSupport.idleUntil(() -> TestSupport.texts(screen).contains("环保购物袋"));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.dujl_recycler);
        // The new exchange plus the seeded one, which is 保温杯.
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is the new exchange, so the list puts the newest first.
        assertEquals("所需积分：30", text(list.getChildAt(0), R.id.tv_order_price));
        Button claim = (Button) list.getChildAt(0).findViewById(R.id.btn_order_function);
        // A new exchange is unclaimed (未领取) and its button can be tapped, while the seeded 保温杯
        // row's button is disabled.
        assertEquals("未领取", claim.getText().toString());
        assertTrue(claim.isEnabled());
        assertEquals("保温杯", text(list.getChildAt(1), R.id.tv_order_title));
        assertFalse(list.getChildAt(1).findViewById(R.id.btn_order_function).isEnabled());
    }

    @Test
    public void memberTopUpFromHomeGoesToUnpaidPayStandIns() {
        // A zero balance, set before login, makes the member entry pass type 0, the top-up screen.
        // The seeded balance gives type 1 instead (see balanceAboveZeroGivesMemberPageAndQrCode).
        user.money = 0;
        login();
        MainActivity main = home();
        main.findViewById(R.id.rela_home_hot_menu2).performClick();
        Intent next = next(main);
        assertEquals(MemberActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("type", -1));

        Activity member = build(next, MemberActivity.class);
        assertEquals(View.VISIBLE, member.findViewById(R.id.rootlinear).getVisibility());
        // The WeChat route is expected to end in the 微信启动失败 toast.
        member.findViewById(R.id.rela_weixin_member).performClick();
        TestSupport.idleUntil(() -> "微信启动失败".equals(ShadowToast.getTextOfLatestToast()));
        // The Alipay route reaches PayTask, which answers status 6001 unless a test sets another,
        // and the app then shows 支付失败.
        member.findViewById(R.id.rela_zhifubao_member).performClick();
        payAnswer("支付失败");
    }

    @Test
    public void distributionFromMineShowsLevelsAndWithdraws() {
        login();
        // 29￥ appearing means the centre's figures have loaded.
        Activity centre = build(fromMine(R.id.tv_mine_fenxiao), FenXiaoActivity.class);
        TestSupport.idleUntil(() -> TestSupport.texts(centre).contains("29￥"));
        assertEquals("1人", text(centre, R.id.tv_yiji));
        assertEquals("1人", text(centre, R.id.tv_sanji));
        assertEquals("7￥", text(centre, R.id.tv_number1));
        // tv_number3 starts at 0￥; after the 10 withdrawn below, a new centre shows 10￥ there.
        assertEquals("0￥", text(centre, R.id.tv_number3));

        // Level one opens FenXiaoDetailActivity titled 我的会员, listing lihua with a commission of
        // 17.
        centre.findViewById(R.id.rela_fx_yi).performClick();
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals("我的会员", next.getStringExtra("title"));
        Activity level = build(next, FenXiaoDetailActivity.class);
        TestSupport.idleUntil(() -> TestSupport.texts(level).contains("姓名：lihua"));
        assertTrue(TestSupport.texts(level).contains("提成金额：17"));

        // Withdrawing 10 from the seeded 25.5 leaves 15.5 on the user.
        withdraw(centre, "10", "提现申请已提交，金额10元");
        assertEquals(15.5, user.money, 0.001);
        // The way typed into ed_type is kept as the withdrawal's type.
        assertEquals("支付宝", server.state().withdrawals.get(0).type);
        // A second centre is built because the first one loaded its figures before the withdrawal.
        Activity again = build(new Intent(), FenXiaoActivity.class);
        TestSupport.idleUntil(() -> "10￥".equals(text(again, R.id.tv_number3)));
    }

    @Test
    public void exchangeWithTooFewPointsIsRefusedAndPointsStay() {
        login();
        // 蓝牙音箱 costs more than the 120 points held, so the exchange is refused.
        exchange(new Intent(), "蓝牙音箱", "积分不足，兑换失败");
        // A refusal changes nothing: the score stays 120, item 4 keeps its stock of 10, and only
        // the seeded exchange remains.
        assertEquals(120, user.score);
        assertEquals(10, server.state().creditItem(4).number);
        assertEquals(1, server.state().exchanges.size());
    }

    @Test
    public void withdrawalNeedsAnAmountAndNoMoreThanTheBalance() {
        login();
        Activity centre = build(new Intent(), FenXiaoActivity.class);
        // An empty amount, then 100 (more than the 25.5 balance), are each refused with their own
        // toast. Neither takes money nor records a withdrawal.
        withdraw(centre, "", "提现金额不能为空");
        withdraw(centre, "100", "余额不足，提现失败");
        assertEquals(25.5, user.money, 0.001);
        assertTrue(server.state().withdrawals.isEmpty());
    }

    @Test
    public void loggedOutHomeEntriesAskForLogin() {
        // There is no login here. Robolectric gives each test new shared prefs, so no user is
        // saved, and the entries lead to LoginActivity.
        MainActivity main = home();
        main.findViewById(R.id.rela_home_hot_menu4).performClick();
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.rela_home_hot_menu2).performClick();
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        // The QR icon starts no screen when logged out; it only toasts 请先登录.
        main.findViewById(R.id.iv_er_wei_ma).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void balanceAboveZeroGivesMemberPageAndQrCode() {
        login();
        MainActivity main = home();
        main.findViewById(R.id.rela_home_hot_menu2).performClick();
        Intent next = next(main);
        assertEquals(1, next.getIntExtra("type", -1));
        Activity member = build(next, MemberActivity.class);
        // Type 1 shows huiyuan_web and hides the top-up choices in rootlinear.
        assertEquals(View.VISIBLE, member.findViewById(R.id.huiyuan_web).getVisibility());
        assertEquals(View.GONE, member.findViewById(R.id.rootlinear).getVisibility());

        main.findViewById(R.id.iv_er_wei_ma).performClick();
        TestSupport.idleUntil(() -> shown(R.id.tv_number) != null);
        // The referral number is 1, matching the uid that login saved.
        assertEquals("会员推荐号：1", ((TextView) shown(R.id.tv_number)).getText().toString());
    }

    @Test
    public void zeroBalanceQrIconOffersTopUp() {
        // With no balance, the QR icon shows the top-up dialog instead of the QR code.
        user.money = 0;
        login();
        MainActivity main = home();
        main.findViewById(R.id.iv_er_wei_ma).performClick();
        TestSupport.idleUntil(() -> shown(R.id.rela_weixin) != null);
        shown(R.id.rela_zhifubao).performClick();
        payAnswer("支付失败");
    }

    @Test
    public void balancePollOffersTopUpEveryThreeMinutes() {
        // With no balance, MainActivity offers a top-up dialog every three minutes.
        user.money = 0;
        login();
        Robolectric.buildActivity(MainActivity.class).setup();
        // 170 s is ten seconds short of three minutes, so no dialog has shown yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(170));
        assertNull(shown(R.id.rela_weixin));
        // Ten more seconds reach 180 s, when the first offer appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TestSupport.idleUntil(() -> shown(R.id.rela_weixin) != null);

        // Dismissing it makes shown() return null until a new dialog is showing, so the next wait
        // sees only the second offer.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        TestSupport.idleUntil(() -> shown(R.id.rela_weixin) != null);
        shown(R.id.rela_weixin).performClick();
        TestSupport.idleUntil(() -> "微信启动失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A failed top-up order request hides the loading and says the server is busy. */
    @Test
    public void failedTopUpOrderRequestsSayServerBusy() {
        login();
        Activity member = build(new Intent(), MemberActivity.class);
        // The screen is built while the server runs; then the server is stopped so each top-up
        // order request fails.
        server.stop();
        for (int id : new int[] {R.id.rela_weixin_member, R.id.rela_zhifubao_member}) {
            // Cleared for each route, so the second route cannot pass on the first one's toast.
            ShadowToast.reset();
            member.findViewById(id).performClick();
            TestSupport.idleUntil(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
            // Besides the toast, the latest dialog (the loading one) must have been hidden.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /** Load-more while the shop lists nothing (its first page came back empty) shows page 1. */
    @Test
    public void pointsShopLoadMoreAfterEmptyFirstPageShowsItems() {
        login();
        // A copy, because clear() below empties the server's list in place and the items are put
        // back afterwards.
        List<State.CreditItem> items = new java.util.ArrayList<>(server.state().creditItems);
        server.state().creditItems.clear();
        IntegralActivity shop = (IntegralActivity) build(new Intent(), IntegralActivity.class);
        TestSupport.idleUntil(() -> "暂时没有数据".equals(ShadowToast.getTextOfLatestToast()));
        server.state().creditItems.addAll(items);
        // Called directly, as the list would call it on reaching its end. Since nothing is listed
        // yet, the request must be for page 1, which now holds the items again.
        shop.onLoadMore();
        TestSupport.idleUntil(() -> TestSupport.texts(shop).contains("保温杯"));
    }

    /** A failed load-more of the points history or of the exchange records lets the next one run once the server is back. */
    @Test
    public void failedLoadMoreOfPointsOrExchangesLetsTheNextOneRun() throws Exception {
        login();
        Activity points = build(new Intent(), IntegrationActivity.class);
        Activity records = build(new Intent(), ConvertActivity.class);
        RecyclerView pointList = (RecyclerView) points.findViewById(R.id.rv_integration_detail);
        RecyclerView recordList = (RecyclerView) records.findViewById(R.id.dujl_recycler);
        // The seeded State gives three history rows and one exchange record. Each fits in a first
        // page, so a working load-more finds nothing more.
        TestSupport.idleUntil(() -> pointList.getChildCount() == 3 && recordList.getChildCount() == 1);
        for (RecyclerView list : new RecyclerView[] {pointList, recordList}) {
            server.stop();
            list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            // Cleared after the failed request, so an earlier 没有更多数据了 cannot end the wait below.
            ShadowToast.reset();
            // The field is replaced so tearDown stops this server. startServer also points the app
            // at the new address.
            server = TestSupport.startServer();
            TestSupport.idleUntil(() -> {
                // Load-more is asked again on every poll. The wait only ends if one of these calls
                // gets through after the failure and answers 没有更多数据了.
                list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
                return "没有更多数据了".equals(ShadowToast.getTextOfLatestToast());
            });
        }
    }

    /** Waits for the pay stand-in's answer, which PayHelper hands on 100 ms late. */
    private static void payAnswer(String toast) {
        // idleUntil moves the paused clock as it waits, so that 100 ms delay passes.
        TestSupport.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void login() {
        // Saves uid 1 with the seeded name and mobile; screens built afterwards see user 1 as
        // logged in.
        TestSupport.login("1", user.username, user.mobile);
    }

    /** MainActivity on the Home tab, once the header with the hot menus is shown. */
    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleUntil(() -> main.findViewById(R.id.rela_home_hot_menu4) != null);
        return main;
    }

    /** Opens the Mine tab and taps an entry: the screen it starts. */
    private static Intent fromMine(int entry) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rb_mine)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(entry).performClick();
        // Read at once, not waited for, so the entry must start its screen during the click;
        // otherwise this is null.
        return shadowOf(main).getNextStartedActivity();
    }

    private static Intent next(Activity activity) {
        // A one-slot array lets the lambda keep the intent. getNextStartedActivity hands each
        // started intent out once, so the poll that finds it must store it.
        Intent[] started = new Intent[1];
        TestSupport.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static Activity build(Intent intent, Class<? extends Activity> screen) {
        // An Intent with no component, such as new Intent(), is taken for any screen; one that
        // names a screen must name this one.
        assertTrue(intent.getComponent() == null || screen.getName().equals(intent.getComponent().getClassName()));
        // Unlike TestSupport.build, this does not idle the looper after setup; callers wait with
        // idleUntil themselves.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** In the points shop: taps the item, confirms "兑换", waits for the server's answer. */
    private static void exchange(Intent intent, String title, String answer) {
        Activity shop = build(intent, IntegralActivity.class);
        TestSupport.idleUntil(() -> TestSupport.texts(shop).contains(title));
        RecyclerView grid = (RecyclerView) shop.findViewById(R.id.integral_recycler);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Every row whose texts include the title is tapped, so the title should match one
            // item only.
            if (TestSupport.texts(grid.getChildAt(i)).contains(title)) {
                grid.getChildAt(i).findViewById(R.id.item_root).performClick();
            }
        }
        // The tap must have shown a confirm AlertDialog; its positive button sends the exchange.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** From the distribution centre: "提现", the amount, way and account, confirm; waits for the toast. */
    private static void withdraw(Activity centre, String amount, String answer) {
        centre.findViewById(R.id.rela_fx_tixian).performClick();
        Activity form = build(shadowOf(centre).getNextStartedActivity(), ApplyTiXianActivity.class);
        ((EditText) form.findViewById(R.id.ed_number)).setText(amount);
        ((EditText) form.findViewById(R.id.ed_type)).setText("支付宝");
        ((EditText) form.findViewById(R.id.ed_zhang_hao)).setText("13800138000");
        form.findViewById(R.id.btn_confirm).performClick();
        TestSupport.idleUntil(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A view of the latest dialog if it is showing. */
    private static View shown(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was ever shown or the latest one is dismissed, so polling with
        // shown() waits for a dialog that is actually showing.
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
