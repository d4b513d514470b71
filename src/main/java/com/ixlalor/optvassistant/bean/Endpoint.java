/*
 * Plain holder for an endpoint id and a category, each null until set; it has no JSON key mapping
 * or serialization of its own.
 */
package com.ixlalor.optvassistant.bean;

public class Endpoint {
    private String endpointId;
    private String category;

    public String getCategory() {
        return category;
    }

    public String getEndpointId() {
        return endpointId;
    }

    public void setCategory(final String category) {
        this.category = category;
    }

    public void setEndpointId(final String endpointId) {
        this.endpointId = endpointId;
    }
}
