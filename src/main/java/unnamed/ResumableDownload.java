package unnamed;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;

/**
 * File download handler that can continue a partial download by asking the server only for the
 * bytes it lacks.
 */
public abstract class ResumableDownload extends FileAsyncHttpResponseHandler {
    private long resumeOffset;
    private boolean resumed;

    public ResumableDownload(File file) {
        super(file);
    }

    // Requests only the missing bytes when a writable partial file already exists.
    public final void applyResumeHeader(HttpUriRequest request) {
        if (file.exists() && file.canWrite()) {
            // A 1000-byte partial file gives the header Range: bytes=1000-, which asks for byte
            // 1000 onward.
            resumeOffset = file.length();
        }
        // With no usable file and no earlier offset, the offset stays 0, so no Range header is
        // sent and resumed stays false.
        if (resumeOffset > 0) {
            resumed = true;
            request.setHeader("Range", "bytes=" + resumeOffset + "-");
        }
    }
}
