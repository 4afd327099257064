/*
 * Gson fills it by field name, with T taken from the call's declared type. Callers check s_status
 * for 200 before reading result, as SelCityActivity does.
 */
package com.telrazo.asking.model;

import java.util.List;

/**
 * A list answer of the backend. time is the server's time, sent back as create_time when the
 * next page is loaded.
 */
public class ResponseListModel<T> {

    private int s_status;
    private String msg;
    private List<T> result;
    private String time;

    public int getS_status() {
        return s_status;
    }

    public String getMsg() {
        return msg;
    }

    public List<T> getResult() {
        return result;
    }

    public String getTime() {
        return time;
    }
}
