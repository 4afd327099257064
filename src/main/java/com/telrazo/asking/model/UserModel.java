/*
 * Holds seventeen private string fields behind getters and setters and supports two transport
 * routes: an Android Parcel through writeToParcel and CREATOR, and Java serialization through
 * Serializable. writeToParcel writes the fields in a fixed order and createFromParcel reads them
 * back in that same order, so the two lists must be edited together. toString prints every field
 * by name in that same order.
 */
package com.telrazo.asking.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class structure and any
 * change to its members changes that value for Java serialization.
 */
public class UserModel implements Parcelable, Serializable {

    /**
     * Fields are private; the nested CREATOR can still assign them directly because Java lets a
     * nested class reach the private members of its outer class.
     */
    private String id;
    private String username;
    private String password;
    private String tel;
    private String status;
    private String nickname;
    private String head_id;
    private String tw_nub;
    private String ds_nub;
    private String money;
    private String nameid;
    private String nub_id;
    private String share_nub;
    private String iphone;
    private String daka;
    private String cover_id;


    /**
     * upath comes last in the parcel order and in toString.
     */
    private String upath;

    /**
     * Accessors pass values through unchanged; nothing is validated, so null or empty strings
     * reach the parcel and toString as they are.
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

    public String getUpath() {
        return upath;
    }

    public void setUpath(String upath) {
        this.upath = upath;
    }

    /**
     * Returns 0 since the parcel carries only strings and no file descriptors.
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
        dest.writeString(this.head_id);
        dest.writeString(this.tw_nub);
        dest.writeString(this.ds_nub);
        dest.writeString(this.money);
        dest.writeString(this.nameid);
        dest.writeString(this.nub_id);
        dest.writeString(this.share_nub);
        dest.writeString(this.iphone);
        dest.writeString(this.daka);
        dest.writeString(this.cover_id);
        dest.writeString(this.upath);
    }

    /**
     * Android locates this creator by the exact name CREATOR on a public static final field, so it
     * must not be renamed or made non-static.
     */
    public static final Parcelable.Creator<UserModel> CREATOR = new Parcelable.Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel source) {
            // Builds the object with the implicit no-argument constructor and fills fields
            // directly, so setters never run during unparceling.
            UserModel userModel = new UserModel();
            // Each read matches one write above; for instance, if daka were read before iphone,
            // the stored iphone value would land in daka and the daka value in iphone.
            userModel.id = source.readString();
            userModel.username = source.readString();
            userModel.password = source.readString();
            userModel.tel = source.readString();
            userModel.status = source.readString();
            userModel.nickname = source.readString();
            userModel.head_id = source.readString();
            userModel.tw_nub = source.readString();
            userModel.ds_nub = source.readString();
            userModel.money = source.readString();
            userModel.nameid = source.readString();
            userModel.nub_id = source.readString();
            userModel.share_nub = source.readString();
            userModel.iphone = source.readString();
            userModel.daka = source.readString();
            userModel.cover_id = source.readString();
            userModel.upath = source.readString();

            return userModel;
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };

    @Override
    public String toString() {

        return "UserModel [id=" + id + ", username=" + username
                + ", password=" + password + ", tel=" + tel + ", status="
                + status + ", nickname=" + nickname + ", head_id=" + head_id
                + ", tw_nub=" + tw_nub + ", ds_nub=" + ds_nub + ", money="
                + money + ", nameid=" + nameid + ", nub_id=" + nub_id
                + ", share_nub=" + share_nub + ", iphone=" + iphone + ", daka="
                + daka + ", cover_id=" + cover_id + ", upath=" + upath + "]";
    }
}
