/*
 * For load type 60, reads a string from the body and passes it to an asynchronous getRecordVideo
 * request on the TvApiClient service. When a response with a body arrives, its byte stream is
 * handed to each ImageStreamListener in the list captured before the request. Each listener is
 * then removed from that list after it is called.
 */
package com.ixlalor.tv.call.api.processor;

import android.util.Log;

import com.ixlalor.tv.call.api.EventListener;
import com.ixlalor.tv.call.api.ImageStreamListener;
import com.ixlalor.tv.call.api.TvApiClient;
import com.ixlalor.tv.call.api.TvCallApi;
import com.ixlalor.tv.call.api.bean.DataHeader;
import com.ixlalor.tv.call.api.http.ApiConfig;

import java.io.InputStream;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScreenshotProcessor implements PacketProcessor {
    @Override
    public void process(DataHeader header, byte[] body, PacketContext context) {
        Log.i(ApiConfig.logTag, "packageHeader = " + header);
        PacketReader reader = new PacketReader(body);
        final String paths = reader.readString();
        Log.i(ApiConfig.logTag, "ScreenShotProcesser = " + paths);
        final List<EventListener> listeners = TvCallApi.getInstance().getListeners();
        // enqueue returns at once, so the reader is closed before the callback runs. This does not
        // affect the request, because paths was read beforehand.
        TvApiClient.getService().getRecordVideo(paths).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A missing response or empty body notifies no listener.
                if (response != null && response.body() != null) {
                    InputStream inputStream = response.body().byteStream();
                    for (EventListener listener : listeners) {
                        if (listener instanceof ImageStreamListener) {
                            ((ImageStreamListener) listener).onImageStream(inputStream);
                            listeners.remove(listener);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
        reader.close();
    }

    @Override
    public boolean accepts(DataHeader header) {
        return header.getLoad_type() == 60;
    }
}
