/*
 * Gson fills it by field name from the backend's order reply. appid through sign are the pay
 * request's fields and stay Strings, including timestamp, because the request takes them in that
 * form. order_id is not sent to WeChat; it identifies the order within the app.
 */
package com.telrazo.asking.model;

/**
 * What the WeChat SDK needs to pay an order, plus the order's id.
 */
public class WXPayModel {

    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String sign;
    private String order_id;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getOrder_id() {
        return order_id;
    }
}
