/*
 * Holds a mutable pair of key and value strings. Both start null and change only through the
 * setters, and the pair is Serializable as a whole.
 */
package com.peltelix.database.model;

import java.io.Serializable;

public class KeyValue implements Serializable {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
