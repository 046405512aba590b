/*
 * Holds one request parameter as a mutable key and value, readable through the public fields or
 * the accessors; it is Serializable with a fixed serialVersionUID, so it can travel in Intent
 * extras.
 */
package com.elranex.library.model;

import java.io.Serializable;

/**
 * 请求参数，一个键值对
 */
public class Parameter implements Serializable {
    private static final long serialVersionUID = 1L;

    public String key;
    public Object value;

    public Parameter() {
    }

    public Parameter(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
