/*
 * Multipart request body that reports upload progress. writeTo wraps the destination stream in a
 * CountingOutputStream, which passes every byte through unchanged and keeps a running byte total.
 * After each write it turns that total into a whole-number percentage of the entity's content
 * length. The percentage goes to the optional UploadProgressListener, and the array write also
 * logs it.
 */
package me.obnolio.uuchat.rest;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import me.obnolio.uuchat.util.LogUtil;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultipartEntity extends MultipartEntity {

    /**
     * May be null; the counting stream then only counts (and, for array writes, logs) without
     * calling back.
     */
    private final UploadProgressListener listener;

    public interface UploadProgressListener {
        void transferred(long percent);
    }

    @SuppressWarnings("deprecation")
    public CustomMultipartEntity(UploadProgressListener listener) {
        super();
        this.listener = listener;
    }

    public CustomMultipartEntity(final HttpMultipartMode mode,
            final UploadProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public CustomMultipartEntity(HttpMultipartMode mode, final String boundary,
            final Charset charset, final UploadProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    public class CountingOutputStream extends FilterOutputStream {

        private final UploadProgressListener listener;

        /**
         * Bytes written so far; starts at zero for each stream, so every writeTo call counts from
         * scratch.
         */
        private long transferred;

        public CountingOutputStream(final OutputStream out,
                final UploadProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            this.transferred += len;
            // Integer arithmetic truncates: 150 of 400 bytes gives 15000 / 400 = 37 percent, not
            // 37.5.
            LogUtil.i(this.transferred * 100 / getContentLength() + "%");
            if (listener != null) {
                listener.transferred(this.transferred * 100
                        / getContentLength());
            }

        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            if (listener != null) {
                listener.transferred(this.transferred * 100
                        / getContentLength());
            }
        }

    }
}
