/*
 * Turns an alternating key, value argument list into a JSON object string; for example,
 * buildJson("packageName", "x") gives {"packageName":"x"}. An odd argument count throws before
 * anything is built.
 */
package app.bridge.json;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {


  public static String buildJson(Object... args)
      throws JSONException {

    if (args.length % 2 != 0) {
      throw new RuntimeException("JsonUtils: <K,V> isn't one-to-one!");
    } else {
      JSONObject json = new JSONObject();
      //args alternate between key and value
      for (int index = 0; index < args.length; index += 2) {
        String key = (String) args[index];
        Object value = args[index + 1];
        json.put(key, value);
      }
      return json.toString();
    }
  }


}
