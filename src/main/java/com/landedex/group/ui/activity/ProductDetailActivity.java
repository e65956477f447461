/*
 * Shows one group-buy product. initData reads the "productid" extra and asks dataManager for its
 * details under detailsKey. onResult then fills the banner, prices, shop info, newest comment and
 * related-product list from the returned bean. The team and shopPhone values captured there are
 * read later by the banner adapter, the image and buy links and the call icon. A Handler moves the
 * banner on every 3000 ms until onDestroy empties its queue, and the title's right text opens a
 * share dialog.
 */
package com.landedex.group.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.WriterException;
import com.libs.zxing.QrCodeEncoder;
import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.network.AppConfig;
import com.landedex.group.entity.ProductDetailsBean;
import com.landedex.group.ui.LoginActivity;
import com.landedex.group.ui.ShareActivity;
import com.landedex.group.util.AppUtils;
import com.landedex.group.util.LoginUtils;
import com.landedex.group.util.SharedPrefs;
import com.landedex.group.util.TextFormatUtils;

import java.util.List;

public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Taken from the "productid" extra. It is sent with the detail request and forwarded to the
     * comment list and the order screen.
     */
    private String productId;
    private ViewPager iconPager;
    private BannerPagerAdapter bannerAdapter;
    private TextView titleView;
    private TextView firstPayView;
    private TextView hintOneView;
    private TextView hintTwoView;
    private TextView numberView;
    private TextView shopNameView;
    private TextView shopAddressView;
    private TextView shopPhoneView;
    private ImageView phoneIcon;
    private WebView detailWebView;
    /**
     * Tag passed with the request and compared in onResult and onFailure, so only callbacks for
     * this request update the page or hide the loading view.
     */
    private String detailsKey = "product_details_id";
    /**
     * Stays null until a result with a team arrives, so the click handlers check it and send
     * image, title and price extras only when it is set.
     */
    private ProductDetailsBean.TeamBean team;
    private TextView moreDetailsLink;
    /**
     * Set only when the shop info carries a non-empty phone; while it is null or empty, the call
     * icon shows a toast instead of dialling.
     */
    private String shopPhone;
    private View firstPayLine;
    private TextView describeView;
    private WebView noticeWebView;
    private TextView commentUserName;
    private TextView commentTime;
    private TextView commentContent;
    private RecyclerView detailRecycler;
    private TextView moreCommentsLink;
    private View commentLine;
    private TextView currentPriceView;
    private TextView originalPriceView;
    private Button buyButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_product_detail;
    }

    @Override
    public void initViews() {
        iconPager = findViewById(R.id.icon_pager);
        titleView = findViewById(R.id.tv_product_title);
        firstPayView = findViewById(R.id.tv_product_shouci);
        firstPayLine = findViewById(R.id.line);
        describeView = findViewById(R.id.tv_product_describle);
        hintOneView = findViewById(R.id.tv_product_hint1);
        hintTwoView = findViewById(R.id.tv_product_hint2);
        numberView = findViewById(R.id.tv_product_number);
        shopNameView = findViewById(R.id.shop_name);
        shopAddressView = findViewById(R.id.shop_address);
        shopPhoneView = findViewById(R.id.shop_phone);
        phoneIcon = findViewById(R.id.shop_phone_icon);
        detailWebView = findViewById(R.id.tv_details_describle);
        moreDetailsLink = findViewById(R.id.tv_look_more_details);
        noticeWebView = findViewById(R.id.tv_marked);
        commentUserName = findViewById(R.id.tv_user_name_one);
        commentTime = findViewById(R.id.tv_pinglun_time_one);
        commentContent = findViewById(R.id.tv_pinglun_content_one);
        commentLine = findViewById(R.id.pinglun_line);
        moreCommentsLink = findViewById(R.id.look_more_pinglun);
        detailRecycler = findViewById(R.id.detail_recycler);
        // The related-product list needs this layout manager before the adapter is attached in
        // onResult, or its rows are never laid out.
        detailRecycler.setLayoutManager(new LinearLayoutManager(this));
        currentPriceView = findViewById(R.id.current_price);
        originalPriceView = findViewById(R.id.original_price);
        buyButton = findViewById(R.id.li_ji_qiang_gou);
    }

    @Override
    public void initListeners() {
        phoneIcon.setOnClickListener(this);
        moreDetailsLink.setOnClickListener(this);
        moreCommentsLink.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareDialog();
            }
        });
    }


    @Override
    public void initData() {

        rightText.setText("分享");
        rightText.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        productId = intent.getStringExtra("productid");
        setTitleText("团购详情");
        // The answer comes back later through onResult or onFailure with detailsKey; each of those
        // calls hideLoading, which ends the loading view shown here.
        dataManager.fetchProductDetail(productId, detailsKey, this);
        showLoading();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 电话按钮点击事件
            case R.id.shop_phone_icon:
                if (!TextUtils.isEmpty(shopPhone)) {
                    // ACTION_CALL dials at once rather than opening the dialer; a failure to start
                    // it, such as a missing call permission, is caught and shown as a toast.
                    Intent intent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + shopPhone));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        AppUtils.showToast("拨打电话失败");
                    }
                } else {
                    AppUtils.showToast("暂无热线电话");
                }
                break;
            // 点击查看产品详情图
            case R.id.tv_look_more_details:
                // If details have not arrived yet, the image page still opens with no extras, and
                // its rows then show no picture.
                Intent imageIntent = new Intent(this, ProductIconInfoActivity.class);
                if (team != null) {
                    imageIntent.putExtra("image", team.getImage());
                    imageIntent.putExtra("image1", team.getImage1());
                    imageIntent.putExtra("image2", team.getImage2());
                }
                startActivity(imageIntent);
                break;
            // 点击查看更多的评论
            case R.id.look_more_pinglun:
                Intent remarkIntent = new Intent(this, UserRemarkActivity.class);
                remarkIntent.putExtra("id", productId);
                startActivity(remarkIntent);
                break;
            // 点击立即抢购
            case R.id.li_ji_qiang_gou:
                // 根据登录状态判断跳转页面
                boolean loggedIn = LoginUtils.isLoggedIn(this);
                // Logged-in users go to the order screen, which gets the product extras only once
                // team is loaded; everyone else is sent to the login screen.
                if (loggedIn) {
                    Intent orderIntent = new Intent(this, SubmitOrderActivity.class);
                    if (team != null) {
                        orderIntent.putExtra("id", productId);
                        orderIntent.putExtra("image", team.getImage());
                        orderIntent.putExtra("title", team.getTitle());
                        orderIntent.putExtra("price", team.getTeam_price());
                    }
                    startActivity(orderIntent);
                } else {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    startActivity(loginIntent);
                }
                break;
        }
    }

    @Override
    public void onResult(Object result, String key) {
        // Callbacks for any other key are ignored, including the hideLoading call at the end.
        if (detailsKey.equals(key)) {
            // A null result skips all filling but still reaches hideLoading, leaving the layout's
            // default texts in place.
            if (result != null) {
                ProductDetailsBean bean = (ProductDetailsBean) result;
                team = bean.getTeam();
                ProductDetailsBean.XinxiBean xinxi = bean.getXinxi();
                List<ProductDetailsBean.QitaBean> qita = bean.getQita();
                List<ProductDetailsBean.PlBean> pl = bean.getPl();
                if (team != null) {
                    // viewpager的设置
                    bannerAdapter = new BannerPagerAdapter();
                    iconPager.setAdapter(bannerAdapter);
                    // Starting at page 150 of 1000 allows 150 swipes backwards, and 150 % 3 == 0
                    // makes the first visible page the "image" picture.
                    iconPager.setCurrentItem(150);
                    // Clearing pending messages first means a repeated result does not start a
                    // second timer chain, which would make the banner advance twice as often.
                    bannerHandler.removeCallbacksAndMessages(null);
                    bannerHandler.sendEmptyMessageDelayed(0, 3000);

                    // 产品名称设置
                    if (!TextUtils.isEmpty(team.getTitle())) {
                        titleView.setText(team.getTitle());
                    }
                    // 首次支付信息设置
                    if (!TextUtils.isEmpty(team.pre_shuliang)) {
                        // A value that does not parse as a number, in either field, is silently
                        // swallowed, so the first-pay views keep their layout visibility.
                        try {
                            float preShuliang = Float.parseFloat(team.pre_shuliang);
                            if (preShuliang > 0) {
                                firstPayView.setVisibility(View.VISIBLE);
                                firstPayLine.setVisibility(View.VISIBLE);
                                double money = Double.parseDouble(team.getTeam_price()) - Double.parseDouble(team.pre_shuliang);
                                String moneyString = TextFormatUtils.formatTwoDecimals(money);
                                firstPayView.setText("首次支付仅需：" + moneyString + "元");
                            } else {
                                firstPayView.setVisibility(View.GONE);
                                firstPayLine.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                        }

                    } else {
                        firstPayView.setVisibility(View.GONE);
                        firstPayLine.setVisibility(View.GONE);
                    }
                    // 描述文本设置
                    if (!TextUtils.isEmpty(team.getSummary())) {
                        describeView.setText(team.getSummary());
                    }
                    // 已售数量设置
                    numberView.setText("已售" + team.getNow_number());
                    // 注意事项网页设置
                    if (!TextUtils.isEmpty(team.getNotice())) {
                        AppUtils.loadHtmlContent(noticeWebView, team.getNotice());
                    } else {
                        // Only the notice view is hidden when empty; an empty detail simply leaves
                        // the detail web view unloaded.
                        noticeWebView.setVisibility(View.GONE);
                    }
                    // 产品详情
                    if (!TextUtils.isEmpty(team.getDetail())) {
                        AppUtils.loadHtmlContent(detailWebView, team.getDetail());
                    }
                    // 当前价格设置
                    if (!TextUtils.isEmpty(team.getTeam_price())) {
                        currentPriceView.setText("￥" + team.getTeam_price());
                    }
                    // 原价设置
                    if (!TextUtils.isEmpty(team.getMarket_price())) {
                        originalPriceView.setText("￥" + team.getMarket_price());
                        TextFormatUtils.strikeThrough(originalPriceView);
                    }
                }

                // 商家信息数据设置
                if (xinxi != null) {
                    if (!TextUtils.isEmpty(xinxi.getTitle())) {
                        shopNameView.setText(xinxi.getTitle());
                    }
                    if (!TextUtils.isEmpty(xinxi.getAddress())) {
                        shopAddressView.setText(xinxi.getAddress());
                    }
                    if (!TextUtils.isEmpty(xinxi.getPhone())) {
                        shopPhoneView.setText("电话：" + xinxi.getPhone());
                        // Cached here because the call icon's handler reads it later, not the text
                        // view.
                        shopPhone = xinxi.getPhone();
                    }
                }

                // 显示最新评论
                if (pl != null && pl.size() > 0) {
                    // Only one comment is shown on this page; the rest are reached through the
                    // more-comments link.
                    ProductDetailsBean.PlBean plBean = pl.get(0);
                    // 评论昵称设置
                    if (!TextUtils.isEmpty(plBean.realname)) {
                        commentUserName.setText(plBean.realname);
                    } else {
                        commentUserName.setText("匿名用户");
                    }
                    // 评论内容设置
                    if (!TextUtils.isEmpty(plBean.comment_content)) {
                        commentContent.setText(plBean.comment_content);
                    }
                    // 时间设置
                    if (!TextUtils.isEmpty(plBean.comment_time)) {
                        try {
                            // comment_time is read as seconds and scaled to milliseconds, e.g.
                            // "1500000000" becomes 1500000000000. A non-numeric value shows a
                            // toast and leaves the time blank.
                            long millis = Long.parseLong(plBean.comment_time) * 1000;
                            String dateTime = AppUtils.formatDateTime(millis);
                            commentTime.setText(dateTime);
                        } catch (Exception e) {
                            AppUtils.showToast("时间格式化异常");
                        }
                    }
                } else {
                    commentUserName.setVisibility(View.GONE);
                    commentContent.setVisibility(View.GONE);
                    commentTime.setVisibility(View.GONE);
                    // With no comments, the more-comments link becomes a notice, and the next line
                    // stops it from opening the empty comment list.
                    moreCommentsLink.setText("暂时还没有评论哦");
                    moreCommentsLink.setClickable(false);
                    commentLine.setVisibility(View.GONE);
                }
                // 其他团购产品的列表设置
                if (qita != null && qita.size() > 0) {
                    // When the list is missing or empty, no adapter is set and the related-product
                    // area stays blank.
                    ProductAdapter adapter = new ProductAdapter(qita);
                    detailRecycler.setAdapter(adapter);
                }
            }
            hideLoading();
        }
    }

    @Override
    public void onFailure(String key) {
        // Any failure for this key shows the same toast and ends the loading view; the page keeps
        // its layout defaults.
        if (detailsKey.equals(key)) {
            AppUtils.showToast("errorCode:400 服务器异常");
            hideLoading();
        }
    }

    /**
     * Binds the related products from the details result, one home-list row per item, and each row
     * opens that product's own detail page.
     */
    class ProductAdapter extends RecyclerView.Adapter<ProductViewHolder> {
        private List<ProductDetailsBean.QitaBean> items;

        public ProductAdapter(List<ProductDetailsBean.QitaBean> items) {
            this.items = items;
        }

        @Override
        public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ProductViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public ProductViewHolder createHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the row's root layout_ attributes from XML are not
            // applied.
            View view = View.inflate(ProductDetailActivity.this, R.layout.home_list_item, null);
            return new ProductViewHolder(view);
        }

        public void bindHolder(ProductViewHolder holder, int position) {
            final ProductDetailsBean.QitaBean item = items.get(position);

            // Image paths from the server are relative and are served under "/static/" on
            // AppConfig.server().
            holder.iconView.setImageURI(Uri.parse(AppConfig.server() + "/static/" + item.getImage()));
            if (!TextUtils.isEmpty(item.getTitle())) {
                holder.nameView.setText(item.getTitle());
            }
            if (!TextUtils.isEmpty(item.getSummary())) {
                holder.describeView.setText(item.getSummary());
            }
            if (!TextUtils.isEmpty(item.getTeam_price())) {
                holder.itemCurrentPriceView.setText(item.getTeam_price());
            }
            if (!TextUtils.isEmpty(item.getMarket_price())) {
                holder.itemOriginalPriceView.setText(item.getMarket_price());
                TextFormatUtils.strikeThrough(holder.itemOriginalPriceView);
            }
            if (!TextUtils.isEmpty(item.getNow_number())) {
                holder.itemNumberView.setText("已售" + item.getNow_number());
            }

            // Distances up to 1000 are shown in m, up to 100000 in km with one decimal, up to
            // 1000000 in whole km, and above that in Mm. For example, 850 gives
            // formatOneDecimal(850)+"m", 2500 gives 2.5 km, 150000 gives 150 km, and 2500000 gives
            // 2500/1000 = 2.5 Mm.
            holder.distanceView.setVisibility(View.VISIBLE);
            if (item.getJuli() > 1000) {
                double distance = item.getJuli() / 1000.0;
                if (distance > 100) {
                    if (distance > 1000) {
                        holder.distanceView.setText(TextFormatUtils.formatOneDecimal(distance / 1000.0) + "Mm");
                    } else {
                        // Math.rint rounds halves to the even neighbour, so 150.5 shows "150km"
                        // and 151.5 shows "152km".
                        int dis = (int) Math.rint(distance);
                        holder.distanceView.setText(dis + "km");
                    }
                } else {
                    holder.distanceView.setText(TextFormatUtils.formatOneDecimal(distance) + "km");
                }

            } else {
                holder.distanceView.setText(TextFormatUtils.formatOneDecimal(item.getJuli()) + "m");
            }

            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens another instance of this same activity with the item's id, so detail
                    // pages stack on the back stack.
                    Intent intent = new Intent(ProductDetailActivity.this, ProductDetailActivity.class);
                    intent.putExtra("productid", item.getId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Holds the views of one home_list_item row; rootLayout is the click target for the whole row.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView iconView;
        private TextView nameView;
        private TextView distanceView;
        private TextView describeView;
        private TextView itemCurrentPriceView;
        private TextView itemOriginalPriceView;
        private TextView itemNumberView;
        private ImageView lineView;
        private RelativeLayout rootLayout;

        public ProductViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rela_item_root);
            iconView = itemView.findViewById(R.id.product_item_icon);
            nameView = itemView.findViewById(R.id.product_item_name);
            distanceView = itemView.findViewById(R.id.product_item_distance);
            describeView = itemView.findViewById(R.id.product_item_describle);
            itemCurrentPriceView = itemView.findViewById(R.id.product_item_current_price);
            itemOriginalPriceView = itemView.findViewById(R.id.product_item_original_price);
            lineView = itemView.findViewById(R.id.iv_item_line);
            itemNumberView = itemView.findViewById(R.id.product_item_number);
        }
    }

    /**
     * Fakes an endless banner with 1000 pages that repeat the three team images by position % 3.
     * For example, page 151 shows image1 and page 152 shows image2.
     */
    class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 1000;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ProductDetailActivity.this);
            // 设置图片铺满imageview的大小
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            switch (position % 3) {
                case 0:
                    // Reads team each time a page is built, so pages always show the images of the
                    // latest result.
                    dataManager.loadImage(ProductDetailActivity.this, AppConfig.server() + "/static/" + team.getImage(), imageView);
                    break;
                case 1:
                    dataManager.loadImage(ProductDetailActivity.this, AppConfig.server() + "/static/" + team.getImage1(), imageView);
                    break;
                case 2:
                    dataManager.loadImage(ProductDetailActivity.this, AppConfig.server() + "/static/" + team.getImage2(), imageView);
                    break;
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the ImageView that instantiateItem added for this page.
            container.removeView((View) object);
        }
    }

    /**
     * Created without a Looper argument during activity construction, so it runs on the main
     * thread and may touch iconPager. It posts itself again after every message, so the loop only
     * stops when its queue is cleared.
     */
    private Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                int currentItem = iconPager.getCurrentItem();
                // Each tick moves one page right, and the adapter's % 3 mapping turns that into
                // the next of the three images.
                currentItem++;
                iconPager.setCurrentItem(currentItem);
            }
            sendEmptyMessageDelayed(0, 3000);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the pending tick so the loop stops and no message reaches the pager after the
        // activity is destroyed.
        bannerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Builds a dialog with four share choices and a cancel button. The first two open
     * ShareActivity with type 0 or 1, the third composes an SMS and the fourth shows a QR code;
     * every choice closes the dialog after acting.
     */
    private void showShareDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setCancelable(true);
        final android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        View dialogView = View.inflate(this, R.layout.share_dialog, null);
        TextView share1 = dialogView.findViewById(R.id.tv_share1);
        TextView share2 = dialogView.findViewById(R.id.tv_share2);
        TextView share3 = dialogView.findViewById(R.id.tv_share3);
        TextView share4 = dialogView.findViewById(R.id.tv_share4);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        share1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProductDetailActivity.this, ShareActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                dialog.cancel();
            }
        });
        share2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProductDetailActivity.this, ShareActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                dialog.cancel();
            }
        });
        share3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 默认短信分享
                shareBySms();
                dialog.cancel();
            }
        });
        share4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 显示二维码的链接
                showQrCodeDialog();
                dialog.cancel();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });


        // Zero spacing lets the inflated layout fill the dialog without the default inset.
        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Opens the messaging app with a prepared referral text for the user to send.
     */
    private void shareBySms() {
        // 获取用户编号
        String uid = new SharedPrefs(this).getString("user_uid", "");
        // The stored user id ends the text as the referral query value; it is an empty string when
        // no "user_uid" is saved.
        String body = "我下载了邻里易购APP,觉得真不错,推荐给你哦~注册会员送10000元邻里币！免费领取茅台酒一瓶！首次消费还有意想不到的低价等你来体验！还在等什么呢？下载邻里易购APP带你玩转整个临潼，下载地址:http://203.0.113.10/zhuce.php?tui=" + uid;
        // 调用系统短信
        Uri uri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("sms_body", body);
        intent.setType("vnd.android-dir/mms-sms");
        startActivity(intent);
    }

    /**
     * Shows a dialog with a QR code that links to the app's download page, reusing the
     * electronic-card layout and retitling it.
     */
    private void showQrCodeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        View view = View.inflate(this, R.layout.activity_dian_zi_ka, null);
        ImageView imageView = view.findViewById(R.id.iv_dian_zi_ka);
        TextView titleView = view.findViewById(R.id.tv_dialog_title);
        TextView shuLiang = view.findViewById(R.id.tv_number);
        // 设置二维码的标题为"分享二维码"
        titleView.setText("分享二维码");

        // 生成二维码
        QrCodeEncoder encoder = new QrCodeEncoder();
        try {
            new SharedPrefs(this);
            String url = "http://203.0.113.10/xiazai/xiazai.html";
            // The code is a square of 250 dp converted to pixels; if encoding throws, the trace is
            // printed and the dialog still opens with no image.
            Bitmap bitmap = encoder.encodeAsBitmap(url, AppUtils.dpToPx(250), AppUtils.dpToPx(250));
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        AlertDialog qrDialog = builder.create();
        qrDialog.setCanceledOnTouchOutside(true);
        qrDialog.setView(view, 0, 0, 0, 0);
        qrDialog.show();
    }
}
