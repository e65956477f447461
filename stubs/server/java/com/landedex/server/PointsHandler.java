package com.landedex.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's backend: points, member and distribution - the points shop and its
 * exchanges, the points history, the member top-up payment requests, the distribution counts and
 * lists (from the users the user referred, three levels deep, and their orders) and withdrawals.
 */
public class PointsHandler {
    /** The amount one member top-up asks the pay SDKs for, in yuan. */
    public static final double TOP_UP = 100;
    /** Commission per referral level (1, 2, 3) on the referred users' orders. */
    private static final double[] RATE = {0, 0.10, 0.05, 0.02};
    private final State state;

    public PointsHandler(State state) {
        this.state = state;
    }

    public void register(ShopServer server) {
        server.route("/credit/creditshop.php", this::shop);
        server.route("/credit/ajax1.php", this::exchange);
        server.route("/credit/score.php", this::history);
        server.route("/account/jilu.php", this::records);
        server.route("/wxpay/wxpay.php", req -> user(req) == null ? null : OrderHandler.wxPrepay("cz" + user(req).id, TOP_UP));
        server.route("/alipay/signatures_url.php",
                req -> user(req) == null ? null : OrderHandler.alipayOrder("cz" + user(req).id, "邻里币充值", TOP_UP, server.url()));
        server.route("/fenxiao.php", this::distribution);
        server.route("/account/tixian.php", this::withdraw);
    }

    private State.User user(Http.Req req) {
        return state.user(req.integer("uid", 0));
    }

    private static Map<String, Object> itemRow(State.CreditItem c) {
        return Http.map("id", String.valueOf(c.id), "title", c.title, "image", c.image, "score", String.valueOf(c.score),
                "number", String.valueOf(c.number), "consume", String.valueOf(c.consume));
    }

