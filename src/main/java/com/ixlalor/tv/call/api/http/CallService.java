/*
 * Retrofit declaration of the TV-side HTTP endpoints, where each method maps to one path and
 * returns an unexecuted Call that the caller must execute or enqueue. Arguments travel as query
 * parameters, a path segment, a header or a multipart part, and POST methods with no body argument
 * send an empty body. JSON replies are parsed by the Gson converter into Result, ListResult or the
 * other bean types. Methods declared with ResponseBody get the raw bytes unparsed, and the caller
 * must close that body.
 */
package com.ixlalor.tv.call.api.http;

import com.ixlalor.tv.call.api.bean.AppInfo;
import com.ixlalor.tv.call.api.bean.CommandReponse;
import com.ixlalor.tv.call.api.bean.DisplayItem;
import com.ixlalor.tv.call.api.bean.FeedbackInfo;
import com.ixlalor.tv.call.api.bean.HttpDeviceInfo;
import com.ixlalor.tv.call.api.bean.ListResult;
import com.ixlalor.tv.call.api.bean.PermissionResult;
import com.ixlalor.tv.call.api.bean.PinCodeResponse;
import com.ixlalor.tv.call.api.bean.RCStateBean;
import com.ixlalor.tv.call.api.bean.Result;
import com.ixlalor.tv.call.api.bean.Timer;
import com.ixlalor.tv.call.api.bean.UsageStats;
import com.ixlalor.tv.call.api.bean.VipInfo;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface CallService {

    @POST("/getTvNetWorkState")
    Call<Result<Integer>> getTvNetworkState();

    @GET("/")
    Call<Result<HttpDeviceInfo>> getDeviceInfo();

    @Multipart
    @POST("/uploadFile")
    Call<ResponseBody> uploadFile(@Header("mime_type") String mediaType, @Part MultipartBody.Part file);

    @POST("/startCasting")
    Call<Result<CommandReponse>> startCasting();

    @POST("/startOneplusHome")
    Call<Result<CommandReponse>> startOneplusHome();

    @POST("/switchToIME")
    Call<Result<CommandReponse>> switchToIme();

    @POST("/switchIMEBack")
    Call<Result<CommandReponse>> switchImeBack();

    /**
     * Booleans are sent as the strings true or false, so append=true gives add=true, and a null
     * text drops the text parameter entirely.
     */
    @POST("/text")
    Call<Result<CommandReponse>> sendText(@Query("text") String text, @Query("add") boolean append, @Query("startCursor") int startCursor);

    @POST("/apps")
    Call<ListResult<AppInfo>> getApps();

    /**
     * packageName is URL-encoded into a single path segment: dots stay as they are, while a slash
     * would become %2F.
     */
    @GET("/icon/{packageName}")
    Call<ResponseBody> getAppIcon(@Path("packageName") String packageName);

    @POST("/run")
    Call<Result<CommandReponse>> runApp(@Query("packageName") String packageName);

    @GET("/uploadFile/pingcode")
    Call<PinCodeResponse> getPingCode();

    @POST("/setDeviceName")
    Call<Result<CommandReponse>> setDeviceName(@Query("deviceName") String deviceName);

    @POST("/phone")
    Call<Result<CommandReponse>> dialPhone(@Query("come") String come);

    @POST("/clearBackgroundProcess")
    Call<Result<CommandReponse>> clearBackgroundProcess();

    @POST("/getMuteMode")
    Call<Result<Integer>> getMuteMode();

    @POST("/callGlobalAppList")
    Call<Result<CommandReponse>> callGlobalAppList();

    @POST("/callGlobalMenu")
    Call<Result<CommandReponse>> callGlobalMenu();

    /**
     * Each argument becomes a query parameter under a different name; for example
     * isSupportTrustDevice is sent as waitUserOperatorResult and mac as deviceMac. Null arguments
     * are left out.
     */
    @POST("/requestConnectPermission")
    Call<PermissionResult> requestConnectPermission(@Query("deviceName") String deviceName,
                                                    @Query("deviceMac") String mac,
                                                    @Query("deviceIp") String deviceIp,
                                                    @Query("brand") String brand,
                                                    @Query("model") String model,
                                                    @Query("waitUserOperatorResult") boolean isSupportTrustDevice);

    /**
     * The type integer goes in the query, so type 2 yields /uploadFile/finish?type=2.
     */
    @GET("/uploadFile/finish")
    Call<ResponseBody> finishUploadFile(@Query("type") int type);

    @POST("/shareHotSpot")
    Call<Result<Boolean>> shareHotSpot(@Query("config") String config);

    @POST("/getTimer")
    Call<Result<Timer>> getTimer();

    @POST("/setSleepTimer")
    Call<Result<Boolean>> setSleepTimer(@Query("sleepTimer") int time);

    /**
     * Hour and minute are sent as separate decimal integers without zero padding, so 22 and 5 give
     * hour=22&minute=5.
     */
    @POST("/setPowerOffTimer")
    Call<Result<Boolean>> setPowerOffTimer(@Query("hour") int hour, @Query("minute") int minute);

    /**
     * usageInterval is passed through as text and amount as an integer, so ("X", 7) sends
     * usageInterval=X&amount=7; queryNetworkUsageStats below encodes the same pair.
     */
    @POST("/queryScreenUsageStats")
    Call<Result<UsageStats>> queryScreenUsageStats(@Query("usageInterval") String usageInterval, @Query("amount") int amount);

    @POST("/queryNetworkUsageStats")
    Call<Result<UsageStats>> queryNetworkUsageStats(@Query("usageInterval") String usageInterval, @Query("amount") int amount);

    @POST("/obtainErosVipInfo")
    Call<Result<VipInfo>> getErosVipInfo();

    /**
     * The parameter named screen is sent as hasBorder.
     */
    @POST("/screenshot")
    Call<ResponseBody> takeScreenshot(@Query("hasBorder") boolean screen);

    @POST("/getRecordVideo")
    Call<ResponseBody> getRecordVideo(@Query("videoPath") String videoPath);

    @GET("/getGifZip")
    Call<ResponseBody> downloadGifZip(@Query("zipName") String zipName);

    @POST("/getRemoteControlBattery")
    Call<Result<RCStateBean>> getRemoteControlBattery();

    @POST("/obtainVoiceState")
    Call<Result<Boolean>> getVoiceState();

    @POST("/obtainFeatureList")
    Call<Result<CommandReponse>> getFeatureList();

    @POST("/setPowerOffTimerType")
    Call<Result<Boolean>> setPowerOffTimerType(@Query("powerOffTimerType") int type);

    @POST("/obtainSerialNum")
    Call<Result<CommandReponse>> obtainSerialNum();

    @POST("/obtainUUID")
    Call<Result<CommandReponse>> getUuid();

    @POST("/obtainFeedbackInfo")
    Call<Result<FeedbackInfo>> getFeedbackInfo();

    @POST("/obtainVolume")
    Call<Result<Integer>> getVolume();

    @POST("/obtainTVTopActivity")
    Call<Result<CommandReponse>> getTvTopActivity();

    @POST("/startLiveTV")
    Call<Result<CommandReponse>> startLiveTv();

    /**
     * The JSON travels in the query string rather than the body, so Retrofit URL-encodes its
     * braces and quotes, and the URL grows with the payload.
     */
    @POST("/startPlayCp")
    Call<Result<CommandReponse>> startPlayCp(@Query("playJson") String playJson);


    /**
     * The four named parameters come first, then each extraMap entry as its own query parameter in
     * the map's iteration order. Retrofit throws IllegalArgumentException for a null map or a null
     * key or value, while null named arguments are simply omitted.
     */
    @POST("/openApp")
    Call<ResponseBody> openApp(@Query("packageName") String packageName,
                               @Query("intentAction") String intentAction,
                               @Query("intentCategory") String intentCategory,
                               @Query("uriData") String uriData,
                               @QueryMap Map<String, String> extraMap);

    @POST("/obtainFeedbackLog")
    Call<ResponseBody> obtainFeedbackLog();

    @POST("/obtainHistoryRecord")
    Call<ListResult<DisplayItem>> getHistoryRecord();
}
