package com.ixlalor.accountsdk.entity;

import com.ixlalor.accountsdk.base.model.proguard.NoProguard;

/**
 * Result of a user-name change; jsonString is the raw server reply.
 */
public class ModifyUserNameInfo implements NoProguard {
    public String resultCode;
    public String resultMsg;
    public String jsonString;
}
