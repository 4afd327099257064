/*
 * Gson fills the fields by name. Only gz_name has a setter, so the remark can be changed on a row
 * that is already loaded without parsing it again.
 */
package com.telrazo.asking.model;

/**
 * A followed user in 我关注的: the followed id, the remark set for him, his nickname and avatar.
 */
public class ConcernListModel {

    private String gz_id;
    private String gz_name;
    private String nickname;
    private String upath;

    public String getGz_id() {
        return gz_id;
    }

    public String getGz_name() {
        return gz_name;
    }

    public void setGz_name(String gz_name) {
        this.gz_name = gz_name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUpath() {
        return upath;
    }
}
