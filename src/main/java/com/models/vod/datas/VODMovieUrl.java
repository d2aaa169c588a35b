/*
 * Carries one episode's play address with its place in the server list, the movie and type
 * indices, and the playback progress, and can travel between Android components as a Parcel.
 * writeToParcel and the Parcel constructor define one format: a flag byte for the nullable id,
 * then the string, then six ints in a fixed order. CREATOR rebuilds objects through that
 * constructor.
 */
package com.models.vod.datas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One episode URL of a movie (greenDAO entity, Parcelable). The detail task stores the URLs of the
 * title shown; the play record of an episode (progress and total length, in ms) is the same entity
 * kept in the cache database, found by mid and urlIndex.
 */
public class VODMovieUrl implements Parcelable {
    private Long id; // 数据库id
    private String url; // 播放地址
    private int urlIndex; // 剧集序号(服务器列表中的位置)
    private int mid; // 影片id
    private int kid; // 影片所属类型索引
    private int pid; // 服务器对应部门id
    private int playProgress; // 播放进度(ms)
    private int playTotalProgress; // 总时长(ms)

    public VODMovieUrl() {
    }

    public VODMovieUrl(Long id, String url, int urlIndex, int mid, int kid, int pid, int playProgress,
            int playTotalProgress) {
        this.id = id;
        this.url = url;
        this.urlIndex = urlIndex;
        this.mid = mid;
        this.kid = kid;
        this.pid = pid;
        this.playProgress = playProgress;
        this.playTotalProgress = playTotalProgress;
    }

    /** Reads the fields in the order writeToParcel writes them. */
    public VODMovieUrl(Parcel in) {
        // The flag byte says whether a long follows. 0 means the id was null and no long was
        // written.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        // Each read must match the matching write below in order and type, because a Parcel
        // carries no field names. Swapping two int reads would silently exchange their values.
        url = in.readString();
        urlIndex = in.readInt();
        mid = in.readInt();
        kid = in.readInt();
        pid = in.readInt();
        playProgress = in.readInt();
        playTotalProgress = in.readInt();
    }

    /**
     * Android finds this field by its name to rebuild objects from a Parcel.
     */
    public static final Creator<VODMovieUrl> CREATOR = new Creator<VODMovieUrl>() {
        @Override
        public VODMovieUrl createFromParcel(Parcel in) {
            return new VODMovieUrl(in);
        }

        @Override
        public VODMovieUrl[] newArray(int size) {
            return new VODMovieUrl[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            // A Long can be null but writeLong cannot carry null, hence the marker byte.
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(url);
        dest.writeInt(urlIndex);
        dest.writeInt(mid);
        dest.writeInt(kid);
        dest.writeInt(pid);
        dest.writeInt(playProgress);
        dest.writeInt(playTotalProgress);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getUrlIndex() {
        return urlIndex;
    }

    public void setUrlIndex(int urlIndex) {
        this.urlIndex = urlIndex;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public int getKid() {
        return kid;
    }

    public void setKid(int kid) {
        this.kid = kid;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getPlayProgress() {
        return playProgress;
    }

    public void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
    }

    public int getPlayTotalProgress() {
        return playTotalProgress;
    }

    public void setPlayTotalProgress(int playTotalProgress) {
        this.playTotalProgress = playTotalProgress;
    }

    @Override
    public String toString() {
        // Shows only the play fields; id, kid and pid are left out. For example, mid 12, urlIndex
        // 3 and progress 60000 of 1800000 print as "mid:12 urlIndex:3 url:...
        // progress:60000/1800000".
        return String.format("[VODMovieUrl-> mid:%d urlIndex:%d url:%s progress:%d/%d]", mid, urlIndex, url,
                playProgress, playTotalProgress);
    }
}
