/*
 * Maps a JSON array of nearby shops onto InfoBean rows. The text fields are null when absent from
 * the answer, while juli, being a double, falls back to 0 instead.
 */
package com.landedex.group.entity;

import java.util.ArrayList;

/**
 * One page of shops near the user; the class itself is the list. juli is the distance in metres.
 */
public class ShopInfoBean extends ArrayList<ShopInfoBean.InfoBean> {

    public static class InfoBean {
        private String id;
        private String image;
        private String title;
        private String other;
        private double juli;

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public String getOther() {
            return other;
        }

        public double getJuli() {
            return juli;
        }
    }
}
