/*
 * Holds the group-buy coupon rows parsed from a top-level JSON array, one GroupInfo per coupon.
 * Nothing here assigns the fields, so each holds what the parser wrote, or null when the key was
 * absent from the answer.
 */
package com.landedex.group.entity;

import java.util.ArrayList;

/**
 * The class itself is the list of the user's group-buy coupons; consume is Y or N, expire_time in seconds.
 */
public class GroupJuanBean extends ArrayList<GroupJuanBean.GroupInfo> {
    public static class GroupInfo {
        private String id;
        private String title;
        private String consume;
        private String shang;
        private String expire_time;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getConsume() {
            return consume;
        }

        public String getShang() {
            return shang;
        }

        public String getExpire_time() {
            return expire_time;
        }
    }
}
