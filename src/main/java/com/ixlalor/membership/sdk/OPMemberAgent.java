/*
 * Holds the SDK's configuration in a static Builder and exposes a lazily created singleton that
 * issues the membership requests. init() must run first: it stores the builder, sets debug logging
 * and schedules the first alarm. builder() and getInstance() check every required field on each
 * call and throw until they are all set. Each request method sends a NetUtils call through
 * ThreadScheduler.compose() and forwards failure, network-error and success results to an optional
 * callback. loadCommonActivity turns MemberIntentParams into a decoded URL and a query string,
 * stores the ad id, and opens MemberActivity.
 */
package com.ixlalor.membership.sdk;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.ixlalor.membership.sdk.base.model.BaseModel;
import com.ixlalor.membership.sdk.data.entity.MemberIntentParams;
import com.ixlalor.membership.sdk.http.NetUtils;
import com.ixlalor.membership.sdk.http.observer.AuthObserver;
import com.ixlalor.membership.sdk.http.observer.BaseObserver;
import com.ixlalor.membership.sdk.http.scheduler.ThreadScheduler;
import com.ixlalor.membership.sdk.listener.MemberCallBack;
import com.ixlalor.membership.sdk.module.member.model.event.StartExpectActivityCallBackEvent;
import com.ixlalor.membership.sdk.module.member.view.MemberActivity;
import com.ixlalor.membership.sdk.notification.AlarmManagerUtils;
import com.ixlalor.membership.sdk.utils.Logger2;

import org.greenrobot.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

public class OPMemberAgent
{
    public final static String ACTION_TOKEN_EXPIRE = "com.ixlalor.membership.sdk.ACTION_TOKEN_EXPIRE";
    /**
     * Stays null until loadCommonActivity runs, and each later call overwrites it. getAdId returns
     * whatever the most recent launch supplied.
     */
    private String mAdid;

    /**
     * Holder idiom: INSTANCE is built once, when getInstance first touches this class, and class
     * loading makes that creation thread-safe.
     */
    private static class Singleton
    {
        private static final OPMemberAgent INSTANCE = new OPMemberAgent();
    }

    /**
     * Volatile, so a builder that init() stores on one thread is seen by threads that later call
     * builder() or getInstance().
     */
    private static volatile Builder sBuilder;

    /**
     * Returns null for a null or empty map. Otherwise each entry becomes key=value&, with the
     * value URL-encoded as UTF-8 and a null or empty value giving key=&. Pairs follow the map's
     * iteration order. Example: {a:"x y", b:""} gives "a=x+y&b=".
     */
    private String buildUrlQueryStringFromMap(Map<String, String> params)
    {
        if (params == null || params.size() == 0)
            return null;
        StringBuilder param = new StringBuilder();
        for (String key : params.keySet()) {
            param.append(key + "=");
            if (TextUtils.isEmpty(params.get(key))) {
                param.append("&");
            } else {
                String value = params.get(key);
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                param.append(value + "&");
            }
        }
        // Removes the final '&'. The map is non-empty here, so at least one was appended.
        param.deleteCharAt(param.length() - 1);
        return param.toString();
    }

    /**
     * Validates the builder on every call instead of once in init(), so a Builder that init()
     * stored incomplete fails here.
     */
    public static Builder builder()
    {
        checkNotNull(sBuilder);

        return sBuilder;
    }

    /**
     * Stops at the first problem found and names that field. Callback and debug are not checked,
     * so a null callback is accepted.
     */
    private static void checkNotNull(Builder builder)
    {
        if (builder == null)
            throw new RuntimeException("OPMemberAgent：Method init() hasn't invoked!");
        if (builder.context == null)
            throw new RuntimeException("OPMemberAgent：Builder.context can't be null");
        if (TextUtils.isEmpty(builder.channel))
            throw new RuntimeException("OPMemberAgent：Builder.channel can't be null");
        if (TextUtils.isEmpty(builder.alitaGatewayURL))
            throw new RuntimeException("OPMemberAgent：Builder.alitaGatewayURL can't be null");
        if (TextUtils.isEmpty(builder.alitaClientId))
            throw new RuntimeException("OPMemberAgent：Builder.alitaClientId can't be null");
        if (TextUtils.isEmpty(builder.alitaClientSecret))
            throw new RuntimeException("OPMemberAgent：Builder.alitaClientSecret can't be null");
        if (TextUtils.isEmpty(builder.alitaPrivateKey))
            throw new RuntimeException("OPMemberAgent：Builder.alitaPrivateKey can't be null");
        if (TextUtils.isEmpty(builder.webURL))
            throw new RuntimeException("OPMemberAgent：Builder.webURL can't be null");
    }

