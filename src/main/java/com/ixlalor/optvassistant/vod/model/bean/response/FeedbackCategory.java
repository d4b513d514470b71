package com.ixlalor.optvassistant.vod.model.bean.response;

/**
 * A feedback problem category, read from the server, the cache or the bundled list.
 */
public class FeedbackCategory {
    private String name;

    public String getName() {
        return name;
    }
}
