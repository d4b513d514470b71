/*
 * Builds the fixed set of bridge method names that the web page may call when the class loads.
 * Each constant is registered in registry, which JsBridge uses to answer whether a method exists.
 */
package app.bridge.events;

import android.util.ArrayMap;

public final class EventNames {

  public static final EventNames instance;
  //every registered bridge method name, stored as key and value
  public static final ArrayMap<String, String> registry;
  public static final String LOGIN_SUCCESS;
  public static final String FINISH_LOGIN_PAGE;
  public static final String FORCE_LOGOUT_ACCOUNT;
  public static final String SHOW_TOAST;
  public static final String GET_COMMON_HEADER;


  public final String register(String method) {
    ArrayMap<String, String> map = registry;
    // A name that is already present is kept once; register still returns its argument.
    if (!map.containsKey(method)) {
      map.put(method, method);
    }
    return method;
  }

  static {
    EventNames names = new EventNames();
    instance = names;
    // registry must be assigned before the first register call, because register reads it.
    registry = new ArrayMap<>();
    LOGIN_SUCCESS = names.register("LOGIN_SUCCESS");
    FINISH_LOGIN_PAGE = names.register("FINISH_LOGIN_PAGE");
    FORCE_LOGOUT_ACCOUNT = names.register("FORCE_LOGOUT_ACCOUNT");
    SHOW_TOAST = names.register("SHOW_TOAST");
    GET_COMMON_HEADER = names.register("GET_COMMON_HEADER");

  }
}
