/*
 * Wraps one MovieDetail for JSON parsing.
 */
package com.models.vod.datas;

import com.alibaba.fastjson.annotation.JSONField;

public class DetailData {

    /**
     * fastjson binds this field to the data_map key, not to its own name, so renaming the field
     * does not change what is read.
     */
    @JSONField(name = "data_map")
    private MovieDetail movieDetail;

    public MovieDetail getMovieDetail() {
        return movieDetail;
    }

    public void setMovieDetail(MovieDetail movieDetail) {
        this.movieDetail = movieDetail;
    }

    @Override
    public String toString() {
        return "DetailData{" +
                "movieDetail=" + movieDetail +
                '}';
    }
}
