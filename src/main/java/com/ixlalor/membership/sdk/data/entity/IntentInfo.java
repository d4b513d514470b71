package com.ixlalor.membership.sdk.data.entity;

import com.ixlalor.membership.sdk.base.model.proguard.NoProguard;

import java.util.List;
import java.util.Map;

/**
 * An intent as the member page describes it; flag -1 sets no flags.
 */
public class IntentInfo implements NoProguard {
    public int flag = -1;
    public Map<String, ExtraInfo> extras;
    public String url;
    public String packageName;
    public String className;
    public String action;
    public String data;
    public String type;
    public List<String> category;
}
