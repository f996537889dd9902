/*
 * Reports upload progress for a multipart HTTP body by wrapping the stream passed to writeTo in a
 * counting filter. Each write forwards the bytes, adds their count to a running total, and calls
 * the listener with that total and the entity's content length read when writing starts.
 */
package com.dradenix.moweather.util.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

@SuppressWarnings("deprecation")
public class CustomMultiPartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public CustomMultiPartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }


    /**
     * 直接获取进度
     */
  public static class CountingOutputStream extends FilterOutputStream {
		private final ProgressListener listener;
		/**
		 * Cumulative number of bytes written through this stream, starting at zero.
		 */
		private long transferred;
		private long currentTempSize;
		public CountingOutputStream(final OutputStream out,
				final ProgressListener listener, final long currentTempSize) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
			this.currentTempSize = currentTempSize;
		}
		
		/**
		 * The listener must be non-null, because it is called after every write, including
		 * zero-length ones.
		 */
		public void write(final byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			this.transferred += len;
			this.listener
					.onProgress(this.transferred, this.currentTempSize);
		}
		public void write(final int b) throws IOException {
			out.write(b);
			 this.transferred++;
			 this.listener.onProgress(this.transferred, this.currentTempSize);
		}
  }
    
    
    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, listener, getContentLength()));
    }

    public static interface ProgressListener {
        void onProgress(long value ,long currentTempSize);
    }
}
