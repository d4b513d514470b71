/*
 * Declares the interact server's HTTP endpoints as a Retrofit interface whose methods return
 * RxJava Observables. It also nests a holder of status display resources and common request
 * parameters. Most calls are wrapped in CommonResponse for ApiObserver; bindDevice and queryDevice
 * return the raw body as a String. DeviceStatusTexts keeps four parallel arrays indexed by the
 * same status position, and a parameter map filled once when that class is first initialized.
 */
package com.ixlalor.optvassistant.network.api;

import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.bean.msgboard.CommonResponse;
import com.ixlalor.optvassistant.bean.msgboard.MsgInfo;
import com.ixlalor.optvassistant.bean.msgboard.MsgStatus;
import com.ixlalor.optvassistant.bean.msgboard.RemoteDevices;
import com.ixlalor.optvassistant.bean.msgboard.UploadUrl;
import com.ixlalor.optvassistant.utils.PreferenceUtils;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface DeviceStatusLabels {

    @GET("/tv-interact/msgBoard/v1/push")
    Observable<CommonResponse<MsgStatus>> pushMessage(@Query("targetDeviceId") String targetDeviceId,
                                             @Query("deviceId") String deviceId,
                                             @Query("contentType") int contentType,
                                             @Query("content") String content);

    @POST("/tv-interact/account/v1/bindDevice?source=tv")
    Observable<String> bindDevice(@Query("qr") String qr, @Query("type") int type);

    /**
     * All message ids travel in the single msgIds query parameter; the result is a map from String
     * keys to MsgInfo.
     */
    @POST("/tv-interact/msgBoard/v1/batchQueryMsgStatus")
    Observable<CommonResponse<Map<String, MsgInfo>>> batchQueryMsgStatus(@Query("sign") String sign,
                                                                @Query("msgIds") String msgIds);

    @GET("/tv-interact/msgBoard/v1/sendMsg")
    Observable<CommonResponse<MsgStatus>> sendMessage(@Query("sign") String sign,
                                             @Query("targetDeviceId") String targetDeviceId,
                                             @Query("templateId") String templateId,
                                             @Query("contentType") int contentType,
                                             @Query("content") String content,
                                             @Query("file") String file,
                                             @Query("nickname") String nickname,
                                             @Query("duration") int duration);

    @GET("/tv-interact/storage/v1/generateUploadUrl")
    Observable<CommonResponse<UploadUrl>> generateUploadUrl(@Query("fileType") int fileType,
                                                   @Query("business") String business,
                                                   @Query("sign") String sign);

    /**
     * A bound TV's details; the body is a raw String like bindDevice's.
     */
    @GET("/tv-interact/account/v1/queryDevice?source=tv")
    Observable<String> queryDevice(@Query("targetDeviceId") String targetDeviceId, @Query("type") int type);

    @GET("/tv-interact/account/v1/getBindingDeviceList?source=tv")
    Observable<CommonResponse<RemoteDevices>> getBindingDeviceList();

    /**
     * Nested in an interface, so it is public and static. Its fields are set up on first use, and
     * OPTVAssistApp.getAppContext() must return a context by then.
     */
    class DeviceStatusTexts {

        /**
         * Position i in labelIds, hintIds, colorIds and iconIds describes the same status. Each
         * array has four entries, so adding a status means extending all four in the same order.
         */
        public static final int[] labelIds = {R.string.camera_status_dialog_camera_status_can_play,
                R.string.camera_status_dialog_camera_status_can_playing,
                R.string.camera_status_dialog_camera_status_can_played,
                R.string.camera_status_dialog_camera_status_unbind};

        public static final int[] hintIds = {R.string.camera_status_dialog_hint, R.string.camera_status_dialog_hint, R.string.camera_status_dialog_hint_can_only_play, R.string.camera_status_dialog_hint};
        public static final int[] colorIds = {R.color.cameraStatusYellowThemeColor, R.color.colorGrey700, R.color.tv_primary_color, R.color.cameraStatusRedThemeColor};
        public static final int[] iconIds = {-1, R.drawable.vc_camera_status, R.drawable.vc_camera_pause_status, R.drawable.vc_camera_offline_status};

        public static final String appPackage = OPTVAssistApp.getAppContext().getPackageName();
        public static final String appVersion = "2.0.5";
        public static final String responseFormat = "json";
        public static final String nonce = "abc";
        /**
         * Read once at class initialization, so this timestamp stays fixed for the life of the
         * process.
         */
        public static final String timestamp = String.valueOf(System.currentTimeMillis());

        public static final HashMap<String, String> commonParams = new HashMap<>();

        static {
            commonParams.put("appPackage", appPackage);
            commonParams.put("appVersion", appVersion);
            commonParams.put("f", responseFormat);
            commonParams.put("nonce", nonce);
            commonParams.put("timestamp", timestamp);

            commonParams.put("deviceId", PreferenceUtils.getOrCreateUniqueId(OPTVAssistApp.getAppContext()));
        }
    }
}
