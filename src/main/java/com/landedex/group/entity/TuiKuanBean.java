/*
 * Maps the refund list answer onto Bean rows, one per order, with every field kept as raw text. A
 * row carries two status fields, state and rstate. Only rstate holds the refund stage, so refund
 * checks must read rstate.
 */
package com.landedex.group.entity;

import java.util.ArrayList;

/**
 * The class itself is the list of refundable orders; rstate is normal, askrefund or berefund.
 */
public class TuiKuanBean extends ArrayList<TuiKuanBean.Bean> {
    public static class Bean {
        private String id;
        private String image;
        private String title;
        private String create_time;
        private String origin;
        private String state;
        private String rstate;

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getOrigin() {
            return origin;
        }

        public String getState() {
            return state;
        }

        public String getRstate() {
            return rstate;
        }
    }
}
