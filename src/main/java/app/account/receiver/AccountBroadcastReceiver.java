/*
 * Relays account broadcasts to a shared list of ILoginListener objects: onReceive maps each known
 * action to onLogout, onChanged or onLogin and calls it on every non-null listener. One receiver
 * is built when the nested Singletons class loads and is exposed as instance. The listeners list
 * is public, so callers register by adding to it. broadcastAccountChange sends the changed and
 * logout actions that this receiver handles once it is registered for them.
 */
package app.account.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlalor.accountsdk.OPAuth;
import com.ixlalor.accountsdk.auth.OPAuthInfo;
import com.ixlalor.accountsdk.listener.ILoginListener;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AccountBroadcastReceiver extends BroadcastReceiver {

  /**
   * Iteration walks a snapshot of the list, so listeners added or removed during a dispatch take
   * effect from the next broadcast.
   */
  public CopyOnWriteArrayList<ILoginListener> listeners = new CopyOnWriteArrayList<>();
  public static final lock lock;
  public static final AccountBroadcastReceiver instance;

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = null;
    if (intent != null) {
      action = intent.getAction();
    }

    if (action != null) {
      // The hashCode switch only narrows the choice; each case still checks equals, so an action
      // with a matching hash but different text does nothing.
      switch (action.hashCode()) {
        case -2087191834:
          if (action.equals("com.onplus.account.logout.broadcast")) {
            Iterator<ILoginListener> logoutIterator = this.listeners.iterator();
            while (logoutIterator.hasNext()) {
              ILoginListener listener = logoutIterator.next();
              if (listener != null) {
                listener.onLogout(context);
              }
            }
          }
          break;
        case -853753606:
          // The platform's account-change action is handled the same way as the app's own changed
          // broadcast.
          if (action.equals("android.accounts.LOGIN_ACCOUNTS_CHANGED")) {
            Iterator<ILoginListener> it = this.listeners.iterator();
            while (it.hasNext()) {
              ILoginListener l = it.next();
              if (l != null) {
                l.onChanged(context);
              }
            }
          }
          break;
        case 252899742:
          if (action.equals("com.onplus.account.changed.broadcast")) {
            Iterator<ILoginListener> changedIterator = this.listeners.iterator();
            while (changedIterator.hasNext()) {
              ILoginListener listener = changedIterator.next();
              if (listener != null) {
                listener.onChanged(context);
              }
            }
          }
          break;
        case 2050152915:
          // Login listeners are called only when OPAuth.isLogin also reports true for this
          // context.
          if (action.equals("com.onplus.account.login.broadcast") && OPAuth.isLogin(
              context,
              (OPAuthInfo) null)) {
            Iterator<ILoginListener> loginIterator = this.listeners.iterator();
            while (loginIterator.hasNext()) {
              ILoginListener listener = loginIterator.next();
              if (listener != null) {
                listener.onLogin(context);
              }
            }
          }
      }
    }

  }

  public final void broadcastAccountChange(Context context) {
    if (context != null) {
      // The changed action is sent before the logout action; a null context sends neither.
      context.sendBroadcast(new Intent("com.onplus.account.changed.broadcast"));
      context.sendBroadcast(new Intent("com.onplus.account.logout.broadcast"));
    }
  }

  static {
    lock companion = new lock();
    lock = companion;
    // Reading Singletons.receiver loads the holder class, which creates the single receiver.
    instance = AccountBroadcastReceiver.Singletons.receiver;
  }


  public static final class Singletons {

    public static final Singletons holder = new Singletons();
    public static final AccountBroadcastReceiver receiver = new AccountBroadcastReceiver();


  }

  public static final class lock {

  }

}
