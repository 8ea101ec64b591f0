package unnamed;

public abstract class ResumableDownload extends dfy {
    private long resumeOffset;
    private boolean resumed;

    // Requests only the missing bytes when a writable partial file already exists.
    public final void applyResumeHeader(dkt request) {
        if (a.exists() && a.canWrite()) {
            resumeOffset = a.length();
        }
        if (resumeOffset > 0) {
            resumed = true;
            // Open-ended range: with 1024 bytes already on disk this sends bytes=1024-, requesting
            // only the rest.
            request.b("Range", "bytes=" + resumeOffset + "-");
        }
    }
}
