/*
 * Stand-in (not the real service) of the membership (billing-like) service. It keeps the
 * bindings of devices (TVs and phones) to the user tokens that bound them, answers every member
 * card unpaid (memberStatus 0, with prices), serves the configs (ota.copywriting for the reminder
 * notification) and a member page at member/ that calls the app's JSBridge; it checks no signature.
 * A user token it is sent must be one of the sign-in service's live sessions, as the gateway checks.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MembershipServer extends LoopbackServer {
    /** device id (the TV's uuid, the phone's id) -> token of the user who bound it */
    private final Map<String, String> bindings = new ConcurrentHashMap<>();
    private final SignInServer signIn;

    public MembershipServer(SignInServer signIn) {
        this.signIn = signIn;
    }

    private static final String MEMBER_PAGE = "<!DOCTYPE html><html><head><meta name='viewport' content='width=device-width'>"
            + "<title>Membership</title></head><body><h3>Membership</h3><p id='s'></p>"
            + "<button onclick=\"call('TV_BIND_DEVICE')\">Bind TV</button> "
            + "<button onclick=\"call('TV_UNBIND_DEVICE')\">Unbind TV</button><script>"
            + "function call(m){JSBridge.onAsyncEvent(JSON.stringify({method:m,callback:'done'}));}"
            + "function fromMemberSDK(r){document.getElementById('s').textContent="
            + "(r.code==200?'Done':'Failed: '+r.errMsg);}"
            + "</script></body></html>";

    public String bindingOf(String deviceId) {
        return bindings.get(deviceId);
    }

    @Override
    protected void addPages(HttpServer server) {
        server.createContext("/member/", exchange -> send(exchange, 200, "text/html", MEMBER_PAGE));
    }

    @Override
    protected String route(String method, Map<String, String> form, JsonObject biz) {
        if (method == null || !method.startsWith("member.")) {
            return null;
        }
        String token = text(biz, "token");
        String deviceId = text(biz, "deviceId");
        if (token != null && !token.isEmpty() && !signIn.isSignedIn(token)) {
            return error("SERVICE_AUTH_TOKEN_INVALID", "token invalid");
        }
        switch (method) {
            case "member.tv.app.device.bind":
            case "member.app.device.bind":
                if (token == null || token.isEmpty()) {
                    return error("USER_NOT_LOGIN", "sign in to bind a device");
                }
                String owner = bindings.putIfAbsent(deviceId, token);
                if (owner != null && !owner.equals(token)) {
                    return error("DEVICE_BOUND_BY_OTHER", "the device is bound to another account");
                }
                return ok(new JsonObject());
            case "member.app.device.unbind":
                if (deviceId == null || token == null || !bindings.remove(deviceId, token)) {
                    return error("DEVICE_NOT_BOUND", "the device is not bound to this account");
                }
                return ok(new JsonObject());
            case "member.tv.app.bindtext.fetch": {
                boolean bound = token != null && token.equals(bindings.get(deviceId));
                JsonObject text = new JsonObject();
                text.addProperty("bindStatus", bound ? 1 : 0);
                text.addProperty("userBindStatus", bindings.containsValue(token == null ? "" : token) ? 1 : 0);
                text.addProperty("bindBtnText", bound ? "Unbind" : "Bind");
                text.addProperty("bindUrl", baseUrl + "member/");
                text.addProperty("summaryText", bound ? "This TV is bound to your account" : "Bind this TV to your account");
                return ok(text);
            }
            case "member.tv.app.card.fetch":
                return ok(unpaidCard());
            case "member.app.config.get":
                return config(text(biz, "configKey"));
            default:
                return error("METHOD_NOT_FOUND", "unknown method " + method);
        }
    }

    /**
     * No one has paid here: the card of a non-member, with the prices to become one.
     */
    private JsonObject unpaidCard() {
        JsonObject card = new JsonObject();
        card.addProperty("level", 0);
        card.addProperty("memberStatus", 0);
        card.addProperty("bgImage", "");
        card.addProperty("avatarIcon", "");
        card.addProperty("title", "TV Membership");
        card.addProperty("summary", "Become a member to unlock the benefits");
        card.addProperty("benefitPage", baseUrl + "member/");
        card.addProperty("numberText", "");
        card.addProperty("expire", 0);
        card.addProperty("expireChar", "");
        card.addProperty("expireStatus", 0);
        card.addProperty("oriPriceText", "9.99");
        card.addProperty("salePriceText", "4.99");
        card.addProperty("priceUnitText", "USD/month");
        JsonObject points = new JsonObject();
        points.addProperty("amount", 0);
        points.addProperty("pointPage", baseUrl + "member/");
        JsonObject data = new JsonObject();
        data.add("memberTvCard", card);
        data.add("pointInfo", points);
        return data;
    }

    private String config(String key) {
        if ("ota.copywriting".equals(key)) {
            JsonObject copy = new JsonObject();
            copy.addProperty("title", "Your TV membership is waiting");
            copy.addProperty("content", "Bind your TV to get the member benefits");
            return ok(copy.toString());
        }
        if ("sdk.entrance.title".equals(key)) {
            return ok("Membership");
        }
        if ("sdk.entrance.open".equals(key)) {
            return ok("1");
        }
        return error("CONFIG_NOT_FOUND", "no config " + key);
    }
}
