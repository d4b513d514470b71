/*
 * Loads MQTT message templates and account data for the app's MQTT client. On first request, the
 * discovery and directive templates are parsed with Gson from JSON assets and cached in instance
 * fields. Each directive getter then stamps fresh random message and correlation IDs and the
 * current account auth token onto its cached object before returning it. Sign-up data is written
 * to, and read back from, a JSON file in the app's private files directory. The key and IV it
 * carries are used to AES-CBC decrypt the MQTT username and password.
 */
package com.ixlalor.optvassistant.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.bean.MqttDiscovery;
import com.ixlalor.optvassistant.bean.MqttGeneralDirective;
import com.ixlalor.optvassistant.bean.SignUpModel;
import com.ixlalor.tv.util.TvLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.UUID;

public class MqttConfigLoader {
    private final static String TAG = "MqttConfigLoader";
    private MqttDiscovery discovery;

    /**
     * Volatile so that the instance assigned inside the synchronized block is fully visible to
     * threads that read it through the unlocked outer null check.
     */
    private static volatile MqttConfigLoader instance;
    /**
     * Resolved once, when the class is initialised, and then shared by every asset read and file
     * access below.
     */
    private static Context context = OPTVAssistApp.getAppContext();
    private MqttGeneralDirective queryStatusDirective;
    private MqttGeneralDirective kidsModeDirective;
    private MqttGeneralDirective watchTimeDirective;
    private MqttGeneralDirective watchLongerDirective;

    private  SignUpModel signUpModel;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static MqttConfigLoader getInstance(){
        if (instance == null){
            synchronized (MqttConfigLoader.class){
                if (instance == null){
                    instance = new MqttConfigLoader();
                }
            }
        }
        return instance;
    }

