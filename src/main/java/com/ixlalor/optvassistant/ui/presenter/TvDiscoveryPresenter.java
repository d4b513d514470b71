/*
 * Discovers kids-mode capable TVs over MQTT through the KidsModeMqttManager singleton and forwards
 * its messages and connection changes to the view. startDiscovery shows progress, arms an eight
 * second timeout and sends the request. onDiscoveryResult cancels the timeout, filters the
 * endpoints in place and hands them to the view, while a timeout hands over null instead. The
 * remaining commands are queued on the cached thread executor and return at once. The listener is
 * registered in attachView and removed in detachView.
 */
package com.ixlalor.optvassistant.ui.presenter;

import android.os.Handler;

import com.google.gson.internal.LinkedTreeMap;
import com.ixlalor.optvassistant.account.KidsModeMqttManager;
import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.optvassistant.bean.CapabilityModel;
import com.ixlalor.optvassistant.bean.DiscoveryEventModel;
import com.ixlalor.optvassistant.bean.EndpointModel;
import com.ixlalor.optvassistant.bean.PropertyModel;
import com.ixlalor.optvassistant.callback.EndpointListener;
import com.ixlalor.optvassistant.utils.AppExecutors;
import com.ixlalor.tv.util.TvLog;

import java.util.Iterator;
import java.util.List;

public class TvDiscoveryPresenter extends BasePresenter<EndpointListener> implements KidsModeMqttManager.KidsModeListener{
    private final static String TAG = "TvDiscoveryPresenter";
    /**
     * 1000 × 8 = 8000 ms to wait for a discovery answer.
     */
    public final long timeoutMillis = 1000 * 8 ;
    private Handler handler  = new Handler();
    /**
     * Runs only if no discovery result removed it first. The view then receives a null endpoint
     * list and the progress indicator is hidden.
     */
    private Runnable timeoutTask = new Runnable(){
        @Override
        public void run() {
            if(isViewAttached()){
                getView().onMqttDiscovery(null);
                getView().hideProgress();
            }
        }
    };

    public TvDiscoveryPresenter() {
    }

    @Override
    public void attachView(EndpointListener view) {
        super.attachView(view);
        KidsModeMqttManager.getInstance().addListener(this);
    }

    public void startDiscovery() {
        if(isViewAttached()) {
            getView().showProgress();
        }
        // Armed before the request is sent; onDiscoveryResult removes it.
        handler.postDelayed(timeoutTask,timeoutMillis);
        KidsModeMqttManager.getInstance().requestDiscovery();
    }

    public void queryKidsInfo() {
        // Like the setters below, this queues the MQTT call on the cached thread executor and
        // returns without a result.
        AppExecutors.getInstance().getCachedThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                KidsModeMqttManager.getInstance().queryKidsInfo();
            }
        });
    }

    public void stopDiscovery() {
        KidsModeMqttManager.getInstance().requestMqttAccount();
    }

    public void setDiscoveryLevel(final int level){
        AppExecutors.getInstance().getCachedThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Passes level unchanged to sendSingleWatchTime.
                KidsModeMqttManager.getInstance().sendSingleWatchTime(level);
            }
        });

    }

    public void clearDiscovery() {
        AppExecutors.getInstance().getCachedThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                KidsModeMqttManager.getInstance().sendWatchTimeLonger();
            }
        });
    }

    public void setDiscoveryOption(final boolean open,final int option) {
        AppExecutors.getInstance().getCachedThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Both values go unchanged to sendKidsModeSetting.
                KidsModeMqttManager.getInstance().sendKidsModeSetting(open,option);
            }
        });
    }

    @Override
    public void onDirectiveReceived(String directive,String payload) {
        if(isViewAttached())
            getView().onMqttMessage(directive,payload);
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        if(isViewAttached())
            getView().onMqttConnectChange(connected);
    }

    @Override
    public void onDiscoveryResult(DiscoveryEventModel model) {
        // Removing the timeout first means a result that arrives within eight seconds is not
        // followed by a null list.
        handler.removeCallbacks(timeoutTask);
        if(isViewAttached())
            getView().hideProgress();
        // A null model shows the no-device message. Otherwise the endpoint list is filtered in
        // place and passed on, possibly empty or null.
        if(model != null) {
            List<EndpointModel> list = model.getEvent().getPayload().getEndpoints();
            filterEndpoints(list);
           getView().onMqttDiscovery(list);
        }else{
            getView().showNoDeviceFound();
        }
    }

    // keeps only endpoints with both kids mode capabilities whose connectivity is OK
    private void filterEndpoints(List<EndpointModel> list) {
        if(list == null || list.size() == 0){
            return;
        }
        // Removal goes through the iterator, so the model's own list shrinks safely during the
        // loop; the caller sees the filtered list.
        Iterator<EndpointModel> iterator = list.iterator();
        while(iterator.hasNext()){
            EndpointModel endpoint = iterator.next();
            // Endpoints without a capability list, or later without a property list, are removed.
            if(endpoint.getCapabilites() == null) {
                iterator.remove();
                continue;
            }
            // Counts matching entries, not distinct interfaces, so two entries for the same
            // interface also reach 2; fewer than 2 removes the endpoint.
            int capabilityCount = 0;
            for (CapabilityModel capabilityModel : endpoint.getCapabilites()) {
                if (capabilityModel.getInterface().equalsIgnoreCase("Alexa.KidsModeWatchingTimeController") ||
                        capabilityModel.getInterface().equalsIgnoreCase("Alexa.KidsModeController")) {
                    capabilityCount++;
                }
            }
            if (capabilityCount < 2) {
                iterator.remove();
                TvLog.logDebug(TAG,"capabilityCount < 2, return");
                continue;
            }
            if(endpoint.getmProperties() == null){
                iterator.remove();
                continue;
            }
            boolean connected = false;
            // Only the first property named connectivity decides. Its value is a Gson
            // LinkedTreeMap whose "value" entry must equal OK, ignoring case. An endpoint with no
            // such property is removed.
            for (PropertyModel propertyModel : endpoint.getmProperties()) {
                if (propertyModel.getName().equals("connectivity")) {
                    TvLog.logDebug(TAG,"TV connect state is: " + propertyModel.getValue().toString());
                    String status = (String) ((LinkedTreeMap) propertyModel.getValue()).get("value");
                    if (status.equalsIgnoreCase("OK")) {
                        connected = true;
                    }
                    break;
                }
            }
            if(!connected)
                iterator.remove();
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        KidsModeMqttManager.getInstance().removeListener(this);
    }
}
