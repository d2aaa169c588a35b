/*
 * Full details of one movie as parsed data, plus the logic for choosing a subtitle URL.
 * getSubtitles(language, index) picks the zh, en or ms list and asks getSubtitleByIndex for that
 * episode's entry. On an empty answer it tries the en list and then the ms list, and returns an
 * empty string instead of null. getSubtitleByIndex looks first for an entry whose setOrder equals
 * index + 1, then at position index, then at the first entry.
 */
package com.models.vod.datas;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MovieDetail {
    private Long vod_id;//影片ID
    private String name;
    private String vod_appid;
    private String vod_actor;//主演
    private String content;//简介
    private String vod_area;//地区
    private String vod_director;//导演
    private String vod_duration;//时长
    private String vod_pic;//大图
    private String vod_pic_thumb;//缩略图
    private String vod_score;//评分
    private String vod_class;//分类
    private String vod_serial;
    private String vod_pubdate;//上映日期
    private int type_id;
    private int type_id_1;
    private String vod_lang;
    private String vod_version;
    private int vod_total;
    private String vod_state;
    private String vod_remarks;
    private String vod_sub;
    private int vod_time;
    private String vod_year;
    private int vod_status;
    /**
     * The three subtitle lists hold zh (the default), en and ms entries. Their setters turn null
     * into an empty list, but a list that was never set stays null, and getSubtitleByIndex treats
     * null like an empty list.
     */
    private List<Subtitles> subtitles;
    private List<Subtitles> subtitles_en;
    private List<Subtitles> subtitles_ms;
    private ArrayList<String> pageTitles;

    /**
     * Returns the stored zh list itself, which is null if setSubtitles was never called.
     */
    public List<Subtitles> getSubtitles() {
        return subtitles;
    }

    private List<Play_url> play_url;
    private List<String> vod_rel_vod;

    /**
     * 根据语言获取第一个字幕
     *
     * @param language 字幕语言类型: "zh"-中文, "en"-英文, "ms"-马来文
     * @return 字幕url, 如果不存在返回空字符串
     */
    public String getSubtitles(String language) {
        // Index 0 means the first episode, so this returns the entry with setOrder 1, or else the
        // first list element.
        return getSubtitles(language, 0);
    }

    public String getVod_lang() {
        return vod_lang;
    }

    public void setVod_lang(String vod_lang) {
        this.vod_lang = vod_lang;
    }

    public String getVod_version() {
        return vod_version;
    }

    public void setVod_version(String vod_version) {
        this.vod_version = vod_version;
    }

    public int getVod_total() {
        return vod_total;
    }

    public void setVod_total(int vod_total) {
        this.vod_total = vod_total;
    }

    public String getVod_state() {
        return vod_state;
    }

    public void setVod_state(String vod_state) {
        this.vod_state = vod_state;
    }

    public String getVod_remarks() {
        return vod_remarks;
    }

    public void setVod_remarks(String vod_remarks) {
        this.vod_remarks = vod_remarks;
    }

    public String getVod_sub() {
        return vod_sub;
    }

    public void setVod_sub(String vod_sub) {
        this.vod_sub = vod_sub;
    }

    public int getVod_time() {
        return vod_time;
    }

    public void setVod_time(int vod_time) {
        this.vod_time = vod_time;
    }

    public String getVod_year() {
        return vod_year;
    }

    public void setVod_year(String vod_year) {
        this.vod_year = vod_year;
    }

    public int getVod_status() {
        return vod_status;
    }

    public void setVod_status(int vod_status) {
        this.vod_status = vod_status;
    }

    public void setSubtitles(List<Subtitles> subtitles) {
        this.subtitles = subtitles == null ? new ArrayList<>() : subtitles;
    }

    public List<Subtitles> getSubtitles_en() {
        return subtitles_en;
    }

    public void setSubtitles_en(List<Subtitles> subtitles_en) {
        this.subtitles_en = subtitles_en == null ? new ArrayList<>() : subtitles_en;
    }

    public List<Subtitles> getSubtitles_ms() {
        return subtitles_ms;
    }

    public void setSubtitles_ms(List<Subtitles> subtitles_ms) {
        this.subtitles_ms = subtitles_ms == null ? new ArrayList<>() : subtitles_ms;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVod_area() {
        return vod_area;
    }

    public void setVod_area(String vod_area) {
        this.vod_area = vod_area;
    }


    public String getVod_director() {
        return vod_director;
    }

    public void setVod_director(String vod_director) {
        this.vod_director = vod_director;
    }

    public String getVod_duration() {
        return vod_duration;
    }

    public void setVod_duration(String vod_duration) {
        this.vod_duration = vod_duration;
    }

    public String getVod_pic() {
        return vod_pic;
    }

    public void setVod_pic(String vod_pic) {
        this.vod_pic = vod_pic;
    }

    public String getVod_pic_thumb() {
        return vod_pic_thumb;
    }

    public void setVod_pic_thumb(String vod_pic_thumb) {
        this.vod_pic_thumb = vod_pic_thumb;
    }

    public String getVod_score() {
        return vod_score;
    }

    public void setVod_score(String vod_score) {
        this.vod_score = vod_score;
    }

    public String getVod_class() {
        return vod_class;
    }

    public void setVod_class(String vod_class) {
        this.vod_class = vod_class;
    }

    public String getVod_serial() {
        return vod_serial;
    }

    public void setVod_serial(String vod_serial) {
        this.vod_serial = vod_serial;
    }

    public String getVod_pubdate() {
        return vod_pubdate;
    }

    public void setVod_pubdate(String vod_pubdate) {
        this.vod_pubdate = vod_pubdate;
    }

    public String getVod_appid() {
        return vod_appid;
    }

    public void setVod_appid(String vod_appid) {
        this.vod_appid = vod_appid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVod_actor() {
        return vod_actor;
    }

    public void setVod_actor(String vod_actor) {
        this.vod_actor = vod_actor;
    }

    public List<Play_url> getPlay_url() {
        return play_url;
    }

    public void setPlay_url(List<Play_url> play_url) {
        this.play_url = play_url;
    }

    public List<String> getVod_rel_vod() {
        return vod_rel_vod;
    }

    public void setVod_rel_vod(List<String> vod_rel_vod) {
        this.vod_rel_vod = vod_rel_vod;
    }

    public Long getVod_id() {
        return vod_id;
    }

    public void setVod_id(Long vod_id) {
        this.vod_id = vod_id;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public int getType_id_1() {
        return type_id_1;
    }

    public void setType_id_1(int type_id_1) {
        this.type_id_1 = type_id_1;
    }

    public ArrayList<String> getPageTitles() {
        return pageTitles;
    }

    public void setPageTitles(ArrayList<String> pageTitles) {
        this.pageTitles = pageTitles;
    }

    @Override
    public String toString() {
        return "MovieDetail{" +
                "vod_id=" + vod_id +
                ", name='" + name + '\'' +
                ", pageTitles=" + pageTitles +
                ", urlNum=" + (play_url == null ? 0 : play_url.size()) +
                '}';
    }

    /**
     * 根据索引和语言获取字幕
     *
     * @param language 语言代码 (zh/en/ms)
     * @param index    索引 (从0开始)
     * @return 字幕url，如果不存在返回空字符串
     */
    public String getSubtitles(String language, int index) {
        String result = "";

        // 选择对应语言的字幕列表
        List<Subtitles> list = null;
        // The match ignores case, so "EN" selects subtitles_en; any other value, including null,
        // falls through to the zh list.
        if ("en".equalsIgnoreCase(language)) {
            list = subtitles_en;
        } else if ("ms".equalsIgnoreCase(language)) {
            list = subtitles_ms;
        } else {
            // zh 或其他
            list = subtitles;
        }

        // 从指定列表获取字幕
        result = getSubtitleByIndex(list, index);

        // 如果指定语言没有字幕，尝试降级策略
        if (TextUtils.isEmpty(result)) {
            // 优先级: en > ms
            result = getSubtitleByIndex(subtitles_en, index);
            if (TextUtils.isEmpty(result)) {
                result = getSubtitleByIndex(subtitles_ms, index);
            }
        }

        // Entries may carry a null play_subtitle; this turns both null and empty into the empty
        // string, so callers never get null.
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        return result;
    }

    /**
     * 从字幕列表中根据索引获取字幕
     *
     * @param list  字幕列表
     * @param index 索引 (从0开始)
     * @return 字幕url
     */
    private String getSubtitleByIndex(List<Subtitles> list, int index) {
        // A null or empty list gives an empty string, which makes the caller move on to the next
        // language.
        if (list == null || list.isEmpty()) {
            return "";
        }

        // 尝试通过setOrder匹配
        // setOrder应该是start from 1, 所以index+1对应setOrder
        for (Subtitles subtitle : list) {
            // Example: with setOrders "3", "1", "2" and index 0, the loop returns the second
            // element because its setOrder is 1, even though the first element sits at position 0.
            // A setOrder that is empty or not a number, such as "ep1", is skipped.
            String setOrder = subtitle.getSetOrder();
            if (!TextUtils.isEmpty(setOrder)) {
                try {
                    int order = Integer.parseInt(setOrder);
                    // setOrder从1开始, index从0开始, 所以index+1等于setOrder
                    if (order == index + 1) {
                        // The first match returns at once, even if its play_subtitle is empty; the
                        // caller then falls back to another language, not to other entries of this
                        // list.
                        return subtitle.getPlay_subtitle();
                    }
                } catch (NumberFormatException e) {
                    // 忽略转换错误
                }
            }
        }

        // 如果通过setOrder没有找到, 直接使用index获取(兜底方案)
        if (index >= 0 && index < list.size()) {
            return list.get(index).getPlay_subtitle();
        }

        // 如果index超出范围, 返回第一个字幕
        if (!list.isEmpty()) {
            // An index out of range with no setOrder match, such as 5 in a three-element list,
            // returns the first entry instead of nothing.
            return list.get(0).getPlay_subtitle();
        }

        return "";
    }
}
