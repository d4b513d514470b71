/*
 * OkHttp request body that streams the bytes behind a content URI. It reads the length once in the
 * constructor and reopens the URI on each write. Progress goes to an optional listener for each
 * chunk, and the body is marked one-shot.
 */
package com.ixlalor.optvassistant.utils;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.ixlalor.optvassistant.OPTVAssistApp;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 创建上传文件的请求体。
 */
public class FileRequestBody extends RequestBody {

    private long length;
    protected String mediaType;
    protected ProgressRequestBody.ProgressListener progressListener;
    private final String uri;

    /**
     * 创建一个请求体对象
     *
     * @param uri      文件路径
     * @param listener 监听器
     */
    public FileRequestBody(String uri, String mediaType, ProgressRequestBody.ProgressListener listener) {
        this.mediaType = mediaType;
        this.progressListener = listener;
        this.uri = uri;

        try (AssetFileDescriptor fileDescriptor = OPTVAssistApp.getAppContext().getContentResolver()
                .openAssetFileDescriptor(Uri.parse(uri), "r")) {
            // Stays 0 if opening fails; a descriptor of unknown length gives -1, which OkHttp
            // treats as an unknown length.
            length = fileDescriptor.getLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public long contentLength() {
        return length;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(mediaType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        try (AssetFileDescriptor  fileDescriptor = OPTVAssistApp.getAppContext().getContentResolver()
                .openAssetFileDescriptor(Uri.parse(uri), "r"
                );InputStream is = fileDescriptor.createInputStream();
                Source source = Okio.source(is);) {

            // Each pass moves up to 2048 bytes into the sink buffer and flushes them. read is the
            // chunk size, not a running total, so a 5000-byte file reports 2048, 2048 and 904.
            for (long read = source.read(sink.buffer(), 2048); read != -1; read = source.read(sink.buffer(), 2048)) {
                sink.flush();
                if (progressListener != null) {
                    progressListener.onProgress(read
                    );
                }

            }
        } finally {
            // Cleared even on failure, so a repeated write reports no progress.
            progressListener = null;
        }
    }

    @Override
    public boolean isOneShot() {
        // Tells OkHttp not to transmit this body twice, which matches the listener being cleared
        // after one write.
        return true;
    }
}
