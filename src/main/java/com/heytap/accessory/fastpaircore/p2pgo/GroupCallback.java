/*
 * Receives group owner results: pairing success, group creation, creation failure.
 */
package com.heytap.accessory.fastpaircore.p2pgo;

public interface GroupCallback {
  void onPairSuccess(P2pDevice device);

  void onGroupCreated(String ssname);

  void onCreateFailed(String ssname);
}
