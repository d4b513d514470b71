package com.ixlalor.tv.call.api.http;

public class ApiConfig {
    public static String host = "";
    public static int port = 5001;
    public static String logTag = "Call_Api";

    public static String buildHttpUrl() {
        return buildHttpUrlForHost(host);
    }

    public static String buildHttpUrlForHost(String host) {
        return "http://" + host + ":" + port;
    }

    public static String buildHttpsUrl() {
        return buildHttpsUrlForHost(host);
    }

    public static String buildHttpsUrlForHost(String host) {
        return "https://" + host + ":" + port;
    }
}
