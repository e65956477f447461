/*
 * Drives the shop app's order screens under Robolectric against a local ShopServer, checking both
 * what each screen shows and what ends up in the server's State. Each test starts a fresh server
 * and logs in user 1, builds activities through TestSupport and clicks their views. It then waits
 * on the main looper for the server's answer before checking toasts, dialogs, started intents or
 * State records. State is the server's live data: tests read it to check results and write to it
 * to set up cases the seed lacks. The helpers row, list and waitForToast poll until a row or toast
 * appears, while buy and payScreen create or open an order without the UI.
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
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.landedex.group.fragment.factory.FragmentFactory;
import com.landedex.group.ui.MainActivity;
import com.landedex.group.ui.activity.CommentActivity;
import com.landedex.group.ui.activity.GroupJuanActivity;
import com.landedex.group.ui.activity.MyOrderActivity;
import com.landedex.group.ui.activity.OrderDetailActivity;
import com.landedex.group.ui.activity.PayOrderActivity;
import com.landedex.group.ui.activity.ProductDetailActivity;
import com.landedex.group.ui.activity.SubmitOrderActivity;
import com.landedex.group.ui.activity.TuiKuanActivity;
import com.landedex.group.ui.activity.UserRemarkActivity;
import com.landedex.group.ui.activity.WaitPayActivity;
import com.landedex.group.ui.activity.WaitPingJiaActivity;
import com.landedex.group.ui.activity.WaitUseActivity;
import com.landedex.group.ui.activity.WaitUseDetailActivity;
import com.landedex.server.ShopServer;
import com.landedex.server.State;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

/** Buying, paying, the order lists, coupons, reviews and refunds, as the seeded user 1. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class OrderJobsTest {

    /**
     * Replaced by a new server in tests that restart it, so that tearDown stops the one still
     * running.
     */
    private ShopServer server;
    /**
     * The same object the server answers from, so an edit made here shows in the next response,
     * and server-side changes can be asserted on directly.
     */
    private State state;

    @Before
    public void setUp() throws Exception {
        // A new server for each test keeps the orders, coupons and balances made by one test out
        // of the next.
        server = TestSupport.startServer();
        state = server.state();
        // Every request the screens send goes out as user 1, which is why the seeded orders of
        // user 1 are the ones the lists show.
        TestSupport.login("1", "xiaoming", "13800138000");
    }

    @After
    public void tearDown() {
        // Tests that stopped the server themselves and never restarted it reach this point with it
        // already stopped.
        server.stop();
        // These payment hooks are static, so they are put back to their default answers here:
        // WeChat fails to launch, and PayTask returns the status that the pay screen toasts as a
        // failure.
        WXAPIFactory.setAnswerForTests(false);
        PayTask.setResultStatusForTests("6001");
    }

    /**
     * The unit price follows from the totals. At the minimum count of 1 the subtract click changes
     * nothing. Two adds give 3 and 29.7元, and one subtract gives 2 and 19.8元, so each unit costs
     * 9.9元. The submitted order must carry that count of 2, and the pay screen must show the same
     * total.
     */
    @Test
    public void buyFromProductDetailMakesUnpaidOrderAndOpensPay() {
        ProductDetailActivity detail = TestSupport.build(ProductDetailActivity.class, new Intent().putExtra("productid", "16"));
        TestSupport.idleUntil(() -> TestSupport.texts(detail).contains("少儿英语体验课"));
        detail.findViewById(R.id.li_ji_qiang_gou).performClick();
        SubmitOrderActivity submit = TestSupport.build(SubmitOrderActivity.class, TestSupport.started(detail, SubmitOrderActivity.class));
        TextView count = submit.findViewById(R.id.goods_number);
        TextView total = submit.findViewById(R.id.total_price);
        submit.findViewById(R.id.subtract_number).performClick();
        assertEquals("1", count.getText().toString());
        submit.findViewById(R.id.add_number).performClick();
        submit.findViewById(R.id.add_number).performClick();
        assertEquals("29.7元", total.getText().toString());
        submit.findViewById(R.id.subtract_number).performClick();
        assertEquals("2", count.getText().toString());
        assertEquals("19.8元", total.getText().toString());

        submit.findViewById(R.id.submit_order).performClick();
        // Submitting goes through the server, so the test waits until a started activity is
        // recorded before it checks the toast.
        TestSupport.idleUntil(() -> shadowOf(submit).peekNextStartedActivity() != null);
        assertEquals("订单提交成功，请支付！", ShadowToast.getTextOfLatestToast());
        Intent pay = TestSupport.started(submit, PayOrderActivity.class);
        // The pay intent carries the new order id as a string. The order is read back from State
        // to prove that the server stored it unpaid, for user 1 and product 16.
        State.Order order = state.order(Integer.parseInt(pay.getStringExtra("id")));
        assertEquals(1, order.user_id);
        assertEquals(16, order.team_id);
        assertEquals(2, order.quantity);
        assertEquals("unpay", order.state);
        assertEquals("19.8元", pay.getStringExtra("price"));
        assertTrue(submit.isFinishing());
    }

    /**
     * Order 3 is user 1's seeded unpaid order at 49. Each path is tried in turn: no method
     * selected, rela_linli refused, WeChat failing to launch under the default hook, then PayTask
     * failing. After its status is set to the one the screen treats as success, PayTask succeeds.
     * Only that success finishes the screen.
     */
    @Test
    public void payThroughWeChatAndAlipayStandIns() {
        PayOrderActivity pay = payScreen("3");
        assertTrue(TestSupport.texts(pay).contains("总价：49"));
        pay.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.rela_linli).performClick();
        pay.findViewById(R.id.btn_confirm).performClick();
        assertEquals("暂不能使用里币支付", ShadowToast.getTextOfLatestToast());

        pay.findViewById(R.id.rela_weixin).performClick();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.weixin_checked).getVisibility());
        pay.findViewById(R.id.btn_confirm).performClick();
        // The WeChat and PayTask results come back asynchronously, so the test waits for the toast
        // instead of reading it at once.
        waitForToast("微信启动失败");

        pay.findViewById(R.id.rela_zhifubao).performClick();
        pay.findViewById(R.id.btn_confirm).performClick();
        waitForToast("支付失败");
        assertFalse(pay.isFinishing());
        PayTask.setResultStatusForTests("9000");
        pay.findViewById(R.id.btn_confirm).performClick();
        waitForToast("支付成功");
        assertTrue(pay.isFinishing());
    }

    /**
     * The order list holds all five of user 1's seeded orders. What a row's button does depends on
     * the order's state: an unpaid order opens PayOrderActivity with its id and list price, and a
     * paid one opens OrderDetailActivity.
     */
    @Test
    public void myOrdersFromMineTabListStatesPayAndDetail() throws Exception {
        // The tab fragments are kept per process (FragmentFactory); a MainActivity that another
        // test left running still holds them, as a second MainActivity would.
        Field cache = FragmentFactory.class.getDeclaredField("fragments");
        // The field is private and static, hence setAccessible and get(null).
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((RadioButton) main.findViewById(R.id.rb_mine)).setChecked(true);
        // Switching tabs posts work to the main looper. Idling lets the mine fragment show before
        // its order entry is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tv_mine_order).performClick();
        Intent intent = TestSupport.started(main, MyOrderActivity.class);
        // Leaves the process-wide tab fragments (FragmentFactory) free for the next MainActivity.
        controller.pause().stop().destroy();
        // Only the intent from the destroyed MainActivity is kept, and the list screen is built
        // from it anew.
        MyOrderActivity orders = TestSupport.build(MyOrderActivity.class, intent);
        View unpaid = row(orders, R.id.my_order_recycler, "欢唱3小时");
        assertTrue(TestSupport.texts(unpaid).contains("待付款"));
        assertEquals(5, list(orders, R.id.my_order_recycler).getAdapter().getItemCount());
        unpaid.findViewById(R.id.btn_order_function).performClick();
        Intent pay = TestSupport.started(orders, PayOrderActivity.class);
        assertEquals("3", pay.getStringExtra("id"));
        assertEquals("49", pay.getStringExtra("price"));

        View paid = row(orders, R.id.my_order_recycler, "火锅双人套餐");
        assertTrue(TestSupport.texts(paid).contains("已付款"));
        paid.findViewById(R.id.btn_order_function).performClick();
        OrderDetailActivity detail = TestSupport.build(OrderDetailActivity.class, TestSupport.started(orders, OrderDetailActivity.class));
        TestSupport.idleUntil(() -> TestSupport.texts(detail).contains("订单编号：1"));
        assertTrue(TestSupport.texts(detail).contains("总价：88元"));
    }

    /**
     * The order bought first is unpaid, so the wait-pay list holds it and seeded order 3: two
     * rows, with no paid label. Long-pressing the new row asks for confirmation. Confirming
     * removes the order from State and leaves one row.
     */
    @Test
    public void waitPayListsUnpaidOnlyPaysAndDeletes() throws Exception {
        String did = buy(16);
        WaitPayActivity waitPay = TestSupport.build(WaitPayActivity.class, new Intent());
        View row = row(waitPay, R.id.my_order_recycler, "少儿英语体验课");
        row(waitPay, R.id.my_order_recycler, "欢唱3小时").findViewById(R.id.btn_order_function).performClick();
        assertEquals("3", TestSupport.started(waitPay, PayOrderActivity.class).getStringExtra("id"));
        assertEquals(2, list(waitPay, R.id.my_order_recycler).getAdapter().getItemCount());
        assertFalse(TestSupport.texts(list(waitPay, R.id.my_order_recycler)).contains("已付款"));

        row.findViewById(R.id.root_item).performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.texts(confirm.getWindow().getDecorView()).contains("确认删除该订单吗？"));
        // Only the positive button sends the delete. The toast is awaited because the reply comes
        // asynchronously.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("订单删除成功!");
        assertNull(state.order(Integer.parseInt(did)));
        assertEquals(1, list(waitPay, R.id.my_order_recycler).getAdapter().getItemCount());
        assertFalse(TestSupport.texts(list(waitPay, R.id.my_order_recycler)).contains("少儿英语体验课"));
    }

    /**
     * Three of user 1's coupons are unused. The detail screen opened from one of them must show
     * that coupon's id, secret and unused state, and shop 2's title, as held in State.
     */
    @Test
    public void waitUseListsUnusedCouponsAndShowsOne() {
        WaitUseActivity waitUse = TestSupport.build(WaitUseActivity.class, new Intent());
        View row = row(waitUse, R.id.my_order_recycler, "自助烤肉午餐");
        assertEquals(3, list(waitUse, R.id.my_order_recycler).getAdapter().getItemCount());
        assertTrue(TestSupport.texts(row).contains("待使用"));
        assertTrue(TestSupport.texts(row).contains("查看"));
        row.findViewById(R.id.btn_order_function).performClick();
        Intent intent = TestSupport.started(waitUse, WaitUseDetailActivity.class);
        // The coupon is looked up by the id extra the list put in the intent. get() throws if no
        // coupon has that id, which fails the test.
        State.Coupon coupon = state.coupons.stream()
                .filter(c -> String.valueOf(c.id).equals(intent.getStringExtra("id"))).findFirst().get();
        assertEquals("N", coupon.consume);
        WaitUseDetailActivity detail = TestSupport.build(WaitUseDetailActivity.class, intent);
        TestSupport.idleUntil(() -> TestSupport.texts(detail).contains("密码：" + coupon.secret));
        assertTrue(TestSupport.texts(detail).contains("劵号：" + coupon.id));
        assertTrue(TestSupport.texts(detail).contains("状态：未使用"));
        assertTrue(TestSupport.texts(detail).contains("商家：" + state.shop(2).title));
    }

    /**
     * The only order waiting for review is order 5. The review typed in the dialog is stored on
     * it, and then shows under the user's own comments and in the remarks list of product 7.
     */
    @Test
    public void reviewShowsInMyCommentsAndProductRemarks() {
        WaitPingJiaActivity waitReview = TestSupport.build(WaitPingJiaActivity.class, new Intent());
        View row = row(waitReview, R.id.my_order_recycler, "肉夹馍凉皮套餐");
        assertEquals(1, list(waitReview, R.id.my_order_recycler).getAdapter().getItemCount());
        row.findViewById(R.id.btn_order_function).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_content)).setText("凉皮很筋道");
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitForToast("点评成功");
        assertEquals("凉皮很筋道", state.order(5).comment_content);

        CommentActivity comments = TestSupport.build(CommentActivity.class, new Intent());
        assertTrue(TestSupport.texts(row(comments, R.id.rv_comment, "凉皮很筋道")).contains("王小明"));
        UserRemarkActivity remarks = TestSupport.build(UserRemarkActivity.class, new Intent().putExtra("id", "7"));
        TestSupport.idleUntil(() -> TestSupport.texts(remarks).contains("凉皮很筋道"));
    }

    /**
     * Of the four rows in the refund list, one is already under review. Asking for a refund on
     * another row stores askrefund and the reason on order 2.
     */
    @Test
    public void refundAskedFromTuiKuanChangesOrderState() {
        TuiKuanActivity refunds = TestSupport.build(TuiKuanActivity.class, new Intent());
        View asked = row(refunds, R.id.my_order_recycler, "洗剪吹造型");
        assertTrue(TestSupport.texts(asked).contains("审核中"));
        assertEquals(4, list(refunds, R.id.my_order_recycler).getAdapter().getItemCount());
        View row = row(refunds, R.id.my_order_recycler, "自助烤肉午餐");
        assertTrue(TestSupport.texts(row).contains("退款"));
        row.findViewById(R.id.btn_order_function).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_content)).setText("临时有事去不了");
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitForToast("退款申请已提交，请等待审核");
        assertEquals("askrefund", state.order(2).rstate);
        assertEquals("临时有事去不了", state.order(2).refund_reason);
    }

    /**
     * Six coupons are listed, used and expired ones included. Both the label and the background
     * follow the coupon's state; the background is checked through the resource id its drawable
     * was created from.
     */
    @Test
    public void groupCouponsListAllWithUsedAndExpiredMarked() {
        GroupJuanActivity coupons = TestSupport.build(GroupJuanActivity.class, new Intent());
        View expired = row(coupons, R.id.tuan_gou_recycler, "劵号：6");
        assertEquals(6, list(coupons, R.id.tuan_gou_recycler).getAdapter().getItemCount());
        assertTrue(TestSupport.texts(expired).contains("已过期"));
        assertEquals(R.mipmap.group_guo_qi_bg, shadowOf(expired.getBackground()).getCreatedFromResId());
        assertTrue(TestSupport.texts(row(coupons, R.id.tuan_gou_recycler, "劵号：1")).contains("已使用"));
        View open = row(coupons, R.id.tuan_gou_recycler, "劵号：2");
        assertTrue(TestSupport.texts(open).contains("待使用"));
        assertEquals(R.mipmap.group_juan_icon, shadowOf(open.getBackground()).getCreatedFromResId());
    }

    /** The balance covers the order: the server takes it, the order is paid, the dialog closes the screen. */
    @Test
    public void balanceCoveringOrderPaysItAndResultDialogCloses() throws Exception {
        // The new order is one unit of product 16, which costs 9.9元. Paying should leave the
        // seeded balance less that amount, and should also create an unused coupon for the order.
        String did = buy(16);
        PayOrderActivity pay = payScreen(did);
        pay.findViewById(R.id.rela_zhifubao).performClick();
        pay.findViewById(R.id.btn_confirm).performClick();
        // Waits until the newest dialog is an AlertDialog, which is the result dialog, rather than
        // whatever dialog the pay request showed in the meantime.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.texts(result.getWindow().getDecorView()).contains("支付结果"));
        State.Order order = state.order(Integer.parseInt(did));
        assertEquals("pay", order.state);
        assertEquals(15.6, state.user(1).money, 0.001);
        assertTrue(state.coupons.stream().anyMatch(c -> c.order_id == order.id && "N".equals(c.consume)));
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Closing through the positive button is posted, so the looper is idled before isFinishing
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.isFinishing());
    }

    /** Any answer but the success text is only toasted; no answer at all says the server is busy. */
    @Test
    public void refusedOrFailedSubmitOnlyToasts() {
        // The order count is taken first to prove that neither the refused submit nor the failed
        // one adds an order.
        int before = state.orders.size();
        SubmitOrderActivity submit = TestSupport.build(SubmitOrderActivity.class,
                new Intent().putExtra("id", "999").putExtra("price", "10"));
        submit.findViewById(R.id.submit_order).performClick();
        waitForToast("商品不存在");
        // With the server stopped the request gets no answer at all. This is a separate path, and
        // it gives a different toast.
        server.stop();
        submit.findViewById(R.id.submit_order).performClick();
        waitForToast("服务器繁忙");
        assertNull(shadowOf(submit).getNextStartedActivity());
        assertFalse(submit.isFinishing());
        assertEquals(before, state.orders.size());
    }

    /** An empty review or refund reason is refused on the screen and sends nothing. */
    @Test
    public void emptyReviewOrRefundReasonIsRefused() {
        WaitPingJiaActivity waitReview = TestSupport.build(WaitPingJiaActivity.class, new Intent());
        row(waitReview, R.id.my_order_recycler, "肉夹馍凉皮套餐").findViewById(R.id.btn_order_function).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirms with nothing typed. The toast is read at once, because this check happens on
        // the screen and sends no request.
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        TuiKuanActivity refunds = TestSupport.build(TuiKuanActivity.class, new Intent());
        row(refunds, R.id.my_order_recycler, "自助烤肉午餐").findViewById(R.id.btn_order_function).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_content)).setText("   ");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("退款理由不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Idling for 300 ms gives any request that had been sent time to reach the server, so the
        // unchanged State below shows that none was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(state.order(5).comment_content);
        assertEquals("normal", state.order(2).rstate);
    }

    /** Load-more while nothing is listed shows page 1; a failed load-more or delete ends its loading. */
    @Test
    public void waitPayLoadMoreAfterEmptyFirstPageAndFailedRequests() throws Exception {
        // Marking order 3 paid leaves user 1 with no unpaid order, so the first page comes back
        // empty and a toast says so.
        state.order(3).state = "pay";
        WaitPayActivity waitPay = TestSupport.build(WaitPayActivity.class, new Intent());
        waitForToast("暂无贡多数据");
        // The order is bought after the empty first page, so only load-more can show it. Its row
        // appearing proves that load-more asks for page 1 again.
        buy(16);
        waitPay.onLoadMore();
        View row = row(waitPay, R.id.my_order_recycler, "少儿英语体验课");

        server.stop();
        // Two rounds are run: if the first failed load-more never ended, the second scroll would
        // send nothing and no toast would come. The reset makes each round wait for its own toast,
        // since waitForToast only looks at the latest one.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            list(waitPay, R.id.my_order_recycler).onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            waitForToast("errorCode:400 服务器异常");
        }
        // Deletes with the server down. The confirmed delete fails, and the wait ends only once
        // the dialog it showed is hidden.
        row.findViewById(R.id.root_item).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** A failed load-more ends, so the list asks again when it next comes to rest. */
    @Test
    public void waitUseLoadMoreAsksAgainAfterAFailure() {
        WaitUseActivity waitUse = TestSupport.build(WaitUseActivity.class, new Intent());
        row(waitUse, R.id.my_order_recycler, "自助烤肉午餐");
        server.stop();
        // Same two-round check as in the wait-pay test: the second toast only comes if the first
        // failed load-more was ended.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            list(waitUse, R.id.my_order_recycler).onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            waitForToast("errorCode:400 服务器异常");
        }
    }

    /** Rows rebound after load-more: an order in another state shows no state and opens nothing. */
    @Test
    public void myOrdersRowInOtherStateKeepsNothingOfItsLastOrder() throws Exception {
        // Two extra orders make the list longer, so that load-more adds rows and the shown row
        // views are bound again to other orders. Order 4 gets a state that is neither unpaid nor
        // paid. Its row must show neither label, and its button must start nothing, rather than
        // keep what its view held for an earlier order.
        buy(16);
        buy(16);
        state.order(4).state = "refund";
        MyOrderActivity orders = TestSupport.build(MyOrderActivity.class, new Intent());
        row(orders, R.id.my_order_recycler, "自助烤肉午餐");
        // A scroll that comes to rest is what triggers load-more; calling the listener directly
        // avoids real scrolling.
        list(orders, R.id.my_order_recycler).onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        row(orders, R.id.my_order_recycler, "火锅双人套餐");
        View row = row(orders, R.id.my_order_recycler, "洗剪吹造型");
        assertFalse(TestSupport.texts(row).contains("待付款") || TestSupport.texts(row).contains("已付款"));
        row.findViewById(R.id.btn_order_function).performClick();
        assertNull(shadowOf(orders).getNextStartedActivity());
    }

    /** A failed comments request hides the loading and says so. */
    @Test
    public void failedRemarksRequestIsReported() {
        // The server is stopped before the screen is built, so its very first remarks request
        // fails.
        server.stop();
        TestSupport.build(UserRemarkActivity.class, new Intent().putExtra("id", "7"));
        waitForToast("errorCode:400 服务器异常");
        // The loading dialog is the latest dialog, and it must be hidden once the failure toast
        // has shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** After load-more rebinds the rows, the "审核中" row's button opens no refund dialog for another order. */
    @Test
    public void refundButtonOfARowUnderReviewOpensNothing() {
        // Three paid, unrefunded orders of user 1 on product 3 are added. The refund list's first
        // page then lays out six rows, and load-more brings a seventh, so row views are rebound. A
        // falling create_time keeps the three in a fixed order. Clicking the under-review row's
        // button must leave the latest dialog unchanged, which means no refund dialog opened.
        for (int i = 0; i < 3; i++) {
            State.Order o = new State.Order();
            o.id = 20 + i;
            o.user_id = 1;
            o.team_id = 3;
            o.state = "pay";
            o.rstate = "normal";
            o.create_time = 1730000000 - i;
            state.orders.add(o);
        }
        TuiKuanActivity refunds = TestSupport.build(TuiKuanActivity.class, new Intent());
        RecyclerView list = list(refunds, R.id.my_order_recycler);
        TestSupport.idleUntil(() -> list.getChildCount() == 6);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        TestSupport.idleUntil(() -> list.getChildCount() == 7);
        Dialog before = ShadowDialog.getLatestDialog();
        row(refunds, R.id.my_order_recycler, "审核中").findViewById(R.id.btn_order_function).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    /** The first pages failed; once the server answers again, load-more shows its rows as the first page. */
    @Test
    public void loadMoreAfterAFailedFirstPageShowsTheRows() throws Exception {
        // With the server down, all three first pages fail. Waiting until no dialog is showing
        // makes sure each failure has finished before the server comes back.
        server.stop();
        WaitPingJiaActivity waitReview = TestSupport.build(WaitPingJiaActivity.class, new Intent());
        TuiKuanActivity refunds = TestSupport.build(TuiKuanActivity.class, new Intent());
        GroupJuanActivity coupons = TestSupport.build(GroupJuanActivity.class, new Intent());
        TestSupport.idleUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // Stored in the field so that tearDown stops this server.
        server = TestSupport.startServer();
        // With no page loaded yet, onLoadMore asks for the first page, and that page's seeded rows
        // then appear.
        waitReview.onLoadMore();
        refunds.onLoadMore();
        coupons.onLoadMore();
        row(waitReview, R.id.my_order_recycler, "肉夹馍凉皮套餐");
        row(refunds, R.id.my_order_recycler, "洗剪吹造型");
        row(coupons, R.id.tuan_gou_recycler, "劵号：6");
    }

    /** With the server down, a review's loading ends, and a failed load-more lets the next one run. */
    @Test
    public void failedReviewOrLoadMoreEndsTheLoading() throws Exception {
        // The row is found while the server is running. The server is then stopped, so the review
        // request fails, and the loading dialog shown for it must be hidden.
        WaitPingJiaActivity waitReview = TestSupport.build(WaitPingJiaActivity.class, new Intent());
        View row = row(waitReview, R.id.my_order_recycler, "肉夹馍凉皮套餐");
        server.stop();
        row.findViewById(R.id.btn_order_function).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_content)).setText("凉皮很筋道");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The newest dialog after confirming is the loading dialog shown for the request.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.idleUntil(() -> !loading.isShowing());

        RecyclerView list = list(waitReview, R.id.my_order_recycler);
        // A load-more fails first. After the restart, each poll triggers another one, so the wait
        // ends once a load-more gets through and reports that there is no more data. That can only
        // happen if the failed load-more did not stay in progress.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitForToast("errorCode:400 服务器异常");
        server = TestSupport.startServer();
        TestSupport.idleUntil(() -> {
            list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            return "没有更多数据了".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    /** PayOrderActivity as WaitPayActivity starts it for the order. */
    private PayOrderActivity payScreen(String id) {
        // The extras mirror what the wait-pay list passes: the id as a string, the product image
        // and title from the order's team, and the price as the server formats the order's origin
        // amount.
        State.Order order = state.order(Integer.parseInt(id));
        State.Team team = state.team(order.team_id);
        return TestSupport.build(PayOrderActivity.class, new Intent().putExtra("id", id).putExtra("image", team.image)
                .putExtra("title", team.title).putExtra("price", com.landedex.server.Http.money(order.origin)));
    }

    /** A new unpaid order of user 1 for one of the product, made by the server's buy.php; its id. */
    private String buy(int team) throws Exception {
        // The body is expected to hold "did":"<digits>", and the regex keeps only those digits. If
        // there is no did, or the body spans several lines (the dots do not match line breaks),
        // the whole body comes back unchanged, and a later parseInt fails.
        try (InputStream in = new URL(server.url() + "/team/buy.php?id=" + team + "&uid=1&mobile=13800138000&num=1").openStream()) {
            String body = new String(in.readAllBytes(), "UTF-8");
            return body.replaceAll(".*\"did\":\"(\\d+)\".*", "$1");
        }
    }

    private static RecyclerView list(Activity activity, int id) {
        // The generic findViewById infers RecyclerView from the return type. An id that is missing
        // gives null, and an id of another kind of view gives a ClassCastException.
        return activity.findViewById(id);
    }

    /** The shown row of the list holding the text (waits for the server's answer). */
    private static View row(Activity activity, int listId, String text) {
        // A one-element array lets the lambda hand out the view it found, since a lambda can only
        // capture effectively final locals.
        View[] found = new View[1];
        TestSupport.idleUntil(() -> {
            RecyclerView list = list(activity, listId);
            // Only the children currently laid out are searched, so a row outside the shown part
            // of the list never matches.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (TestSupport.texts(list.getChildAt(i)).stream().anyMatch(t -> t.contains(text))) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void waitForToast(String text) {
        // Only the latest toast is compared, so an older toast with the same text satisfies the
        // wait at once. Tests that wait for a repeat of a toast reset ShadowToast first.
        TestSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
