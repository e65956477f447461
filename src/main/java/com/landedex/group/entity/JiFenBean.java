/*
 * Carries a points answer: the running total plus the entries of the current page, each a
 * ListBean. All values stay as text, so a caller must parse score and create_time itself and
 * should expect null for any key the answer leaves out.
 */
package com.landedex.group.entity;

import java.util.List;

/**
 * The user's points total (jifen) and one page of point changes; score may be a decimal or
 * negative, create_time is in seconds.
 */
public class JiFenBean {
    private String jifen;
    private List<ListBean> list;

    public String getJifen() {
        return jifen;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String id;
        private String xq;
        private String score;
        private String create_time;

        public String getId() {
            return id;
        }

        public String getXq() {
            return xq;
        }

        public String getScore() {
            return score;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
