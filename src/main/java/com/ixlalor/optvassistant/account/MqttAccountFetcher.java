/*
 * Requests a client-credentials access token from the gateway, then sends a sign-up event carrying
 * that token and the stored "mobile_uuid" as the device SN. When the reply parses to a SignUpModel
 * whose ret is "1", the model goes to the listener. start() resets the backoff and schedules the
 * first attempt on a fresh Timer. Each RetryTimerTask makes one attempt; on failure it reschedules
 * while running is still set, and on success it clears running. start, stop and the task's
 * bookkeeping lock the fetcher instance, while doFetch runs unlocked on the timer thread.
 */
package com.ixlalor.optvassistant.account;

import com.google.gson.Gson;
import com.ixlalor.alita.sdk.client.AlitaClient;
import com.ixlalor.alita.sdk.common.RequestForm;
import com.ixlalor.alita.sdk.enums.GrantType;
import com.ixlalor.alita.sdk.request.BaseRequest;
import com.ixlalor.alita.sdk.request.TokenRequest;
import com.ixlalor.alita.sdk.response.BaseResponse;
import com.ixlalor.alita.sdk.response.CommonResponse;
import com.ixlalor.alita.sdk.response.TokenResponse;
import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.bean.ChangeReportModel;
import com.ixlalor.optvassistant.bean.EndpointModel;
import com.ixlalor.optvassistant.bean.EventModel1;
import com.ixlalor.optvassistant.bean.Scope;
import com.ixlalor.optvassistant.bean.SignUpModel;
import com.ixlalor.optvassistant.common.IotServerConfig;
import com.ixlalor.optvassistant.common.ServiceConstants;
import com.ixlalor.optvassistant.utils.DateUtils;
import com.ixlalor.optvassistant.utils.PreferenceUtils;
import com.ixlalor.tv.util.TvLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MqttAccountFetcher {
  private AccountListener listener = null;
  private Timer timer = null;
  /**
   * Volatile so isRunning() on other threads sees changes made by start, stop or the timer thread.
   */
  private volatile boolean running = false;
  /**
   * Delay in seconds used for the next scheduled attempt; it is increased only after that attempt
   * is scheduled.
   */
  private long retryDelay = 0;

  public MqttAccountFetcher() {
  }

  /**
   * Returns {access token, token type}, or null when the call throws or the response is not
   * successful; errors are logged, never thrown.
   */
  private String[] fetchAlitaToken() {
    TokenRequest tokenRequest = new TokenRequest();
    tokenRequest.setGrantType(GrantType.CLIENT_CREDENTIALS);
    tokenRequest.setScope("default");

    TokenResponse tokenResponse = null;
    try {
      // A new client is built per call from arrays indexed by envLevel, so envLevel must be a
      // valid index into each array.
      AlitaClient gatewayClient = new AlitaClient(
        ServiceConstants.gatewayUrlsIndia[OPTVAssistApp.envLevel],
        ServiceConstants.appConnectNames[OPTVAssistApp.envLevel],
        ServiceConstants.secretKeysB[OPTVAssistApp.envLevel],
        ServiceConstants.selectedAppId
      );
      tokenResponse = gatewayClient.getAccessToken(tokenRequest);
    } catch (Exception e) {
      TvLog.logDebug("MqttAccountFetcher", "fetch alita access token error: " + e);
    }

    if (null != tokenResponse) {
      Gson gson = new Gson();
      if (tokenResponse.isSuccess()) {
        TvLog.logDebug("MqttAccountFetcher", "success, token type: " + tokenResponse.getToken_type());
        return new String[]{tokenResponse.getAccess_token(), tokenResponse.getToken_type()};
      } else {
        TvLog.logDebug("MqttAccountFetcher", "failedss ["+tokenResponse+"]" + gson.toJson(tokenResponse));
      }
    }
    return null;
  }

  /**
   * Runs on the timer thread and returns true only when the token call, the sign-up call and the
   * body parse all succeed with ret "1". The listener is invoked before true is returned.
   */
  private boolean doFetch() {
    boolean result = false;
    String[] tk = fetchAlitaToken();
    if (null != tk && tk.length == 2) {
      BaseRequest request = new SignUpRequest(IotServerConfig.signupActions[OPTVAssistApp.envLevel],
        IotServerConfig.versions[OPTVAssistApp.envLevel]);
      Map<String,String> map = new HashMap<>();
      String body = buildEventJson(tk);
      // A null event body ends the attempt as a failure without a network call, so the timer
      // retries.
      if (null == body) {
        return false;
      }
      TvLog.logDebug("MqttAccountFetcher", "request body ww: [" + body.length() + " chars]");
      map.put("event", body);
      request.setBizModel(map);
      BaseResponse response = null;
      try {
        AlitaClient gatewayClient = new AlitaClient(
          ServiceConstants.gatewayUrlsIndia[OPTVAssistApp.envLevel],
          ServiceConstants.appConnectNames[OPTVAssistApp.envLevel],
          ServiceConstants.secretKeysB[OPTVAssistApp.envLevel],
          ServiceConstants.selectedAppId
        );
        // The access token from fetchAlitaToken authorizes the request; a reply of another type
        // throws ClassCastException, which this catch also absorbs.
        response = (CommonResponse) gatewayClient.execute(request, tk[0]);
      } catch (Exception e) {
        TvLog.logDebug("MqttAccountFetcher", "doFetchAsync error: " + e);
      }
      if (null == response) {
        return false;
      }
      if (response.isSuccess()) {
        SignUpModel model = null;
        TvLog.logDebug("MqttAccountFetcher", "code aa: " + response.getRet());
        String rb = response.getBody();
        TvLog.logDebug("MqttAccountFetcher", "body aa: [" + (rb == null ? 0 : rb.length()) + " chars]");
        Gson gson = new Gson();
        try {
          model = gson.fromJson(rb, SignUpModel.class);
          // ret is compared as the string "1", so a missing or different value counts as failure
          // and leads to a retry.
          if (null != model && String.valueOf(1).equals(model.getRet())) {
            if (null != listener) {
              listener.onAccountFetched(model);
            }
            result = true;
          }
        } catch (Exception e) {
          TvLog.logError("MqttAccountFetcher", "MqttAccountFetcher doFetch error: " + e);
        }
        TvLog.logDebug("MqttAccountFetcher", "model: " + (null!= model ? model.getRet() : "null"));
      } else {
        TvLog.logWarn("MqttAccountFetcher", "body start: " + response.getErrCode() + " " + response.getErrMsg());
      }
    }
    return result;
  }

  /**
   * Nests event, endpoint and scope, then serializes only the event; the SN is null when the
   * "mobile_uuid" preference is unset.
   */
  private String buildEventJson(String[] tk) {
    ChangeReportModel changeReportModel = new ChangeReportModel();
    EventModel1 eventModel = new EventModel1();
    changeReportModel.setEvent(eventModel);
    EndpointModel endpoint = new EndpointModel();
    eventModel.setEndpoint(endpoint);
    String uuid = PreferenceUtils.getStringPref("mobile_uuid", null);
    endpoint.setSN(uuid);

    endpoint.setCategory("Mobile");
    Scope scope = new Scope();
    endpoint.setScope(scope);
    scope.setType(tk[1]);
    scope.setToken(tk[0]);
    return changeReportModel.getEvent().toJson();
  }

  public boolean isRunning() {
    return running;
  }

  public void setListener(AccountListener listener) {
    this.listener = listener;
  }

  /**
   * Replaces any previous Timer before scheduling, because a cancelled Timer cannot accept new
   * tasks. When called from inside a running task, the old timer's current run still completes.
   * Trace: start sets 0, so the first attempt is immediate and the delay becomes 1. After that,
   * failures wait 1, 2, 4 … 64 and then 128 seconds, and 128 holds from then on.
   */
  private void scheduleFetch() {
    if (timer != null) {
      timer.cancel();
      timer.purge();
    }
    timer = new Timer();
    timer.schedule(new RetryTimerTask(), retryDelay*1000);
    // exponential backoff in seconds, capped at 128
    if (retryDelay == 0) {
      retryDelay = 1;
    } else {
      if (retryDelay != 128) {
        retryDelay *= 2;
      }
    }
    // Keeps the delay at 128 even if it was set to a value that doubling carries past the cap.
    if (retryDelay > 128) {
      retryDelay = 128;
    }
  }

  private void cancelTimer() {
    if (timer != null) {
      timer.cancel();
      timer.purge();
    }
  }

  /**
   * Calling start while already running drops the pending attempt and restarts with an immediate
   * one.
   */
  public synchronized void start() {
    running = true;
    retryDelay = 0;
    scheduleFetch();
  }

  /**
   * An attempt already inside doFetch still finishes and may call the listener, but it will not
   * reschedule because running is now false.
   */
  public synchronized void stop() {
    if (running) {
      cancelTimer();
      running = false;
    }
  }

  /**
   * Gateway request whose form timestamp is replaced with DateUtils.currentDateTimeWithOffset()
   * after the base class builds the form.
   */
  private class SignUpRequest extends BaseRequest<CommonResponse> {

    public SignUpRequest(String action, String version) {
      super(action, version);
    }

    @Override
    public RequestForm createRequestForm() {
      RequestForm form = super.createRequestForm();
      form.getForm().remove("timestamp");
      form.getForm().put("timestamp", DateUtils.currentDateTimeWithOffset());
      return form;
    }

    @Override
    protected String method() {
      return "";
    }
  }

  /**
   * Called on the timer thread, not the caller's thread.
   */
  public interface AccountListener {
    void onAccountFetched(SignUpModel imToken);
  }

  /**
   * One attempt per run. A failure schedules the next attempt with a longer delay unless stop() was
   * called. A success clears running and schedules nothing more.
   */
  public class RetryTimerTask extends TimerTask {
    @Override
    public void run() {
      // The network work runs outside the lock, so stop() and start() are not blocked while a
      // request is in flight.
      boolean fetched = doFetch();
      synchronized (MqttAccountFetcher.this) {
        if (!fetched) {
          if (running) {
            scheduleFetch();
          }
        } else {
          // Success ends the cycle; the timer is cancelled so its thread does not linger.
          running = false;
          cancelTimer();
        }
      }
    }
  }
}
