/*
 * Translates text through the Google Translate single endpoint and returns the parsed results as a
 * map. init must run first: it keeps the application context, reads the default languages, builds
 * the OkHttp client with its own DNS resolver, sets the China flags, initializes TranslationDBMgr
 * and picks the host. translation then unescapes HTML entities in the text and computes a token
 * with the bundled google_tran.js script, trying V8 first and Rhino second. It checks the target
 * language against an asset list, fetches with retries and hands the raw response to
 * GoogleTranTextParser. The host is the .cn or .com domain, chosen by isCN, which is either given
 * by the caller or set from an ip-api.com country lookup.
 */
package com.garnonix.db;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnonix.R;
import com.garnonix.db.cls.TranslationDBMgr;
import com.garnonix.db.interfaces.Translationer;
import com.garnonix.db.parsers.GoogleTranTextParser;
import com.garnonix.db.utils.MHttpDns;
import com.rendara.utils.HostUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import androidx.collection.ArrayMap;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class GarnoNix implements Translationer {
    private static final String TAG = GarnoNix.class.getSimpleName();
    /**
     * volatile lets the double-checked locking in Ins publish a fully built instance to other
     * threads.
     */
    private static volatile GarnoNix ins;
    private static final String BASE_HOST = "https://translate.google.com";
    private static final String BASE_HOST_CN = "https://translate.google.cn";
    private static final String SINGLE_INTERFACE = "/translate_a/single?";
    /**
     * Filled in the order source language, target language, URL-encoded text.
     */
    public static final String AUTO2EN_PARAMS_FMT = "client=gtx&sl=%s&tl=%s&dt=t&q=%s";
    private Context mContext;
    private AtomicInteger cookieCount = new AtomicInteger(0);
    /**
     * Starts true, but getBaseHost returns the .com host without reading this flag until init has
     * stored a context.
     */
    private AtomicBoolean isCN = new AtomicBoolean(true);
    /**
     * When true, getBaseHost skips the ip-api.com lookup and uses isCN as it is.
     */
    private AtomicBoolean specifyIsCN = new AtomicBoolean(false);
    private AtomicBoolean isCNChecked = new AtomicBoolean(false);
    /**
     * Makes init run its setup once per instance; later calls keep the first client and languages.
     */
    private AtomicBoolean inited = new AtomicBoolean(false);
    private OkHttpClient httpClient;
    private String defSrcLang;
    private String defDstLang;

    private GarnoNix() {

    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static GarnoNix Ins() {
        if (ins == null) {
            synchronized (GarnoNix.class) {
                if (ins == null) {
                    ins = new GarnoNix();
                }
            }
        }
        return ins;
    }

    /**
     * Returns countryCode only when some entry's "code" in translation/country_code.json equals it
     * exactly; an empty code or one not listed gives defDstLang, and a missing context gives "".
     * For example "en" gives "en" if listed, while "xx" gives defDstLang.
     */
    private String checkCountryCode(String countryCode) {
        Log.d(TAG, "checkCountryCode");
        String firstLanCode = "";
        if (mContext == null) {
            return firstLanCode;
        }
        if (TextUtils.isEmpty(countryCode)) {
            return defDstLang;
        }
        String fileString = getFileContentForAssets(mContext, "translation/country_code.json");
        JsonArray jsonArray = JsonParser.parseString(fileString.trim()).getAsJsonArray();
        boolean isContains = false;
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonElement iElem = jsonArray.get(i);

            JsonObject iObj = iElem.getAsJsonObject();
            String code = iObj.get("code").getAsString();
            if (countryCode.equals(code)) {
                isContains = true;
                break;
            }
        }
        // Fall back to the default target language when the code is not in the supported list
        return isContains ? countryCode : defDstLang;
    }

    /**
     * Returns null for an empty name or on any read error, so callers must handle null. The bytes
     * are decoded once, after the whole asset is read.
     */
    private String getFileContentForAssets(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            byte[] content = new byte[1024];
            int len = -1;
            ByteArrayOutputStream builder = new ByteArrayOutputStream();
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
            // bytes is appended as read.
            while ((len = inputStream.read(content)) > 0) {
                builder.write(content, 0, len);
            }
            // Decodes with the platform default charset.
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.format("getFileContentForAssets %s err", fileName));
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Falls back to Rhino when V8 throws or returns an empty token; never returns null, only ""
     * when both engines fail.
     */
    private String genTkk(String srcTxt) {
        String tkk = "";
        try {
            tkk = getTkkForV8(srcTxt);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getTkkForV8 err");
        }
        if (TextUtils.isEmpty(tkk)) {
            try {
                tkk = getTkkForRhino(srcTxt);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "getTkkForRhino err");
            }
        }
        if (TextUtils.isEmpty(tkk)) {
            tkk = "";
        }
        return tkk;
    }

    /**
     * Creates a fresh runtime per call, runs the whole script, then calls its global token
     * function with the text. parameters is closed before the runtime that owns it.
     */
    private String getTkkForV8(String txt) {
        Log.d(TAG, "getTkkForV8");
        String jsFile = getFileContentForAssets(mContext, "js/google_tran.js");
        String returnTxt = "";
        if (TextUtils.isEmpty(jsFile)) {
            return returnTxt;
        }
        V8 rt = V8.createV8Runtime();
        rt.executeScript(jsFile);
        V8Array parameters = new V8Array(rt).push(txt);
        if (!parameters.isReleased()) {
            returnTxt = rt.executeStringFunction("token", parameters);
            parameters.close();
        }
        rt.close();
        return returnTxt;
    }

    private String getTkkForRhino(String txt) {
        Log.d(TAG, "getTkkForRhino");
        org.mozilla.javascript.Context rhinoContext = org.mozilla.javascript.Context.enter();
        String tkkString = "";
        try {
            // Level -1 makes Rhino interpret the script instead of generating JVM bytecode, which
            // Android cannot load.
            rhinoContext.setOptimizationLevel(-1);
            ScriptableObject scope = rhinoContext.initStandardObjects();
            String jsFile = getFileContentForAssets(mContext, "js/google_tran.js");
            if (!TextUtils.isEmpty(jsFile)) {
                rhinoContext.evaluateString(scope, jsFile, null, 1, null);
                Object function = scope.get("token", scope);
                if (function instanceof Function) {
                    Object[] functionArgs = new Object[1];
                    functionArgs[0] = txt;
                    Object result = ((Function) function).call(rhinoContext, scope, scope, functionArgs);
                    tkkString = (String) result;
                }
            }
        } finally {
            // Context.exit pairs with the enter above on this thread, even when evaluation throws.
            org.mozilla.javascript.Context.exit();
        }
        return tkkString;
    }

    /**
     * Every header pair is added, and the URL goes through HostUtil.mapHost before the request is
     * built.
     */
    private Request genCommonRequest(String url, ArrayMap<String, String> header) {
        Request.Builder request = new Request.Builder();
        if ((header == null ? 0 : header.size()) > 0) {
            for (String key : header.keySet()) {
                request.addHeader(key, header.get(key));
            }
        }
        request.url(HostUtil.mapHost(url));
        return request.build();
    }

    /**
     * With retry false there is one attempt. With retry true the request repeats while the body is
     * empty: loop goes 0, 1, 2, 3 across the empty results, and the fourth request returns
     * whatever it got. A failed call is logged and counts as an empty response.
     */
    private String getStrFromSer(String url, ArrayMap<String, String> header, boolean retry) {
        Log.d(TAG, "getStrFromSer url=" + url);
        String dataStr = "";
        int loop = 0;
        ResponseBody httpBody = null;
        try {
            String respStr = "";
            while (true) {
                try {
                    httpBody = this.httpClient.newCall(genCommonRequest(url, header)).execute().body();
                    respStr = httpBody.string();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (httpBody != null) {
                        httpBody.close();
                    }
                }
                if (!TextUtils.isEmpty(respStr) || !retry) {
                    return respStr;
                }
                // Up to three retries while the response stays empty
                if (loop++ >= 3) {
                    return respStr;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "");
        }
        return dataStr;
    }

    public ArrayMap<String, String> genReqHeader(String baseHost) {
        ArrayMap<String, String> headers = new ArrayMap<>();
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        String authority = baseHost.substring(baseHost.indexOf("://") + 3);
        headers.put("authority", authority);
        headers.put("pragma", "no-cache");
        headers.put("cache-control", "no-cache");
        headers.put("dnt", "1");
        headers.put("upgrade-insecure-requests", "1");
        headers.put("user-agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.138 Safari/537.36");
        headers.put("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9");
        headers.put("sec-fetch-site", "none");
        headers.put("sec-fetch-mode", "navigate");
        headers.put("sec-fetch-user", "?1");
        headers.put("sec-fetch-dest", "document");
        headers.put("accept-language", "zh-CN,zh;q=0.9");
        return headers;
    }

    /**
     * Without a context this returns the .com host. If neither flag is set, it asks ip-api.com for
     * the country: "CN" in any case sets isCN and the specified flag, so later calls skip the
     * lookup. Any other code leaves both flags as they were. A failed lookup, such as an empty
     * body that parses to a non-object, sets both flags false, so the next call looks up again.
     */
    public String getBaseHost() {
        if (mContext == null) {
            return BASE_HOST;
        }
        if (!isCNChecked.get() && !specifyIsCN.get()) {
            try {
                ArrayMap<String, String> headers = new ArrayMap<>();
                headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9");
                headers.put("Accept-Encoding", "gzip, deflate");
                headers.put("Accept-Language", "zh-CN,zh;q=0.9");
                headers.put("Cache-Control", "no-cache");
                headers.put("Connection", "keep-alive");
                headers.put("DNT", "1");
                headers.put("Host", "ip-api.com");
                headers.put("Pragma", "no-cache");
                headers.put("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/96.0.4664.55 Safari/537.36");
                String fileStr = getStrFromSer("http://ip-api.com/json/", headers, true);
                Log.d(TAG, "getPubIP " + fileStr);
                JsonElement postJsonElem = JsonParser.parseString(fileStr);
                JsonObject postJsonObj = postJsonElem.getAsJsonObject();
                String countryCode = postJsonObj.get("countryCode").getAsString();
                countryCode = countryCode.trim();
                if (countryCode.equalsIgnoreCase("CN")) {
                    changeIsCN(true, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "checkIsCN err: " + e.getMessage());
                changeIsCN(false, false);
            }
        }
        return isCN.get() ? BASE_HOST_CN : BASE_HOST;
    }

    /**
     * synchronized together with inited keeps concurrent callers from building two clients.
     */
    public synchronized void init(Context context, boolean isCn, boolean isSpecifed) {
        if (!inited.get()) {
            mContext = context.getApplicationContext();
            Resources resources = context.getResources();
            defSrcLang = resources.getString(R.string.google_translation_def_src_lang);
            defDstLang = resources.getString(R.string.google_translation_def_dst_lang);
            OkHttpClient.Builder localBuilder = new OkHttpClient.Builder();
            TimeUnit unit = TimeUnit.SECONDS;
            localBuilder.connectTimeout(30L, unit);
            localBuilder.readTimeout(30L, unit);
            localBuilder.writeTimeout(30L, unit);
            localBuilder.dns(new MHttpDns(this.mContext));
            // Connection retries are left to the empty-response loop in getStrFromSer.
            localBuilder.retryOnConnectionFailure(false);
            this.httpClient = localBuilder.build();

            // Must come after mContext is set, because changeIsCN ignores calls while the context
            // is null; getBaseHost then either trusts this flag or runs the lookup.
            changeIsCN(isCn, isSpecifed);
            TranslationDBMgr.Ins().init(context);
            getBaseHost();
            // Set last, so isInited reports true only after the client, languages and host are
            // ready.
            inited.set(true);
        }

    }

    @Override
    public void release() {
        if (mContext == null) {
            return;
        }
        mContext = null;
        this.httpClient = null;
        TranslationDBMgr.Ins().release();
        ins = null;
    }

    @Override
    public Map<String, String> translation(String sourceText, String srcLang, String targetLang, String separator) {
        Log.d(TAG, String.format("translation srcLang=%s dstLang=%s", srcLang, targetLang));
        if ((TextUtils.isEmpty(sourceText)) || (mContext == null)) {
            return null;
        }
        // "&amp;" becomes "&" first so double-escaped entities resolve in one pass, e.g. "&amp;lt;"
        // becomes "&lt;" and then "<". Trimming after each step also strips the outer whitespace
        // of the text.
        String replaceAmp = sourceText.replaceAll("&amp;", "&").trim().replaceAll("&quot;", "\"").trim().replaceAll("&lt;", "<").trim().replaceAll("&gt;", ">").trim().replaceAll("&nbsp;", " ").trim().replaceAll("&iexcl;", "?").trim();
        // The token is only checked for emptiness here; it is not added to the URL.
        String tkk = genTkk(replaceAmp);
        if (TextUtils.isEmpty(tkk)) {
            return new ArrayMap<>();
        }
        ArrayMap<String, String> translationMap = null;
        GoogleTranTextParser parser = new GoogleTranTextParser();
        String cleardCountryCode = checkCountryCode(targetLang);
        String sl = "";
        String hl = "";
        if (TextUtils.isEmpty(srcLang)) {
            sl = "auto";
            hl = defSrcLang;
        } else {
            sl = srcLang;
            hl = srcLang;
        }
        String baseHost = getBaseHost();
        Log.d(TAG, "baseHost=" + baseHost);
        ArrayMap<String, String> header = genReqHeader(baseHost);
        Log.d(TAG, String.format("srcText=%s\nsl=%s\ntl=%s\nhl=%s", replaceAmp, sl, cleardCountryCode, hl));

        String singleURLParams = "";
        try {
            // If encoding fails, the URL ends with the bare path and no query.
            singleURLParams = String.format(AUTO2EN_PARAMS_FMT, sl, cleardCountryCode, URLEncoder.encode(replaceAmp, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
        String url = String.format("%s%s%s", baseHost, SINGLE_INTERFACE, singleURLParams);

        String netDatas = null;
        try {
            netDatas = getStrFromSer(url, header, true);
            // Network or parse exceptions are swallowed here, and the caller receives an empty
            // map.
            parser.parse(mContext, replaceAmp, hl, netDatas, cleardCountryCode, separator);
            if (parser.getTranTextNum() > 0) {
                translationMap = parser.getTranTextMap();
            }
            Log.d(TAG, "netDatas = " + netDatas);
        } catch (Exception e) {
        }
        if (translationMap == null) {
            translationMap = new ArrayMap<>();
        }
        return translationMap;
    }

    public boolean isInited() {
        return (this.inited != null) && (this.inited.get());
    }

    /**
     * Calls made before init has stored a context are ignored; synchronized with init so flag
     * updates do not interleave with setup.
     */
    public synchronized void changeIsCN(boolean isCN, boolean isSpecifed) {
        if (mContext == null) {
            return;
        }
        this.isCN.set(isCN);
        this.specifyIsCN.set(isSpecifed);
    }
}
