/*
 * Holds one page of a movie listing: the filters it was built with (type_class, year, area,
 * sort_field), paging counters, and the Movie_list entries on the page. The fields are plain
 * values set and read through accessors, and toString prints all of them, including the nested
 * list.
 */
package com.models.vod.datas;

import java.util.List;

public class MovieData {

    /**
     * total_quantity, page, total_pages and data_list_num are stored exactly as set; nothing here
     * checks that page stays within total_pages or that data_list_num matches the data_list size.
     */
    private String type_class;private int total_quantity;
    private int page;
    private int total_pages;
    private int data_list_num;
    private String sort_field;
    private String year;
    private String area;
    /**
     * May be null until setData_list is called; the getter returns the stored list object itself.
     */
    private List<Movie_list> data_list;



    public String getType_class() {
        return type_class;
    }

    public void setType_class(String type_class) {
        this.type_class = type_class;
    }

    public int getTotal_quantity() {
        return total_quantity;
    }

    public void setTotal_quantity(int total_quantity) {
        this.total_quantity = total_quantity;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotal_pages() {
        return total_pages;
    }

    public void setTotal_pages(int total_pages) {
        this.total_pages = total_pages;
    }

    public int getData_list_num() {
        return data_list_num;
    }

    public void setData_list_num(int data_list_num) {
        this.data_list_num = data_list_num;
    }

    public List<Movie_list> getData_list() {
        return data_list;
    }

    public void setData_list(List<Movie_list> data_list) {
        this.data_list = data_list;
    }

    public String getSort_field() {
        return sort_field;
    }

    public void setSort_field(String sort_field) {
        this.sort_field = sort_field;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    @Override
    public String toString() {
        return "MovieData{" +
                "type_class='" + type_class + '\'' +
                ", year='" + year + '\'' +
                ", area='" + area + '\'' +
                ", page=" + page +
                ", sort_field='" + sort_field + '\'' +
                ", total_quantity=" + total_quantity +
                ", total_pages=" + total_pages +
                ", data_list_num=" + data_list_num +
                ", data_list=" + data_list +
                '}';
    }
}
