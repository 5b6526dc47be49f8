/*
 * Abstract HTTP request body with factories that wrap a string, a whole byte array or a slice of
 * one. createFromString picks a charset and encodes; createFromBytes covers the full array;
 * createFromBytesRange checks the range and returns an anonymous subclass that reports the media
 * type and length and writes exactly that slice.
 */
package app.http;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.BufferedSink;

public abstract class RequestBody {

    public abstract @Nullable
    MediaType contentType();

    public abstract long contentLength();

    public abstract void writeTo(BufferedSink sink) throws IOException;

    /**
     * A type without a charset, e.g. "application/json", becomes "application/json; charset=utf-8"
     * and the text is encoded in UTF-8. A null type keeps null and still uses UTF-8.
     */
    public static RequestBody createFromString(@Nullable MediaType contentType, String content) {
        Charset charset = StandardCharsets.UTF_8;
        if (contentType != null) {
            charset = contentType.charset();
            if (charset == null) {
                charset = StandardCharsets.UTF_8;
                contentType = MediaType.parse(contentType + "; charset=utf-8");
            }
        }
        return createFromBytes(contentType, content.getBytes(charset));
    }

    public static RequestBody createFromBytes(@Nullable MediaType contentType, final byte[] content) {
        return createFromBytesRange(contentType, content, 0, content.length);
    }

    public static RequestBody createFromBytesRange(
            @Nullable final MediaType contentType, final byte[] content, final int offset, final int byteCount) {
        if (content == null) {
            throw new NullPointerException("content == null");
        }
        // Rejects an offset and count outside the array before the body exists, so writeTo never
        // reads past its end.
        Util.checkOffsetAndCount(content.length, offset, byteCount);
        return new RequestBody() {
            @Override
            public @Nullable
            MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return byteCount;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.write(content, offset, byteCount);
            }
        };
    }
}
