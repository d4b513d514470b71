/*
 * Base for models that each render themselves as a JSON string through toJson.
 */
package com.ixlalor.optvassistant.bean;

public abstract  class AbstractModel {
    public abstract  String toJson();
}
