/*
 * Gson fills the fields by name. aid holds the question's id rather than an id for this row, and
 * the row has no setters.
 */
package com.telrazo.asking.model;

/**
 * A question that @-mentions the current user: its id and the asker's nickname and avatar.
 */
public class InvolveListModel {

    private String aid;
    private String nickname;
    private String upath;

    public String getAid() {
        return aid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUpath() {
        return upath;
    }
}
