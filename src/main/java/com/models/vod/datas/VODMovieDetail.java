/*
 * Holds the detail of one movie: descriptive text fields, the episode count, page tab labels, and
 * three subtitle lists for the default language, English and Malay. getSubtitles picks a list from
 * the language code and asks getSubtitleByIndex for one episode's subtitle. Whenever the result is
 * empty, it falls back to the English list and then the Malay list. The nested converter turns a
 * subtitle list to and from a string through JsonCodec for storage.
 */
package com.models.vod.datas;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class VODMovieDetail {
    private Long id; // 数据库id
    private String title; // 影片名称
    private String area; // 区域
    private String language; // 语言
    private String year; // 年代
    private String duration; // 播放时长
    private String director; // 导演
    private String actor; // 演员
    private String content; // 影片简介
    private String imgUrl; // 封面图片
    private int playUrlNum; // 剧集个数
    private ArrayList<String> pageTitles; // 剧集分页标签

    /**
     * 剧集字幕
     */
    private List<Subtitles> subtitles; // 默认语言
    private List<Subtitles> subtitlesEn; // 英语
    private List<Subtitles> subtitlesMs; // 马来语

    public VODMovieDetail(Long id, String title, String area, String language, String year, String duration,
                          String director, String actor, String content, String imgUrl, int playUrlNum,
                          ArrayList<String> pageTitles, List<Subtitles> subtitles,
                          List<Subtitles> subtitlesEn, List<Subtitles> subtitlesMs) {
        this.id = id;
        this.title = title;
        this.area = area;
        this.language = language;
        this.year = year;
        this.duration = duration;
        this.director = director;
        this.actor = actor;
        this.content = content;
        this.imgUrl = imgUrl;
        this.playUrlNum = playUrlNum;
        // The constructor and setPageTitles keep the caller's list reference rather than a copy,
        // so later changes to that list show through getPageTitles; the subtitle lists are stored
        // the same way.
        this.pageTitles = pageTitles;
        this.subtitles = subtitles;
        this.subtitlesEn = subtitlesEn;
        this.subtitlesMs = subtitlesMs;
    }

    /**
     * 根据指定索引获取单个字幕
     */
    private String getSubtitleByIndex(List<Subtitles> subList, int index) {
        // A null or empty list yields an empty string, which getSubtitles treats as a miss before
        // moving on to the next list.
        if (subList == null || subList.isEmpty()) {
            return "";
        }
        // setOrder 为从 1 开始的序号，与 index + 1 匹配时优先使用
        for (Subtitles item : subList) {
            // The first pass looks for an item whose setOrder parses to index + 1; for index 2, an
            // item with setOrder "3" wins even if it sits first in the list. Blank or non-numeric
            // setOrder values are skipped. The first match returns at once, even when its subtitle
            // is empty, without trying the positional lookup.
            String setOrder = item.getSetOrder();
            if (!TextUtils.isEmpty(setOrder)) {
                try {
                    int order = Integer.parseInt(setOrder);
                    if (order == index + 1) { // 1-based
                        return item.getPlay_subtitle();
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        // 默认返回索引对应的字幕（需要边界保护）
        if (index >= 0 && index < subList.size()) {
            // No setOrder matched, so the item at position index is used; for example, index 1 in
            // a 3-item list returns the second item.
            return subList.get(index).getPlay_subtitle();
        }
        // 如果指定索引超出范围，返回列表第一个
        if (!subList.isEmpty()) {
            // An index past either end, such as -1 or 5 in a 3-item list, falls back to the first
            // item.
            return subList.get(0).getPlay_subtitle();
        }
        return "";
    }

    /**
     * 获取指定语言的字幕，没有则依次回退到英语、马来语字幕
     * @param language 语言
     * @param index 指定索引(剧集索引)
     * @return 对应语言的字幕
     */
    public String getSubtitles(String language, int index) {
        // 1. 优先使用指定语言字幕
        List<Subtitles> targetList = null;
        // Language matching ignores case, so "EN" and "en" both pick the English list. A null or
        // any other code, such as "zh", picks the default list. The default list is consulted only
        // here, never in the fallback chain below.
        if ("en".equalsIgnoreCase(language)) {
            targetList = subtitlesEn;
        } else if ("ms".equalsIgnoreCase(language)) {
            targetList = subtitlesMs;
        } else {
            // 不指定或其它语言都使用默认字幕
            targetList = subtitles;
        }
        String result = getSubtitleByIndex(targetList, index);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        // 2. 如果指定语言没有字幕，则按优先级回退 en -> ms
        result = getSubtitleByIndex(subtitlesEn, index);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        result = getSubtitleByIndex(subtitlesMs, index);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        // 没有找到任何字幕
        return "";
    }

    /**
     * Returns the default-language list. getSubtitlesList is an alias for the same field, as are
     * the En/EnList and Ms/MsList getter pairs, and each setter pair likewise writes one shared
     * field.
     */
    public List<Subtitles> getSubtitles() {
        return subtitles;
    }

    @Override
    public String toString() {
        // Lists only the text fields and playUrlNum; id, pageTitles and the subtitle lists are
        // left out.
        return String.format("[VODMovieDetail: " +
                "title=%s " +
                "area=%s " +
                "language=%s " +
                "year=%s " +
                "duration=%s " +
                "director=%s " +
                "actor=%s " +
                "content=%s " +
                "imgUrl=%s " +
                "playUrlNum=%d]", title, area, language, year, duration, director, actor, content,
                imgUrl, playUrlNum);
    }

    public VODMovieDetail() {

    }

    public String getActor() {
        return actor;
    }

    public String getArea() {
        return area;
    }

    public String getContent() {
        return content;
    }

    public String getDirector() {
        return director;
    }

    public String getDuration() {
        return duration;
    }

    public Long getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLanguage() {
        return language;
    }

    public ArrayList<String> getPageTitles() {
        return pageTitles;
    }

    /**
     * @return 剧集个数
     */
    public int getPlayUrlNum() {
        return playUrlNum;
    }

    public List<Subtitles> getSubtitlesEn() {
        return subtitlesEn;
    }

    public List<Subtitles> getSubtitlesEnList() {
        return subtitlesEn;
    }

    public List<Subtitles> getSubtitlesList() {
        return subtitles;
    }

    public List<Subtitles> getSubtitlesMs() {
        return subtitlesMs;
    }

    public List<Subtitles> getSubtitlesMsList() {
        return subtitlesMs;
    }

    public String getTitle() {
        return title;
    }

    public String getYear() {
        return year;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImgUrl(String url) {
        this.imgUrl = url;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setPageTitles(ArrayList<String> pageTitles) {
        this.pageTitles = pageTitles;
    }

    public void setPlayUrlNum(int playUrlNum) {
        this.playUrlNum = playUrlNum;
    }

    public void setSubtitles(List<Subtitles> subtitles) {
        this.subtitles = subtitles;
    }

    public void setSubtitlesEn(List<Subtitles> subtitlesEn) {
        this.subtitlesEn = subtitlesEn;
    }

    public void setSubtitlesEnList(List<Subtitles> subtitlesEn) {
        this.subtitlesEn = subtitlesEn;
    }

    public void setSubtitlesList(List<Subtitles> subtitles) {
        this.subtitles = subtitles;
    }

    public void setSubtitlesMs(List<Subtitles> subtitlesMs) {
        this.subtitlesMs = subtitlesMs;
    }

    public void setSubtitlesMsList(List<Subtitles> subtitlesMs) {
        this.subtitlesMs = subtitlesMs;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * Each direction catches any exception and returns an empty result instead: "[]" when writing
     * a list, and a new empty list when reading. A stored value for which JsonCodec.fromJson
     * throws therefore reads back as no subtitles.
     */
    public static class SubtitlesListConverter {
        public String convertToDatabaseValue(List<Subtitles> list) {
            try {
                return JsonCodec.toJson(list);
            } catch (Exception e) {
                return "[]";
            }
        }

        public List<Subtitles> convertToEntityProperty(String databaseValue) {
            try {
                return JsonCodec.fromJson(databaseValue);
            } catch (Exception e) {
                return new ArrayList<Subtitles>();
            }
        }
    }
}
