/*
 * Plain holder that pairs a setOrder string with play_subtitle data, with getters and setters and
 * no parsing or checks.
 */
package com.models.vod.datas;

public class Subtitles {
    private String setOrder;
    private String play_subtitle;         // （Subtitle）字幕数据

    public String getPlay_subtitle() {
        return play_subtitle;
    }

    public String getSetOrder() {
        return setOrder;
    }

    public void setPlay_subtitle(String play_subtitle) {
        this.play_subtitle = play_subtitle;
    }

    public void setSetOrder(String setOrder) {
        this.setOrder = setOrder;
    }
}
