package com.landedex.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

/**
 * Stands in for the app's backend: the order area - buying (team/buy.php), paying an order by
 * WeChat or Alipay (or by the member balance when it covers the order), the order lists, an
 * order's detail and deletion, coupons, reviews and refunds. Payment answers are the prepay
 * fields and the order string the pay SDKs take; no money arrives here, so orders stay unpaid.
 */
public class OrderHandler {
    /** What the app shows when the balance paid the order (PayOrderActivity compares it). */
    public static final String PAID_BY_BALANCE = "此订单可使用邻里币兑换，系统自动扣除邻里币，订单支付成功！";
    private static final String WX_APP_ID = "wxlandedex0shop01", WX_MCH_ID = "1230000001", WX_KEY = "landedexshopwxpaykey000000000001";
    private static KeyPair alipayKey;
    private final State state;

    public OrderHandler(State state) {
        this.state = state;
    }

    public void register(ShopServer server) {
        server.route("/team/buy.php", this::buy);
        server.route("/team/wxpay/wxpay.php", req -> pay(req, true, server.url()));
        server.route("/team/alipay/signatures_url.php", req -> pay(req, false, server.url()));
        server.route("/order/index.php", this::orders);
        server.route("/order/view.php", this::view);
        server.route("/order/shan.php", this::delete);
        server.route("/coupon/index.php", req -> coupons(req, c -> true));
        server.route("/coupon/expire.php", req -> coupons(req, c -> "N".equals(c.consume) && c.expire_time > State.now()));
        server.route("/coupon/shyx.php", this::coupon);
        server.route("/coupon/consume.php", this::toReview);
        server.route("/order/ajax.php", this::review);
        server.route("/order/pinjia.php", this::reviews);
        server.route("/ajax/refund.php", this::refund);
    }

    /** id (team), uid, mobile, num: a new unpaid order of the user, answered with its id did. */
    private Object buy(Http.Req req) {
        State.User user = state.user(req.integer("uid", 0));
        State.Team team = state.team(req.integer("id", 0));
        int num = req.integer("num", 1);
        if (user == null || team == null || num < 1) {
            return Http.map("jieguo", user == null ? "请先登录" : team == null ? "商品不存在" : "购买数量有误");
        }
        if (team.end_time < State.now()) {
            return Http.map("jieguo", "该团购已结束");
        }
        State.Order o = new State.Order();
        o.id = State.nextId(state.orders, x -> x.id);
        o.user_id = user.id;
        o.team_id = team.id;
        o.quantity = num;
        o.origin = Math.round(team.team_price * num * 100) / 100.0;
        o.state = "unpay";
        o.rstate = "normal";
        o.mobile = req.get("mobile").isEmpty() ? user.mobile : req.get("mobile");
        o.create_time = State.now();
        state.orders.add(o);
        return Http.map("jieguo", "订单提交成功，请支付！", "did", String.valueOf(o.id));
    }

    /**
     * did (an unpaid order): paid from the balance when it covers the order (jieguo), else the
     * WeChat prepay fields or the Alipay order string; null for an unknown or paid order.
     */
    private Object pay(Http.Req req, boolean wechat, String url) throws Exception {
        State.Order o = state.order(req.integer("did", 0));
        State.User user = o == null ? null : state.user(o.user_id);
        if (user == null || !"unpay".equals(o.state)) {
            return null;
        }
        if (user.money >= o.origin) {
            user.money = Math.round((user.money - o.origin) * 100) / 100.0;
            paid(o);
            return Http.map("jieguo", PAID_BY_BALANCE);
        }
        State.Team t = state.team(o.team_id);
        return wechat ? wxPrepay("tg" + o.id, o.origin) : alipayOrder("tg" + o.id, t.title, o.origin, url);
    }

    /** Marks the order paid: one coupon per item, the team's sales and the user's points go up. */
    public void paid(State.Order o) {
        State.Team t = state.team(o.team_id);
        o.state = "pay";
        for (int i = 0; i < o.quantity; i++) {
            State.Coupon c = new State.Coupon();
            c.id = State.nextId(state.coupons, x -> x.id);
            c.user_id = o.user_id;
            c.team_id = o.team_id;
            c.order_id = o.id;
            c.secret = String.valueOf(ThreadLocalRandom.current().nextInt(10000000, 100000000));
            c.consume = "N";
            c.create_time = State.now();
            c.expire_time = t.end_time;
            state.coupons.add(c);
        }
        t.now_number += o.quantity;
        State.ScoreRecord r = new State.ScoreRecord();
        r.id = State.nextId(state.scores, x -> x.id);
        r.user_id = o.user_id;
        r.score = (int) o.origin;
        r.xq = "消费 " + t.title;
        r.create_time = State.now();
        state.scores.add(r);
        state.user(o.user_id).score += (int) o.origin;
    }

