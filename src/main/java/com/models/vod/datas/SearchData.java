/*
 * Holds one page of search results: the current page, the page count, the list of Search_list
 * entries and two counts. It is a plain getter-and-setter holder that performs no checks.
 */
package com.models.vod.datas;

import java.util.List;

// 搜索结果数据
public class SearchData {
    private int page;                                           // 当前页
    private int total_pages;                                    // 拥有的页数
    private List<Search_list> data_list;                   // 列表数据
    /**
     * Stored apart from data_list. Nothing here keeps it equal to data_list.size(), and it stays 0
     * if never set.
     */
    private int data_list_num;                                  // 列表数据的数量
    private int total_quantity;                                 // 所有结果的数量

    /**
     * Returns the stored list itself, which is null if setData_list was never called.
     */
    public List<Search_list> getData_list() {
        return data_list;
    }

    public int getData_list_num() {
        return data_list_num;
    }

    public int getPage() {
        return page;
    }

    public int getTotal_pages() {
        return total_pages;
    }

    public int getTotal_quantity() {
        return total_quantity;
    }

    public void setData_list(List<Search_list> data_list) {
        this.data_list = data_list;
    }

    public void setData_list_num(int data_list_num) {
        this.data_list_num = data_list_num;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTotal_pages(int total_pages) {
        this.total_pages = total_pages;
    }

    public void setTotal_quantity(int total_quantity) {
        this.total_quantity = total_quantity;
    }
}
