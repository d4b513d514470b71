/*
 * Signs and re-authenticates form POST requests for the OkHttp client that AuthClientFactory
 * builds. SignatureInterceptor adds the stored access_token and a sign field from
 * AlitaSignature.rsa256Sign to each form request whose URL lacks oauth/token. When a reply asks
 * for authentication, TokenAuthenticator fetches a client-credentials token, saves it under the
 * same access_token preference and re-signs the failed request once. The signing key is read once,
 * when the class loads.
 */
package app.net.auth;

import android.text.TextUtils;
import android.util.Log;

import app.account.prefs.AppSharePrefHelper;
import app.auth.AuthRequests;

import com.ixlalor.accountbase.PrefUtils;
import com.ixlalor.alita.sdk.sign.AlitaSignature;
import com.ixlalor.accountbase.network.OPHttpClient;
import com.ixlalor.accountbase.network.params.PostFormRequsetParams;
import com.ixlalor.accountbase.network.request.PostFormRequest;
import com.ixlalor.accountsdk.entity.AuthToken;
import com.ixlalor.accountsdk.utils.OPAuthConstants;
import com.ixlalor.accountsdk.utils.OnePlusServerConfigUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Authenticator;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class AuthNetwork {

  /**
   * 签名私钥
   */
  public final static String signPrivateKey = OnePlusServerConfigUtils.getSignPrivateKey();

  /**
   * 计算请求次数（沿 priorResponse 链计数）
   */
  public static int responseCount(Response response) {
    // Counts this response plus each earlier response in its priorResponse chain. A first 401
    // gives 1; the 401 to the retried request, whose prior response is the first one, gives 2.
    int result = 1;
    while ((response = response.priorResponse()) != null) {
      result++;
    }
    return result;
  }

  public static class SignatureInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
      Request request = chain.request();
      AppSharePrefHelper.getInstance();
      // This key is access_token, the value TokenAuthenticator saves, and not the account_token
      // that AppSharePrefHelper.getToken reads.
      String token = PrefUtils.getString(AuthRequests.appContext, "access_token", "");
      // Requests without a form body, including multipart and bodiless ones, pass through
      // unchanged.
      if (request.body() instanceof FormBody) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        FormBody formBody = (FormBody) request.body();
        //把原来的参数添加到新的构造器
        Map<String, String> params = new HashMap<>();
        //先获取url
        String path = request.url().toString();
        //获取 token 的请求（oauth/token）不添加 access_token 和签名
        if (!path.contains("oauth/token")) {
          //没有 access_token 时使用默认值
          if (TextUtils.isEmpty(token)) {
            token = "121312312";
          }
          bodyBuilder.add("access_token", token);//在这里添加参数
          params.put("access_token", token);
          //获取原有的参数
          for (int i = 0; i < formBody.size(); i++) {
            // Values are decoded from their encoded form because the new FormBody encodes them
            // again; adding encodedValue directly would encode them twice.
            bodyBuilder.add(formBody.name(i), URLDecoder.decode(formBody.encodedValue(i), "UTF-8"));
            // The map holds one value per name, so for a repeated field the signed content sees
            // the last value while the body keeps every copy.
            params.put(formBody.name(i), URLDecoder.decode(formBody.encodedValue(i), "UTF-8"));
          }
          //把sign参数添加到新的构造器，
          String sign = AlitaSignature.rsa256Sign(AlitaSignature.getSignContent(params), signPrivateKey, "UTF-8");
          // The sign is computed over the map before it is added, so sign itself is never part of
          // the signed content.
          bodyBuilder.add("sign", sign);
          //构造新的request
          request =
              request.newBuilder()
                  .post(bodyBuilder.build())
                  .build();
        }
      } else if (request.body() instanceof MultipartBody) {
        MultipartBody multipartBody = (MultipartBody) request.body();
      }
      return chain.proceed(request);
    }
  }


  public static class TokenAuthenticator implements Authenticator {

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
      // The first authentication challenge gets one retry; returning null makes OkHttp give the
      // failed response back to the caller.
      if (responseCount(response) >= 2) {
        //已经重试过，放弃认证
        return null;
      } else {

        // Makes sure the shared OPHttpClient has been configured before the token request runs.
        AuthClientFactory.get();

        PostFormRequsetParams.Builder mBuilder = new PostFormRequsetParams.Builder();
        mBuilder.url(OPAuthConstants.GET_ACCESS_TOKEN_URL);
        mBuilder.addParams("client_id", OnePlusServerConfigUtils.getClientId());
        mBuilder.addParams("grant_type", "client_credentials");
        mBuilder.addParams("client_secret", OnePlusServerConfigUtils.getClientSecret());
        Response accessTokenResponse = OPHttpClient.getInstance().execute(new PostFormRequest(mBuilder.build()));

        AuthToken authToken = new AuthToken();
        // With no reply or no body, a new empty AuthToken is used in place of a parsed one.
        if (null != accessTokenResponse && accessTokenResponse.body() != null) {
          authToken = AuthToken.forJson(accessTokenResponse.body().string());
        }

        AppSharePrefHelper.getInstance();
        String acc = authToken.getAccessToken();
        if (acc == null) {
          Log.i("AppSharePrefHelper", "accessToken is null");
        }
        // The result is stored even when it is null, and later requests sign with whatever is
        // saved here.
        PrefUtils.applyString(AuthRequests.appContext, "access_token", acc);

        String access_token = authToken.getAccessToken();
        Request request = response.request();
        //用新的 access_token 重新签名原请求
        if (request.body() instanceof FormBody) {
          FormBody.Builder bodyBuilder = new FormBody.Builder();
          FormBody formBody = (FormBody) request.body();
          //把原来的参数添加到新的构造器
          Map<String, String> params = new HashMap<>();
          //先获取url
          String path = request.url().toString();
          //获取 token 的请求（oauth/token）不添加 access_token 和签名
          if (!path.contains("oauth/token")) {
            //没有 access_token 时使用默认值
            if (TextUtils.isEmpty(access_token)) {
              access_token = "121312312";
            }
            bodyBuilder.add("access_token", access_token);//在这里添加参数
            params.put("access_token", access_token);
            //获取原有的参数，跳过旧的 access_token 和 sign
            for (int i = 0; i < formBody.size(); i++) {
              // The old access_token and sign are left out so that the body holds one of each and
              // the new sign covers the new token.
              if (!"access_token".equals(formBody.name(i)) && !"sign".equals(formBody.name(i))) {
                bodyBuilder.add(formBody.name(i), URLDecoder.decode(formBody.encodedValue(i), "UTF-8"));
                params.put(formBody.name(i), URLDecoder.decode(formBody.encodedValue(i), "UTF-8"));
              }
            }
            //把sign参数添加到新的构造器，
            String sign = AlitaSignature.rsa256Sign(AlitaSignature.getSignContent(params), signPrivateKey, "UTF-8");
            bodyBuilder.add("sign", sign);
            //构造新的request
            request =
                request.newBuilder()
                    .post(bodyBuilder.build())
                    .build();
          }
        }

        // For a non-form body or a token URL, this is the original request, which is retried
        // unchanged.
        return request;
      }
    }
  }
}
