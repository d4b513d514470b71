/*
 * Builds a Retrofit client for the feedback service, using OkHttp with 15-second timeouts, a Gson
 * converter with custom numeric type adapters and RxJava2 call adapters. requestToken sends the
 * device's OAuth credentials as form fields and its identity values as headers, and returns the
 * token response as an Observable. submitFeedback sends a multipart request with the report as
 * JSON, the access token and an optional image file. Both return cold Observables, so nothing is
 * sent until a caller subscribes.
 */
package com.ixlalor.optvassistant.feedback.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.ixlalor.optvassistant.common.ServiceConstants;
import com.ixlalor.optvassistant.feedback.report.ReportData;
import com.ixlalor.optvassistant.feedback.response.AuthResponse;
import com.ixlalor.optvassistant.feedback.response.ReportResponse;
import com.ixlalor.optvassistant.presenter.net.service.callback.DoubleTypeAdapter;
import com.ixlalor.optvassistant.presenter.net.service.callback.IntegerTypeAdapter;
import com.ixlalor.optvassistant.presenter.net.service.callback.LongTypeAdapter;
import com.ixlalor.tv.call.api.bean.FeedbackInfo;
import com.ixlalor.tv.util.TvLog;

import io.reactivex.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public class FeedbackApiClient {

  private static Gson gson;

  /**
   * Paths start with "/", so Retrofit resolves them against the host of the base URL and ignores
   * any path that the base URL carries.
   */
  interface FeedbackService {

    @FormUrlEncoded
    @POST("/oauth/token")
    Observable<AuthResponse> requestToken(
        @FieldMap Map<String, String> data, @HeaderMap Map<String, String> header);

    @Multipart
    @POST("/report/reportIssue")
    Observable<ReportResponse> reportIssue(
        @PartMap Map<String, RequestBody> reportInfo,
        @Part MultipartBody.Part body,
        @Header("User-Agent") String userAgent);
  }

  private static FeedbackApiClient instance;
  private FeedbackService service;

  public static FeedbackApiClient getInstance() {
    if (instance == null) {
      synchronized (FeedbackApiClient.class) {
        // The instance is created inside the lock, without a second null check there.
        instance = new FeedbackApiClient();
      }
    }
    return instance;
  }

  /**
   * Builds a single Gson once and caches it. Adapters are registered for both the boxed and
   * primitive int, double and long types so that both field kinds use them.
   */
  private static Gson createGson() {
    if (gson == null) {
      GsonBuilder gsonBuilder = new GsonBuilder();
      gsonBuilder.registerTypeAdapter(Integer.class, new IntegerTypeAdapter());
      gsonBuilder.registerTypeAdapter(int.class, new IntegerTypeAdapter());
      gsonBuilder.registerTypeAdapter(Double.class, new DoubleTypeAdapter());
      gsonBuilder.registerTypeAdapter(double.class, new DoubleTypeAdapter());
      gsonBuilder.registerTypeAdapter(Long.class, new LongTypeAdapter());
      gsonBuilder.registerTypeAdapter(long.class, new LongTypeAdapter());
      gson = gsonBuilder.create();
    }
    return gson;
  }

  public static RequestBody createTextBody(String body) {
    // Text parts carry the multipart/form-data media type, the same one used for the image part.
    return RequestBody.create(MediaType.parse("multipart/form-data"), body);
  }

  private static HttpLoggingInterceptor createLoggingInterceptor() {
    HttpLoggingInterceptor logging =
        new HttpLoggingInterceptor(
            new HttpLoggingInterceptor.Logger() {
              @Override
              public void log(String message) {
                TvLog.logDebug("FeedbackRetrofitService", message);
              }
            });
    // At level NONE the interceptor writes nothing, so the TvLog callback runs only if the level
    // is raised.
    logging.setLevel(HttpLoggingInterceptor.Level.NONE);
    return logging;
  }

  private FeedbackApiClient() {
    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).addInterceptor(createLoggingInterceptor()).build();
    // The base URL comes from the "report" service entry in ServiceConstants.
    String endpoint = ServiceConstants.server("report");
    Retrofit retrofit = new Retrofit.Builder().client(client).baseUrl(endpoint).addConverterFactory(GsonConverterFactory.create(createGson())).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
    service = retrofit.create(FeedbackService.class);
  }

  public Observable<AuthResponse> requestToken(FeedbackInfo feedbackInfo) {
    Map<String, String> data = new HashMap<>();
    data.put("client_id", feedbackInfo.getClient_id());
    data.put("client_secret", feedbackInfo.getClient_secret());
    data.put("grant_type", feedbackInfo.getGrant_type());
    data.put("scope", feedbackInfo.getScope());
    Map<String, String> header = new HashMap<>();
    // These identity values go in headers, while the client credentials go in the form body.
    header.put("device-id", feedbackInfo.getSn());
    header.put("rom-version", feedbackInfo.getRomVersion());
    header.put("finger-print", feedbackInfo.getFingerPrint());
    header.put("sub-branch", feedbackInfo.getSubBranch());
    header.put("User-Agent", feedbackInfo.getUserAgent());
    return service.requestToken(data, header);
  }

  public Observable<ReportResponse> submitFeedback(
      ReportData data, String accessToken, String userAgent, File imageFile) {
    MultipartBody.Part body = null;
    Map<String, RequestBody> reportInfo = new HashMap<>();
    // The report is serialised with a plain Gson, not with the instance from createGson that has
    // the custom adapters.
    String dataJson = new Gson().toJson(data);
    // The file part is built only for an existing file; otherwise body stays null.
    if (imageFile != null && imageFile.exists()) {
      RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile);
      body = MultipartBody.Part.createFormData("upload_file", imageFile.getName(), requestFile);
    }

    reportInfo.put("data", FeedbackApiClient.createTextBody(dataJson));
    reportInfo.put("access_token", FeedbackApiClient.createTextBody(accessToken));
    return service.reportIssue(reportInfo, body, userAgent);
  }
}
