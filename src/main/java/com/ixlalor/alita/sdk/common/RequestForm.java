package com.ixlalor.alita.sdk.common;

import java.util.List;
import java.util.Map;

/**
 * The form fields of a gateway request and the files sent with it.
 */
public class RequestForm {
    private final Map<String, String> form;
    private List<UploadFile> files;

    public RequestForm(Map<String, String> form) {
        this.form = form;
    }

    public Map<String, String> getForm() {
        return form;
    }

    public List<UploadFile> getFiles() {
        return files;
    }

    public void setFiles(List<UploadFile> files) {
        this.files = files;
    }
}