    /**
     * Runs the same validation as builder(), so the singleton can't be obtained until a complete
     * Builder has been passed to init().
     */
    public static OPMemberAgent getInstance()
    {
        checkNotNull(sBuilder);

        return Singleton.INSTANCE;
    }

    /**
     * Stores the builder without validating it. A null builder fails at the isDebug() call that
     * follows, and missing fields surface only on the first builder() or getInstance() call.
     */
    public static void init(Builder builder)
    {
        sBuilder = builder;
        // Set before the alarm is scheduled, so logging from that work already follows the
        // builder's debug flag.
        Logger2.setDebugEnabled(builder.isDebug());
        // starts the reminder chain: alarm -> NotificationJobReceiver -> job -> NotificationTask
        AlarmManagerUtils.scheduleNextWork(builder.getContext());
    }

    public String getAdId()
    {
        return mAdid;
    }

    /**
     * 向服务器获取电视绑定信息
     */
    public void getBindInfoAtTV(String userId, String deviceId, String token,
            final BaseModel.Result<Object> callback)
    {
        // Uses AuthObserver. Its failure path runs the superclass handling before forwarding,
        // while network errors and successes go straight to the callback.
        NetUtils.INSTANCE.getBindInfoAtTV(userId, deviceId, token).compose(ThreadScheduler.compose())
                .subscribe(new AuthObserver<Object>() {
                    @Override
                    public void onFailure(String code, String msg)
                    {
                        super.onFailure(code, msg);
                        if (callback != null)
                            callback.onFailure(code, msg);
                    }

                    @Override
                    public void onNetError(int code, String msg)
                    {
                        if (callback != null)
                            callback.onNetError(code, msg);
                    }

                    @Override
                    public void onSuccess(Object t)
                    {
                        if (callback != null)
                            callback.onSuccess(t);
                    }
                });
    }

