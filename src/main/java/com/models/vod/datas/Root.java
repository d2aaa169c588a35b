package com.models.vod.datas;

/** Envelope of every VOD API reply: the payload sits under "data". */
public class Root<T> {
    /**
     * Null when the reply carries no "data" key.
     */
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "Root{data=" + data + '}';
    }
}
