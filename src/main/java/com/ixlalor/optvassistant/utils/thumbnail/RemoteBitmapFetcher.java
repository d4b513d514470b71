/*
 * Glide data fetcher that gets a bitmap for a StringKey by asking TvApiClient for the app icon
 * named by the key's string. StringBitmapLoader creates one for each load, and Glide then calls
 * loadData.
 */
package com.ixlalor.optvassistant.utils.thumbnail;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.ixlalor.tv.call.api.BitmapListener;
import com.ixlalor.tv.call.api.TvApiClient;

public class RemoteBitmapFetcher implements DataFetcher<Bitmap> {

    private final StringKey key;

    public RemoteBitmapFetcher(StringKey key) {
        this.key = key;
    }

    /**
     * The fetcher holds nothing beyond the key, so there is nothing to release.
     */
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
        // The result arrives through the listener rather than from this call. onEvent fails the
        // load with the event code as the exception message, and onBitmap passes the bitmap to
        // Glide.
        TvApiClient.getInstance().getAppIcon(this.key.getKey(), new BitmapListener() {
            @Override
            public void onEvent(int eventCode) {
                callback.onLoadFailed(new RuntimeException("" + eventCode));
            }

            @Override
            public void onBitmap(Bitmap bitmap) {
                callback.onDataReady(bitmap);
            }
        });

    }
}