    public void getEntranceEnable(BaseModel.Result<Object> callback)
    {
        // Uses plain BaseObserver, so failures go only to the callback, with no extra superclass
        // handling.
        NetUtils.INSTANCE.getEntranceEnable().compose(ThreadScheduler.compose())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onFailure(String code, String msg)
                    {
                        if (callback != null)
                            callback.onFailure(code, msg);
                    }

                    @Override
                    public void onNetError(int code, String msg)
                    {
                        if (callback != null)
                            callback.onNetError(code, msg);
                    }

                    @Override
                    public void onSuccess(Object t)
                    {
                        if (callback != null)
                            callback.onSuccess(t);
                    }
                });
    }

    public void getMemberCardAtTV(String uid, String deviceId, String token,
            final BaseModel.Result<Object> callback)
    {
        // Same pattern as getBindInfoAtTV: an AuthObserver whose failures pass through
        // super.onFailure first.
        NetUtils.INSTANCE.getMemberCardAtTV(uid, deviceId, token)
                .compose(ThreadScheduler.compose()).subscribe(new AuthObserver<Object>() {
                    @Override
                    public void onFailure(String code, String msg)
                    {
                        super.onFailure(code, msg);
                        if (callback != null)
                            callback.onFailure(code, msg);
                    }

                    @Override
                    public void onNetError(int code, String msg)
                    {
                        if (callback != null)
                            callback.onNetError(code, msg);
                    }

                    @Override
                    public void onSuccess(Object t)
                    {
                        if (callback != null)
                            callback.onSuccess(t);
                    }
                });
    }

    /**
     * get member center title 请求OP会员中心title
     */
    public void getMemberTitle(BaseModel.Result<Object> callback)
    {
        Locale locale;
        // From API 24 the first entry of the user's locale list is used; older devices fall back
        // to Locale.getDefault().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        String lowerCountry = country.toLowerCase();
        // Language plus lower-cased country: zh/CN gives "zh_cn". A locale without a country gives
        // a trailing underscore, as in "en_".
        String result = lang + "_" + lowerCountry;
        NetUtils.INSTANCE.getMemberTitle(result).compose(ThreadScheduler.compose())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onFailure(String code, String msg)
                    {
                        if (callback != null) {
                            callback.onFailure(code, msg);
                        }
                    }

                    @Override
                    public void onNetError(int code, String msg)
                    {
                        if (callback != null) {
                            callback.onNetError(code, msg);
                        }

                    }

                    @Override
                    public void onSuccess(Object t)
                    {
                        if (callback != null) {
                            callback.onSuccess(t);
                        }
                    }
                });
    }

    public void loadCommonActivity(Context context, MemberIntentParams params)
    {
        // params is dereferenced directly, so it must be non-null.
        String url = params.url;
        try {
            // If decoding fails, the raw URL is kept and the error is logged, so the launch still
            // goes ahead.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            Logger2.logError("URLDecoder.decode error. url:" + params.url);
            e.printStackTrace();
        }

        // Null or empty params.params gives a null query string.
        String newParams = buildUrlQueryStringFromMap(params.params);
        String token = params.token;
        mAdid = params.adid;
        // The caller's context supplies the package name passed to the activity along with the
        // token, theme mode, URL and query string.
        MemberActivity.startMemberActivity(context, token, context.getPackageName(),
                params.themeMode, url,
                newParams);
    }

    public void startExpectActivityCallback(String actionFrom, String callBackParams)
    {
        // Posts to the default EventBus. Registered subscribers receive actionFrom and
        // callBackParams.
        EventBus.getDefault().post(new StartExpectActivityCallBackEvent(actionFrom, callBackParams));
    }

    /**
     * Every setter returns this for chaining. checkNotNull requires context, channel, all four
     * alita values and webURL to be set and non-empty.
     */
    public static class Builder
    {
        private String alitaClientId;
        private String alitaClientSecret;
        private String alitaGatewayURL;
        private String alitaPrivateKey;
        private String channel;
        private String webURL;
        private Context context;
        private MemberCallBack callback;
        private boolean debug;

        public Builder build(Context context)
        {
            // Keeps the application context, so a Builder stored in the static field does not hold
            // on to the Activity it came from. context must be non-null.
            this.context = context.getApplicationContext();
            return this;
        }

        public String getAlitaClientId()
        {
            return alitaClientId;
        }

        public String getAlitaClientSecret()
        {
            return alitaClientSecret;
        }

        public String getAlitaGatewayURL()
        {
            return alitaGatewayURL;
        }

        public String getAlitaPrivateKey()
        {
            return alitaPrivateKey;
        }

        public MemberCallBack getCallback()
        {
            return callback;
        }

        public String getChannel()
        {
            return channel;
        }

        public Context getContext()
        {
            return context;
        }

        public String getWebURL()
        {
            return webURL;
        }

        public boolean isDebug()
        {
            return debug;
        }

        public Builder setAlitaClientId(String alitaClientId)
        {
            this.alitaClientId = alitaClientId;
            return this;
        }

        public Builder setAlitaClientSecret(String alitaClientSecret)
        {

            this.alitaClientSecret = alitaClientSecret;

            return this;
        }

        public Builder setAlitaGatewayURL(String alitaGatewayURL)
        {
            this.alitaGatewayURL = alitaGatewayURL;
            return this;
        }

        public Builder setAlitaPrivateKey(String alitaPrivateKey)
        {
            this.alitaPrivateKey = alitaPrivateKey;
            return this;
        }

        /**
         * @param callback
         *            回调
         */
        public Builder setCallback(MemberCallBack callback)
        {
            this.callback = callback;
            return this;
        }

        /**
         * @param channel
         *            渠道
         */
        public Builder setChannel(String channel)
        {
            this.channel = channel;
            return this;
        }

        public Builder setDebug(boolean debug)
        {
            this.debug = debug;
            return this;
        }

        public Builder setWebURL(String webURL)
        {
            this.webURL = webURL;
            return this;
        }
    }

    /**
     * Private, so Singleton.INSTANCE is the only instance.
     */
    private OPMemberAgent()
    {

    }
}
