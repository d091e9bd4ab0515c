/*
 * Stand-in for the host program's task API (com.brinoro.task.api), which cannot be had: a plain
 * replacement with the members the Diameter tasks call.
 */
package com.brinoro.task.api;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of key/value pairs; a key may repeat.
 */
public class KeyValueVector {

    private final List<Object> keys = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public void addKeyValue(Object key, Object value) {
        keys.add(key);
        values.add(value);
    }

    public Object keyAt(int index) {
        return keys.get(index);
    }

    public Object valueAt(int index) {
        return values.get(index);
    }

    public int size() {
        return keys.size();
    }

    public void removeAllElements() {
        keys.clear();
        values.clear();
    }
}
