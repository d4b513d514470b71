package com.ixlalor.membership.sdk.data.entity;

import com.ixlalor.membership.sdk.base.model.proguard.NoProguard;

/**
 * An intent extra: its type ("int", "String", ...) and its value as text.
 */
public class ExtraInfo implements NoProguard {
    public String type;
    public String extra;
}
