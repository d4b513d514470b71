/*
 * Exposes three methods to the web page's JavaScript. onSyncEvent parses a JSON request with Gson,
 * routes it by method name to LoginCallbacks and returns a JsResponseBody JSON string.
 * checkMethodExist tests a name against EventNames.registry, and onAsyncEvent only logs. Without a
 * host, onSyncEvent does nothing and returns null.
 */
package app.login.js;

import android.content.Context;
import android.webkit.JavascriptInterface;

import app.bridge.events.EventNames;
import app.bridge.json.JsonUtils;

import com.google.gson.Gson;
import com.ixlalor.accountsdk.base.bridge.body.JsRequestBody;
import com.ixlalor.accountsdk.base.bridge.body.JsResponseBody;
import com.ixlalor.accountsdk.utils.OnePlusAuthLogUtils;
import com.ixlalor.accountsdk.utils.OnePlusServerConfigUtils;

import java.util.Objects;

import org.json.JSONObject;

public final class JsBridge {

  public LoginCallbacks callbacks;
  public BridgeContext host;

  @JavascriptInterface
  public final String onSyncEvent(String data) {
    OnePlusAuthLogUtils.d("onSyncEvent：" + data);
    String result;
    if (this.host != null) {
      // A null callbacks object still gives a 200 reply for the four callback methods, because
      // only the calls are skipped.
      LoginCallbacks callbacks = this.callbacks;
      try {
        JsRequestBody request = new Gson().fromJson(data, JsRequestBody.class);
        String method = request.getMethod();
        if (Objects.equals(method, EventNames.SHOW_TOAST)) {
          String params = request.getParams();
          // params must be a JSON object with a string toast; otherwise the JSONException is
          // caught below and a 500 reply is returned.
          JSONObject json = new JSONObject(params);
          if (callbacks != null) {
            callbacks.onToast(json.getString("toast"));
          }
        } else if (Objects.equals(method, EventNames.FORCE_LOGOUT_ACCOUNT)) {
          if (callbacks != null) {
            callbacks.onForceLogout();
          }
        } else if (Objects.equals(method, EventNames.FINISH_LOGIN_PAGE)) {
          if (callbacks != null) {
            callbacks.onFinishPage();
          }
        } else {
          if (!Objects.equals(method, EventNames.LOGIN_SUCCESS)) {
            JsResponseBody response;
            // This is the only method whose reply carries data: a JSON object holding the app's
            // package name, passed as the second argument with code 200.
            if (Objects.equals(method, EventNames.GET_COMMON_HEADER)) {
              Object[] header = new Object[2];
              header[0] = "packageName";
              Context context = OnePlusServerConfigUtils.getContext();
              header[1] = context.getPackageName();
              String headerJson = JsonUtils.buildJson(header);
              response = new JsResponseBody("", headerJson, 200, "", "");
            } else {
              //unknown method: answer 304 with the original request
              String message = data != null ? data : "";
              response = new JsResponseBody("", "", 304, message, "");
            }
            return response.toJson();
          }
          // LOGIN_SUCCESS needs both token and info keys in params; if either is missing, the
          // reply is 500 and no callback is made.
          String params = request.getParams();
          JSONObject json = new JSONObject(params);
          if (callbacks != null) {
            callbacks.onLoginSuccess(json.getString("token"), json.getString("info"));
          }
        }
      } catch (Exception e) {
        StringBuilder builder = new StringBuilder();
        // The 500 message is the raw request, a newline and the exception message, so the reply
        // shows the input that caused the failure.
        builder.append(data + "\n" + e.getMessage());
        OnePlusAuthLogUtils.d("MainBridgeEventDispatcher onSyncEvent Exception:" + builder);
        String message = builder.toString();
        return new JsResponseBody("", "", 500, message, "").toJson();
      }
      // This is reached after any of the four callback methods; the reply has code 200 and no
      // data.
      result = new JsResponseBody("", "", 200, "", "").toJson();
    } else {
      result = null;
    }
    return result;
  }

  @JavascriptInterface
  public final boolean checkMethodExist(String method) {
    // Values equal keys in the registry, so this is true only for the five registered names.
    return EventNames.registry.containsValue(method);
  }

  @JavascriptInterface
  public final void onAsyncEvent(String data) {
    OnePlusAuthLogUtils.d("onSyncEvent：" + data);
  }


  public JsBridge(LoginCallbacks callbacks, BridgeContext host) {
    this.callbacks = callbacks;
    this.host = host;
  }

}
