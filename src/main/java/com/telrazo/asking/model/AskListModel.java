/*
 * Carries one question both as a Gson-parsed response row and as a Parcelable Intent extra. Gson
 * fills the fields by their names. writeToParcel and CREATOR copy all fifteen Strings in one fixed
 * order. After parsing, only id and uid can be changed.
 */
package com.telrazo.asking.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A question as the lists and the question page show it: the asker (uid, nickname, upath, tw_nub
 * and ds_nub), the reward sum, the end date, area and channel names, the number of answers
 * (comment), the supplement (description) and the picture path. Parcelable, so it travels in
 * Intents.
 */
public class AskListModel implements Parcelable {

    private String id;
    private String uid;
    private String type;
    private String content;
    private String sum;
    /**
     * Read in the backend's date form, yyyy-MM-dd HH:mm:ss, which DateUtils.fmtEndTime turns into
     * the time left.
     */
    private String end_date;
    private String aname;
    private String cname;
    private String comment;
    private String description;
    private String nickname;
    private String upath;
    private String tw_nub;
    private String ds_nub;
    private String path;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getSum() {
        return sum;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getAname() {
        return aname;
    }

    public String getCname() {
        return cname;
    }

    public String getComment() {
        return comment;
    }

    public String getDescription() {
        return description;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUpath() {
        return upath;
    }

    public String getTw_nub() {
        return tw_nub;
    }

    public String getDs_nub() {
        return ds_nub;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads the fields back in this order.
        dest.writeString(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.type);
        dest.writeString(this.content);
        dest.writeString(this.sum);
        dest.writeString(this.end_date);
        dest.writeString(this.aname);
        dest.writeString(this.cname);
        dest.writeString(this.comment);
        dest.writeString(this.description);
        dest.writeString(this.nickname);
        dest.writeString(this.upath);
        dest.writeString(this.tw_nub);
        dest.writeString(this.ds_nub);
        // writeString accepts null and readString returns it as null, so missing fields survive
        // the round trip.
        dest.writeString(this.path);
    }

    /**
     * Android finds this field by the name CREATOR through reflection when unparcelling, so it
     * must stay public and static and keep that name.
     */
    public static final Parcelable.Creator<AskListModel> CREATOR = new Parcelable.Creator<AskListModel>() {
        @Override
        public AskListModel createFromParcel(Parcel source) {
            // The read order must match writeToParcel exactly. A new field goes at the same
            // position in both methods; otherwise every later field shifts, and uid, for example,
            // would receive type's value.
            AskListModel model = new AskListModel();
            model.id = source.readString();
            model.uid = source.readString();
            model.type = source.readString();
            model.content = source.readString();
            model.sum = source.readString();
            model.end_date = source.readString();
            model.aname = source.readString();
            model.cname = source.readString();
            model.comment = source.readString();
            model.description = source.readString();
            model.nickname = source.readString();
            model.upath = source.readString();
            model.tw_nub = source.readString();
            model.ds_nub = source.readString();
            model.path = source.readString();
            return model;
        }

        @Override
        public AskListModel[] newArray(int size) {
            // Parcel calls this when reading arrays; the elements start as null.
            return new AskListModel[size];
        }
    };
}