    /** WeChat's app-pay fields for a trade, signed as WeChat signs them (MD5 with the key). */
    public static Map<String, Object> wxPrepay(String tradeNo, double total) throws Exception {
        long now = State.now();
        // Here the prepayid is made up locally from the time, the trade number and the amount in
        // cents. With WeChat Pay, the prepay id comes from WeChat's own order call, so the pay SDK
        // gets an id that WeChat never issued.
        Map<String, Object> f = new TreeMap<>(Map.of("appid", WX_APP_ID, "partnerid", WX_MCH_ID,
                "prepayid", "wx" + now + tradeNo + Math.round(total * 100), "noncestr", Long.toHexString(ThreadLocalRandom.current().nextLong()),
                "timestamp", now, "package", "Sign=WXPay"));
        StringBuilder plain = new StringBuilder();
        f.forEach((k, v) -> plain.append(k).append('=').append(v).append('&'));
        byte[] md5 = MessageDigest.getInstance("MD5").digest((plain + "key=" + WX_KEY).getBytes(StandardCharsets.UTF_8));
        StringBuilder sign = new StringBuilder();
        for (byte b : md5) {
            sign.append(String.format("%02X", b));
        }
        f.put("sign", sign.toString());
        return f;
    }

    /** Alipay's mobile pay order string for a trade, RSA-signed; plain text with no { or [. */
    public static Http.Reply alipayOrder(String tradeNo, String subject, double total, String url) throws Exception {
        synchronized (OrderHandler.class) {
            // The key pair is made once per process and is never registered with Alipay. Alipay
            // checks an order's signature against the public key the merchant has uploaded, so
            // this signature does not verify there as a real merchant's does.
            if (alipayKey == null) {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(1024);
                alipayKey = g.generateKeyPair();
            }
        }
        String order = "partner=\"2088000000000001\"&seller_id=\"pay@landedex.com\"&out_trade_no=\"" + tradeNo
                + "\"&subject=\"" + subject.replaceAll("[\"{}\\[\\]]", "") + "\"&body=\"" + subject.replaceAll("[\"{}\\[\\]]", "")
                + "\"&total_fee=\"" + Http.money(total) + "\"&notify_url=\"" + url + "/alipay/notify.php\"&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        Signature rsa = Signature.getInstance("SHA1withRSA");
        rsa.initSign(alipayKey.getPrivate());
        rsa.update(order.getBytes(StandardCharsets.UTF_8));
        String sign = URLEncoder.encode(Base64.getEncoder().encodeToString(rsa.sign()), "UTF-8");
        return Http.text(order + "&sign=\"" + sign + "\"&sign_type=\"RSA\"");
    }

    /** An order as the lists read it (endtime and create_time both the order time). */
    private Map<String, Object> row(State.Order o) {
        State.Team t = state.team(o.team_id);
        return Http.map("id", String.valueOf(o.id), "image", t.image, "title", t.title, "summary", t.summary,
                "create_time", String.valueOf(o.create_time), "endtime", String.valueOf(o.create_time),
                "origin", Http.money(o.origin), "state", o.state, "rstate", o.rstate);
    }

