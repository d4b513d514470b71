package com.ixlalor.alita.sdk.common;

/**
 * A file sent with a request: the form field it goes in, its name and its bytes.
 */
public class UploadFile {
    private final String fieldName;
    private final String fileName;
    private final byte[] content;

    public UploadFile(String fieldName, String fileName, byte[] content) {
        this.fieldName = fieldName;
        this.fileName = fileName;
        this.content = content;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getContent() {
        return content;
    }
}
