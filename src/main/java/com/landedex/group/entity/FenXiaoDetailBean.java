/*
 * A list type whose elements are nested Bean records. The two-argument constructor fills only name
 * and id and leaves je, username and zhifu at their defaults.
 */
package com.landedex.group.entity;

import java.util.ArrayList;

public class FenXiaoDetailBean extends ArrayList<FenXiaoDetailBean.Bean> {
    public static class Bean {
        public String name ;
        public int je ;
        public String username;
        public String id ;
        public String zhifu;

        public Bean() {
        }

        public Bean(String name, String id) {
            this.name = name;
            this.id = id;
        }
    }
}
