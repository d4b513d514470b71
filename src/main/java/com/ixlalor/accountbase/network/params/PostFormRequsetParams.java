package com.ixlalor.accountbase.network.params;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The url and form fields of a PostFormRequest, in the order they were added.
 */
public class PostFormRequsetParams {
    public final String url;
    public final Map<String, String> params;

    private PostFormRequsetParams(Builder builder) {
        this.url = builder.url;
        this.params = builder.params;
    }

    public static class Builder {
        private String url;
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public PostFormRequsetParams build() {
            return new PostFormRequsetParams(this);
        }
    }
}
