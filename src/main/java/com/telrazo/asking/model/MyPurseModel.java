/*
 * Holds sixteen string fields behind plain getters and setters, with no other behaviour. Its
 * fields are the same set as UserModel's without upath, but this class implements neither
 * Parcelable nor Serializable, so it cannot be put in a Parcel or go through Java serialization as
 * UserModel can.
 */
package com.telrazo.asking.model;

public class MyPurseModel {

    /**
     * Package-private fields can be set directly by classes in this package, bypassing the
     * setters; declaration order has no effect because nothing here serializes them.
     */
    String id;
    String username;
    String password;
    String tel;
    String iphone;
    String status;
    String nickname;
    String head_id;
    String tw_nub;
    String ds_nub;
    String money;
    String nameid;
    String nub_id;
    String share_nub;
    String daka;
    String cover_id;

    /**
     * Each accessor stores or returns the value unchanged, with no validation, so null stays null
     * and money stays text that callers must parse before doing arithmetic.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHead_id() {
        return head_id;
    }

    public void setHead_id(String head_id) {
        this.head_id = head_id;
    }

    public String getTw_nub() {
        return tw_nub;
    }

    public void setTw_nub(String tw_nub) {
        this.tw_nub = tw_nub;
    }

    public String getDs_nub() {
        return ds_nub;
    }

    public void setDs_nub(String ds_nub) {
        this.ds_nub = ds_nub;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getNameid() {
        return nameid;
    }

    public void setNameid(String nameid) {
        this.nameid = nameid;
    }

    public String getNub_id() {
        return nub_id;
    }

    public void setNub_id(String nub_id) {
        this.nub_id = nub_id;
    }

    public String getShare_nub() {
        return share_nub;
    }

    public void setShare_nub(String share_nub) {
        this.share_nub = share_nub;
    }

    public String getIphone() {
        return iphone;
    }

    public void setIphone(String iphone) {
        this.iphone = iphone;
    }

    /**
     * daka and cover_id follow the same plain pattern; there is no equals or hashCode, so two
     * instances with equal fields still compare unequal by equals.
     */
    public String getDaka() {
        return daka;
    }

    public void setDaka(String daka) {
        this.daka = daka;
    }

    public String getCover_id() {
        return cover_id;
    }

    public void setCover_id(String cover_id) {
        this.cover_id = cover_id;
    }
}
