/*
 * Answers the login page's bridge callbacks against the activity the view supplies. A login stores
 * the token and broadcasts changed then login. A forced logout clears the token and broadcasts
 * changed then logout. The other callbacks finish the activity or show a toast, and helper methods
 * add token cookies and append a query string to a URL.
 */
package app.login.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.Toast;

import app.account.prefs.AppSharePrefHelper;
import app.account.receiver.AccountBroadcastReceiver;
import app.bridge.subscriber.EventSubscriber;
import app.login.js.JsBridge;
import app.login.js.LoginCallbacks;
import app.login.view.LoginView;

public final class LoginBridgeHandler extends EventSubscriber implements LoginCallbacks {

  public final LoginView view;
  public JsBridge bridge;

  @Override
  public void onFinishPage() {
    // getActivity may return null, and then nothing is finished.
    Activity activity = view.getActivity();
    if (activity != null) {
      activity.finish();
    }
  }

  @Override
  public void onForceLogout() {
    AppSharePrefHelper pref = AppSharePrefHelper.getInstance();
    // Storing an empty string clears the token, which matches getToken's default for a missing
    // key.
    pref.setToken("");
    AccountBroadcastReceiver.instance.broadcastAccountChange(this.view.getActivity());
  }

  @Override
  public void onLoginSuccess(String token, String info) {
    AppSharePrefHelper pref = AppSharePrefHelper.getInstance();
    pref.setToken(token);
    //notify account listeners about the change and the login
    Context context = this.view.getActivity();
    if (context != null) {
      context.sendBroadcast(new Intent("com.onplus.account.changed.broadcast"));
      context.sendBroadcast(new Intent("com.onplus.account.login.broadcast"));
    }
  }

  @Override
  public void onToast(String toast) {
    // A duration of 0 is Toast.LENGTH_SHORT.
    Toast.makeText(this.view.getActivity(), (CharSequence) toast, 0).show();
  }


  public final void syncCookies(String url, String token, CookieManager cookieManager) {
    // The same token is set under two cookie names for the given URL.
    cookieManager.setCookie(url, "oneplusacid=" + token);
    cookieManager.setCookie(url, "ONEPLUSID=" + token);
  }

  /**
   * With a non-empty query, url must be non-null; for example, "/p" plus "a=1" gives "/p?a=1",
   * while "/p?x=2" gives "/p?x=2&a=1".
   */
  public String appendQueryParam(String url, String query) {
    if (query == null || query.length() == 0) {
      return url;
    } else {
      StringBuilder builder;
      char separator;
      if (url.contains("?")) {
        builder = new StringBuilder();
        builder.append(url);
        separator = '&';
      } else {
        builder = new StringBuilder();
        builder.append(url);
        separator = '?';
      }

      builder.append(separator).append(query);
      return builder.toString();
    }
  }


  public LoginBridgeHandler(LoginView mView) {
    super();
    this.view = mView;
  }
}
