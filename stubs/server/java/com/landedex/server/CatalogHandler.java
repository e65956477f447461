package com.landedex.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's backend: the catalog area - home (index.php), shops near the position
 * (partner/index.php), news (news.php), the placeholder images under /static/ and the web pages
 * the app opens (the forum, the points rules, the download page).
 */
public class CatalogHandler {
    private final State state;

    public CatalogHandler(State state) {
        this.state = state;
    }

    public void register(ShopServer server) {
        server.route("/index.php", this::home);
        server.route("/partner/index.php", this::shops);
        server.route("/news.php", req -> news());
        server.route("/static/", req -> Http.png(req.path.substring("/static/".length())));
        server.route("/ltan/index.php", req -> forum());
        server.route("/guize.html", req -> rules());
        server.route("/xiazai/xiazai.html", req -> download());
    }

    /** A product as the lists read it: prices and sales as text, juli in metres from the position. */
    public static Map<String, Object> teamRow(State state, State.Team t, double lng, double lat) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", String.valueOf(t.id));
        row.put("title", t.title);
        row.put("summary", t.summary);
        row.put("image", t.image);
        row.put("team_price", Http.money(t.team_price));
        row.put("market_price", Http.money(t.market_price));
        row.put("now_number", String.valueOf(t.now_number));
        row.put("juli", state.juli(t, lng, lat));
        return row;
    }

    /** The teams nearest the position first (a stable sort: equal distances keep their order). */
    public static List<State.Team> nearest(State state, List<State.Team> teams, Http.Req req) {
        List<State.Team> sorted = new ArrayList<>(teams);
        sorted.sort(Comparator.comparingLong(t -> state.juli(t, req.lng(), req.lat())));
        return sorted;
    }

    /** The asked page of the teams, as rows. */
    public static List<Map<String, Object>> rows(State state, List<State.Team> teams, Http.Req req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Team t : Http.page(teams, req.page())) {
            rows.add(teamRow(state, t, req.lng(), req.lat()));
        }
        return rows;
    }

    /** Banners and the products nearest the position; gid (a top category) narrows the products. */
    private Object home(Http.Req req) {
        List<State.Team> teams = new ArrayList<>();
        for (State.Team t : state.teams) {
            if (req.get("gid").isEmpty() || t.group_id == req.integer("gid", -1)) {
                teams.add(t);
            }
        }
        List<Map<String, Object>> banners = new ArrayList<>();
        for (State.Banner b : state.banners) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", String.valueOf(b.id));
            row.put("title", b.title);
            row.put("image", b.image);
            banners.add(row);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("banner", banners);
        answer.put("teams", rows(state, nearest(state, teams, req), req));
        return answer;
    }

    /** Shops nearest the position first, paged; null when there are none. */
    private Object shops(Http.Req req) {
        List<State.Shop> sorted = new ArrayList<>(state.shops);
        sorted.sort(Comparator.comparingLong(s -> Http.distance(req.lng(), req.lat(), s.lng, s.lat)));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Shop s : Http.page(sorted, req.page())) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", String.valueOf(s.id));
            row.put("image", s.image);
            row.put("title", s.title);
            row.put("other", s.other);
            row.put("juli", Http.distance(req.lng(), req.lat(), s.lng, s.lat));
            rows.add(row);
        }
        return rows.isEmpty() ? null : rows;
    }

    /** All news, newest first; begin_time as a numeric string. */
    private Object news() {
        List<State.News> sorted = new ArrayList<>(state.news);
        sorted.sort(Comparator.comparingLong((State.News n) -> n.begin_time).reversed());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.News n : sorted) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", String.valueOf(n.id));
            row.put("title", n.title);
            row.put("jianjie", n.jianjie);
            row.put("detail", n.detail);
            row.put("begin_time", String.valueOf(n.begin_time));
            rows.add(row);
        }
        return rows;
    }

    /** The forum's list page: the news posted to the neighbourhood, newest first. */
    private Object forum() {
        StringBuilder body = new StringBuilder("<ul>");
        for (Object row : (List<?>) news()) {
            Map<?, ?> n = (Map<?, ?>) row;
            body.append("<li><b>").append(n.get("title")).append("</b> ").append(n.get("jianjie")).append("</li>");
        }
        return Http.html("邻里论坛", body.append("</ul>").toString());
    }

    /** The points rules, with what the points shop's items cost. */
    private Object rules() {
        StringBuilder body = new StringBuilder("<p>每消费1元得1积分，积分可在积分商城兑换礼品。</p><ul>");
        for (State.CreditItem item : state.creditItems) {
            body.append("<li>").append(item.title).append("：").append(item.score).append("积分</li>");
        }
        return Http.html("积分规则", body.append("</ul>").toString());
    }

    /** The download page of the latest version. */
    private Object download() {
        State.Version v = state.version;
        return Http.html("下载便捷商城", "<p>最新版本 " + v.versionName + "：" + v.description + "</p><p><a href=\""
                + v.downloadUrl + "\">下载安装包</a></p>");
    }
}
