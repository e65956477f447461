package com.landedex.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

/**
 * Stands in for the app's backend: everything the shop server holds, in memory. A fresh copy is
 * read from the seed file (shop-seed.json) at each start; handlers change it, tests read it.
 * Times are Unix seconds; ids are numbers here and text in the answers.
 */
public class State {
    public List<Category> categories = new ArrayList<>();
    public List<Shop> shops = new ArrayList<>();
    public List<Team> teams = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    public List<News> news = new ArrayList<>();
    public List<CreditItem> creditItems = new ArrayList<>();
    public Version version;
    public List<User> users = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Coupon> coupons = new ArrayList<>();
    public List<ScoreRecord> scores = new ArrayList<>();
    public List<Exchange> exchanges = new ArrayList<>();
    public List<Withdrawal> withdrawals = new ArrayList<>();
    public List<Feedback> feedback = new ArrayList<>();
    /** The last SMS code sent to each mobile (duanxin.php), until signup or a reset uses it. */
    public Map<String, Integer> smsCodes = new HashMap<>();

    /** A category; parent 0 for a top category (the app's gid), else its top category's id. */
    public static class Category {
        public int id, parent;
        public String name;
    }

    /** A shop (partner) with its position. */
    public static class Shop {
        public int id;
        public String title, other, image, address, phone;
        public double lng, lat;
    }

    /** A group-buy product: category group_id and sub-category sub_id, its shop partner_id. */
    public static class Team {
        public int id, partner_id, group_id, sub_id, now_number;
        public String title, summary, image, image1, image2, notice, detail;
        public double team_price, market_price, pre_shuliang;
        public long begin_time, end_time;
        /** Listed in the flash sale (team/seconds.php). */
        public boolean seconds;
    }

    public static class Banner {
        public int id;
        public String title, image;
    }

    public static class News {
        public int id;
        public String title, jianjie, detail;
        public long begin_time;
    }

    /** An item of the points shop. */
    public static class CreditItem {
        public int id, score, number, consume;
        public String title, image;
    }

    /** The app's latest version. */
    public static class Version {
        public int versionCode;
        public String versionName, description, downloadUrl;
    }

    /** A user: money is the member balance, score the points, tuijian the referrer's id (0 none). */
    public static class User {
        public int id, score, tuijian;
        public String username, realname, mobile, password, gender, birthday, region;
        public double money;
    }

    /** An order: state "pay"/"unpay", rstate "normal"/"askrefund"/"berefund", origin the total. */
    public static class Order {
        public int id, user_id, team_id, quantity;
        public double origin;
        public String state, rstate, comment_content, mobile, refund_reason;
        public long create_time, comment_time;
    }

    /** A group-buy coupon of a paid order; consume "Y" once used. */
    public static class Coupon {
        public int id, user_id, team_id, order_id;
        public String secret, consume;
        public long create_time, expire_time, consume_time;
    }

    /** A change of a user's points, with its reason xq. */
    public static class ScoreRecord {
        public int id, user_id;
        public double score;
        public String xq;
        public long create_time;
    }

    /** A points-shop exchange: state "unpay" until the gift is collected, then "pay". */
    public static class Exchange {
        public int id, user_id, item_id, score;
        public String name, mobile, state;
        public long create_time;
    }

    /** A withdrawal of balance (account/tixian.php): type the way, hao the account. */
    public static class Withdrawal {
        public int id, user_id;
        public double money;
        public String type, hao;
        public long create_time;
    }

    /** A feedback text with the name and phone it came with. */
    public static class Feedback {
        public String title, contact, content;
        public long create_time;
    }

    public Shop shop(int id) {
        for (Shop s : shops) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    public Team team(int id) {
        for (Team t : teams) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    public User user(int id) {
        for (User u : users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    public Order order(int id) {
        for (Order o : orders) {
            if (o.id == id) {
                return o;
            }
        }
        return null;
    }

    public CreditItem creditItem(int id) {
        for (CreditItem c : creditItems) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    /** The user with this mobile, or null. */
    public User byMobile(String mobile) {
        for (User u : users) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    /** The users user id referred, directly (level 1) or through level-1 users (2, 3). */
    public List<User> referred(int id, int level) {
        List<User> found = new ArrayList<>();
        for (User u : users) {
            if (u.tuijian == id) {
                found.add(u);
            }
        }
        if (level == 1) {
            return found;
        }
        List<User> deeper = new ArrayList<>();
        for (User u : found) {
            deeper.addAll(referred(u.id, level - 1));
        }
        return deeper;
    }

    /** One more than the largest id in the list (1 for an empty list). */
    public static <T> int nextId(List<T> list, ToIntFunction<T> id) {
        return list.stream().mapToInt(id).max().orElse(0) + 1;
    }

    /** Now, in Unix seconds. */
    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Metres from the position to the team's shop. */
    public long juli(Team team, double lng, double lat) {
        Shop s = shop(team.partner_id);
        return s == null ? 0 : Http.distance(lng, lat, s.lng, s.lat);
    }
}
