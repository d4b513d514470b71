/*
 * Builds POST requests for member device binding and unbinding, TV card and bind-text lookups, and
 * config fetches. Each builder method starts from publicAlitaClient, which fills the envelope
 * parameters with the gateway method name and a UTC timestamp. It then builds a JSON business
 * payload from publicAccountClient's device and app fields plus call-specific fields, and stores
 * it as the biz_content string. Errors inside the payload block are printed rather than thrown,
 * and the request is still returned.
 */
package com.ixlalor.membership.sdk.data.network;

import android.annotation.SuppressLint;
import android.os.Build;

import com.google.gson.JsonObject;
import com.ixlalor.membership.sdk.OPMemberAgent;
import com.ixlalor.membership.sdk.AgentConfig;
import com.ixlalor.membership.sdk.utils.DeviceUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AppNetworkUtils {
    public static final String PASSWORD_RSA_PUBLIC_KEY = "MIGfMA0GCSiHTNr2IKDTOHIUW3QGBTKOtYUDiOKeG+xKBJSkDr2+Rvb62jTaa3pHGSDm2WrTK1GyNAcluMueTQUnI8QsYg71VaThT2Vq/6iuoRcwOCWii9lyrGWN2CUKT4tOEdy21weBe4q0bs9zmxdp+KV+jQQ31umimI1GDuKJTChQ2MZf2XlvW1pS2a/dmK8gkDl2q9yp9S1CsPDANYNA";

    public static PostRequest bindDeviceParams(String imeId, String deviceUniqueID) {
        PostRequest.Builder builder = publicAlitaClient("member.app.device.bind");
        JsonObject jsonObject = new JsonObject();
        // If anything in this block throws, biz_content carries only what was added before the
        // failure: an empty object when publicAccountClient itself fails, or the common fields
        // without the later ones.
        try {
            jsonObject = publicAccountClient();
            // The imeId argument is sent as token and deviceUniqueID as imei; the serial number
            // goes in pcbNo.
            jsonObject.addProperty("token", imeId);
            jsonObject.addProperty("imei", deviceUniqueID);
            AgentConfig.getAppContext();
            jsonObject.addProperty("pcbNo", DeviceUtils.getSerialNumber());
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.addParams("biz_content", jsonObject.toString());
        return builder.build();
    }

    public static PostRequest unBindDeviceParams(String imeId, String deviceUniqueID) {
        // Same payload as bindDeviceParams, sent to the unbind method.
        PostRequest.Builder builder = publicAlitaClient("member.app.device.unbind");
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject = publicAccountClient();
            jsonObject.addProperty("token", imeId);
            jsonObject.addProperty("imei", deviceUniqueID);
            AgentConfig.getAppContext();
            jsonObject.addProperty("pcbNo", DeviceUtils.getSerialNumber());
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.addParams("biz_content", jsonObject.toString());
        return builder.build();
    }

    public static PostRequest unbindDeviceTVParams(String token, String imei, String deviceId) {
        PostRequest.Builder builder = publicAlitaClient("member.app.device.unbind");
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject = publicAccountClient();
            jsonObject.addProperty("token", token);
            // The imei is passed through DeviceUtils.encryptRsa before sending, and deviceId
            // overwrites the value publicAccountClient put there.
            jsonObject.addProperty("imei", DeviceUtils.encryptRsa(imei));
            jsonObject.addProperty("deviceId", deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.addParams("biz_content", jsonObject.toString());
        return builder.build();
    }

    public static PostRequest bindDeviceTVParams(String token, String imei, String deviceId, String model, String deviceName) {
        // The caller's model, deviceName and deviceId replace the Build values and generated id
        // that publicAccountClient set, because addProperty on an existing key overwrites it.
        PostRequest.Builder builder = publicAlitaClient("member.tv.app.device.bind");
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject = publicAccountClient();
            jsonObject.addProperty("token", token);
            jsonObject.addProperty("imei", DeviceUtils.encryptRsa(imei));
            jsonObject.addProperty("model", model);
            jsonObject.addProperty("deviceName", deviceName);
            jsonObject.addProperty("deviceId", deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.addParams("biz_content", jsonObject.toString());
        return builder.build();
    }

    public static PostRequest getBindInfoAtTV(String token, String imei, String deviceId) {
        // Same token, encrypted imei and deviceId payload as the TV unbind, sent to the bind-text
        // fetch method.
        PostRequest.Builder builder = publicAlitaClient("member.tv.app.bindtext.fetch");
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject = publicAccountClient();
            jsonObject.addProperty("token", token);
            jsonObject.addProperty("imei", DeviceUtils.encryptRsa(imei));
            jsonObject.addProperty("deviceId", deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.addParams("biz_content", jsonObject.toString());
        return builder.build();
    }

    public static PostRequest getMemberCardAtTV(String token, String imei, String deviceId) {
        // Same payload shape, for the card fetch method.
        PostRequest.Builder builder = publicAlitaClient("member.tv.app.card.fetch");
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject = publicAccountClient();
            jsonObject.addProperty("token", token);
            jsonObject.addProperty("imei", DeviceUtils.encryptRsa(imei));
            jsonObject.addProperty("deviceId", deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.addParams("biz_content", jsonObject.toString());
        return builder.build();
    }

    public static PostRequest getMemberTitle(String lang) {
        PostRequest.Builder builder = publicAlitaClient("member.app.config.get");
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject = publicAccountClient();
            // The caller's lang overwrites the device language tag from publicAccountClient.
            jsonObject.addProperty("configKey", "sdk.entrance.title");
            jsonObject.addProperty("lang", lang);
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.addParams("biz_content", jsonObject.toString());
        return builder.build();
    }

    /**
     * Same as getConfigParams with the fixed key ota.copywriting.
     */
    public static PostRequest getNotificationContent() {
        PostRequest.Builder builder = publicAlitaClient("member.app.config.get");
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject = publicAccountClient();
            jsonObject.addProperty("configKey", "ota.copywriting");
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.addParams("biz_content", jsonObject.toString());
        return builder.build();
    }

    /**
     * Any config key can be fetched through the shared member.app.config.get method; the key goes
     * in configKey.
     */
    public static PostRequest getConfigParams(String param) {
        PostRequest.Builder builder = publicAlitaClient("member.app.config.get");
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject = publicAccountClient();
            jsonObject.addProperty("configKey", param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.addParams("biz_content", jsonObject.toString());
        return builder.build();
    }

    /**
     * Common payload fields: client type (sent twice, as client and deviceType), platform id, ad
     * id, device id, language tag, a fixed version 1.2.0, package name, device and model from
     * Build, and channel. If any lookup throws, for example when getAppContext returns null, the
     * callers' catch leaves biz_content empty.
     */
    private static JsonObject publicAccountClient() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("client", AgentConfig.getClientType());
        jsonObject.addProperty("deviceType", AgentConfig.getClientType());
        jsonObject.addProperty("deviceName", Build.DEVICE);
        jsonObject.addProperty("app", AgentConfig.getPlatformId());
        jsonObject.addProperty("adid", OPMemberAgent.getInstance().getAdId());
        jsonObject.addProperty("deviceId", DeviceUtils.getDeviceUniqueId(AgentConfig.getAppContext()));
        jsonObject.addProperty("lang", DeviceUtils.getLanguageTag());
        jsonObject.addProperty("version", "1.2.0");
        jsonObject.addProperty("packageName", AgentConfig.getAppContext().getPackageName());
        jsonObject.addProperty("model", Build.MODEL);
        jsonObject.addProperty("channelPackage", AgentConfig.getChannel());
        return jsonObject;
    }

    /**
     * Envelope parameters shared by every request; the envelope version 1.0 is separate from the
     * 1.2.0 inside biz_content. Callers add biz_content afterwards.
     */
    private static PostRequest.Builder publicAlitaClient(String method) {
        PostRequest.Builder builder = new PostRequest.Builder();
        builder.addParams("method", method);
        builder.addParams("format", "json");
        builder.addParams("charset", "UTF-8");
        builder.addParams("sign_type", "RSA2");
        builder.addParams("timestamp", getFormattedTimestamp());
        builder.addParams("version", "1.0");
        builder.addParams("client_id", AgentConfig.getAlitaClientId());
        return builder;
    }

    /**
     * A new SimpleDateFormat per call avoids sharing that non-thread-safe class. With UTC set, the
     * epoch instant formats as 1970-01-01 00:00:00 whatever the device zone.
     */
    private static String getFormattedTimestamp() {
        @SuppressLint("SimpleDateFormat") DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }
}
