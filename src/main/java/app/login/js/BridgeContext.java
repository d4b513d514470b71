/*
 * Holds nothing; JsBridge only checks whether one was supplied before it handles synchronous
 * events.
 */
package app.login.js;

public final class BridgeContext {

}
