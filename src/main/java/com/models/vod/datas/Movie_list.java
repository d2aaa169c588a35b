/*
 * Holds one film entry's fields and passes it between Android components as a Parcelable. The
 * Parcel constructor reads the fields back in exactly the order writeToParcel writes them, and
 * CREATOR sends unmarshalling through that constructor. Apart from plain getters and setters,
 * three helpers derive values from vod_version: getVVersions splits it on '/', while haveAudio and
 * haveSubtitle test it for the substrings 音轨 and 字幕. toString prints only a subset of the fields.
 */
package com.models.vod.datas;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

// 主页影片列表数据（列表和详情的）
public class Movie_list implements Parcelable {
    private int vod_id;                                          // 影视ID
    private int type_id_1;                                       // 影视一级分类
    private String name;                                         // 影视名称
    private int vod_status;                                      // 状态
    private String vod_class;                                    // 影视类别
    private String vod_lang;                                     // 语言（具体）
    private String vod_area;                                     // 地区（具体）
    private String vod_pic;                                      // 封面图片
    private String vod_pic_thumb;                                // 封面缩略图
    private String vod_actor;                                    // 演员
    private String vod_director;                                 // 导演
    private int vod_total;                                       // 总集数
    private int vod_serial;                                      // 连载中集数
    private String vod_remarks;                                  // 更新状态
    private String vod_year;                                     // 年代
    private String vod_version;                                  // 版本（以“/”分隔）
    private String vod_state;                                    // 影视资源
    private String vod_score;                                    // 评分
    private int vod_time;                                        // 视频时长
    private String vod_rel_vod;                                  // 关联的影片
    /**
     * Last entry in the Parcel layout. A new field must be added to writeToParcel and to the
     * Parcel constructor at the same position, or every read after it picks up the wrong value.
     */
    private int vod_time_add;
    /**
     * Leaves every String null and every int 0 until setters fill the object.
     */
    public Movie_list() {
    }
    /**
     * Must read the same types in the same sequence as writeToParcel. A Parcel carries no field
     * names, so swapping two reads of the same type silently mixes values, and a type mismatch
     * shifts every later read.
     */
    public Movie_list(Parcel in) {
        vod_id = in.readInt();
        type_id_1 = in.readInt();
        name = in.readString();
        vod_status = in.readInt();
        vod_class = in.readString();
        vod_lang = in.readString();
        vod_area = in.readString();
        vod_pic = in.readString();
        vod_pic_thumb = in.readString();
        vod_actor = in.readString();
        vod_director = in.readString();
        vod_total = in.readInt();
        vod_serial = in.readInt();
        vod_remarks = in.readString();
        vod_year = in.readString();
        vod_version = in.readString();
        vod_state = in.readString();
        vod_score = in.readString();
        vod_time = in.readInt();
        vod_rel_vod = in.readString();
        vod_time_add = in.readInt();
    }

    /**
     * Writes ints and strings in a fixed order that the Parcel constructor mirrors. writeString
     * accepts null, and readString returns it as null on the other side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(vod_id);
        dest.writeInt(type_id_1);
        dest.writeString(name);
        dest.writeInt(vod_status);
        dest.writeString(vod_class);
        dest.writeString(vod_lang);
        dest.writeString(vod_area);
        dest.writeString(vod_pic);
        dest.writeString(vod_pic_thumb);
        dest.writeString(vod_actor);
        dest.writeString(vod_director);
        dest.writeInt(vod_total);
        dest.writeInt(vod_serial);
        dest.writeString(vod_remarks);
        dest.writeString(vod_year);
        dest.writeString(vod_version);
        dest.writeString(vod_state);
        dest.writeString(vod_score);
        dest.writeInt(vod_time);
        dest.writeString(vod_rel_vod);
        dest.writeInt(vod_time_add);
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances. createFromParcel delegates
     * to the Parcel constructor, and newArray only allocates an array whose slots start null.
     */
    public static final Creator<Movie_list> CREATOR = new Creator<Movie_list>() {
        @Override
        public Movie_list createFromParcel(Parcel in) {
            return new Movie_list(in);
        }

        @Override
        public Movie_list[] newArray(int size) {
            return new Movie_list[size];
        }
    };

    public String getName() {
        return name;
    }

    public int getType_id_1() {
        return type_id_1;
    }

    public String getVod_actor() {
        return vod_actor;
    }

    public String getVod_area() {
        return vod_area;
    }

    public String getVod_class() {
        return vod_class;
    }

    public String getVod_director() {
        return vod_director;
    }

