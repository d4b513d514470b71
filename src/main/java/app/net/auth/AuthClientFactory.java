/*
 * On the first get call, installs into the shared OPHttpClient an OkHttpClient that signs form
 * requests, refreshes the token on authentication failures and uses 20-second timeouts. Later
 * calls return the same factory without rebuilding the client.
 */
package app.net.auth;

import app.dns.intercept.DnsInterceptor;

import com.ixlalor.accountbase.network.OPHttpClient;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

public class AuthClientFactory {

  public static AuthClientFactory instance;

  public static AuthClientFactory get() {
    if (instance == null) {
      instance = new AuthClientFactory();
      OPHttpClient mHttpClient = OPHttpClient.getInstance();
      // Application interceptors run in the order they are added, so DnsInterceptor sees each
      // request before SignatureInterceptor signs it; the authenticator is asked for a retry on a
      // 401 reply.
      mHttpClient.setHttpClient(
          new OkHttpClient.Builder()
              .authenticator(new AuthNetwork.TokenAuthenticator())
              .addInterceptor(new DnsInterceptor())
              .addInterceptor(new AuthNetwork.SignatureInterceptor())
              .connectTimeout(20, TimeUnit.SECONDS)
              .readTimeout(20, TimeUnit.SECONDS)
              .writeTimeout(20, TimeUnit.SECONDS)
              .hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                  HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                  // A null hostname is rejected before the platform's default verifier is
                  // consulted.
                  return hostname != null && hv.verify(hostname, session);
                }
              })
              .build());
    }
    return instance;
  }
}
