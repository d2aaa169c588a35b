/*
 * Groups a method name with its system and params blocks, filled through setters and serialised as
 * one object.
 */
package com.rendara.data;

/**
 * Body of a signed operator API request: {method, system, params}.
 */
public class REGCls {
    private String method;
    /**
     * Same-package System class, which shadows java.lang.System throughout this file.
     */
    private System system;
    private Params params;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public System getSystem() {
        return system;
    }

    public void setSystem(System system) {
        this.system = system;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "[REGCls: method=" + method + " system=" + system + " ]";
    }
}
