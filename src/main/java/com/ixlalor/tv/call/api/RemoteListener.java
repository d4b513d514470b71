package com.ixlalor.tv.call.api;

/**
 * VipInfoListener under the name the account screen uses.
 */
public interface RemoteListener extends VipInfoListener {
}
