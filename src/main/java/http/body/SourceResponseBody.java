/*
 * Adapts a known length and an open Okio source into an OkHttp ResponseBody, returning each value
 * as given. The media type is always null, because the only constructor sets it that way.
 */
package http.body;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;

public final class SourceResponseBody extends ResponseBody {
    public final MediaType contentType;
    public final long contentLength;
    public final BufferedSource source;

    public SourceResponseBody(long contentLength,
                                     BufferedSource source) {
        this.contentType = null;
        // The length is reported exactly as passed, and nothing checks it against what the source
        // holds.
        this.contentLength = contentLength;
        this.source = source;
    }

    @Override
    @Nullable public final MediaType contentType() {
        return contentType;
    }

    @Override
    public final long contentLength() {
        return contentLength;
    }

    @Override
    public final BufferedSource source() {
        return source;
    }
}
