/*
 * Provides one shared WebViewListener whose onEvent does nothing, for callers that must pass a
 * listener but need no events.
 */
package app.login.view;

import com.ixlalor.accountsdk.auth.OPAuthWebView;

public final class EmptyWebViewListener implements OPAuthWebView.WebViewListener {

  @Override
  public final void onEvent() {
  }

  public static final EmptyWebViewListener instance;

  static {
    EmptyWebViewListener listener = new EmptyWebViewListener();
    instance = listener;
  }
}
