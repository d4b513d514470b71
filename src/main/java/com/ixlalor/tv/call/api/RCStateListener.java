package com.ixlalor.tv.call.api;

import com.ixlalor.tv.call.api.bean.RCStateBean;

/**
 * Receives one RCStateBean object per call.
 */
public interface RCStateListener extends EventListener {
   void onRcState(RCStateBean state);
}
