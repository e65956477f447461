/*
 * Maps the answer listing the user's own reviews onto a list of Bean rows, one per review. Each
 * row pairs the review itself (realname, comment_content, comment_time) with the reviewed item's
 * title, summary and image. All of these stay raw text, and a missing key reads as null.
 */
package com.landedex.group.entity;

import java.util.ArrayList;

/**
 * The class itself is the list of the user's own reviews; comment_time is in seconds.
 */
public class MyPingjiaBean extends ArrayList<MyPingjiaBean.Bean> {
    public static class Bean {
        private String id;
        private String image;
        private String realname;
        private String comment_time;
        private String comment_content;
        private String title;
        private String summary;

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getRealname() {
            return realname;
        }

        public String getComment_time() {
            return comment_time;
        }

        public String getComment_content() {
            return comment_content;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }
    }
}
