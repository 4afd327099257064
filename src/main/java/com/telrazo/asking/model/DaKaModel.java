/*
 * Carries twenty string fields with plain getters and setters and lets Android flatten the object
 * into a Parcel and rebuild it. writeToParcel writes the fields one after another in a fixed
 * order, and CREATOR.createFromParcel reads them back in that same order into a new instance, so
 * the two sequences form one contract. A Parcel stores values without names, so a field added,
 * removed or moved must change in both places at once, or each later field is read into the wrong
 * slot.
 */
package com.telrazo.asking.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DaKaModel implements Parcelable {

    /**
     * Fields are package-private, which lets the nested CREATOR assign them directly and lets
     * other classes in this package bypass the setters; every value, money included, is held as a
     * String.
     */
    String id;
    String username;
    String password;
    String tel;
    String status;
    String nickname;
    String job_title;
    String head_id;
    String daka;
    String tw_nub;
    String ds_nub;
    String money;
    String nameid;
    String nub_id;
    String share_nub;
    String iphone;
    String cover_id;
    String token;
    String path;

    /**
     * upath is last in both the write and the read order.
     */
    String upath;

    /**
     * Accessors store and return values as given, with no checks, so null and empty strings pass
     * straight through.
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

    public String getJob_title() {
        return job_title;
    }

    public void setJob_title(String job_title) {
        this.job_title = job_title;
    }

    public String getHead_id() {
        return head_id;
    }

    public void setHead_id(String head_id) {
        this.head_id = head_id;
    }

    public String getDaka() {
        return daka;
    }

    public void setDaka(String daka) {
        this.daka = daka;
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

    public String getCover_id() {
        return cover_id;
    }

    public void setCover_id(String cover_id) {
        this.cover_id = cover_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUpath() {
        return upath;
    }

    public void setUpath(String upath) {
        this.upath = upath;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.username);
        dest.writeString(this.password);
        dest.writeString(this.tel);
        dest.writeString(this.status);
        dest.writeString(this.nickname);
        dest.writeString(this.job_title);
        dest.writeString(this.head_id);
        dest.writeString(this.daka);
        dest.writeString(this.tw_nub);
        dest.writeString(this.ds_nub);
        dest.writeString(this.money);
        dest.writeString(this.nameid);
        dest.writeString(this.nub_id);
        dest.writeString(this.share_nub);
        dest.writeString(this.iphone);
        dest.writeString(this.cover_id);
        dest.writeString(this.token);
        dest.writeString(this.path);
        // Writing ends with upath; createFromParcel must read exactly these twenty values in this
        // sequence.
        dest.writeString(this.upath);
    }

    /**
     * Android finds the creator through this public static final field named CREATOR, so the name
     * and modifiers must stay as they are.
     */
    public static final Parcelable.Creator<DaKaModel> CREATOR = new Parcelable.Creator<DaKaModel>() {
        @Override
        public DaKaModel createFromParcel(Parcel source) {
            // Starts from the implicit no-argument constructor and fills each field straight from
            // the parcel, skipping the setters.
            DaKaModel daKaModel = new DaKaModel();
            // Reads mirror writeToParcel line by line; for example, swapping the tel and status
            // reads would put the written status value into tel and the tel value into status.
            daKaModel.id = source.readString();
            daKaModel.username = source.readString();
            daKaModel.password = source.readString();
            daKaModel.tel = source.readString();
            daKaModel.status = source.readString();
            daKaModel.nickname = source.readString();
            daKaModel.job_title = source.readString();
            daKaModel.head_id = source.readString();
            daKaModel.daka = source.readString();
            daKaModel.tw_nub = source.readString();
            daKaModel.ds_nub = source.readString();
            daKaModel.money = source.readString();
            daKaModel.nameid = source.readString();
            daKaModel.nub_id = source.readString();
            daKaModel.share_nub = source.readString();
            daKaModel.iphone = source.readString();
            daKaModel.cover_id = source.readString();
            daKaModel.token = source.readString();
            daKaModel.path = source.readString();
            daKaModel.upath = source.readString();
            return daKaModel;
        }

        @Override
        public DaKaModel[] newArray(int size) {
            return new DaKaModel[size];
        }
    };



}
