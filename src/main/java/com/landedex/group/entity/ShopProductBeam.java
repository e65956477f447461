/*
 * Maps the shop answer onto its header in xinxi and the shop's product rows in teams. Both
 * top-level fields are public and have no getters, so callers read them directly. The nested beans
 * add getters as well.
 */
package com.landedex.group.entity;

import java.util.List;

/**
 * Shop answer of partner.php: the shop (xinxi) and its group-buy products (teams).
 */
public class ShopProductBeam {

    public XinxiBean xinxi;
    public List<TeamsBean> teams;

    public static class XinxiBean {
        public String image;
        public String title;
        public String other;

        public String getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public String getOther() {
            return other;
        }
    }

    /**
     * juli is the distance in metres.
     */
    public static class TeamsBean {
        public String id;
        public String image;
        public String title;
        public String summary;
        public String team_price;
        public String market_price;
        public String now_number;
        /**
         * Unlike the string fields, juli is a double and reads 0 when the answer omits it. That
         * looks the same as a product at zero distance.
         */
        public double juli;

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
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

        public double getJuli() {
            return juli;
        }
    }
}
