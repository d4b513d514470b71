package com.ixlalor.membership.sdk.data.response;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixlalor.membership.sdk.base.model.proguard.NoProguard;

/**
 * Reply of the config "ota.copywriting": data is a JSON text with the notification's title and
 * content.
 */
public class NotificationContentResult implements NoProguard {
    public String ret;
    public String errCode;
    public String errMsg;
    public String data;

    /**
     * The title and content in data; both empty when data is no such JSON.
     */
    public static Data parseNotificationData(String data) {
        Data parsed = null;
        try {
            parsed = new Gson().fromJson(data, Data.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return parsed == null ? new Data() : parsed;
    }

    @Override
    public String toString() {
        return "NotificationContentResult{ret='" + ret + "', errCode='" + errCode + "', data='" + data + "'}";
    }

    public static class Data implements NoProguard {
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
