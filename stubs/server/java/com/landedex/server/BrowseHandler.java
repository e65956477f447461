/*
 * Each route reads its parameters from Http.Req and reads, never changes, the State shared with
 * the other handlers. Product lists go the same way throughout: filter state.teams, order them
 * nearest first with CatalogHandler.nearest, optionally re-sort, page with Http.page, then build
 * each row with CatalogHandler.teamRow. An unknown id gives null, and so does an empty page for
 * the flash sale and search, but not for a category.
 */
package com.landedex.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the app's backend: the browsing area - category lists (paixu.php), sub-categories
 * (fenlei.php), product detail (team.php), a shop's page (partner.php), the flash sale
 * (team/seconds.php) and search (team/index.php).
 */
public class BrowseHandler {
    private final State state;

    public BrowseHandler(State state) {
        this.state = state;
    }

    public void register(ShopServer server) {
        server.route("/paixu.php", this::category);
        server.route("/fenlei.php", this::subCategories);
        server.route("/team.php", this::detail);
        server.route("/partner.php", this::shop);
        server.route("/team/seconds.php", this::seconds);
        server.route("/team/index.php", this::search);
    }

    /**
     * A top category's products (gid), narrowed to a sub-category (fid) when given, in the order px
     * asks: sj newest, xg most sold, jd cheapest, jg dearest, else nearest first.
     */
    private Object category(Http.Req req) {
        List<State.Team> teams = new ArrayList<>();
        for (State.Team t : state.teams) {
            // A missing gid reads as 0, and an empty fid means no narrowing. Example: gid=3 with
            // no fid keeps every team of group 3, whatever its sub_id.
            if (t.group_id == req.integer("gid", 0) && (req.get("fid").isEmpty() || t.sub_id == req.integer("fid", 0))) {
                teams.add(t);
            }
        }
        // The distance sort runs first because the sorts below are stable, so equal keys keep
        // nearest first. Example: under jd, two teams both priced 10 come out with the nearer one
        // first.
        teams = CatalogHandler.nearest(state, teams, req);
        switch (req.get("px")) {
            case "sj":
                teams.sort(Comparator.comparingLong((State.Team t) -> t.begin_time).reversed());
                break;
            case "xg":
                teams.sort(Comparator.comparingInt((State.Team t) -> t.now_number).reversed());
                break;
            case "jd":
                teams.sort(Comparator.comparingDouble(t -> t.team_price));
                break;
            case "jg":
                teams.sort(Comparator.comparingDouble((State.Team t) -> t.team_price).reversed());
                break;
            // Any other px keeps the distance order.
            default:
                break;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        // Only the page named by the request's page number is sent, not the whole list.
        answer.put("teams", CatalogHandler.rows(state, teams, req));
        return answer;
    }

    /** The sub-categories of a top category: [{id, name}]. */
    private Object subCategories(Http.Req req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Category c : state.categories) {
            // The parent != 0 test matters when gid is missing: integer gives 0, which would
            // otherwise match every top category; with it, the answer is an empty list.
            if (c.parent != 0 && c.parent == req.integer("gid", 0)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", String.valueOf(c.id));
                row.put("name", c.name);
                rows.add(row);
            }
        }
        return rows;
    }

