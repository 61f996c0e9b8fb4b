/*
 * Wraps a file upload body so that each chunk OkHttp writes is counted and reported to a
 * ProgressObserver as a percentage. writeTo places a ProgressSink between the delegate body and
 * the network sink, and content type and length come from the delegate. The callback runs on the
 * thread that writes the body, not through ApiClient's observeOn.
 */
package com.tencent.aisee.network.request;

import com.tencent.aisee.proguard.ProgressObserver;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    public RequestBody requestBody;
    public ProgressObserver<ResponseBody> callback;

    public ProgressRequestBody(File file, ProgressObserver<ResponseBody> callback) {
        requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public void writeTo(BufferedSink bufferedSink) throws IOException {
        // A new sink per call resets bytesWritten to zero, so a body written a second time
        // restarts its progress from 0.
        BufferedSink sink = Okio.buffer(new ProgressSink(bufferedSink));
        requestBody.writeTo(sink);
        // Without the flush, bytes still held in the wrapping buffer would not reach the network
        // sink or be counted.
        sink.flush();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    public final class ProgressSink extends ForwardingSink {
        public long bytesWritten = 0;

        public ProgressSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            // Skipping a zero length avoids dividing by it in updateProgress.
            if (callback != null && contentLength() != 0) {
                callback.updateProgress(bytesWritten, contentLength());
            }
        }
    }
}
