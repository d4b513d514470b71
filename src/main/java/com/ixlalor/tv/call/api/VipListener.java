/*
 * Receives one VipInfo bean per call; failures use EventListener's defaults.
 */
package com.ixlalor.tv.call.api;

import com.ixlalor.tv.call.api.bean.VipInfo;

public interface VipListener extends EventListener {
    void onVip(VipInfo vipInfo);
}
