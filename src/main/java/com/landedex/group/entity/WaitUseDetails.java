/*
 * Maps the coupon detail answer onto a list of DetailBean rows, of which callers show the first. A
 * caller must check that the list is not empty before reading that entry. Every field, secret and
 * expire_time included, stays raw text.
 */
package com.landedex.group.entity;

import java.util.ArrayList;

/**
 * The class itself is the list the coupon detail request answers; the first entry is shown.
 */
public class WaitUseDetails extends ArrayList<WaitUseDetails.DetailBean> {
    public static class DetailBean {
        private String id;
        private String image;
        private String title;
        private String price;
        private String shang;
        private String secret;
        private String expire_time;

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getShang() {
            return shang;
        }

        public String getSecret() {
            return secret;
        }

        public String getExpire_time() {
            return expire_time;
        }
    }
}
