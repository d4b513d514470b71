/*
 * Sets up the Android application process for the TV assistant. At startup it reads a global
 * setting that selects an environment index, and that index picks client IDs, secrets and URLs
 * from parallel tables. It then decrypts key material and initializes the device-link, fast-pair,
 * framework, account and membership SDKs with those values. The order in onCreate matters:
 * loadEnvLevel must fill the fields before decryptKeys reads clientKeyCipher, and before OPAuth
 * and OPMemberAgent receive gateUrl, clientId, clientSecret and privateKey. RccMemberCallback
 * answers the membership SDK's device questions from ControlModel's current device and
 * TvApiClient.
 */
package com.ixlalor.optvassistant;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.heytap.accessory.Initializer;
import com.heytap.accessory.fastpaircore.utils.AppContext;
import com.ixlalor.accountsdk.OPAuth;
import com.ixlalor.accountsdk.config.OPAuthEnvConfig;
import com.ixlalor.membership.sdk.OPMemberAgent;
import com.ixlalor.membership.sdk.listener.OptvassistantMemberCallBack;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.common.AccountUrls;
import com.ixlalor.optvassistant.common.ServiceConstants;
import com.ixlalor.optvassistant.callback.AccountCallBackImpl;
import com.ixlalor.optvassistant.manager.ForegroundTracker;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.utils.AccountUtils;
import com.ixlalor.optvassistant.utils.AesUtils;
import com.ixlalor.optvassistant.utils.FileUtils2;
import com.ixlalor.optvassistant.utils.ModelConfigCopier;
import com.ixlalor.optvassistant.utils.NetworkUtil;
import com.ixlalor.optvassistant.utils.PreferenceUtils;
import com.ixlalor.optvassistant.utils.StringSetUtils;
import com.ixlalor.optvassistant.utils.ToastUtils;
import com.ixlalor.tv.AppContextHolder;
import com.ixlalor.tv.call.api.TvApiClient;
import com.ixlalor.tv.util.TvLog;

