package app.login.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gateway's reply to an account request: ret "1" on success, else errCode; the user's name
 * and token come in its data object.
 */
public class LoginAccountResult {
    public String ret;
    public String errCode;
    public String userName;
    public String token;

    public void parse(String json) {
        try {
            JSONObject root = new JSONObject(json);
            ret = root.optString("ret", null);
            errCode = root.optString("errCode", null);
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                userName = data.optString("userName", null);
                token = data.optString("token", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
