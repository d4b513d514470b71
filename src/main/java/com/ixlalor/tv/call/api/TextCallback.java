/*
 * Receives one String per call, the same shape as TextListener.
 */
package com.ixlalor.tv.call.api;

public interface TextCallback extends EventListener {
   void onText(String text);
}
