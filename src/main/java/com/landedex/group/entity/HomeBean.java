/*
 * Groups two lists, teams and banner, of nested records with public fields. Prices, counts and ids
 * are kept as strings, and juli is the only numeric field.
 */
package com.landedex.group.entity;

import java.util.List;

public class HomeBean {

    public List<TeamsBean> teams;

    public List<BannerBean> banner;

    public static class TeamsBean {
        public String team_price;
        public String image;
        public double juli;
        public String now_number;
        public String summary;
        public String market_price;
        public String id;
        public String title;

    }

    public static class BannerBean {
        public String image;
        public String id;
        public String title;

    }
}
