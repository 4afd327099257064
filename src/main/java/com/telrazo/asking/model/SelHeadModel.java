/*
 * Gson fills cover_id and upath from keys of the same names; neither has a setter.
 */
package com.telrazo.asking.model;

/**
 * A preset avatar: its cover id and picture address.
 */
public class SelHeadModel {

    private String cover_id;
    private String upath;

    public String getCover_id() {
        return cover_id;
    }

    public String getUpath() {
        return upath;
    }
}
