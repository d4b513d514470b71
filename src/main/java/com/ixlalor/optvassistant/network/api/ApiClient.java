/*
 * Builds one Retrofit service for the interact server and hands it out through a lazily created
 * instance for the whole process. The constructor sets up OkHttp with 15-second connect and read
 * timeouts and a common-parameters interceptor. It then registers String and Gson converters and
 * an RxJava 2 call adapter, and creates the DeviceStatusLabels proxy. Callers go through
 * getInstance(context).getApiService().
 */
package com.ixlalor.optvassistant.network.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixlalor.optvassistant.common.CommonParamsInterceptor;
import com.ixlalor.optvassistant.common.ServiceConstants;
import com.ixlalor.optvassistant.presenter.net.service.callback.DoubleTypeAdapter;
import com.ixlalor.optvassistant.presenter.net.service.callback.IntegerTypeAdapter;
import com.ixlalor.optvassistant.presenter.net.service.callback.LongTypeAdapter;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 全局唯一的API访问客户端，该客户端依据Retrofit+OkHttp、RxJava进行封装实现。
 */
public class ApiClient {

    /**
     * volatile so that a thread reading the field outside the lock sees a fully constructed
     * client.
     */
    private static volatile ApiClient instance = null;

    private DeviceStatusLabels apiService;

    private ApiClient(Context appContext) {

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS);

        httpClientBuilder.addInterceptor(new CommonParamsInterceptor());

        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClientBuilder.build())
                .baseUrl(ServiceConstants.server("interact"))
                // String results (bindDevice) are the raw body; the others go to Gson.
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())

                .build();

        apiService = retrofit.create(DeviceStatusLabels.class);
    }

    /**
     * Cached Gson. createGson is reached only from the private constructor, which runs inside the
     * synchronized block of getInstance, so it is built once.
     */
    private static Gson gson = null;

    private static Gson createGson() {
        if (gson == null) {
            // Adapters are registered for both boxed and primitive forms because Gson looks up
            // adapters by exact type, so Integer.class does not cover int fields.
            gson = new GsonBuilder().
                    registerTypeAdapter(Integer.class, new IntegerTypeAdapter()).
                    registerTypeAdapter(int.class, new IntegerTypeAdapter()).
                    registerTypeAdapter(Double.class, new DoubleTypeAdapter()).
                    registerTypeAdapter(double.class, new DoubleTypeAdapter()).
                    registerTypeAdapter(Long.class, new LongTypeAdapter()).
                    registerTypeAdapter(long.class, new LongTypeAdapter()).
            create();
        }
        return gson;
    }

    /**
     * Double-checked locking: the first, unlocked read skips the lock once the instance exists.
     * Only the first caller's context is used, and later arguments are ignored.
     */
    public static ApiClient getInstance(Context appContext) {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient(appContext.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public DeviceStatusLabels getApiService() {
        return apiService;
    }
}
