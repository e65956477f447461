/*
 * Holds a single value, money, which a caller must parse before doing any arithmetic.
 */
package com.landedex.group.entity;

/**
 * The user's account from order/grzx.php; money is the member balance as a numeric string.
 */
public class UserAccountBean {
    private String money;

    public String getMoney() {
        return money;
    }
}
