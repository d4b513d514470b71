/*
 * Holds a form-style request as parameter and header maps plus an optional list of file parts,
 * filled through Builder. Builder creates each collection on its first add call, and build hands
 * the same collections to PostRequest without copying, so a collection that was never touched
 * stays null.
 */
package com.ixlalor.membership.sdk.data.network;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostRequest {

    public final Map<String, String> params;
    public final Map<String, String> header;
    public List<FileInput> files;

    public static class FileInput {

        public String key;
        public String filename;
        public File file;

        public FileInput(String key, String filename, File file) {
            this.key = key;
            this.filename = filename;
            this.file = file;
        }

        @Override
        public String toString() {
            return "FileInput{" +
                    "key='" + key + '\'' +
                    ", filename='" + filename + '\'' +
                    ", file=" + file +
                    '}';
        }
    }

    /**
     * Builder collections are shared, so changing the builder after build also changes this
     * request.
     */
    private PostRequest(Builder builder) {
        params = builder.params;
        header = builder.header;
        files = builder.files;
    }

    public static class Builder {

        Map<String, String> header;
        Map<String, String> params;
        List<FileInput> files;

        public PostRequest build() {
            return new PostRequest(this);
        }

        /**
         * Replaces any header map built so far; later addHeader calls then write into the caller's
         * map.
         */
        public Builder headers(Map<String, String> headers) {
            this.header = headers;
            return this;
        }

        public Builder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /**
         * Files are appended in call order and duplicates are kept.
         */
        public Builder addFile(String key, String filename, File file) {
            if (files == null) {
                files = new ArrayList<>();
            }
            files.add(new FileInput(key, filename, file));
            return this;
        }

        /**
         * A repeated key overwrites the earlier value, since params is a HashMap; adding version
         * twice, for example, keeps the second.
         */
        public Builder addParams(String key, String value) {
            if (params == null) {
                params = new HashMap<>();
            }
            params.put(key, value);
            return this;
        }

        public Builder addHeader(String key, String value) {
            if (header == null) {
                header = new HashMap<>();
            }
            header.put(key, value);
            return this;
        }
    }
}
