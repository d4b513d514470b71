/*
 * Stand-in (not the real service) of the account sign-in service. Its login page
 * (account/sdk/login) signs a user in by name and e-mail and hands the issued token to the app
 * through the page's JSBridge (LOGIN_SUCCESS, then FINISH_LOGIN_PAGE); account/sdk/setting signs
 * out (FORCE_LOGOUT_ACCOUNT). api/router user.get.internal answers the user of an issued token and
 * "token invalid" (SERVICE_AUTH_TOKEN_INVALID) for any other token, or one whose session ended.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SignInServer extends LoopbackServer {
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** what the region lookup answers */
    public volatile String countryCode = "IN";
    public volatile String countryName = "India";

    private static final String LOGIN_PAGE = "<!DOCTYPE html><html><head><meta name='viewport' content='width=device-width'>"
            + "<title>Sign in</title></head><body><h3>Sign in</h3><form id='f'>"
            + "<p>Name <input name='userName' required></p><p>E-mail <input name='email' type='email' required></p>"
            + "<button>Sign in</button></form><script>"
            + "document.getElementById('f').onsubmit=function(e){e.preventDefault();"
            + "fetch('login',{method:'POST',body:new URLSearchParams(new FormData(e.target))})"
            + ".then(function(r){return r.json();}).then(function(r){"
            + "JSBridge.onSyncEvent(JSON.stringify({method:'LOGIN_SUCCESS',params:JSON.stringify(r)}));"
            + "JSBridge.onSyncEvent(JSON.stringify({method:'FINISH_LOGIN_PAGE'}));});};"
            + "</script></body></html>";

    private static final String SETTING_PAGE = "<!DOCTYPE html><html><head><meta name='viewport' content='width=device-width'>"
            + "<title>Account</title></head><body><h3>Account</h3><button onclick=\""
            + "JSBridge.onSyncEvent(JSON.stringify({method:'FORCE_LOGOUT_ACCOUNT'}));"
            + "JSBridge.onSyncEvent(JSON.stringify({method:'FINISH_LOGIN_PAGE'}));\">Sign out</button></body></html>";

    /**
     * Signs a user in and returns the token issued for them.
     */
    public String signIn(String userName, String email) {
        JsonObject user = new JsonObject();
        user.addProperty("userName", userName);
        user.addProperty("email", email);
        user.addProperty("avatar", "");
        String token = UUID.randomUUID().toString().replace("-", "");
        users.put(token, user);
        return token;
    }

    /** Whether token is one this service issued and whose session has not ended. */
    public boolean isSignedIn(String token) {
        return token != null && users.containsKey(token);
    }

    /** Ends the session of token (as when it expires): it is "token invalid" from then on. */
    public void endSession(String token) {
        users.remove(token);
    }

    @Override
    protected void addPages(HttpServer server) {
        server.createContext("/account/sdk/login", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 200, "text/html", LOGIN_PAGE);
                return;
            }
            Map<String, String> form = readForm(exchange);
            String name = form.get("userName");
            if (name == null || name.isEmpty()) {
                send(exchange, 400, "application/json", error("USER_NAME_EMPTY", "a name is needed"));
                return;
            }
            String token = signIn(name, form.getOrDefault("email", ""));
            JsonObject reply = new JsonObject();
            reply.addProperty("token", token);
            reply.addProperty("info", users.get(token).toString());
            send(exchange, 200, "application/json", reply.toString());
        });
        server.createContext("/account/sdk/setting", exchange -> send(exchange, 200, "text/html", SETTING_PAGE));
        // the account API's region lookup: the country of this machine's stand-in network
        server.createContext("/ip/region/query", exchange -> send(exchange, 200, "application/json",
                "{\"geoip_country_code\":\"" + countryCode + "\",\"geoip_country_name\":\"" + countryName + "\"}"));
    }

    @Override
    protected String route(String method, Map<String, String> form, JsonObject biz) {
        if (!"user.get.internal".equals(method)) {
            return null;
        }
        String token = text(biz, "token");
        JsonObject user = isSignedIn(token) ? users.get(token) : null;
        if (user == null) {
            return error("SERVICE_AUTH_TOKEN_INVALID", "token invalid");
        }
        return ok(user);
    }
}