    /** The user's orders of the page, newest first, as rows; null when there are none. */
    private Object page(Http.Req req, Predicate<State.Order> which, Comparator<State.Order> order) {
        List<State.Order> found = new ArrayList<>();
        for (State.Order o : state.orders) {
            if (o.user_id == req.integer("uid", 0) && which.test(o)) {
                found.add(o);
            }
        }
        found.sort(order.thenComparing((State.Order o) -> o.id, Comparator.reverseOrder()));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Order o : Http.page(found, req.page())) {
            rows.add(row(o));
        }
        return rows.isEmpty() ? null : rows;
    }

    /** All orders; s=unpay the unpaid ones; s=askrefund the paid ones (refundable or in refund). */
    private Object orders(Http.Req req) {
        String s = req.get("s");
        return page(req, o -> s.isEmpty() || s.equals("unpay") && o.state.equals("unpay") || s.equals("askrefund") && o.state.equals("pay"),
                Comparator.comparingLong((State.Order o) -> o.create_time).reversed());
    }

    /** id, uid: the order's product (price the order total) and its coupons. */
    private Object view(Http.Req req) {
        State.Order o = state.order(req.integer("id", 0));
        if (o == null || !req.get("uid").isEmpty() && o.user_id != req.integer("uid", 0)) {
            return null;
        }
        State.Team t = state.team(o.team_id);
        List<Map<String, Object>> coupon = new ArrayList<>();
        for (State.Coupon c : state.coupons) {
            if (c.order_id == o.id) {
                coupon.add(Http.map("id", String.valueOf(c.id), "order_id", String.valueOf(o.id), "secret", c.secret,
                        "create_time", String.valueOf(o.create_time)));
            }
        }
        return Http.map("team", Http.map("title", t.title, "price", Http.money(o.origin), "image", t.image), "coupon", coupon);
    }

    /** Deletes an unpaid order (a paid one has coupons and stays). */
    private Object delete(Http.Req req) {
        State.Order o = state.order(req.integer("id", 0));
        if (o == null || !"unpay".equals(o.state)) {
            return Http.map("jieguo", o == null ? "订单不存在" : "已付款订单不能删除");
        }
        state.orders.remove(o);
        return Http.map("jieguo", "订单删除成功!");
    }

    /** The coupon as the lists and the detail read it: price the product's, shang its shop. */
    private Map<String, Object> couponRow(State.Coupon c) {
        State.Team t = state.team(c.team_id);
        State.Shop s = state.shop(t.partner_id);
        return Http.map("id", String.valueOf(c.id), "image", t.image, "title", t.title, "price", Http.money(t.team_price),
                "shang", s == null ? "" : s.title, "secret", c.secret, "consume", c.consume,
                "expire_time", String.valueOf(c.expire_time));
    }

    /** The page of the user's coupons that pass, newest first (not those of a refunded order). */
    private Object coupons(Http.Req req, Predicate<State.Coupon> which) {
        List<State.Coupon> found = new ArrayList<>();
        for (State.Coupon c : state.coupons) {
            State.Order o = state.order(c.order_id);
            if (c.user_id == req.integer("uid", 0) && which.test(c) && (o == null || !"berefund".equals(o.rstate))) {
                found.add(c);
            }
        }
        found.sort(Comparator.comparingLong((State.Coupon c) -> c.create_time).thenComparingInt(c -> c.id).reversed());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Coupon c : Http.page(found, req.page())) {
            rows.add(couponRow(c));
        }
        return rows.isEmpty() ? null : rows;
    }

    /** did: the coupon, as a one-row list. */
    private Object coupon(Http.Req req) {
        for (State.Coupon c : state.coupons) {
            if (c.id == req.integer("did", 0)) {
                return List.of(couponRow(c));
            }
        }
        return null;
    }

    /** True when the order is paid, not refunded, has a used coupon and no review yet. */
    private boolean reviewable(State.Order o) {
        boolean used = false;
        for (State.Coupon c : state.coupons) {
            used |= c.order_id == o.id && "Y".equals(c.consume);
        }
        return used && "pay".equals(o.state) && !"berefund".equals(o.rstate) && (o.comment_content == null || o.comment_content.isEmpty());
    }

    /** The user's orders to review (rows carry the order id that order/ajax.php takes). */
    private Object toReview(Http.Req req) {
        return page(req, this::reviewable, Comparator.comparingLong((State.Order o) -> o.create_time).reversed());
    }

    /** id (order), uid, dianpin: stores the review text on the order. */
    private Object review(Http.Req req) {
        State.Order o = state.order(req.integer("id", 0));
        String text = req.get("dianpin");
        String refusal = o == null || o.user_id != req.integer("uid", 0) ? "订单不存在"
                : !reviewable(o) ? "该订单不能点评" : text.isEmpty() ? "评价内容不能为空" : null;
        if (refusal != null) {
            return Http.map("dian", refusal);
        }
        o.comment_content = text;
        o.comment_time = State.now();
        return Http.map("dian", "点评成功");
    }

    /** The user's reviews, newest first. */
    private Object reviews(Http.Req req) {
        Object rows = page(req, o -> o.comment_content != null && !o.comment_content.isEmpty(),
                Comparator.comparingLong((State.Order o) -> o.comment_time).reversed());
        if (rows != null) {
            for (Object r : (List<?>) rows) {
                @SuppressWarnings("unchecked")
                Map<String, Object> row = (Map<String, Object>) r;
                State.Order o = state.order(Integer.parseInt((String) row.get("id")));
                row.put("realname", state.user(o.user_id).realname);
                row.put("comment_content", o.comment_content);
                row.put("comment_time", String.valueOf(o.comment_time));
            }
        }
        return rows;
    }

    /** oid, n (the reason): a paid order's refund is asked for (rstate askrefund). */
    private Object refund(Http.Req req) {
        State.Order o = state.order(req.integer("oid", 0));
        String refusal = o == null ? "订单不存在" : !"pay".equals(o.state) ? "未付款订单不能退款"
                : !"normal".equals(o.rstate) ? "该订单已申请退款" : req.get("n").isEmpty() ? "退款理由不能为空" : null;
        if (refusal != null) {
            return Http.map("jieguo", refusal);
        }
        o.rstate = "askrefund";
        o.refund_reason = req.get("n");
        return Http.map("jieguo", "退款申请已提交，请等待审核");
    }
}
