/*
 * Declares two pairing callbacks: a start signal and one that receives a BleSearchResult.
 */
package com.heytap.accessory.fastpaircore.callback;

import com.heytap.accessory.fastpaircore.info.BleSearchResult;

public interface PairCallback {

    void onStart();

    void onInfo(BleSearchResult searchResult);
}
