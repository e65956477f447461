/*
 * Maps a JSON array of orders onto a list of OrderInfo rows. Every field, endtime and state
 * included, is kept as the raw text from the answer. No field is set here, so a key absent from
 * the answer reads as null.
 */
package com.landedex.group.entity;

import java.util.ArrayList;

/**
 * The class itself is the list of the user's orders; endtime is in seconds.
 */
public class MyOrderBean extends ArrayList<MyOrderBean.OrderInfo> {
    public static class OrderInfo {
        private String id;
        private String image;
        private String title;
        private String endtime;
        private String origin;
        private String state;

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getOrigin() {
            return origin;
        }

        public String getState() {
            return state;
        }
    }
}
