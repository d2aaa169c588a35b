package com.rendara.utils;

import android.content.Context;
import android.text.TextUtils;

import com.rendara.data.HttpResult;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's HTTP client (OkHttp 3): JSON POSTs to the operator API, GETs of data files. Every URL goes
 * through HostUtil.mapHost first. Text results are "" when there is no usable answer (no connection or
 * an HTTP error status).
 */
public final class OKHttpUtils {
    private static final String TAG = "OKHttpUtils";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OKHttpUtils ins;

    private volatile OkHttpClient client;

    private OKHttpUtils() {
    }

    /**
     * Double-checked creation. release sets ins back to null, so the next call builds a fresh
     * instance.
     */
    public static OKHttpUtils getIns() {
        if (ins == null) {
            synchronized (OKHttpUtils.class) {
                if (ins == null) {
                    ins = new OKHttpUtils();
                }
            }
        }
        return ins;
    }

    /** Builds the client (30 s connect/read/write timeouts, redirects followed). */
    public synchronized void initNetTools(Context context) {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .writeTimeout(30L, TimeUnit.SECONDS)
                    .followRedirects(true)
                    .build();
        }
    }

    private OkHttpClient client() {
        if (client == null) {
            // Builds the client on demand when initNetTools was never called, or after release
            // dropped it.
            initNetTools(null);
        }
        return client;
    }

    private static Request buildRequest(String url, Map<String, String> headers, String json) {
        // Every URL is rewritten by HostUtil.mapHost first. If the result is not a valid URL,
        // url() throws, and each caller's catch turns that into its empty result.
        Request.Builder builder = new Request.Builder().url(HostUtil.mapHost(url));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Entries with a null name or value are skipped rather than passed to addHeader.
                if (header.getKey() != null && header.getValue() != null) {
                    builder.addHeader(header.getKey(), header.getValue());
                }
            }
        }
        // A null json leaves the builder's default GET. Any other string, even "", makes a POST.
        if (json != null) {
            builder.post(RequestBody.create(JSON, json));
        }
        return builder.build();
    }

    /** POSTs the JSON and gives the status, body and error of the answer. */
    public HttpResult getJsonUrlStrNew(String url, String json) {
        // The try-with-resources closes the response and frees its connection. body.string() has
        // read the whole body before that happens.
        try (Response response = client().newCall(buildRequest(url, null, json)).execute()) {
            ResponseBody body = response.body();
            String text = body == null ? "" : body.string();
            if (!response.isSuccessful()) {
                // On an HTTP error status the text is "", and the status message and body go into
                // the error; for example, 404 gives ("", 404, "Not Found <body>").
                return new HttpResult("", response.code(), response.message() + " " + text);
            }
            return new HttpResult(text, response.code(), "");
        } catch (Exception e) {
            MLog.e(TAG, "getJsonUrlStrNew " + url + " err: " + e);
            // -1 marks "no HTTP answer at all", such as a connection failure or timeout. It can
            // never clash with a real status code.
            return new HttpResult("", -1, String.valueOf(e.getMessage()));
        }
    }

    /** POSTs the JSON; the answer's body. */
    public String getJsonUrlStr(String url, String json) {
        return getJsonUrlStr(url, null, json);
    }

    /** POSTs the JSON (a GET when json is null) with the headers; the answer's body. */
    public String getJsonUrlStr(String url, Map<String, String> headers, String json) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try (Response response = client().newCall(buildRequest(url, headers, json)).execute()) {
            ResponseBody body = response.body();
            // An error status and a missing body both give "", the same as a failed connection.
            if (!response.isSuccessful() || body == null) {
                MLog.e(TAG, "request " + url + " status " + response.code());
                return "";
            }
            return body.string();
        } catch (Exception e) {
            MLog.e(TAG, "request " + url + " err: " + e);
            return "";
        }
    }

    /** GETs the URL; the answer's body. */
    public String getUrlStr(String url) {
        return getJsonUrlStr(url, null, null);
    }

    /** GETs the URL; the answer for a success status (the caller reads and closes its body), else null. */
    public Response getUrlResponse(String url) {
        try {
            Response response = client().newCall(buildRequest(url, null, null)).execute();
            if (response.isSuccessful()) {
                // Not closed here: the open response now belongs to the caller, and its connection
                // stays held until the caller closes it.
                return response;
            }
            MLog.e(TAG, "getUrlResponse " + url + " status " + response.code());
            response.close();
        } catch (Exception e) {
            MLog.e(TAG, "getUrlResponse " + url + " err: " + e);
        }
        return null;
    }

    /** GETs the URL with the headers; the body for a success status (the caller closes it), else null. */
    public ResponseBody getResponseBody(String url, Map<String, String> headers) {
        try {
            Response response = client().newCall(buildRequest(url, headers, null)).execute();
            if (response.isSuccessful()) {
                // Only the body is handed out. Closing it also frees the response's connection.
                return response.body();
            }
            response.close();
        } catch (Exception e) {
            MLog.e(TAG, "getResponseBody " + url + " err: " + e);
        }
        return null;
    }

    /** Drops the client and its pooled connections. */
    public void release() {
        // Holders of the old instance can keep using it: their next call goes through client(),
        // which builds a new client.
        synchronized (OKHttpUtils.class) {
            OkHttpClient old = client;
            client = null;
            if (old != null) {
                // shutdown refuses new async calls but lets queued ones finish. evictAll closes
                // idle connections only, so calls still running keep theirs.
                old.dispatcher().executorService().shutdown();
                old.connectionPool().evictAll();
            }
            ins = null;
        }
    }
}
