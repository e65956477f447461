/*
 * Maps a JSON array of unpaid orders onto Bean rows. Every field is raw text with a getter and no
 * setter, so values come only from the parser, and absent keys read as null. create_time must be
 * multiplied by 1000 for millisecond clocks.
 */
package com.landedex.group.entity;

import java.util.ArrayList;

/**
 * The class itself is the list of unpaid orders; create_time is in seconds.
 */
public class WaitPayBean extends ArrayList<WaitPayBean.Bean> {
    public static class Bean {
        private String id;
        private String image;
        private String title;
        private String create_time;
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

        public String getCreate_time() {
            return create_time;
        }

        public String getOrigin() {
            return origin;
        }

        public String getState() {
            return state;
        }
    }
}
