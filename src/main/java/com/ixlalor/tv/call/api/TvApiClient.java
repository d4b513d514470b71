/*
 * Acts as a process-wide client for a networked device's HTTP API. Each public method builds a
 * Retrofit CallService through one of the static factories, sends one request, and turns the reply
 * into calls on a listener the caller supplies. The factories choose HTTP or HTTPS from the shared
 * SslContextHolder.enabled flag; getWifiDeviceInfoByIp sets that flag to true once an HTTPS probe
 * gets any response, so later requests switch scheme. Most methods enqueue and report back later,
 * but uploadFile and the three string getters execute synchronously and block their thread.
 * Discovery is handed to MulticastManager, DiscoveryManager and ScanTask, and each address they
 * report is probed and turned into a WifiDeviceInfo.
 */
package com.ixlalor.tv.call.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.ixlalor.tv.call.api.bean.AppInfo;
import com.ixlalor.tv.call.api.bean.CommandReponse;
import com.ixlalor.tv.call.api.bean.DisplayItem;
import com.ixlalor.tv.call.api.bean.FeedbackInfo;
import com.ixlalor.tv.call.api.bean.HttpDeviceInfo;
import com.ixlalor.tv.call.api.bean.InputMessage;
import com.ixlalor.tv.call.api.bean.ListResult;
import com.ixlalor.tv.call.api.bean.PermissionResult;
import com.ixlalor.tv.call.api.bean.PinCodeResponse;
import com.ixlalor.tv.call.api.bean.RCStateBean;
import com.ixlalor.tv.call.api.bean.Result;
import com.ixlalor.tv.call.api.bean.Timer;
import com.ixlalor.tv.call.api.bean.UsageStats;
import com.ixlalor.tv.call.api.bean.VipInfo;
import com.ixlalor.tv.call.api.bean.WifiDeviceInfo;
import com.ixlalor.tv.call.api.http.ApiConfig;
import com.ixlalor.tv.call.api.http.CallService;
import com.ixlalor.tv.call.api.http.HttpsRetrofitManager;
import com.ixlalor.tv.call.api.http.RetrofitManager;
import com.ixlalor.tv.call.api.network.ConnectionManager;
import com.ixlalor.tv.call.api.network.DiscoveryManager;
import com.ixlalor.tv.call.api.network.MulticastManager;
import com.ixlalor.tv.call.api.network.ScanTask;
import com.ixlalor.tv.call.api.transport.SslContextHolder;
import com.ixlalor.tv.call.api.transport.StatusListener;
import com.ixlalor.tv.call.api.worker.BitmapWorker;
import com.ixlalor.tv.call.api.worker.HttpRequestWorker;
import com.ixlalor.tv.util.TvLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Singleton reached through getInstance(); the constructor is private, so every caller shares the
 * same workers and the same tracked upload call.
 */
public class TvApiClient implements ApiClient{
    /**
     * Volatile so that the double-checked locking in getInstance cannot hand another thread a
     * reference to a half-constructed client.
     */
    private static volatile TvApiClient instance;
    private ConnectionManager deviceManager;
    /**
     * Worker that receives the InputMessage objects queued by the deprecated sendText; this class
     * only enqueues into it and never reads from it.
     */
    private HttpRequestWorker inputMessageSender;
    /**
     * Holds the most recent call made by uploadFile so that cancelUpload can cancel it; each new
     * upload overwrites it, so only the latest upload can be cancelled.
     */
    private Call<ResponseBody> uploadCall;
    /**
     * BitmapWorker that takes screenshot requests; takeScreenshot hands it the restart flag and
     * the listener.
     */
    private BitmapWorker connectionHelper;
    private TvApiClient()
    {
        deviceManager=ConnectionManager.getInstance();
        inputMessageSender=new HttpRequestWorker();
        connectionHelper=new BitmapWorker();
    }

    /**
     * Default service factory used by most request methods. It reads SslContextHolder.enabled on
     * every call, so flipping that flag changes the scheme of every request built afterwards
     * without any other reset.
     */
    public static CallService getService()
    {
        TvLog.logDebug(ApiConfig.logTag, "httpsEnable? " + SslContextHolder.enabled);
        return SslContextHolder.enabled ? HttpsRetrofitManager.getInstance().createService(CallService.class, ApiConfig.buildHttpsUrl())
                : RetrofitManager.getInstance().createService(CallService.class, ApiConfig.buildHttpUrl());
    }

    /**
     * Builds a service aimed at an explicit host instead of the configured one, with the scheme
     * chosen by the caller rather than by the shared flag; discovery and permission requests use
     * it to probe addresses that are not yet the current device.
     */
    public static CallService getServiceForHost(String ip, boolean enableSsl)
    {
        return enableSsl ? HttpsRetrofitManager.getInstance().createService(
                CallService.class, ApiConfig.buildHttpsUrlForHost(ip)) :
                RetrofitManager.getInstance().createService(
                        CallService.class, ApiConfig.buildHttpUrlForHost(ip));
    }

    /**
     * Same scheme choice as getService, but built with the managers' long-timeout variant;
     * obtainFeedbackLog uses it for its streamed download.
     */
    public static CallService getPlainService(){
        TvLog.logDebug(ApiConfig.logTag, "httpsEnable? " + SslContextHolder.enabled);
        return SslContextHolder.enabled ? HttpsRetrofitManager.getInstance().createLongTimeoutService(CallService.class, ApiConfig.buildHttpsUrl())
                : RetrofitManager.getInstance().createLongTimeoutService(CallService.class, ApiConfig.buildHttpUrl());
    }

    /**
     * Same scheme choice as getService, built with the managers' silent variant; only uploadFile
     * uses it.
     */
    public static CallService getUploadService()
    {
        return SslContextHolder.enabled ? HttpsRetrofitManager.getInstance().createSilentService(CallService.class, ApiConfig.buildHttpsUrl())
                : RetrofitManager.getInstance().createSilentService(CallService.class, ApiConfig.buildHttpUrl());
    }

    /**
     * Asynchronously fetches an Integer state code and hands it to listener.onStep.
     */
    public void getTvNetworkState(final ProgressListener listener) {
        Call<Result<Integer>> call = TvApiClient.getService().getTvNetworkState();
        call.enqueue(new Callback<Result<Integer>>() {
            @Override
            public void onResponse(Call<Result<Integer>> call, Response<Result<Integer>> response) {
                Result<Integer> result = response.body();
                if (result != null) {
                    int code = result.getCode();
                    Integer reponse=result.getData();
                    // The data can be null even when the body is present; it is passed on as is,
                    // so onStep must accept null.
                    listener.onStep(reponse);
                    TvLog.logDebug(ApiConfig.logTag, "code = " + code + "tv network state code = " + result.getData());
                } else {
                    TvLog.logError(ApiConfig.logTag, "tv network state result is null");
                    // A missing body and a transport failure are reported with different codes
                    // here: 500 for the empty body, 404 in onFailure.
                    listener.onEvent(500);
                }
            }

            @Override
            public void onFailure(Call<Result<Integer>> call, Throwable t) {
                listener.onEvent(404);
            }
        });
    }



