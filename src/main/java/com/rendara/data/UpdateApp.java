package com.rendara.data;

/**
 * One app update: package name, download URL (absolute, or relative to the data host), version code
 * and the text shown with it.
 */
public class UpdateApp {
    private String packageName;
    private String url;
    private int version;
    private String tips;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * A relative URL still needs the data host put in front of it before it can be downloaded.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    @Override
    public String toString() {
        return "[UpdateApp: packageName=" + packageName + " url=" + url + " version=" + version + " ]";
    }
}
