/*
 * Streams a file as an OkHttp request body. It reads up to 2048 bytes at a time into the sink,
 * flushes, and reports each chunk's size to a listener. The listener is dropped once writing ends,
 * and the body declares itself one-shot so OkHttp does not send it twice.
 */
package com.ixlalor.optvassistant.utils;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class  ProgressRequestBody extends RequestBody {

  protected File file;
  protected ProgressListener listener;
  protected String mediaType;

  public ProgressRequestBody(File file, String mediaType, ProgressListener listener) {
    this.file = file;
    this.mediaType = mediaType;
    this.listener = listener;
  }

  @Override
  public long contentLength() {
    return file.length();
  }

  @Override
  public MediaType contentType() {
    return MediaType.parse(mediaType);
  }

  @Override
  public void writeTo(BufferedSink sink) throws IOException {
    Source source = null;
    try {
      source = Okio.source(file);
      long read;
      while ((read = source.read(sink.buffer(), 2048)) != -1) {
        sink.flush();
        if (listener != null) {
          // The value is the size of this chunk, not a running total, so callers must add the
          // values up themselves.
          listener.onProgress(read);
        }
      }
    } finally {
      //关闭进度回调接口
      listener = null;
      Util.closeQuietly(source);
    }
  }

  public interface ProgressListener {
    void onProgress(long bytesRead);
  }

  @Override
  public boolean isOneShot(){
    return true;
  }
}
