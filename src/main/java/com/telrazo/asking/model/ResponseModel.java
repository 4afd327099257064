/*
 * Gson takes T from the call's declared type. s_status 200 marks success, the same check
 * SelCityActivity applies to list answers.
 */
package com.telrazo.asking.model;

/**
 * Every answer of the backend: a status code, its message and the result.
 */
public class ResponseModel<T> {

    private int s_status;
    private String msg;
    private T result;

    public int getS_status() {
        return s_status;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }
}
