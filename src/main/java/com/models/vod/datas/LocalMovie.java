/*
 * A locally kept record of one movie: its id, chosen URL index, play progress, favourite and
 * history flags, name, URL, picture and insertion time. It implements Parcelable so it can travel
 * in an Intent or Bundle. writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.models.vod.datas;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalMovie implements Parcelable {

    /**
     * Boxed so the id can be null; the parcel code writes a presence byte before it.
     */
    private Long vod_id;
    private int urlIndex;
    private int playProgress;
    private boolean isFav;
    private boolean isHis;
    private String name;
    private String playUrl;
    private String vod_pic;
    private long insertTs;

    public long getInsertTs() {
        return insertTs;
    }

    public void setInsertTs(long insertTs) {
        this.insertTs = insertTs;
    }

    public boolean getIsFav() {
        return isFav;
    }

    public void setIsFav(boolean isFav) {
        this.isFav = isFav;
    }

    public boolean getIsHis() {
        return isHis;
    }

    public void setIsHis(boolean isHis) {
        this.isHis = isHis;
    }

    /**
     * Parameter order is vod_id, urlIndex, playProgress, isFav, isHis, playUrl, name, vod_pic,
     * insertTs. playUrl comes before name here, the reverse of the field order, so callers must
     * pass the URL first.
     */
    public LocalMovie(Long vod_id, int urlIndex, int playProgress,boolean isFav,boolean isHis, String playUrl, String name, String vod_pic, long insertTs) {
        this.vod_id = vod_id;
        this.urlIndex = urlIndex;
        this.playProgress = playProgress;
        this.isFav = isFav;
        this.isHis = isHis;
        this.playUrl = playUrl;
        this.name = name;
        this.vod_pic = vod_pic;
        this.insertTs = insertTs;
    }

    public Long getVod_id() {
        return vod_id;
    }

    public void setVod_id(Long vod_id) {
        this.vod_id = vod_id;
    }

    public int getUrlIndex() {
        return urlIndex;
    }

    public void setUrlIndex(int urlIndex) {
        this.urlIndex = urlIndex;
    }

    public int getPlayProgress() {
        return playProgress;
    }

    public void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVod_pic() {
        return vod_pic;
    }

    public void setVod_pic(String vod_pic) {
        this.vod_pic = vod_pic;
    }

    @Override
    public String toString() {
        return "LocalMovie{" +
                "vod_id=" + vod_id +
                ", urlIndex=" + urlIndex +
                ", playProgress=" + playProgress +
                ", isFav=" + isFav +
                ", isHis=" + isHis +
                ", name='" + name + '\'' +
                ", vod_pic='" + vod_pic + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero, because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A leading byte of 0 marks a null id, and 1 marks a present id followed by the long. For
        // example, vod_id 42 writes 1 then 42, while null writes only 0.
        if (vod_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(vod_id);
        }
        dest.writeInt(this.urlIndex);
        dest.writeInt(this.playProgress);
        // Each boolean is written as one byte, 1 for true and 0 for false.
        dest.writeByte(this.isFav ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isHis ? (byte) 1 : (byte) 0);
        // Any field added here must be read at the same position in the Parcel constructor, or
        // every later field is read from the wrong bytes.
        dest.writeString(this.playUrl);
        dest.writeString(this.name);
        dest.writeString(this.vod_pic);
        dest.writeLong(this.insertTs);
    }

    public LocalMovie() {
    }

    public LocalMovie(Parcel in) {
        // Mirrors writeToParcel step by step; a presence byte of 0 leaves vod_id null without
        // reading a long.
        if (in.readByte() == 0) {
            this.vod_id = null;
        } else {
            this.vod_id = in.readLong();
        }
        this.urlIndex = in.readInt();
        this.playProgress = in.readInt();
        this.isFav = in.readByte() != 0;
        this.isHis = in.readByte() != 0;
        this.playUrl = in.readString();
        this.name = in.readString();
        this.vod_pic = in.readString();
        this.insertTs = in.readLong();
    }

    /**
     * The platform uses this to rebuild LocalMovie objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<LocalMovie> CREATOR = new Parcelable.Creator<LocalMovie>() {
        @Override
        public LocalMovie createFromParcel(Parcel source) {
            return new LocalMovie(source);
        }

        @Override
        public LocalMovie[] newArray(int size) {
            return new LocalMovie[size];
        }
    };
}
