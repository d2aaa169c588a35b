/*
 * Holds one video category as a parcelable value: its server ids, display name, sort value and the
 * paging counters used while caching its movies. Instances are filled through the setters or the
 * full-argument constructor, or rebuilt from a Parcel by CREATOR through the Parcel constructor.
 * writeToParcel and that constructor must keep the same field order. Equality depends on the name
 * alone, not on ids or paging state.
 */
package com.models.vod.datas;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class VODKind implements Parcelable {
    /**
     * Android calls createFromParcel to rebuild an instance written by writeToParcel, and newArray
     * to allocate a typed array of the given size with every slot null.
     */
    public static final Creator<VODKind> CREATOR = new Creator<VODKind>() {
        @Override
        public VODKind createFromParcel(Parcel in) {
            return new VODKind(in);
        }

        @Override
        public VODKind[] newArray(int size) {
            return new VODKind[size];
        }
    };
    private Long id; // 数据库id
    private int pid; // 服务器部门id
    private int kid; // 服务器内部类型id
    private int uiPageTotalNum; // 当前界面缓存的总页数
    private int cachePageTotalNum; // 小分类总的缓存页数
    private int uiPageIndex; // 当前界面缓存的页序号
    private int cachePageIndex; // 小分类总的缓存页序号
    private int totalMovieNum; // 分类的所有影片个数
    private int cachePageMod; // 页内余数
    private int sort; // 类别的排序值
    private String name; // 类别的名字

    public VODKind() {

    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, which is not the declaration
     * order: name comes third, right after kid. A leading flag byte of 0 means id was null and no
     * long follows; any other value means a long id follows. Changing a read here without the
     * matching write shifts every later value.
     */
    public VODKind(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        pid = in.readInt();
        kid = in.readInt();
        name = in.readString();
        uiPageIndex = in.readInt();
        cachePageIndex = in.readInt();
        uiPageTotalNum = in.readInt();
        cachePageTotalNum = in.readInt();
        totalMovieNum = in.readInt();
        cachePageMod = in.readInt();
        sort = in.readInt();
    }

    /**
     * Two kinds are equal only when both names are non-empty and match exactly. Ids, kid, pid and
     * paging values are ignored, so kinds with the same name from different departments compare
     * equal, and a null or empty name on either side gives false. Anything that is not a VODKind
     * falls back to identity comparison.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof VODKind) {
            String thatName = ((VODKind) obj).getName();
            // 比较name
            boolean nameResult = !TextUtils.isEmpty(this.name) && !TextUtils.isEmpty(thatName)
                    && this.name.equals(thatName);
            return nameResult;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        // Logs only pid, kid, name, totalMovieNum and sort; the id and the paging counters are
        // left out.
        return String.format("[VODKind-> pid:%d kid:%d name:%s totalMovieNum:%d sort:%d]", pid, kid, name,
                totalMovieNum, sort);
    }

    /**
     * Zero signals that the written layout holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getCachePageIndex() {
        return cachePageIndex;
    }

    public int getCachePageMod() {
        return cachePageMod;
    }

    public int getCachePageTotalNum() {
        return cachePageTotalNum;
    }

    public Long getId() {
        return id;
    }

    public int getKid() {
        return kid;
    }

    public String getName() {
        return name;
    }

    public int getPid() {
        return pid;
    }

    public int getSort() {
        return sort;
    }

    public int getTotalMovieNum() {
        return totalMovieNum;
    }

    public int getUiPageIndex() {
        return uiPageIndex;
    }

    public int getUiPageTotalNum() {
        return uiPageTotalNum;
    }

    public void setCachePageIndex(int cachePageIndex) {
        this.cachePageIndex = cachePageIndex;
    }

    public void setCachePageMod(int cachePageMod) {
        this.cachePageMod = cachePageMod;
    }

    public void setCachePageTotalNum(int cachePageTotalNum) {
        this.cachePageTotalNum = cachePageTotalNum;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setKid(int kid) {
        this.kid = kid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTotalMovieNum(int totalMovieNum) {
        this.totalMovieNum = totalMovieNum;
    }

    public void setUiPageIndex(int uiPageIndex) {
        this.uiPageIndex = uiPageIndex;
    }

    public void setUiPageTotalNum(int uiPageTotalNum) {
        this.uiPageTotalNum = uiPageTotalNum;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a presence byte before the nullable id so the reader can restore null; for
        // example, id 42 becomes byte 1 then long 42, and a null id becomes just byte 0.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeInt(pid);
        dest.writeInt(kid);
        dest.writeString(name);
        dest.writeInt(uiPageIndex);
        dest.writeInt(cachePageIndex);
        dest.writeInt(uiPageTotalNum);
        dest.writeInt(cachePageTotalNum);
        dest.writeInt(totalMovieNum);
        dest.writeInt(cachePageMod);
        dest.writeInt(sort);
    }

    /**
     * Parameters follow the declaration order, not the parcel order, so callers passing many
     * positional ints must match this signature exactly.
     */
    public VODKind(Long id, int pid, int kid, int uiPageTotalNum, int cachePageTotalNum, int uiPageIndex,
            int cachePageIndex, int totalMovieNum, int cachePageMod, int sort, String name) {
        this.id = id;
        this.pid = pid;
        this.kid = kid;
        this.uiPageTotalNum = uiPageTotalNum;
        this.cachePageTotalNum = cachePageTotalNum;
        this.uiPageIndex = uiPageIndex;
        this.cachePageIndex = cachePageIndex;
        this.totalMovieNum = totalMovieNum;
        this.cachePageMod = cachePageMod;
        this.sort = sort;
        this.name = name;
    }

}
