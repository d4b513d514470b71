/*
 * Builds one shared Retrofit client for the VOD server and exposes its endpoints as calls that
 * return Disposables. The OkHttp client uses 15-second connect and read timeouts, a header
 * interceptor followed by a body logger, and a Gson instance with custom numeric adapters. Each
 * wrapper method composes the endpoint's Observable with RxSchedulers and then subscribes the
 * caller's BaseDisposableObserver, which unwraps the Result envelope. Callers keep the returned
 * Disposable so they can cancel the request.
 */
package com.ixlalor.optvassistant.presenter.net.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.ixlalor.optvassistant.presenter.net.service.api.VodApi;
import com.ixlalor.optvassistant.presenter.net.service.callback.BaseDisposableObserver;
import com.ixlalor.optvassistant.presenter.net.service.callback.DoubleTypeAdapter;
import com.ixlalor.optvassistant.presenter.net.service.callback.IntegerTypeAdapter;
import com.ixlalor.optvassistant.presenter.net.service.callback.LoggingHeaderInterceptor;
import com.ixlalor.optvassistant.presenter.net.service.callback.LongTypeAdapter;
import com.ixlalor.optvassistant.vod.model.bean.response.Search;
import com.ixlalor.optvassistant.vod.model.bean.response.StaffDetail;
import com.ixlalor.tv.util.TvLog;

import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitService {

    /**
     * Cached in a static field so every instance shares one configured Gson.
     */
    private static Gson gson;
    private static RetrofitService instance;

    private VodApi api;

    private RetrofitService() {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS);

        //log-interceptor
        httpClientBuilder.addInterceptor(new LoggingHeaderInterceptor());
        // Application interceptors run in the order they are added, so the body logger sees the
        // request after the header interceptor has handled it.
        httpClientBuilder.addInterceptor(createLoggingInterceptor());

        Retrofit retrofit = new Retrofit.Builder().client(httpClientBuilder.build())
                .baseUrl(com.ixlalor.optvassistant.common.ServiceConstants.server("vod"))
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        api = retrofit.create(VodApi.class);
    }


    /**
     * Adapters are registered for both boxed and primitive types because Gson matches registered
     * adapters by exact type.
     */
    private static Gson createGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                    .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                    .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                    .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                    .registerTypeAdapter(Long.class, new LongTypeAdapter())
                    .registerTypeAdapter(long.class, new LongTypeAdapter())
                    .create();
        }
        return gson;
    }
    /**
     * Built on the first call. Later calls return the same instance and its API.
     */
    public static RetrofitService getInstance() {
        if (instance == null) {
            synchronized (RetrofitService.class) {
                instance = new RetrofitService();
            }
        }
        return instance;
    }

    private static HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                TvLog.logIfDebug("RetrofitService", message);
            }
        });
        // BODY level logs the headers and full body of each request and response, routed through
        // TvLog.logIfDebug.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return interceptor;
    }

    public VodApi getApi() {
        return api;
    }

    /**
     * subscribeWith returns the observer it was given, so the returned Disposable is the
     * subscriber itself.
     */
    public Disposable getHotWords(BaseDisposableObserver<List<String>> subscriber) {
        return api.getHotWords().compose(RxSchedulers.applySchedulers())
                .subscribeWith(subscriber);
    }

    public Disposable getStaffDetail(String staffId, BaseDisposableObserver<StaffDetail> subscriber) {
        return api.getStaffDetail(staffId).compose(RxSchedulers.applySchedulers())
                .subscribeWith(subscriber);
    }

    public Disposable getSuggest(String query, BaseDisposableObserver<List<String>> subscriber) {
        return api.getSuggest(query).compose(RxSchedulers.applySchedulers())
                .subscribeWith(subscriber);
    }

    /**
     * pageNo and pageSize go out as query parameters of the same names.
     */
    public Disposable getWhatever(int pageNo, int pageSize, BaseDisposableObserver<List<Search.DataSectionBean.DataSectionItemBean>> subscriber) {
        return api.getWhatever(pageNo, pageSize).compose(RxSchedulers.applySchedulers())
                .subscribeWith(subscriber);
    }

    public Disposable searchExecute(String query, int pageNo, int pageSize, BaseDisposableObserver<List<Search.DataSectionBean>> subscriber) {
        // pageNo and pageSize are sent as pn and ps.
        return api.searchExecute(query, pageNo, pageSize).compose(RxSchedulers.applySchedulers())
                .subscribeWith(subscriber);
    }

    public Disposable searchCategory(String channelId,String input, String category,int pageNo, int pageSize, BaseDisposableObserver<Search.DataSectionBean> subscriber) {
        // The arguments are reordered to match VodApi, where category comes last and is sent as
        // searchCategorys.
        return api.searchCategory(channelId, input, pageNo, pageSize, category).compose(RxSchedulers.applySchedulers())
                .subscribeWith(subscriber);
    }
}
