package com.ixlalor.accountsdk.base.model.proguard;

/**
 * Marks a class whose names must survive obfuscation (web request bodies, callbacks).
 */
public interface NoProguard {
}
