/*
 * Shared HTTP loader. getInstance lazily creates one object under a class lock, createClient
 * builds the static OkHttp client, and fetchResponse runs blocking GET requests through that
 * client. createClient must run first: until it does, client is null, the call throws inside the
 * try, and fetchResponse returns null.
 */
package speech.search;

import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class SpeechDataLoader {
    public static SpeechDataLoader instance;
    public static OkHttpClient client;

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


    public final void createClient() {
        // Certificate checks go to SystemTrustManager, which defers to the platform trust store.
        // If the SSL context cannot be set up, the client keeps OkHttp's default TLS settings.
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
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.writeTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(false);
        if (null != ssf) {
            builder.sslSocketFactory(ssf, (X509TrustManager) certs[0]);
            builder.hostnameVerifier(new SystemHostnameVerifier());
        }

        client = builder.build();

    }

    /**
     * Returns the response for any HTTP status, and the caller must close its body. Only a thrown
     * exception maps to null, and a malformed URL throws from url() before the try is reached.
     */
    public final Response fetchResponse(String url) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (Exception e) {
            // request failed, null is returned
        }
        return response;
    }
}
