package http.body;

import javax.annotation.Nullable;

import streams.BodySource;

/**
 * Response body read from a stream source. Its content type is always null; the length is whatever
 * the caller passes.
 */
public final class SourceResponseBody extends HttpBody {
    public final ContentType contentType;
    public final long contentLength;
    public final BodySource source;

    public SourceResponseBody(long contentLength,
                                     BodySource source) {
        this.contentType = null;
        this.contentLength = contentLength;
        this.source = source;
    }

    @Override
    @Nullable public final ContentType contentType() {
        return contentType;
    }

    @Override
    public final long contentLength() {
        return contentLength;
    }

    @Override
    public final BodySource source() {
        return source;
    }
}
