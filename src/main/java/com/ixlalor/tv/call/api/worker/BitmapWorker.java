/*
 * Fetches a screenshot over HTTP and hands the decoded Bitmap, or an error code, to a
 * ThumbnailListener. submit queues a request only when none is waiting and runs this worker on the
 * cached thread pool, where run takes requests one at a time, calls takeScreenshot synchronously
 * and decodes the response stream.
 */
package com.ixlalor.tv.call.api.worker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixlalor.tv.call.api.TvApiClient;
import com.ixlalor.tv.call.api.ThumbnailListener;
import com.ixlalor.tv.call.api.transport.ThreadPools;
import com.ixlalor.tv.util.TvLog;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class BitmapWorker extends QueueWorker<BitmapWorker.ImageRequest> {

    // accepts a request only while no other request is pending
    public void submit(ImageRequest imageRequest) {
        // The request is polled before its HTTP call, so one submitted while a screenshot is in
        // flight is accepted and starts another run on the pool.
        if (!queue.isEmpty()) {
            return;
        }
        queue.add(imageRequest);

        ThreadPools.executeCached(this);
    }

    public void load(boolean enable, ThumbnailListener listener) {
        submit(new ImageRequest(enable, listener));
    }

    @Override
    public void run() {
        while (!queue.isEmpty()) {
            ImageRequest request = queue.poll();

            Call<ResponseBody> responseBodyCall = TvApiClient.getService().takeScreenshot(request.enabled);

            try {
                Response<ResponseBody> response = responseBodyCall.execute();

                // When execute returns null the listener hears nothing for this request.
                if (response != null) {
                    ResponseBody responseBody = response.body();

                    // A missing body reports 500 and returns from run, ending this pass over the
                    // queue.
                    if (null == responseBody) {
                        if (null != request.callback) {
                            request.callback.onEvent(HttpURLConnection.HTTP_INTERNAL_ERROR);
                        }
                        return;
                    }

                    Bitmap bitmap = BitmapFactory.decodeStream(responseBody.byteStream());
                    responseBody.close();
                    TvLog.logDebug("client", "bitmap = " + bitmap);

                    // Listener calls happen on the pool thread; a stream BitmapFactory cannot
                    // decode gives null and is reported as -1, distinct from the 500 used for
                    // transport failures.
                    if (null != request.callback) {
                        if (null == bitmap) {
                            request.callback.onEvent(-1);
                        } else {
                            request.callback.onThumbnail(bitmap);
                        }
                    }
                }
            } catch (IOException e) {
                if (null != request.callback) {
                    request.callback.onEvent(HttpURLConnection.HTTP_INTERNAL_ERROR);
                }

                TvLog.logError("client", "IOException = " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    class ImageRequest {
        boolean enabled;
        ThumbnailListener callback;

        public ImageRequest(boolean enabled, ThumbnailListener callback) {
            this.enabled = enabled;
            this.callback = callback;
        }
    }

}
