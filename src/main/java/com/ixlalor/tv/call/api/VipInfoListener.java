package com.ixlalor.tv.call.api;

/**
 * VipListener under the name the control model uses.
 */
public interface VipInfoListener extends VipListener {
}
