/*
 * Common device, client, language and package fields that the bind and unbind requests inherit.
 */
package com.ixlalor.membership.sdk.data.request;

public class RequestParams {

    String version;
    String model;
    String deviceType;
    String deviceName;
    String client;
    String deviceId;
    String lang;//语言
    String packageName;
}
