/*
 * Manages one MQTT connection used to send kids-mode directives to a device and to receive its
 * events, and relays all results to registered listeners on the main thread. requestMqttAccount
 * either reuses a stored sign-up model or fetches a new one. handleMqttAccount then builds topics
 * from deviceId, connects with credentials derived from that model, and subscribes to the device's
 * event wildcard topic. Incoming messages, discovery results and connection changes are posted as
 * Handler messages (what 1 to 3) and sent to each listener in handleMessage, while what 4
 * schedules a delayed connect retry. setDeviceId must be called before connecting, because every
 * topic and every directive endpoint embeds that id.
 */
package com.ixlalor.optvassistant.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.alita.sdk.client.AlitaClient;
import com.ixlalor.alita.sdk.request.BaseRequest;
import com.ixlalor.alita.sdk.response.BaseResponse;
import com.ixlalor.alita.sdk.response.CommonResponse;
import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.bean.DiscoveryEventModel;
import com.ixlalor.optvassistant.bean.MqttDiscovery;
import com.ixlalor.optvassistant.bean.MqttGeneralDirective;
import com.ixlalor.optvassistant.bean.SignUpModel;
import com.ixlalor.optvassistant.bean.alita.CommonRequest;
import com.ixlalor.optvassistant.common.ServiceConstants;
import com.ixlalor.optvassistant.common.IotServerConfig;
import com.ixlalor.optvassistant.common.WatchTimeOptions;
import com.ixlalor.optvassistant.utils.AccountUtils;
import com.ixlalor.optvassistant.utils.AppExecutors;
import com.ixlalor.optvassistant.utils.MqttConfigLoader;
import com.ixlalor.optvassistant.utils.PreferenceUtils;
import com.ixlalor.tv.util.TvLog;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Extends a Handler bound to the main looper, so callbacks that arrive on MQTT, executor or raw
 * threads reach listeners on the UI thread via obtainMessage.
 */
public class KidsModeMqttManager extends Handler implements MqttCallbackExtended {
    private static final String tag = KidsModeMqttManager.class.getSimpleName();

    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread sees a
     * half-constructed instance.
     */
    private static volatile KidsModeMqttManager instance;
    /**
     * A null value means there is no live client; handleMqttAccount uses null versus non-null to
     * choose between resubscribing on the existing client and making a fresh connection.
     */
    private static MqttClient mqttClient;
    private static Context context = OPTVAssistApp.getAppContext();
    /**
     * Counts consecutive failed connect attempts. It is reset to 0 only after a successful fresh
     * connect, and it caps automatic retries at five.
     */
    private int reconnectCount = 0;
    private MqttAccountFetcher accountFetcher = null;
    private SignUpModel signUpModel = null;
    /**
     * A copy-on-write list lets listeners be added or removed while handleMessage iterates. The
     * iterator walks a snapshot and never throws ConcurrentModificationException.
     */
    private List<KidsModeListener> listeners = new CopyOnWriteArrayList<>();
    private MqttDiscovery discovery;
    private String kidsModeControllerTopic = null;
    private String reportStateTopic = null;
    private String watchTimeControllerTopic = null;
    private MqttGeneralDirective queryDirective;
    private MqttGeneralDirective kidsModeDirective;
    private MqttGeneralDirective timeDirective;
    private MqttGeneralDirective watchTimeDirective;
    private String deviceTopic = null;
    private String subscribeTopic = null;

    /**
     * Holds the topic subscribed before the latest initTopics call, so an already connected client
     * can drop the old device's subscription when the device id changes.
     */
    private String lastSubscribeTopic = null;
    /**
     * Directive topics are this prefix plus a controller name plus deviceId; for deviceId "tv1"
     * the kids-mode topic ends in "KidsModeController/tv1".
     */
    private String directiveTopicPrefix = "oneplus/smarthome/Connect/directives/";
    /**
     * Events are received on this prefix plus deviceId plus "/#". messageArrived uses the same
     * prefix to filter incoming topics.
     */
    private String eventTopicPrefix = "oneplus/smarthome/Connect/events/";

