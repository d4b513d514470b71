/*
 * Subscribes to AccountEvent through EventBus with a handler that does nothing; LoginBridgeHandler
 * extends this class.
 */
package app.bridge.subscriber;

import app.bridge.model.AccountEvent;

import org.greenrobot.eventbus.Subscribe;

public class EventSubscriber {

  @Subscribe
  public final void onNotNullEvent(AccountEvent event) {
  }


  public EventSubscriber() {
  }
}
