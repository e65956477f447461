/*
 * Holds the signed fields of one payment request.
 */
package com.landedex.group.entity.pay;

import com.google.gson.annotations.SerializedName;

public class WeiXinPayBean {
    public String appid ;
    public String partnerid ;
    public String prepayid ;
    public String noncestr ;
    public long timestamp ;
    /**
     * package is a Java keyword, so Gson maps the JSON key package onto packageX.
     */
    @SerializedName("package")
    public String packageX ;
    public String sign ;
}
