package com.ixlalor.accountsdk.entity;

import com.ixlalor.accountsdk.base.model.proguard.NoProguard;

/**
 * Result of a binding request that the caller hands back through OPAuth.sendBindResult.
 */
public class UserBindInfo implements NoProguard {
}
