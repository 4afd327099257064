/*
 * Gson fills the fields by name. sum and type stay Strings, so type is compared as text, for
 * example "1".equals(type) for money in.
 */
package com.telrazo.asking.model;

/**
 * One change of the balance: type "0" money out, "1" money in.
 */
public class MoneyDetailModel {

    private String msg;
    private String sum;
    private String type;
    private String create_time;

    public String getMsg() {
        return msg;
    }

    public String getSum() {
        return sum;
    }

    public String getType() {
        return type;
    }

    public String getCreate_time() {
        return create_time;
    }
}
