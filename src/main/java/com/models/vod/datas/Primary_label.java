/*
 * Describes a first-level category and passes it between components as a Parcelable. The nullable
 * type_id is written behind a one-byte presence flag, then sort, status and name follow, and the
 * Parcel constructor reads them back in that order. type_extend is held and printed by toString
 * but never written to the Parcel, so a copy rebuilt from a Parcel has it null.
 */
package com.models.vod.datas;

import android.os.Parcel;
import android.os.Parcelable;

// 一级标签
public class Primary_label implements Parcelable {
    /**
     * Boxed so it can be null; the Parcel layout records that case with a flag byte.
     */
    private Long type_id;                                        // 编号
    private long type_sort;                                      // 排序
    private long type_status;                                    // 状态
    private String typeName;
    public Type_extend type_extend;                         // 关联（细化），不写入 Parcel

    public Primary_label() {
    }
    /**
     * Reads the flag byte first. 0 means type_id was null and no long follows; any other value
     * means a long follows. Example: a null id is written as byte 0 alone, and id 5 as byte 1
     * followed by 5L.
     */
    public Primary_label(Parcel in) {
        if (in.readByte() == 0) {
            type_id = null;
        } else {
            type_id = in.readLong();
        }
        type_sort = in.readLong();
        type_status = in.readLong();
        typeName = in.readString();
    }
    /**
     * Sets every field, including type_extend, which the Parcel constructor cannot restore.
     */
    public Primary_label(Long type_id, long type_sort, long type_status, Type_extend type_extend, String typeName) {
        this.type_id = type_id;
        this.type_sort = type_sort;
        this.type_status = type_status;
        this.type_extend = type_extend;
        this.typeName = typeName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag tells the reader a null id apart from id 0, which a bare writeLong could not
        // express.
        if (type_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(type_id);
        }
        dest.writeLong(type_sort);
        dest.writeLong(type_status);
        dest.writeString(typeName);
    }
    @Override
    public int describeContents() {
        return 0;
    }
    public static final Creator<Primary_label> CREATOR = new Creator<Primary_label>() {
        @Override
        public Primary_label createFromParcel(Parcel in) {
            return new Primary_label(in);
        }
        @Override
        public Primary_label[] newArray(int size) {
            return new Primary_label[size];
        }
    };

    public String getTypeName() {
        return typeName;
    }

    public Type_extend getType_extend() {
        return type_extend;
    }

    public Long getType_id() {
        return type_id;
    }

    public long getType_sort() {
        return type_sort;
    }

    public long getType_status() {
        return type_status;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setType_extend(Type_extend type_extend) {
        this.type_extend = type_extend;
    }

    public void setType_id(Long type_id) {
        this.type_id = type_id;
    }

    public void setType_sort(long type_sort) {
        this.type_sort = type_sort;
    }

    public void setType_status(long type_status) {
        this.type_status = type_status;
    }

    /**
     * Concatenating type_extend calls Type_extend.toString, or prints null when it is unset.
     */
    @Override
    public String toString() {
        return "Primary_label{" +
                "type_id=" + type_id +
                ", typeName='" + typeName + '\'' +
                ", type_extend=" + type_extend +
                '}';
    }
}
