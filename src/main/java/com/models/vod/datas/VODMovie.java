/*
 * Holds one movie entry as a parcelable value: its server ids, title, poster and subtitle version,
 * the last play position, and the favourite and history flags. It is rebuilt from a Parcel by
 * CREATOR through the Parcel constructor, which must read in the same order that writeToParcel
 * writes.
 */
package com.models.vod.datas;

import android.os.Parcel;
import android.os.Parcelable;

public class VODMovie implements Parcelable {
    private Long id; // 数据库id
    private int mid; // 影片id
    private int kid; // 影片所属类型索引
    private int pid; // 服务器对应部门id
    private String title; // 影片标题
    private String img; // 影片海报
    private String subVer; // 字幕版本号
    private int playPos; // 影片上次播放位置,默认为0
    private boolean isFav; // 是否是收藏影片
    private boolean isHistory; // 是否是历史影片

    public VODMovie() {

    }

    /**
     * Reads in the write order. First comes a presence byte for id (0 means null, otherwise a long
     * follows), then mid, kid, pid, playPos and the three strings. Last is one byte per flag,
     * where any non-zero byte reads as true.
     */
    public VODMovie(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        mid = in.readInt();
        kid = in.readInt();
        pid = in.readInt();
        playPos = in.readInt();
        title = in.readString();
        img = in.readString();
        subVer = in.readString();
        isFav = in.readByte() != 0;
        isHistory = in.readByte() != 0;
    }

    /**
     * createFromParcel delegates to the Parcel constructor; newArray returns an array of the
     * requested size with every slot null.
     */
    public static final Creator<VODMovie> CREATOR = new Creator<VODMovie>() {
        @Override
        public VODMovie createFromParcel(Parcel in) {
            return new VODMovie(in);
        }

        @Override
        public VODMovie[] newArray(int size) {
            return new VODMovie[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public Long getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public boolean getIsFav() {
        return isFav;
    }

    public boolean getIsHistory() {
        return isHistory;
    }

    public int getKid() {
        return kid;
    }

    public int getMid() {
        return mid;
    }

    public int getPid() {
        return pid;
    }

    public int getPlayPos() {
        return playPos;
    }

    public String getSubVer() {
        return subVer;
    }

    public String getTitle() {
        return title;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIsFav(boolean isFav) {
        this.isFav = isFav;
    }

    public void setIsHistory(boolean isHistory) {
        this.isHistory = isHistory;
    }

    public void setKid(int kid) {
        this.kid = kid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setPlayPos(int playPos) {
        this.playPos = playPos;
    }

    public void setSubVer(String subVer) {
        this.subVer = subVer;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Prints mid under the label movieId and leaves out id and subVer.
        return String.format("[VODMovie-> movieId:%d title:%s img:%s kid:%d, pid:%d, playPos:%d, isFav:%b, isHistory:%b]",
                mid, title, img, kid, pid, playPos, isFav, isHistory);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags are written as single bytes after the three strings, 1 for true and 0 for false;
        // for example, a favourite that is not in history ends with byte 1 then byte 0.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeInt(mid);
        dest.writeInt(kid);
        dest.writeInt(pid);
        dest.writeInt(playPos);
        dest.writeString(title);
        dest.writeString(img);
        dest.writeString(subVer);
        dest.writeByte((byte) (isFav ? 1 : 0));
        dest.writeByte((byte) (isHistory ? 1 : 0));
    }

    /**
     * Parameters after id follow the parcel order, which differs from the field declaration order
     * where playPos is declared after subVer.
     */
    public VODMovie(Long id, int mid, int kid, int pid, int playPos, String title, String img, String subVer,
            boolean isFav, boolean isHistory) {
        this.id = id;
        this.mid = mid;
        this.kid = kid;
        this.pid = pid;
        this.playPos = playPos;
        this.title = title;
        this.img = img;
        this.subVer = subVer;
        this.isFav = isFav;
        this.isHistory = isHistory;
    }

}
