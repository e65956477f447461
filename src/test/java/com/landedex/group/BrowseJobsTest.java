/*
 * Drives the home, category, search, flash-sale, product, shop and web screens under Robolectric
 * against a ShopServer started for each test, on a 360 by 2400 dp screen tall enough that a whole
 * page of rows is laid out, which waitForRows needs. Tests start MainActivity through startHome or
 * build single activities with TestSupport.build, then read rows, popups, dialogs and toasts. The
 * helpers find a shown text, tap the view that handles it, pull to refresh and fire load-more. A
 * location fix comes from system properties set by setFix and cleared in tearDown, and setUp
 * empties FragmentFactory's static fragment cache so each test gets new tab fragments. The second
 * half checks rules and failure paths: distance units, empty answers, server errors and banner
 * timers.
 */
package com.landedex.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.landedex.group.fragment.MainShopFragment;
import com.landedex.group.fragment.factory.FragmentFactory;
import com.landedex.group.network.AppConfig;
import com.landedex.group.ui.ComWebViewActivity;
import com.landedex.group.ui.LoginActivity;
import com.landedex.group.ui.MainActivity;
import com.landedex.group.ui.ShareActivity;
import com.landedex.group.ui.activity.AllFoodActivity;
import com.landedex.group.ui.activity.AllProductActivity;
import com.landedex.group.ui.activity.ChooseCityActivity;
import com.landedex.group.ui.activity.IntegrationActivity;
import com.landedex.group.ui.activity.ProductDetailActivity;
import com.landedex.group.ui.activity.ProductIconInfoActivity;
import com.landedex.group.ui.activity.SearchActivity;
import com.landedex.group.ui.activity.SeckillActivity;
import com.landedex.group.ui.activity.ShopDetailsActivity;
import com.landedex.group.ui.activity.SubmitOrderActivity;
import com.landedex.group.ui.activity.UserRemarkActivity;
import com.landedex.server.ShopServer;
import com.landedex.server.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The home and browsing jobs, driven through the app's screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class BrowseJobsTest {

    private ShopServer server;
    /**
     * Set by startHome and kept so a test can destroy the main screen, as the banner-timer test
     * does.
     */
    private ActivityController<MainActivity> mainScreen;
    /**
     * The activity of mainScreen; intents started from the home tabs are read from it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so the teams, shops and flags a test changes start fresh in the
        // next one.
        server = TestSupport.startServer();
        // A fresh process: the tab fragments live in a static cache.
        Field cache = FragmentFactory.class.getDeclaredField("fragments");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        server.stop();
        // System properties outlive a test in the same JVM, so a fix set by setFix would move
        // every later test's position if not cleared.
        System.clearProperty(LocationClient.PROPERTY_LATITUDE);
        System.clearProperty(LocationClient.PROPERTY_LONGITUDE);
        System.clearProperty(LocationClient.PROPERTY_ADDRESS);
    }

    @Test
    public void homeFeedListsNearbyProductsRefreshesAndOpensDetail() {
        View home = startHome();
        // Without an address the fix is ignored: the default position, where 长安美食广场's team is nearest.
        assertEquals("108.884602", AppConfig.getInstance().longitude);
        View list = home.findViewById(R.id.home_recycler);
        assertEquals("火锅双人套餐", column(list, R.id.product_item_name).get(0));
        View row = rowOf(list, "火锅双人套餐");
        // The row's texts in view order: name, description, price, original price, sold count.
        assertEquals(Arrays.asList("火锅双人套餐", "锅底+6荤6素，两人畅享", "￥88", "158", "已售326"), TestSupport.texts(row));
        // The original price is drawn with a strike-through.
        assertStruck(row.findViewById(R.id.product_item_original_price));
        ViewPager banner = (ViewPager) home.findViewById(R.id.home_viewpager);
        // The banner pager starts at the banner count times 50; with 3 banners, for example, it
        // would start on item 150.
        assertEquals(server.state().banners.size() * 50, banner.getCurrentItem());

        // Renaming team 1 on the server makes the refresh visible, since only a new request can
        // show the new title.
        server.state().team(1).title = "火锅双人畅享套餐";
        // The pull only starts a request; the wait below covers the server's answer.
        pull(list);
        TestSupport.idleUntil(() -> column(list, R.id.product_item_name).contains("火锅双人畅享套餐"));

        tap(list, "火锅双人畅享套餐");
        // The row's click passes the team id to the detail screen as a string extra.
        assertEquals("1", TestSupport.started(main, ProductDetailActivity.class).getStringExtra("productid"));
    }

    @Test
    public void chosenCityShowsOnHome() {
        View home = startHome();
        home.findViewById(R.id.tv_city).performClick();
        // The intent is kept together with its request code and reused to deliver the chosen city
        // back.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        ChooseCityActivity choose = Robolectric.buildActivity(ChooseCityActivity.class, asked.intent).setup().get();
        // Waiting for one city's name ensures the list has loaded before another one is tapped.
        waitFor(choose, "铜川市");
        tap(decor(choose), "咸阳市");
        assertTrue(choose.isFinishing());
        shadowOf(main).receiveResult(asked.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        // The result intent's city replaces the label on the home tab.
        assertEquals("咸阳市", ((TextView) home.findViewById(R.id.tv_city)).getText().toString());
    }

    @Test
    public void categoryMenusListFilterSortAndPageProducts() {
        View home = startHome();
        // Looks up tv_home_menu1 to tv_home_menu10 by name; each starts AllProductActivity with
        // menuType equal to its own number.
        for (int n = 1; n <= 10; n++) {
            home.findViewById(main.getResources().getIdentifier("tv_home_menu" + n, "id", main.getPackageName())).performClick();
            assertEquals(n, TestSupport.started(main, AllProductActivity.class).getIntExtra("menuType", 0));
        }
        home.findViewById(R.id.tv_find_more).performClick();
        // The find-more link opens the list with no category, titled as all products.
        AllProductActivity all = TestSupport.build(AllProductActivity.class, TestSupport.started(main, AllProductActivity.class));
        assertEquals("全部商品", title(all));
        View list = all.findViewById(R.id.all_peoduct_recycler);
        // Pages hold six: 6, then 12, then 16 rows means the third page held only four, and one
        // more load-more reports that there is no more.
        waitForRows(list, 6);
        loadMore(list);
        waitForRows(list, 12);
        loadMore(list);
        waitForRows(list, 16);
        assertEquals("没有更多数据了", toastAfter(() -> loadMore(list)));
        // refresh_area reloads from the first page, so the list drops back to six rows.
        all.findViewById(R.id.refresh_area).performClick();
        waitForRows(list, 6);

        // KTV (gid 3): the server's sub-categories narrow the list, the sort codes reorder it.
        State.Team business = new State.Team();
        // A second KTV deal under sub-category 302, so the sub-category filter has something to
        // narrow the list to.
        business.id = 17;
        business.title = "商务包厢4小时";
        business.partner_id = 6;
        business.group_id = 3;
        business.sub_id = 302;
        business.team_price = 199;
        server.state().teams.add(business);
        AllProductActivity ktv = TestSupport.build(AllProductActivity.class, new Intent().putExtra("menuType", 2));
        assertEquals("KTV", title(ktv));
        View ktvList = ktv.findViewById(R.id.all_peoduct_recycler);
        waitForRows(ktvList, 2);
        // Waits until the activity holds the server's classification data, from which the type
        // popup lists its entries.
        TestSupport.idleUntil(() -> ReflectionHelpers.getField(ktv, "classifyData") != null);
        ktv.findViewById(R.id.tv_all_peoduct_type).performClick();
        // The first entry clears the filter; the others are the server's KTV sub-categories.
        assertEquals(Arrays.asList("详细分类", "量贩KTV", "商务KTV"), popupTexts());
        tap(popup(), "商务KTV");
        waitForRows(ktvList, 1);
        assertEquals(Arrays.asList("商务包厢4小时"), column(ktvList, R.id.product_item_name));
        ktv.findViewById(R.id.tv_all_peoduct_type).performClick();
        // Choosing the first entry brings back both deals.
        tap(popup(), "详细分类");
        waitForRows(ktvList, 2);
        ktv.findViewById(R.id.tv_all_peoduct_sort).performClick();
        assertEquals(Arrays.asList("智能排序", "最新发布", "人气最高", "价格最低", "价格最高"), popupTexts());
        tap(popup(), "价格最高");
        // Highest price first puts the 199 deal on top; lowest price first reverses the two.
        TestSupport.idleUntil(() -> column(ktvList, R.id.product_item_name).equals(Arrays.asList("商务包厢4小时", "欢唱3小时")));
        ktv.findViewById(R.id.tv_all_peoduct_sort).performClick();
        tap(popup(), "价格最低");
        TestSupport.idleUntil(() -> column(ktvList, R.id.product_item_name).equals(Arrays.asList("欢唱3小时", "商务包厢4小时")));
        ktv.findViewById(R.id.tv_all_peoduct_area).performClick();
        assertEquals(Arrays.asList("全城", "新城区", "灞桥区", "未央区", "莲湖区", "雁塔区", "高新区"), popupTexts());
        tap(popup(), "雁塔区");
        // Only the button's label is checked after an area pick, not the list.
        assertEquals("雁塔区", ((TextView) ktv.findViewById(R.id.tv_all_peoduct_area)).getText().toString());

        // 美食 shows the six food shortcuts instead of the filter bar.
        AllProductActivity food = TestSupport.build(AllProductActivity.class, new Intent().putExtra("menuType", 1));
        // For menuType 1 the filter bar is hidden and the food shortcuts show in its place.
        assertEquals(View.GONE, food.findViewById(R.id.rela_fl).getVisibility());
        // The first shortcut opens AllFoodActivity for hot pot, titled and filtered to match.
        food.findViewById(R.id.food_menu1).performClick();
        AllFoodActivity hotPot = TestSupport.build(AllFoodActivity.class, TestSupport.started(food, AllFoodActivity.class));
        assertEquals("火锅", title(hotPot));
        View hotPotList = hotPot.findViewById(R.id.all_peoduct_recycler);
        TestSupport.idleUntil(() -> column(hotPotList, R.id.product_item_name).equals(Arrays.asList("火锅双人套餐", "川味麻辣火锅4人餐")));
        hotPot.findViewById(R.id.tv_all_peoduct_type).performClick();
        assertEquals(Arrays.asList("火锅", "烧烤", "自助餐", "小吃快餐", "蛋糕", "湘菜"), popupTexts());
        // Switching the category in the popup reloads the list and also retitles the screen.
        tap(popup(), "烧烤");
        TestSupport.idleUntil(() -> column(hotPotList, R.id.product_item_name).equals(Arrays.asList("炭火烧烤套餐")));
        assertEquals("烧烤", title(hotPot));
    }

    @Test
    public void searchFindsTypedProductsFromEachEntry() {
        View home = startHome();
        home.findViewById(R.id.home_search).performClick();
        // The home entry's intent is kept to build the search screen from; the other two entries
        // are only checked to start SearchActivity.
        Intent fromHome = TestSupport.started(main, SearchActivity.class);
        ((RadioButton) main.findViewById(R.id.rb_shop)).setChecked(true);
        TestSupport.tab(1).findViewById(R.id.iv_search).performClick();
        TestSupport.started(main, SearchActivity.class);
        AllProductActivity all = TestSupport.build(AllProductActivity.class, new Intent());
        all.findViewById(R.id.iv_search).performClick();
        TestSupport.started(all, SearchActivity.class);

        // Eight deals hold "餐": a first page of six, then two more.
        for (int id = 17; id <= 18; id++) {
            State.Team lunch = new State.Team();
            lunch.id = id;
            lunch.title = "工作餐" + id;
            lunch.partner_id = 6;
            server.state().teams.add(lunch);
        }
        SearchActivity search = TestSupport.build(SearchActivity.class, fromHome);
        View button = search.findViewById(R.id.tv_search);
        // Searching with an empty box is refused with a toast and no request.
        assertEquals("请输入要搜索的内容", toastAfter(button::performClick));
        ((EditText) search.findViewById(R.id.search_content)).setText("餐");
        View list = search.findViewById(R.id.search_list);
        waitForRows(list, 6);
        List<String> firstPage = column(list, R.id.product_item_name);
        loadMore(list);
        waitForRows(list, 8);
        // Only titles that contain the typed text are listed.
        assertTrue(column(list, R.id.product_item_name).contains("火锅双人套餐"));
        assertFalse(column(list, R.id.product_item_name).contains("欢唱3小时"));
        assertEquals("没有更多数据了", toastAfter(() -> loadMore(list)));
        tap(list, "湘菜三人餐");
        // The tapped row opens the detail for team 5.
        assertEquals("5", TestSupport.started(search, ProductDetailActivity.class).getStringExtra("productid"));

        // 搜索 asks for the first page again.
        button.performClick();
        waitForRows(list, 6);
        // The first page comes back in the same order as before.
        assertEquals(firstPage, column(list, R.id.product_item_name));
    }

    @Test
    public void flashSaleTabsListTheirProductsWithDates() {
        View home = startHome();
        // The third hot menu opens SeckillActivity.
        home.findViewById(R.id.rela_home_hot_menu3).performClick();
        SeckillActivity seckill = TestSupport.build(SeckillActivity.class, TestSupport.started(main, SeckillActivity.class));
        assertEquals("邻里币消费区", title(seckill));
        View list = seckill.findViewById(R.id.seckill_recycler);
        waitForRows(list, 6);
        // yh=mf: the best sellers first.
        assertEquals("洗剪吹造型", column(list, R.id.product_item_name).get(0));
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        // The row shows start and end days formatted in the device's time zone, so the expected
        // text is formatted the same way here instead of written out.
        assertEquals(day.format(new Date(1742947200000L)) + " - " + day.format(new Date(1924992000000L)),
                column(list, R.id.product_item_time).get(0));
        ((RadioButton) seckill.findViewById(R.id.radio_recommend)).setChecked(true);
        TestSupport.idleUntil(() -> column(list, R.id.product_item_name).get(0).equals("肉夹馍凉皮套餐"));
        // This list has nothing past its first page, so a load-more at once reports no more.
        assertEquals("没有更多数据了", toastAfter(() -> loadMore(list)));
    }

    @Test
    public void productDetailShowsTheProductAndLeadsOn() {
        ProductDetailActivity detail = TestSupport.build(ProductDetailActivity.class, new Intent().putExtra("productid", "1"));
        // A related deal's title showing means the detail and its related list have both arrived.
        waitFor(detail, "川味麻辣火锅4人餐");
        List<String> shown = TestSupport.texts(decor(detail));
        assertTrue(shown.containsAll(Arrays.asList("团购详情", "火锅双人套餐", "锅底+6荤6素，两人畅享", "已售326", "￥88", "￥158",
                "长安美食广场", "高新区科技路10号", "电话：029-88880001", "王小明", "味道很好，分量足")));
        // Team 1 has no deposit, so the first-payment line is hidden; the deposit case is checked
        // further down.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_product_shouci).getVisibility());
        assertStruck(detail.findViewById(R.id.original_price));
        // The terms and the description are HTML loaded into WebViews and read back through the
        // WebView shadow.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.tv_marked)).getLastLoadDataWithBaseURL().data.contains("有效期内每天10:00-22:00可用"));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.tv_details_describle)).getLastLoadDataWithBaseURL().data.contains("牛肉、羊肉、毛肚、虾滑等"));
        // 150 is 3 images times 50, the same start rule as the home banner.
        assertEquals(150, ((ViewPager) detail.findViewById(R.id.icon_pager)).getCurrentItem());

        detail.findViewById(R.id.tv_look_more_details).performClick();
        ProductIconInfoActivity images = TestSupport.build(ProductIconInfoActivity.class, TestSupport.started(detail, ProductIconInfoActivity.class));
        // The detail passes the image names to the image screen as extras.
        assertEquals("team1c.jpg", images.getIntent().getStringExtra("image2"));
        RecyclerView imageList = (RecyclerView) images.findViewById(R.id.product_icon_info);
        // Three rows, with the third holding a bitmap, mean all images have loaded.
        TestSupport.idleUntil(() -> imageList.getChildCount() == 3 && loaded(imageList.getChildAt(2).findViewById(R.id.iv_info)));

        detail.findViewById(R.id.look_more_pinglun).performClick();
        UserRemarkActivity remarks = TestSupport.build(UserRemarkActivity.class, TestSupport.started(detail, UserRemarkActivity.class));
        waitFor(remarks, "味道很好，分量足");
        assertTrue(TestSupport.texts(decor(remarks)).contains("王小明"));

        // A related deal opens its own detail screen.
        tap(detail.findViewById(R.id.detail_recycler), "川味麻辣火锅4人餐");
        assertEquals("2", TestSupport.started(detail, ProductDetailActivity.class).getStringExtra("productid"));

        // While logged out, buying starts LoginActivity instead of the order screen.
        assertEquals(LoginActivity.class.getName(), buy(detail).getComponent().getClassName());
        TestSupport.login("1", "xiaoming", "13800138000");
        // The first two share rows start a screen with type extras 0 and 1.
        assertEquals(0, share(detail, R.id.tv_share1).getIntExtra("type", -1));
        assertEquals(1, share(detail, R.id.tv_share2).getIntExtra("type", -1));
        // ShareActivity built with type 1 finishes straight away.
        assertTrue(TestSupport.build(ShareActivity.class, new Intent().putExtra("type", 1)).isFinishing());
        // The SMS body ends with a register link whose tui value is the logged-in uid, 1.
        assertTrue(share(detail, R.id.tv_share3).getStringExtra("sms_body").endsWith("zhuce.php?tui=1"));
        // The fourth row opens a QR dialog instead of starting a screen.
        shareDialog(detail).findViewById(R.id.tv_share4).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.texts(qr.getWindow().getDecorView()).contains("分享二维码"));
        // A BitmapDrawable in the dialog's image shows that the QR code was drawn.
        assertTrue(loaded(qr.findViewById(R.id.iv_dian_zi_ka)));

        // Logged in now, buying starts SubmitOrderActivity with the id, title and price as string
        // extras.
        Intent buy = buy(detail);
        assertEquals(SubmitOrderActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(Arrays.asList("1", "火锅双人套餐", "88"),
                Arrays.asList(buy.getStringExtra("id"), buy.getStringExtra("title"), buy.getStringExtra("price")));
    }

    @Test
    public void shopsNearTheFixPageRefreshAndOpenTheirGroupBuys() {
        startHome();
        ((RadioButton) main.findViewById(R.id.rb_shop)).setChecked(true);
        // tab(1) is the shop fragment; without a fix its list loads from the default position.
        View list = TestSupport.tab(1).findViewById(R.id.shop_recycler);
        waitForRows(list, 6);
        assertEquals("长安美食广场", column(list, R.id.tv_shop_name).get(0));
        // Near shops show whole metres.
        assertTrue(column(list, R.id.tv_shop_distance).get(0).matches("\\d+m"));
        loadMore(list);
        waitForRows(list, 10);
        // The tenth shop is over a kilometre away and is shown in km with one decimal.
        assertTrue(column(list, R.id.tv_shop_distance).get(9).matches("\\d+\\.\\dkm"));
        // Two pages, of six and four shops.
        assertEquals("没有更多数据了", toastAfter(() -> loadMore(list)));
        // Refreshing the position reloads from the first page.
        TestSupport.tab(1).findViewById(R.id.refresh_position).performClick();
        waitForRows(list, 6);
        assertEquals("长安美食广场", column(list, R.id.tv_shop_name).get(0));

        tap(list, "长安美食广场");
        ShopDetailsActivity shop = TestSupport.build(ShopDetailsActivity.class, TestSupport.started(main, ShopDetailsActivity.class));
        waitFor(shop, "肉夹馍凉皮套餐");
        assertTrue(TestSupport.texts(decor(shop)).containsAll(Arrays.asList("商铺详情", "长安美食广场", "关中风味小吃与火锅", "火锅双人套餐")));
        TestSupport.idleUntil(() -> loaded(shop.findViewById(R.id.iv_shop_details_icon)));
        tap(shop.findViewById(R.id.shop_tuangou_recycler), "肉夹馍凉皮套餐");
        assertEquals("7", TestSupport.started(shop, ProductDetailActivity.class).getStringExtra("productid"));
    }

    @Test
    public void forumAndPointsRulesOpenServerPages() throws Exception {
        View home = startHome();
        home.findViewById(R.id.rela_home_hot_menu1).performClick();
        // The forum page is the server's address plus this path, and assertWebPage also fetches
        // it.
        assertWebPage(TestSupport.started(main, ComWebViewActivity.class), "邻里论坛", "/ltan/index.php?c=list", "便捷商城上线啦");

        // The points screen is built after a login as user 1.
        TestSupport.login("1", "xiaoming", "13800138000");
        IntegrationActivity points = TestSupport.build(IntegrationActivity.class, new Intent());
        points.findViewById(R.id.base_rigth_text).performClick();
        assertWebPage(TestSupport.started(points, ComWebViewActivity.class), "积分规则", "/guize.html", "保温杯：86积分");
    }

    // ---- the rules and error paths the jobs rest on ----

    @Test
    public void aFixWithAnAddressPlacesHomeAndShopsAndSetsTheDistanceUnit() {
        // Setting the fix with an address makes the app adopt it, which moves the nearest items in
        // both lists.
        setFix(34.27, 108.95, "中国陕西省西安市碑林区南大街");
        View home = startHome();
        assertEquals("欢唱3小时", column(home.findViewById(R.id.home_recycler), R.id.product_item_name).get(0));
        // The longitude is stored as the fix gave it.
        assertEquals("108.95", AppConfig.getInstance().longitude);
        ((RadioButton) main.findViewById(R.id.rb_shop)).setChecked(true);
        View shops = TestSupport.tab(1);
        View list = shops.findViewById(R.id.shop_recycler);
        waitForRows(list, 6);
        assertEquals("星光KTV", column(list, R.id.tv_shop_name).get(0));
        // The shown address is the fix's address without the leading 中国.
        assertEquals("陕西省西安市碑林区南大街", ((TextView) shops.findViewById(R.id.current_address)).getText().toString());

        // Beijing: whole kilometres above 100 km; Tokyo: thousands of km (Mm).
        setFix(39.9, 116.4, "中国北京市东城区");
        shops.findViewById(R.id.refresh_position).performClick();
        // Several hundred km to Beijing: above 100 km the unit is whole km with no decimal.
        TestSupport.idleUntil(() -> column(list, R.id.tv_shop_distance).get(0).matches("9\\d\\dkm"));
        setFix(35.68, 139.69, "日本东京都千代田区");
        shops.findViewById(R.id.refresh_position).performClick();
        // At thousands of km the unit becomes Mm with one decimal.
        TestSupport.idleUntil(() -> column(list, R.id.tv_shop_distance).get(0).matches("\\d+\\.\\dMm"));
    }

    @Test
    public void firstPaymentShowsOnlyForADepositAndMissingCommentsSaySo() {
        // Team 15 carries a deposit.
        ProductDetailActivity detail = TestSupport.build(ProductDetailActivity.class, new Intent().putExtra("productid", "15"));
        waitFor(detail, "婚纱照精品套系");
        TextView firstPay = (TextView) detail.findViewById(R.id.tv_product_shouci);
        assertEquals(View.VISIBLE, firstPay.getVisibility());
        // The first-payment line shows the deposit amount.
        assertEquals("首次支付仅需：1499元", firstPay.getText().toString());
        TextView comments = (TextView) detail.findViewById(R.id.look_more_pinglun);
        assertEquals("暂时还没有评论哦", comments.getText().toString());
        // With no comments, the link says so and is not clickable, and the first comment row is
        // hidden.
        assertFalse(comments.isClickable());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_user_name_one).getVisibility());
    }

    @Test
    public void emptyAnswersSayThereIsNothing() {
        SearchActivity search = TestSupport.build(SearchActivity.class, new Intent());
        // A word that no title holds gives the nothing-found toast.
        assertEquals("没有查到相关内容", toastAfter(() -> ((EditText) search.findViewById(R.id.search_content)).setText("潜水")));
        // Shop 99 lists no deals, so its screen toasts that there is nothing.
        assertEquals("暂无更多数据", toastAfter(() -> TestSupport.build(ShopDetailsActivity.class, new Intent().putExtra("shopID", "99"))));
        for (State.Team t : server.state().teams) {
            // Clearing every team's seconds flag leaves the flash-sale list empty.
            t.seconds = false;
        }
        assertEquals("暂无更多数据", toastAfter(() -> TestSupport.build(SeckillActivity.class, new Intent())));
    }

    @Test
    public void serverErrorsAreReported() {
        server.stop();
        // The screens word the error differently: AllProductActivity writes errorcode in lower
        // case.
        assertEquals("errorCode:400 服务器异常", toastAfter(() -> TestSupport.build(ProductDetailActivity.class, new Intent().putExtra("productid", "1"))));
        assertEquals("errorcode:400 服务器异常", toastAfter(() -> TestSupport.build(AllProductActivity.class, new Intent().putExtra("menuType", 2))));
        assertEquals("errorCode:400 服务器异常", toastAfter(() -> TestSupport.build(ShopDetailsActivity.class, new Intent().putExtra("shopID", "8"))));
    }

    @Test
    public void failedPagesEndTheLoadingAndTheListsLoadOnceTheServerIsBack() throws Exception {
        AllProductActivity all = TestSupport.build(AllProductActivity.class, new Intent());
        SearchActivity search = TestSupport.build(SearchActivity.class, new Intent());
        ((EditText) search.findViewById(R.id.search_content)).setText("餐");
        SeckillActivity seckill = TestSupport.build(SeckillActivity.class, new Intent());
        AllFoodActivity food = TestSupport.build(AllFoodActivity.class, new Intent().putExtra("menuType", 1));
        View allList = all.findViewById(R.id.all_peoduct_recycler);
        View found = search.findViewById(R.id.search_list);
        View sales = seckill.findViewById(R.id.seckill_recycler);
        View foodList = food.findViewById(R.id.all_peoduct_recycler);
        // Every list shows its first page before the server goes down.
        waitForRows(allList, 6);
        waitForRows(found, 6);
        waitForRows(sales, 6);
        waitForRows(foodList, 2);

        server.stop();
        assertEquals("errorcode:400 服务器异常", toastAfter(() -> loadMore(allList)));
        assertEquals("errorCode:400 服务器异常", toastAfter(() -> loadMore(found)));
        // These two give no error toast; the test only waits for their loading dialog to close.
        for (View list : Arrays.asList(sales, foodList)) {
            loadMore(list);
            TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        // A new server: the page-two request that failed on AllProductActivity is made again and
        // the list reaches 12.
        server = TestSupport.startServer();
        loadMore(allList);
        waitForRows(allList, 12);
        // Each of these had nothing past its first page, so load-more now reports no more.
        for (View list : Arrays.asList(found, sales, foodList)) {
            assertEquals("没有更多数据了", toastAfter(() -> loadMore(list)));
        }
    }

    @Test
    public void loadingMoreWhileNothingIsListedShowsTheFirstPage() throws Exception {
        // With no shops, the shop tab's first load toasts and leaves the list empty.
        server.state().shops.clear();
        startHome();
        // The fragment is taken before the tab switch so onLoadMore can be called on it directly.
        MainShopFragment shops = (MainShopFragment) FragmentFactory.getFragment(1);
        assertEquals("暂时没有更多数据", toastAfter(() -> ((RadioButton) main.findViewById(R.id.rb_shop)).setChecked(true)));
        server.state().teams.clear();
        SeckillActivity seckill = TestSupport.build(SeckillActivity.class, new Intent());
        TestSupport.idleUntil(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        AllProductActivity all = TestSupport.build(AllProductActivity.class, new Intent());
        // AllProductActivity words its empty toast differently from the flash-sale screen.
        TestSupport.idleUntil(() -> "暂时没有数据了".equals(ShadowToast.getTextOfLatestToast()));

        server.stop();
        // The new server starts with full State again, so the cleared shops and teams are back.
        server = TestSupport.startServer();
        // Called with nothing listed, onLoadMore requests the first page, so each list gets six
        // rows instead of a second page.
        shops.onLoadMore();
        seckill.onLoadMore();
        all.onLoadMore();
        waitForRows(shops.getView().findViewById(R.id.shop_recycler), 6);
        waitForRows(seckill.findViewById(R.id.seckill_recycler), 6);
        waitForRows(all.findViewById(R.id.all_peoduct_recycler), 6);
    }

    @Test
    public void leavingHomeOrAProductStopsItsBannerTimer() {
        startHome();
        // The home fragment's bannerHandler holds the pending rotation as message 0.
        Handler homeTimer = ReflectionHelpers.getField(FragmentFactory.getFragment(0), "bannerHandler");
        assertTrue(homeTimer.hasMessages(0));
        mainScreen.destroy();
        // Destroying the main screen removes the pending rotation.
        assertFalse(homeTimer.hasMessages(0));

        ActivityController<ProductDetailActivity> detail = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("productid", "1")).setup();
        waitFor(detail.get(), "川味麻辣火锅4人餐");
        // The detail screen's image pager uses a bannerHandler of its own with the same message.
        Handler imageTimer = ReflectionHelpers.getField(detail.get(), "bannerHandler");
        assertTrue(imageTimer.hasMessages(0));
        detail.destroy();
        // Destroying the detail screen likewise removes its pending rotation.
        assertFalse(imageTimer.hasMessages(0));
    }

    // ---- helpers ----

    /** Starts the app's main screen and waits for the home feed. */
    private View startHome() {
        // Kept in mainScreen so a test can destroy it.
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
        View home = TestSupport.tab(0);
        // Home counts as ready once the feed has at least one row shown.
        TestSupport.idleUntil(() -> !column(home.findViewById(R.id.home_recycler), R.id.product_item_name).isEmpty());
        return home;
    }

    private static void setFix(double lat, double lng, String address) {
        // The keys are LocationClient's own constants; tearDown clears all three.
        System.setProperty(LocationClient.PROPERTY_LATITUDE, String.valueOf(lat));
        System.setProperty(LocationClient.PROPERTY_LONGITUDE, String.valueOf(lng));
        System.setProperty(LocationClient.PROPERTY_ADDRESS, address);
    }

    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_name)).getText().toString();
    }

    private static void waitFor(Activity activity, String text) {
        TestSupport.idleUntil(() -> TestSupport.texts(decor(activity)).contains(text));
    }

    private static void waitForRows(View list, int rows) {
        // Both the adapter count and the laid-out children must equal rows, so the items are on
        // screen as rows and not only in the adapter.
        TestSupport.idleUntil(() -> ((RecyclerView) list).getAdapter() != null
                && ((RecyclerView) list).getAdapter().getItemCount() == rows && ((ViewGroup) list).getChildCount() == rows);
    }

    /** The text of view id in each shown row of a list, in order. */
    private static List<String> column(View list, int id) {
        List<String> out = new ArrayList<>();
        ViewGroup rows = (ViewGroup) list;
        // Only laid-out child rows are read; rows without that view are skipped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View view = rows.getChildAt(i).findViewById(id);
            if (view != null) {
                out.add(((TextView) view).getText().toString());
            }
        }
        return out;
    }

    private static View rowOf(View list, String text) {
        ViewGroup rows = (ViewGroup) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Returns the first row whose texts include the given one.
            if (TestSupport.texts(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Clicks the shown text, as a finger does: the nearest view that takes the click. */
    private static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("not shown: " + text, view);
        // Climbs to the nearest ancestor with a click listener, since a row's TextView often does
        // not handle clicks itself.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idling runs whatever the click posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Hidden subtrees, whether invisible or gone, are skipped, so only text a user could see
        // can match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is on the whole text, not a part of it.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger pulling the list down from its top. */
    private static void pull(View list) {
        // The three events share one timestamp and drag 480 pixels down from near the top.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 20, 500, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 500, 0));
    }

    /** The list coming to rest at its end, which asks for the next page. */
    private static void loadMore(View list) {
        ((RecyclerView) list).onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    private static View popup() {
        // Idling first lets the popup that the click opened be shown.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static List<String> popupTexts() {
        return TestSupport.texts(popup());
    }

    /** Does the action, waits for the next toast and gives its text. */
    private static String toastAfter(Runnable action) {
        // Counts toasts instead of resetting them, so a toast shown earlier does not end the wait.
        int shown = ShadowToast.shownToastCount();
        action.run();
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void assertStruck(View price) {
        // Strike-through is a bit in the paint flags.
        assertTrue((((TextView) price).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }

    private static boolean loaded(View image) {
        // Any other drawable type, or none at all, counts as not loaded.
        return ((ImageView) image).getDrawable() instanceof BitmapDrawable;
    }

    private static View shareDialog(Activity detail) {
        // On the detail screen this button opens the share dialog; the latest dialog's decor is
        // returned.
        detail.findViewById(R.id.base_rigth_text).performClick();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Taps a row of the share dialog and gives what it started. */
    private static Intent share(Activity detail, int row) {
        shareDialog(detail).findViewById(row).performClick();
        // getNextStartedActivity removes the intent, so the next share call sees its own.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    private static Intent buy(Activity detail) {
        detail.findViewById(R.id.li_ji_qiang_gou).performClick();
        // Null if the click started nothing.
        return shadowOf(detail).getNextStartedActivity();
    }

    /** The web screen shows the title and loads the server's page, which the server serves. */
    private void assertWebPage(Intent intent, String title, String path, String content) throws Exception {
        ComWebViewActivity web = TestSupport.build(ComWebViewActivity.class, intent);
        assertEquals(title, title(web));
        // The WebView shadow records the last URL the screen loaded.
        String url = shadowOf((WebView) web.findViewById(R.id.pgwebview)).getLastLoadedUrl();
        assertEquals(server.url() + path, url);
        // Fetches the page over HTTP from the running server, so the page's content is checked
        // too.
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page.contains(title) && page.contains(content));
        }
    }
}
