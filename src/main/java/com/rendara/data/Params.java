package com.rendara.data;

import com.google.gson.annotations.Since;

/**
 * The "params" block of an operator API request. LinkManager.createRegJson serialises it with a Gson
 * version that picks the fields: 1.1 device login (no id/password), 1.2 login with id and password,
 * 1.3 login with token and heartbeat, 1.4 card recharge, 1.5 VOD methods, 1.6 adds the app id.
 * Unset (null) fields are left out by Gson in any case.
 */
public class Params {
    @Since(1.1)
    private String sn;
    @Since(1.1)
    private String hardware;
    @Since(1.1)
    private String version;
    @Since(1.1)
    private String device_id;
    @Since(1.2)
    private String client_id;
    @Since(1.2)
    private String password;
    @Since(1.2)
    private String rpassword;
    @Since(1.3)
    private String token;
    @Since(1.4)
    private String card_sn;
    @Since(1.4)
    private String card_pwd;
    /**
     * This is the only 1.6 field, so only a 1.6 request carries it.
     */
    @Since(1.6)
    private String app_id;

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRpassword(String rpassword) {
        this.rpassword = rpassword;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setCard_sn(String card_sn) {
        this.card_sn = card_sn;
    }

    public void setCard_pwd(String card_pwd) {
        this.card_pwd = card_pwd;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }
}
