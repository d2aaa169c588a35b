package speech.search;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import http.body.HttpRequest;
import http.body.CallFactory;
import http.body.Call;
import http.body.Request;

public final class SpeechDataLoader {
    public static SpeechDataLoader instance;
    public static CallFactory client;

    /**
     * Lazily creates the single instance under the class lock.
     */
    public static SpeechDataLoader getInstance() {

        if (null == instance) {
            synchronized (SpeechDataLoader.class) {
                if (null == instance) {
                    instance = new SpeechDataLoader();
                }
            }
        }
        return instance;
    }


    /**
     * Rebuilds the static client shared by all callers: 30 for each timeout and no retry on
     * connection failure. The custom TLS trust manager and hostname verifier are set only if
     * SSLContext setup succeeded; otherwise the builder keeps its defaults.
     */
    public final void createClient() {
        TrustManager[] certs = new TrustManager[]{new SystemTrustManager()};
        SSLContext ctx = null;
        SSLSocketFactory ssf = null;
        try {
            ctx = SSLContext.getInstance("SSL");
            ctx.init(null, certs, new SecureRandom());
            ssf = ctx.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CallFactory.Builder builder = new CallFactory.Builder();

        builder.connectTimeout(30L);
        builder.writeTimeout(30L);
        builder.readTimeout(30L);
        builder.retryOnConnectionFailure = false;
        if (null != ssf) {
            builder.sslSocketFactory(ssf, (X509TrustManager) certs[0]);
            builder.hostnameVerifier = (new SystemHostnameVerifier());
        }

        client = new CallFactory(builder);

    }

    /**
     * Returns null if the request throws, including when createClient has not yet run and client
     * is null.
     */
    public final HttpRequest fetchBody(String url) {
        Request.HttpRequestBuilder builder = new Request.HttpRequestBuilder();
        builder.url(url);
        Request request = builder.build();
        HttpRequest httpRequest = null;
        try {
            httpRequest = ((Call) client.newCall(request)).execute();
        } catch (Exception e) {
            // request failed, null is returned
        }
        return httpRequest;
    }
}
