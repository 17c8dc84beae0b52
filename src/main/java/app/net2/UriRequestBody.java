/*
 * Streams the content behind an Android Uri as an OkHttp request body. The content is opened
 * through the application's ContentResolver only when the body is written.
 */
package app.net2;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.core.BaseApplication;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Objects;

public class UriRequestBody extends RequestBody {
    private MediaType mediaType;
    private Uri uri;

    public static UriRequestBody create(MediaType contentType, Uri fileUri) {
        // Only the Uri is checked. A null content type is passed through unchanged to contentType.
        Objects.requireNonNull(fileUri, "content == null");
        UriRequestBody rb = new UriRequestBody();
        rb.mediaType = contentType;
        rb.uri = fileUri;
        return rb;
    }

    @Override
    public long contentLength() {
        // content Length is not provided
        return -1;
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Each writeTo call reopens the Uri, so writing the body a second time reads the content
        // again from its start.
        ParcelFileDescriptor fileDescriptor = BaseApplication.getInstance().getContentResolver().
                openFileDescriptor(uri, "r");
        byte[] buf = new byte[4096];
        FileInputStream fis = new FileInputStream(fileDescriptor.getFileDescriptor());
        int nread = 0;
        try {
            while ((nread = fis.read(buf)) != -1) {
                sink.write(buf, 0, nread);
            }
        } finally {
            // Closes the stream and then the descriptor, even when a read or write throws.
            fis.close();
            fileDescriptor.close();
        }
    }
}
