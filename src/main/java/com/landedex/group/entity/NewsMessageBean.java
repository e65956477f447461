/*
 * A list type whose NewsBean elements carry the same string fields as MessageDetailBean.
 */
package com.landedex.group.entity;

import java.util.ArrayList;

public class NewsMessageBean extends ArrayList<NewsMessageBean.NewsBean> {

    public static class NewsBean {
        public String begin_time;
        public String title;
        public String id;
        public String detail;
        public String jianjie;
    }
}
