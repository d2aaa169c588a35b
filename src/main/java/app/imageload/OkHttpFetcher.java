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

import http.body.b0_2;
import http.body.d0_2;
import http.body.e_2;
import http.body.l_2;
import http.body.r_2;
import http.body.v_2;
import http.body.x_2;
import http.body.y_2;

/**
 * This object is also handed to the queued call, and a(b0_2) below receives that call's response.
 */
public final class OkHttpFetcher implements DataFetcher<InputStream>, e_2 {

    public final s4.d_2.a_2 callFactory;
    public final GlideUrl url;
    public Map<String, String> extraHeaders;
    public InputStream stream;
    public d0_2 responseBody;
    public DataCallback<? super InputStream> callback;
    public volatile x_2 call;

    public OkHttpFetcher(s4.d_2.a_2 callFactory, GlideUrl url, Map<String, String> extraHeaders) {
        this.callFactory = callFactory;
        this.url = url;
        this.extraHeaders = extraHeaders;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        y_2.a_2 requestBuilder = new y_2.a_2();
        requestBuilder.f(url.toStringUrl());
        // URL headers are added first, then extraHeaders. A null extraHeaders map is skipped.
        for (Map.Entry<String, String> headerEntry : url.getHeaders().entrySet()) {
            String key = headerEntry.getKey();
            requestBuilder.a(key, headerEntry.getValue());
        }
        if (this.extraHeaders != null) {
            for (Map.Entry<String, String> headerEntry : extraHeaders.entrySet()) {
                String key = headerEntry.getKey();
                requestBuilder.a(key, headerEntry.getValue());
            }
        }
        y_2 request = requestBuilder.b();
        // Must be stored before the call is queued, because a(b0_2) dereferences it when the
        // response arrives.
        this.callback = callback;

        // The call is written to a volatile field so cancel() reads the latest call without
        // locking.
        call = (x_2) ((v_2) callFactory).a(request);
        // mark the call as executed once, then queue it on the client's dispatcher
        x_2 currentCall = call;
        // A call object can start only once. Starting it again throws IllegalStateException.
        synchronized (currentCall) {
            if (currentCall.h) {
                throw new IllegalStateException("Already Executed");
            }
            currentCall.h = true;
        }
        Object trace = z4.e_2.a.j();
        currentCall.c.c = trace;
        Objects.requireNonNull(currentCall.e);
        l_2 dispatcher = currentCall.b.b;
        x_2.b_2 asyncCall = currentCall.new b_2(this);
        synchronized (dispatcher) {
            dispatcher.b.add(asyncCall);
        }
        dispatcher.c();
    }

    @Override
    public void cleanup() {
        // A failure closing the stream is ignored, so the body is still closed and callback still
        // cleared.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ignored) {

        }

        if (responseBody != null) {
            responseBody.close();
        }

        callback = null;
    }

    @Override
    public void cancel() {
        // The volatile field is read once so the null check and a() act on the same call. Before
        // loadData it is null and cancel does nothing.
        x_2 local = call;
        if (local != null) {
            local.a();
        }
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    public void a(b0_2 response) {
        responseBody = response.h;
        int code = response.d;
        // Only 2xx codes deliver data. Any other code logs both header sets and fails with
        // HttpException.
        if (code >= 200 && code < 300) {
            // checkNotNull throws if the response has no body.
            long contentLength = Preconditions.checkNotNull(responseBody).d();
            stream = ContentLengthInputStream.obtain(responseBody.b(), contentLength);
            callback.onDataReady(stream);
        } else {
            StringBuilder headers = new StringBuilder();
            r_2 requestHeaders = response.b.c;
            Iterator<String> headerIterator = requestHeaders.e().iterator();
            headers.append("request header:\n\n");
            while (headerIterator.hasNext()) {
                String key = headerIterator.next();
                // Only the first value of each header name is logged.
                headers.append(key).append(" : ").append(requestHeaders.h(key).get(0)).append("\n");
            }
            r_2 networkHeaders = response.g;
            headerIterator = networkHeaders.e().iterator();
            headers.append("\nrequest header:\n\n");
            while (headerIterator.hasNext()) {
                String key = headerIterator.next();
                headers.append(key).append(" : ").append(networkHeaders.h(key).get(0)).append("\n");
            }
            Log.e("OkHttpFetcher", "onResponse failure, code=" + code + " : \n\n" + headers);
            callback.onLoadFailed(new HttpException(response.e, code));
        }
    }
}
