/*
 * Callback for LAN discovery: receives a resolved service's LanInfo, or an integer failure code.
 */
package com.heytap.accessory.fastpaircore.lan;

import com.heytap.accessory.fastpaircore.sdp.bean.LanInfo;

public interface LanServiceListener {

    void onServiceResolved(LanInfo lanInfo);

    void onFailure(int errors);


}
