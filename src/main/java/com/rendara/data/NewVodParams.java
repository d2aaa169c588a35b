/*
 * Holds the arguments of one VOD call as a plain bean. String fields and boxed Integer fields
 * start out null and are filled only through setters. The JSON keys come from the getter names, so
 * each getter's name fixes the key the server sees. Nothing is checked or defaulted here; a field
 * that is never set stays null.
 */
package com.rendara.data;

/**
 * The "params" block of a VOD request (method 1-1-33), serialised by VodDataManager with fastjson
 * through its getters; unset fields are null, and a VodQueryParams filter leaves out those a request does not send.
 */
public class NewVodParams {
    private String password;
    private String device_id;
    private String sn;
    private String client_id;
    private String hardware;
    private String token;
    /**
     * The numeric fields are boxed so that null can mean "not set", which a primitive could not
     * tell apart from a real 0, such as page 0.
     */
    private Integer type_id;
    private String type_class;
    private Integer sortType;
    private Integer sortord;
    private Integer page;
    private Integer number;
    private Integer vod_id;
    private Integer searchType;
    private String searchValue;
    private String area;
    private String vod_language;
    /**
     * Kept as a String, like area and vod_language, so its value is written as quoted JSON text,
     * unlike the Integer fields.
     */
    private String year;
    private String system_lang;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Getter names keep the underscores of the wire keys. fastjson takes the property name from
     * getX with the first letter lowered, so getDevice_id yields "device_id". Renaming a getter
     * renames the key.
     */
    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getHardware() {
        return hardware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns the boxed value, so an unset field reads as null; unboxing it into an int without a
     * null check throws NullPointerException.
     */
    public Integer getType_id() {
        return type_id;
    }

    /**
     * Takes a primitive and autoboxes it, so once a value is set, this setter cannot put the field
     * back to null; a request without it needs a fresh object.
     */
    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getType_class() {
        return type_class;
    }

    public void setType_class(String type_class) {
        this.type_class = type_class;
    }

    public Integer getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public Integer getSortord() {
        return sortord;
    }

    public void setSortord(int sortord) {
        this.sortord = sortord;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public Integer getVod_id() {
        return vod_id;
    }

    public void setVod_id(int vod_id) {
        this.vod_id = vod_id;
    }

    public Integer getSearchType() {
        return searchType;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public String getSearchValue() {
        return searchValue;
    }

    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getVod_language() {
        return vod_language;
    }

    public void setVod_language(String vod_language) {
        this.vod_language = vod_language;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getSystem_lang() {
        return system_lang;
    }

    public void setSystem_lang(String system_lang) {
        this.system_lang = system_lang;
    }
}