    /**
     * Double-checked locking: the unsynchronized null test avoids locking once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from
     * building two clients.
     */
    public static TvApiClient getInstance() {
        if (instance == null) {
            synchronized (TvApiClient.class) {
                if (instance == null) {
                    instance = new TvApiClient();
                }
            }
        }

        return instance;
    }

    /**
     * Asynchronously reads an Integer and delivers it through onCode; an empty body and a
     * transport failure both end in onEvent(500).
     */
    public void obtainVolume(final CodeListener listener) {
        Call<Result<Integer>> call = getService().getVolume();
        call.enqueue(new Callback<Result<Integer>>() {
            @Override
            public void onResponse(Call<Result<Integer>> call, Response<Result<Integer>> response) {

                Result<Integer> result = response.body();
                if (result != null) {
                    int code = result.getCode();
                    Integer reponse = result.getData();
                    listener.onCode(reponse);
                    TvLog.logDebug(ApiConfig.logTag, "code = " + code + "commandReponse = " + result.getData());
                } else {
                    TvLog.logError(ApiConfig.logTag, "obtainVolume failed,result is null");
                    listener.onEvent(500);
                }
            }

            @Override
            public void onFailure(Call<Result<Integer>> call, Throwable t) {
                listener.onEvent(500);
            }
        });
    }

