/*
 * A list type of Bean entries whose fields, including score, state, number and the enable and
 * display flags, are all strings. Callers must parse any numeric or boolean meaning themselves.
 */
package com.landedex.group.entity.pay;

import java.util.ArrayList;

public class IntegralListBean extends ArrayList<IntegralListBean.Bean> {
    public static class Bean {
        public String id;
        public String score;
        public String score1;
        public String consume;
        public String time;
        public String title;
        public String image;
        public String sort_order;
        public String state;
        public String number;
        public String enable ;
        public String display ;
        public String per_number ;
        public String create_time ;
    }
}
