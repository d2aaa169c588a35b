/*
 * Holds one request envelope made of a method string, a params object and a system object. Each
 * part has a plain getter and setter, with no checks or defaults.
 */
package com.rendara.data;

public class NewVodRoot {
    private NewVodSystem system;
    private NewVodParams params;
    private String method;


    public String getMethod() {
        return method;
    }

    public NewVodParams getParams() {
        return params;
    }

    public NewVodSystem getSystem() {
        return system;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setParams(NewVodParams params) {
        this.params = params;
    }

    public void setSystem(NewVodSystem system) {
        this.system = system;
    }
}
