/*
 * Plain-HTTP counterpart that hands out Retrofit service proxies from a lazily created singleton.
 * createService and createSilentService share one Retrofit, and so one OkHttp client and one
 * logging interceptor, and switch its level between BODY and NONE. createLongTimeoutService keeps
 * a separate Retrofit whose client waits up to 100 s for reads. Each Retrofit is built once; later
 * calls only swap the base URL.
 */
package com.ixlalor.tv.call.api.http;

import android.os.Handler;
import android.os.Looper;

import com.ixlalor.tv.util.TvLog;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {

    private static volatile RetrofitManager instance;
    private Retrofit retrofit;
    private Retrofit longRetrofit;
    private HttpLoggingInterceptor loggingInterceptor;
    private boolean logEnabled = false;
    /**
     * Built once in the constructor; its client is made when retrofit is first needed, so later
     * edits to this builder never reach that shared client.
     */
    OkHttpClient.Builder clientBuilder;

    private RetrofitManager() {
        TvLog.logDebug(ApiConfig.logTag, "RetrofitManager");
        clientBuilder = createClientBuilder();
    }

    private OkHttpClient.Builder createClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //添加日志拦截器
        HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.BODY;
        loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                TvLog.logIfDebug(ApiConfig.logTag, "OkHttp====Message:" + message);
            }
        });
        loggingInterceptor.setLevel(logLevel);
        builder.addInterceptor(loggingInterceptor);
        // Connect and write give up after 5 s and reads after 20 s; the long variant raises only
        // the read limit.
        builder.connectTimeout(5000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(5000, TimeUnit.MILLISECONDS);
        builder.readTimeout(20000, TimeUnit.MILLISECONDS);
        builder.retryOnConnectionFailure(true);
        return builder;
    }

    public static RetrofitManager getInstance() {
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }
        }
        return instance;
    }


    public <T> T createService(Class<T> service, String baseUrl) {

        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .client(clientBuilder.build())
                    // callbacks on the main thread, as Retrofit gives them on Android, on any JVM
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(baseUrl).build();
        }

        // Runs on every call and affects every service on the shared client, silent ones included,
        // so body logging is back on for all of them until the next createSilentService call.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        return retrofit.newBuilder().baseUrl(baseUrl).build().create(service);
    }


    public <T> T createLongTimeoutService(Class<T> service, String baseUrl) {
        // This runs on every invocation. loggingInterceptor is restored afterwards so the setLevel
        // calls in createService and createSilentService keep reaching the shared client.
        HttpLoggingInterceptor sharedInterceptor = loggingInterceptor;
        OkHttpClient.Builder okhttpclientBuilder = createClientBuilder();
        loggingInterceptor = sharedInterceptor;

        // Only reads get 100 s; connect and write stay at 5 s. This client's own interceptor is
        // never reached by the setLevel calls, so its level stays BODY.
        okhttpclientBuilder.readTimeout(100 * 1000, TimeUnit.MILLISECONDS);

        if (longRetrofit == null) {
            longRetrofit = new Retrofit.Builder()
                    .client(okhttpclientBuilder.build())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(baseUrl).build();
        }

        return longRetrofit.newBuilder().baseUrl(baseUrl).build().create(service);
    }

    public <T> T createSilentService(Class<T> service, String baseUrl) {
        // Shares retrofit with createService, so whichever of the two runs first fixes the client
        // and the seed base URL.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .client(clientBuilder.build())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(baseUrl).build();
        }

        // The change hits the shared interceptor, so it also silences services from createService
        // until that method runs again.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        return retrofit.newBuilder().baseUrl(baseUrl).build().create(service);
    }

}