    public int getVod_id() {
        return vod_id;
    }

    public String getVod_lang() {
        return vod_lang;
    }

    public String getVod_pic() {
        return vod_pic;
    }

    public String getVod_pic_thumb() {
        return vod_pic_thumb;
    }

    public String getVod_rel_vod() {
        return vod_rel_vod;
    }

    public String getVod_remarks() {
        return vod_remarks;
    }

    public String getVod_score() {
        return vod_score;
    }

    public int getVod_serial() {
        return vod_serial;
    }

    public String getVod_state() {
        return vod_state;
    }

    public int getVod_status() {
        return vod_status;
    }

    public int getVod_time() {
        return vod_time;
    }

    public int getVod_time_add() {
        return vod_time_add;
    }

    public int getVod_total() {
        return vod_total;
    }

    public String getVod_version() {
        return vod_version;
    }

    public String getVod_year() {
        return vod_year;
    }

    /**
     * Returns null, not an empty array, when vod_version is null or empty. Example: "HD/字幕" gives
     * {"HD", "字幕"}. split drops trailing empty pieces, so "HD/" gives {"HD"}, while a leading '/'
     * yields an empty first element.
     */
    public String[] getVVersions() {
        if (!TextUtils.isEmpty(vod_version))
            return vod_version.split("/");
        return null;
    }

    /**
     * Matches the substring anywhere in vod_version, not per '/' segment, so "中文音轨/HD" returns
     * true. A null or empty value returns false before contains is reached, so it never throws.
     */
    public boolean haveAudio() {
        return !TextUtils.isEmpty(vod_version) && vod_version.contains("音轨");
    }

    /**
     * Follows the same rule as haveAudio, but for 字幕: "HD/字幕" returns true, and a null vod_version
     * returns false without throwing.
     */
    public boolean haveSubtitle() {
        return !TextUtils.isEmpty(vod_version) && vod_version.contains("字幕");
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType_id_1(int type_id_1) {
        this.type_id_1 = type_id_1;
    }

    public void setVod_actor(String vod_actor) {
        this.vod_actor = vod_actor;
    }

    public void setVod_area(String vod_area) {
        this.vod_area = vod_area;
    }

    public void setVod_class(String vod_class) {
        this.vod_class = vod_class;
    }

    public void setVod_director(String vod_director) {
        this.vod_director = vod_director;
    }

    public void setVod_id(int vod_id) {
        this.vod_id = vod_id;
    }

    public void setVod_lang(String vod_lang) {
        this.vod_lang = vod_lang;
    }

    public void setVod_pic(String vod_pic) {
        this.vod_pic = vod_pic;
    }

    public void setVod_pic_thumb(String vod_pic_thumb) {
        this.vod_pic_thumb = vod_pic_thumb;
    }

    public void setVod_rel_vod(String vod_rel_vod) {
        this.vod_rel_vod = vod_rel_vod;
    }

    public void setVod_remarks(String vod_remarks) {
        this.vod_remarks = vod_remarks;
    }

    public void setVod_score(String vod_score) {
        this.vod_score = vod_score;
    }

    public void setVod_serial(int vod_serial) {
        this.vod_serial = vod_serial;
    }

    public void setVod_state(String vod_state) {
        this.vod_state = vod_state;
    }

    public void setVod_status(int vod_status) {
        this.vod_status = vod_status;
    }

    public void setVod_time(int vod_time) {
        this.vod_time = vod_time;
    }

    public void setVod_time_add(int vod_time_add) {
        this.vod_time_add = vod_time_add;
    }

    public void setVod_total(int vod_total) {
        this.vod_total = vod_total;
    }

    /**
     * getVVersions, haveAudio and haveSubtitle read this field on every call, so a new value takes
     * effect at once.
     */
    public void setVod_version(String vod_version) {
        this.vod_version = vod_version;
    }

    public void setVod_year(String vod_year) {
        this.vod_year = vod_year;
    }

    /**
     * Lists only vod_id, type_id_1, name, vod_pic, vod_remarks and vod_year. The other fields are
     * left out, and a null string prints as null inside the quotes.
     */
    @Override
    public String toString() {
        return "Movie_list{" +
                "vod_id=" + vod_id +
                ", type_id_1=" + type_id_1 +
                ", name='" + name + '\'' +
                ", vod_pic='" + vod_pic + '\'' +
                ", vod_remarks='" + vod_remarks + '\'' +
                ", vod_year='" + vod_year + '\'' +
                '}';
    }
}
