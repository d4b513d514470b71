/*
 * Keeps one lazily created helper that reads and writes the account token string in shared
 * preferences under account_token through AuthRequests.appContext; a missing token reads as an
 * empty string.
 */
package app.account.prefs;

import app.auth.AuthRequests;

import com.ixlalor.accountbase.PrefUtils;

public class AppSharePrefHelper {

  public static AppSharePrefHelper instance;

  public static final String ACCOUNT_TOKEN = "account_token";

  public String getToken() {
    return PrefUtils.getString(AuthRequests.appContext, ACCOUNT_TOKEN, "");
  }

  public void setToken(String token) {
    PrefUtils.commitString(AuthRequests.appContext, ACCOUNT_TOKEN, token);
  }

  public static AppSharePrefHelper getInstance() {
    if (instance == null) {
      instance = new AppSharePrefHelper();
    }
    return instance;
  }
}