    /** A page of the points shop's items. */
    private Object shop(Http.Req req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.CreditItem c : Http.page(state.creditItems, req.page())) {
            rows.add(itemRow(c));
        }
        return rows.isEmpty() ? null : rows;
    }

    /** id (item), uid, n (nickname), m (phone): takes the points and one of the stock, records it. */
    private Object exchange(Http.Req req) {
        State.User u = user(req);
        State.CreditItem c = state.creditItem(req.integer("id", 0));
        String refusal = u == null ? "请先登录" : c == null ? "商品不存在" : c.number < 1 ? "库存不足，兑换失败"
                : u.score < c.score ? "积分不足，兑换失败" : null;
        if (refusal != null) {
            return Http.map("jieguo", refusal);
        }
        u.score -= c.score;
        c.number--;
        c.consume++;
        State.Exchange e = new State.Exchange();
        e.id = State.nextId(state.exchanges, x -> x.id);
        e.user_id = u.id;
        e.item_id = c.id;
        e.score = c.score;
        e.name = req.get("n").isEmpty() ? u.username : req.get("n");
        e.mobile = req.get("m").isEmpty() ? u.mobile : req.get("m");
        e.state = "unpay";
        e.create_time = State.now();
        state.exchanges.add(e);
        State.ScoreRecord r = new State.ScoreRecord();
        r.id = State.nextId(state.scores, x -> x.id);
        r.user_id = u.id;
        r.score = -c.score;
        r.xq = "兑换 " + c.title;
        r.create_time = e.create_time;
        state.scores.add(r);
        return Http.map("jieguo", "兑换成功，请到兑换记录查看");
    }

    /** The user's points (jifen) and a page of the changes, newest first. */
    private Object history(Http.Req req) {
        State.User u = user(req);
        if (u == null) {
            return null;
        }
        List<State.ScoreRecord> mine = new ArrayList<>();
        for (State.ScoreRecord r : state.scores) {
            if (r.user_id == u.id) {
                mine.add(r);
            }
        }
        mine.sort(Comparator.comparingLong((State.ScoreRecord r) -> r.create_time).thenComparingInt(r -> r.id).reversed());
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.ScoreRecord r : Http.page(mine, req.page())) {
            list.add(Http.map("id", String.valueOf(r.id), "xq", r.xq, "score", Http.money(r.score), "create_time", String.valueOf(r.create_time)));
        }
        return Http.map("jifen", String.valueOf(u.score), "list", list);
    }

    /** The user's exchanges, newest first: the item with score1 (points paid) and state. */
    private Object records(Http.Req req) {
        List<State.Exchange> mine = new ArrayList<>();
        for (State.Exchange e : state.exchanges) {
            if (e.user_id == req.integer("uid", 0)) {
                mine.add(e);
            }
        }
        mine.sort(Comparator.comparingLong((State.Exchange e) -> e.create_time).thenComparingInt(e -> e.id).reversed());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Exchange e : Http.page(mine, req.page())) {
            Map<String, Object> row = itemRow(state.creditItem(e.item_id));
            row.put("id", String.valueOf(e.id));
            row.put("score1", String.valueOf(e.score));
            row.put("state", e.state);
            row.put("create_time", String.valueOf(e.create_time));
            rows.add(row);
        }
        return rows.isEmpty() ? null : rows;
    }

    /** The commission on the user's orders at a referral level: paid orders, or unpaid ones. */
    private double commission(State.User u, int level, boolean paid) {
        double sum = 0;
        for (State.Order o : state.orders) {
            sum += o.user_id == u.id && "pay".equals(o.state) == paid && !"berefund".equals(o.rstate) ? o.origin * RATE[level] : 0;
        }
        return sum;
    }

    /** act=renshu: counts per level and commissions; act=yiji/erji/sanji: that level's users. */
    private Object distribution(Http.Req req) {
        State.User me = user(req);
        if (me == null) {
            return null;
        }
        String[] acts = {"", "yiji", "erji", "sanji"};
        Map<String, Object> counts = Http.map();
        double paid = 0, unpaid = 0, taken = 0;
        for (int level = 1; level <= 3; level++) {
            List<State.User> users = state.referred(me.id, level);
            counts.put(acts[level], users.size());
            List<Map<String, Object>> rows = new ArrayList<>();
            for (State.User u : users) {
                paid += commission(u, level, true);
                unpaid += commission(u, level, false);
                rows.add(Http.map("id", String.valueOf(u.id), "username", u.username, "name", u.realname,
                        "je", Math.round(commission(u, level, true))));
            }
            if (acts[level].equals(req.get("act"))) {
                return rows.isEmpty() ? null : rows;
            }
        }
        for (State.Withdrawal w : state.withdrawals) {
            taken += w.user_id == me.id ? w.money : 0;
        }
        counts.put("yifu", Math.round(paid));
        counts.put("weifu", Math.round(unpaid));
        counts.put("tix", Http.money(taken));
        return req.get("act").equals("renshu") ? counts : null;
    }

    /** uid, money, type (the way), hao (the account): takes the money from the balance. */
    private Object withdraw(Http.Req req) {
        State.User u = user(req);
        double money = req.num("money", 0);
        String refusal = u == null ? "请先登录" : money <= 0 ? "提现金额有误"
                : req.get("type").isEmpty() || req.get("hao").isEmpty() ? "请填写提现方式和账号"
                : money > u.money ? "余额不足，提现失败" : null;
        if (refusal != null) {
            return Http.map("jie", refusal);
        }
        u.money = Math.round((u.money - money) * 100) / 100.0;
        State.Withdrawal w = new State.Withdrawal();
        w.id = State.nextId(state.withdrawals, x -> x.id);
        w.user_id = u.id;
        w.money = money;
        w.type = req.get("type");
        w.hao = req.get("hao");
        w.create_time = State.now();
        state.withdrawals.add(w);
        return Http.map("jie", "提现申请已提交，金额" + Http.money(money) + "元");
    }
}
