package com.ixlalor.alita.sdk.common;

public class SdkConstants {
    public static final String LINE = System.getProperty("line.separator", "\n");
}
