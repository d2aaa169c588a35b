package com.melmeria.datas;

/**
 * One entry of the speech index configuration (lucene_conf_json.bak): a category name, the
 * version of its index and the number of files the unpacked index must hold (c_file_num).
 */
public class ConfItem {
    private String name;
    private String version;
    /**
     * It holds the expected count only, not the files themselves; an int field, so it is 0 until
     * set.
     */
    private int cFileNum;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getcFileNum() {
        return cFileNum;
    }

    public void setcFileNum(int cFileNum) {
        this.cFileNum = cFileNum;
    }

    @Override
    public String toString() {
        return "ConfItem{name='" + name + "', version='" + version + "', cFileNum=" + cFileNum + "}";
    }
}
