/*
 * Fetches a Glide image URL over OkHttp and hands Glide the response body as an input stream.
 * loadData builds the request from the URL's headers plus any extra headers, creates a call, marks
 * it executed and queues it on the client's dispatcher. onResponse later passes a length-checked
 * stream to the stored callback, or reports an HttpException. cleanup closes what onResponse
 * opened and drops the callback, while cancel stops the call through the volatile field.
 */
package app.imageload;

import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.RealCall;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.platform.Platform;

/**
 * This object is also handed to the queued call, and onResponse below receives that call's response.
 */
public final class OkHttpFetcher implements DataFetcher<InputStream>, Callback {

    /**
     * Has to be an OkHttpClient, since loadData casts it to create the call.
     */
    public final Call.Factory callFactory;
    public final GlideUrl url;
    /**
     * May be null; loadData then sends only the URL's own headers.
     */
    public Map<String, String> extraHeaders;
    /**
     * Set by onResponse for a 2xx response and closed by cleanup.
     */
    public InputStream stream;
    public ResponseBody responseBody;
    public DataCallback<? super InputStream> callback;
    /**
     * Written by loadData and read by cancel; volatile so cancel sees the call that loadData
     * stored.
     */
    public volatile RealCall call;

    public OkHttpFetcher(Call.Factory callFactory, GlideUrl url, Map<String, String> extraHeaders) {
        this.callFactory = callFactory;
        this.url = url;
        this.extraHeaders = extraHeaders;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url.toStringUrl());
        // URL headers go first, then extra headers; addHeader keeps both values when a name
        // repeats.
        for (Map.Entry<String, String> headerEntry : url.getHeaders().entrySet()) {
            String key = headerEntry.getKey();
            requestBuilder.addHeader(key, headerEntry.getValue());
        }
        if (this.extraHeaders != null) {
            for (Map.Entry<String, String> headerEntry : extraHeaders.entrySet()) {
                String key = headerEntry.getKey();
                requestBuilder.addHeader(key, headerEntry.getValue());
            }
        }
        Request request = requestBuilder.build();
        // Must be stored before the call is queued, because onResponse dereferences it when the
        // response arrives.
        this.callback = callback;

        // The cast throws ClassCastException unless callFactory is an OkHttpClient and the call it
        // makes is a RealCall.
        call = (RealCall) ((OkHttpClient) callFactory).newCall(request);
        // mark the call as executed once, then queue it on the client's dispatcher
        RealCall currentCall = call;
        synchronized (currentCall) {
            if (currentCall.executed) {
                throw new IllegalStateException("Already Executed");
            }
            currentCall.executed = true;
        }
        // Records a stack trace with OkHttp's closeable tracking, so an unclosed response body can
        // be reported along with where the call began.
        Object trace = Platform.get().getStackTraceForCloseable("response.body().close()");
        currentCall.retryAndFollowUpInterceptor.setCallStackTrace(trace);
        // Throws NullPointerException if the call has no event listener.
        Objects.requireNonNull(currentCall.eventListener);
        Dispatcher dispatcher = currentCall.client.dispatcher;
        // The async call reports back to this fetcher, which acts as its Callback.
        RealCall.AsyncCall asyncCall = currentCall.new AsyncCall(this);
        // The call is added to the ready queue under the dispatcher's lock; promoteAndExecute then
        // runs outside that lock and starts the call once the running limits allow.
        synchronized (dispatcher) {
            dispatcher.readyAsyncCalls.add(asyncCall);
        }
        dispatcher.promoteAndExecute();
    }

    @Override
    public void cleanup() {
        // The stream is closed first and its IOException ignored, so the body below still gets
        // closed.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ignored) {

        }

        if (responseBody != null) {
            responseBody.close();
        }

        // Dropping the callback ends delivery to Glide for this load.
        callback = null;
    }

    @Override
    public void cancel() {
        // The volatile field is read once so the null check and cancel() act on the same call. Before
        // loadData it is null and cancel does nothing.
        RealCall local = call;
        if (local != null) {
            local.cancel();
        }
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        // REMOTE tells Glide the bytes came from the network, which its disk cache strategy takes
        // into account.
        return DataSource.REMOTE;
    }

    /**
     * Success is any code from 200 to 299: 204 goes to onDataReady, while 304 or 404 goes to
     * onLoadFailed.
     */
    public void onResponse(Call call, Response response) {
        responseBody = response.body();
        int code = response.code();
        if (code >= 200 && code < 300) {
            // The stream carries the body's content length, so a body that ends early surfaces as
            // an IOException while reading.
            long contentLength = Preconditions.checkNotNull(responseBody).contentLength();
            stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
            callback.onDataReady(stream);
        } else {
            // The failure path logs the first value of each header name, request headers and then
            // response headers, before reporting the code.
            StringBuilder headers = new StringBuilder();
            Headers requestHeaders = response.request().headers();
            Iterator<String> headerIterator = requestHeaders.names().iterator();
            headers.append("request header:\n\n");
            while (headerIterator.hasNext()) {
                String key = headerIterator.next();
                headers.append(key).append(" : ").append(requestHeaders.values(key).get(0)).append("\n");
            }
            Headers networkHeaders = response.headers();
            headerIterator = networkHeaders.names().iterator();
            headers.append("\nrequest header:\n\n");
            while (headerIterator.hasNext()) {
                String key = headerIterator.next();
                headers.append(key).append(" : ").append(networkHeaders.values(key).get(0)).append("\n");
            }
            Log.e("OkHttpFetcher", "onResponse failure, code=" + code + " : \n\n" + headers);
            // HttpException carries the response message and status code to Glide.
            callback.onLoadFailed(new HttpException(response.message(), code));
        }
    }
}
