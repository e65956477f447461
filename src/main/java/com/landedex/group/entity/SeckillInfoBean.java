/*
 * Maps the flash-sale answer onto a list of InfoBean rows, each a product with its prices, image
 * and sale window. The window bounds stay as text. A caller parses begin_time and end_time and
 * multiplies them by 1000 to compare them with millisecond clocks.
 */
package com.landedex.group.entity;

import java.util.ArrayList;

/**
 * The class itself is the list of InfoBean entries (team/seconds.php answers a JSON array).
 * begin_time and end_time are unix seconds as text; juli is metres.
 */
public class SeckillInfoBean extends ArrayList<SeckillInfoBean.InfoBean> {
    public static class InfoBean {
        private String id;
        private String title;
        private String summary;
        private String team_price;
        private String market_price;
        private String now_number;
        private String image;
        private String begin_time;
        private String end_time;
        /**
         * Because juli is a double, an absent value reads as 0 rather than null and cannot be told
         * apart from a distance of zero.
         */
        private double juli;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getTeam_price() {
            return team_price;
        }

        public String getMarket_price() {
            return market_price;
        }

        public String getNow_number() {
            return now_number;
        }

        public String getImage() {
            return image;
        }

        public String getBegin_time() {
            return begin_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public double getJuli() {
            return juli;
        }
    }
}
