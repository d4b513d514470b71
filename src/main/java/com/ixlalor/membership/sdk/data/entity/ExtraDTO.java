package com.ixlalor.membership.sdk.data.entity;

import com.ixlalor.membership.sdk.base.model.proguard.NoProguard;

import java.util.List;

/**
 * What the member page sends to start an app or check for one: the intents, the first one is used.
 */
public class ExtraDTO implements NoProguard {
    public List<IntentInfo> data;
}