    private String deviceId = null;
    private String clientId = null;
    private String kidsModeControllerResponseTopic = null;
    private String watchTimeControllerResponseTopic = null;
    private String reportStateResponseTopic = null;

    /**
     * Loads any previously saved sign-up model, so requestMqttAccount can connect at once without
     * fetching an account.
     */
    private KidsModeMqttManager() {
        super(Looper.getMainLooper());
        signUpModel = MqttConfigLoader.getInstance().loadMqttAccount();
    }

    /**
     * Blocking HTTP discovery call, run on the thread started by requestDiscovery. It refreshes
     * the per-request ids, auth token and endpoint id, then posts what 2 with the parsed model on
     * success or null on failure. Failure also tears down the MQTT connection.
     */
    private void fetchDiscovery() {
        // envLevel indexes the per-environment arrays here and in the client configuration below,
        // so all of them must have the same length.
        BaseRequest request = new CommonRequest(IotServerConfig.fulfillmentActions[OPTVAssistApp.envLevel], IotServerConfig.versions[OPTVAssistApp.envLevel]);
        String clientUUID = PreferenceUtils.getStringPref("mobile_uuid", null);
        //update discovery dynamic field
        if (discovery != null) {
            discovery.getDirective().getHeader().setMessageId(UUID.randomUUID().toString());
            discovery.getDirective().getHeader().setCorrelationToken(UUID.randomUUID().toString());
            discovery.getDirective().getPayload().getScope().setToken(AccountUtils.getInstance().getAccountInfo().getAuthToken());
            discovery.getDirective().getEndpoint().setEndpointId(clientUUID);
        }
        TvLog.logIfDebug(tag, "discovery request body: " + (discovery != null ? discovery.toJson() : null));
        TvLog.logIfDebug(tag, "account token present: " + (AccountUtils.getInstance().getAccountInfo().getAuthToken() != null));
        request.setBizModel(discovery);

        BaseResponse response = null;
        try {
            response = (CommonResponse) new AlitaClient(ServiceConstants.gatewayUrlsIndia[OPTVAssistApp.envLevel], ServiceConstants.appConnectNames[OPTVAssistApp.envLevel],
                    ServiceConstants.secretKeysB[OPTVAssistApp.envLevel],
                    ServiceConstants.selectedAppId).execute(request);
        } catch (Exception e) {
            TvLog.logDebug(tag, "doFetchAsync error: " + e);
        }
        // A transport exception leaves response null; the method then returns without posting what
        // 2, so listeners get no discovery callback in that case.
        if (response == null) {
            return;
        }

        String responseBody = response.getBody();
        TvLog.logIfDebug(tag, "discovery response body: " + responseBody);
        //parse response
        Gson gson = new Gson();
        // The anonymous TypeToken subclass captures the target type for Gson; parsing an
        // unexpected body can yield null fields, which the try block below handles.
        DiscoveryEventModel eventModel = gson.fromJson(responseBody, new TypeToken<DiscoveryEventModel>() {
        }.getType());
        try {
            TvLog.logDebug(tag, "eventModel" + eventModel.toJson());
            // Only a non-null endpoints list counts as success. A missing event or payload throws
            // NullPointerException and falls into the catch, which handles it like an explicit
            // failure.
            if (eventModel.getEvent().getPayload().getEndpoints() != null) {
                TvLog.logLong(tag, "discovery success: " + eventModel.toJson());
                obtainMessage(2, eventModel).sendToTarget();
            } else {
                TvLog.logError(tag, "discovery failed: " + eventModel.toJson());
                obtainMessage(2, null).sendToTarget();
                disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            TvLog.logError(tag, "discovery error:" + e);
            obtainMessage(2, null).sendToTarget();
            disconnect();
        }
    }

    /**
     * Double-checked locking: the unsynchronized read avoids locking after creation, and the
     * second check stops two threads from both constructing an instance.
     */
    public static KidsModeMqttManager getInstance() {
        if (instance == null) {
            synchronized (KidsModeMqttManager.class) {
                if (instance == null) {
                    instance = new KidsModeMqttManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized because it is entered from executor threads, the retry task and the account
     * fetcher callback; calls run one at a time over mqttClient and the topic fields. On any
     * exception it disconnects and posts what 4, up to five times.
     */
    private synchronized void handleMqttAccount() {
        TvLog.logDebug(tag, "handleMqttAccount on Thread: " + Thread.currentThread().getName());
        MemoryPersistence persistence = new MemoryPersistence();
        try {
            // Must run first so that subscribeTopic reflects the current deviceId and
            // lastSubscribeTopic still holds the previous one for the unsubscribe below.
            initTopics();
            // The MQTT client id is the stored mobile_uuid, the same value fetchDiscovery sends as
            // the endpoint id. Without it no connection is attempted and no retry is posted.
            clientId = PreferenceUtils.getStringPref("mobile_uuid", null);
            if (clientId == null || clientId.isEmpty()) {
                TvLog.logError(tag, "client id is null");
                disconnect();
                return;
            }
            //check if client is connected
            if (mqttClient != null) {
                // if is connected, just notify the client the connection changed
                TvLog.logWarn(tag, "mqtt client already connected!");
                // remove last subscribe and subscribe the new topic
                mqttClient.unsubscribe(lastSubscribeTopic);
                // QoS 2 asks the broker for exactly-once delivery on the new device's event
                // topics.
                mqttClient.subscribe(subscribeTopic, 2);
                // notify the connection state without connecting mqtt, because is already connected
                obtainMessage(3, true).sendToTarget();
            } else {
                //not connected, connect mqtt
                MqttClient client = new MqttClient(IotServerConfig.mqttServers[OPTVAssistApp.envLevel], clientId, persistence);
                MqttConnectOptions options = new MqttConnectOptions();
                // A clean session means the broker keeps no subscriptions between sessions, so the
                // topic must be subscribed after every connect; connectComplete handles this for
                // automatic reconnects.
                options.setCleanSession(true);
                String userName = MqttConfigLoader.getInstance().getMqttUsername(signUpModel);
                String password = MqttConfigLoader.getInstance().getMqttPassword(signUpModel);
                options.setUserName(userName);
                options.setPassword(password.toCharArray());
                // Keep-alive of 60 seconds; the broker treats the client as gone if no traffic or
                // ping arrives within about one and a half intervals.
                options.setKeepAliveInterval(60);
                // With automatic reconnect, Paho restores dropped connections itself and reports
                // each one through connectComplete with reconnect set to true.
                options.setAutomaticReconnect(true);

                long startTime = Calendar.getInstance().getTimeInMillis();
                TvLog.logDebug(tag, "try to connect " + IotServerConfig.mqttServers[OPTVAssistApp.envLevel]);
                // Blocking connect, which is why every caller runs this method off the main
                // thread.
                client.connect(options);
                TvLog.logDebug(tag, "connected.take " + (Calendar.getInstance().getTimeInMillis() - startTime) + " ms");
                client.setCallback(this);
                TvLog.logDebug(tag, "setCallback");
                TvLog.logDebug(tag, "SUB_TOPIC: " + subscribeTopic);
                try {
                    client.subscribe(subscribeTopic, 2);
                } catch (MqttException e) {
                    // If the subscribe fails, the new client is forcibly disconnected and closed
                    // so no connected but unsubscribed client is left behind. The exception is
                    // rethrown so the outer catch starts the retry path.
                    try {
                        client.disconnectForcibly();
                    } catch (MqttException ignored) {
                    }
                    client.close();
                    throw e;
                }
                // The field is assigned only after a successful subscribe, so publish methods
                // never see a client without its subscription.
                mqttClient = client;
                onConnected();
                // Reset after success so that a later failure gets the full five retries again.
                reconnectCount = 0;
            }
        } catch (Exception e) {
            TvLog.logError(tag, "mqtt connect error:" + e);
            e.printStackTrace();
            disconnect();
            // Example: failures with the count at 0 through 4 each post a retry, so at most five
            // retries follow the first failure, and the sixth consecutive failure stops retrying.
            if (reconnectCount < 5) {
                reconnectCount++;
                obtainMessage(4, null).sendToTarget();
            }
        }
    }

    private void initTopics() {
        // Must run before subscribeTopic is overwritten below, or the previous topic would be
        // lost.
        lastSubscribeTopic = subscribeTopic;
        kidsModeControllerTopic = directiveTopicPrefix + "KidsModeController/" + deviceId;
        reportStateTopic = directiveTopicPrefix + "ReportState/" + deviceId;
        watchTimeControllerTopic = directiveTopicPrefix + "KidsModeWatchTimeController/" + deviceId;

        kidsModeControllerResponseTopic = directiveTopicPrefix + "KidsModeControllerResponse/" + deviceId;
        reportStateResponseTopic = directiveTopicPrefix + "ReportStateResponse/" + deviceId;
        watchTimeControllerResponseTopic = directiveTopicPrefix + "KidsModeWatchTimeControllerResponse/" + deviceId;
        deviceTopic = eventTopicPrefix + deviceId + "/";
        // '#' is the MQTT multi-level wildcard, matching every subtopic under the device's event
        // topic.
        subscribeTopic = deviceTopic + "#";
        TvLog.logDebug(tag, "kids mode general topic: " + subscribeTopic);
    }

    /**
     * Called by the account fetcher's listener. It persists the model so later requestMqttAccount
     * calls skip fetching, then connects on the fetcher's callback thread.
     */
    private void saveAccountAndConnect(SignUpModel signUpModel) {
        this.signUpModel = signUpModel;
        MqttConfigLoader.getInstance().saveMqttAccount(this.signUpModel);
        TvLog.logDebug(tag, "===CURRENT THREAD IS:" + Thread.currentThread().getName());
        handleMqttAccount();
    }

    /**
     * On a reconnect the clean session has dropped the subscription, so it is restored here. Both
     * cases post a connected state of true to listeners.
     */
    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        TvLog.logDebug(tag, "connectComplete reconnect " + reconnect + " serverURI " + serverURI);
        if (reconnect) {
            try {
                TvLog.logDebug(tag, "reconnect and subscribe topic: " + subscribeTopic);
                mqttClient.subscribe(subscribeTopic, 2);
            } catch (MqttException e) {
                TvLog.logError(tag, "mMqttClient subscribe error:" + e);
            }
        }
        onConnected();
    }

    /**
     * Only logs. Listeners are not told the connection is down; with automatic reconnect enabled,
     * the recovery is reported later through connectComplete.
     */
    @Override
    public void connectionLost(Throwable cause) {
        TvLog.logWarn(tag, "mMqttClient connectionLost isConnected" + mqttClient.isConnected());
        onConnectionLost();
    }

    /**
     * Left empty because the outcome of published directives is not tracked.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

    }

    /**
     * The list accepts duplicates, so a listener added twice receives every callback twice.
     */
    public void addListener(KidsModeListener listener) {
        listeners.add(listener);
    }

    /**
     * close runs in a finally block so the client's resources are released even if disconnect
     * throws. The field is always cleared and listeners always get a false connection state, even
     * when no client existed.
     */
    public void disconnect() {
        try {
            if (mqttClient != null) {
                try {
                    mqttClient.disconnect();
                } finally {
                    mqttClient.close();
                }
                TvLog.logDebug(tag, "mqtt disconnected");
            } else {
                TvLog.logDebug(tag, "mqtt already disconnected");
            }
        } catch (MqttException e) {
            TvLog.logDebug(tag, "disconnect: " + e);
            e.printStackTrace();
        }
        mqttClient = null;
        onDisconnected();
    }

    /**
     * The discovery template is loaded on the calling thread before the worker starts, so
     * fetchDiscovery sees it. The blocking HTTP call runs on a new thread.
     */
    public void requestDiscovery() {
        discovery = MqttConfigLoader.getInstance().loadDiscovery();
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchDiscovery();
            }
        }).start();
    }

    @Override
    public void handleMessage(Message msg) {
        Iterator<KidsModeListener> iterator = listeners.iterator();
        switch (msg.what) {
            case 1:
                while (iterator.hasNext()) {
                    // obj is the TopicMessage built in messageArrived; the outer class reads its
                    // private fields directly.
                    TopicMessage message = (TopicMessage) msg.obj;
                    iterator.next().onDirectiveReceived(message.topic, message.payload);
                }
                break;
            case 2:
                while (iterator.hasNext()) {
                    iterator.next().onDiscoveryResult((DiscoveryEventModel) msg.obj);
                }
                break;
            case 3:
                while (iterator.hasNext()) {
                    iterator.next().onConnectionChanged((Boolean) msg.obj);
                }
                break;
            // The one-second wait happens on a pooled thread rather than on the main thread, and
            // the retried connect runs there too.
            case 4:
                AppExecutors.getInstance().getCachedThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TvLog.logDebug(tag, "mqtt wait 1s...");
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        TvLog.logDebug(tag, "retry handleMqttAccountAndConnect: " + reconnectCount + " times");
                        handleMqttAccount();
                    }
                });
                break;
        }
    }

    @Override
    public void messageArrived(final String topic, MqttMessage message) throws Exception {
        // Decodes the payload with the platform default charset, which is UTF-8 on Android.
        String payload = new String(message.getPayload());
        //print all info of arrived message
        TvLog.logDebug(tag, "=====>> messageArrived topic:" + topic + " messageArrived ==> " + payload);

        //filter and drop unnecessary message
        String rawTopic = topic.replace(deviceTopic, "");
        if (topic.startsWith(eventTopicPrefix) && !rawTopic.equals("")) {
            TopicMessage topicMessage = new TopicMessage();
            topicMessage.setTopic(rawTopic);
            topicMessage.setPayload(payload);
            obtainMessage(1, topicMessage).sendToTarget();
        }
    }

    /**
     * Overridable hook that reports a connected state to listeners through what 3.
     */
    protected void onConnected() {
        TvLog.logDebug(tag, "onConnected");
        // notify mobile connection state
        obtainMessage(3, true).sendToTarget();
    }

    protected void onConnectionLost() {
        TvLog.logDebug(tag, "onConnectionLost");
    }

    /**
     * Overridable hook that reports a disconnected state to listeners through what 3.
     */
    protected void onDisconnected() {
        TvLog.logDebug(tag, "mqtt onDisconnected");
        obtainMessage(3, false).sendToTarget();
    }

    /**
     * Removes only one matching entry, so a listener added twice stays registered once.
     */
    public void removeListener(KidsModeListener listener) {
        listeners.remove(listener);
    }

    /**
     * When disconnected, it starts a connect instead of sending, and the query is not queued.
     * Callers must query again after onConnectionChanged(true).
     */
    public void queryKidsInfo() {
        if (mqttClient != null && mqttClient.isConnected()) {
            queryDirective = MqttConfigLoader.getInstance().loadQueryStatusDirective();
            // The endpoint id is the current deviceId, so the device must be set before querying.
            queryDirective.getDirective().getEndpoint().setEndpointId(deviceId);
            MqttMessage message = new MqttMessage(queryDirective.toJson().getBytes());
            message.setQos(2);
            try {
                TvLog.logDebug(tag, "send kids info query directive to topic: " + reportStateTopic);
                TvLog.logDebug(tag, "query message： " + queryDirective.toJson());
                mqttClient.publish(reportStateTopic, message);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        } else {
            TvLog.logDebug(tag, "mMqttClient disconnected..try reconnect");
            requestMqttAccount();
        }
    }

    /**
     * With a stored model it connects on a pooled thread. Otherwise it starts an account fetch
     * whose callback saves the model and then connects.
     */
    public void requestMqttAccount() {
        TvLog.logDebug(tag, "requestMqttAccount");
        if (signUpModel != null) {
            TvLog.logDebug(tag, "mMqttSignUpModel is not null");
            AppExecutors.getInstance().getCachedThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    TvLog.logDebug(tag, "===CURRENT THREAD ISAA:" + Thread.currentThread().getName());
                    handleMqttAccount();
                }
            });

            return;
        }
        // Stops a second fetch while one is running. A finished fetcher has its listener cleared
        // before it is stopped, so a late callback cannot trigger a second connect.
        if (accountFetcher != null) {
            if (accountFetcher.isRunning()) {
                TvLog.logWarn(tag, "mqtt account is fetching, don't try again");
                return;
            } else {
                accountFetcher.setListener(null);
                accountFetcher.stop();
                accountFetcher = null;
            }
        }
        accountFetcher = new MqttAccountFetcher();
        // The lambda parameter shadows the field; saveAccountAndConnect stores it and connects on
        // the fetcher's callback thread.
        accountFetcher.setListener(signUpModel -> saveAccountAndConnect(signUpModel));
        accountFetcher.start();
    }

    /**
     * index selects an entry in WatchTimeOptions.minutes; an index out of range throws
     * ArrayIndexOutOfBoundsException to the caller. Unlike queryKidsInfo, it does nothing at all
     * when disconnected.
     */
    public void sendSingleWatchTime(int index) {
        if (mqttClient != null && mqttClient.isConnected()) {
            timeDirective = MqttConfigLoader.getInstance().getSetWatchTimeDirective();
            timeDirective.getDirective().getEndpoint().setEndpointId(deviceId);
            timeDirective.getDirective().getPayload().setSingleWatchTime(WatchTimeOptions.minutes[index]);
            MqttMessage message = new MqttMessage(timeDirective.toJson().getBytes());
            message.setQos(2);
            try {
                TvLog.logDebug(tag, "send time setting directive to topic: " + watchTimeControllerTopic);
                TvLog.logDebug(tag, "kidsmode time setting message： " + timeDirective.toJson());
                mqttClient.publish(watchTimeControllerTopic, message);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same watch-time topic as sendSingleWatchTime but a different directive template,
     * with no payload changes beyond the endpoint id.
     */
    public void sendWatchTimeLonger() {
        if (mqttClient != null && mqttClient.isConnected()) {
            watchTimeDirective = MqttConfigLoader.getInstance().getSetWatchLongerDirective();
            watchTimeDirective.getDirective().getEndpoint().setEndpointId(deviceId);
            MqttMessage message = new MqttMessage(watchTimeDirective.toJson().getBytes());
            message.setQos(2);
            try {
                TvLog.logDebug(tag, "send time setting directive to topic: " + watchTimeControllerTopic);
                TvLog.logDebug(tag, "kidsmode time watch longer setting message： " + watchTimeDirective.toJson());
                mqttClient.publish(watchTimeControllerTopic, message);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets both the kids-mode flag and the watch time in one directive; like the other setters, it
     * is silently skipped when disconnected.
     */
    public void sendKidsModeSetting(boolean kidsMode, int singleWatchTime) {
        if (mqttClient != null && mqttClient.isConnected()) {
            kidsModeDirective = MqttConfigLoader.getInstance().getSetKidsModeDirective();
            kidsModeDirective.getDirective().getPayload().setKidsMode(kidsMode);
            kidsModeDirective.getDirective().getEndpoint().setEndpointId(deviceId);
            kidsModeDirective.getDirective().getPayload().setSingleWatchTime(singleWatchTime);
            MqttMessage message = new MqttMessage(kidsModeDirective.toJson().getBytes());
            message.setQos(2);
            try {
                TvLog.logDebug(tag, "send kidsmode setting directive to topic: " + kidsModeControllerTopic);
                TvLog.logDebug(tag, "kidsmode setting message： " + kidsModeDirective.toJson());
                mqttClient.publish(kidsModeControllerTopic, message);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Directive endpoint ids use the new value right away, but topics change only when the next
     * handleMqttAccount calls initTopics.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * All callbacks are delivered on the main thread through handleMessage.
     */
    public interface KidsModeListener {
        void onDirectiveReceived(String topic, String payload);

        void onConnectionChanged(boolean isConnected);

        void onDiscoveryResult(DiscoveryEventModel eventModel);
    }

    /**
     * Holder for a what 1 message, pairing the stripped topic with its decoded payload.
     */
    private class TopicMessage {
        private String topic = null;
        private String payload = null;

        public void setPayload(String payload) {
            this.payload = payload;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }
    }
}
