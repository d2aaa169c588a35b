/*
 * One row of a details list: a key, a value, an optional Drawable, and a type saying which of
 * these the row shows.
 */
package com.models.vod.datas;

import android.graphics.drawable.Drawable;

public class DetailsRvItem {
    /**
     * The type field is meant to hold one of these three constants, but the constructor and
     * setType accept any int without checking.
     */
    public static final int TYPE_IMG =0;
    public static final int TYPE_TEXT =1;
    public static final int TYPE_IMG_TEXT =2;

    private String key;
    private String val;
    private int type;
    private Drawable img;

    public DetailsRvItem(String key, String val, int type, Drawable img) {
        this.key = key;
        this.val = val;
        this.type = type;
        this.img = img;
    }

    public DetailsRvItem() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Drawable getImg() {
        return img;
    }

    public void setImg(Drawable img) {
        this.img = img;
    }
}
