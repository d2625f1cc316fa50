/*
 * A LinkedHashMap holding at most the given size: each insert that exceeds it drops the
 * oldest-inserted entry.
 */
package com.soltador.logomaker.fragments;

import java.util.LinkedHashMap;
import java.util.Map;

public class LogoHashMap<K, V> extends LinkedHashMap<K, V> {
    private int mSize = 0;

    public LogoHashMap(int size) {
        mSize = size;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > mSize;
    }
}