import device.link.core.DeviceLink;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OPTVAssistApp extends Application {
    private String clientKeyCipher = null;

    private String gateUrl;
    private String memberWebUrl;
    /**
     * Static so other classes can read the active client ID after loadEnvLevel has set it.
     */
    public static String clientId;
    private String clientSecret;
    private String webUrl;
    private String privateKey = null;
    /**
     * Index into the per-environment tables in ServiceConstants and AccountUrls; 0 when the
     * setting is absent or out of range.
     */
    public static int envLevel;
    /**
     * True unless the global setting com.optv.trade.env.supportcn equals 1.
     */
    public static boolean tradeSupportChina=true;
    private static Context appContext;

    private void loadEnvLevel(){
        // The setting defaults to 0. The same index then selects the matching entry from every
        // table below.
        envLevel =Settings.Global.getInt(getContentResolver(),"com.optv.rcc.env",0);

        // Range check against tvClientIds, so a stored value of -1, or one equal to the table
        // length, falls back to 0.
        if (envLevel <0||envLevel>= ServiceConstants.tvClientIds.length)
            envLevel=0;
        TvLog.logDebug("TVAssistantApp","####current env level is: "+envLevel);
        clientId= ServiceConstants.tvClientIds[envLevel];
        clientKeyCipher= ServiceConstants.encodedPayloadsA[envLevel];
        clientSecret = ServiceConstants.secretKeysA[envLevel];

        webUrl = ServiceConstants.accountUrls[envLevel];
        gateUrl =ServiceConstants.gatewayUrls[envLevel];
        memberWebUrl =AccountUrls.urls[envLevel];

        // Any non-default environment turns on debug logging and shows a throttled toast naming
        // its gateway.
        if (envLevel>0) {
            TvLog.debugEnabled=true;
            ToastUtils.showToastThrottled("current env is: "+ ServiceConstants.gatewayUrls[envLevel]);
        }
    }
    private void loadTradeSupport(){
        int supportChina=Settings.Global.getInt(getContentResolver(),"com.optv.trade.env.supportcn",0);
        // Only the exact value 1 disables support; 0, a missing setting or any other number leave
        // it true.
        tradeSupportChina=supportChina!=1;
        TvLog.logDebug("TVAssistantApp","TRADE_SUPPORT_CHINA: "+tradeSupportChina);
        if (!tradeSupportChina) TvLog.logDebug("TVAssistantApp", "已启用贸易机环境");
    }
    private void decryptKeys(){
        try {
            // privateKey is decrypted at most once per process. It is also published to
            // ServiceConstants.selectedUrl for code that reads it there.
            if (privateKey == null) {
                privateKey = AesUtils.decryptAes(clientKeyCipher, new String(Base64.decode("TUlJQ2RnSUJBREFOT1BQTw==", Base64.DEFAULT)));
                ServiceConstants.selectedUrl=    privateKey;
            }
            // Unlike the private key, this value is decrypted on every call and always from index
            // 0, whatever envLevel is.
            ServiceConstants.selectedAppId= AesUtils.decryptAes(ServiceConstants.encodedPayloadsB[0], new String(Base64.decode("TUlJQ2RnSUJBREFOT1BQTw==", Base64.DEFAULT)));
        } catch (Exception e) {
            TvLog.logDebug("TVAssistantApp", "client decKeyCode error:" + e);
            e.printStackTrace();
        }
    }

    /**
     * Throws IllegalStateException until onCreate has stored the application context, so callers
     * must not use it from code that runs earlier.
     */
    public synchronized static Context getAppContext(){
        if (appContext==null) throw new IllegalStateException("TVAssistantApp has not been initialized yet!");
        return appContext;
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext so classes in secondary dex files can load before onCreate
        // touches them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // The finally block makes ConnectAnalytics initialize even when any earlier step throws;
        // the exception still propagates afterwards.
        try {
            appContext=getApplicationContext();
            AppContextHolder.setAppContext(getApplicationContext());
            loadEnvLevel();
            loadTradeSupport();
            decryptKeys();
            super.onCreate();
            initSdks();
            TvLog.logLong("TVAssistantApp", "gateUri: " + gateUrl + "\nclientId: " + clientId + "\nweburi: " + webUrl);
            OPAuth.initConfig(new OPAuthEnvConfig.Builder().serverUrl(gateUrl).
                    clientId(clientId).
                    clientSecret(clientSecret).
                    privateKey(privateKey).
                    webUrl(webUrl).
                    debug(true).
                    context(this));
            OPAuth.addILoginListener(new AccountCallBackImpl());
            initMemberAgent(this);

            // Reset to true on every process start.
            PreferenceUtils.putBooleanPref("need_input_pincode",true);
        } finally {
            ConnectAnalytics.getInstance().init();
        }

    }

    private void initSdks() {
        TvLog.logDebug("TVAssistantApp","init");
        // Must come before the mobile_uuid lookup and any other PreferenceUtils use in this
        // method.
        PreferenceUtils.setAppContext(this);
        registerActivityLifecycleCallbacks(new ForegroundTracker());
        initComponents();

        // The UUID is generated only on first launch and reused afterwards, since later starts
        // find the stored value.
        if (PreferenceUtils.getStringPref("mobile_uuid",null)==null){
            PreferenceUtils.putStringPref("mobile_uuid", UUID.randomUUID().toString());
        }
        StringSetUtils.load(this);
        // Fast-pair, the framework and the background storage move are skipped below Android N.
        // createDeviceProtectedStorageContext, used in startBackgroundInit, needs API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //init fastpair
            AppContext.init(this);
            //init oaf framework
            Initializer.initFramework(this, false);
            startBackgroundInit(this);
        } else {
            TvLog.logError("TVAssistantApp", "CUREENT DEVICE NOT SUPPORT OAF FRAMEWORK!");
        }
        // The network helper is initialized, and any P2P group removed, only while
        // isStatementEnabled returns false.
        if (!PreferenceUtils.isStatementEnabled(this)) {
            NetworkUtil.getInstance().init(this);
            NetworkUtil.getInstance().removeP2pGroup();
        }

    }


    /**
     * Uses the same gateway, client ID, secret and decrypted key as OPAuth, but the membership web
     * URL from AccountUrls. The package name serves as the channel.
     */
    private void initMemberAgent(Context context) {
        Log.d("TVAssistantApp", "packageName is " + getPackageName());
        OPMemberAgent.init(new OPMemberAgent.Builder()
                .setAlitaGatewayURL(gateUrl)
                .setWebURL(memberWebUrl)
                .setAlitaClientId(clientId)
                .setAlitaClientSecret(clientSecret)
                .setAlitaPrivateKey(privateKey)
                .setChannel(getPackageName())
                .setDebug(true)
                .setCallback(new RccMemberCallback())
                .build(context));
    }
    private void initComponents() {
        DeviceLink.init(DeviceLink.newBuilder(this)
                .setPrimaryProvider(DeviceLink.createPrimaryProvider(this))
                .setSecondaryProvider(DeviceLink.createSecondaryProvider(this))
                .build());
    }

    private void startBackgroundInit(final Context context) {
        // A single thread runs the directory move and then the asset copy, strictly in that order.
        // shutdown lets that queued task finish and then frees the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Moves the app's files directory into device-protected storage, which on Android
                // N and later stays readable before the user unlocks the device.
                FileUtils2.moveDirectory(OPTVAssistApp.this.getFilesDir().getAbsolutePath(), OPTVAssistApp.this.createDeviceProtectedStorageContext().getFilesDir().getAbsolutePath() + "/");
                ModelConfigCopier.copyModelAssets(context);
            }
        });
        executor.shutdown();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        TvLog.logDebug("TVAssistantApp", "onAppTerminate");
    }

    /**
     * Every answer is computed at call time. The connection and naming queries read ControlModel's
     * current device, and the ID queries call TvApiClient.
     */
    static class RccMemberCallback implements OptvassistantMemberCallBack {

        @Override
        public boolean isConnected() {
            OPTVDevice optvDevice = com.ixlalor.optvassistant.callback.ControlModel.getInstance().getCurrentDevice();
            boolean isConnect = false;
            // No current device means false rather than an exception.
            if (optvDevice != null) {
                isConnect = optvDevice.isConnected();
            }else{
                TvLog.logDebug("TVAssistantApp","####currentDev is null ");
            }
            TvLog.logDebug("TVAssistantApp","####isConnected "+isConnect);
            return isConnect;
        }

        @Override
        public String getUUID() {
            // 获取rcc公版apk的uuid
            TvLog.logDebug("TVAssistantApp","####CALLBACK GETTING UUID");
            return TvApiClient.getInstance().getUniqueId();
        }

        @Override
        public String getIMEI() {
            // 获取rcc公版apk的序列号
            TvLog.logDebug("TVAssistantApp","####CALLBACK GETTING SN");
            return TvApiClient.getInstance().getSerialNumber();
        }

        @Override
        public String getModel() {
            //获取rcc公版apk的model
            OPTVDevice optvDevice = com.ixlalor.optvassistant.callback.ControlModel.getInstance().getCurrentDevice();
            String model =null;
            // Returns null when no device is selected.
            if (optvDevice != null) {
                model = optvDevice.getModel();
            }else{
                TvLog.logDebug("TVAssistantApp","####currentDev is null ");
            }
            TvLog.logDebug("TVAssistantApp","####CALLBACK GETTING Model: "+model);
            return model;
        }

        @Override
        public String getDeviceName() {
            //获取rcc公版apk的DeviceName
            OPTVDevice optvDevice = com.ixlalor.optvassistant.callback.ControlModel.getInstance().getCurrentDevice();
            String name =null;
            // Returns null when no device is selected.
            if (optvDevice != null) {
                name = optvDevice.getName();
            }else{
                TvLog.logDebug("TVAssistantApp","####currentDev is null ");
            }
            TvLog.logDebug("TVAssistantApp","####CALLBACK GETTING DeviceName: "+name);
            return name;
        }

        @Override
        public void onMemberBindStatusChanged(boolean isBind) {
            // The bind state is only logged; nothing else reacts to it.
            TvLog.logDebug("TVAssistantApp","onMemberBindStatusChanged");
        }

        @Override
        public void onMemberLevelChanged() {
            TvLog.logDebug("TVAssistantApp","onMemberLevelChanged");
            // Reloads account info so the new member level is picked up; the false argument is
            // passed through to AccountUtils unchanged.
            AccountUtils.getInstance().fetchAccountInfo(false);
        }
    }
}
