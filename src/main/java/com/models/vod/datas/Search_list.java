/*
 * Holds one search hit and passes it between Android components as a Parcelable. Its thirty fields
 * are written by writeToParcel and read back by the Parcel constructor in one fixed order, and
 * CREATOR sends unmarshalling through that constructor. Unlike Movie_list, vod_serial is a String
 * here, and extra fields such as vod_en, content and name_letter travel with it. getVVersions
 * splits vod_version on '/' the same way Movie_list does.
 */
package com.models.vod.datas;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

// 搜索到的影视列表
public class Search_list implements Parcelable {
    private int vod_id;                                          // 影视ID
    private int type_id_1;                                       // 影视一级分类
    private int type_id;                                         // 影视二级分类
    /**
     * vod_appid, vod_sub, vod_pubdate, vod_sub_letter, name_length and name_letter have no getter
     * or setter in this class. Within it, only the Parcel methods fill and emit them.
     */
    private String vod_appid;
    private String vod_sub;
    private int vod_status;                                      // 状态
    private String vod_class;                                    // 影视类别
    private String vod_pic;                                      // 封面图片
    private String vod_pic_thumb;                                // 封面缩略图
    private String vod_actor;                                    // 演员
    private String vod_director;                                 // 导演
    private String vod_remarks;                                  // 更新状态
    private String vod_pubdate;                                   // 发布时间
    private int vod_total;                                       // 总集数
    /**
     * A String here but an int in Movie_list, so values cannot move between the two classes
     * without conversion.
     */
    private String vod_serial;                                      // 连载中集数
    private String vod_area;                                     // 地区（具体）
    private String vod_lang;                                     // 语言（具体）
    private String vod_year;                                     // 年代
    private String vod_version;                                  // 版本（以“/”分隔）
    private String vod_state;                                    // 影视资源
    private String vod_duration;
    private String vod_score;                                    // 评分
    private int vod_time;                                        // 视频时长
    private String vod_rel_vod;                                  // 关联的影片
    private String vod_sub_letter;
    private String vod_en;                                        // 影片英文名
    private String name;                                         // 影视名称
    private String content;                                      // 影视简介
    private int name_length;
    private String name_letter;
    /**
     * Leaves all Strings null and all ints 0 until setters run.
     */
    public Search_list() {
    }
    /**
     * The read order must match writeToParcel entry for entry. For example, vod_serial is read
     * with readString right after the readInt for vod_total, and reading it as an int would shift
     * every later field.
     */
    public Search_list(Parcel in) {
        vod_id = in.readInt();
        type_id_1 = in.readInt();
        type_id = in.readInt();
        vod_appid = in.readString();
        vod_sub = in.readString();
        vod_status = in.readInt();
        vod_class = in.readString();
        vod_pic = in.readString();
        vod_pic_thumb = in.readString();
        vod_actor = in.readString();
        vod_director = in.readString();
        vod_remarks = in.readString();
        vod_pubdate = in.readString();
        vod_total = in.readInt();
        vod_serial = in.readString();
        vod_area = in.readString();
        vod_lang = in.readString();
        vod_year = in.readString();
        vod_version = in.readString();
        vod_state = in.readString();
        vod_duration = in.readString();
        vod_score = in.readString();
        vod_time = in.readInt();
        vod_rel_vod = in.readString();
        vod_sub_letter = in.readString();
        vod_en = in.readString();
        name = in.readString();
        content = in.readString();
        name_length = in.readInt();
        name_letter = in.readString();
    }

    /**
     * Any field added to this class must be written here and read in the constructor at the same
     * position, or every later read in the constructor picks up the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(vod_id);
        dest.writeInt(type_id_1);
        dest.writeInt(type_id);
        dest.writeString(vod_appid);
        dest.writeString(vod_sub);
        dest.writeInt(vod_status);
        dest.writeString(vod_class);
        dest.writeString(vod_pic);
        dest.writeString(vod_pic_thumb);
        dest.writeString(vod_actor);
        dest.writeString(vod_director);
        dest.writeString(vod_remarks);
        dest.writeString(vod_pubdate);
        dest.writeInt(vod_total);
        dest.writeString(vod_serial);
        dest.writeString(vod_area);
        dest.writeString(vod_lang);
        dest.writeString(vod_year);
        dest.writeString(vod_version);
        dest.writeString(vod_state);
        dest.writeString(vod_duration);
        dest.writeString(vod_score);
        dest.writeInt(vod_time);
        dest.writeString(vod_rel_vod);
        dest.writeString(vod_sub_letter);
        dest.writeString(vod_en);
        dest.writeString(name);
        dest.writeString(content);
        dest.writeInt(name_length);
        dest.writeString(name_letter);
    }

    /**
     * Returns 0 because none of the fields carries a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required static field. createFromParcel delegates to the Parcel constructor, and newArray
     * allocates an array whose slots start null.
     */
    public static final Creator<Search_list> CREATOR = new Creator<Search_list>() {
        @Override
        public Search_list createFromParcel(Parcel in) {
            return new Search_list(in);
        }
        @Override
        public Search_list[] newArray(int size) {
            return new Search_list[size];
        }
    };

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public int getType_id() {
        return type_id;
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

    public String getVod_duration() {
        return vod_duration;
    }

    public String getVod_en() {
        return vod_en;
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

    /**
     * Returned as stored; no number parsing happens here.
     */
    public String getVod_serial() {
        return vod_serial;
    }

    public String getVod_state() {
        return vod_state;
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
     * Returns null for a null or empty vod_version instead of an empty array. Example: "HD/国语"
     * gives {"HD", "国语"}. split drops trailing empty pieces, and a leading '/' gives an empty
     * first element.
     */
    public String[] getVVersions() {
        if (!TextUtils.isEmpty(vod_version))
            return vod_version.split("/");
        return null;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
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

    public void setVod_duration(String vod_duration) {
        this.vod_duration = vod_duration;
    }

    public void setVod_en(String vod_en) {
        this.vod_en = vod_en;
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

    public void setVod_serial(String vod_serial) {
        this.vod_serial = vod_serial;
    }

    public void setVod_state(String vod_state) {
        this.vod_state = vod_state;
    }

    public void setVod_total(int vod_total) {
        this.vod_total = vod_total;
    }

    /**
     * getVVersions reads this field on each call, so the split always reflects the latest value.
     */
    public void setVod_version(String vod_version) {
        this.vod_version = vod_version;
    }

    public void setVod_year(String vod_year) {
        this.vod_year = vod_year;
    }
}