    /**
     * Shared by the first and second attempts of getWifiDeviceInfoByIp. It needs all three of a
     * 2xx status, a body and non-null data; failing any one gives onEvent(500), and a non-2xx
     * reply never triggers the HTTPS retry.
     */
    private void handleDeviceInfoResponse(Response<Result<HttpDeviceInfo>> response, WifiListener listener) {
        if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
            HttpDeviceInfo httpDeviceInfo = response.body().getData();
            // Maps the HTTP bean onto a WifiDeviceInfo. The MAC is upper-cased when present, for
            // example "ab:cd:ef" becomes "AB:CD:EF", and the device name comes from getDevice().
            // The result is marked activated and not selected.
            WifiDeviceInfo info = WifiDeviceInfo.newBuilder()
                    .ip(httpDeviceInfo.getIp())
                    .p2pIp(httpDeviceInfo.getP2pIp())
                    .mac(httpDeviceInfo.getMac() == null ? null : httpDeviceInfo.getMac().toUpperCase())
                    .blueMac(httpDeviceInfo.getBlueMac())
                    .name(httpDeviceInfo.getDevice())
                    .type(httpDeviceInfo.getType())
                    .model(httpDeviceInfo.getModel())
                    .versionName(httpDeviceInfo.getVersionName())
                    .versionCode(httpDeviceInfo.getVersionCode())
                    .isActivated(true)
                    .isSelected(false)
                    .build();
            listener.onWifiDevice(info);
        } else {
            listener.onEvent(500);
        }
    }

    /**
     * Probes one address for device info in two stages: plain HTTP first, then HTTPS only if the
     * HTTP call fails at the transport level. An HTTP reply with an error status still counts as a
     * response and is not retried.
     */
    public void getWifiDeviceInfoByIp(final String ip, WifiListener listener) {
        // plain http first, https as fallback
        TvLog.logDebug("OPFindDevPresenter", "obtainWifiDeviceInfoByIp: " + ip);
        // Scheme passed explicitly as false, so this first attempt ignores the shared
        // SslContextHolder flag.
        CallService service = getServiceForHost(ip, false);
        service.getDeviceInfo().enqueue(new Callback<Result<HttpDeviceInfo>>() {
            @Override
            public void onResponse(Call<Result<HttpDeviceInfo>> call, Response<Result<HttpDeviceInfo>> response) {
                handleDeviceInfoResponse(response, listener);
            }

            @Override
            public void onFailure(Call<Result<HttpDeviceInfo>> call, Throwable t) {
                TvLog.logDebug(ApiConfig.logTag, "obtainWifiDeviceInfoByIp failed1:" + t.getMessage());
                // retry over https
                retryWithHost(ip, listener);
            }

            // Private helper on the anonymous callback, so it can reach the ip and listener the
            // outer callback captured.
            private void retryWithHost(String host, WifiListener cb) {
                CallService tlsService = getServiceForHost(host, true);
                tlsService.getDeviceInfo().enqueue(new Callback<Result<HttpDeviceInfo>>() {
                    @Override
                    public void onResponse(Call<Result<HttpDeviceInfo>> c2, Response<Result<HttpDeviceInfo>> r2) {
                        // Any HTTPS response, even one with an error status, flips the global
                        // flag, so every later getService, getPlainService and getUploadService
                        // call uses HTTPS. This runs before the body is checked.
                        SslContextHolder.enabled = true;
                        handleDeviceInfoResponse(r2, cb);
                    }

                    @Override
                    public void onFailure(Call<Result<HttpDeviceInfo>> c2, Throwable t2) {
                        TvLog.logDebug(ApiConfig.logTag, "obtainWifiDeviceInfoByIp failed2:" + t2.getMessage());
                        // Both attempts failed at the transport level, so the listener gets
                        // onEvent(500), the same code handleDeviceInfoResponse uses for a bad
                        // reply.
                        cb.onEvent(500);
                    }
                });
            }
        });
    }

    /**
     * Enqueues the service's finishUploadFile request with the given code; both callbacks are
     * empty, so the caller gets no result.
     */
    public void setVolumeLevel(int code) {
        getService().finishUploadFile(code).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Convenience overload that sends the new name without a success callback.
     */
    public void setDeviceName(String deviceName) {
        setDeviceNameWithCallback(deviceName, null);
    }

    /**
     * Sends the name asynchronously. onSuccess runs only when a response body arrives; an empty
     * body is only logged, and a transport failure is silently dropped.
     */
    public void setDeviceNameWithCallback(String deviceName, final Runnable onSuccess) {
        getService().setDeviceName(deviceName).enqueue(new Callback<Result<CommandReponse>>() {
            @Override
            public void onResponse(Call<Result<CommandReponse>> call, Response<Result<CommandReponse>> response) {

                Result<CommandReponse> result = response.body();

                if (result != null) {
                    int code = result.getCode();
                    CommandReponse commandReponse = result.getData();
                    TvLog.logInfo(ApiConfig.logTag, "setDeviceName code = " + code + "commandReponse = " + commandReponse.getMessage());
                    // A null onSuccess is allowed, which is how setDeviceName reuses this method.
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                } else {
                    TvLog.logError(ApiConfig.logTag, "setDeviceName failed,result is null");
                }
            }

            @Override
            public void onFailure(Call<Result<CommandReponse>> call, Throwable t) {

            }
        });
    }

    /**
     * Calls dialPhone with the string "false"; enablePhoneVolumeAdjust sends the same request with
     * "true". The outcome is only logged and no listener is notified.
     */
    public void restorePhoneCommingVolume() {
        getService().dialPhone("false").enqueue(new Callback<Result<CommandReponse>>() {
            @Override
            public void onResponse(Call<Result<CommandReponse>> call, Response<Result<CommandReponse>> response) {
                Result<CommandReponse> result = response.body();

                if (result != null) {
                    int code = result.getCode();
                    CommandReponse commandReponse = result.getData();
                    TvLog.logInfo(ApiConfig.logTag, "restorePhoneCommingVolume code = " + code + "commandReponse = " + commandReponse);
                } else {
                    TvLog.logError(ApiConfig.logTag, "restorePhoneCommingVolume failed,result is null");
                }
            }

            @Override
            public void onFailure(Call<Result<CommandReponse>> call, Throwable t) {

            }
        });
    }

    /**
     * Asks the service to run the given package; the reply is only logged, and a transport failure
     * is ignored.
     */
    public void runApp(String pkg) {
        getService().runApp(pkg).enqueue(new Callback<Result<CommandReponse>>() {
            @Override
            public void onResponse(Call<Result<CommandReponse>> call, Response<Result<CommandReponse>> response) {
                Result<CommandReponse> result = response.body();

                if (result != null) {
                    int code = result.getCode();
                    CommandReponse commandReponse = result.getData();
                    TvLog.logInfo(ApiConfig.logTag, "runApp code = " + code + "commandReponse = " + commandReponse.getMessage());
                } else {
                    TvLog.logError(ApiConfig.logTag, "runApp failed,result is null");
                }
            }

            @Override
            public void onFailure(Call<Result<CommandReponse>> call, Throwable t) {

            }
        });
    }

    /**
     * Asynchronously sends the SSID. The listener is optional: a true result calls onDisconnect,
     * while a false result, an empty body or a transport failure all call onEvent(-1).
     */
    public void shareHotSpot(String ssid, final DisconnectListener listener) {
        getService().shareHotSpot(ssid).enqueue(new Callback<Result<Boolean>>() {
            @Override
            public void onResponse(Call<Result<Boolean>> call, Response<Result<Boolean>> response) {
                if (response.body() != null) {
                    Boolean success = response.body().getData();
                    if (listener != null) {
                        // The Boolean data is unboxed directly for the branch.
                        if (success) {
                            listener.onDisconnect();
                        } else {
                            listener.onEvent(-1);
                        }
                    }
                } else {
                    TvLog.logError(ApiConfig.logTag, "shareHotSpot failed,result is null");
                    if (listener!=null){
                        listener.onEvent(-1);
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<Boolean>> call, Throwable t) {
                if (listener != null) {
                    listener.onEvent(-1);
                }
            }
        });
    }

    /**
     * Enqueues clearBackgroundProcess; the result is written to the log only.
     */
    public void clearBackgroundProcess() {
        getService().clearBackgroundProcess().enqueue(new Callback<Result<CommandReponse>>() {
            @Override
            public void onResponse(Call<Result<CommandReponse>> call, Response<Result<CommandReponse>> response) {
                Result<CommandReponse> result = response.body();

                if (result != null) {
                    int code = result.getCode();
                    CommandReponse commandReponse = result.getData();
                    TvLog.logInfo(ApiConfig.logTag, "clearBackgroundProcess code = " + code + "commandReponse = " + commandReponse.getMessage());
                } else {
                    TvLog.logError(ApiConfig.logTag, "clearBackgroundProcess failed,result is null");
                }
            }

            @Override
            public void onFailure(Call<Result<CommandReponse>> call, Throwable t) {

            }
        });
    }

    /**
     * Fetches a PIN code and passes it on through onMode. The body here is a bare PinCodeResponse
     * rather than a Result wrapper, so there is no code field to log.
     */
    public void requestPinCode(final ModeListener listener) {
        getService().getPingCode().enqueue(new Callback<PinCodeResponse>() {
            @Override
            public void onResponse(Call<PinCodeResponse> call, Response<PinCodeResponse> response) {
                PinCodeResponse pinCodeResponse = response.body();
                if (pinCodeResponse != null) {
                    TvLog.logDebug(ApiConfig.logTag, "requestPinCode: received");
                    // Only the fact that a response arrived is logged; the PIN value itself goes
                    // only to the listener.
                    listener.onMode(pinCodeResponse.getPinCode());
                } else {
                    TvLog.logError(ApiConfig.logTag, "requestPinCode failed,result is null");
                    listener.onEvent(500);
                }
            }

            @Override
            public void onFailure(Call<PinCodeResponse> call, Throwable t) {
                listener.onEvent(500);
            }
        });
    }

    /**
     * Enqueues callGlobalMenu and only logs the reply's message.
     */
    public void callGlobalMenu() {
        getService().callGlobalMenu().enqueue(new Callback<Result<CommandReponse>>() {
            @Override
            public void onResponse(Call<Result<CommandReponse>> call, Response<Result<CommandReponse>> response) {
                Result<CommandReponse> result = response.body();
                if (result != null) {
                    int code = result.getCode();
                    CommandReponse reponse = result.getData();
                    TvLog.logInfo(ApiConfig.logTag, "callGlobalMenu code = " + code + "commandReponse = " + reponse.getMessage());
                } else {
                    TvLog.logError(ApiConfig.logTag, "callGlobalMenu failed,result is null");
                }
            }

            @Override
            public void onFailure(Call<Result<CommandReponse>> call, Throwable t) {

            }
        });
    }

    /**
     * Enqueues the service's startCasting request; both callbacks are empty, so completion and
     * failure are both invisible to the caller.
     */
    public void cancelSleepTimer() {
        getService().startCasting().enqueue(new Callback<Result<CommandReponse>>() {
            @Override
            public void onResponse(Call<Result<CommandReponse>> call, Response<Result<CommandReponse>> response) {

            }

            @Override
            public void onFailure(Call<Result<CommandReponse>> call, Throwable t) {

            }
        });
    }

    /**
     * Enqueues the service's startLiveTv request with empty callbacks, so the caller gets no
     * result.
     */
    public void cancelPowerOffTimer() {
        getService().startLiveTv().enqueue(new Callback<Result<CommandReponse>>() {
            @Override
            public void onResponse(Call<Result<CommandReponse>> call, Response<Result<CommandReponse>> response) {

            }

            @Override
            public void onFailure(Call<Result<CommandReponse>> call, Throwable t) {

            }
        });
    }

    /**
     * Enqueues the service's startOneplusHome request with empty callbacks.
     */
    public void resetTvState() {
        getService().startOneplusHome().enqueue(new Callback<Result<CommandReponse>>() {
            @Override
            public void onResponse(Call<Result<CommandReponse>> call, Response<Result<CommandReponse>> response) {

            }

            @Override
            public void onFailure(Call<Result<CommandReponse>> call, Throwable t) {

            }
        });
    }

    /**
     * Loads a list of DisplayItem entries and forwards it to onDisplayItems; an empty body or a
     * transport failure gives onEvent(500).
     */
    public void getHistoryList(final DisplayListener listener) {
        getService().getHistoryRecord().enqueue(new Callback<ListResult<DisplayItem>>() {
            @Override
            public void onResponse(Call<ListResult<DisplayItem>> call, Response<ListResult<DisplayItem>> response) {
                ListResult<DisplayItem> result = response.body();
                if (result != null) {
                    int code = result.getCode();
                    List<DisplayItem> reponse = result.getData();
                    // The list goes to the listener before the size is logged, so the listener has
                    // already run when the log line reads reponse.size().
                    listener.onDisplayItems(reponse);
                    TvLog.logDebug(ApiConfig.logTag, "code = " + code + "commandReponse = " + reponse.size());
                } else {
                    TvLog.logError(ApiConfig.logTag, "getHistoryList failed,result is null");
                    listener.onEvent(500);
                }
            }

            @Override
            public void onFailure(Call<ListResult<DisplayItem>> call, Throwable t) {
                listener.onEvent(500);
            }
        });
    }

    /**
     * Downloads the icon named by icon and decodes it into a Bitmap. BitmapFactory.decodeStream
     * returns null for data it cannot decode, so onBitmap may receive null even though the request
     * succeeded.
     */
    public void getAppIcon(String icon, final BitmapListener bitmapHolder) {
        getService().getAppIcon(icon).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody result = response.body();
                if (result != null) {
                    InputStream stream = result.byteStream();
                    // Decoding reads the whole stream here, inside the callback, before the
                    // listener is told.
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    bitmapHolder.onBitmap(bitmap);
                    try {
                        // The stream is closed after the listener has run; a close error is only
                        // printed and does not change what the listener was told.
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    bitmapHolder.onEvent(500);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                bitmapHolder.onEvent(500);
            }
        });
    }

    /**
     * Sends the source id and treats any HTTP reply except 503 as success. For example, status 200
     * and status 404 both call onSuccess, while 503 calls onEvent(503). A transport failure calls
     * neither.
     */
    public void setInputSource(final String sourceId, final SuccessListener onSourceSwitchSuccess) {
        Call<Result<CommandReponse>> call = getService().startPlayCp(sourceId);
        call.enqueue(new Callback<Result<CommandReponse>>() {
            @Override
            public void onResponse(Call<Result<CommandReponse>> call, Response<Result<CommandReponse>> response) {
                if (response.code() == 503) {
                    onSourceSwitchSuccess.onEvent(response.code());
                } else {
                    onSourceSwitchSuccess.onSuccess();
                }
            }

            @Override
            public void onFailure(Call<Result<CommandReponse>> call, Throwable t) {

            }
        });
    }

    /**
     * Downloads the file at filePath and delivers its whole content as one byte array, so the full
     * payload sits in memory at once.
     */
    public void getFileBytes(String filePath, final ByteArrayListener listener) {
        Call<ResponseBody> call = getService().downloadGifZip(filePath);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // When the body is null nothing is reported, so the listener hears nothing at all
                // in that case.
                if (response.body() != null) {
                    try {
                        // bytes() reads the remaining body in full; an IOException while reading
                        // turns into onEvent(-1).
                        byte[] bytes = response.body().bytes();
                        listener.onBytes(bytes);
                    } catch (IOException e) {
                        e.printStackTrace();
                        listener.onEvent(-1);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failure uses -2, which keeps it apart from the -1 used for a read
                // error.
                listener.onEvent(-2);
            }
        });
    }

    /**
     * Delivers the returned message through onText. An empty body and a transport failure both
     * deliver null, so listeners must treat a null text as "no answer".
     */
    public void obtainTvTopActivity(final TextListener listener) {
        getService().getTvTopActivity().enqueue(new Callback<Result<CommandReponse>>() {
            @Override
            public void onResponse(Call<Result<CommandReponse>> call, Response<Result<CommandReponse>> response) {
                if (response.body() != null) {
                    CommandReponse reponse = response.body().getData();
                    if (listener != null) {
                        listener.onText(reponse.getMessage());
                    }
                }else {
                    TvLog.logError(ApiConfig.logTag, "obtainTVTopActivity failed,result is null");
                    if (listener!=null){
                        listener.onText(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<CommandReponse>> call, Throwable t) {
                if (listener != null) {
                    listener.onText(null);
                }
            }
        });
    }

    /**
     * Fetches a Timer and passes it to onTimer, which may receive null data. The listener is
     * optional; an empty body or a transport failure gives onEvent(-1).
     */
    @Override
    public void sendTimer(final TimerListener listener) {
        getService().getTimer().enqueue(new Callback<Result<Timer>>() {
            @Override
            public void onResponse(Call<Result<Timer>> call, Response<Result<Timer>> response) {
                if (response.body() != null) {
                    Timer timer = response.body().getData();
                    if (listener != null) {
                        listener.onTimer(timer);
                    }
                } else {
                    TvLog.logError(ApiConfig.logTag, "getTimer failed,result is null");
                    if (listener != null) {
                        listener.onEvent(-1);
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<Timer>> call, Throwable t) {
                if (listener != null) {
                    listener.onEvent(-1);
                }
            }
        });
    }

    /**
     * Hands discovery to the MulticastManager singleton. Setting its listener replaces any
     * previous one, so only the most recent caller's listener receives devices.
     */
    public void scanBlueDevices(final WifiDeviceListener listener) {
        MulticastManager multicastManager = MulticastManager.getInstance();
        // Adapter that forwards each found device to the caller's WifiDeviceListener, skipping
        // forwarding when that listener is null.
        multicastManager.setListener(new MulticastManager.MulticastListener() {
            @Override
            public void onDeviceFound(WifiDeviceInfo wifiDeviceInfo) {
                if (listener != null) {
                    listener.onWifiDevice(wifiDeviceInfo);
                }
            }
        });
        // The listener is installed before the start call, so no device found right after starting
        // can be missed.
        multicastManager.startMulticast();
    }

    /**
     * Runs DiscoveryManager discovery. The context and the forwarding listener are both set before
     * startDiscovery, and, as with the multicast path, each call replaces the singleton's previous
     * listener.
     */
    public void searchWifiDevices(Context context, final WifiDeviceListener listener) {
        DiscoveryManager discoveryManager = DiscoveryManager.getInstance();
        discoveryManager.setContext(context);
        discoveryManager.setListener(new DiscoveryManager.DiscoveryListener() {
            @Override
            public void onDeviceFound(WifiDeviceInfo wifiDeviceInfo) {
                if (listener != null) {
                    listener.onWifiDevice(wifiDeviceInfo);
                }
            }
        });
        discoveryManager.startDiscovery();
    }

    /**
     * Calls dialPhone with "true", the counterpart of restorePhoneCommingVolume; the reply is only
     * logged.
     */
    public void enablePhoneVolumeAdjust() {
        getService().dialPhone("true").enqueue(new Callback<Result<CommandReponse>>() {
            @Override
            public void onResponse(Call<Result<CommandReponse>> call, Response<Result<CommandReponse>> response) {
                Result<CommandReponse> result = response.body();

                if (result != null) {
                    int code = result.getCode();
                    CommandReponse commandReponse = result.getData();
                    TvLog.logInfo(ApiConfig.logTag, "adjustPhoneCommingVolume code = " + code + "commandReponse = " + commandReponse);
                } else {
                    TvLog.logError(ApiConfig.logTag, "adjustPhoneCommingVolume failed,result is null");
                }
            }

            @Override
            public void onFailure(Call<Result<CommandReponse>> call, Throwable t) {

            }
        });
    }

    /**
     * Queries usage stats for packageName over duration, whose unit is set by the service, and
     * hands the UsageStats to the optional listener; an empty body or a transport failure gives
     * onEvent(500).
     */
    public void queryNetworkUsageStats(String packageName, int duration, final UsageStatsListener listener) {
        getService().queryNetworkUsageStats(packageName, duration).enqueue(new Callback<Result<UsageStats>>() {
            @Override
            public void onResponse(Call<Result<UsageStats>> call, Response<Result<UsageStats>> response) {
                Result<UsageStats> result = response.body();

                if (result != null) {
                    int code = result.getCode();
                    UsageStats netWorkUsageStats = result.getData();
                    if (listener != null) {
                        listener.onUsageStats(netWorkUsageStats);
                    }
                    TvLog.logInfo(ApiConfig.logTag, "code = " + code + ", netWorkUsageStats = " + netWorkUsageStats);
                } else {
                    TvLog.logError(ApiConfig.logTag, "queryNetworkUsageStats failed,result is null");
                    if (listener != null) {
                        listener.onEvent(500);
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<UsageStats>> call, Throwable t) {
                if (listener != null) {
                    listener.onEvent(500);
                }
            }
        });
    }

    /**
     * Same flow as queryNetworkUsageStats but against the screen-usage endpoint. The log line here
     * prints the Retrofit response object rather than the stats.
     */
    public void queryScreenUsageStats(String packageName, int duration, final UsageStatsListener listener) {
        getService().queryScreenUsageStats(packageName, duration).enqueue(new Callback<Result<UsageStats>>() {
            @Override
            public void onResponse(Call<Result<UsageStats>> call, Response<Result<UsageStats>> response) {
                Result<UsageStats> result = response.body();

                if (result != null) {
                    int code = result.getCode();
                    UsageStats screenUsageStats = result.getData();
                    if (listener != null) {
                        listener.onUsageStats(screenUsageStats);
                    }
                    TvLog.logInfo(ApiConfig.logTag, "code = " + code + ", screenUsageStats = " + response);
                } else {
                    TvLog.logError(ApiConfig.logTag, "queryScreenUsageStats failed,result is null");
                    if (listener != null) {
                        listener.onEvent(500);
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<UsageStats>> call, Throwable t) {
                if (listener != null) {
                    listener.onEvent(500);
                }
            }
        });
    }

    /**
     * Fetches feedback info. Every path ends in onFeedback, with null for an empty body or a
     * transport failure, so the listener always hears back once and has no separate error
     * callback.
     */
    public void obtainFeedbackInfo(final FeedbackListener listener) {
        getService().getFeedbackInfo().enqueue(new Callback<Result<FeedbackInfo>>() {
            @Override
            public void onResponse(Call<Result<FeedbackInfo>> call, Response<Result<FeedbackInfo>> response) {
                Result<FeedbackInfo> result = response.body();
                if (result != null) {
                    FeedbackInfo feedbackInfo = result.getData();
                    listener.onFeedback(feedbackInfo);
                } else {
                    TvLog.logError(ApiConfig.logTag, "obtainFeedbackInfo failed,result is null");
                    listener.onFeedback(null);
                }
            }

            @Override
            public void onFailure(Call<Result<FeedbackInfo>> call, Throwable t) {
                listener.onFeedback(null);
            }
        });
    }

    /**
     * Uses the long-timeout service because the log comes back as a stream that may be large or
     * slow.
     */
    public void obtainFeedbackLog(final StreamListener listener) {
        getPlainService().obtainFeedbackLog().enqueue(new Callback<ResponseBody>() {

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.onStream(null);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();

                if (body != null) {
                    // The open byte stream goes straight to the listener and is not closed here,
                    // so the listener owns it and must read and close it.
                    listener.onStream(body.byteStream());
                } else {
                    TvLog.logError(ApiConfig.logTag, "obtainFeedbackLog failed,result is null");
                    listener.onStream(null);
                }
            }
        });
    }

    /**
     * Reads an RCStateBean and passes it to onRcState only when both the body and its data are
     * present; otherwise, and on transport failure, it calls onEvent(-1).
     */
    public void getRcState(final RCStateListener listener) {
        getService().getRemoteControlBattery().enqueue(new Callback<Result<RCStateBean>>() {
            @Override
            public void onFailure(Call<Result<RCStateBean>> call, Throwable t) {
                t.printStackTrace();
                listener.onEvent(-1);
            }

            @Override
            public void onResponse(Call<Result<RCStateBean>> call, Response<Result<RCStateBean>> response) {
                // Unlike most methods here, this one also checks getData(), so onRcState never
                // receives null.
                if (response.body() != null && response.body().getData() != null) {
                    listener.onRcState(response.body().getData());
                } else {
                    listener.onEvent(-1);
                }
            }
        });
    }

    /**
     * Delivers a Boolean flag through onFlag, which may be null when the body has no data; an
     * empty body or a transport failure gives onEvent(500).
     */
    public void obtainVoiceState(final FlagListener listener) {
        getService().getVoiceState().enqueue(new Callback<Result<Boolean>>() {
            @Override
            public void onFailure(Call<Result<Boolean>> call, Throwable t) {
                listener.onEvent(500);
            }

            @Override
            public void onResponse(Call<Result<Boolean>> call, Response<Result<Boolean>> response) {
                Result<Boolean> result = response.body();

                if (result != null) {
                    int code = result.getCode();
                    Boolean reponse = result.getData();
                    listener.onFlag(reponse);
                    TvLog.logDebug(ApiConfig.logTag, "code = " + code + "commandReponse = " + result.getData());
                } else {
                    TvLog.logError(ApiConfig.logTag, "obtainVoiceState failed,result is null");
                    listener.onEvent(500);
                }
            }
        });
    }

    /**
     * Sends newFlag and switchDate to setPowerOffTimer. A true result calls onSuccess, while
     * false, an empty body or a transport failure call onEvent(-1); a null listener is tolerated.
     */
    @Override
    public void request(int newFlag, int switchDate, final CompletionListener listener) {
        getService().setPowerOffTimer(newFlag, switchDate).enqueue(new Callback<Result<Boolean>>() {
            @Override
            public void onResponse(Call<Result<Boolean>> call, Response<Result<Boolean>> response) {
                if (response.body() != null) {
                    Boolean success = response.body().getData();
                    if (listener != null) {
                        // The Boolean is unboxed directly, as in shareHotSpot.
                        if (success) {
                            listener.onSuccess();
                        } else {
                            listener.onEvent(-1);
                        }
                    }

                } else {
                    TvLog.logError(ApiConfig.logTag, "setPowerOffTimer failed,result is null");
                    if (listener != null) {
                        listener.onEvent(-1);
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<Boolean>> call, Throwable t) {
                if (listener != null) {
                    listener.onEvent(-1);
                }
            }
        });
    }

    /**
     * Sends the timer type to setPowerOffTimerType, with the same true, false, empty and failure
     * mapping as request.
     */
    @Override
    public void sendValue(int type, final CompletionListener listener) {
        getService().setPowerOffTimerType(type).enqueue(new Callback<Result<Boolean>>() {
            @Override
            public void onResponse(Call<Result<Boolean>> call, Response<Result<Boolean>> response) {
                if (response.body() != null) {
                    Boolean success = response.body().getData();
                    if (listener != null) {
                        if (success) {
                            listener.onSuccess();
                        } else {
                            listener.onEvent(-1);
                        }
                    }
                } else {
                    TvLog.logError(ApiConfig.logTag, "setPowerOffTimerType failed,result is null");
                    if (listener != null) {
                        listener.onEvent(-1);
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<Boolean>> call, Throwable t) {
                if (listener != null) {
                    listener.onEvent(-1);
                }
            }
        });
    }

    /**
     * Runs a ScanTask on AsyncTask's shared thread pool rather than the default serial executor,
     * so the scan does not wait behind other AsyncTasks. The scan reports candidate addresses
     * through onMessage.
     */
    public void scanDevicesAsync(final WifiDeviceListener listener) {
        // The start, stop and error hooks only write log lines; only onMessage takes part in the
        // results.
        new ScanTask(new StatusListener() {

            @Override
            public void onStart() {
                TvLog.logInfo("client", "onScanCompleted");
            }

            @Override
            public void onStop() {
                TvLog.logInfo("client", "onScanCancel");
            }

            @Override
            public void onError() {
                TvLog.logInfo("client", "onScanStart");
            }

            // Called once for each address the scan reports; ip is captured by the callback so
            // that scanIp can record where the device was found.
            @Override
            public void onMessage(final String ip) {
                TvLog.logIfDebug("client", "onScan" + ip);
                // Locks on this anonymous StatusListener, so concurrent onMessage calls are
                // serialized while the services are built and the requests enqueued. The lock does
                // not cover the responses, which arrive later.
                synchronized (this) {
                    CallService callService = getServiceForHost(ip, true);
                    CallService callService1 = getServiceForHost(ip, false);
                    // One callback object is shared by both probes. A host that answers on both
                    // HTTPS and HTTP is reported twice through onWifiDevice, and a host that
                    // answers only one scheme also gets onEvent(500) for the other.
                    Callback<Result<HttpDeviceInfo>> callback = new Callback<Result<HttpDeviceInfo>>() {
                        @Override
                        public void onResponse(Call<Result<HttpDeviceInfo>> call, Response<Result<HttpDeviceInfo>> response) {
                            if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                                HttpDeviceInfo httpDeviceInfo = response.body().getData();
                                // Built like handleDeviceInfoResponse, but without p2pIp and with
                                // scanIp set to the probed address. The reported ip and scanIp can
                                // therefore differ when the device's own answer names another
                                // address.
                                WifiDeviceInfo info = WifiDeviceInfo.newBuilder()
                                        .ip(httpDeviceInfo.getIp())
                                        .mac(httpDeviceInfo.getMac() == null ? null : httpDeviceInfo.getMac().toUpperCase())
                                        .blueMac(httpDeviceInfo.getBlueMac())
                                        .name(httpDeviceInfo.getDevice())
                                        .type(httpDeviceInfo.getType())
                                        .model(httpDeviceInfo.getModel())
                                        .versionName(httpDeviceInfo.getVersionName())
                                        .versionCode(httpDeviceInfo.getVersionCode())
                                        .isActivated(true)
                                        .scanIp(ip)
                                        .isSelected(false)
                                        .build();
                                listener.onWifiDevice(info);
                            } else {
                                listener.onEvent(500);
                            }
                        }

                        @Override
                        public void onFailure(Call<Result<HttpDeviceInfo>> call, Throwable t) {
                            listener.onEvent(500);
                        }
                    };
                    // Both requests are enqueued together, so neither waits for the other and
                    // their answers may arrive in either order.
                    callService.getDeviceInfo().enqueue(callback);
                    callService1.getDeviceInfo().enqueue(callback);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends value to setSleepTimer, with the same true, false, empty and failure mapping as
     * request and sendValue.
     */
    @Override
    public void requestWithCallback(int value, final CompletionListener listener) {
        getService().setSleepTimer(value).enqueue(new Callback<Result<Boolean>>() {
            @Override
            public void onResponse(Call<Result<Boolean>> call, Response<Result<Boolean>> response) {
                if (response.body() != null) {
                    Boolean success = response.body().getData();
                    if (listener != null) {
                        if (success) {
                            listener.onSuccess();
                        } else {
                            listener.onEvent(-1);
                        }
                    }
                } else {
                    TvLog.logError(ApiConfig.logTag, "setSleepTimer failed,result is null");
                    if (listener != null) {
                    listener.onEvent(-1);
                }
                }
            }

            @Override
            public void onFailure(Call<Result<Boolean>> call, Throwable t) {
                if (listener != null) {
                    listener.onEvent(-1);
                }
            }
        });
    }

    /**
     * Fetches VipInfo. Every path ends in onVip when the listener is present: the data on a body,
     * null on an empty body or a transport failure.
     */
    public void obtainErosVipInfo(final VipListener listener) {
        getService().getErosVipInfo().enqueue(new Callback<Result<VipInfo>>() {
            @Override
            public void onResponse(Call<Result<VipInfo>> call, Response<Result<VipInfo>> response) {
                Result<VipInfo> result = response.body();

                if (result != null) {
                    int code = result.getCode();
                    VipInfo reponse = result.getData();
                    TvLog.logInfo(ApiConfig.logTag, "setDeviceName code = " + code + "commandReponse = " + reponse);
                    if (listener != null) {
                        listener.onVip(reponse);
                    }
                } else {
                    TvLog.logError(ApiConfig.logTag, "obtainErosVipInfo failed,result is null");
                    if (listener != null) {
                        listener.onVip(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<VipInfo>> call, Throwable t) {
                TvLog.logInfo(ApiConfig.logTag, "Throwable = " + t.getMessage());
                if (listener != null) {
                    listener.onVip(null);
                }
            }
        });
    }

    /**
     * Enqueues the service's callGlobalAppList request; both callbacks are empty.
     */
    public void removeRemoteFile() {
        getService().callGlobalAppList().enqueue(new Callback<Result<CommandReponse>>() {
            @Override
            public void onResponse(Call<Result<CommandReponse>> call, Response<Result<CommandReponse>> response) {

            }

            @Override
            public void onFailure(Call<Result<CommandReponse>> call, Throwable t) {

            }
        });
    }

    /**
     * Passes the name, checksum, source, type and extra map to the service's openApp request; the
     * result is discarded in both callbacks.
     */
    public void uploadLog(String logName, String md5, String source, String type, Map<String, String> postMap) {
        getService().openApp(logName, md5, source, type, postMap).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Enqueues switchImeBack and logs the reply or its absence; a transport failure is ignored.
     */
    public void switchIMEBack() {
        getService().switchImeBack().enqueue(new Callback<Result<CommandReponse>>() {
            @Override
            public void onResponse(Call<Result<CommandReponse>> call, Response<Result<CommandReponse>> response) {

                Result<CommandReponse> result = response.body();

                if (result != null) {
                    int code = result.getCode();
                    CommandReponse commandReponse = result.getData();
                    TvLog.logInfo(ApiConfig.logTag, "switchIMEBack code = " + code + "commandReponse = " + commandReponse.getMessage());
                } else {
                    TvLog.logError(ApiConfig.logTag, "switchIMEBack failed,result is null");
                }
            }

            @Override
            public void onFailure(Call<Result<CommandReponse>> call, Throwable t) {

            }
        });
    }

    /**
     * Enqueues switchToIme; only a present body is logged, while an empty body and a failure pass
     * silently.
     */
    public void switchToIME() {
        getService().switchToIme().enqueue(new Callback<Result<CommandReponse>>() {
            @Override
            public void onResponse(Call<Result<CommandReponse>> call, Response<Result<CommandReponse>> response) {

                Result<CommandReponse> result = response.body();

                if (result != null) {
                    int code = result.getCode();
                    CommandReponse commandReponse = result.getData();
                    TvLog.logInfo(ApiConfig.logTag, "switchToIME code = " + code + "commandReponse = " + commandReponse.getMessage());
                }
            }

            @Override
            public void onFailure(Call<Result<CommandReponse>> call, Throwable t) {

            }
        });
    }

    /**
     * Does not contact the service itself; it wraps the text, queuing flag and flag in an
     * InputMessage and leaves delivery to inputMessageSender.
     */
    @Override
    @Deprecated
    public void sendText(String text, boolean queuing, int flag) {
        inputMessageSender.enqueue(new InputMessage(text, queuing, flag));
    }

    /**
     * Blocking upload: execute() holds the calling thread until the transfer ends, so it must not
     * run on the Android main thread. Returns true only for status 200.
     */
    public boolean uploadFile(String fileName, MultipartBody.Part part) {
        // Stored in the field before executing, so another thread can reach it through
        // cancelUpload while this thread is blocked.
        uploadCall = TvApiClient.getUploadService().uploadFile(fileName, part);
        try {
            // If cancelUpload runs during the transfer, execute throws an IOException, and the
            // catch below turns that into false.
            Response<ResponseBody> response = uploadCall.execute();
            // Exactly 200 counts as success; any other status, such as 201 or 204, returns false
            // and logs the response message.
            if (response.code() == 200) {
                return true;
            } else {
                TvLog.logDebug(ApiConfig.logTag, "####uploadFile failed: " + response.message());
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            TvLog.logError(ApiConfig.logTag, "upload failed\uff1a" + e);
            // The two instanceof checks only add log lines; every IOException, whether timeout,
            // refused connection or cancellation, ends in false.
            if (e instanceof SocketTimeoutException) {
                //judge whether the timeout
                TvLog.logError(ApiConfig.logTag, "upload failed\uff1atime out");
            }
            if (e instanceof ConnectException) {
                TvLog.logError(ApiConfig.logTag, "upload failed\uff1aconnect error");
            }
            return false;
        }
    }

    /**
     * Blocking call that returns the message of the serial-number reply, or null for an empty body
     * or an IOException.
     */
    public String getSerialNumber() {
        Call<Result<CommandReponse>> sn = TvApiClient.getService().obtainSerialNum();
        try {
            // Runs on the caller's thread, so the caller must already be off the main thread.
            Response<Result<CommandReponse>> response = sn.execute();
            Result<CommandReponse> result = response.body();
            if (result != null) {
                TvLog.logDebug(ApiConfig.logTag, "####getSerialNumber: " + result.getData().getMessage());
                return result.getData().getMessage();
            } else {
                TvLog.logError(ApiConfig.logTag, "getSerialNumber failed,result is null");
                return null;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Blocking lookup of the id from getUuid, with the same null-on-empty or null-on-IOException
     * rule as getSerialNumber.
     */
    public String getUniqueId() {
        Call<Result<CommandReponse>> sn = TvApiClient.getService().getUuid();
        try {
            Response<Result<CommandReponse>> response = sn.execute();
            Result<CommandReponse> result = response.body();
            if (result != null) {
                TvLog.logDebug(ApiConfig.logTag, "####getUniqueID: " + result.getData().getMessage());
                return result.getData().getMessage();
            } else {
                TvLog.logError(ApiConfig.logTag, "getUniqueID failed,result is null");
                return null;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Blocking fetch of the feature list, returned as the reply's message string. An empty body or
     * an IOException yields null, so callers cannot tell "no features" from "request failed".
     */
    public String getSupportedFeatureList() {
        TvLog.logDebug(ApiConfig.logTag, "####start getting SupportedFeatureList");
        Call<Result<CommandReponse>> sn = TvApiClient.getService().getFeatureList();
        try {
            Response<Result<CommandReponse>> response = sn.execute();
            Result<CommandReponse> result = response.body();
            if (result != null) {
                TvLog.logDebug(ApiConfig.logTag, "####SupportedFeatureList obtained: " + result.getData().getMessage());
                return result.getData().getMessage();
            } else {
                TvLog.logError(ApiConfig.logTag, "getSupportedFeatureList failed,result is null");
                return null;
            }

        } catch (IOException e) {
            e.printStackTrace();
            TvLog.logError(ApiConfig.logTag, "getSupportedFeatureList error: " + e);
            return null;
        }
    }

    /**
     * Cancels only the call last stored by uploadFile; it does nothing if no upload has started or
     * if that call is already cancelled.
     */
    public void cancelUpload() {
        if (uploadCall != null) {
            if (!uploadCall.isCanceled()) {
                TvLog.logDebug(ApiConfig.logTag, "File upload canceled");
                // Cancelling makes the blocked execute() in uploadFile throw, which is how that
                // method comes to return false.
                uploadCall.cancel();
            }
        }
    }

    /**
     * Delegates entirely to the BitmapWorker, passing restart first; how restart is used is left
     * to that worker.
     */
    public void takeScreenshot(final ThumbnailListener listener,boolean restart) {
       connectionHelper.load(restart,listener);
    }

    /**
     * Alias that passes straight through to takeScreenshot.
     */
    public void captureScreenshot(ThumbnailListener listener, boolean restart) {
        takeScreenshot(listener, restart);
    }

    /**
     * Reads an Integer and passes it to onAck, possibly null; an empty body or a transport failure
     * gives onEvent(500).
     */
    public void getMuteMode(final AckListener listener) {
        getService().getMuteMode().enqueue(new Callback<Result<Integer>>() {
            @Override
            public void onFailure(Call<Result<Integer>> call, Throwable t) {
                listener.onEvent(500);
            }

            @Override
            public void onResponse(Call<Result<Integer>> call, Response<Result<Integer>> response) {
                Result<Integer> result = response.body();

                if (result != null) {
                    int code = result.getCode();
                    Integer reponse = result.getData();
                    listener.onAck(reponse);
                    TvLog.logDebug(ApiConfig.logTag, "code = " + code + "commandReponse = " + result.getData());
                } else {
                    TvLog.logError(ApiConfig.logTag, "getMuteMode failed,result is null");
                    listener.onEvent(500);
                }
            }
        });
    }

    /**
     * Fetches the AppInfo list and passes it to onAppList; an empty body or a transport failure
     * gives onEvent(500). The size is logged after the listener has run.
     */
    public void getAppList(final AppListListener listener) {
        getService().getApps().enqueue(new Callback<ListResult<AppInfo>>() {
            @Override
            public void onResponse(Call<ListResult<AppInfo>> call, Response<ListResult<AppInfo>> response) {
                ListResult<AppInfo> result = response.body();
                if (result != null) {
                    int code = result.getCode();
                    List<AppInfo> reponse = result.getData();
                    listener.onAppList(reponse);
                    TvLog.logInfo(ApiConfig.logTag, "code = " + code + "getAppListSize = " + reponse.size());
                } else {
                    TvLog.logError(ApiConfig.logTag, "getAppList failed,result is null");
                    listener.onEvent(500);
                }
            }

            @Override
            public void onFailure(Call<ListResult<AppInfo>> call, Throwable t) {
                listener.onEvent(500);
            }
        });
    }

    /**
     * Asks the host at ip for permission to connect, sending the identity fields and the isDev
     * flag. The result comes back either as a value from the reply body or as an event code.
     */
    public void requestConnectPermission(String ip, boolean klockEnabled, String deviceId, String userId, String deviceName, String deviceType, String build, final ValueListener listener, boolean isDev) {
        // klockEnabled is used only to choose HTTPS or HTTP for this host, separately from the
        // shared SslContextHolder flag.
        CallService service = getServiceForHost(ip, klockEnabled);
        service.requestConnectPermission(deviceId, userId, deviceName, deviceType, build, isDev).enqueue(new Callback<PermissionResult>() {
            @Override
            public void onResponse(Call<PermissionResult> call, Response<PermissionResult> response) {
                // Status 204 is checked first and reported as onEvent(204), then the method
                // returns so the body branch never runs for it.
                if (response.code() == 204) {
                    listener.onEvent(response.code());
                    return;
                }
                if (response.body() != null) {
                    PermissionResult permissionResult = response.body();
                    // The listener receives the code field of the PermissionResult, not the HTTP
                    // status; for example, a 200 reply whose body holds code 1 calls onValue(1).
                    listener.onValue(permissionResult.getCode());
                } else {
                    // With no body, the HTTP status itself becomes the event code, for example a
                    // 403 reply calls onEvent(403).
                    listener.onEvent(response.code());
                }
            }

            @Override
            public void onFailure(Call<PermissionResult> call, Throwable t) {
                Log.d(ApiConfig.logTag, "requestConnectPermission onFailure: "+t);
                // A transport failure has no HTTP status, so it is reported as 999, which keeps it
                // apart from the real status codes passed above.
                listener.onEvent(999);
            }
        });
    }
}
