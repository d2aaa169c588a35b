/*
 * Carries the parameters of one TitleData operation between callers and the manager in this
 * package: the target database, equality and LIKE conditions, an order column, paging values and
 * an insert payload. Callers fill it through the setters and add methods, the manager reads it
 * through the getters, and reset or release clears it for reuse or discards it.
 */
package com.melmeria.db.cls;

import androidx.collection.ArrayMap;

import org.greenrobot.greendao.Property;

public class DBQueryHelper {
    private int offset = -1;//数据库查询偏移量 -1不偏移
    private int limit = -1;//查询条目数 -1 不限制
    private int pageIndex = -1;//数据库分页索引
    /**
     * When true, the manager takes its OR-building branch for each condition map instead of the
     * AND one.
     */
    private boolean isConOr;
    private boolean isDesc;
    private Property orderProperty;
    /**
     * Insert payload: a single TitleData for single inserts or a List of TitleData for batch
     * inserts, cast by the manager to the type the called method expects.
     */
    private Object data;
    private SpeechDBMgr.DB_TYPE dbType;
    /**
     * Keyed by the value to match and mapping to its column, so two conditions with the same value
     * keep only the last column added, and delItemEqMap removes by value.
     */
    private ArrayMap<String, Property> eqMap = new ArrayMap<>();
    private ArrayMap<String, Property> likeMap = new ArrayMap<>();

    public DBQueryHelper() {
    }

    public DBQueryHelper(SpeechDBMgr.DB_TYPE db) {
        this();
        dbType = db;
    }

    public boolean noCon() {
        return (eqMap == null || eqMap.isEmpty()) && (likeMap == null || likeMap.isEmpty());
    }
    /**
     * After this the maps are null, so the add, delete and empty methods throw until a new helper
     * is made, while noCon still answers true.
     */
    public void release() {
        reset(null);
        likeMap = null;
        eqMap = null;
    }

    /**
     * Keeps the map objects but clears their entries, and sets the paging fields back to -1 so the
     * manager applies no limit, offset or page.
     */
    public void reset(SpeechDBMgr.DB_TYPE db) {//字段复位
        if (eqMap != null) {
            eqMap.clear();
        }
        if (likeMap != null) {
            likeMap.clear();
        }
        //加载参数复位
        offset = -1;
        limit = -1;
        pageIndex = -1;
        isConOr = false;
        isDesc = false;
        orderProperty = null;
        data = null;
        dbType = db;
    }

    public void addToEqMap(Property column, String value) {
        eqMap.put(value, column);
    }

    public void addToLikeMap(Property column, String value) {
        likeMap.put(value, column);
    }

    public void delItemEqMap(String key) {
        eqMap.remove(key);
    }

    public void delItemLikeMap(String key) {
        likeMap.remove(key);
    }

    public void emptyEqMap() {
        eqMap.clear();
    }

    public void emptyLikeMap() {
        likeMap.clear();
    }

    public Object getData() {
        return data;
    }

    public SpeechDBMgr.DB_TYPE getDbType() {
        return dbType;
    }

    public ArrayMap<String, Property> getEqMap() {
        return eqMap;
    }

    public ArrayMap<String, Property> getLikeMap() {
        return likeMap;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public Property getOrderProperty() {
        return orderProperty;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public boolean isConOr() {
        return isConOr;
    }

    public boolean isDesc() {
        return isDesc;
    }

    public void setConOr(boolean conOr) {
        isConOr = conOr;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setDbType(SpeechDBMgr.DB_TYPE dbType) {
        this.dbType = dbType;
    }

    public void setDesc(boolean desc) {
        isDesc = desc;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOrderProperty(Property orderProperty) {
        this.orderProperty = orderProperty;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

}
