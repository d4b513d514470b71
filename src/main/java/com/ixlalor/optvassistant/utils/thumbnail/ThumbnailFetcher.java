/*
 * Glide data fetcher that loads a content URI's thumbnail, at the size stored in a ThumbnailKey,
 * through the app context's ContentResolver. The work runs inside loadData itself, and the
 * callback receives either the bitmap or a failure.
 */
package com.ixlalor.optvassistant.utils.thumbnail;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Size;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.ixlalor.optvassistant.OPTVAssistApp;

import java.io.IOException;

public class ThumbnailFetcher implements DataFetcher<Bitmap> {

    private final ThumbnailKey key;

    public ThumbnailFetcher(ThumbnailKey key) {
        this.key = key;
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void cancel() {

    }

    @NonNull
    @Override
    public Class<Bitmap> getDataClass() {
        return Bitmap.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Bitmap> callback) {
        Bitmap bitmap = null;
        // ContentResolver.loadThumbnail exists only from API 29 (Q). On older devices the load
        // fails at once, with no other path tried.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // The cancellation signal is null, so cancel cannot stop a load that is already
                // running. For example, a key of 320x180 requests a 320x180 thumbnail.
                bitmap = OPTVAssistApp.getAppContext().getContentResolver().loadThumbnail(Uri.parse(key.getUri()), new Size(key.getWidth(), key.getHeight()), null);
            } catch (IOException e) {
                callback.onLoadFailed(e);
                return;
            }

        } else {
            callback.onLoadFailed(new RuntimeException("need api level >= 29"));
            return;
        }

        callback.onDataReady(bitmap);
    }
}
