/*
 * Builds one shared Retrofit instance over an OkHttp client and hands out cached service proxies
 * from it. Each call passes through TokenInterceptor, which signs form bodies, and through
 * OAuthenticator, which refreshes the token and signs again on an auth challenge. Responses are
 * cached on disk and cookies persist in shared preferences. Scalars is registered before Gson, so
 * String bodies are handled as plain text. AgentConfig must already hold the context, gateway URL
 * and debug flag when getInstance is first called.
 */
package com.ixlalor.membership.sdk.http.manager;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.ixlalor.membership.sdk.AgentConfig;
import com.ixlalor.membership.sdk.http.interceptor.OAuthenticator;
import com.ixlalor.membership.sdk.http.interceptor.TokenInterceptor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class HttpManager {
    /**
     * Timeouts are given in seconds.
     */
    private static final int CONNECT_TIME_OUT = 20;
    private static final int WRITE_TIME_OUT = 20;
    private static final int READ_TIME_OUT = 20;
    private Retrofit mRetrofit;
    /**
     * Maps each service interface to its Retrofit proxy; entries are added lazily by create.
     */
    private Map<Class<?>, Object> mMap;

    /**
     * Class initialization builds the HttpManager on the first getInstance call, and it runs only
     * once even with concurrent callers.
     */
    private static class SingletonInstance {
        private static final HttpManager INSTANCE = new HttpManager();
    }

    public static HttpManager getInstance() {
        return SingletonInstance.INSTANCE;
    }

    /**
     * Synchronized so that concurrent callers share one proxy per interface; the unchecked cast
     * holds because each key maps to an object created for that class.
     */
    public synchronized <T> T create(final Class<T> service) {

        if (!mMap.containsKey(service)) {
            T t = mRetrofit.create(service);
            mMap.put(service, t);
        }

        return (T) mMap.get(service);
    }

    private HttpManager() {


        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Logs bodies only in debug mode. As a network interceptor, it sees the request after
        // TokenInterceptor has signed it.
        httpLoggingInterceptor.setLevel(AgentConfig.isDebug() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        //OkHttp
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(httpLoggingInterceptor)
                .addInterceptor(new TokenInterceptor())
                .authenticator(new OAuthenticator())
                .cache(getCache())
                .cookieJar(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(AgentConfig.getAppContext())))
                .connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS)
                .build();

        //retrofit
        mRetrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(AgentConfig.getAlitaGatewayUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        mMap = new HashMap<>();
    }

    /**
     * Caps the response cache at 10 × 1024 × 1024 = 10,485,760 bytes, stored in a response folder
     * under the app cache directory.
     */
    private Cache getCache() {
        //设置缓存路径
        File httpCacheDirectory = new File(AgentConfig.getAppContext().getCacheDir(), "response");
        //设置缓存 10M
        return new Cache(httpCacheDirectory, 10 * 1024 * 1024);
    }

}
