/*
 * An answer row filled by Gson. Its field names match the backend's JSON keys, so renaming a field
 * stops it from being filled. Flags and counts all arrive as Strings: up must be parsed before any
 * arithmetic, and hide, up_status and status are compared as text with "1". Only zhuiwen and
 * zhuida have setters, so the follow-up texts can be updated on a row that is already loaded.
 */
package com.telrazo.asking.model;

/**
 * One answer to a question, with its follow-up question (zhuiwen) and follow-up answer (zhuida). hide "1" marks a hidden answer, up is the like count and up_status "1" means the viewer liked it, status "1" marks the rewarded answer.
 */
public class AnsListModel {

    private String id;
    private String uid;
    private String content;
    private String nickname;
    private String upath;
    private String create_date;
    private String zhuiwen;
    private String zhuida;
    private String up;
    private String up_status;
    private String hide;
    private String status;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getContent() {
        return content;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUpath() {
        return upath;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getZhuiwen() {
        return zhuiwen;
    }

    public void setZhuiwen(String zhuiwen) {
        this.zhuiwen = zhuiwen;
    }

    public String getZhuida() {
        return zhuida;
    }

    public void setZhuida(String zhuida) {
        this.zhuida = zhuida;
    }

    public String getUp() {
        return up;
    }

    public String getUp_status() {
        return up_status;
    }

    public String getHide() {
        return hide;
    }

    public String getStatus() {
        return status;
    }
}
