/*
 * Plain holder for one episode entry: an order string, a title and a play_url, with getters,
 * setters and a toString that prints all three. It does no parsing or validation, and setOrder
 * stays a String.
 */
package com.models.vod.datas;

// 影片剧集
public class Play_url {
    private String setOrder;
    private String title;
    private String play_url;

    public String getPlay_url() {
        return play_url;
    }

    public String getSetOrder() {
        return setOrder;
    }

    public String getTitle() {
        return title;
    }

    public void setPlay_url(String play_url) {
        this.play_url = play_url;
    }

    public void setSetOrder(String setOrder) {
        this.setOrder = setOrder;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "Play_url{" +
                "setOrder='" + setOrder + '\'' +
                ", title='" + title + '\'' +
                ", play_url='" + play_url + '\'' +
                '}';
    }
}
