/*
 * Turns a JSON string into packageName, type and a map of optional string pairs taken from
 * specified; the values are read back only through getters.
 */
package app.message;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionConfig {
    private String packageName;
    private String type;
    private HashMap<String, String> specified;

    /**
     * An empty string returns a config whose fields, specified included, are all null; a null
     * string throws NullPointerException at equals.
     */
    public static SessionConfig parse(String json) {
        SessionConfig config = new SessionConfig();

        if (json.equals(""))
            return config;
        // On a JSONException, the trace is printed and the partly filled config is returned. For
        // example, if type is missing, packageName is set while type and specified stay null.
        try {
            JSONObject obj = new JSONObject(json);
            config.packageName = obj.getString("packageName");
            config.type = obj.getString("type");

            config.specified = new HashMap<>();
            // 可选的 specified 对象，按键值逐个复制
            if (obj.has("specified")) {
                JSONObject sp = obj.getJSONObject("specified");

                Iterator<String> keys = sp.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    config.specified.put(key, sp.getString(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return config;
    }

    public String getPackageName() {
        return packageName;
    }

    public HashMap<String, String> getSpecified() {
        return specified;
    }

    public String getType() {
        return type;
    }
}
