/*
 * Lazily built singleton that hands out Retrofit service proxies over a TLS client. Each client
 * takes its socket factory and trust manager from SslContextHolder and adds a custom hostname
 * check, body logging, a devicemac header and connection retries. Three Retrofit instances (normal
 * at 10 s, long and silent at 100 s) are each built once, and every later call clones one with the
 * caller's base URL, so the OkHttp client and its timeouts are fixed on first use.
 * createClientBuilder also replaces the loggingInterceptor field, so later level changes reach
 * only the interceptor built most recently.
 */
package com.ixlalor.tv.call.api.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixlalor.tv.AppContextHolder;
import com.ixlalor.tv.call.api.transport.SslContextHolder;
import com.ixlalor.tv.util.TvLog;
import com.ixlalor.tv.util.UuidUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpsRetrofitManager {

    private static volatile HttpsRetrofitManager instance;
    private Retrofit retrofit;
    private Retrofit longRetrofit;
    private Retrofit silentRetrofit;
    private String keyPassword;
    private String keystoreFile;
    private String deviceMac;
    private HttpLoggingInterceptor loggingInterceptor;
    private final Context context;

    /**
     * Runs once, from getInstance. The devicemac header value is derived here from
     * UuidUtils.getP2pUuid, so it stays fixed for the singleton's lifetime.
     */
    private HttpsRetrofitManager(Context context) {
        TvLog.logDebug(ApiConfig.logTag, "HttpsRetrofitManager");
        this.context = context;
        String pwd = "<keystore-password>";
        String file = "tclient.bks";
        String mac = UuidUtils.bytesToHexUpper(UuidUtils.getP2pUuid(context));
        setCredentials(pwd, file, mac);
    }

    /**
     * Makes a fresh builder on every call and loads the socket factory with the stored key
     * password and keystore file, so setCredentials must have run first. It also overwrites
     * loggingInterceptor.
     */
    private OkHttpClient.Builder createClientBuilder() {
        SSLSocketFactory sslSocketFactory = SslContextHolder.getInstance().createSocketFactory(context, keyPassword, keystoreFile);
        X509TrustManager trustManager = SslContextHolder.getInstance().getTrustManager();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.sslSocketFactory(sslSocketFactory, trustManager);
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {

                String currentDeviceIp = SslContextHolder.certificateAlias;
                boolean verified;
                if (currentDeviceIp == null) {
                    verified = HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                } else {
                    verified = hostname.equals(currentDeviceIp)
                            || hostname.equals(SslContextHolder.certificatePassword);
                }
                TvLog.logIfDebug(ApiConfig.logTag,
                        "hostname: " + hostname + ", currentDevice ip: " + SslContextHolder.certificateAlias
                        + " requestDeviceIp:" + SslContextHolder.certificatePassword);
                return verified;
            }
        });
        //添加日志拦截器
        HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.BODY;
        loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                TvLog.logIfDebug(ApiConfig.logTag, "OkHttp====Message:" + message);
            }
        });
        loggingInterceptor.setLevel(logLevel);
        // Added before the header interceptor, so as an application interceptor it logs each
        // request before devicemac is added.
        builder.addInterceptor(loggingInterceptor);
        //修改请求头
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // header() replaces any devicemac value already present, and OkHttp rejects a null
                // value, so deviceMac must be set. Method and body carry over unchanged.
                Request requestSubscribe = request.newBuilder()
                        .header("devicemac", deviceMac)
                        .method(request.method(), request.body())
                        .build();
                return chain.proceed(requestSubscribe);
            }
        });
        // Each phase gets 10 s; with retryOnConnectionFailure, OkHttp may quietly retry a failed
        // connection.
        builder.connectTimeout(10000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(10000, TimeUnit.MILLISECONDS);
        builder.readTimeout(10000, TimeUnit.MILLISECONDS);
        builder.retryOnConnectionFailure(true);

        return builder;
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the second check inside the lock stops two threads from both
     * constructing one.
     */
    public static HttpsRetrofitManager getInstance() {
        if (instance == null) {
            synchronized (HttpsRetrofitManager.class) {
                if (instance == null) {
                    instance = new HttpsRetrofitManager(AppContextHolder.getAppContext());
                }
            }
        }
        return instance;
    }

    private void setCredentials(String pwd, String file, String hexUpper) {
        keyPassword = pwd;
        keystoreFile = file;
        deviceMac = hexUpper;
    }

    /**
     * The first call fixes the client and converters, and its baseUrl only seeds the builder. Each
     * call then clones with its own baseUrl, which Retrofit requires to end in '/' when it has a
     * path; ApiConfig URLs have no path.
     */
    public <T> T createService(Class<T> service, String baseUrl) {

        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .client(createClientBuilder().build())
                    // callbacks on the main thread, as Retrofit gives them on Android, on any JVM
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(baseUrl).build();
        }

        return retrofit.newBuilder().baseUrl(baseUrl).build().create(service);
    }

    public <T> T createLongTimeoutService(Class<T> service, String baseUrl) {
        // Every call builds a new client builder, which also replaces loggingInterceptor, but that
        // builder's client is used only when longRetrofit is first created.
        OkHttpClient.Builder okhttpclientBuilder = createClientBuilder();

        // 100 * 1000 ms = 100 s for read, connect and write, ten times the 10 s set in
        // createClientBuilder.
        okhttpclientBuilder.readTimeout(100 * 1000, TimeUnit.MILLISECONDS);
        okhttpclientBuilder.connectTimeout(100 * 1000, TimeUnit.MILLISECONDS);
        okhttpclientBuilder.writeTimeout(100 * 1000, TimeUnit.MILLISECONDS);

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
        // The builder is made only on first use, so later calls leave loggingInterceptor
        // untouched.
        if (silentRetrofit == null) {
            OkHttpClient.Builder okhttpclientBuilder = createClientBuilder();

            okhttpclientBuilder.connectTimeout(100000, TimeUnit.MILLISECONDS);
            okhttpclientBuilder.writeTimeout(100000, TimeUnit.MILLISECONDS);
            okhttpclientBuilder.readTimeout(100000, TimeUnit.MILLISECONDS);

            silentRetrofit = new Retrofit.Builder()
                    .client(okhttpclientBuilder.build())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(baseUrl).build();
        }

        // Runs on every call and sets to NONE whichever interceptor loggingInterceptor holds at
        // that moment. Right after the first silent call, that is the silent client's own
        // interceptor, so that client stops logging bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        return silentRetrofit.newBuilder().baseUrl(baseUrl).build().create(service);
    }

}
