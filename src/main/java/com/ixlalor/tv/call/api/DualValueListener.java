/*
 * Receives two independent int values, each through its own callback.
 */
package com.ixlalor.tv.call.api;

public interface DualValueListener extends EventListener{
  void onPrimary(int vPrimary);
  void onSecondary(int vSecondary);
}
