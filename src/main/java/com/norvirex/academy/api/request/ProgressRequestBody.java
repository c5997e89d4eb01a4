/*
 * Supplies a file to OkHttp as an upload body. contentType and contentLength describe it from the
 * file's name and size, and writeTo copies it to the network sink in small segments, reporting
 * progress after each one. createMultipartBodyPart wraps it as a form part.
 */
package com.norvirex.academy.api.request;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Streams a file as a request body and reports the percentage written to an optional listener.
 */
public class ProgressRequestBody extends RequestBody {

    /**
     * Bytes read per step; each step is flushed and reported, so a smaller value means more
     * frequent progress calls.
     */
    private static final int SEGMENT_SIZE = 2048;

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);
    }

    private final File file;
    private final UploadCallbacks listener;

    public ProgressRequestBody(File file, UploadCallbacks listener) {
        this.file = file;
        this.listener = listener;
    }

    /**
     * The part is sent under the form field "file", with the file's own name.
     */
    public static MultipartBody.Part createMultipartBodyPart(File file, UploadCallbacks listener) {
        return MultipartBody.Part.createFormData("file", file.getName(), new ProgressRequestBody(file, listener));
    }

    @Override
    public MediaType contentType() {
        // The type is guessed from the file extension alone; an unknown extension falls back to
        // application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return MediaType.parse(type != null ? type : "application/octet-stream");
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = file.length();
        long written = 0;
        try (Source source = Okio.source(file)) {
            long read;
            // Reads straight into the sink's buffer, at most one segment at a time, until the
            // source returns -1 at end of file.
            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                written += read;
                // Flushing each segment pushes it on toward the network before progress is
                // counted, so the percentage follows bytes handed on rather than bytes buffered.
                sink.flush();
                // A zero-length file skips the listener, which keeps the division from running
                // with a zero total.
                if (listener != null && total > 0) {
                    // Long arithmetic comes before the cast: 2048 of 10000 bytes gives
                    // 100*2048/10000 = 20, and the last segment gives 100. The listener runs on
                    // whichever thread writes the body.
                    listener.onProgressUpdate((int) (100 * written / total));
                }
            }
        }
    }
}
