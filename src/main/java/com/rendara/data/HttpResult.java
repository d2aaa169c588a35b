package com.rendara.data;

/**
 * Outcome of one HTTP request: the body (empty when there is none), the HTTP status code (-1 when no
 * answer came) and the error message.
 */
public class HttpResult {
    private final String result;
    private final int code;
    private final String errMsg;

    /**
     * All fields are final, so a result is built once per request and never changed.
     */
    public HttpResult(String result, int code, String errMsg) {
        this.result = result;
        this.code = code;
        this.errMsg = errMsg;
    }

    public String getResult() {
        return result;
    }

    public int getCode() {
        return code;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
