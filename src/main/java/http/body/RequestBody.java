/*
 * Defines an abstract request body that exposes a media type, a byte length and a write to an Okio
 * sink, plus a factory that encodes a string into bytes. The factory takes the charset from the
 * media type and falls back to UTF-8, adding a matching charset parameter to the media type.
 */
package http.body;

import java.nio.charset.Charset;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.BufferedSink;

public abstract class RequestBody {

    @Nullable public abstract MediaType contentType();

    public abstract long contentLength();

    public abstract void writeTo(BufferedSink sink);


    public static RequestBody create(@Nullable MediaType contentType,
                                     String content) {
        // UTF-8 is used outright when no media type is given, and the media type then stays null.
        Charset charset = Util.UTF_8;
        MediaType finalContentType = contentType;
        if (contentType != null) {
            try {
                String charsetName = contentType.charset;
                if (charsetName != null) {
                    charset = Charset.forName(charsetName);
                } else {
                    charset = null;
                }
            } catch (IllegalArgumentException e) {
                // Charset.forName reports unknown or malformed names with IllegalArgumentException
                // subclasses, so those names also fall back to UTF-8.
                charset = null;
            }
            if (charset == null) {
                charset = Util.UTF_8;
                // Example: "text/plain" with no charset is encoded as UTF-8 and the body is typed
                // "text/plain; charset=utf-8".
                finalContentType = MediaType.parse(contentType + "; charset=utf-8");
            }
        }
        byte[] bytes = content.getBytes(charset);
        // The length is the encoded byte count, not the character count, so "é" in UTF-8 gives 2.
        int length = bytes.length;
        Util.checkOffsetAndCount(bytes.length, 0, length);
        return new ByteArrayRequestBody(finalContentType, length, bytes);
    }
}
