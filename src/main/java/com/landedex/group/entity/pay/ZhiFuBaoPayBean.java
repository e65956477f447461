/*
 * Holds a single sign string and no other state.
 */
package com.landedex.group.entity.pay;

public class ZhiFuBaoPayBean {
    public String sign ;
}