    /** One product: team, its shop (xinxi), related products of its category (qita), reviews (pl). */
    private Object detail(Http.Req req) {
        State.Team t = state.team(req.integer("id", 0));
        if (t == null) {
            return null;
        }
        // The detail reuses the list row but drops juli, so no distance is sent here, and adds the
        // full fields with pre_shuliang formatted as money.
        Map<String, Object> team = CatalogHandler.teamRow(state, t, req.lng(), req.lat());
        team.remove("juli");
        team.put("image1", t.image1);
        team.put("image2", t.image2);
        team.put("pre_shuliang", Http.money(t.pre_shuliang));
        team.put("notice", t.notice);
        team.put("detail", t.detail);
        State.Shop s = state.shop(t.partner_id);
        Map<String, Object> xinxi = new LinkedHashMap<>();
        // A product whose shop is unknown still gets xinxi, with empty strings rather than null.
        xinxi.put("title", s == null ? "" : s.title);
        xinxi.put("address", s == null ? "" : s.address);
        xinxi.put("phone", s == null ? "" : s.phone);
        List<State.Team> related = new ArrayList<>();
        for (State.Team other : state.teams) {
            // Related means the same top category, leaving out the product itself.
            if (other.group_id == t.group_id && other.id != t.id) {
                related.add(other);
            }
        }
        List<Map<String, Object>> qita = new ArrayList<>();
        // Related products are always the first page nearest the position, whatever page the
        // request asks for.
        for (State.Team other : Http.page(CatalogHandler.nearest(state, related, req), 1)) {
            qita.add(CatalogHandler.teamRow(state, other, req.lng(), req.lat()));
        }
        List<State.Order> commented = new ArrayList<>();
        for (State.Order o : state.orders) {
            // Only orders with a non-empty comment count as reviews, and they are then ordered
            // newest first.
            if (o.team_id == t.id && o.comment_content != null && !o.comment_content.isEmpty()) {
                commented.add(o);
            }
        }
        commented.sort(Comparator.comparingLong((State.Order o) -> o.comment_time).reversed());
        List<Map<String, Object>> pl = new ArrayList<>();
        for (State.Order o : commented) {
            State.User u = state.user(o.user_id);
            Map<String, Object> row = new LinkedHashMap<>();
            // A review whose user is no longer known keeps its text, with an empty name.
            row.put("realname", u == null ? "" : u.realname);
            row.put("comment_content", o.comment_content);
            row.put("comment_time", String.valueOf(o.comment_time));
            pl.add(row);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("team", team);
        answer.put("xinxi", xinxi);
        answer.put("qita", qita);
        answer.put("pl", pl);
        return answer;
    }

    /** A shop (xinxi) and the asked page of its products; null for an unknown shop. */
    private Object shop(Http.Req req) {
        State.Shop s = state.shop(req.integer("id", 0));
        if (s == null) {
            return null;
        }
        List<State.Team> teams = new ArrayList<>();
        for (State.Team t : state.teams) {
            // A shop's products keep their order in state.teams and are not sorted by distance.
            if (t.partner_id == s.id) {
                teams.add(t);
            }
        }
        Map<String, Object> xinxi = new LinkedHashMap<>();
        xinxi.put("image", s.image);
        xinxi.put("title", s.title);
        xinxi.put("other", s.other);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("xinxi", xinxi);
        answer.put("teams", CatalogHandler.rows(state, teams, req));
        return answer;
    }

    /**
     * The flash-sale products with their date range: with yh=mf the ranking (most sold first),
     * without it the recommendation (nearest first); null when there are none.
     */
    private Object seconds(Http.Req req) {
        List<State.Team> teams = new ArrayList<>();
        for (State.Team t : state.teams) {
            if (t.seconds) {
                teams.add(t);
            }
        }
        teams = CatalogHandler.nearest(state, teams, req);
        // With mf the sales sort replaces the distance order, which is left only to break ties in
        // sales.
        if (req.get("yh").equals("mf")) {
            teams.sort(Comparator.comparingInt((State.Team t) -> t.now_number).reversed());
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Team t : Http.page(teams, req.page())) {
            Map<String, Object> row = CatalogHandler.teamRow(state, t, req.lng(), req.lat());
            row.put("begin_time", String.valueOf(t.begin_time));
            row.put("end_time", String.valueOf(t.end_time));
            rows.add(row);
        }
        // An empty result, including a page past the end, is null rather than an empty list.
        return rows.isEmpty() ? null : rows;
    }

    /** Products whose title or summary holds searchName, nearest first; null when none match. */
    private Object search(Http.Req req) {
        // Both sides are lowercased with Locale.ROOT, so matching ignores case; an empty
        // searchName matches nothing.
        String word = req.get("searchName").toLowerCase(Locale.ROOT);
        List<State.Team> teams = new ArrayList<>();
        for (State.Team t : state.teams) {
            // The space keeps a match from running across the end of the title into the summary.
            // Example: title "ab" and summary "cd" give "ab cd", so "bc" does not match.
            if (!word.isEmpty() && (t.title + " " + t.summary).toLowerCase(Locale.ROOT).contains(word)) {
                teams.add(t);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Team t : Http.page(CatalogHandler.nearest(state, teams, req), req.page())) {
            Map<String, Object> row = CatalogHandler.teamRow(state, t, req.lng(), req.lat());
            // Unlike other lists, search rows also carry partner_id.
            row.put("partner_id", String.valueOf(t.partner_id));
            rows.add(row);
        }
        return rows.isEmpty() ? null : rows;
    }
}
