/*
 * Maps one order detail answer onto two parts: the bought product in team and the list of coupons
 * in coupon. Prices and times are plain strings. A missing key leaves its field null, and that
 * includes the coupon list itself.
 */
package com.landedex.group.entity;

import java.util.List;

/**
 * One order: the product (team) and the coupons bought with it; create_time is in seconds.
 */
public class OrderDetailBean {
    private TeamBean team;
    /**
     * Each entry ties one coupon to its order_id.
     */
    private List<CouponBean> coupon;

    public TeamBean getTeam() {
        return team;
    }

    public List<CouponBean> getCoupon() {
        return coupon;
    }

    public static class TeamBean {
        private String title;
        private String price;
        private String image;

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getImage() {
            return image;
        }
    }

    public static class CouponBean {
        private String order_id;
        private String create_time;

        public String getOrder_id() {
            return order_id;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