    /**
     * If the asset cannot be opened or parsed, the error is logged and null is returned; because
     * the field stays null, the next call tries the asset again.
     */
    public MqttDiscovery loadDiscovery(){
        if (discovery == null){
            try {
                InputStream inputStream = context.getAssets().open("mqtt_discovery.json");
                if (inputStream != null) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    Gson gson = new Gson();
                   discovery = gson.fromJson(inputStreamReader, MqttDiscovery.class);
                    inputStreamReader.close();
                    inputStream.close();
                }
            } catch (Exception e) {
                TvLog.logError(TAG,"load json file error:" + e);
            }
        }
        return discovery;
    }

    /**
     * The same cached object is returned on every call, and its IDs and token are overwritten each
     * time, so a reference from an earlier call sees the new values.
     */
    public MqttGeneralDirective loadQueryStatusDirective(){
        if (queryStatusDirective == null){
            try {
                InputStream inputStream = context.getAssets().open("mqtt_query_status.json");
                if (inputStream != null) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    Gson gson = new Gson();
                    queryStatusDirective = gson.fromJson(inputStreamReader, MqttGeneralDirective.class);
                    inputStreamReader.close();
                    inputStream.close();
                }
            } catch (Exception e) {
                TvLog.logError(TAG,"load json file error:" + e);
            }
        }
        // Two independent random UUIDs per call give every send its own message ID and correlation
        // token.
        queryStatusDirective.getDirective().getHeader().setMessageId(UUID.randomUUID().toString());
        queryStatusDirective.getDirective().getHeader().setCorrelationToken(UUID.randomUUID().toString());
        // The token is read from the account at call time, so a token that has changed since the
        // template was parsed is still picked up.
        queryStatusDirective.getDirective().getPayload().getScope().setToken(AccountUtils.getInstance().getAccountInfo().getAuthToken());
        return queryStatusDirective;
    }

    /**
     * Same load-once, stamp-every-call pattern as the query-status directive, built from the
     * kids-mode asset.
     */
    public MqttGeneralDirective getSetKidsModeDirective(){
        if (kidsModeDirective == null){
            try {
                InputStream inputStream = context.getAssets().open("mqtt_set_kidsmode.json");
                if (inputStream != null) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    Gson gson = new Gson();
                    kidsModeDirective = gson.fromJson(inputStreamReader, MqttGeneralDirective.class);
                    inputStreamReader.close();
                    inputStream.close();
                }
            } catch (Exception e) {
                TvLog.logError(TAG,"load json file error:" + e);
            }
        }
        kidsModeDirective.getDirective().getHeader().setMessageId(UUID.randomUUID().toString());
        kidsModeDirective.getDirective().getHeader().setCorrelationToken(UUID.randomUUID().toString());
        kidsModeDirective.getDirective().getPayload().getScope().setToken(AccountUtils.getInstance().getAccountInfo().getAuthToken());
        return kidsModeDirective;
    }


    /**
     * Same pattern, built from the watch-time asset.
     */
    public MqttGeneralDirective getSetWatchTimeDirective(){
        if (watchTimeDirective == null){
            try {
                InputStream inputStream = context.getAssets().open("mqtt_set_watchtime.json");
                if (inputStream != null) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    Gson gson = new Gson();
                    watchTimeDirective = gson.fromJson(inputStreamReader, MqttGeneralDirective.class);
                    inputStreamReader.close();
                    inputStream.close();
                }
            } catch (Exception e) {
                TvLog.logError(TAG,"load json file error:" + e);
            }
        }
        watchTimeDirective.getDirective().getHeader().setMessageId(UUID.randomUUID().toString());
        watchTimeDirective.getDirective().getHeader().setCorrelationToken(UUID.randomUUID().toString());
        watchTimeDirective.getDirective().getPayload().getScope().setToken(AccountUtils.getInstance().getAccountInfo().getAuthToken());
        return watchTimeDirective;
    }

    /**
     * Same pattern, built from the watch-longer asset.
     */
    public MqttGeneralDirective getSetWatchLongerDirective(){
        if (watchLongerDirective == null){
            try {
                InputStream inputStream = context.getAssets().open("mqtt_set_watchlonger.json");
                if (inputStream != null) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    Gson gson = new Gson();
                    watchLongerDirective = gson.fromJson(inputStreamReader, MqttGeneralDirective.class);
                    inputStreamReader.close();
                    inputStream.close();
                }
            } catch (Exception e) {
                TvLog.logError(TAG,"load json file error:" + e);
            }
        }
        watchLongerDirective.getDirective().getHeader().setMessageId(UUID.randomUUID().toString());
        watchLongerDirective.getDirective().getHeader().setCorrelationToken(UUID.randomUUID().toString());
        watchLongerDirective.getDirective().getPayload().getScope().setToken(AccountUtils.getInstance().getAccountInfo().getAuthToken());
        return watchLongerDirective;
    }

    /**
     *解密mqtt密码
     * @param signUpModel 从signup获取的数据模型
     * @return 解密后的密码
     */
    public String getMqttPassword(SignUpModel signUpModel){
        if (signUpModel == null){
            return null;
        }

        // The key, the IV and the ciphertext all come from the same sign-up data, so a model saved
        // by saveMqttAccount and reloaded with loadMqttAccount can be decrypted without any other
        // input.
        byte[]  altPassword = AesUtils.decryptAesCbc(signUpModel.getData().getKey(),signUpModel.getData().getIv(),signUpModel.getData().getPassowrd());

        TvLog.logDebug(TAG,"using mqtt pwd ["+signUpModel.getData().getPassowrd()+"]");
        // new String(byte[]) decodes using the platform default charset.
        return new String(altPassword);
    }

    /**
     *解密mqtt用户名
     * @param signUpModel 从signup获取的数据模型
     * @return 解密后的用户名
     */
    public String getMqttUsername(SignUpModel signUpModel){
        if (signUpModel == null){
            return null;
        }

        // Decrypted the same way as the password, but from the username field.
        byte[]  atltUserName = AesUtils.decryptAesCbc(signUpModel.getData().getKey(),signUpModel.getData().getIv(),signUpModel.getData().getUsername());

        TvLog.logDebug(TAG,"using mqtt username ["+signUpModel.getData().getUsername()+"]  ["+ new String(atltUserName) +"]");
        return new String(atltUserName);
    }


    /**
     *保存mqtt登录密码
     */
    public void saveMqttAccount(SignUpModel signUpModel) {
        // Writes to a fixed file in the app's private files directory, the same path that
        // loadMqttAccount reads from.
        File file = new File(context.getFilesDir() + File.separator + "MqttAccountSignUp.json");

        if (file.exists()) {
            file.delete();
        }

        OutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(file);
            // The whole model is serialized with toJson and written as bytes; any failure is only
            // logged, and the finally block still closes the stream.
            outputStream.write(signUpModel.toJson().getBytes());

        } catch (Exception e) {
            TvLog.logDebug(TAG, "saveMqttAccount ERROR: " + e);
        } finally {
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     *从本地文件加载mqtt账户信息
     */
    public SignUpModel loadMqttAccount() {
        // Returns null when the file is missing, when parsing yields null, or when the return code
        // is not "1". The result is also cached in the signUpModel field, and a rejected load
        // clears that field.
        TvLog.logDebug(TAG, "tryLoadMqttAccount");
        File file = new File(context.getFilesDir() + File.separator + "MqttAccountSignUp.json");
        if (!file.exists()) {
            return null;
        } else {
            signUpModel = SignUpModel.load(file.getAbsolutePath());
            // String.valueOf(1) is "1", so only a saved response whose return code equals the
            // string "1" is accepted.
            if (signUpModel != null && String.valueOf(1).equals(signUpModel.getRet())) {
                TvLog.logDebug(TAG, "load mqtt account success");
            }else{
                signUpModel = null;
            }
        }
        return signUpModel;
    }
}
