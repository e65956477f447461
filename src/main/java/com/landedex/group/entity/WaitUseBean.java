/*
 * Maps the list of unused coupons onto Bean rows. price and consume are text, so any check of a
 * coupon's consume flag is a string comparison done by the caller. Absent keys read as null.
 */
package com.landedex.group.entity;

import java.util.ArrayList;

/**
 * The class itself is the list of unused coupons; expire_time is in seconds.
 */
public class WaitUseBean extends ArrayList<WaitUseBean.Bean> {
    public static class Bean {
        private String id;
        private String image;
        private String title;
        private String expire_time;
        private String price;
        private String consume;

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public String getExpire_time() {
            return expire_time;
        }

        public String getPrice() {
            return price;
        }

        public String getConsume() {
            return consume;
        }
    }
}
