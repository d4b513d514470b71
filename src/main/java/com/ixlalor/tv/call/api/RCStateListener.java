package com.ixlalor.tv.call.api;

import com.ixlalor.tv.call.api.bean.RCStateBean;

/**
 * Receives one RCStateBean object per call.
 */
public interface RCStateListener extends EventListener {
   void onRcState(RCStateBean state);

   /**
    * The failure codes, last, under the remote screen's name for them.
    */
   @Override
   default void onConnectFailed(int code) {
       onRcError(code);
   }

   default void onRcError(int code) {
   }
}
