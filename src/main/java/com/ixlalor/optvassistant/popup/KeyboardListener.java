/*
 * Callback for soft-keyboard height changes, with the current orientation.
 */
package com.ixlalor.optvassistant.popup;

public interface KeyboardListener {
  void onHeightChanged(int height, int orientation);
}
